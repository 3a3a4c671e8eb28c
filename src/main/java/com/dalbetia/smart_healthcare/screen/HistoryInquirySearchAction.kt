/*
 * Starts a history query over the chosen date range. It first rejects the query if the sensor is
 * disconnected or the start date is after the end date. It then clears the shown results and log
 * and turns on progress. Next it queues one "History;yyyyMMdd" command per day in
 * state.historyQueryList. Finally it writes the first command over bleService and hands off to
 * state.sendHistoryQuery.
 */
package com.dalbetia.smart_healthcare.screen

import java.text.SimpleDateFormat
import java.util.Calendar

import com.dalbetia.smart_healthcare.model.AppState

internal class HistoryInquirySearchAction(
    private val state: AppState,
    private val inquiryState: HistoryInquiry.InquiryState,
) : () -> Unit {
    override fun invoke() {
        if(!state.isConnected.value) {
            state.setShowDialog("확인", "센서와의 연결 상태가 종지 않습니다. 잠시 후 다시 시도해 주세요")
            return
        }

        val formatter = SimpleDateFormat("yyyyMMdd")
        // The suffixes put start at the low end and end at the high end of their day, so choosing
        // the same day for both passes the check below.
        val startDate = formatter.format(inquiryState.getStartDate().value) + "000000"
        val endDate = formatter.format(inquiryState.getEndDate().value) + "999999"

        if (startDate.toLong() > endDate.toLong()) {
            state.setShowDialog("오류", "시작일이 종료일보다 큽니다.")
            return
        }

        state.historyList.clear()
        state.log.value = ""
        state.progressContents.value = "이력을 조회합니다."
        state.isProgress.value = true

        // one query per day from the start date up to the end date
        var startDateLong = inquiryState.getStartDate().value
        val endDateLong = inquiryState.getEndDate().value
        state.historyQueryList.add("History;" + formatter.format(startDateLong))
        while (true) {
            // This adds one day in milliseconds. The loop stops at the first day past the end
            // date, so a one-day range queues exactly one command.
            startDateLong += 86400000L
            if (startDateLong > endDateLong) {
                break
            } else {
                state.historyQueryList.add("History;" + formatter.format(startDateLong))
            }
        }

        // The start time is stamped just before the first write. The screen effect resets it to 0.
        state.queryStartTime = Calendar.getInstance().timeInMillis
        state.bleService?.write(state.historyQueryList[0])
        state.sendHistoryQuery()
    }
}
