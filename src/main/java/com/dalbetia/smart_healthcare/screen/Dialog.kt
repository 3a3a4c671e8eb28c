/*
 * Draws the notice dialog straight from AppState on every recomposition: nothing while isDialog is
 * false, otherwise a full-screen backdrop with a fixed-size card of title, body and a button row.
 * The card reads dialogTitle, dialogText and both button texts from state, and each button runs
 * its stored action and then calls setHideDialog. Once setHideDialog turns isDialog false, the
 * next recomposition returns early and the overlay disappears. DialogButton is the shared bar for
 * both buttons, so they differ only in text, color and action.
 */
package com.dalbetia.smart_healthcare.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalbetia.smart_healthcare.model.AppState
import com.dalbetia.smart_healthcare.noRippleClickable
import com.dalbetia.smart_healthcare.ui.theme.baseColor
import com.dalbetia.smart_healthcare.ui.theme.lineColor
import com.dalbetia.smart_healthcare.ui.theme.textColor
import com.dalbetia.smart_healthcare.ui.theme.typography

/**
 * AppState's notice dialog: shown while isDialog is true, with the texts and actions that
 * setShowDialog stored. The dismiss button appears only when a dismiss text is set.
 */
class Dialog {
    @Composable
    fun Screen(state: AppState?) {
        // A null state draws nothing at all, not even the backdrop.
        if (state == null) return
        if (!state.isDialog.value) return

        // Takes the taps meant for the screens behind the card.
        Box(modifier = Modifier
            .fillMaxSize()
            .noRippleClickable { }
        ) {
            // The card has a fixed 304.33 x 237.33 dp size. Title and button row keep their
            // natural heights, and the body box gets whatever height is left through weight(1f).
            Column(
                modifier = Modifier
                    .size(304.33.dp, 237.33.dp)
                    .border(2.dp, baseColor)
                    .background(Color.White)
                    .align(Alignment.Center),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The title is blue ExtraBold 22 sp, set 24 dp below the card's top border.
                Text(
                    text = state.dialogTitle,
                    modifier = Modifier.padding(top = 24.dp),
                    color = baseColor,
                    fontSize = 22.sp,
                    style = typography.titleLarge
                )
                // This box centers the body in the leftover height, with 16 dp kept clear at each
                // side.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .padding(start = 16.dp, end = 16.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = state.dialogText,
                        color = textColor,
                        fontSize = 18.sp,
                        lineHeight = 24.sp,
                        textAlign = TextAlign.Center,
                        style = typography.titleMedium
                    )
                }
                // Each button takes weight(1f). With a dismiss text the two buttons split the
                // 53.33 dp row in half; without one, the confirm button spans the whole width.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(53.33.dp)
                ) {
                    // An empty dismiss text means a one-button notice, such as a plain
                    // confirmation.
                    if (state.dialogDismissText.isNotEmpty()) {
                        DialogButton(state.dialogDismissText, lineColor, Modifier.weight(1f)) {
                            // Both buttons run their own action first and hide the dialog only
                            // after that action returns.
                            state.dialogDismiss()
                            state.setHideDialog()
                        }
                    }
                    DialogButton(state.dialogConfirmText, baseColor, Modifier.weight(1f)) {
                        state.dialogConfirm()
                        state.setHideDialog()
                    }
                }
            }
        }
    }

    /**
     * Each button fills the row's height with its color and uses a normal clickable, so it shows a
     * ripple, unlike the backdrop.
     */
    @Composable
    private fun DialogButton(text: String, color: Color, modifier: Modifier, onClick: () -> Unit) {
        Box(
            modifier = modifier
                .fillMaxHeight()
                .background(color)
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = text,
                color = Color.White,
                fontSize = 20.sp,
                style = typography.titleLarge
            )
        }
    }
}
