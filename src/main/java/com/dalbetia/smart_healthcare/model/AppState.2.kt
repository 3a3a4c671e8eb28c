package com.dalbetia.smart_healthcare.model

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

import com.dalbetia.smart_healthcare.App
import com.dalbetia.smart_healthcare.screen.Device

/**
 * Builds the app's shared UI state. Each default is remembered, so its value survives
 * recomposition. The preference values are read only on first composition, so later changes to
 * prefs do not show up here. The index defaults of -1 sit outside any valid list position.
 * logEnabled's default throws if prefs.isLog is null at that moment.
 */
@Composable
fun rememberAppState(
    isLoading: MutableState<Boolean> = remember { mutableStateOf(true) },
    deviceName: MutableState<String> = remember { mutableStateOf(App.instance.prefs.deviceName) },
    userName: MutableState<String> = remember { mutableStateOf(App.instance.prefs.name) },
    devices: MutableState<List<Device>> = remember { mutableStateOf(emptyList()) },
    isScanning: MutableState<Boolean> = remember { mutableStateOf(false) },
    isConnecting: MutableState<Boolean> = remember { mutableStateOf(false) },
    isConnected: MutableState<Boolean> = remember { mutableStateOf(false) },
    selectedTab: MutableIntState = remember { mutableIntStateOf(0) },
    showDialog: MutableState<Boolean> = remember { mutableStateOf(false) },
    showSettings: MutableState<Boolean> = remember { mutableStateOf(false) },
    showAbout: MutableState<Boolean> = remember { mutableStateOf(false) },
    isEditing: MutableState<Boolean> = remember { mutableStateOf(false) },
    isRefreshing: MutableState<Boolean> = remember { mutableStateOf(false) },
    isSaving: MutableState<Boolean> = remember { mutableStateOf(false) },
    isDeleting: MutableState<Boolean> = remember { mutableStateOf(false) },
    searchQuery: MutableState<String> = remember { mutableStateOf("") },
    isSearching: MutableState<Boolean> = remember { mutableStateOf(false) },
    selectedDeviceIndex: MutableIntState = remember { mutableIntStateOf(-1) },
    editingIndex: MutableIntState = remember { mutableIntStateOf(-1) },
    pendingIndex: MutableIntState = remember { mutableIntStateOf(-1) },
    currentIndex: MutableIntState = remember { mutableIntStateOf(-1) },
    lastIndex: MutableIntState = remember { mutableIntStateOf(-1) },
    rssiThreshold: MutableIntState = remember { mutableIntStateOf(-100) },
    minRssi: MutableIntState = remember { mutableIntStateOf(-100) },
    statusMessage: MutableState<String> = remember { mutableStateOf("") },
    logEnabled: MutableState<Boolean> = remember { mutableStateOf(App.instance.prefs.isLog!!) },
    logLevel: MutableIntState = remember { mutableIntStateOf(1) },
    errorMessage: MutableState<String> = remember { mutableStateOf("") }
) = remember {
    // This remember has no keys, so the AppState is built once per composition position. Holders
    // passed in on later recompositions are ignored and the first ones stay in use. To swap a
    // holder, the call site must leave composition or be keyed.
    AppState(
        isLoading = isLoading,
        deviceName = deviceName,
        userName = userName,
        devices = devices,
        isScanning = isScanning,
        isConnecting = isConnecting,
        isConnected = isConnected,
        selectedTab = selectedTab,
        showDialog = showDialog,
        showSettings = showSettings,
        showAbout = showAbout,
        isEditing = isEditing,
        isRefreshing = isRefreshing,
        isSaving = isSaving,
        isDeleting = isDeleting,
        searchQuery = searchQuery,
        isSearching = isSearching,
        selectedDeviceIndex = selectedDeviceIndex,
        editingIndex = editingIndex,
        pendingIndex = pendingIndex,
        currentIndex = currentIndex,
        lastIndex = lastIndex,
        rssiThreshold = rssiThreshold,
        minRssi = minRssi,
        statusMessage = statusMessage,
        logEnabled = logEnabled,
        logLevel = logLevel,
        errorMessage = errorMessage
    )
}
