/*
 * Callback that stops any playing sound through the App singleton, then hides the settings popup.
 */
package com.dalbetia.smart_healthcare.screen

import com.dalbetia.smart_healthcare.App
import com.dalbetia.smart_healthcare.model.AppState

internal class FunctionSettingStopSoundDismiss(private val state: AppState) : () -> Unit {
    override fun invoke() {
        App.instance.stopSound()
        state.isSettingPopup.value = false
    }
}
