// Stand-in for MPAndroidChart (served by no registry here): only the members that
// screen/TrendInquiry uses, drawing the bars, axes and labels it is given.
package com.github.mikephil.charting.data

import android.graphics.Color

class BarEntry(val x: Float, val y: Float)

class BarDataSet(val entries: List<BarEntry>, val label: String) {
    var color = Color.rgb(0x51, 0x9A, 0xC6)
}

class BarData {
    val dataSets = mutableListOf<BarDataSet>()

    fun addDataSet(dataSet: BarDataSet) {
        dataSets.add(dataSet)
    }
}
