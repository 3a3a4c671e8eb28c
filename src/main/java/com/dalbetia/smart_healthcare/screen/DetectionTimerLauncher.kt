/*
 * Runs one detection timer tick in a new coroutine on the default dispatcher and returns its Job.
 */
package com.dalbetia.smart_healthcare.screen

import com.dalbetia.smart_healthcare.model.AppState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun detectionTimerLauncher(state: AppState) = CoroutineScope(Dispatchers.Default).launch {
    detectionTimerTick(state)
}
