/*
 * Asks for confirmation before removing the stored device; confirming disconnects through the
 * service and resets both the app state and the saved preferences.
 */
package com.dalbetia.smart_healthcare.screen

import com.dalbetia.smart_healthcare.App
import com.dalbetia.smart_healthcare.model.AppState

class DeleteDeviceConfirm(private val state: AppState) : () -> Unit {
    override fun invoke() {
        // No dialog appears while name is empty.
        if (state.name.value.isNotEmpty()) {
            state.setShowDialog("삭제", "연결된 장치를 삭제 하시겠습니까?", dismissText = "취소", confirm = {
                // 장치 삭제
                state.bleService?.disconnectGattServer(true)
                state.reSet()
                App.instance.prefs.reSet()
            })
        }
    }
}
