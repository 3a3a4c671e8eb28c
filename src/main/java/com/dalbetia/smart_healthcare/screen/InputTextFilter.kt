/*
 * Applies a text change only if it passes the keyboard filter: number keyboards reject any
 * non-digit text, leaving the old value, others accept everything.
 */
package com.dalbetia.smart_healthcare.screen

import android.text.TextUtils
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType

private class InputTextFilter(
    private val keyboardType: KeyboardType,
    private val text: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        if (keyboardType == KeyboardType.Number) {
            if (TextUtils.isDigitsOnly(it))
                text.value = it
        } else
            text.value = it
    }
}
