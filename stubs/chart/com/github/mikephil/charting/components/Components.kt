// Stand-in for MPAndroidChart (served by no registry here): only the members that
// screen/TrendInquiry uses, drawing the bars, axes and labels it is given.
package com.github.mikephil.charting.components

import android.graphics.Color
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter

open class ComponentBase {
    var isEnabled = true
}

class Description : ComponentBase()

class Legend : ComponentBase()

/** Sizes are in dp, as in the library. */
open class AxisBase : ComponentBase() {
    var textSize = 10f
    var textColor = Color.BLACK
    var axisLineWidth = 1f
    var granularity = 1f
    var isGranularityEnabled = false
    var labelCount = 6
    var valueFormatter: IndexAxisValueFormatter? = null
}

class XAxis : AxisBase() {
    enum class XAxisPosition { TOP, BOTTOM }

    var position = XAxisPosition.TOP
    var labelRotationAngle = 0f
}

class YAxis(val axisDependency: AxisDependency) : AxisBase() {
    enum class AxisDependency { LEFT, RIGHT }

    var axisMinimum = 0f
    var axisMaximum = 1f
    var isDrawAxisLineEnabled = true
        private set
    var isDrawLabelsEnabled = true
        private set

    fun setDrawAxisLine(enabled: Boolean) {
        isDrawAxisLineEnabled = enabled
    }

    fun setDrawLabels(enabled: Boolean) {
        isDrawLabelsEnabled = enabled
    }
}
