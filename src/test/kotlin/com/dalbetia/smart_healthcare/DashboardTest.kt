/*
 * Checks the dashboard against a connected sensor. Two full hours of clear time open alert 4 with
 * sound, the bell stop is sent only after confirming, tapping the name deletes the registered
 * sensor, and a lost probe shows the lost dialog. The last test exits from the notification and
 * checks that the process exit code is 0, the foreground service is stopped, the link is dropped
 * and the activity is finishing.
 */
package com.dalbetia.smart_healthcare

import android.app.NotificationManager
import android.content.Intent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.security.Permission
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import stubs.Host

class DashboardTest : AppTestBase() {
    override fun beforeStart() = register()

    @Test
    fun everyFullTwoHoursOfClearTimeAsksToChangePosition() {
        startConnected()
        // 7199 plus one tick gives 7200 s, which is two hours. Advancing the Compose clock 1000 ms
        // covers detectionClearTimerTick's delay(1000), so it counts to 7200,
        // getChangePositionTime accepts that value and App.showDialog(4) runs.
        state.detectionClearAfterTimer.intValue = 7199
        compose.mainClock.advanceTimeBy(1000)
        idle()
        alert(4)
        compose.onNodeWithText("2시간이 경과 했습니다.\n체위를 변경해 주세요").assertIsDisplayed()
        waitFor { shadowOf(player).state == ShadowMediaPlayer.State.STARTED }
    }

    @Test
    fun alarmBellStopsOnlyAfterConfirming() {
        startConnected()
        nextSecond()
        sensor.detect()
        idle()
        // A detection sets the sensor's bell ringing until a stop command arrives.
        assertTrue(sensor.bellRinging)
        compose.onNodeWithText("알람벨\n정지").performClick()
        compose.onNodeWithText("알람벨을 정지하시겠습니까?").assertIsDisplayed()
        // Cancel on the confirm question sends no Bellstop command.
        press("취소")
        assertFalse(sensor.received.contains("Bellstop;1"))

        compose.onNodeWithText("알람벨\n정지").performClick()
        press("확인")
        // Confirm sends "Bellstop;1" as the latest command, and the bell stops.
        assertEquals("Bellstop;1", sensor.received.last())
        assertFalse(sensor.bellRinging)
    }

    @Test
    fun tappingTheNameDeletesTheRegisteredSensor() {
        startConnected()
        compose.onNodeWithText("홍길동\n(연결)").performClick()
        compose.onNodeWithText("연결된 장치를 삭제 하시겠습니까?").assertIsDisplayed()
        press("확인")
        // The name is now empty, so only the not-connected mark follows the line break.
        compose.onNodeWithText("\n(연결 안됨)").assertIsDisplayed()
        assertFalse(sensor.isConnected)
        assertEquals(listOf("", ""), listOf(App.instance.prefs.name, App.instance.prefs.deviceAddress))
        // Deleting the sensor also resets the clear timer to 0.
        assertEquals(0, state.detectionClearAfterTimer.intValue)
    }

    @Test
    fun lostSensorErrorOpensTheLostDialog() {
        startConnected()
        sensor.loseProbe()
        idle()
        compose.onNodeWithText("분실").assertIsDisplayed()
        compose.onNodeWithText("센서가 분실되었습니다.\n확인해 주세요.").assertIsDisplayed()
    }

    @Test
    fun exitFromTheNotificationStopsTheServiceAndTheApp() {
        startConnected()
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(1)
        // The exit action is found by its title among notification 1's actions.
        val exit = notification.actions.single { it.title == "앱종료" }
        exit.actionIntent.send()
        val intent: Intent = shadowOf(app).nextStartedActivity
        var status: Int? = null
        // The app calls System.exit; this security manager records the code and throws instead, so
        // the test JVM keeps running. checkPermission is left empty so that every other check
        // passes.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission?) {}
            override fun checkExit(code: Int) {
                status = code
                throw SecurityException("exit $code")
            }
        })
        try {
            // The system hands the intent to the running singleTask activity.
            ReflectionHelpers.callInstanceMethod<Unit>(compose.activity, "onNewIntent", ClassParameter.from(Intent::class.java, intent))
        } catch (e: SecurityException) {
        } finally {
            // The default security manager comes back even when the exit did not happen.
            System.setSecurityManager(null)
        }
        assertEquals(0, status)
        assertTrue(shadowOf(Host.service).isForegroundStopped)
        assertFalse(sensor.isConnected)
        assertTrue(compose.activity.isFinishing)
    }
}
