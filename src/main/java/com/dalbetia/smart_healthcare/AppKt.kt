/*
 * Small shared helpers: a timestamp format for database values, a console logger with a lazily
 * built message, and a click modifier with no ripple.
 */
@file:JvmName("AppKt")

package com.dalbetia.smart_healthcare

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import java.text.SimpleDateFormat

/**
 * Produces 14 digits: year, month, day, 24-hour hour, minute, second.
 */
val databaseDateFormat = SimpleDateFormat("yyyyMMddHHmmss")

/**
 * The lambda runs only when trace is called.
 */
fun trace(message: () -> String) {
    println("leetek_log:: ${message()}")
}

fun Modifier.noRippleClickable(
    onClick: () -> Unit
): Modifier = composed {
    // A null indication removes the ripple; remember keeps one interaction source across
    // recompositions.
    clickable(
        remember { MutableInteractionSource() },
        null,
        onClick = { onClick() }
    )
}
