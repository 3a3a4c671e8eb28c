/*
 * Draws a full-screen blue splash with the logo centred while the shared AppState's isSplash flag
 * is true, and starts a one-shot timer that clears that flag so the splash stops drawing.
 */
package com.dalbetia.smart_healthcare.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.dalbetia.smart_healthcare.R
import com.dalbetia.smart_healthcare.model.AppState

import java.util.Timer
import kotlin.concurrent.timerTask

class Splash() {

    @Composable
    fun Screen(state: AppState?) {
        // A null state draws nothing and schedules no timer.
        if (state == null) return
        val isSplash = state.isSplash.value
        // Returning before the LaunchedEffect means no timer is scheduled once the flag is false.
        if (!isSplash) return

        Box(Modifier.fillMaxSize().background(color = Color(0xFF5DA8C6)), Alignment.TopStart) {
            Image(
                painter = painterResource(id = R.drawable.logo),
                contentScale = ContentScale.Fit,
                contentDescription = null,
                modifier = Modifier.height(28.dp).align(alignment = Alignment.Center)
            )
        }

        // Hide the splash screen after two seconds
        LaunchedEffect(key1 = Unit) {
            val timer = Timer()
            timer.schedule(timerTask {
                // This runs on the Timer's background thread, not the main thread; cancel then
                // ends that thread, since the task fires only once.
                state.isSplash.value = false
                timer.cancel()
            }, 2000)
        }
    }
}
