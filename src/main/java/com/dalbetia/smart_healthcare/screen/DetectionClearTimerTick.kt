/*
 * Adds one to the detection-clear counter after a one-second wait, then shows an app dialog when
 * main reports the new count as a position-change time.
 */
package com.dalbetia.smart_healthcare.screen

import com.dalbetia.smart_healthcare.App
import com.dalbetia.smart_healthcare.model.AppState
import kotlinx.coroutines.delay

internal suspend fun detectionClearTimerTick(state: AppState, main: Main) {
    // Negative values mean the timer is stopped.
    if (state.detectionClearAfterTimer.value > -1) {
        if (!state.isConnected.value) {
            return
        }
        // 1초 뒤 감지 해제 타이머 증가
        delay(1000)
        state.detectionClearAfterTimer.value++
        state.detectionClearAfterTimer.value
        if (main.getChangePositionTime(state.detectionClearAfterTimer.value)) {
            App.instance.showDialog(4)
        }
    }

}
