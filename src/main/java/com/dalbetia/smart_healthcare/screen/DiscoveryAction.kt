/*
 * Callback that starts Bluetooth discovery through bleService and does nothing when it is null.
 */
package com.dalbetia.smart_healthcare.screen

import com.dalbetia.smart_healthcare.model.AppState

class DiscoveryAction(private val state: AppState) : () -> Unit {
    override fun invoke() {
        state.bleService?.bluetoothDiscovery()
    }
}
