/*
 * Checks the alarm path end to end against the registered sensor. A detection stores a row with no
 * clear date, posts notification 33 and opens alert type 2 with sound until it is closed; the
 * clear reading then fills the clear date and opens alert type 3. Two more tests check that alerts
 * closed at once leave the player stopped, and that a low battery opens alert 5 without sound in
 * vibrate mode.
 */
package com.dalbetia.smart_healthcare

import android.app.Notification
import android.app.NotificationManager
import android.media.AudioManager
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.dalbetia.smart_healthcare.database.AppDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

class AlarmTest : AppTestBase() {
    /**
     * Registering before MainActivity starts makes the app search for and connect this sensor on
     * launch.
     */
    override fun beforeStart() = register()

    /**
     * STARTED on the shadow MediaPlayer is taken to mean the alarm sound is playing.
     */
    private fun playing() = shadowOf(player).state == ShadowMediaPlayer.State.STARTED

    private fun closeAlert() {
        // The alert window's only clickable node is the button that closes it.
        compose.onNode(hasClickAction() and hasAnyAncestor(isDialog())).performClick()
        idle()
    }

    @Test
    fun detectionIsStoredNotifiedAndAlarmedWithSoundUntilClosedThenClearing() {
        startConnected()
        nextSecond()
        sensor.detect()
        idle()
        val row = AppDatabase.getInstance(app)!!.defecationDao().getLast()!!
        // An empty clearDate marks a detection that has not yet been cleared; the end of this test
        // expects it filled.
        assertEquals("", row.clearDate)
        compose.onNodeWithText("이벤트").assertIsDisplayed()
        val detection = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(33)
        assertEquals("배변 센서가 감지되었습니다.", detection.extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        val warning = alert(2)
        compose.onNodeWithText("배변 센서에 이벤트가 발생 하였습니다.").assertIsDisplayed()
        // The sound may start after the alert shows, so the test polls instead of checking once.
        waitFor { playing() }
        closeAlert()
        waitFor { !playing() }
        // Closing this scenario leaves the next started AlertDialogActivity intent for alert(3) to
        // pick up.
        warning.close()

        nextSecond()
        sensor.clear()
        idle()
        assertNotEquals("", AppDatabase.getInstance(app)!!.defecationDao().getLast()!!.clearDate)
        alert(3)
        compose.onNodeWithText("경보 해제").assertIsDisplayed()
        compose.onNodeWithText("정상").assertIsDisplayed()
    }

    @Test
    fun alertClosedAsSoonAsItOpensLeavesNoSoundPlaying() {
        // Five open-and-close pairs in a row; any sound that starts late would show up as a state
        // other than STOPPED a second later.
        repeat(5) {
            app.showDialog(2)
            app.hideDialog(2)
        }
        Thread.sleep(1000)
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player).state)
    }

    @Test
    fun lowBatteryFlagOpensTheBatteryWarningSilentInVibrateMode() {
        startConnected()
        // Vibrate mode is set before the battery reading, so the alert opens under that ringer
        // mode.
        app.getSystemService(AudioManager::class.java)!!.ringerMode = AudioManager.RINGER_MODE_VIBRATE
        nextSecond()
        sensor.setBattery(10)
        idle()
        alert(5)
        compose.onNodeWithText("배터리를 교체해 주세요.").assertIsDisplayed()
        // The 300 ms pause gives a late sound time to start before the test checks that none is
        // playing.
        Thread.sleep(300)
        assertFalse(playing())
        closeAlert()
    }
}
