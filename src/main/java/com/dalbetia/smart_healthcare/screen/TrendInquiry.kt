/*
 * Shows a full-screen bar chart of per-day detection counts for the last 30 days, drawn only while
 * the app state's trend flag is set. Screen computes the date range, loads rows through the
 * database's defecation DAO into the list field, and builds a header, a title row with a back
 * button, and an embedded chart view. The chart's update block reads that field, turns each row
 * into a bar at its list index, and gives the axis a formatter that maps indexes back to "MM-dd"
 * labels. The two private classes supply that formatter and a renderer that can draw two-line
 * labels.
 */
package com.dalbetia.smart_healthcare.screen

import android.graphics.Canvas
import android.view.ViewGroup
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.renderer.XAxisRenderer
import com.github.mikephil.charting.utils.MPPointF
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.Utils
import com.github.mikephil.charting.utils.ViewPortHandler
import com.dalbetia.smart_healthcare.App
import com.dalbetia.smart_healthcare.R
import com.dalbetia.smart_healthcare.database.AppDatabase
import com.dalbetia.smart_healthcare.database.ExportTrend
import com.dalbetia.smart_healthcare.model.AppState
import com.dalbetia.smart_healthcare.ui.theme.bgColor
import com.dalbetia.smart_healthcare.ui.theme.lineColor
import com.dalbetia.smart_healthcare.ui.theme.logoBgColor
import com.dalbetia.smart_healthcare.ui.theme.typography
import java.text.SimpleDateFormat
import java.util.Calendar

class TrendInquiry {

    /**
     * Query range bounds in epoch milliseconds; both are overwritten on every composition of
     * Screen.
     */
    private var startDate = 0L
    private var endDate = 0L
    /**
     * Written by Screen before the chart is built and read inside the chart's update block, so the
     * block works from the most recent query result.
     */
    private var list = listOf<ExportTrend>()

    @Composable
    fun Screen(state: AppState?) {
        // A null state renders nothing.
        state?.let { appState ->
            if (!appState.isTrendInquiry.value) return
            println("leetek_log:: TrendInquiry")

            // The chart shows tbl_defecation's detections per day for the 30 days up to today.
            // Each row pairs a count with a "yyyyMMdd" date; days without detections have no row.
            val calendar = Calendar.getInstance()
            endDate = calendar.timeInMillis
            // Going back 29 days rather than 30 counts today as one of the 30 days: with today as
            // day D, the range runs from D-29 to D inclusive.
            calendar.add(Calendar.DATE, -29)
            startDate = calendar.timeInMillis
            // Only the date part of each bound is formatted, and fixed times are appended to make
            // 14-digit strings, such as a day followed by 000000 for the start and 235959 for the
            // end. The time of day held in startDate and endDate is therefore discarded. If the
            // database or the DAO is missing, orEmpty leaves an empty list.
            val dateFormat = SimpleDateFormat("yyyyMMdd")
            // This runs on every recomposition. The chart's update block reads the field.
            list = AppDatabase.getInstance(App.context())?.defecationDao()?.getTrend(
                dateFormat.format(startDate) + "000000",
                dateFormat.format(endDate) + "235959"
            ).orEmpty()

            // Lays the screen out from the top: logo bar, title row, divider, then the chart
            // filling what height is left.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.White)
                    // Consume touches on the whole screen without a ripple
                    .composed {
                        val interactionSource = remember {
                            MutableInteractionSource()
                        }
                        clickable(
                            interactionSource = interactionSource,
                            indication = null
                        ) {
                        }
                    },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Fixed-height header band that centres the logo.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.33.dp)
                        .background(color = logoBgColor)
                ) {
                    Box(
                        modifier = Modifier
                            .height(14.33.dp)
                            .align(Alignment.Center)
                    ) {
                        Image(
                            painter = painterResource(id = R.drawable.logo),
                            contentDescription = null,
                            contentScale = ContentScale.Fit
                        )
                    }
                }

                // Title on the left and back button on the right, pushed apart by SpaceBetween.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(68.dp)
                        .background(color = bgColor)
                        .padding(start = 25.dp, end = 12.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "트랜드 조회",
                        color = Color(0xFF8C8C8C),
                        fontSize = 17.33.sp,
                        style = typography.titleMedium,
                    )
                    Box(
                        modifier = Modifier
                            .size(42.dp)
                            .background(
                                brush = Brush.horizontalGradient(
                                    listOf(
                                        Color(0xFF5DA8C6),
                                        Color(0xFF519AC6)
                                    )
                                ),
                                shape = RoundedCornerShape(5.33.dp)
                            )
                            .clip(RoundedCornerShape(5.33.dp))
                            .clickable {
                                // Hides the screen by clearing the flag checked at the top of
                                // Screen.
                                appState.isTrendInquiry.value = false
                            },
                    ) {
                        Image(
                            modifier = Modifier
                                .height(18.33.dp)
                                .align(Alignment.Center),
                            painter = painterResource(id = R.drawable.icon_left_arrow),
                            contentDescription = null,
                            contentScale = ContentScale.Fit
                        )
                    }
                }

                Divider(thickness = 1.dp, color = lineColor)

                // weight(1f) gives the chart all the vertical space not taken by the header, title
                // row and divider.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                ) {
                    // factory creates the chart view; update then configures it from the list
                    // field and fills in its axes and data.
                    AndroidView(factory = { context ->
                        BarChart(context).apply {
                            // MATCH_PARENT makes the chart fill the weighted Box around it.
                            this.layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                            // Hides the chart's description text.
                            description.isEnabled = false
                        }
                    }, update = { chart ->
                        chart.legend.isEnabled = false
                        chart.xAxisRenderer = CustomXAxisRenderer(
                            chart.viewPortHandler,
                            chart.xAxis,
                            chart.getTransformer(YAxis.AxisDependency.LEFT)
                        )

                        val entries = ArrayList<BarEntry>()
                        val labels = ArrayList<Pair<Int, String>>()
                        var yMax = 0f
                        if (this@TrendInquiry.list.size > 0) {
                            // The list index is used as the bar's x position. Because of that, the
                            // formatter can turn each x back into its label. If the list is empty,
                            // yMax stays 0 and the y axis runs from 0 to 3.
                            this@TrendInquiry.list.forEachIndexed { index, data ->
                                val y = data.count.toFloat()
                                // yMax holds the largest count; a top count of 12 makes the y axis
                                // run from 0 to 15.
                                if (yMax < y) yMax = y
                                // Labels are added in index order, so the pair at position i
                                // always carries index i; the formatter relies on this when it
                                // looks labels up by position.
                                labels.add(
                                    Pair(
                                        index,
                                        SimpleDateFormat("MM-dd").format(
                                            timeStringToMillis(data.subDate)
                                        )
                                    )
                                )
                                // The x value equals the index paired with this bar's label in
                                // labels.
                                entries.add(
                                    BarEntry(
                                        index.toFloat(),
                                        data.count.toFloat()
                                    )
                                )
                            }
                        }
                        // Leave headroom above the tallest bar
                        yMax += 3
                        val xAxis = chart.xAxis
                        xAxis.position = XAxis.XAxisPosition.BOTTOM
                        xAxis.isGranularityEnabled = true
                        xAxis.granularity = 1f
                        xAxis.textSize = 10f
                        xAxis.textColor = Color.Black.toArgb()
                        xAxis.axisLineWidth = 2f
                        xAxis.labelCount = labels.size
                        xAxis.valueFormatter = TimeAxisValueFormat(labels)
                        xAxis.labelRotationAngle = -25f

                        val yAxis = chart.axisLeft
                        yAxis.textSize = 10f
                        yAxis.textColor = Color.Black.toArgb()
                        yAxis.axisLineWidth = 2f
                        yAxis.axisMinimum = 0f
                        yAxis.axisMaximum = yMax
                        yAxis.granularity = 1f

                        val rightAxis = chart.axisRight
                        rightAxis.setDrawAxisLine(false)
                        rightAxis.setDrawLabels(false)

                        val data = BarData()
                        val barDataSet = BarDataSet(entries, "bar-0")
                        data.addDataSet(barDataSet)
                        chart.data = data

                        chart.invalidate()
                    })
                }
            }
        }
    }

    /**
     * Converts a date-time string of digits to epoch milliseconds. Characters 0–8 give the year,
     * month and day. Hour and minute come from characters 8–12 when the string is longer than 10,
     * and seconds come from 12–14 when it is longer than 12; missing parts become zero. For
     * example, an 8-character date yields that day at 00:00:00 in the default time zone.
     */
    private fun timeStringToMillis(time: String): Long {
        // An empty string maps to 0, the epoch, instead of reaching the substring calls.
        if (time.isEmpty()) return 0
        // Starting from the current time means fields that are not set, such as milliseconds, keep
        // the current value; the "MM-dd" label does not depend on them.
        val cal = Calendar.getInstance()
        cal.set(Calendar.YEAR, time.substring(0, 4).toInt())
        // Calendar months are zero-based, so "01" becomes 0.
        cal.set(Calendar.MONTH, time.substring(4, 6).toInt() - 1)
        cal.set(Calendar.DATE, time.substring(6, 8).toInt())
        // Length 8 is the date-only case and takes the else branch, giving midnight.
        if (time.length > 10) {
            cal.set(Calendar.HOUR_OF_DAY, time.substring(8, 10).toInt())
            cal.set(Calendar.MINUTE, time.substring(10, 12).toInt())
        } else {
            cal.set(Calendar.HOUR_OF_DAY, 0)
            cal.set(Calendar.MINUTE, 0)
        }
        if (time.length > 12) {
            cal.set(Calendar.SECOND, time.substring(12, 14).toInt())
        } else {
            cal.set(Calendar.SECOND, 0)
        }
        return cal.timeInMillis
    }

    /**
     * Turns an x-axis value back into the date label stored for that bar index. The value is
     * truncated with toInt, so 2.0 and 2.7 both return list[2].second. Negative values and values
     * at or beyond the list size return an empty string, so ticks outside the bars show no text.
     * The label array inherited from IndexAxisValueFormatter is left unused; lookups go only
     * through the pair list passed in.
     */
    private class TimeAxisValueFormat(val list: ArrayList<Pair<Int, String>>) :
        IndexAxisValueFormatter() {
        override fun getFormattedValue(value: Float): String {
            val v = value.toInt()
            if (v < 0 || list.size <= v) return ""
            return list[v].second
        }
    }

    /**
     * Replaces the chart's default x-axis renderer, which each update installs again, so drawLabel
     * below controls how every x label is painted.
     */
    private class CustomXAxisRenderer(
        viewPortHandler: ViewPortHandler?, xAxis: XAxis?,
        trans: Transformer?
    ) : XAxisRenderer(viewPortHandler, xAxis, trans) {
        // Draws labels containing a line break on two lines
        override fun drawLabel(
            c: Canvas,
            formattedLabel: String,
            x: Float,
            y: Float,
            anchor: MPPointF?,
            angleDegrees: Float
        ) {
            // A label with no line break gives a one-element array and takes the single-line
            // branch.
            val lines = formattedLabel.split("\n").toTypedArray()
            // Draws the label exactly as the default path would, with the same paint, anchor and
            // rotation.
            if (lines.size == 1) Utils.drawXAxisValue(
                c,
                lines[0],
                x,
                y,
                mAxisLabelPaint,
                anchor,
                angleDegrees
            ) else {
                // Only the first two lines are drawn; any text after a second line break is not
                // painted.
                Utils.drawXAxisValue(
                    c,
                    lines[0],
                    x,
                    y,
                    mAxisLabelPaint,
                    anchor,
                    angleDegrees
                )
                // The second line is shifted down by the paint's text size, in pixels, so it sits
                // directly under the first while keeping the same x, anchor and rotation.
                Utils.drawXAxisValue(
                    c,
                    lines[1],
                    x,
                    y + mAxisLabelPaint.textSize,
                    mAxisLabelPaint,
                    anchor,
                    angleDegrees
                )
            }
        }
    }
}
