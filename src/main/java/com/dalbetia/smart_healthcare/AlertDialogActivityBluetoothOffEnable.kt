/*
 * A callback that starts the system Bluetooth-enable request, then calls activity.close with
 * Define.POPUP_BLUETOOTH_OFF.
 */
package com.dalbetia.smart_healthcare

import android.bluetooth.BluetoothAdapter
import android.content.Intent

internal class AlertDialogActivityBluetoothOffEnable(private val activity: AlertDialogActivity) : () -> Unit {
    override fun invoke() {
        val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        activity.startActivity(intent)
        activity.close(Define.POPUP_BLUETOOTH_OFF)
    }
}
