/*
 * Adds one to the detection counter after a one-second wait, but only while the counter is
 * non-negative and the device is connected.
 */
package com.dalbetia.smart_healthcare.screen

import com.dalbetia.smart_healthcare.model.AppState
import kotlinx.coroutines.delay

internal suspend fun detectionTimerTick(state: AppState) {
    if (state.detectionAfterTimer.value > -1) {
        if (!state.isConnected.value) {
            return
        }
        // 1초 뒤 감지 타이머 증가
        delay(1000)
        state.detectionAfterTimer.value++
        state.detectionAfterTimer.value
    }

}
