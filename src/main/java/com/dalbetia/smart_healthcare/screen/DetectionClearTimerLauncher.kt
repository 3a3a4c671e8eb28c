/*
 * Runs one detection-clear timer tick in a new coroutine on the default dispatcher and returns its
 * Job.
 */
package com.dalbetia.smart_healthcare.screen

import com.dalbetia.smart_healthcare.model.AppState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun detectionClearTimerLauncher(state: AppState, main: Main) = CoroutineScope(Dispatchers.Default).launch {
    detectionClearTimerTick(state, main)
}
