/*
 * Checks the function-setting panel against a connected sensor. The panel first shows the sensor's
 * own values, and each popup row, once confirmed, sends one command and shows a one-button
 * "설정되었습니다." notice. Sound rows play a preview that the close icon stops without sending anything,
 * and the lowest and highest sensitivities need a yes first. A refused write disconnects, and
 * after that nothing is sent and only a toast appears.
 */
package com.dalbetia.smart_healthcare

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast

class FunctionSettingTest : AppTestBase() {
    override fun beforeStart() = register()

    private fun open() {
        compose.onNodeWithText("기능\n설정").performClick()
        idle()
    }

    /** Opens the popup behind a card, taps a row, confirms and closes the notice that follows. */
    private fun choose(card: String, row: String) {
        compose.onNodeWithText(card).performClick()
        // onLast picks the popup's row, because the card behind it can show the same text.
        compose.onAllNodesWithText(row).onLast().performClick()
        compose.onNodeWithText("확인").performClick()
        idle()
        // When nothing was sent no notice is open, so there is nothing to confirm.
        if (state.isDialog.value) press("확인")
    }

    @Test
    fun settingsShowTheSensorsValuesAndAChoiceIsSentAndConfirmed() {
        startConnected()
        open()
        // These are the sensor's values shown on the cards: sensitivity 500, count 3, detection
        // and lost sound 1, and volume step 3.
        for (text in listOf("500", "3회", "감지 사운드1", "분실 사운드1", "3단계")) compose.onNodeWithText(text).assertIsDisplayed()
        compose.onNodeWithText("3회").performClick()
        for (text in listOf("2회", "4회", "5회")) compose.onNodeWithText(text).assertIsDisplayed()
        compose.onNodeWithText("4회").performClick()
        compose.onNodeWithText("확인").performClick()
        idle()

        assertEquals("Detect;4", sensor.received.last())
        assertEquals(4, sensor.count)
        compose.onNodeWithText("설정되었습니다.").assertIsDisplayed()
        // The notice has no dismiss text, so Dialog draws only the confirm button.
        compose.onNodeWithText("취소").assertDoesNotExist()
        press("확인")
        compose.onNodeWithText("4회").assertIsDisplayed()
    }

    @Test
    fun eachPopupSendsTheValueOfItsRow() {
        startConnected()
        open()
        choose("감지 사운드1", "감지 사운드3")
        choose("분실 사운드1", "분실 사운드2")
        choose("3단계", "음소거")
        choose("500", "300")
        choose("3회", "5회")
        // Each row maps to a value. Sound rows are sent as their number minus one ("감지 사운드3" gives
        // "Sound;2"), mute gives "Vol;0", and sensitivity is sent divided by 100 (300 gives
        // "Level;3").
        assertEquals(listOf("Sound;2", "Lost;1", "Vol;0", "Level;3", "Detect;5"), sensor.received.takeLast(5))
        for (text in listOf("감지 사운드3", "분실 사운드2", "음소거", "300", "5회")) compose.onNodeWithText(text).assertIsDisplayed()
        assertEquals(listOf(2, 1, 0, 3, 5), listOf(sensor.sound, sensor.lost, sensor.volume, sensor.level, sensor.count))
    }

    @Test
    fun soundRowsPlayAPreviewThatTheCloseIconStops() {
        startConnected()
        open()
        compose.onNodeWithText("분실 사운드1").performClick()
        compose.onAllNodesWithText("분실 사운드2").onLast().performClick()
        waitFor { shadowOf(player).state == ShadowMediaPlayer.State.STARTED }
        // The close icon is taken to be the clickable node without text that sits lowest on
        // screen.
        val close = compose.onAllNodes(hasClickAction()).fetchSemanticsNodes()
            .filter { it.config.getOrElseNullable(SemanticsProperties.Text) { null } == null }
            .maxBy { it.boundsInRoot.top }
        compose.onNode(SemanticsMatcher("close icon") { it.id == close.id }).performClick()
        idle()
        assertFalse(state.isSettingPopup.value)
        waitFor { shadowOf(player).state == ShadowMediaPlayer.State.STOPPED }
        // Closing the popup stops the preview and sends nothing, so the lost sound stays 0.
        assertEquals(0, sensor.lost)
    }

    @Test
    fun extremeSensitivityIsSentOnlyAfterYes() {
        startConnected()
        open()
        // 100 and 900 each ask a question first; yes sends "Level;1" or "Level;9".
        for ((row, question, level) in listOf(Triple("100", "감도 설정이 너무 낮습니다.\n설정하시겠습니까?", 1), Triple("900", "감도 설정이 너무 높습니다.\n설정하시겠습니까?", 9))) {
            // The sensitivity card shows the current value, so the test finds the card by that
            // value.
            compose.onNodeWithText(state.basedOnDefecationSensor.toString()).performClick()
            compose.onNodeWithText(row).performClick()
            compose.onNodeWithText("확인").performClick()
            compose.onNodeWithText(question).assertIsDisplayed()
            val sent = sensor.received.size
            // No keeps the popup open and sends nothing.
            press("아니오")
            assertTrue(state.isSettingPopup.value)
            assertEquals(sent, sensor.received.size)
            // onLast picks the popup's confirm button, so the question comes up again for yes.
            compose.onAllNodesWithText("확인").onLast().performClick()
            press("예")
            assertEquals("Level;$level", sensor.received.last())
            press("확인")
        }
    }

    @Test
    fun withoutConnectionNothingIsSentAndWriteFailureDisconnects() {
        startConnected()
        open()
        // With writes refused, the next command fails, and the test expects the failure notice and
        // a dropped link.
        sensor.refuseWrites = true
        compose.onNodeWithText("3회").performClick()
        compose.onNodeWithText("2회").performClick()
        compose.onNodeWithText("확인").performClick()
        idle()
        compose.onNodeWithText("설정이 실패했습니다.\n연결을 확인해 주세요.").assertIsDisplayed()
        assertFalse(state.isConnected.value)
        assertFalse(sensor.isConnected)
        press("확인")

        val sent = sensor.received.size
        // The count card now shows 2, even though the write failed.
        choose("2회", "5회")
        // Without a connection only this toast appears; the popup stays open and nothing is
        // written.
        assertEquals("연결된 장치가 없습니다. 장치를 먼저 연결해 주세요.", ShadowToast.getTextOfLatestToast())
        assertTrue(state.isSettingPopup.value)
        assertEquals(sent, sensor.received.size)
    }
}
