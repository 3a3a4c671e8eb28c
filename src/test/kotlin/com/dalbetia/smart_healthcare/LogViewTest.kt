/*
 * Checks that a long press near the top of the screen switches the log setting and that the log
 * shows the last sensor message. With the log on, the history also lists a detection that was
 * never cleared; with it off, that record is left out.
 */
package com.dalbetia.smart_healthcare

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import java.text.SimpleDateFormat
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Test
import stubs.LtlfSensor

class LogViewTest : AppTestBase() {
    private val yesterday = Calendar.getInstance().apply {
        add(Calendar.DATE, -1)
        set(Calendar.HOUR_OF_DAY, 10)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
    }

    override fun beforeStart() {
        register()
        // One exchange and a detection still going on: two records, a count of one.
        sensor.events.add(LtlfSensor.Event(yesterday.timeInMillis, yesterday.timeInMillis + 60_000))
        sensor.events.add(LtlfSensor.Event(yesterday.timeInMillis + 3_600_000))
    }

    private fun longPressLogo() {
        compose.onRoot().performTouchInput { longClick(Offset(centerX, height * 0.03f)) }
        idle()
    }

    @Test
    fun longPressOnTheLogoTogglesTheLogWhichShowsTheLastMessageAndEveryRecord() {
        startConnected()
        longPressLogo()
        assertEquals(true, App.instance.prefs.isLog)
        val today = SimpleDateFormat("yyyyMMdd").format(System.currentTimeMillis())
        // The last message is the reply to today's History query sent on connecting: 16 header
        // bytes plus No Date, 23 bytes, as today has no events.
        compose.onNodeWithText("History => size: 23, data -> ", substring = true).assertIsDisplayed()
        // Sixteen header bytes as two-digit hex with single spaces make 47 characters.
        assertEquals("History;$today".toByteArray().joinToString(" ") { "%02x".format(it) }, state.log.value.substringAfter("data -> ").take(47))
        searchHistory(0, yesterday)
        compose.onNodeWithText("11시 00분 00초").assertIsDisplayed()

        compose.runOnUiThread { compose.activity.onBackPressed() }
        longPressLogo()
        assertEquals(false, App.instance.prefs.isLog)
        searchHistory(0, yesterday)
        compose.onNodeWithText("10시 00분 00초").assertIsDisplayed()
        // With the log off, the 11:00 detection that was never cleared is no longer listed.
        compose.onNodeWithText("11시 00분 00초").assertDoesNotExist()
    }
}
