/*
 * Callback that hides the function settings view by setting the shared isFunctionSetting flag to
 * false.
 */
package com.dalbetia.smart_healthcare.screen

import com.dalbetia.smart_healthcare.model.AppState

internal class FunctionSettingClose(private val state: AppState) : () -> Unit {
    override fun invoke() {
        state.isFunctionSetting.value = false
    }
}
