/*
 * Turns a modifier into a tap target that clears keyboard focus, showing no ripple or other
 * indication since none is given.
 */
package com.dalbetia.smart_healthcare.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager

class InputInformationNoRippleClickable(private val focusManager: FocusManager) {
    @Composable
    operator fun invoke(modifier: Modifier): Modifier {
        // Remembered so each recomposition reuses one interaction source rather than making a new
        // one.
        val interactionSource = remember { MutableInteractionSource() }
        return modifier.clickable(
            interactionSource = interactionSource,
            indication = null,
            onClick = { focusManager.clearFocus() }
        )
    }
}
