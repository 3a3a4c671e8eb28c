/*
 * Makes an element clickable with an empty handler and no indication, so taps are consumed without
 * ripple feedback. The composed block gives each use site its own remembered interaction source.
 */
package com.dalbetia.smart_healthcare.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed

internal fun Modifier.noRippleClickableModifier(): Modifier = composed {
    clickable(
        interactionSource = remember { MutableInteractionSource() },
        indication = null
    ) {
    }
}
