/*
 * Wraps content in a light MaterialTheme whose primary color is baseColor on white, with the
 * nanumSquare typography, so Material components take these values.
 */
package com.dalbetia.smart_healthcare.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun SmartHealthcareTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = lightColorScheme(primary = baseColor, onPrimary = Color.White, background = Color.White),
        typography = typography,
        content = content
    )
}
