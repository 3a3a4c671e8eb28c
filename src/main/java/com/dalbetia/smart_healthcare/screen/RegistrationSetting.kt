/*
 * Builds a Compose registration screen where the user scans for Bluetooth devices, picks one from
 * a list and fills in basic details before connecting. Screen draws only while
 * AppState.isRegistrationSetting is true. It keeps a remembered SettingState, seeded from
 * App.instance.prefs, that its search button, device list and popup all share. Tapping a device
 * stores it in SettingState.device and raises isInputInformation, which draws the InputInformation
 * popup over the list. The popup's name, birth-date and gender inputs write only into that shared
 * state. The confirm handler is built by InputInformationSubmit from the same state, the AppState
 * and the connection callback.
 */
package com.dalbetia.smart_healthcare.screen

import android.annotation.SuppressLint
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalbetia.smart_healthcare.App
import com.dalbetia.smart_healthcare.R
import com.dalbetia.smart_healthcare.model.AppState
import com.dalbetia.smart_healthcare.ui.theme.bgColor
import com.dalbetia.smart_healthcare.ui.theme.baseColor
import com.dalbetia.smart_healthcare.ui.theme.lineColor
import com.dalbetia.smart_healthcare.ui.theme.logoBgColor
import com.dalbetia.smart_healthcare.ui.theme.nanumSquare
import com.dalbetia.smart_healthcare.ui.theme.textColor
import com.dalbetia.smart_healthcare.ui.theme.typography

class RegistrationSetting {
    /**
     * Bundles the UI state of one visit to the screen. Each field is a Compose state holder, so
     * writing .value or .intValue recomposes every reader. gender holds the radio index: 0 for the
     * first option, 1 for the second.
     */
    internal class SettingState(
        val searchCount: MutableIntState,
        val isInputInformation: MutableState<Boolean>,
        val name: MutableState<String>,
        val birthDay: MutableState<String>,
        val gender: MutableIntState
    ) {
        /**
         * A plain var, not Compose state, so assigning it triggers no recomposition. It is always
         * written just before isInputInformation is set to true, so the popup can read it when it
         * opens.
         */
        var device: Device? = null
    }

    /**
     * Default arguments are each wrapped in remember, and the outer remember keeps one
     * SettingState instance across recompositions. The prefs values are read only on the first
     * composition. Later changes to prefs do not reach this state until the caller leaves
     * composition and a new SettingState is built.
     */
    @Composable
    private fun rememberSettingState(
        searchCount: MutableIntState = remember { mutableIntStateOf(0) },
        isInputInformation: MutableState<Boolean> = remember { mutableStateOf(false) },
        name: MutableState<String> = remember { mutableStateOf(App.instance.prefs.name) },
        birthDay: MutableState<String> = remember { mutableStateOf(App.instance.prefs.birthDay) },
        gender: MutableIntState = remember { mutableIntStateOf(App.instance.prefs.gender) }
    ) = remember {
        SettingState(searchCount, isInputInformation, name, birthDay, gender)
    }

    /**
     * The whole screen is skipped when state is null or isRegistrationSetting is false. The
     * callbacks are handed down unchanged: bluetoothDiscovery goes to the search action, and
     * connection goes to the popup's submit handler.
     */
    @SuppressLint("MissingPermission")
    @Composable
    fun Screen(
        state: AppState?,
        bluetoothDiscovery: () -> Unit,
        connection: (Device) -> Unit
    ) {
        state?.let {
            if (it.isRegistrationSetting.value) {
                // Runs on each composition of this branch, not once. Every recomposition triggered
                // by list or popup state therefore calls bluetoothCancelDiscovery again.
                it.bleService?.bluetoothCancelDiscovery()

                // Remembered inside the if, so when isRegistrationSetting turns false this state
                // leaves composition and is forgotten. Reopening the screen starts again with
                // searchCount 0, the popup closed, device null and the fields reloaded from prefs.
                val s = rememberSettingState()

                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.White)
                        // Swallows taps on the background without a ripple
                        .composed {
                            // The empty handler takes every tap that reaches the white background.
                            // This keeps taps from falling through to UI drawn underneath, and
                            // indication = null suppresses the ripple.
                            clickable(
                                indication = null,
                                interactionSource = remember { MutableInteractionSource() }
                            ) { }
                        },
                    contentAlignment = Alignment.TopStart
                ) {
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The weights 0.06, 0.08 and 0.84 split the height left after the fixed 1
                        // dp Divider among the header, toolbar and list, so the sections scale
                        // with screen height rather than using fixed sizes.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .weight(0.06f)
                                .background(logoBgColor),
                            contentAlignment = Alignment.TopStart
                        ) {
                            Box(
                                modifier = Modifier
                                    .height(14.33.dp)
                                    .align(Alignment.Center),
                                contentAlignment = Alignment.TopStart
                            ) {
                                Image(
                                    painter = painterResource(id = R.drawable.logo),
                                    contentDescription = null,
                                    contentScale = ContentScale.Fit
                                )
                            }
                        }
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .weight(0.08f)
                                .background(bgColor)
                                .padding(start = 12.dp, end = 12.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Row(
                                modifier = Modifier
                                    .size(128.33.dp, 42.dp)
                                    .background(
                                        brush = Brush.horizontalGradient(
                                            colors = listOf(
                                                Color(0xFF5DA8C6),
                                                Color(0xFF519AC6)
                                            )
                                        ),
                                        shape = RoundedCornerShape(5.33.dp)
                                    )
                                    .clip(RoundedCornerShape(5.33.dp))
                                    .clickable {
                                        // Allows at most three searches per visit. With
                                        // searchCount at 0, 1 or 2 a new search starts; at 3 or
                                        // more a dialog says that search is limited to three
                                        // times. This lambda only reads searchCount and never
                                        // changes it.
                                        if (s.searchCount.intValue < 3) {
                                            // The old results are cleared before the new search is
                                            // started, so devices from an earlier scan never mix
                                            // with the new list.
                                            it.clearDeviceList()
                                            // BluetoothSearchAction is built with the shared
                                            // SettingState, the AppState and the discovery
                                            // callback, and is invoked at once inside the click.
                                            BluetoothSearchAction(s, it, bluetoothDiscovery).invoke()
                                        } else {
                                            it.setShowDialog("확인", "검색은 3회로 제한됩니다.")
                                        }
                                    },
                                horizontalArrangement = Arrangement.Center,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Image(
                                    painter = painterResource(id = R.drawable.icon_inquiry),
                                    contentDescription = null,
                                    modifier = Modifier.height(28.33.dp),
                                    contentScale = ContentScale.Fit
                                )
                                Text(
                                    text = "검색하기",
                                    modifier = Modifier.padding(start = 15.dp),
                                    color = Color.White,
                                    fontSize = 18.33.sp,
                                    style = typography.titleMedium
                                )
                            }
                            Box(
                                modifier = Modifier
                                    .size(42.dp)
                                    .background(
                                        brush = Brush.horizontalGradient(
                                            colors = listOf(
                                                Color(0xFF5DA8C6),
                                                Color(0xFF519AC6)
                                            )
                                        ),
                                        shape = RoundedCornerShape(5.33.dp)
                                    )
                                    .clip(RoundedCornerShape(5.33.dp))
                                    .clickable {
                                        // Clearing this flag makes Screen skip its whole body on
                                        // the next composition. That also drops the remembered
                                        // SettingState and any open popup.
                                        it.isRegistrationSetting.value = false
                                    },
                                contentAlignment = Alignment.TopStart
                            ) {
                                Image(
                                    painter = painterResource(id = R.drawable.icon_left_arrow),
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

                        LazyColumn(
                            modifier = Modifier
                                .padding(top = 10.67.dp)
                                .fillMaxWidth()
                                .weight(0.84f)
                        ) {
                            // Reads deviceList.value, so the list recomposes whenever the AppState
                            // replaces that value. Each row shows device.toString().
                            items(it.deviceList.value) { device ->
                                Text(
                                    text = device.toString(),
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clickable {
                                            // The device is stored before the popup flag is
                                            // raised, so InputInformation and its submit handler
                                            // see the chosen device as soon as the popup composes.
                                            // Picking another device after closing the popup
                                            // overwrites it.
                                            s.device = device
                                            s.isInputInformation.value = true
                                        },
                                    color = textColor,
                                    style = typography.titleMedium
                                )
                            }
                        }
                    }
                    // Composed after the Column inside the same Box, so the popup draws on top of
                    // the list.
                    InputInformation(s, it, connection)
                }
            }
        }
    }

    /**
     * Draws nothing while isInputInformation is false. When shown, it fills the parent Box, so it
     * also covers the list beneath it.
     */
    @SuppressLint("MissingPermission")
    @Composable
    private fun InputInformation(
        state: SettingState,
        appState: AppState,
        connection: (Device) -> Unit
    ) {
        if (state.isInputInformation.value) {
            // Read from the composition local here so the overlay's click handler can clear focus,
            // which dismisses the soft keyboard, when the user taps outside the fields.
            val focusManager: FocusManager = LocalFocusManager.current

            Box(
                modifier = Modifier
                    .fillMaxSize()
                    // Tapping outside the fields drops the keyboard focus
                    .composed {
                        // This full-size clickable also takes taps outside the dialog. With the
                        // popup open, device rows under it cannot be tapped.
                        clickable(
                            indication = null,
                            interactionSource = remember { MutableInteractionSource() }
                        ) {
                            focusManager.clearFocus()
                        }
                    },
                contentAlignment = Alignment.TopStart
            ) {
                // The dialog is fixed at 303 × 285 dp and centred. Its rows use fixed heights and
                // paddings, and the spacer gives the leftover height to the confirm button at the
                // bottom.
                Column(
                    modifier = Modifier
                        .size(303.dp, 285.dp)
                        .border(2.dp, lineColor)
                        .background(bgColor)
                        .align(Alignment.Center),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Row(
                        modifier = Modifier
                            .padding(start = 26.dp, top = 20.dp, end = 20.dp)
                            .fillMaxWidth()
                            .height(26.67.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = "기본 정보 입력",
                            color = textColor,
                            fontSize = 22.67.sp,
                            style = typography.titleLarge
                        )
                        Image(
                            painter = painterResource(id = R.drawable.icon_popup_close),
                            contentDescription = null,
                            modifier = Modifier
                                .size(26.67.dp)
                                .clip(CircleShape)
                                .clickable {
                                    // Closing only hides the popup. s.device and the typed name,
                                    // birth date and gender stay in SettingState, so reopening the
                                    // popup shows the same values.
                                    state.isInputInformation.value = false
                                },
                            contentScale = ContentScale.Fit
                        )
                    }
                    Row(
                        modifier = Modifier
                            .padding(start = 30.dp, top = 33.33.dp, end = 22.dp)
                            .fillMaxWidth()
                            .height(33.33.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Label("성명")
                        // The Text keyboard type skips the birth-date formatting in InputText, so
                        // every edit is stored as typed, with no length limit.
                        InputText(
                            state.name,
                            keyboardType = KeyboardType.Text
                        )
                    }
                    Row(
                        modifier = Modifier
                            .padding(start = 30.dp, top = 15.33.dp, end = 22.dp)
                            .fillMaxWidth()
                            .height(33.33.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Label("생년월일")
                        // Uses the default Number keyboard type, so this field gets the
                        // 8-character cap and the '.' insertion done in InputText.
                        InputText(
                            state.birthDay
                        )
                    }
                    Row(
                        modifier = Modifier
                            .padding(start = 30.dp, top = 15.33.dp, end = 22.dp)
                            .fillMaxWidth()
                            .height(32.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Label("성별")
                        RadioButtons(state)
                    }
                    // The weighted empty Box takes whatever height the rows above leave, pinning
                    // the confirm button to the bottom edge of the dialog.
                    Box(modifier = Modifier.weight(1f))
                    // InputInformationSubmit is called during composition, and its return value
                    // becomes the click handler. It is therefore called again on every
                    // recomposition of the popup, not at click time.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(56.dp)
                            .background(baseColor)
                            .clickable(onClick = InputInformationSubmit(state, appState, connection)),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text(
                            text = "확인",
                            modifier = Modifier.align(Alignment.Center),
                            color = Color.White,
                            fontSize = 20.sp,
                            style = typography.titleLarge
                        )
                    }
                }
            }
        }
    }

    /**
     * The fixed 83.33 dp width makes every input start at the same x position, whatever the length
     * of its label.
     */
    @Composable
    private fun Label(
        label: String
    ) {
        Text(
            text = label,
            modifier = Modifier
                .width(83.33.dp)
                .padding(start = 4.dp),
            color = textColor,
            fontSize = 20.sp,
            style = typography.labelLarge
        )
    }

    /**
     * Draws one option per label, and the list index is what gets stored. A gender value other
     * than 0 or 1 shows neither option as selected until one is tapped.
     */
    @Composable
    private fun RadioButtons(
        state: SettingState
    ) {
        listOf("남자", "여자").forEachIndexed { index, label ->
            val isSelected = state.gender.intValue == index
            // The selected image is chosen from the current intValue each time this composes, so a
            // tap that changes gender redraws both options.
            val radio = if (isSelected) R.drawable.radio_on else R.drawable.radio_off
            Row(
                modifier = Modifier
                    .width(92.dp)
                    .fillMaxHeight()
                    .clickable {
                        // Writing the index recomposes both options, because each one reads
                        // state.gender.intValue. Tapping the option that is already selected
                        // writes the same value and changes nothing.
                        state.gender.intValue = index
                    },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(id = radio),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(end = 6.dp)
                        .size(22.67.dp),
                    contentScale = ContentScale.Fit
                )
                Text(
                    text = label,
                    color = textColor,
                    fontSize = 22.67.sp,
                    style = typography.titleLarge
                )
            }
        }
    }

    /**
     * The text field edits the caller's MutableState directly, so SettingState sees every
     * keystroke. keyboardType picks both the soft keyboard and whether the date formatting runs.
     * It does not filter which characters are accepted.
     */
    @Composable
    private fun InputText(
        text: MutableState<String>,
        keyboardType: KeyboardType = KeyboardType.Number
    ) {
        BasicTextField(
            value = text.value,
            onValueChange = {
                // Numeric input is a birth date: '.' separators are inserted while typing
                if (keyboardType == KeyboardType.Number) {
                    // An edit that would make the text longer than 8 characters is ignored, and
                    // the field keeps its old value. Pasting a long string is therefore rejected
                    // as a whole, not cut short.
                    if (it.length <= 8) {
                        // The rule looks at the length before the edit. If the old text had 4 or 5
                        // characters and the new text has exactly 6, a '.' is appended. For
                        // example, "12345" plus "6" gives "123456." (7 characters). Deleting from
                        // "123456." gives "123456", which is stored as typed.
                        if (text.value.length in 4..5) {
                            if (it.length == 6) {
                                text.value = it + "."
                            } else
                                text.value = it
                        } else if (text.value.length in 6..7) {
                            if (it.length == 9) {
                                text.value = it + "."
                            } else
                                text.value = it
                        } else
                            text.value = it
                    }
                } else text.value = it
            },
            modifier = Modifier
                .border(1.dp, lineColor)
                .background(Color.White),
            textStyle = TextStyle(
                color = textColor,
                fontSize = 22.67.sp,
                fontWeight = FontWeight.ExtraBold,
                fontFamily = nanumSquare,
                textAlign = TextAlign.Start
            ),
            keyboardOptions = KeyboardOptions(
                keyboardType = keyboardType
            ),
            decorationBox = { innerTextField ->
                Box(contentAlignment = Alignment.CenterStart) {
                    // The inner text field must be called exactly once inside the decoration box.
                    // The Box around it centres it vertically in the bordered area and keeps it at
                    // the start edge.
                    innerTextField()
                }
            }
        )
    }
}
