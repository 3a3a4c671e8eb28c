/*
 * Resets state.queryStartTime to 0 each time this suspend function runs.
 */
package com.dalbetia.smart_healthcare.screen

import com.dalbetia.smart_healthcare.model.AppState

internal suspend fun historyInquiryScreenEffect(
    state: AppState,
) {
    state.queryStartTime = 0L
}
