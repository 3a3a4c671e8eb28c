/*
 * Gesture loop that suspends while it listens for taps and acts only on long presses, each of
 * which flips the log flag and stores it in prefs.
 */
package com.dalbetia.smart_healthcare.screen

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope
import com.dalbetia.smart_healthcare.App
import com.dalbetia.smart_healthcare.model.AppState

internal suspend fun PointerInputScope.screenTapGestureLoop(state: AppState) = detectTapGestures(onLongPress = {
    // 로그 기능 키기 / 끄기
    state.isLog.value = !state.isLog.value
    App.instance.prefs.isLog = state.isLog.value
})
