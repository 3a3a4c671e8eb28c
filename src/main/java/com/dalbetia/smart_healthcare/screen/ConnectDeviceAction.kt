/*
 * Device-selection callback that logs the device name and address, then asks bleService to connect
 * to it.
 */
package com.dalbetia.smart_healthcare.screen

import com.dalbetia.smart_healthcare.model.AppState

class ConnectDeviceAction(private val state: AppState) : (Device) -> Unit {
    override fun invoke(it: Device) {
        println("leetek_log:: RegistrationSetting connection ${it.name}, ${it.address}")
        state.bleService?.connectGatt(it)
    }
}
