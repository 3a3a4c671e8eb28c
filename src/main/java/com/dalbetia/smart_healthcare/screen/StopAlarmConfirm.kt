/*
 * Shows a confirm dialog and, only on confirm, writes the bell-stop command to bleService if it
 * exists.
 */
package com.dalbetia.smart_healthcare.screen

import com.dalbetia.smart_healthcare.model.AppState

class StopAlarmConfirm(private val state: AppState) : () -> Unit {
    override fun invoke() {
        state.setShowDialog("확인", "알람벨을 정지하시겠습니까?", dismissText = "취소", confirm = {
            state.bleService?.write("Bellstop;1")
        })
    }
}
