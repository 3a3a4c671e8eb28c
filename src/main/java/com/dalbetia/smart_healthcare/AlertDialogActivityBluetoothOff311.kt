package com.dalbetia.smart_healthcare

/**
 * Closes with type 1 and never asks to enable Bluetooth.
 */
internal class AlertDialogActivityBluetoothOff3(private val activity: AlertDialogActivity) : () -> Unit {
    override fun invoke() {
        activity.close(1)
    }
}
