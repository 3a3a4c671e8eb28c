/*
 * Clears the registration setting flag, doing nothing when appState holds no such flag.
 */
package com.dalbetia.smart_healthcare.screen

import com.dalbetia.smart_healthcare.model.AppState

private class CloseRegistrationSetting(private val appState: AppState) : () -> Unit {
    override fun invoke() {
        appState.isRegistrationSetting?.value = false
    }
}
