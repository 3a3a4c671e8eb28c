/*
 * Keeps the app's screen state and device readings in one holder. The holder wraps Compose state
 * objects, so changes redraw the screens, alongside plain fields for the dialog, the date picker,
 * history and the BLE service. Most setters skip writes that don't change the value. They then
 * mirror the new value into App.instance.prefs, and those saved values seed the next session.
 * rememberAppState builds one instance per composition. Dialog and date-picker content must be
 * stored before their visibility flag is raised, and sendHistoryQuery starts a progress overlay
 * that a 15-second timer may close.
 */
package com.dalbetia.smart_healthcare.model

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.dalbetia.smart_healthcare.App
import com.dalbetia.smart_healthcare.BluetoothLeService
import com.dalbetia.smart_healthcare.screen.Device
import com.dalbetia.smart_healthcare.screen.History
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask

/**
 * Every constructor parameter is a Compose state object owned by rememberAppState, so writing any
 * .value or .intValue here causes recomposition. The plain vars declared in the body do not.
 */
class AppState(
    val isSplash: MutableState<Boolean>,
    val deviceName: MutableState<String>,
    val name: MutableState<String>,
    val deviceList: MutableState<List<Device>>,
    val isConnected: MutableState<Boolean>,
    val isFunctionSetting: MutableState<Boolean>,
    val isSettingPopup: MutableState<Boolean>,
    val settingPopupIndex: MutableIntState,
    val isRegistrationSetting: MutableState<Boolean>,
    val isHistoryInquiry: MutableState<Boolean>,
    val isTrendInquiry: MutableState<Boolean>,
    val isDatePicker: MutableState<Boolean>,
    val isWarning: MutableState<Boolean>,
    val isWarningClear: MutableState<Boolean>,
    val isDialog: MutableState<Boolean>,
    val progressContents: MutableState<String>,
    val isProgress: MutableState<Boolean>,
    val sensorValue: MutableIntState,
    val exchangesCount: MutableIntState,
    val batteryLevel: MutableIntState,
    val sensorOperationStatus: MutableIntState,
    val sensorAlarmStatus: MutableIntState,
    val detectionAfterTimer: MutableIntState,
    val detectionClearAfterTimer: MutableIntState,
    val log: MutableState<String>,
    val isLog: MutableState<Boolean>,
    val historyUpdated: MutableIntState,
    val test: MutableState<String>,
) {
    var isService = false
    /**
     * This is nullable, and setIsConnected calls it with ?., so no notification text is updated
     * while no service is attached.
     */
    var bleService: BluetoothLeService? = null
    var datePickerInitDate = 0L
    /**
     * At most one timer is pending, because sendHistoryQuery cancels the previous one before
     * creating a new one.
     */
    private var historyTimer: Timer? = null
    var queryStartTime = 0L
    var rtcCheckTime = 0L
    var timeSendOk = false
    /**
     * When false, setSensorAlarmStatus still stores and persists the alarm status but leaves the
     * detection timers and timestamps untouched.
     */
    var todayHistory = false

    /**
     * This is read from prefs once, when the holder is built. reSet clears only this field and
     * writes nothing back to prefs.
     */
    var deviceAddress = App.instance.prefs.deviceAddress
    /**
     * This is a plain list, not Compose state, so adding to or clearing it does not redraw
     * anything by itself. setIsConnected empties it on every real connection change.
     */
    val historyList = arrayListOf<History>()
    val historyQueryList = arrayListOf<String>()

    /**
     * These dialog fields are plain vars. Only isDialog is observed, so the dialog reads them when
     * isDialog turns true.
     */
    var dialogTitle = ""
    var dialogText = ""
    var dialogConfirmText = ""
    var dialogDismissText = ""
    var dialogConfirm: () -> Unit = {}
    var dialogDismiss: () -> Unit = {}

    /**
     * The content and callbacks are assigned before isDialog is set, so the first recomposition
     * already sees the new text. By default the dismiss button text is empty and both callbacks do
     * nothing.
     */
    fun setShowDialog(
        title: String,
        text: String,
        confirmText: String = "확인",
        dismissText: String = "",
        confirm: () -> Unit = {},
        dismiss: () -> Unit = {},
    ) {
        dialogTitle = title
        dialogText = text
        dialogConfirmText = confirmText
        dialogDismissText = dismissText
        dialogConfirm = confirm
        dialogDismiss = dismiss
        isDialog.value = true
    }

    /**
     * The flag is lowered first, then every field returns to the same empty values the holder
     * starts with. Resetting the lambdas drops any references the previous callbacks captured.
     */
    fun setHideDialog() {
        isDialog.value = false
        dialogTitle = ""
        dialogText = ""
        dialogConfirmText = ""
        dialogDismissText = ""
        dialogConfirm = {}
        dialogDismiss = {}
    }

    /**
     * The early return makes repeated reports of the same state harmless. For example, true
     * followed by true sends no second notification and does not wipe historyList. On a real
     * change the history is cleared both ways, but the loading overlay appears only on connect,
     * and only outside the registration flow.
     */
    fun setIsConnected(value: Boolean) {
        if (isConnected.value == value) {
            return
        }
        isConnected.value = value
        bleService?.notificationTextChange(
            if (value) "센서가 연결되었습니다."
            else "센서 연결이 해제되었습니다."
        )
        historyList.clear()
        if (value && !isRegistrationSetting.value) {
            progressContents.value = "연결된 장치에서 정보를 불러오고 있습니다."
            isProgress.value = true
        }
    }

    /**
     * This writes isConnected directly rather than through setIsConnected, so no notification is
     * sent and historyList is kept. Readings become 0, not the -1 start value, and prefs are not
     * touched.
     */
    fun reSet() {
        deviceName.value = ""
        name.value = ""
        isConnected.value = false
        sensorValue.intValue = 0
        exchangesCount.intValue = 0
        batteryLevel.intValue = 0
        sensorOperationStatus.intValue = 0
        sensorAlarmStatus.intValue = 0
        detectionAfterTimer.intValue = 0
        detectionClearAfterTimer.intValue = 0
        deviceAddress = ""
    }

    /**
     * The same pattern applies to this setter and the next four: return if unchanged, otherwise
     * update the observed state and then the matching prefs key.
     */
    fun setSensorValue(value: Int) {
        if (value == sensorValue.intValue) {
            return
        }
        sensorValue.intValue = value
        App.instance.prefs.sensorValue = value
    }

    fun setExchangesCount(value: Int) {
        if (value == exchangesCount.intValue) {
            return
        }
        exchangesCount.intValue = value
        App.instance.prefs.exchangesCount = value
    }

    fun setBatteryLevel(value: Int) {
        if (value == batteryLevel.intValue) {
            return
        }
        batteryLevel.intValue = value
        App.instance.prefs.batteryLevel = value
    }

    fun setSensorOperationStatus(value: Int) {
        if (value == sensorOperationStatus.intValue) {
            return
        }
        sensorOperationStatus.intValue = value
        App.instance.prefs.sensorOperationStatus = value
    }

    /**
     * The detection timers react only to changes from the sensor itself, and only when
     * todayHistory is set. For example, value 0 turns detectionAfterTimer off with -100, restarts
     * detectionClearAfterTimer at 0 and stamps detectionClearTime. Any nonzero value does the
     * opposite and stamps detectionTime. A repeated value returns at the first check, so timers
     * are never restarted by duplicates.
     */
    fun setSensorAlarmStatus(value: Int, isSensor: Boolean = true) {
        if (value == sensorAlarmStatus.intValue) {
            return
        }
        sensorAlarmStatus.intValue = value
        App.instance.prefs.sensorAlarmStatus = value
        if (!isSensor) {
            return
        }
        if (!todayHistory) {
            return
        }
        println("leetek_log:: setSensorAlarmStatus $value")
        if (value == 0) {
            detectionAfterTimer.intValue = -100
            detectionClearAfterTimer.intValue = 0
            detectionClearTime = Calendar.getInstance().timeInMillis
        } else {
            detectionClearAfterTimer.intValue = -100
            detectionAfterTimer.intValue = 0
            detectionTime = Calendar.getInstance().timeInMillis
        }
    }

    /**
     * Unlike the settings below, these two setters have no equality check, so every assignment,
     * even of the same time, is written to prefs.
     */
    var detectionTime: Long = App.instance.prefs.detectionTime
        set(value) {
            field = value
            App.instance.prefs.detectionTime = value
        }
    var detectionClearTime: Long = App.instance.prefs.detectionClearTime
        set(value) {
            field = value
            App.instance.prefs.detectionClearTime = value
        }

    /**
     * Each of these setting properties starts from its saved prefs value. It persists only on
     * change, and it is plain state, not observed by Compose.
     */
    var basedOnDefecationSensor: Int = App.instance.prefs.basedOnDefecationSensor
        set(value) {
            if (field == value) {
                return
            }
            field = value
            App.instance.prefs.basedOnDefecationSensor = value
        }

    var sensorAlarmRecognitionCount: Int = App.instance.prefs.sensorAlarmRecognitionCount
        set(value) {
            if (field == value) {
                return
            }
            field = value
            App.instance.prefs.sensorAlarmRecognitionCount = value
        }

    var defecationSound: Int = App.instance.prefs.defecationSound
        set(value) {
            if (field == value) {
                return
            }
            field = value
            App.instance.prefs.defecationSound = value
        }

    var lostAlarmSound: Int = App.instance.prefs.lostAlarmSound
        set(value) {
            if (field == value) {
                return
            }
            field = value
            App.instance.prefs.lostAlarmSound = value
        }

    var emergencyBellVolume: Int = App.instance.prefs.emergencyBellVolume
        set(value) {
            if (field == value) {
                return
            }
            field = value
            App.instance.prefs.emergencyBellVolume = value
        }

    /**
     * The start date and callback are stored before the flag is raised, so the picker never opens
     * with the previous caller's values.
     */
    fun setShowDatePicker(date: Long, selected: (Long) -> Unit) {
        datePickerInitDate = date
        datePickerSelected = selected
        isDatePicker.value = true
    }

    /**
     * This only lowers the flag. The last callback and start date stay in place until the next
     * setShowDatePicker overwrites them.
     */
    fun setHideDatePicker() {
        isDatePicker.value = false
    }

    var datePickerSelected: (Long) -> Unit = {}

    /**
     * The current list is copied and a new immutable list assigned, because deviceList only
     * notices a change of instance. contains relies on Device equality, so a device already
     * present is not added again. During registration any call, even with a duplicate, closes the
     * progress overlay.
     */
    fun addDevice(device: Device) {
        println("leetek_log:: addDevice ${device.name}, ${device.address}}")
        val list = mutableListOf<Device>().apply {
            addAll(deviceList.value)
        }
        if (!list.contains(device)) {
            list.add(device)
            deviceList.value = list.toList()
        }
        if (isRegistrationSetting.value) {
            isProgress.value = false
        }
    }

    fun clearDeviceList() {
        deviceList.value = emptyList()
    }

    /**
     * A new call cancels the earlier timer, so only the latest 15-second window counts. The timer
     * closes the overlay only if historyList is still empty. Once any history has arrived, the
     * overlay is left for other code to close. The callback runs on the Timer's own thread, not
     * the UI thread.
     */
    fun sendHistoryQuery() {
        historyTimer?.cancel()
        isProgress.value = true
        // Give up waiting for history after 15 seconds if nothing arrived
        historyTimer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    if (historyList.size == 0) {
                        historyQueryList.clear()
                        isProgress.value = false
                    }
                    // The timer's thread ends after this one run.
                    this@apply.cancel()
                }
            }, 15000)
        }
    }
}

/**
 * Builds the app's shared UI state. Each default is remembered, so its value survives
 * recomposition. The preference values are read only on first composition, so later changes to
 * prefs do not show up here. The sensor readings start at -1, which the dashboard shows as "-",
 * and the detection timers at -100, which is off. isLog's default throws if prefs.isLog is null
 * at that moment.
 */
@Composable
fun rememberAppState(
    isSplash: MutableState<Boolean> = remember { mutableStateOf(true) },
    deviceName: MutableState<String> = remember { mutableStateOf(App.instance.prefs.deviceName) },
    name: MutableState<String> = remember { mutableStateOf(App.instance.prefs.name) },
    deviceList: MutableState<List<Device>> = remember { mutableStateOf(emptyList()) },
    isConnected: MutableState<Boolean> = remember { mutableStateOf(false) },
    isFunctionSetting: MutableState<Boolean> = remember { mutableStateOf(false) },
    isSettingPopup: MutableState<Boolean> = remember { mutableStateOf(false) },
    settingPopupIndex: MutableIntState = remember { mutableIntStateOf(0) },
    isRegistrationSetting: MutableState<Boolean> = remember { mutableStateOf(false) },
    isHistoryInquiry: MutableState<Boolean> = remember { mutableStateOf(false) },
    isTrendInquiry: MutableState<Boolean> = remember { mutableStateOf(false) },
    isDatePicker: MutableState<Boolean> = remember { mutableStateOf(false) },
    isWarning: MutableState<Boolean> = remember { mutableStateOf(false) },
    isWarningClear: MutableState<Boolean> = remember { mutableStateOf(false) },
    isDialog: MutableState<Boolean> = remember { mutableStateOf(false) },
    progressContents: MutableState<String> = remember { mutableStateOf("") },
    isProgress: MutableState<Boolean> = remember { mutableStateOf(false) },
    sensorValue: MutableIntState = remember { mutableIntStateOf(-1) },
    exchangesCount: MutableIntState = remember { mutableIntStateOf(-1) },
    batteryLevel: MutableIntState = remember { mutableIntStateOf(-1) },
    sensorOperationStatus: MutableIntState = remember { mutableIntStateOf(-1) },
    sensorAlarmStatus: MutableIntState = remember { mutableIntStateOf(-1) },
    detectionAfterTimer: MutableIntState = remember { mutableIntStateOf(-100) },
    detectionClearAfterTimer: MutableIntState = remember { mutableIntStateOf(-100) },
    log: MutableState<String> = remember { mutableStateOf("") },
    isLog: MutableState<Boolean> = remember { mutableStateOf(App.instance.prefs.isLog!!) },
    historyUpdated: MutableIntState = remember { mutableIntStateOf(1) },
    test: MutableState<String> = remember { mutableStateOf("") }
) = remember {
    // remember has no keys here, so AppState is built once per composition. Arguments passed on
    // later recompositions are ignored.
    AppState(
        isSplash = isSplash,
        deviceName = deviceName,
        name = name,
        deviceList = deviceList,
        isConnected = isConnected,
        isFunctionSetting = isFunctionSetting,
        isSettingPopup = isSettingPopup,
        settingPopupIndex = settingPopupIndex,
        isRegistrationSetting = isRegistrationSetting,
        isHistoryInquiry = isHistoryInquiry,
        isTrendInquiry = isTrendInquiry,
        isDatePicker = isDatePicker,
        isWarning = isWarning,
        isWarningClear = isWarningClear,
        isDialog = isDialog,
        progressContents = progressContents,
        isProgress = isProgress,
        sensorValue = sensorValue,
        exchangesCount = exchangesCount,
        batteryLevel = batteryLevel,
        sensorOperationStatus = sensorOperationStatus,
        sensorAlarmStatus = sensorAlarmStatus,
        detectionAfterTimer = detectionAfterTimer,
        detectionClearAfterTimer = detectionClearAfterTimer,
        log = log,
        isLog = isLog,
        historyUpdated = historyUpdated,
        test = test
    )
}
