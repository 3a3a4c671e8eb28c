/*
 * Shows a settings screen with five values for a defecation sensor. The user picks each value from
 * a radio-list popup, and the choice is sent as a short "Key;value" string through the write
 * callback. Screen draws five cards from a remembered SettingState, which is handed to
 * syncSettingState when the screen enters composition. Tapping a card stores an index in
 * AppState.settingPopupIndex and sets isSettingPopup, so SettingPopup draws over the cards. Its
 * confirm button checks AppState.isConnected, updates the matching SettingState field, calls write
 * and closes the popup. In both functions, indices 0 to 4 mean detection count, detection sound,
 * lost-alarm sound, bell volume and sensitivity.
 */
package com.dalbetia.smart_healthcare.screen

import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalbetia.smart_healthcare.App
import com.dalbetia.smart_healthcare.R
import com.dalbetia.smart_healthcare.model.AppState
import com.dalbetia.smart_healthcare.noRippleClickable
import com.dalbetia.smart_healthcare.ui.theme.baseColor
import com.dalbetia.smart_healthcare.ui.theme.bgColor
import com.dalbetia.smart_healthcare.ui.theme.lineColor
import com.dalbetia.smart_healthcare.ui.theme.logoBgColor
import com.dalbetia.smart_healthcare.ui.theme.textColor
import com.dalbetia.smart_healthcare.ui.theme.typography

/**
 * Holds no state of its own. Visibility flags and the popup index live in the AppState passed in,
 * and the displayed values live in the SettingState remembered inside Screen.
 */
class FunctionSetting {
    /**
     * The fields hold different units. basedOnDefecationSensor holds the sensitivity in hundreds
     * (100 to 900), sensorAlarmRecognitionCount holds the count itself (2 to 5), the two sound
     * fields hold 0-based list positions, and emergencyBellVolume holds 0 for mute up to 5.
     */
    internal class SettingState(
        val basedOnDefecationSensor: MutableIntState,
        val sensorAlarmRecognitionCount: MutableIntState,
        val defecationSound: MutableIntState,
        val lostAlarmSound: MutableIntState,
        val emergencyBellVolume: MutableIntState
    )

    /**
     * Each default argument is remembered at this call site, and the outer remember builds the
     * SettingState once. Arguments passed on a later recomposition are therefore ignored, because
     * remember has no keys. Screen calls it with no arguments, so every value starts at 0.
     */
    @Composable
    private fun rememberState(
        basedOnDefecationSensor: MutableIntState = remember { mutableIntStateOf(0) },
        sensorAlarmRecognitionCount: MutableIntState = remember { mutableIntStateOf(0) },
        defecationSound: MutableIntState = remember { mutableIntStateOf(0) },
        lostAlarmSound: MutableIntState = remember { mutableIntStateOf(0) },
        emergencyBellVolume: MutableIntState = remember { mutableIntStateOf(0) }
    ) = remember {
        SettingState(basedOnDefecationSensor, sensorAlarmRecognitionCount, defecationSound, lostAlarmSound, emergencyBellVolume)
    }

    @Composable
    fun Screen(state: AppState?, write: (String) -> Unit, fullScreen: () -> Unit) {
        // Both guards return before any remember or LaunchedEffect runs. When the screen is
        // hidden, its SettingState and effect leave composition. The next time it is shown, fresh
        // zeroed state is created and loaded again.
        if (state == null)          return
        if (!state.isFunctionSetting.value) return

        val s = rememberState()

        // 현재 설정값 불러오기
        LaunchedEffect(Unit) {
            // Keyed on Unit, so it runs once each time the screen enters composition, not on every
            // recomposition. Until s changes, the cards render the zero defaults, for example
            // "0회", "감지 사운드1" and "음소거".
            syncSettingState(s, state)
        }

        // 전체를 클릭 재활성화 방지
        Box(Modifier
            .fillMaxSize()
            .background(Color.White)
            .noRippleClickable {}
        ) {
            // Weights 0.06, 0.08 and 0.86 add up to 1, so the logo bar, title row and card list
            // share whatever height is left after the fixed 1dp divider.
            Column(modifier = Modifier
                .fillMaxSize()
                .background(Color.White),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Box(modifier = Modifier
                    .fillMaxWidth()
                    .weight(0.06f)
                    .background(logoBgColor)) {
                    Box(Modifier
                        .height(14.33.dp)
                        .align(Alignment.Center)) {
                        Image(
                            painter = painterResource(R.drawable.logo),
                            contentDescription = null,
                            contentScale = ContentScale.Fit
                        )
                    }
                }

                Row(modifier = Modifier
                    .fillMaxWidth()
                    .weight(0.08f)
                    .background(bgColor)
                    .padding(start = 25.dp, end = 12.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "배변 센서 설정",
                        color = Color(0xFF8C8C8C),
                        fontSize = 17.33.sp,
                        style = typography.titleMedium
                    )

                    // Clearing isFunctionSetting makes the next recomposition stop at the guard at
                    // the top of Screen, which removes the whole screen, popup included.
                    Box(Modifier
                        .size(42.dp)
                        .background(
                            brush = Brush.horizontalGradient(
                                listOf(Color(0xFF5DA8C6), Color(0xFF519AC6))
                            ),
                            shape = RoundedCornerShape(5.33.dp)
                        )
                        .clip(RoundedCornerShape(5.33.dp))
                        .clickable { state.isFunctionSetting.value = false }
                    ) {
                        Image(
                            painter = painterResource(R.drawable.icon_left_arrow),
                            contentDescription = null,
                            modifier = Modifier
                                .height(18.33.dp)
                                .align(Alignment.Center),
                            contentScale = ContentScale.Fit
                        )
                    }
                }
                Divider(
                    thickness = 1.dp,
                    color = lineColor
                )

                // 카드 리스트
                Column(modifier = Modifier
                    .fillMaxWidth()
                    .weight(0.86f),
                    verticalArrangement = Arrangement.SpaceAround,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Each of the five card columns has weight 0.2, so together they fill the card
                    // list. The dividers between them are fixed 1dp lines that take their space
                    // first.
                    Column(modifier = Modifier
                        .fillMaxWidth()
                        .weight(0.2f),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = "배변 센서 감도 설정",
                            color = textColor,
                            fontSize = 22.sp,
                            style = typography.titleMedium
                        )
                        Box(modifier = Modifier
                            .padding(top = 13.33.dp)
                            .size(188.dp, 46.33.dp)
                            .border(1.dp, lineColor, RoundedCornerShape(5.dp))
                            .background(bgColor, RoundedCornerShape(5.dp))
                            .clip(RoundedCornerShape(5.dp))
                            .clickable {
                                // Index 4 selects the sensitivity list in SettingPopup. The index
                                // is stored before the flag is raised, so the popup reads the
                                // right case when it appears.
                                state.settingPopupIndex.value = 4
                                state.isSettingPopup.value = true
                            }
                        ) {
                            // Shows the stored value as is, for example 300, not the popup's
                            // 0-based row.
                            Text(
                                text = s.basedOnDefecationSensor.value.toString(),
                                modifier = Modifier
                                    .align(Alignment.Center),
                                color = baseColor,
                                fontSize = 23.sp,
                                style = typography.titleLarge
                            )
                        }
                    }
                    Divider(
                        modifier = Modifier.padding(start = 34.33.dp, end = 34.33.dp),
                        thickness = 1.dp,
                        color = lineColor
                    )

                    Column(modifier = Modifier
                        .fillMaxWidth()
                        .weight(0.2f),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = "센서 알람 인식 횟수 설정",
                            color = textColor,
                            fontSize = 22.sp,
                            style = typography.titleMedium
                        )
                        Box(modifier = Modifier
                            .padding(top = 13.33.dp)
                            .size(188.dp, 46.33.dp)
                            .border(1.dp, lineColor, RoundedCornerShape(5.dp))
                            .background(bgColor, RoundedCornerShape(5.dp))
                            .clip(RoundedCornerShape(5.dp))
                            .clickable {
                                // Index 0 falls to the else branch in SettingPopup, which is the
                                // detection-count list.
                                state.settingPopupIndex.value = 0
                                state.isSettingPopup.value = true
                            }
                        ) {
                            // The count is stored as the real number of times, so a stored 3 shows
                            // as "3회".
                            Text(
                                text = s.sensorAlarmRecognitionCount.value.toString() + "회",
                                modifier = Modifier
                                    .align(Alignment.Center),
                                color = baseColor,
                                fontSize = 23.sp,
                                style = typography.titleLarge
                            )
                        }
                    }
                    Divider(
                        modifier = Modifier.padding(start = 34.33.dp, end = 34.33.dp),
                        thickness = 1.dp,
                        color = lineColor
                    )
                    Column(modifier = Modifier
                        .fillMaxWidth()
                        .weight(0.2f),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = "배변 감지 사운드 설정",
                            color = textColor,
                            fontSize = 22.sp,
                            style = typography.titleMedium
                        )
                        Box(modifier = Modifier
                            .padding(top = 13.33.dp)
                            .size(188.dp, 46.33.dp)
                            .border(1.dp, lineColor, RoundedCornerShape(5.dp))
                            .background(bgColor, RoundedCornerShape(5.dp))
                            .clip(RoundedCornerShape(5.dp))
                            .clickable {
                                state.settingPopupIndex.value = 1
                                state.isSettingPopup.value = true
                            }
                        ) {
                            Text(
                                text = "감지 사운드${s.defecationSound.value + 1}",
                                modifier = Modifier
                                    .align(Alignment.Center),
                                color = baseColor,
                                fontSize = 23.sp,
                                style = typography.titleLarge
                            )
                        }
                    }
                    Divider(
                        modifier = Modifier.padding(start = 34.33.dp, end = 34.33.dp),
                        thickness = 1.dp,
                        color = lineColor
                    )
                    Column(modifier = Modifier
                        .fillMaxWidth()
                        .weight(0.2f),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = "분실 알람 사운드 설정",
                            color = textColor,
                            fontSize = 22.sp,
                            style = typography.titleMedium
                        )
                        Box(modifier = Modifier
                            .padding(top = 13.33.dp)
                            .size(188.dp, 46.33.dp)
                            .border(1.dp, lineColor, RoundedCornerShape(5.dp))
                            .background(bgColor, RoundedCornerShape(5.dp))
                            .clip(RoundedCornerShape(5.dp))
                            .clickable {
                                state.settingPopupIndex.value = 2
                                state.isSettingPopup.value = true
                            }
                        ) {
                            Text(
                                text = "분실 사운드${s.lostAlarmSound.value + 1}",
                                modifier = Modifier
                                    .align(Alignment.Center),
                                color = baseColor,
                                fontSize = 23.sp,
                                style = typography.titleLarge
                            )
                        }
                    }
                    Divider(
                        modifier = Modifier.padding(start = 34.33.dp, end = 34.33.dp),
                        thickness = 1.dp,
                        color = lineColor
                    )
                    Column(modifier = Modifier
                        .fillMaxWidth()
                        .weight(0.2f),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = "비상벨 음량",
                            color = textColor,
                            fontSize = 22.sp,
                            style = typography.titleMedium
                        )
                        Box(modifier = Modifier
                            .padding(top = 13.33.dp)
                            .size(188.dp, 46.33.dp)
                            .border(1.dp, lineColor, RoundedCornerShape(5.dp))
                            .background(bgColor, RoundedCornerShape(5.dp))
                            .clip(RoundedCornerShape(5.dp))
                            .clickable {
                                state.settingPopupIndex.value = 3
                                state.isSettingPopup.value = true
                            }
                        ) {
                            // A stored 0 reads as mute and any other value reads as a step, so 2
                            // shows "2단계". This matches the popup list, where row 0 is "음소거" and
                            // row n is "n단계".
                            var text = "음소거"
                            if (s.emergencyBellVolume.value != 0) text = "${s.emergencyBellVolume.value}단계"

                            Text(
                                text = text,
                                modifier = Modifier
                                    .align(Alignment.Center),
                                color = baseColor,
                                fontSize = 23.sp,
                                style = typography.titleLarge
                            )
                        }
                    }
                }
            }

            // Setting 팝업들
            SettingPopup(state, s) {
                // Passes each command string from the popup to the write callback Screen was
                // given, unchanged.
                write(it)
            }
        }
    }

    @Composable
    private fun SettingPopup(state: AppState, settingState: SettingState, write: (String) -> Unit) {
        if (!state.isSettingPopup.value) return

        // These defaults describe the detection-count list used for index 0. The when below
        // replaces them for indices 1 to 4.
        var title = "센서 알람 인식 횟수 설정"
        var items = listOf("2회", "3회", "4회", "5회")
        val idx = state.settingPopupIndex.value
        var selected = settingState.sensorAlarmRecognitionCount.value

        when (idx) {
            1 -> {
                title = "배변 감지 사운드 설정"
                items = listOf("감지 사운드1", "감지 사운드2", "감지 사운드3")
                selected = settingState.defecationSound.value
            }
            2 -> {
                title = "분실 알람 사운드 설정"
                items = listOf("분실 사운드1", "분실 사운드2", "분실 사운드3")
                selected = settingState.lostAlarmSound.value
            }
            3 -> {
                title = "비상벨 음량"
                items = listOf("음소거", "1단계", "2단계", "3단계", "4단계", "5단계")
                selected = settingState.emergencyBellVolume.value
            }
            4 -> {
                title = "배변 센서 감도 설정"
                items = listOf("100", "200", "300", "400", "500", "600", "700", "800", "900")
                // Converts hundreds to a row: 300 / 100 - 1 = 2, the "300" row. A stored 0 gives
                // -1, which matches no row, so no radio is on until one is tapped.
                selected = settingState.basedOnDefecationSensor.value / 100 - 1
            }
            else -> {
                // Converts the count to a row: 3 becomes 1, the "3회" row. A stored 0 stays 0,
                // which highlights "2회".
                selected = settingState.sensorAlarmRecognitionCount.value
                if (selected > 0) selected -= 2
            }
        }
        // Not keyed on idx. Because the function returns early while the popup is hidden, this
        // state is discarded on close, so each opening starts from the stored value. Taps on rows
        // change only this state.
        val selectedItem = remember { mutableIntStateOf(selected) }

        // The full-size box catches taps outside the panel, so the cards underneath cannot open
        // another popup while this one is showing.
        Box(modifier = Modifier
            .fillMaxSize()
            .noRippleClickable {}
        ) {
            Column(
                modifier = Modifier
                    .padding(start = 33.33.dp, end = 33.33.dp)
                    .fillMaxWidth()
                    .height(566.dp)
                    .border(3.dp, lineColor)
                    .background(bgColor)
                    .align(Alignment.Center),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier
                        .padding(start = 24.67.dp, top = 20.dp, end = 20.67.dp)
                        .fillMaxWidth()
                        .height(26.67.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = title,
                        color = textColor,
                        fontSize = 20.67.sp,
                        style = typography.titleLarge
                    )
                    Image(
                        painter = painterResource(R.drawable.icon_popup_close),
                        contentDescription = null,
                        modifier = Modifier
                            .size(26.67.dp)
                            .clip(CircleShape)
                            .clickable(onClick = FunctionSettingStopSoundDismiss(state)),
                        contentScale = ContentScale.Fit
                    )
                }

                // The list gets weight 1f between the fixed title row and the confirm bar, and it
                // scrolls when rows overflow. With nine sensitivity rows at 48.33dp each (about
                // 435dp), the list can run past the space left in the 566dp panel.
                val sl = rememberScrollState()
                Column(modifier = Modifier
                    .padding(start = 28.67.dp, top = 24.67.dp, end = 38.33.dp)
                    .weight(1f)
                    .verticalScroll(sl),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The row index i is the value selectedItem holds. Each row's click handler is
                    // built from the popup index, i and selectedItem.
                    for (i in items.indices) {
                        Box(modifier = Modifier
                            .fillMaxWidth()
                            .height(48.33.dp)
                        ) {
                            Row(modifier = Modifier
                                .fillMaxSize()
                                .clickable(onClick = FunctionSettingSelectSound(idx, i, selectedItem)),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment =  Alignment.CenterVertically
                            ) {
                                // Exactly one radio shows as on when selectedItem matches a row.
                                // None shows as on when it is -1.
                                Image(
                                    painter = painterResource(
                                        if (selectedItem.value == i)  R.drawable.radio_on
                                        else  R.drawable.radio_off
                                    ),
                                    contentDescription = null,
                                    modifier = Modifier.size(22.67.dp),
                                    contentScale = ContentScale.Fit
                                )
                                Text(
                                    text = items[i],
                                    modifier = Modifier.padding(start = 22.67.dp),
                                    color = textColor,
                                    fontSize = 18.67.sp,
                                    style = typography.titleLarge
                                )
                            }
                            Divider(modifier = Modifier
                                .padding(start = 32.dp)
                                .align(Alignment.BottomStart),
                                thickness = 1.dp,
                                color = lineColor
                            )
                        }
                    }
                }
                Box(modifier = Modifier
                    .fillMaxWidth()
                    .height(53.33.dp)
                    .background(baseColor)
                    .clickable {
                        // Sound is stopped before the connection check, so it stops even when no
                        // device is connected and the popup stays open.
                        App.instance.stopSound()

                        // When checkDevice fails, nothing is stored, nothing is written, and the
                        // popup stays open with the current selection.
                        if (checkDevice(state)) {
                            if (idx == 1) {
                                settingState.defecationSound.value = selectedItem.value
                                write("Sound;${selectedItem.value}")
                            } else if (idx == 2) {
                                settingState.lostAlarmSound.value = selectedItem.value
                                write("Lost;${selectedItem.value}")
                            } else if (idx == 3) {
                                settingState.emergencyBellVolume.value = selectedItem.value
                                write("Vol;${selectedItem.value}")
                            } else if (idx == 4) {
                                // The row becomes a level by adding 1: the "300" row is index 2,
                                // so level 3, stored later as 300 and sent as "Level;3".
                                var level = selectedItem.value + 1
                                // Levels 1 and 2 (100 and 200), and 8 and 9 (800 and 900), go
                                // through a confirmation dialog. Levels 3 to 7 are written
                                // straight away.
                                if (level == 1 || level == 2) {
                                    state.setShowDialog("확인", "감도 설정이 너무 낮습니다.\n설정하시겠습니까?", "예", "아니오",
                                        {
                                            // The write is deferred into the lambda handed to
                                            // setShowDialog. Nothing is stored or sent here.
                                            writeBasedOnDefecationSensor(settingState, state, level) {
                                                write(it) }})
                                    // Leaving the click handler skips the close at the end, so the
                                    // popup stays open behind the dialog. It closes only when
                                    // writeBasedOnDefecationSensor runs.
                                    return@clickable
                                } else if (level == 8 || level == 9) {
                                    state.setShowDialog("확인", "감도 설정이 너무 높습니다.\n설정하시겠습니까?", "예", "아니오",
                                        {
                                            writeBasedOnDefecationSensor(settingState, state, level) {
                                                write(it) }})
                                    return@clickable
                                }

                                // Mid-range levels are written at once. That function already
                                // clears isSettingPopup, and the assignment after the if chain
                                // sets it false again, which changes nothing.
                                writeBasedOnDefecationSensor(settingState, state, level) {
                                    write(it) }
                            } else {
                                // The row becomes a count by adding 2: "2회" is index 0, stored as
                                // 2 and sent as "Detect;2". This undoes the -2 applied when the
                                // popup opened.
                                settingState.sensorAlarmRecognitionCount.value = selectedItem.value + 2
                                write("Detect;${selectedItem.value + 2}")
                            }
                            // Reached by every connected branch except the two sensitivity cases
                            // that returned early to wait for the dialog.
                            state.isSettingPopup.value = false
                        }
                    }
                ) {
                    Text(
                        text = "확인",
                        modifier = Modifier.align(Alignment.Center),
                        color =  Color.White,
                        fontSize = 21.33.sp,
                        style = typography.titleLarge
                    )
                }
            }
        }
    }

    /**
     * Converts a 1-based level to the stored hundreds value and the command: level 4 stores 400
     * and sends "Level;4", then closes the popup. It does no connection check of its own; in this
     * file every call to it sits behind a passing checkDevice.
     */
    internal fun writeBasedOnDefecationSensor(settingState: SettingState, state: AppState, selected: Int, write: (String) -> Unit) {
        settingState.basedOnDefecationSensor.value = selected * 100
        write("Level;$selected")
        state.isSettingPopup.value = false
    }

    // 연결 체크
    private fun checkDevice(state: AppState): Boolean {
        // Returns false and gives feedback when isConnected is false: a log line on standard
        // output plus a short toast through App.context(). Callers then skip storing and writing.
        if (!state.isConnected.value) {
            println("leetek_log:: no connected devices !!!")
            Toast.makeText(
                App.context(),
                "연결된 장치가 없습니다. 장치를 먼저 연결해 주세요.",
                Toast.LENGTH_SHORT
            ).show()
            return false
        }
        return true
    }
}
