/*
 * Starts the app with the Bluetooth adapter off and checks the popup of type
 * Define.POPUP_BLUETOOTH_OFF. Yes asks the system to enable Bluetooth and closes the popup; No
 * only closes it. Bringing the activity back to the front must show the popup again.
 */
package com.dalbetia.smart_healthcare

import android.bluetooth.BluetoothAdapter
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class BluetoothOffTest : AppTestBase() {
    /**
     * The adapter is off before the app starts.
     */
    override val bluetoothOn = false

    @Test
    fun offAdapterAsksAndYesRequestsBluetoothWhileNoOnlyCloses() {
        passSplash()
        var dialog = alert(Define.POPUP_BLUETOOTH_OFF)
        compose.onNodeWithText("Ble disconnect.\nwant to connect?").assertIsDisplayed()
        // Yes starts an ACTION_REQUEST_ENABLE activity and finishes the popup without waiting for
        // the result.
        compose.onNodeWithText("Yes").performClick()
        dialog.onActivity {
            assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(it).nextStartedActivity.action)
            assertEquals(true, it.isFinishing)
        }
        dialog.close()

        // Back in front, the app checks again.
        compose.activityRule.scenario.moveToState(androidx.lifecycle.Lifecycle.State.STARTED)
        compose.activityRule.scenario.moveToState(androidx.lifecycle.Lifecycle.State.RESUMED)
        dialog = alert(Define.POPUP_BLUETOOTH_OFF)
        compose.onNodeWithText("No").performClick()
        dialog.onActivity {
            // No starts no activity and only finishes the popup.
            assertNull(shadowOf(it).nextStartedActivity)
            assertEquals(true, it.isFinishing)
        }
    }
}
