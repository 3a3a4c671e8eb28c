/*
 * Callback that passes its captured settings state, app state and selected value to
 * FunctionSetting.writeBasedOnDefecationSensor. Each string that call emits goes on to write.
 */
package com.dalbetia.smart_healthcare.screen

import com.dalbetia.smart_healthcare.model.AppState

internal class SettingPopupWriteSensorA(
    private val setting: FunctionSetting,
    private val settingState: FunctionSetting.SettingState,
    private val state: AppState,
    private val selected: Int,
    private val write: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        setting.writeBasedOnDefecationSensor(settingState, state, selected) { write(it) }
    }
}
