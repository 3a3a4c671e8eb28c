/*
 * Checks the entered name and birthday, showing an error dialog and returning at the first
 * failure. If both pass, it saves name, birthday and gender to preferences, copies the name into
 * app state and connects to the stored device, skipping the connection when none was selected.
 */
package com.dalbetia.smart_healthcare.screen

import com.dalbetia.smart_healthcare.App
import com.dalbetia.smart_healthcare.model.AppState

internal class InputInformationSubmit(
    private val settingState: RegistrationSetting.SettingState,
    private val appState: AppState,
    private val connection: (Device) -> Unit
) : () -> Unit {
    override fun invoke() {
        val name = settingState.name.value

        if (name.isEmpty()) {
            appState.setShowDialog("오류", "성명을 입력해 주세요.")
            return
        }

        val birthDay = settingState.birthDay.value

        if (birthDay.isEmpty()) {
            appState.setShowDialog("오류", "생년월일을 입력해 주세요.")
            return
        } else if (birthDay.length != 8) {
            appState.setShowDialog("오류", "8자리로 입력해 주세요.")
            return
        }

        //본인의 정보 업 데이트
        App.instance.prefs.name = name
        App.instance.prefs.birthDay = birthDay
        App.instance.prefs.gender = settingState.gender.value

        appState.name.value = name
        settingState.let { state ->
            state.device?.let {
                connection(it)
            }
        }
    }
}
