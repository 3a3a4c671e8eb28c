/*
 * Draws the app's main monitoring screen from one AppState, and turns second counts into display
 * text. The screen has a logo header, a device panel (name, connection text, two setting buttons
 * and a battery bar), a sensor panel (status, sensor value, exchange count and a detection timer)
 * and a bottom row with alarm-stop and history buttons. Every displayed value is read from the
 * state's `.value` holders while composing, and each tap hands the same state to an action object
 * such as StopAlarmConfirm or FunctionSettingOpen. The overlay screens and the log are composed
 * after the main column inside one Box, so they stack on top of it. A reading of -1 shows as "-",
 * and a disconnected device blanks most values.
 */
package com.dalbetia.smart_healthcare.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalbetia.smart_healthcare.R
import com.dalbetia.smart_healthcare.model.AppState
import com.dalbetia.smart_healthcare.ui.theme.baseColor
import com.dalbetia.smart_healthcare.ui.theme.bgColor
import com.dalbetia.smart_healthcare.ui.theme.lineColor
import com.dalbetia.smart_healthcare.ui.theme.logoBgColor
import com.dalbetia.smart_healthcare.ui.theme.textColor
import com.dalbetia.smart_healthcare.ui.theme.typography

/**
 * Keeps no state of its own. Everything it draws comes from the AppState passed to Screen, and its
 * private composables all take that same state.
 */
class Main {

    /**
     * Builds the whole screen. The main Column splits the height by the weights 0.06, 0.32, 0.39
     * and 0.21. These sum to 0.98 and weights are relative, so the header gets 0.06/0.98, about
     * 6.1% of the height, and the sensor band gets about 39.8%.
     */
    @Composable
    fun Screen(state: AppState?, fullScreen: () -> Unit) {
        // With a null state nothing at all is composed, not even the overlays or the log, because
        // this return comes before the outer Box.
        if (state == null) {
            return
        }

        // The main column is the first child of this Box. Children composed later, the overlays at
        // the end, are drawn above it.
        Box(
            modifier = Modifier.fillMaxSize()
        ) {
            Column(modifier = Modifier.fillMaxSize()) {
                // Header band with the logo. Its pointer handler is the only input handling here
                // that is not a clickable.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(0.06f)
                        .background(logoBgColor)
                        .pointerInput(Unit) {
                            // The pointerInput key is Unit, so this gesture coroutine starts once
                            // and is not restarted on recomposition. It keeps the state it
                            // captured at first launch. What a tap does is decided by
                            // screenTapGestureLoop.
                            screenTapGestureLoop(state)
                        }
                ) {
                    // The logo sits in a box of fixed 14.33 dp height, centered in the header.
                    // ContentScale.Fit keeps the image's aspect ratio inside that height.
                    Box(
                        modifier = Modifier
                            .height(14.33.dp)
                            .align(Alignment.Center)
                    ) {
                        Image(
                            painter = painterResource(id = R.drawable.logo),
                            contentDescription = null,
                            contentScale = ContentScale.Fit
                        )
                    }
                }

                // White device panel with the device name, the setting buttons and the battery
                // block, centered as one column.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(0.32f)
                        .background(Color.White)
                ) {
                    Column(
                        modifier = Modifier
                            .align(Alignment.Center),
                    ) {
                        // The name text takes the weight-1 share of the width. The button column
                        // keeps its own width on the right, so a long name wraps instead of
                        // pushing the buttons off screen.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.Top
                        ) {
                            // The device name is shown over a connection line, and tapping this
                            // text asks to delete the registered device.
                            Text(
                                text = "${state.name.value}\n${if (state.isConnected.value) "(연결)" else "(연결 안됨)"}",
                                modifier = Modifier
                                    .weight(1.0f)
                                    .align(Alignment.CenterVertically)
                                    .clickable { DeleteDeviceConfirm(state).invoke() },
                                color = baseColor,
                                fontSize = 37.33.sp,
                                textAlign = TextAlign.Center,
                                lineHeight = 40.sp,
                                style = typography.titleLarge
                            )

                            // The two setting buttons are stacked vertically at the right of the
                            // name.
                            Column(
                                modifier = Modifier
                            ) {
                                // Padding comes before size in the chain, so the 33.33 dp end gap
                                // lies outside the gradient and outside the click area. The total
                                // slot is 64.67 + 33.33 = 98 dp wide. The clip after the
                                // background rounds the click ripple to the same 5 dp corners as
                                // the gradient.
                                Box(
                                    modifier = Modifier
                                        .padding(end = 33.33.dp)
                                        .size(width = 64.67.dp, height = 62.dp)
                                        .background(
                                            Brush.horizontalGradient(
                                                listOf(
                                                    Color(0xFF5DA8C6),
                                                    Color(0xFF519AC6),
                                                )
                                            ),
                                            shape = RoundedCornerShape(5.dp)
                                        )
                                        .clip(shape = RoundedCornerShape(5.dp))
                                        .clickable {
                                            // A new FunctionSettingOpen is built from the state on
                                            // each tap and invoked at once. No instance is kept
                                            // between taps.
                                            FunctionSettingOpen(state).invoke()
                                        }
                                ) {
                                    Text(
                                        text = "기능\n설정",
                                        modifier = Modifier.align(Alignment.Center),
                                        color = Color.White,
                                        fontSize = 16.sp,
                                        lineHeight = 20.sp,
                                        style = typography.titleMedium
                                    )
                                }
                                // Here the padding is on top, so the 4.67 dp gap separates the two
                                // buttons without shrinking the 62 dp button.
                                Box(
                                    modifier = Modifier
                                        .padding(top = 4.67.dp)
                                        .size(width = 64.67.dp, height = 62.dp)
                                        .background(
                                            Brush.horizontalGradient(
                                                listOf(
                                                    Color(0xFF5DA8C6),
                                                    Color(0xFF519AC6),
                                                )
                                            ),
                                            shape = RoundedCornerShape(5.dp)
                                        )
                                        .clip(shape = RoundedCornerShape(5.dp))
                                        .clickable {
                                            // Same per-tap pattern as the function setting button,
                                            // using RegistrationSettingOpen.
                                            RegistrationSettingOpen(state).invoke()
                                        }
                                ) {
                                    Text(
                                        text = "등록\n설정",
                                        modifier = Modifier.align(Alignment.Center),
                                        color = Color.White,
                                        fontSize = 16.sp,
                                        lineHeight = 20.sp,
                                        style = typography.titleMedium
                                    )
                                }
                            }
                        }
                        // The battery block sits 26 dp below the name row. Its inner column has a
                        // fixed 260 dp width, which holds the 215.67 dp bar plus the percentage
                        // text.
                        Box(
                            modifier = Modifier
                                .padding(top = 26.dp)
                                .fillMaxWidth()
                        ) {
                            Column(
                                modifier = Modifier
                                    .width(260.dp)
                                    .wrapContentHeight()
                                    .align(Alignment.Center)
                            ) {
                                // Battery status label drawn above the bar.
                                Text(
                                    text = "배터리 상태",
                                    color = textColor,
                                    fontSize = 16.sp,
                                    style = typography.titleMedium
                                )
                                BatteryLevel(
                                    state = state
                                )
                            }

                        }
                    }
                }
                // Sensor band. Its three rows each take weight 1.0, so they share the band's
                // height equally. Full-width dividers mark the band's top and bottom edges, and
                // inset dividers go between the rows.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(0.39f)
                        .background(bgColor)
                ) {
                    // The top divider is full width, unlike the inset ones between rows.
                    Divider(
                        thickness = 1.dp,
                        color = lineColor
                    )

                    // Sensor status row, with the label on the left and the status and value text
                    // right-aligned.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1.0f)
                            .padding(
                                start = 33.33.dp,
                                end = 33.33.dp
                            ),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = "센서 상태",
                            color = textColor,
                            fontSize = 22.sp,
                            style = typography.titleMedium
                        )

                        Column(
                            modifier = Modifier
                        ) {
                            // When connected, status 0 gives "정상" (normal), 1 gives "이벤트" (event)
                            // and any other code gives "-". When disconnected, the status code is
                            // ignored and "연결 안됨" (not connected) is shown.
                            val currentSensorInformation = if (state.isConnected.value) {
                                when (state.sensorAlarmStatus.value) {
                                    0 -> "정상"
                                    1 -> "이벤트"
                                    else -> "-"
                                    }
                            } else "연결 안됨"
                            Text(
                                text = currentSensorInformation,
                                modifier = Modifier
                                    .fillMaxWidth(),
                                color = baseColor,
                                fontSize = 22.sp,
                                textAlign = TextAlign.End,
                                style = typography.titleLarge
                            )

                            // The "센서값 : " prefix is always kept. Disconnected leaves only the
                            // prefix, -1 shows "-", and a reading of 37 shows "센서값 : 37".
                            val sensorValue = "센서값 : ${when {
                                !state.isConnected.value -> ""
                                state.sensorValue.value == -1 -> "-"
                                else -> state.sensorValue.value.toString()
                            }}"
                            Text(
                                text = sensorValue,
                                modifier = Modifier
                                    .padding(top = 6.dp)
                                    .fillMaxWidth(),
                                color = textColor,
                                fontSize = 18.sp,
                                textAlign = TextAlign.End,
                                style = typography.titleLarge
                            )


                        }
                    }

                    // Inset divider between the sensor row and the exchange count row.
                    Divider(
                        modifier = Modifier.padding(start = 33.33.dp, end = 33.33.dp),
                        thickness = 1.dp,
                        color = lineColor
                    )
                    // weight is only available in ColumnScope, so this caller applies it and
                    // passes it in as the modifier for the helper's Row.
                    ExchangesCount(
                        state = state,
                        modifier = Modifier.weight(1.0f)
                    )
                    Divider(
                        modifier = Modifier.padding(start = 33.33.dp, end = 33.33.dp),
                        thickness = 1.dp,
                        color = lineColor
                    )
                    // Weight is passed in the same way as for ExchangesCount, so the detection row
                    // gets an equal third of the band.
                    DetectionTime(
                        state = state,
                        modifier = Modifier.weight(1.0f)
                    )
                    Divider(
                        thickness = 1.dp,
                        color = lineColor
                    )
                }
                // Bottom band with the two large action buttons, centered horizontally.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(0.21f)
                        .background(Color.White),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Alarm-stop button with a red gradient. As with the setting buttons, the clip
                    // after the background keeps the ripple within the 16.67 dp rounded corners.
                    Box(
                        modifier = Modifier
                            .size(width = 134.33.dp, height = 86.67.dp)
                            .background(
                                Brush.horizontalGradient(
                                    listOf(
                                        Color(0xFFD14343),
                                        Color(0xFFC53239)
                                    )
                                ),
                                shape = RoundedCornerShape(16.67.dp)
                            )
                            .clip(shape = RoundedCornerShape(16.67.dp))
                            .clickable {
                                // StopAlarmConfirm is built from the state on each tap and invoked
                                // right away.
                                StopAlarmConfirm(state).invoke()
                            }
                    ) {
                        Row(
                            modifier = Modifier.align(Alignment.Center),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Image(
                                painter = painterResource(id = R.drawable.icon_alarm),
                                contentDescription = null,
                                modifier = Modifier
                                    .size(37.67.dp),
                                contentScale = ContentScale.Fit
                            )
                            Text(
                                text = "알람벨\n정지",
                                modifier = Modifier
                                    .padding(start = 5.dp),
                                color = Color.White,
                                fontSize = 20.sp,
                                lineHeight = 28.sp,
                                textAlign = TextAlign.Center,
                                style = typography.titleMedium
                            )
                        }
                    }
                    // Its start padding precedes the size, so the 28.67 dp gap separates it from
                    // the alarm button and stays outside its click area.
                    Box(
                        modifier = Modifier
                            .padding(
                                start = 28.67.dp
                            )
                            .size(width = 134.33.dp, height = 86.67.dp)
                            .background(
                                Brush.horizontalGradient(
                                    listOf(
                                        Color(0xFF5DA8C6),
                                        Color(0xFF519AC6),
                                    )
                                ),
                                shape = RoundedCornerShape(16.67.dp)
                            )
                            .clip(shape = RoundedCornerShape(16.67.dp))
                            .clickable {
                                // HistoryInquiryOpen is built and invoked per tap, like the other
                                // buttons.
                                HistoryInquiryOpen(state).invoke()
                            }
                    ) {
                        Row(
                            modifier = Modifier.align(Alignment.Center),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Image(
                                painter = painterResource(id = R.drawable.icon_history),
                                contentDescription = null,
                                modifier = Modifier
                                    .size(37.67.dp),
                                contentScale = ContentScale.Fit
                            )
                            Text(
                                text = "이력\n조회",
                                modifier = Modifier
                                    .padding(start = 5.dp),
                                color = Color.White,
                                fontSize = 20.sp,
                                lineHeight = 28.sp,
                                textAlign = TextAlign.Center,
                                style = typography.titleMedium
                            )
                        }
                    }
                }
            }

            // The fullScreen wrapper is remembered with fullScreen as its key. The same lambda
            // instance is passed on every recomposition, and a new one is made only when a
            // different fullScreen arrives. WriteCommandAction is not remembered, so a new one is
            // built each time Screen recomposes.
            FunctionSetting().Screen(
                state = state,
                write = WriteCommandAction(state),
                fullScreen = remember(fullScreen) { { fullScreen() } }
            )

            // The discovery and connection actions are built from the same state on each
            // recomposition, as they are not remembered.
            RegistrationSetting().Screen(
                state = state,
                bluetoothDiscovery = DiscoveryAction(state),
                connection = ConnectDeviceAction(state)
            )

            // These overlays are composed in a fixed order, and each one decides from the state
            // whether it draws anything. Where several show at once, later ones are drawn above
            // earlier ones.
            HistoryInquiry().Screen(state)

            TrendInquiry().Screen(state)

            DatePicker().Screen(state)

            // Progress and Dialog come after the inquiry and date picker overlays, so when shown
            // they cover them.
            Progress().Screen(state)

            Dialog().Screen(state)

            // The log is composed last, so it draws above every overlay.
            Log(state = state)
        }
    }

    /**
     * Shows the log text only while isLog is true. Reading through the property delegate takes the
     * holder's current value on each composition.
     */
    @Composable
    private fun Log(state: AppState) {
        // When the flag is false nothing is composed, so the log takes no space over the screen.
        if (state.isLog.value) {
            val log: String by state.log
            Text(
                text = log,
                modifier = Modifier.padding(
                    start = 10.dp,
                    top = 30.dp,
                    end = 10.dp
                )
            )
        }
    }

    /**
     * Battery bar plus percentage. The grey track is 215.67 dp wide, the same as trackWidth in
     * checkBatteryLevel, so 100% fills it exactly.
     */
    @Composable
    private fun BatteryLevel(
        state: AppState
    ){

        // SpaceBetween pushes the percentage text to the far end of the 260 dp column, after the
        // bar.
        Row(
            modifier = Modifier
                .padding(top = 11.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ){

            Box (
                modifier = Modifier
                    .size(width = 215.67.dp, height = 12.dp)
                    .background(Color(0xFFDAE3E5), shape = RoundedCornerShape(6.dp))
            ){
                // The fill width comes from checkBatteryLevel, so it is 0 dp when disconnected,
                // null or -1.
                Box(
                    modifier = Modifier
                        .size(
                            width = (checkBatteryLevel(state.batteryLevel.value, state.isConnected.value)).dp,
                            height = 12.dp
                        )
                        .background(
                            Brush.horizontalGradient(
                                listOf(
                                    Color(0xFFC63524),
                                    baseColor
                                )
                            ),
                            shape = RoundedCornerShape(6.dp)
                        )
                )
            }

            // Disconnected shows an empty string and -1 shows "-". Any other value is printed with
            // a percent sign, for example 85 gives "85%".
            Text(
                text = if (!state.isConnected.value) "" else when(state.batteryLevel.value) {
                    -1 -> "-"
                    else -> "${state.batteryLevel.value}%"
                },
                modifier = Modifier.padding(start = 7.dp),
                color = textColor,
                fontSize = 12.67.sp,
                style = typography.titleMedium
            )
        }
    }

    /**
     * Exchange count row ("교환 횟수"). The value follows the same rules as the battery text: empty
     * when disconnected, "-" for -1, and otherwise a count with "회", for example 3 gives "3회".
     */
    @Composable
    private fun ExchangesCount(
        state: AppState,
        modifier: Modifier
    ) {
        Row(
            modifier = modifier
                .fillMaxWidth()
                .padding(
                    start = 33.33.dp,
                    end = 33.33.dp
                ),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "교환 횟수",
                color = textColor,
                fontSize = 22.sp,
                style = typography.titleMedium
            )

            // The count is read even when disconnected, but it is only shown when isConnected is
            // true.
            Text(
                text = if (!state.isConnected.value) "" else when (state.exchangesCount.value) {
                    -1 -> "-"
                    else -> "${state.exchangesCount.value}회"
                },
                color = baseColor,
                fontSize = 22.sp,
                style = typography.titleLarge
            )
        }
    }

    /**
     * Detection time row. The label depends on the status, and the three timer composables each
     * draw only for their own status code, so at most one of them shows.
     */
    @Composable
    private fun DetectionTime(
        state: AppState,
        modifier: Modifier
    ){
        Row(
            modifier = modifier
                .fillMaxWidth()
                .padding(
                    start = 33.33.dp,
                    end = 33.33.dp
                ),
            horizontalArrangement = Arrangement.SpaceBetween,  // 공간을 균등하게 분할
            verticalAlignment = Alignment.CenterVertically  // 세로축 가운데에 위치시킴
        ) {
            // Only status 1 gets "감지 시간" (detection time). Every other code, including -1 and
            // unknown values, gets "감지 해제 시간" (detection clear time).
            val sensorText = if(state.sensorAlarmStatus.value == 1) "감지 시간" else "감지 해제 시간"
            Text(
                text = sensorText,
                color = textColor,
                fontSize = 22.sp,
                style = typography.titleMedium
            )
            // For status -1, 0 or 1 exactly one of these three draws. For any other code none
            // draws, and the row shows only the label.
            DetectionTimer(state)
            DetectionClearTimer(state)
            NotConnectionTime(state)
        }
    }

    /**
     * Counts up while the sensor reports a detection (status 1).
     */
    @Composable
    private fun DetectionTimer(
        state: AppState
    ) {

        // 감지상태 일때만 실행한다.
        if (state.sensorAlarmStatus.value != 1) return

        // The effect is keyed on the counter value. Each change cancels the running coroutine and
        // starts a new detectionTimerTick. When the status leaves 1, the early return drops the
        // effect from composition, which cancels its coroutine.
        LaunchedEffect(key1 = state.detectionAfterTimer.value) {
            detectionTimerTick(state)
        }

        // Disconnected maps the counter to -1, but the text below is empty in that case anyway. A
        // connected negative counter shows "-" through getDisplayAfterTime.
        val detectionAfterTimer = if (state.isConnected.value) state.detectionAfterTimer.value else -1
        Text(
            text = if (state.isConnected.value) getDisplayAfterTime(detectionAfterTimer) else "",
            color = baseColor,
            fontSize = 22.sp,
            style = typography.titleLarge
        )
    }

    /**
     * Counterpart for status 0, ticking detectionClearAfterTimer instead.
     */
    @Composable
    private fun DetectionClearTimer(
        state: AppState
    ) {

        // Only status 0 reaches the effect. Leaving 0 removes the effect and cancels its
        // coroutine, as in DetectionTimer.
        if (state.sensorAlarmStatus.value != 0) return

        LaunchedEffect(key1 = state.detectionClearAfterTimer.value) {
            // Unlike detectionTimerTick, this tick also receives the enclosing Main instance.
            detectionClearTimerTick(state, this@Main)
        }

        // Disconnected maps to -1 here too, and the text is emptied the same way.
        val detectionClearAfterTimer = if (state.isConnected.value) state.detectionClearAfterTimer.value else -1
        Text(
            text = if (state.isConnected.value) getDisplayAfterTime(detectionClearAfterTimer) else "",
            color = baseColor,
            fontSize = 22.sp,
            style = typography.titleLarge
        )
    }

    /**
     * For status -1 no timer runs. It shows a fixed "-".
     */
    @Composable
    private fun NotConnectionTime(
        state: AppState
    ) {

        if (state.sensorAlarmStatus.value != -1) return

        Text(
            text = "-",
            color = baseColor,
            fontSize = 22.sp,
            style = typography.titleLarge
        )
    }

    // 배터리 잔량(%)을 막대 너비(dp)로 환산
    private fun checkBatteryLevel(value: Int?,isConnected: Boolean?): Float {
            // Must match the 215.67 dp track width in BatteryLevel, so that 100% exactly fills the
            // bar.
            val trackWidth = 215.67f
            return when {
                // Only an explicit false counts as disconnected. A null isConnected falls through
                // to the value checks.
                isConnected == false -> {
                    0.0f
                }

                value == null -> {
                    0.0f
                }

                // -1 is the "no reading" marker used throughout this screen.
                value == -1 -> {
                    0.0f
                }
                else -> {
                    // Scales linearly with the track. For example, 50 gives 50 × 215.67 / 100 =
                    // 107.835 dp, and 100 gives the full 215.67 dp.
                    value * trackWidth / 100f
                }
            }
    }
    /**
     * Formats a count of seconds as Korean hour/minute/second text. Hours and minutes are peeled
     * off by integer division, and the remainder is left as seconds.
     */
    private fun getDisplayAfterTime(afterTime: Int): String {
        // Any negative value, not only the -1 marker, shows "-".
        if (afterTime < 0) return "-"
        var totalSeconds = afterTime
        var hours = totalSeconds / 3600
        totalSeconds -= hours * 3600

        var minutes = totalSeconds / 60
        totalSeconds -= minutes * 60

        // After the subtractions the remainder is already below 60, so % 60 leaves it unchanged.
        var seconds = totalSeconds % 60
        // Minutes and seconds get two digits only when a larger unit precedes them. For example,
        // 3725 gives "1시 02분 05초", 125 gives "2분 05초", and 42 or 0 gives "42초" or "0초".
        return if (hours > 0) {
            val minutesText = String.format("%02d", minutes)
            val secondsText = String.format("%02d", seconds)
            "${hours}시 ${minutesText}분 ${secondsText}초"
        } else if (minutes > 0) {
            val secondsText = String.format("%02d", seconds)
            "${minutes}분 ${secondsText}초"
        } else {
            "${seconds}초"
        }
    }

    /**
     * Returns true only at exact whole-hour marks with an even hour count. For example, 7200 (2
     * hours) gives true, 3600 (1 hour) gives false and 7260 (2 h 1 min) gives false.
     */
    fun getChangePositionTime(afterTime: Int): Boolean {
        // Zero is excluded up front because 0 hours would otherwise pass the even-hour test.
        if (afterTime == 0) return false

        var totalSeconds = afterTime
        var hours = totalSeconds / 3600
        totalSeconds -= hours * 3600

        var minutes = totalSeconds / 60
        totalSeconds -= minutes * 60

        var seconds = totalSeconds % 60

        // Kotlin's Int division truncates toward zero. A negative count such as -7200 splits into
        // -2 hours with no remainder, so it also returns true.
        if (seconds == 0 && minutes == 0 && hours % 2 == 0) return true

        return false
    }
}
