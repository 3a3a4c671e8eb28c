/*
 * Modifier that makes an element clickable with no indication and an empty handler, so taps on it
 * are consumed without any effect or ripple.
 */
package com.dalbetia.smart_healthcare.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed

internal fun Modifier.settingPopupNoRippleClickable() = composed {
    clickable(
        interactionSource = remember { MutableInteractionSource() },
        indication = null
    ) {}
}
