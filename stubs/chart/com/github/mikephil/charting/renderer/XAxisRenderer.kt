// Stand-in for MPAndroidChart (served by no registry here): only the members that
// screen/TrendInquiry uses, drawing the bars, axes and labels it is given.
package com.github.mikephil.charting.renderer

import android.graphics.Canvas
import android.graphics.Paint
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.utils.MPPointF
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.Utils
import com.github.mikephil.charting.utils.ViewPortHandler
import kotlin.math.ceil
import kotlin.math.floor

/** Draws the x labels under the view port, one for each step of the axis granularity. */
open class XAxisRenderer(
    protected val viewPortHandler: ViewPortHandler?,
    protected val xAxis: XAxis?,
    protected val transformer: Transformer?
) {
    protected val mAxisLabelPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun renderAxisLabels(c: Canvas) {
        val axis = xAxis ?: return
        val trans = transformer ?: return
        val rect = viewPortHandler?.contentRect ?: return
        mAxisLabelPaint.textSize = Utils.convertDpToPixel(axis.textSize)
        mAxisLabelPaint.color = axis.textColor
        // Turned labels hang from their end, so a long date does not run into the next one.
        val anchor = if (axis.labelRotationAngle == 0f) MPPointF(0.5f, 0f) else MPPointF(1f, 0f)
        val y = if (axis.position == XAxis.XAxisPosition.BOTTOM) rect.bottom + Utils.convertDpToPixel(4f)
        else rect.top - mAxisLabelPaint.textSize - Utils.convertDpToPixel(4f)
        val step = if (axis.granularity > 0f) axis.granularity else 1f
        var x = ceil(trans.xMin / step) * step
        while (x <= floor(trans.xMax)) {
            val label = axis.valueFormatter?.getFormattedValue(x) ?: x.toString()
            if (label.isNotEmpty()) drawLabel(c, label, trans.pixelX(x), y, anchor, axis.labelRotationAngle)
            x += step
        }
    }

    protected open fun drawLabel(
        c: Canvas,
        formattedLabel: String,
        x: Float,
        y: Float,
        anchor: MPPointF?,
        angleDegrees: Float
    ) {
        Utils.drawXAxisValue(c, formattedLabel, x, y, mAxisLabelPaint, anchor, angleDegrees)
    }
}
