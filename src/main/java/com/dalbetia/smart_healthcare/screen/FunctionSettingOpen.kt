/*
 * Callback that sets the isFunctionSetting flag in shared state and never clears it.
 */
package com.dalbetia.smart_healthcare.screen

import com.dalbetia.smart_healthcare.model.AppState

class FunctionSettingOpen(private val state: AppState) : () -> Unit {
    override fun invoke() {
        // 기능 설정 화면 이동
        state.isFunctionSetting.value = true
    }
}
