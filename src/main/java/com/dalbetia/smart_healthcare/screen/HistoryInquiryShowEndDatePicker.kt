/*
 * Opens the shared date picker preset to the current end date, and stores whatever the user picks
 * as the new end date.
 */
package com.dalbetia.smart_healthcare.screen

import com.dalbetia.smart_healthcare.model.AppState

internal class HistoryInquiryShowEndDatePicker(
    private val state: AppState,
    private val inquiryState: HistoryInquiry.InquiryState,
) : () -> Unit {
    override fun invoke() {
        state.setShowDatePicker(inquiryState.getEndDate().value) {
            inquiryState.setEndDate(it)
        }
    }
}
