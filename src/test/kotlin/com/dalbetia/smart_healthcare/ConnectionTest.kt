/*
 * Checks the sensor link against the registered sensor. On start the saved device is searched for,
 * and once it connects the app sends the time and asks for today's history, and notification 1
 * reports the link. A lost link is picked up again by the check 5 s after the disconnect; a
 * destroyed service drops that check; and Bluetooth turned back on restarts discovery at once,
 * keeping the same AppState.
 */
package com.dalbetia.smart_healthcare

import android.app.Notification
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Intent
import java.text.SimpleDateFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.Host

class ConnectionTest : AppTestBase() {
    override fun beforeStart() = register()

    /**
     * Notification 1's text reports the current connection state.
     */
    private fun notificationText() =
        shadowOf(app.getSystemService(android.app.NotificationManager::class.java)).getNotification(1)
            .extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    @Test
    fun savedSensorIsFoundAndConnectedThenTimeAndTodaysHistoryAreAsked() {
        passSplash()
        assertEquals("이전에 연결하였던 장치를 검색하고 있습니다.", state.progressContents.value)
        startConnected()

        val today = SimpleDateFormat("yyyyMMdd").format(System.currentTimeMillis())
        // The first command sets the sensor clock, with 14 digits after "Time;", and the second
        // asks for today's history as yyyyMMdd.
        assertTrue(sensor.received[0].matches(Regex("Time;\\d{14}")))
        assertEquals("History;$today", sensor.received[1])
        assertEquals("센서가 연결되었습니다.", notificationText())
    }

    @Test
    fun lostLinkIsReconnectedByTheCheckThatFollows() {
        startConnected()
        // The link drops while the app stays up, which clears isConnected and changes notification
        // 1.
        sensor.outOfRange()
        idle()
        assertFalse(state.isConnected.value)
        assertEquals("센서 연결이 해제되었습니다.", notificationText())

        sensor.inRange()
        // The check runs 5 s after the disconnect, on a timer of its own.
        waitFor(15_000) { sensor.isConnected && state.isConnected.value }
    }

    @Test
    fun stoppedServiceDropsThePendingReconnectCheck() {
        startConnected()
        sensor.outOfRange()
        idle()
        val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
        // Discovery is cancelled first, so isDiscovering can only be true again if the pending 5 s
        // check still runs.
        adapter.cancelDiscovery()
        Host.service.onDestroy()
        // Six seconds is past the 5 s check, so a check still pending would have restarted
        // discovery.
        Thread.sleep(6000)
        assertFalse(adapter.isDiscovering)
    }

    @Test
    fun bluetoothTurnedOnAgainRestartsDiscovery() {
        startConnected()
        val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
        shadowOf(adapter).setEnabled(false)
        // The adapter is off both in the shadow and in the broadcast, so the app drops the link on
        // both sides.
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF))
        idle()
        assertFalse(state.isConnected.value)
        assertFalse(sensor.isConnected)

        val start = System.currentTimeMillis()
        shadowOf(adapter).setEnabled(true)
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON))
        waitFor { sensor.isConnected && state.isConnected.value }
        // Well before the 5 s check of the disconnect: the broadcast itself restarted discovery.
        assertTrue(System.currentTimeMillis() - start < 4000)
        // The service keeps the same AppState object across the restart.
        assertTrue(Host.service.state === state)
    }
}
