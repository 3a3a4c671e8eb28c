/*
 * Draws a fixed-size alert card: a header bar in the given color with an icon, white title and
 * circular close button, then centered message text. One color value styles the border, the header
 * background and the body text. Tapping the close button calls activity.close with the given type.
 */
package com.dalbetia.smart_healthcare

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalbetia.smart_healthcare.ui.theme.typography

/**
 * closeIcon is marked as a drawable id; icon is a plain Int but also goes to painterResource, so
 * it must be a drawable id too.
 */
@Composable
internal fun AlertDialogActivityBaseDialog(
    color: Color,
    contents: String,
    icon: Int,
    title: String,
    activity: AlertDialogActivity,
    type: Int,
    @DrawableRes closeIcon: Int
) {
    // The card size is fixed, so long contents text gets no extra room.
    Column(
        modifier = Modifier
            .size(304.33.dp, 237.33.dp)
            .border(2.dp, color)
            .background(Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The header is 60 dp tall with children centered vertically, inset 12 dp at the start and
        // 18 dp at the end.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(60.dp)
                .background(color)
                .padding(start = 12.dp, end = 18.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Fit scales the icon into the 37.67 dp square while keeping its aspect ratio.
            Image(
                painter = painterResource(id = icon), contentDescription = null,
                modifier = Modifier
                    .size(37.67.dp),
                contentScale = ContentScale.Fit
            )
            // The explicit 22.sp fontSize takes precedence over the size from
            // typography.titleLarge.
            Text(
                modifier = Modifier.padding(start = 8.dp),
                text = title,
                color = Color.White,
                fontSize = 22.sp,
                style = typography.titleLarge,
            )

            // This weighted empty Box takes the width left over, pushing the close button to the
            // row's end.
            Box(modifier = Modifier.weight(1f))
            // Clipping before clickable keeps the press ripple circular. The lambda is remembered
            // on activity and type, so recompositions reuse it until either changes.
            Box(
                modifier = Modifier
                    .size(27.33.dp)
                    .clip(CircleShape)
                    .clickable(onClick = remember(activity, type) { { activity.close(type) } })
            ) {
                Image(
                    painter = painterResource(id = closeIcon), contentDescription = null,
                    modifier = Modifier.size(27.33.dp),
                    contentScale = ContentScale.Fit
                )
            }
        }
        // The message sits 28 dp below the header and is centered across the full card width.
        Text(
            modifier = Modifier
                .padding(top = 28.dp)
                .fillMaxWidth(),
            text = contents,
            color = color,
            fontSize = 18.sp,
            style = typography.titleLarge,
            textAlign = TextAlign.Center
        )
    }
}
