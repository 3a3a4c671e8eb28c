/*
 * Hosts the Compose UI around one shared AppState, requests the Bluetooth, location and
 * notification permissions, and starts and binds the BLE foreground service once every permission
 * is granted. The service connection links the service and AppState both ways and restarts
 * discovery when a saved device name and address exist. Back presses close open screens in a fixed
 * priority order before falling back to the default. An intent with closeApp set to true stops the
 * service and ends the process. state stays null until the first composition assigns it, so
 * earlier callbacks do nothing through it.
 */
package com.dalbetia.smart_healthcare

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.provider.Settings
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberMultiplePermissionsState
import com.dalbetia.smart_healthcare.model.AppState
import com.dalbetia.smart_healthcare.model.rememberAppState
import com.dalbetia.smart_healthcare.screen.Main
import com.dalbetia.smart_healthcare.screen.Splash
import com.dalbetia.smart_healthcare.ui.theme.SmartHealthcareTheme
import kotlin.system.exitProcess

@OptIn(ExperimentalPermissionsApi::class)
class MainActivity : ComponentActivity() {

    // -------------------------------------
    // Global value
    // -------------------------------------
    private var state: AppState? = null

    // -------------------------------------
    // Service
    // -------------------------------------
    private val connection = object : ServiceConnection {
        // Runs once bindService succeeds; the binder is cast to LocalBinder. The service and
        // AppState then get references to each other, so either side can reach the other.
        override fun onServiceConnected(className: ComponentName, service: IBinder?) {
            println("leetek_log:: MainActivity onServiceConnected")
            // A null binder returns before isService is set, so onDestroy will not try to unbind.
            if (service == null)
                return

            val binder = service as BluetoothLeService.LocalBinder
            state?.bleService = binder.getService()
            state?.bleService?.state = state

            // Both values must be non-empty; for example, a saved name with an empty address skips
            // discovery and shows no progress.
            if (!state?.deviceName?.value.isNullOrEmpty() && !state?.deviceAddress.isNullOrEmpty()) {
                state?.bleService?.bluetoothDiscovery()

                state?.progressContents?.value = "이전에 연결하였던 장치를 검색하고 있습니다."
                state?.isProgress?.value = true
            }

            // Set last, so isService is only true once the service reference is in place.
            state?.isService = true
        }

        // The system calls this when the service's process is lost, not on a normal unbind;
        // clearing isService makes onDestroy skip unbindService.
        override fun onServiceDisconnected(className: ComponentName) {
            println("leetek_log:: MainActivity onServiceDisconnected")

            state?.isService = false
            state?.bleService = null
        }
    }

    /**
     * Registered as a field because registerForActivityResult must run before the activity is
     * started; the result only logs whether overlay drawing is now allowed.
     */
    private val activityResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (Settings.canDrawOverlays(this@MainActivity)) {
                println("leetek_log:: canDrawOverlays")

            }
        }

    // -------------------------------------
    // Life cycle
    // -------------------------------------

    // 생성 시점
    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen has to be installed before super.onCreate.
        installSplashScreen()
        super.onCreate(savedInstanceState)

        // App 종료 여부 체크
        if (intent != null)
            // A launch intent asking to close the app ends the process before any UI is built.
            closeApp(intent)

        // Full Screen 설정
        when {
            // API 30 and up hides the bars through WindowInsetsController; older versions use the
            // flags in fullScreen, which are applied again on each focus gain.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
                window.setDecorFitsSystemWindows(false)
                val controller = window.decorView.windowInsetsController
                controller.let {
                    it?.hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
                    // A swipe shows the bars for a moment, and then they hide again.
                    it?.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                }
            }
            else -> {
                fullScreen()
            }
        }

        // View 생성 (화면 영역 설정)
        setContent {
            SmartHealthcareTheme {
                // rememberAppState keeps the same instance across recompositions; storing it in
                // the field lets lifecycle callbacks and the service connection reach it.
                state = rememberAppState()

                // 화면 그리기
                Contents(state)
            }
        }
    }

    /**
     * An intent delivered to the running activity gets the same closeApp check as a launch intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // App 종료 여부 체크
        closeApp(intent)
    }

    // 포커스 획득 시 Full Screen 설정 (API 30 미만)
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        // On API 30 and up the controller set in onCreate stays in effect, so only older versions
        // reapply the flags.
        if (hasFocus) {
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
                }
                else -> {
                    fullScreen()
                }
            }
        }
    }

    // Full Screen
    private fun fullScreen() {
        window.decorView.apply {
            systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN
        }
    }

    // Back Key
    override fun onBackPressed() {
        // Only the first open screen is closed per press, in this order: function setting,
        // registration setting, trend, history, date picker. Negating a true flag sets it to
        // false.
        when {
            state?.isFunctionSetting?.value == true -> {
                state?.isFunctionSetting!!.value = !state?.isFunctionSetting!!.value
            }
            state?.isRegistrationSetting?.value == true -> {
                state?.isRegistrationSetting!!.value = !state?.isRegistrationSetting!!.value

                // When the registration screen closes while disconnected and a saved device
                // exists, discovery starts again.
                if (state?.isConnected?.value == false) {
                    if (!state?.deviceName?.value.isNullOrEmpty() && !state?.deviceAddress.isNullOrEmpty()) {
                        when {
                            state?.isConnected?.value == false -> {
                                state?.bleService?.bluetoothDiscovery()
                            }
                        }
                    }
                }
            }
            state?.isTrendInquiry?.value == true -> {
                state?.isTrendInquiry!!.value = !state?.isTrendInquiry!!.value
            }
            state?.isHistoryInquiry?.value == true -> {
                state?.isHistoryInquiry!!.value = !state?.isHistoryInquiry!!.value
            }
            state?.isDatePicker?.value == true -> {
                state?.isDatePicker!!.value = !state?.isDatePicker!!.value
            }
            else -> {
                super.onBackPressed()
            }
        }
    }

    override fun onResume() {
        println("leetek_log:: MainActivity onResume")
        super.onResume()

        // isRunning is true only between onResume and onPause.
        App.instance.isRunning = true

        // Bluetooth is checked only once the service is bound.
        if (state?.bleService != null)
            state?.bleService?.checkBluetooth()
    }

    override fun onPause() {
        println("leetek_log:: MainActivity onPause")
        super.onPause()

        App.instance.isRunning = false
    }

    // 종료 시점
    override fun onDestroy() {
        super.onDestroy()
        // The service keeps running on its start; only this activity's binding ends.
        if (state?.isService == true) unbindService(connection)
    }

    // -------------------------------------
    // Method
    // -------------------------------------

    // 화면 그리기 설정
    @Composable
    fun Contents(state: AppState?) {
        // Nothing is drawn until an AppState exists.
        if (state == null)
            return

        val permissionsList = mutableListOf<String>()
        permissionsList.add(Manifest.permission.BLUETOOTH)
        permissionsList.add(Manifest.permission.BLUETOOTH_ADMIN)
        permissionsList.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION)
        // Android 12 adds runtime Bluetooth scan, advertise and connect permissions, and Android
        // 13 adds runtime notification permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissionsList.add(Manifest.permission.BLUETOOTH_SCAN)
            permissionsList.add(Manifest.permission.BLUETOOTH_ADVERTISE)
            permissionsList.add(Manifest.permission.BLUETOOTH_CONNECT)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            permissionsList.add(Manifest.permission.POST_NOTIFICATIONS)

        // Permission 상태
        val permissionState = rememberMultiplePermissionsState(permissionsList)

        val lifecycleOwner = LocalLifecycleOwner.current
        // The request fires on every ON_START, so permissions are asked for again after returning
        // from settings. The observer is removed when the effect leaves composition.
        DisposableEffect(
            key1 = lifecycleOwner,
            effect = {
                val observer = LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_START) {
                        permissionState.launchMultiplePermissionRequest()
                    }
                }
                lifecycleOwner.lifecycle.addObserver(observer)
                onDispose {
                    lifecycleOwner.lifecycle.removeObserver(observer)
                }
            }
        )

        // 모든 Permission이 허용상태인지 체크
        var permissionsGranted = true
        // Recomputed on every recomposition. Any denied permission makes the result false and logs
        // its name; with all granted it stays true.
        for (p in permissionState.permissions) {
            if (!p.status.isGranted) {
                permissionsGranted = false
                println("leetek_log:: permissions granted: " + p.permission + " is " + "false")
            }
        }

        // Asked once per activity, not on each recomposition.
        LaunchedEffect(Unit) {
            if (!Settings.canDrawOverlays(this@MainActivity)) {
                // The package URI opens this app's overlay setting page directly.
                val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName"))
                activityResultLauncher.launch(intent)
            }
        }

        // Foreground Service 설정
        LaunchedEffect(permissionsGranted) {
            println("leetek_log:: permission check")
            // The effect is keyed on permissionsGranted, so it runs again when the value flips. A
            // change from false to true starts the service and then binds it; BIND_AUTO_CREATE
            // creates the service if it is not yet running.
            if (permissionsGranted) {
                println("leetek_log:: MainActivity startForegroundService")

                val serviceIntent = Intent(App.context(), BluetoothLeService::class.java)
                startForegroundService(serviceIntent)
                bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)
            }
        }

        // 메인 페이지
        Main().Screen(state = state, fullScreen = { fullScreen() })

        Splash().Screen(state)
    }

    /**
     * The extra defaults to false, so intents without it leave the app running.
     */
    private fun closeApp(intent: Intent) {
        val isCloseApp = intent.getBooleanExtra("closeApp", false)
        println("leetek_log:: onNewIntent:: closeApp " + isCloseApp)

        if (isCloseApp) {
            // Removed first so that the same intent read again does not trigger a second shutdown.
            intent.removeExtra("closeApp")

            state?.bleService?.stopService()
            // finishAffinity closes every activity in this task. exitProcess then ends the process
            // with status 0, so no code after it runs.
            finishAffinity()
            exitProcess(0)
        }
    }
}
