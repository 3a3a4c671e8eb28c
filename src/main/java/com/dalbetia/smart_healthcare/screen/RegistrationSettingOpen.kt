/*
 * Callback that sets the isRegistrationSetting flag in shared state to true and never resets it.
 */
package com.dalbetia.smart_healthcare.screen

import com.dalbetia.smart_healthcare.model.AppState

class RegistrationSettingOpen(private val state: AppState) : () -> Unit {
    override fun invoke() {
        // 등록 설정 화면 이동
        state.isRegistrationSetting.value = true
    }
}
