/*
 * Checks how the app reads sensor messages: a detection already running at connect, Cur messages
 * of the wrong shape, and the position change rule.
 */
package com.dalbetia.smart_healthcare

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import com.dalbetia.smart_healthcare.database.AppDatabase
import com.dalbetia.smart_healthcare.screen.Main
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.LtlfSensor

class ParsingRulesTest : AppTestBase() {
    override fun beforeStart() = register()

    @Test
    fun detectionAlreadyOnAtConnectShowsItsTimeWithoutAlarmOrRecord() {
        sensor.events.add(LtlfSensor.Event(System.currentTimeMillis() - 65_000))
        startConnected()
        compose.onNodeWithText("이벤트").assertIsDisplayed()
        compose.onNodeWithText("감지 시간").assertIsDisplayed()
        compose.onNode(textMatching("1분 \\d\\d초")).assertIsDisplayed()
        assertNull(AppDatabase.getInstance(app)!!.defecationDao().getLast())
        // Drains every started activity and keeps only alarm dialogs; none may appear.
        val alerts = generateSequence { shadowOf(app).nextStartedActivity }.filter { it.component?.className == AlertDialogActivity::class.java.name }
        assertEquals(0, alerts.count())
    }

    @Test
    fun curNeedsThirteenFieldsAndSettingsNeedSet() {
        startConnected()
        // Only four fields, so the readings stay at 120 and 90 from the status sent at connect.
        sensor.send("Cur:300:9:50".toByteArray())
        idle()
        assertEquals(listOf(120, 90), listOf(state.sensorValue.value, state.batteryLevel.value))

        nextSecond()
        // Thirteen fields but Now where Set belongs: the readings are taken, while the settings
        // keep level 5 × 100 = 500 and count 3 from the first status.
        sensor.send("Cur:300:0:50:1:00:Now:900:5:2:2:5:0".toByteArray())
        idle()
        assertEquals(listOf(300, 50), listOf(state.sensorValue.value, state.batteryLevel.value))
        assertEquals(listOf(500, 3), listOf(state.basedOnDefecationSensor, state.sensorAlarmRecognitionCount))
    }

    @Test
    fun positionChangeFallsOnEveryFullSecondHour() {
        val main = Main()
        // True only for 7200 and 14400; 0, the odd hours and 7260, a minute past a mark, are
        // false.
        assertEquals(
            listOf(false, false, true, false, false, true),
            listOf(0, 3600, 7200, 7260, 10800, 14400).map { main.getChangePositionTime(it) }
        )
    }
}
