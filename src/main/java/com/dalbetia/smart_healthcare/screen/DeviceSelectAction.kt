/*
 * Stores the chosen device before raising the input flag, so submitting later connects to it.
 */
package com.dalbetia.smart_healthcare.screen

private class DeviceSelectAction(
    private val settingState: RegistrationSetting.SettingState,
    private val device: Device
) : () -> Unit {
    override fun invoke() {
        settingState.device = device
        settingState.isInputInformation.value = true
    }
}
