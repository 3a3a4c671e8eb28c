/*
 * Ends history-inquiry mode by setting state.isHistoryInquiry to false when invoked.
 */
package com.dalbetia.smart_healthcare.screen

import com.dalbetia.smart_healthcare.model.AppState

internal class HistoryInquiryClearInquiryAction(
    private val state: AppState,
) : () -> Unit {
    override fun invoke() {
        state.isHistoryInquiry.value = false
    }
}
