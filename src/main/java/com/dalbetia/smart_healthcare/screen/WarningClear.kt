/*
 * Shows a modal notice that the sensor's bowel-movement detection has been cleared, but only while
 * the given app state's isWarningClear flag is true. A full-screen box catches taps and centers a
 * fixed-size white card. The card has a colored header row with an alarm icon and title, and a
 * message below it. Nothing here clears the flag, so the notice stays up for as long as the state
 * keeps it set.
 */
package com.dalbetia.smart_healthcare.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalbetia.smart_healthcare.R
import com.dalbetia.smart_healthcare.model.AppState
import com.dalbetia.smart_healthcare.noRippleClickable
import com.dalbetia.smart_healthcare.ui.theme.baseColor
import com.dalbetia.smart_healthcare.ui.theme.typography

class WarningClear {
    @Composable
    fun Screen(
        state: AppState?
    ) {
        // A null state or a false flag returns before anything is emitted, so the screen draws
        // nothing and takes no space.
        if (state == null) { return }
        if (!state.isWarningClear.value) { return }

        // The empty noRippleClickable on a full-size box takes taps anywhere outside the card
        // without showing a ripple. TopStart only applies to children that set no alignment of
        // their own, and the card overrides it with align(Center).
        Box(
            modifier = Modifier.fillMaxSize().noRippleClickable { },
            contentAlignment = Alignment.TopStart
        ) {
            // The card has a fixed size of 304.33 by 237.33 dp and does not grow with its content.
            Column (
                modifier = Modifier
                    .size(Dp(304.33F), Dp(237.33F))
                    .border(2.dp, baseColor)
                    .background(Color.White)
                    .align(Alignment.Center),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The header band is 60 dp tall and filled with baseColor, with 12 dp of padding
                // at the start and 18 dp at the end.
                Row (
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(Dp(60F))
                        .background(baseColor)
                        .padding(start = 12.dp, end = 18.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        modifier = Modifier.size(37.67.dp),
                        contentScale = ContentScale.Fit,
                        painter = painterResource(R.drawable.icon_alarm),
                        contentDescription = null,
                    )
                    // The explicit 22 sp fontSize takes precedence over the size in
                    // typography.titleLarge.
                    Text(
                        modifier = Modifier.padding(start = 8.dp),
                        text = "경보 해제",
                        fontSize = 22.sp,
                        style = typography.titleLarge,
                        color = Color.White
                    )
                    // The weighted empty box takes whatever width is left after the icon and
                    // title.
                    Box(modifier = Modifier.weight(1f))
                }
                // The message sits 28 dp below the header, and its explicit 18 sp size overrides
                // the style's size.
                Text(
                    modifier = Modifier.padding(top = 28.dp),
                    text = "센서에 배변 감지가 해제 되었습니다.",
                    color = baseColor,
                    fontSize = 18.sp,
                    style = typography.titleLarge,
                )
            }
        }
    }
}
