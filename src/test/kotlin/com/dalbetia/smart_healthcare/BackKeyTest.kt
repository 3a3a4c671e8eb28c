/*
 * Checks the order in which the back key closes panels: each press closes one open panel, and a
 * press with none open finishes the activity. open() reads five AppState flags in a fixed order,
 * so each assertion shows which panels are open after a step.
 */
package com.dalbetia.smart_healthcare

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Test

class BackKeyTest : AppTestBase() {
    private fun back() {
        compose.runOnUiThread { compose.activity.onBackPressed() }
        idle()
    }

    /**
     * Order of the list: function setting, registration setting, trend, history, date picker.
     */
    private fun open(): List<Boolean> = with(state) {
        listOf(isFunctionSetting, isRegistrationSetting, isTrendInquiry, isHistoryInquiry, isDatePicker).map { it.value }
    }

    @Test
    fun backClosesTheTopPanelInItsOrderThenLeaves() {
        passSplash()
        compose.onNodeWithText("기능\n설정").performClick()
        back()
        compose.onNodeWithText("등록\n설정").performClick()
        back()
        assertEquals(listOf(false, false, false, false, false), open())

        compose.onNodeWithText("이력\n조회").performClick()
        compose.onNodeWithContentDescription("트랜드 조회").performClick()
        idle()
        // Trend opens on top of History, and both flags stay true.
        assertEquals(listOf(false, false, true, true, false), open())
        back()
        assertEquals(listOf(false, false, false, true, false), open())

        calendarIcon(0)
        back()
        // With the date picker open, back clears the History flag and leaves the date picker flag
        // set.
        assertEquals(listOf(false, false, false, false, true), open())
        back()
        assertEquals(listOf(false, false, false, false, false), open())
        // No panel is open any more, so this press finishes MainActivity.
        back()
        assertEquals(true, compose.activity.isFinishing)
    }
}
