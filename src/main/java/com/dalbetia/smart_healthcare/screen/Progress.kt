/*
 * Draws a modal progress dialog over the whole screen while the shared AppState flag isProgress is
 * true. The dialog shows the message from progressContents and a spinning indicator. Both values
 * are read from AppState on each composition, so changes made elsewhere decide whether and what
 * the dialog shows. The close icon writes false back into the same flag, which hides the dialog
 * from inside.
 */
package com.dalbetia.smart_healthcare.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalbetia.smart_healthcare.R
import com.dalbetia.smart_healthcare.model.AppState
import com.dalbetia.smart_healthcare.ui.theme.baseColor
import com.dalbetia.smart_healthcare.ui.theme.textColor
import com.dalbetia.smart_healthcare.ui.theme.typography

class Progress {
    @Composable
    fun Screen(state: AppState?) {
        // A null state renders nothing rather than failing, and no touch-blocking overlay is
        // created.
        if (state == null) {
            return
        }
        // While the flag is false nothing is composed, so no overlay exists and touches reach the
        // content below.
        if (!state.isProgress.value) {
            return
        }

        // Full-screen overlay that swallows touches without showing a ripple. The dialog column
        // centres itself with align, so the TopStart alignment does not place it.
        Box(modifier = Modifier
            .fillMaxSize()
            .composed {
                // remember keeps one interaction source across recompositions inside composed,
                // instead of creating a new one each time.
                val interactionSource = remember { MutableInteractionSource() }
                // The empty handler means a tap outside the dialog does not close it; only the
                // close icon changes state.
                clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = {
                    }
                )
            }, contentAlignment = Alignment.TopStart) {
            // The fixed size does not grow with the message, and children stack from the top
            // inside the 2 dp base-colour border.
            Column(
                modifier = Modifier
                    .size(304.33f.dp, 237.33f.dp)
                    .border(2.dp, baseColor)
                    .background(Color.White)
                    .align(Alignment.Center),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(60.dp)
                        .padding(start = 12.dp, end = 18.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The weighted spacer takes all free width, pushing the 40 dp close icon to
                    // the right, inside the 18 dp end padding.
                    Box(modifier = Modifier.weight(1.0f))

                    Image(
                        painter = painterResource(id = R.drawable.icon_warnin_clear_popup_close),
                        contentDescription = null,
                        modifier = Modifier
                            .size(40.dp)
                            .clickable {
                                // Once isProgress is false, the check at the top of Screen returns
                                // early on the next composition, removing the dialog and its
                                // overlay.
                                state.isProgress.value = false
                            },
                        contentScale = ContentScale.Fit
                    )
                }

                // Text is centred with 25 dp above and 30 dp below, between the header row and the
                // indicator.
                Text(
                    text = state.progressContents.value,
                    modifier = Modifier.padding(top = 25.dp, bottom = 30.dp),
                    color = textColor,
                    fontSize = 18.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 24.sp,
                    style = typography.titleLarge
                )

                // No progress value is passed, so the indicator is indeterminate and spins
                // continuously rather than showing a fraction.
                CircularProgressIndicator()
            }
        }
    }
}
