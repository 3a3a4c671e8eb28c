/*
 * Lowers the input-information flag in the shared setting state, closing that step.
 */
package com.dalbetia.smart_healthcare.screen

private class InputInformationDismiss(private val settingState: RegistrationSetting.SettingState) :
    () -> Unit {
    override fun invoke() {
        settingState.isInputInformation.value = false
    }
}
