/*
 * No-argument callback passing the Bluetooth-off popup type to the activity's close.
 */
package com.dalbetia.smart_healthcare

internal class AlertDialogActivityBluetoothOffClose(private val activity: AlertDialogActivity) : () -> Unit {
    override fun invoke() {
        activity.close(Define.POPUP_BLUETOOTH_OFF)
    }
}
