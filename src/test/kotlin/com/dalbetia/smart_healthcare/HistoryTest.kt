/*
 * Drives the history search against the LtlfSensor stub. Each test loads detection events onto the
 * sensor, connects and searches. It then compares the History commands the sensor received with
 * the day titles and record times on screen. Events and expected queries are both built from the
 * same day helpers, relative to now.
 */
package com.dalbetia.smart_healthcare

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.text.SimpleDateFormat
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Test
import stubs.LtlfSensor

class HistoryTest : AppTestBase() {
    override fun beforeStart() = register()

    private fun daysAgo(days: Int) = Calendar.getInstance().apply { add(Calendar.DATE, -days) }

    /**
     * Works on a clone so the day passed in is not moved; milliseconds keep their current value,
     * which the second-resolution records drop.
     */
    private fun at(day: Calendar, hour: Int, minute: Int, second: Int) =
        (day.clone() as Calendar).apply {
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
            set(Calendar.SECOND, second)
        }.timeInMillis

    private fun title(day: Calendar, count: Int) = SimpleDateFormat("yyyy년 MM월 dd일").format(day.time) + " - 교환 횟수 : ${count}회"

    private fun query(day: Calendar) = "History;" + SimpleDateFormat("yyyyMMdd").format(day.time)

    @Test
    fun eachDayIsAskedInTurnAndListedWithItsRecords() {
        val yesterday = daysAgo(1)
        sensor.events.add(LtlfSensor.Event(at(yesterday, 10, 0, 0), at(yesterday, 10, 30, 15)))
        sensor.events.add(LtlfSensor.Event(at(yesterday, 14, 0, 0), at(yesterday, 15, 0, 0)))
        // Detected yesterday at 23:50 and cleared today at 00:10, so it is counted on yesterday's
        // title and listed as 00시 20분 00초, the 20 minutes across midnight.
        sensor.events.add(LtlfSensor.Event(at(yesterday, 23, 50, 0), at(daysAgo(0), 0, 10, 0)))
        startConnected()
        searchHistory(0, daysAgo(2))

        // One query per day, oldest first, from two days ago through today; days without events
        // still get a title with a count of 0.
        assertEquals(listOf(query(daysAgo(2)), query(yesterday), query(daysAgo(0))), sensor.received)
        compose.onNodeWithText(title(daysAgo(2), 0)).assertIsDisplayed()
        compose.onNodeWithText(title(yesterday, 3)).assertIsDisplayed()
        compose.onNodeWithText(title(daysAgo(0), 0)).assertIsDisplayed()
        for (text in listOf("10시 00분 00초", "10시 30분 15초", "00시 30분 15초", "14시 00분 00초", "01시 00분 00초", "00시 20분 00초")) {
            compose.onNodeWithText(text).assertIsDisplayed()
        }
    }

    @Test
    fun startAfterEndAndNoConnectionAreRefusedBeforeAsking() {
        startConnected()
        searchHistory(1, daysAgo(1))
        compose.onNodeWithText("시작일이 종료일보다 큽니다.").assertIsDisplayed()
        press("확인")

        sensor.outOfRange()
        idle()
        compose.onNodeWithText("조회").performClick()
        idle()
        compose.onNodeWithText("센서와의 연결 상태가 종지 않습니다. 잠시 후 다시 시도해 주세요").assertIsDisplayed()
        assertEquals(emptyList<String>(), sensor.received)
    }

    @Test
    fun unansweredQueryHoldsTheNextOneAndIsResentAfter15Seconds() {
        startConnected()
        sensor.historyRepliesToDrop = 1
        searchHistory(0, daysAgo(1))
        assertEquals(listOf(query(daysAgo(1))), sensor.received)

        // Moves the query's start back instead of waiting: 14 s in, nothing is resent; after 16 s
        // in all, the dropped day is asked again and, once answered, today follows. A Cur status
        // after each shift gives the app a message to act on.
        state.queryStartTime -= 14_000
        sensor.sendStatus()
        idle()
        assertEquals(1, sensor.received.size)
        state.queryStartTime -= 2_000
        sensor.sendStatus()
        idle(500)
        assertEquals(listOf(query(daysAgo(1)), query(daysAgo(1)), query(daysAgo(0))), sensor.received)
    }

    @Test
    fun dayAboveThirtyShowsTheNoteAndTheThirtyRecordsSent() {
        val yesterday = daysAgo(1)
        // 31 cleared events at 01:00 to 01:30; the title shows the sensor's count of 31, but the
        // reply carries only the first 30 records, so 01:29 is listed and 01:30 is not.
        for (minute in 0..30) sensor.events.add(LtlfSensor.Event(at(yesterday, 1, minute, 0), at(yesterday, 1, minute, 30)))
        startConnected()
        searchHistory(0, yesterday)
        compose.onNodeWithText(title(yesterday, 31)).assertIsDisplayed()
        compose.onNodeWithText("일일 조회 가능한 이력은 최대 30회 입니다.").assertIsDisplayed()
        compose.onNodeWithText("01시 29분 00초").assertExists()
        compose.onNodeWithText("01시 30분 00초").assertDoesNotExist()
    }
}
