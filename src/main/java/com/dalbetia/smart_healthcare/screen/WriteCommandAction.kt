/*
 * Forwards each command string to bleService.write, dropping it when the service is null.
 */
package com.dalbetia.smart_healthcare.screen

import com.dalbetia.smart_healthcare.model.AppState

class WriteCommandAction(private val state: AppState) : (String) -> Unit {
    override fun invoke(it: String) {
        state.bleService?.write(it)
    }
}
