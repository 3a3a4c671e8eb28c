/*
 * Checks start-up: the splash, the dashboard buttons, and the foreground service with its
 * notification. It also checks that one binding survives recreation and that, when permissions are
 * missing, they are requested before the service is bound.
 */
package com.dalbetia.smart_healthcare

import android.Manifest
import android.app.Notification
import android.provider.Settings
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import stubs.Host

class StartTest : AppTestBase() {
    @Test
    fun splashThenDashboardWithServiceInForeground() {
        idle()
        assertTrue(state.isSplash.value)
        passSplash()

        for (text in listOf("배터리 상태", "센서 상태", "교환 횟수", "기능\n설정", "등록\n설정", "알람벨\n정지", "이력\n조회")) {
            compose.onNodeWithText(text).assertIsDisplayed()
        }
        assertTrue(state.isService)
        val notification = shadowOf(Host.service).lastForegroundNotification
        assertEquals("smartHealthCare", notification.channelId)
        // With no sensor registered, the notification reports the disconnected state.
        assertEquals("센서 연결이 해제되었습니다.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }

    @Test
    fun recreatedActivityKeepsOneBindingToTheService() {
        passSplash()
        compose.activityRule.scenario.recreate()
        idle()
        // Recreation must not leave a second connection bound.
        assertEquals(1, shadowOf(app).boundServiceConnections.size)
    }
}

class StartWithoutPermissionsTest : AppTestBase() {
    override val permissionsGranted = false

    /**
     * Overlay permission is off, so the app has to open its settings screen.
     */
    override fun beforeStart() = ShadowSettings.setCanDrawOverlays(false)

    @Test
    fun asksForPermissionsAndBindsTheServiceOnlyOnceGranted() {
        idle()
        val asked = shadowOf(compose.activity).lastRequestedPermission.requestedPermissions.toList()
        assertTrue(asked.containsAll(listOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS)))
        assertTrue(shadowOf(app).boundServiceConnections.isEmpty())

        Host.grantPermissions(app)
        // Stepping back to STARTED and on to RESUMED resumes the activity with the permissions now
        // granted.
        compose.activityRule.scenario.moveToState(androidx.lifecycle.Lifecycle.State.STARTED)
        compose.activityRule.scenario.moveToState(androidx.lifecycle.Lifecycle.State.RESUMED)
        idle()
        assertEquals(1, shadowOf(app).boundServiceConnections.size)
        assertTrue(state.isService)
        // Drains the started activities; the overlay settings screen must have been opened exactly
        // once.
        val overlayAsked = generateSequence { shadowOf(app).nextStartedActivity }.count { it.action == Settings.ACTION_MANAGE_OVERLAY_PERMISSION }
        assertEquals(1, overlayAsked)
    }
}
