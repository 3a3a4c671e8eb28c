// Stand-in for MPAndroidChart (served by no registry here): only the members that
// screen/TrendInquiry uses, drawing the bars, axes and labels it is given.
package com.github.mikephil.charting.formatter

/** Gives the label of an axis position; without labels of its own every position is blank. */
open class IndexAxisValueFormatter {
    open fun getFormattedValue(value: Float): String = ""
}
