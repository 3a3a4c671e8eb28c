/*
 * Copies five settings values from AppState into the matching FunctionSetting.SettingState
 * holders, one field at a time.
 */
package com.dalbetia.smart_healthcare.screen

import com.dalbetia.smart_healthcare.model.AppState

/**
 * Being suspend, it can only be called from a coroutine or another suspend function.
 */
internal suspend fun syncSettingState(settingState: FunctionSetting.SettingState, state: AppState) {
    settingState.basedOnDefecationSensor.value = state.basedOnDefecationSensor
    settingState.sensorAlarmRecognitionCount.value = state.sensorAlarmRecognitionCount
    settingState.defecationSound.value = state.defecationSound
    settingState.lostAlarmSound.value = state.lostAlarmSound
    settingState.emergencyBellVolume.value = state.emergencyBellVolume
}
