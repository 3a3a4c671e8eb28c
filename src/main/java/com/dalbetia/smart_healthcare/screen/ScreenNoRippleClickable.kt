/*
 * Offers two ways to make an element clickable with no visual indication. One is an extension that
 * logs each click. The other is a class whose click handler does nothing.
 */
package com.dalbetia.smart_healthcare.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed

/**
 * composed with remember keeps one interaction source per element across recompositions.
 */
internal fun Modifier.screenNoRippleClickable() = composed {
    clickable(
        interactionSource = remember { MutableInteractionSource() },
        indication = null
    ) { println("leetek_log:: clear Focus") }
}

class ScreenNoRippleClickable {
    @Composable
    operator fun invoke(modifier: Modifier): Modifier {
        // The interaction source is remembered so it survives recomposition of the caller.
        val interactionSource = remember { MutableInteractionSource() }
        return modifier.clickable(
            interactionSource = interactionSource,
            indication = null,
            onClick = { }
        )
    }
}
