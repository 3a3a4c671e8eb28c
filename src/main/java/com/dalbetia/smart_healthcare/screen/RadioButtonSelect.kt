/*
 * Stores this button's index as the selected gender in the shared setting state.
 */
package com.dalbetia.smart_healthcare.screen

private class RadioButtonSelect(
    private val settingState: RegistrationSetting.SettingState,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        settingState.gender.value = index
    }
}
