/*
 * Shows a modal alert overlay driven by the AppState isWarning flag. When the flag is true, a
 * full-screen Box swallows touches and centers a white, bordered card with a colored header (alarm
 * icon, title, close icon) and a one-line message. The close icon sets the flag to false, so on
 * the next composition the screen returns early and the overlay disappears.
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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalbetia.smart_healthcare.R
import com.dalbetia.smart_healthcare.model.AppState
import com.dalbetia.smart_healthcare.ui.theme.typography
import com.dalbetia.smart_healthcare.ui.theme.warningColor

class Warning {
    @Composable
    fun Screen(state: AppState?) {
        // A null state renders nothing at all, not even the touch-blocking layer.
        state ?: return
        // The flag is read on each composition. While it is false, the overlay and its click
        // blocker are absent, so touches reach the content behind.
        if (!state.isWarning.value) return
        Box(
            modifier = Modifier
                .fillMaxSize()
                // Absorbs clicks without a ripple so the screen behind is blocked.
                .composed {
                    // remember keeps one MutableInteractionSource across recompositions inside
                    // composed, and the empty onClick consumes each tap.
                    clickable(remember {
                        MutableInteractionSource()
                    }, null) {}
                }
        ) {
            // A fixed-size card centered in the overlay; its children stack from the top, header
            // first.
            Column(
                modifier = Modifier
                    .size(304.33f.dp, 237.33f.dp)
                    .border(2.dp, warningColor)
                    .background(Color.White)
                    .align(Alignment.Center),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top,
            ) {

                // The header strip is 60 dp tall and filled with warningColor, the same color used
                // for the card border and the message text.
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(60.dp)
                        .background(warningColor)
                        .padding(start = 12.dp, end = 18.dp)
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.icon_alarm),
                        contentDescription = null,
                        modifier = Modifier.size(37.67f.dp),
                        contentScale = ContentScale.Fit
                    )
                    Text(
                        text = "경보",
                        modifier = Modifier.padding(start = 8.dp),
                        color = Color.White,
                        fontSize = 22.sp,
                        style = typography.titleLarge
                    )
                    // This empty Box has weight 1f, so it takes all leftover width and pushes the
                    // close icon to the row's end, while the alarm icon and title stay at the
                    // start.
                    Box(
                        modifier = Modifier.weight(1f)
                    )
                    // Tapping the close icon hides this dialog and the layer behind it.
                    Image(
                        painter = painterResource(id = R.drawable.icon_warning_popup_close),
                        contentDescription = null,
                        modifier = Modifier.size(27.33f.dp).clickable { state.isWarning.value = false },
                        contentScale = ContentScale.Fit
                    )
                }

                // The message sits 28 dp below the header and is centered horizontally by the
                // Column's alignment.
                Text(
                    text = "센서에 배변이 감지 되었습니다.",
                    modifier = Modifier.padding(top = 28.dp),
                    color = warningColor,
                    fontSize = 18.sp,
                    style = typography.titleLarge
                )

            }
        }
    }
}
