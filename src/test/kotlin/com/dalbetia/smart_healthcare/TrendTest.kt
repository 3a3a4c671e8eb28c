/*
 * Checks the trend chart. Defecation rows are written straight into the database and the trend
 * screen is opened from the history inquiry. The BarChart found in the view tree is then checked
 * for its entries, labels and axis height.
 */
package com.dalbetia.smart_healthcare

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.dalbetia.smart_healthcare.database.AppDatabase
import com.dalbetia.smart_healthcare.database.TblDefecation
import com.github.mikephil.charting.charts.BarChart
import java.text.SimpleDateFormat
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Test

class TrendTest : AppTestBase() {
    private fun day(daysAgo: Int) = Calendar.getInstance().apply { add(Calendar.DATE, -daysAgo) }.time

    private fun store(daysAgo: Int, times: Int) = repeat(times) {
        // Rows on one day get times 10:00:00, 10:00:01 and so on, so each is distinct.
        val occur = SimpleDateFormat("yyyyMMdd").format(day(daysAgo)) + "%06d".format(100000 + it)
        AppDatabase.getInstance(app)!!.defecationDao().insert(TblDefecation(0, occur, "", 100))
    }

    private fun openTrend(): BarChart {
        passSplash()
        compose.onNodeWithText("이력\n조회").performClick()
        compose.onNodeWithContentDescription("트랜드 조회").performClick()
        idle()
        return findChart(compose.activity.window.decorView)!!
    }

    /**
     * Depth-first search for the first BarChart under the given view.
     */
    private fun findChart(view: View): BarChart? = when (view) {
        is BarChart -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findChart(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun historyOpensTheTrendOfDetectionsPerDayForThirtyDays() {
        store(40, 5)
        store(29, 2)
        store(3, 1)
        store(0, 4)
        val chart = openTrend()
        compose.onNodeWithText("트랜드 조회").assertExists()

        val entries = chart.data!!.dataSets.single().entries
        // Days 29, 3 and 0 become bars 0, 1 and 2 with their counts; the day 40 back falls outside
        // the thirty days.
        assertEquals(listOf(0f to 2f, 1f to 1f, 2f to 4f), entries.map { it.x to it.y })
        val labels = entries.map { chart.xAxis.valueFormatter!!.getFormattedValue(it.x) }
        assertEquals(listOf(29, 3, 0).map { SimpleDateFormat("MM-dd").format(day(it)) }, labels)
        // 7 here and 3 in the empty chart, which is the highest daily count plus three in both
        // tests.
        assertEquals(7f, chart.axisLeft.axisMaximum)

        compose.runOnUiThread { compose.activity.onBackPressed() }
        idle()
        // Back leaves the trend and returns to the history inquiry.
        assertEquals(listOf(false, true), listOf(state.isTrendInquiry.value, state.isHistoryInquiry.value))
    }

    @Test
    fun noDetectionsGiveAnEmptyChart() {
        // Day 31 is just outside the window, so no bar is made.
        store(31, 3)
        val chart = openTrend()
        assertEquals(0, chart.data!!.dataSets.single().entries.size)
        assertEquals(3f, chart.axisLeft.axisMaximum)
        assertEquals("", chart.xAxis.valueFormatter!!.getFormattedValue(0f))
    }
}
