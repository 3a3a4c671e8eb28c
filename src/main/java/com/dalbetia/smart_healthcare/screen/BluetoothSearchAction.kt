package com.dalbetia.smart_healthcare.screen

import com.dalbetia.smart_healthcare.model.AppState
import java.util.Timer
import java.util.TimerTask

internal class BluetoothSearchAction(
    private val settingState: RegistrationSetting.SettingState,
    private val appState: AppState,
    private val bluetoothDiscovery: () -> Unit
) : () -> Unit {
    override fun invoke() {
        ++settingState.searchCount.value

        appState.progressContents.value = "장치를 검색 합니다."
        appState.isProgress.value = true

        bluetoothDiscovery()

        // Hide the progress indicator if discovery is still running after 30 seconds
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                // This runs on the Timer's own thread and clears the flag even if something else
                // set it within those 30 seconds. The thread ends after this one run.
                if (appState.isProgress.value)
                    appState.isProgress.value = false
                timer.cancel()
            }
        }, 30 * 1000)
    }
}
