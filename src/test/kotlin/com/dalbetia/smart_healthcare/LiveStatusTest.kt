/*
 * Checks that Cur status messages refresh the dashboard and that readings are stored when they
 * change, starting from one exchange cleared 65 seconds before the test.
 */
package com.dalbetia.smart_healthcare

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import com.dalbetia.smart_healthcare.database.AppDatabase
import org.junit.Assert.assertEquals
import org.junit.Test
import stubs.LtlfSensor

class LiveStatusTest : AppTestBase() {
    override fun beforeStart() {
        register()
        val now = System.currentTimeMillis()
        // Detected 125 s ago and cleared 65 s ago, so the count reads 1회 and the clear timer
        // starts at about 1분 05초.
        sensor.events.add(LtlfSensor.Event(now - 125_000, now - 65_000))
    }

    @Test
    fun eachStatusUpdatesTheDashboardAndChangedReadingsAreStored() {
        startConnected()
        compose.onNodeWithText("90%").assertIsDisplayed()
        compose.onNodeWithText("정상").assertIsDisplayed()
        compose.onNodeWithText("센서값 : 120").assertIsDisplayed()
        compose.onNodeWithText("1회").assertIsDisplayed()
        compose.onNodeWithText("감지 해제 시간").assertIsDisplayed()
        compose.onNode(textMatching("1분 \\d\\d초")).assertIsDisplayed()
        val cleared = state.detectionClearAfterTimer.value
        compose.mainClock.advanceTimeBy(1000)
        assertEquals(cleared + 1, state.detectionClearAfterTimer.value)

        nextSecond()
        sensor.sensorValue = 300
        sensor.setBattery(55)
        idle()
        compose.onNodeWithText("55%").assertIsDisplayed()
        compose.onNodeWithText("센서값 : 300").assertIsDisplayed()
        // Expects one row for the status at connect and one for the changed reading, oldest first.
        val rows = AppDatabase.getInstance(app)!!.sensorDao().getList("0", "99999999999999")
        assertEquals(listOf(120 to 90, 300 to 55), rows.map { it.value to it.batteryLevel })
    }
}
