// Stand-in for MPAndroidChart (served by no registry here): only the members that
// screen/TrendInquiry uses, drawing the bars, axes and labels it is given.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.renderer.XAxisRenderer
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.Utils
import com.github.mikephil.charting.utils.ViewPortHandler
import kotlin.math.ceil
import kotlin.math.max

/** Bars at x = entry.x, 0.8 wide, from the left axis' minimum up to entry.y. */
class BarChart(context: Context) : View(context) {
    /**
     * Description and legend are never drawn in this stub, whereas the library draws both while
     * enabled.
     */
    val description = Description()
    val legend = Legend()
    val viewPortHandler = ViewPortHandler()
    val xAxis = XAxis()
    val axisLeft = YAxis(YAxis.AxisDependency.LEFT)
    val axisRight = YAxis(YAxis.AxisDependency.RIGHT)
    private val leftTransformer = Transformer(viewPortHandler)
    private val rightTransformer = Transformer(viewPortHandler)
    var xAxisRenderer = XAxisRenderer(viewPortHandler, xAxis, leftTransformer)
    var data: BarData? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun getTransformer(which: YAxis.AxisDependency): Transformer =
        if (which == YAxis.AxisDependency.LEFT) leftTransformer else rightTransformer

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val entries = data?.dataSets?.flatMap { it.entries }.orEmpty()
        // Room for the y labels on the left and the turned x labels below.
        viewPortHandler.contentRect.set(
            Utils.convertDpToPixel(40f), Utils.convertDpToPixel(16f),
            width - Utils.convertDpToPixel(16f), height - Utils.convertDpToPixel(48f)
        )
        val lastX = max(entries.maxOfOrNull { it.x } ?: 0f, xAxis.labelCount - 1f)
        for (trans in listOf(leftTransformer, rightTransformer)) {
            val axis = if (trans === leftTransformer) axisLeft else axisRight
            // Axis ranges are taken as set, 0 to 1 unless changed, while the library derives them
            // from the data unless they are fixed.
            trans.prepare(-0.5f, lastX + 0.5f, axis.axisMinimum, axis.axisMaximum)
        }
        val rect = viewPortHandler.contentRect

        data?.dataSets?.forEach { set ->
            paint.style = Paint.Style.FILL
            paint.color = set.color
            set.entries.forEach {
                // Bars are always 0.8 wide here; the library uses the data's bar width, 0.85 by
                // default.
                canvas.drawRect(
                    leftTransformer.pixelX(it.x - 0.4f), leftTransformer.pixelY(it.y),
                    leftTransformer.pixelX(it.x + 0.4f), leftTransformer.pixelY(axisLeft.axisMinimum), paint
                )
            }
        }

        drawYAxis(canvas, axisLeft, leftTransformer, rect.left)
        drawYAxis(canvas, axisRight, rightTransformer, rect.right)
        paint.color = xAxis.textColor
        paint.strokeWidth = Utils.convertDpToPixel(xAxis.axisLineWidth)
        val lineY = if (xAxis.position == XAxis.XAxisPosition.BOTTOM) rect.bottom else rect.top
        canvas.drawLine(rect.left, lineY, rect.right, lineY, paint)
        xAxisRenderer.renderAxisLabels(canvas)
    }

    /** The axis line and, about eight steps of its granularity apart, its value labels. */
    private fun drawYAxis(canvas: Canvas, axis: YAxis, trans: Transformer, x: Float) {
        paint.color = axis.textColor
        if (axis.isDrawAxisLineEnabled) {
            paint.strokeWidth = Utils.convertDpToPixel(axis.axisLineWidth)
            canvas.drawLine(x, viewPortHandler.contentRect.top, x, viewPortHandler.contentRect.bottom, paint)
        }
        if (!axis.isDrawLabelsEnabled) return
        paint.textSize = Utils.convertDpToPixel(axis.textSize)
        paint.textAlign = if (axis.axisDependency == YAxis.AxisDependency.LEFT) Paint.Align.RIGHT else Paint.Align.LEFT
        val granularity = if (axis.granularity > 0f) axis.granularity else 1f
        val step = granularity * max(1f, ceil((axis.axisMaximum - axis.axisMinimum) / granularity / 8f))
        val gap = Utils.convertDpToPixel(4f) * if (axis.axisDependency == YAxis.AxisDependency.LEFT) -1 else 1
        var value = axis.axisMinimum
        while (value <= axis.axisMaximum) {
            val label = if (value == value.toInt().toFloat()) value.toInt().toString() else value.toString()
            canvas.drawText(label, x + gap, trans.pixelY(value) + paint.textSize / 3, paint)
            value += step
        }
        paint.textAlign = Paint.Align.LEFT
    }
}
