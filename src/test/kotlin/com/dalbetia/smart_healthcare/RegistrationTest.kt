/*
 * Walks through device registration: search, pick an LTLF device, enter name, birthday and gender,
 * then confirm. The details and the device's name and address end up in prefs, and the sensor is
 * connected. Invalid details are refused before anything is saved, and searches are limited in
 * number.
 */
package com.dalbetia.smart_healthcare

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.LtlfSensor

class RegistrationTest : AppTestBase() {
    private fun openAndSearch() {
        passSplash()
        compose.onNodeWithText("등록\n설정").performClick()
        compose.onNodeWithText("검색하기").performClick()
        idle()
    }

    private fun fillIn(name: String, birthDay: String) {
        // Text fields in screen order: name first, birthday second.
        val fields = compose.onAllNodes(hasSetTextAction())
        fields[0].performTextReplacement(name)
        fields[1].performTextReplacement(birthDay)
        compose.onNodeWithText("확인").performClick()
        idle()
    }

    @Test
    fun searchPickEnterDetailsThenSavedShownAndConnected() {
        openAndSearch()
        compose.onNodeWithText("장치를 검색 합니다.").assertIsDisplayed()
        idle(1000)
        assertTrue(!state.isProgress.value)
        compose.onNodeWithText("LTLF-0001", substring = true).performClick()
        compose.onNodeWithText("기본 정보 입력").assertIsDisplayed()
        // Picking this gender saves 1 in prefs.gender.
        compose.onNodeWithText("여자").performClick()
        fillIn("홍길동", "19500101")
        idle(2000)

        compose.onNodeWithText("홍길동\n(연결)").assertIsDisplayed()
        val prefs = App.instance.prefs
        assertEquals(listOf("홍길동", "19500101", 1), listOf(prefs.name, prefs.birthDay, prefs.gender))
        assertEquals(listOf(sensor.name, sensor.address), listOf(prefs.deviceName, prefs.deviceAddress))
        assertTrue(sensor.isConnected)
    }

    @Test
    fun detailsAreCheckedBeforeAnythingIsSaved() {
        openAndSearch()
        idle(1000)
        compose.onNodeWithText("LTLF-0001", substring = true).performClick()
        // Each case shows its message, which is dismissed before the next try: an empty name, an
        // empty birthday, then a birthday of 4 digits where 8 are needed.
        for ((name, birthDay, message) in listOf(
            Triple("", "19500101", "성명을 입력해 주세요."),
            Triple("홍길동", "", "생년월일을 입력해 주세요."),
            Triple("홍길동", "1950", "8자리로 입력해 주세요.")
        )) {
            fillIn(name, birthDay)
            compose.onNodeWithText(message).assertIsDisplayed()
            press("확인")
        }
        // After the refusals nothing is saved and no connection is made.
        assertEquals("", App.instance.prefs.name)
        assertTrue(!sensor.isConnected)
    }

    @Test
    fun onlyLtlfDevicesAreListedAndSearchStopsAfterThree() {
        // A second device whose name lacks the LTLF prefix; it advertises but must not be listed.
        LtlfSensor(app, "Galaxy Buds", "0C:1A:10:00:00:02").inRange()
        openAndSearch()
        idle(1000)
        compose.onNodeWithText("LTLF-0001", substring = true).assertIsDisplayed()
        assertEquals(0, compose.onAllNodesWithText("Galaxy Buds", substring = true).fetchSemanticsNodes().size)
        // The opening search plus these two make three, so the fourth press is refused.
        repeat(2) {
            compose.onNodeWithText("검색하기").performClick()
            idle(1000)
        }
        compose.onNodeWithText("검색하기").performClick()
        idle()
        compose.onNodeWithText("검색은 3회로 제한됩니다.").assertIsDisplayed()
    }
}
