/*
 * Callback that selects settings popup 0, then shows the popup through the shared AppState flags.
 */
package com.dalbetia.smart_healthcare.screen

import com.dalbetia.smart_healthcare.model.AppState

internal class FunctionSettingOpenPopup0(private val state: AppState) : () -> Unit {
    override fun invoke() {
        state.settingPopupIndex.value = 0
        state.isSettingPopup.value = true
    }
}
