/*
 * Shows a full-screen date-picker overlay driven by AppState: while the isDatePicker flag is on,
 * it draws a Material3 calendar seeded from datePickerInitDate inside a fixed-height panel, with a
 * cancel and a confirm button beneath it. Both buttons close the overlay through
 * setHideDatePicker. Confirm first hands the chosen millis to datePickerSelected and only then
 * hides, so the selection is delivered before the overlay goes away.
 */
package com.dalbetia.smart_healthcare.screen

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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.DisplayMode
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalbetia.smart_healthcare.model.AppState
import com.dalbetia.smart_healthcare.ui.theme.baseColor
import com.dalbetia.smart_healthcare.ui.theme.bgColor
import com.dalbetia.smart_healthcare.ui.theme.lineColor
import com.dalbetia.smart_healthcare.ui.theme.textColor
import com.dalbetia.smart_healthcare.ui.theme.typography

class DatePicker {

    @Composable
    fun Screen(state: AppState?) {
        // A null state renders nothing, so callers may pass it before the app state exists.
        if (state == null) return

        // The flag is read on each composition, and returning early takes the picker out of
        // composition. Its remembered state is then dropped, so every reopening starts again from
        // datePickerInitDate.
        val isShow: Boolean = state.isDatePicker.value

        if (!isShow) return

        // initialSelectedDateMillis is used only when the state is first created. If
        // datePickerInitDate changes while the overlay stays open, the current selection does not
        // move.
        var datePickerState = rememberDatePickerState(
            initialSelectedDateMillis = state.datePickerInitDate,
            initialDisplayMode = DisplayMode.Picker
        )

        Box(
            Modifier
                .fillMaxSize()
                .composed {
                    // This clickable has an empty onClick and no indication. It takes taps on the
                    // area around the panel so they don't reach the screen underneath, and tapping
                    // outside does not close the overlay.
                    clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        // This is for disabling the ripple effect
                        indication = null,
                        onClick = {})
                },
            contentAlignment = Alignment.TopStart
        ) {
            // The panel has a fixed height of 430dp. The calendar gets whatever space is left
            // after the divider and the 64.67dp button row, through its weight.
            Column(
                modifier = Modifier
                    .padding(horizontal = 3.dp)
                    .fillMaxWidth()
                    .height(430.dp)
                    .border(1.dp, lineColor)
                    .background(bgColor)
                    .align(Alignment.Center), //內容置中
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // With the title, headline and mode toggle turned off, only the calendar grid in
                // picker mode is shown.
                DatePicker(
                    state = datePickerState,
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .align(Alignment.CenterHorizontally),
                    title = null,
                    headline = null,
                    showModeToggle = false,
                    colors =
                    DatePickerDefaults.colors(
                        dayContentColor = textColor,
                        weekdayContentColor = textColor,
                    ),
                )
                Divider(
                    thickness = 1.dp, color = lineColor
                )
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(64.67.dp)
                        .background(Color.White),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // This spacer takes all the free width in the row, which pushes both buttons
                    // to its right end.
                    Box(
                        modifier = Modifier.weight(1f)
                    )
                    // Cancel closes the overlay without reporting a date, and the picker selection
                    // is discarded with it.
                    Box(modifier = Modifier
                        .padding(end = 8.dp)
                        .size(width = 85.33.dp, height = 36.dp)
                        .background(Color(0xFF8C8C8C), shape = RoundedCornerShape(16.dp))
                        .clip(RoundedCornerShape(18.dp))
                        .clickable(
                            onClick = {
                                state.setHideDatePicker()
                            })
                    ) {
                        Text(
                            modifier = Modifier.align(alignment = Alignment.Center),
                            text = "취소",
                            color = Color(0xFFD3D3D3),
                            fontSize = 15.33.sp,
                            style = typography.displayLarge
                        )
                    }
                    // selectedDateMillis is the UTC start of the chosen day. If no day was picked
                    // it is null, and 0L is passed to datePickerSelected instead. For example,
                    // confirming without a selection reports 0L rather than skipping the call.
                    Box(modifier = Modifier
                        .padding(end = 14.dp)
                        .size(width = 85.33.dp, height = 36.dp)
                        .background(baseColor, shape = RoundedCornerShape(18.dp))
                        .clip(RoundedCornerShape(16.dp))
                        .clickable(
                            onClick = {
                                state.datePickerSelected(datePickerState.selectedDateMillis ?: 0L)
                                state.setHideDatePicker()
                            })
                    ) {
                        Text(
                            modifier = Modifier.align(alignment = Alignment.Center),
                            text = "확인",
                            color = Color.White,
                            fontSize = 15.33.sp,
                            style = typography.titleLarge
                        )
                    }
                }
            }
        }
    }
}
