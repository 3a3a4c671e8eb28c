// Stand-in for MPAndroidChart (served by no registry here): only the members that
// screen/TrendInquiry uses, drawing the bars, axes and labels it is given.
package com.github.mikephil.charting.utils

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

/** Anchor of a label as fractions of its width (x) and height (y). */
class MPPointF(val x: Float, val y: Float)

/** The area inside the axes that the bars are drawn in, in pixels. */
class ViewPortHandler {
    val contentRect = RectF()
}

/** Maps chart values to pixels of the view port. */
class Transformer(private val viewPortHandler: ViewPortHandler) {
    var xMin = 0f
        private set
    var xMax = 1f
        private set
    var yMin = 0f
        private set
    var yMax = 1f
        private set

    fun prepare(xMin: Float, xMax: Float, yMin: Float, yMax: Float) {
        this.xMin = xMin
        this.xMax = if (xMax > xMin) xMax else xMin + 1f
        this.yMin = yMin
        this.yMax = if (yMax > yMin) yMax else yMin + 1f
    }

    fun pixelX(x: Float): Float {
        val rect = viewPortHandler.contentRect
        return rect.left + (x - xMin) / (xMax - xMin) * rect.width()
    }

    fun pixelY(y: Float): Float {
        val rect = viewPortHandler.contentRect
        return rect.bottom - (y - yMin) / (yMax - yMin) * rect.height()
    }
}

object Utils {
    fun convertDpToPixel(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density

    /** Draws text at (x, y), placed by its anchor and turned by angleDegrees around that point. */
    fun drawXAxisValue(c: Canvas, text: String, x: Float, y: Float, paint: Paint, anchor: MPPointF?, angleDegrees: Float) {
        val metrics = paint.fontMetrics
        val width = paint.measureText(text)
        val height = metrics.descent - metrics.ascent
        c.save()
        c.translate(x, y)
        c.rotate(angleDegrees)
        c.drawText(text, -width * (anchor?.x ?: 0f), -metrics.ascent - height * (anchor?.y ?: 0f), paint)
        c.restore()
    }
}
