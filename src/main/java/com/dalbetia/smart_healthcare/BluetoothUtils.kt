package com.dalbetia.smart_healthcare

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic

object BluetoothUtils {
    /**
     * The sensor takes its commands on the first characteristic of its services that can be
     * written; null when the connected device has none.
     */
    fun findCommandCharacteristic(gatt: BluetoothGatt): BluetoothGattCharacteristic? {
        val writable = BluetoothGattCharacteristic.PROPERTY_WRITE or
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
        return gatt.services.flatMap { it.characteristics }.firstOrNull { it.properties and writable != 0 }
    }
}
