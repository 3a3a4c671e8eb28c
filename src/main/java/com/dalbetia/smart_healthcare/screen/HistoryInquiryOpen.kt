/*
 * Callback that sets the isHistoryInquiry flag in shared state and never clears it.
 */
package com.dalbetia.smart_healthcare.screen

import com.dalbetia.smart_healthcare.model.AppState

class HistoryInquiryOpen(private val state: AppState) : () -> Unit {
    override fun invoke() {
        // 히스토리 조회 화면 보기
        state.isHistoryInquiry.value = true
    }
}
