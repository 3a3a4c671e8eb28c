/*
 * Runs a foreground Android service that finds, connects to and talks with a BLE sensor over GATT,
 * and turns its text replies into app state, database rows and notifications. Classic discovery
 * results are kept only if their names contain LTLF, and one is connected automatically when it
 * matches the saved name and address. After service discovery, each characteristic with the
 * configuration descriptor is subscribed and a time sync is written. Replies reach
 * readCharacteristic, which dispatches on keywords to status parsing (curParsing) or to the
 * history query loop (updateHistory, checkHistoryQuery). Each disconnect that is not a shutdown
 * arms a reconnect timer, which keeps retrying discovery while a saved device is not connected.
 */
package com.dalbetia.smart_healthcare

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Binder
import android.os.Build
import android.os.IBinder

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.dalbetia.smart_healthcare.database.AppDatabase
import com.dalbetia.smart_healthcare.database.TblDefecation
import com.dalbetia.smart_healthcare.database.TblSensor
import com.dalbetia.smart_healthcare.model.AppState
import com.dalbetia.smart_healthcare.screen.Device
import com.dalbetia.smart_healthcare.screen.History

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class BluetoothLeService : Service() {
    private val binder = LocalBinder()
    private var bluetoothAdapter: BluetoothAdapter? = null
    /**
     * Devices already reported in the current discovery run; cleared at the start of each run, so
     * a device is handled at most once per run.
     */
    private val foundList = arrayListOf<BluetoothDevice>()

    /**
     * Single pending reconnect timer; reConnection cancels it before scheduling a new one, so at
     * most one retry is waiting.
     */
    private var timer: Timer? = null

    private var notificationManager: NotificationManager? = null
    /**
     * Kept after startForegroundService so notificationTextChange can rebuild the same
     * notification with new text.
     */
    private var notificationBuilder: Notification.Builder? = null

    /**
     * Shared app state set from outside; every access is null-safe, so while it is null the parsed
     * values are dropped and state-driven reconnects do not happen.
     */
    var state: AppState? = null
    override fun onCreate() {
        super.onCreate()
        println("leetek_log:: BluetoothLeService onCreate")

        // 블루투스 어댑터를 가져옴
        bluetoothAdapter = getSystemService(BluetoothManager::class.java)?.adapter

        // 블루투스를 지원하지 않는 디바이스
        if (bluetoothAdapter == null) {
            println("leetek_log:: Device doesn't support Bluetooth")
        }

        // 블루투스 검색을 위한 브로드캐스트 등록
        val filter = IntentFilter(BluetoothDevice.ACTION_FOUND).also {
            // Adapter state changes share this receiver so discovery can resume when Bluetooth
            // turns on and the GATT is closed when it turns off.
            it.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        }
        // Unregistered in stopService, which onDestroy calls.
        registerReceiver(receiver, filter)

        // Prompts only when an adapter exists and is off; with no adapter nothing is shown.
        checkBluetooth()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        println("leetek_log:: BluetoothLeService onStartCommand")
        // Every start command promotes the service to the foreground again, recreating the channel
        // and the notification each time.
        startForegroundService()

        // START_NOT_STICKY: if the system kills the process, the service is not recreated until
        // something starts it again.
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder {
        println("leetek_log:: BluetoothLeService onBind")
        // Clients in the same process reach the service instance through LocalBinder.getService.
        return binder
    }

    override fun onDestroy() {
        super.onDestroy()
        stopService()
    }

    /**
     * Closes the GATT without scheduling a reconnect, cancels a pending one, removes the broadcast
     * receiver and drops the foreground notification.
     */
    fun stopService() {
        disconnectGattServer(true)
        timer?.cancel()

        unregisterReceiver(receiver)

        stopForeground(true)
    }

    fun checkBluetooth() {
        bluetoothAdapter?.let {
            if (!it.isEnabled) {
                println("leetek_log:: 블루투스가 꺼져 있음.")
                // Shown through the app-level dialog helper; this method never turns Bluetooth on
                // itself.
                App.instance.showDialog(Define.POPUP_BLUETOOTH_OFF)
            }
        }
    }

    fun detection() {
        println("leetek_log:: MainActivity Detection!!!")
        try {
            // Uses a separate high-importance channel from the foreground one, so detection alerts
            // can sound, vibrate and light up while the status notification stays silent.
            val notificationManager = NotificationManagerCompat.from(this)

            val defaultId = "detection" // 채널 ID
            val defaultDescription = "배변센서 알림" // 채널 설명
            val importance = NotificationManager.IMPORTANCE_HIGH
            val notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val audioAttributes = AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
            val defaultChannel = NotificationChannelCompat.Builder(defaultId, importance)
                .setName("detection_notification").setDescription(defaultDescription)
                .setLightsEnabled(true).setLightColor(Color.RED)
                .setVibrationPattern(longArrayOf(250, 250, 250, 250))
                .setSound(notificationSound, audioAttributes)
                .build()
            // 노티피케이션 채널을 시스템에 등록
            notificationManager.createNotificationChannel(defaultChannel)

            val detectionBuilder = NotificationCompat.Builder(this, defaultId).apply {
                setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.icon_app))
                setSmallIcon(R.drawable.icon_app)
                setWhen(System.currentTimeMillis())
                setContentTitle("스마트 핼스케어")
                setContentText("배변 센서가 감지되었습니다.")
                val appIntent = Intent(this@BluetoothLeService, MainActivity::class.java)
                // The same PendingIntent opens MainActivity from both a tap on the notification
                // and its action button.
                val appPendingIntent = PendingIntent.getActivity(
                    this@BluetoothLeService,
                    100,
                    appIntent,
                    PendingIntent.FLAG_IMMUTABLE
                )
                setContentIntent(appPendingIntent)
                // Removed when tapped and not ongoing, unlike the foreground status notification.
                setAutoCancel(true)
                setOngoing(false)
                addAction(R.drawable.icon_app, "스마트 핼스케어", appPendingIntent)
            }

            val notification = detectionBuilder.build()
            // The fixed id 33 means a new detection replaces the previous alert instead of
            // stacking.
            notificationManager.notify(33, notification)
        } catch (e: Exception) {
            println("leetek_log:: MainActivity Detection error: $e")
        }
    }

    fun notificationTextChange(content: String) {
        // Reuses the builder from startForegroundService and posts under id 1, the foreground
        // notification's id, so the status text is replaced in place; before that method has run,
        // the builder and manager are null and nothing is posted.
        notificationBuilder?.setContentText(content)
        notificationBuilder?.build()
        notificationManager?.notify(1, notificationBuilder?.build())
    }

    @SuppressLint("WrongConstant")
    fun startForegroundService() {
        println("leetek_log:: BluetoothLeService startForegroundService")
        // Stored so notificationTextChange can repost later.
        notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // 노티피케이션 채널을 시스템에 등록
        val name = "smartHealthCare"
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        // Channel id and name are the same string, which the builder below uses again; lights,
        // badge, vibration and sound are all off, so the ongoing status notification is silent.
        val mChannel = NotificationChannel(name, name, importance)
        mChannel.enableLights(false)
        mChannel.setShowBadge(false)
        mChannel.enableVibration(false)
        mChannel.setSound(null, null)
        mChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        notificationManager?.createNotificationChannel(mChannel)

        val closeAppIntent = Intent(this, MainActivity::class.java)
        // The closeApp extra is sent only by the action button; tapping the notification body
        // opens MainActivity without it.
        closeAppIntent.putExtra("closeApp", true)

        // The initial text reflects isConnected at the moment of this call; later changes come
        // through notificationTextChange.
        notificationBuilder = Notification.Builder(this, name)
            .setSmallIcon(R.drawable.icon_noti)
            .setContentTitle("Smart HealthCare")
            .setContentText(if (state?.isConnected?.value == true) "센서가 연결되었습니다." else "센서 연결이 해제되었습니다.")
            .setContentIntent(
                PendingIntent.getActivity(
                    this,
                    100,
                    Intent(this, MainActivity::class.java),
                    PendingIntent.FLAG_IMMUTABLE
                )
            )
            .addAction(
                R.drawable.icon_warning_popup_close, "앱종료", PendingIntent.getActivity(
                    this,
                    100,
                    closeAppIntent,
                    PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
                )
            )
        val notification = notificationBuilder!!.build()

        // From Android 14 on, a foreground service type must be passed; the connected-device type
        // matches the BLE link this service keeps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(
                1,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE
            )
        } else {
            startForeground(1, notification)
        }
    }

    fun bluetoothDiscovery() {
        println("leetek_log:: startDiscovery")
        // An existing GATT object counts as connected: the state is refreshed and no new scan
        // starts.
        if (bluetoothGatt != null) {
            state?.setIsConnected(true)
            return
        }

        // With the adapter present but off, nothing is scanned and no retry is armed; the STATE_ON
        // broadcast restarts discovery instead.
        if (bluetoothAdapter?.isEnabled == false) return

        // 현재 블루투스 장치를 찾고 있다면 중지
        if (bluetoothAdapter?.isDiscovering == true) {
            bluetoothAdapter?.cancelDiscovery()
        }

        // Clearing lets devices from an earlier run be reported again in this one.
        foundList.clear()

        // 블루투스 스캔
        bluetoothAdapter?.startDiscovery()

        // Each run arms a 30-second check. If still not connected then, discovery starts again, so
        // this loops until connected, until the saved device is cleared or while registration
        // setting is on.
        reConnection()
    }

    fun bluetoothCancelDiscovery() {
        if (bluetoothAdapter?.isEnabled == false) return

        // 현재 블루투스 장치를 찾고 있다면 중지
        if (bluetoothAdapter?.isDiscovering == true) {
            bluetoothAdapter?.cancelDiscovery()
        }
    }

    /**
     * Replaces any pending timer with a one-shot task that fires after time seconds; for example,
     * the default 30 gives a 30000 ms delay, and the 5 passed by disconnectGattServer gives 5000
     * ms.
     */
    private fun reConnection(time: Long = 30) {
        timer?.cancel()
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                // Runs on the timer thread and skips the retry entirely while registration setting
                // is on.
                if (state?.isRegistrationSetting?.value == true) return
                // Retries only with a saved name and address and an isConnected of false; a null
                // isConnected also blocks it, because null == false is false.
                if (state?.deviceName?.value.isNullOrEmpty() == false &&
                    state?.deviceAddress.isNullOrEmpty() == false && state?.isConnected?.value == false) {
                    bluetoothDiscovery()
                }
            }
        }, time * 1000)
    }

    /**
     * Handles adapter on/off changes and discovery results; MissingPermission is suppressed, so
     * the runtime Bluetooth permissions must already be granted before discovery starts.
     */
    @SuppressLint("MissingPermission")
    private val receiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent) {
            when (intent.action) {
                // STATE_ON restarts discovery only when a saved device exists; STATE_OFF closes
                // the GATT, which also arms a 5-second reconnect check.
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    // 블루투스 상태 변화를 감지 블루투스 on 될 때까지 기다림
                    if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)
                        == BluetoothAdapter.STATE_ON) {
                        println("leetek_log:: BluetoothAdapter.STATE_ON")
                        // Bluetooth is on now
                        if (state?.deviceName?.value.isNullOrEmpty() == false &&
                            state?.deviceAddress.isNullOrEmpty() == false) {

                            bluetoothDiscovery()
                        }
                    } else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)
                        == BluetoothAdapter.STATE_OFF) {
                        println("leetek_log:: BluetoothAdapter.STATE_OFF")
                        disconnectGattServer()
                    }
                }
                BluetoothDevice.ACTION_FOUND -> {
                    // 블루투스를 찾을 때마다 호출
                    val device: BluetoothDevice? =
                        intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)

                    // Rejected in this order: a missing device, a device already seen this run, no
                    // name, a name without LTLF; only the rest are listed and considered for
                    // auto-connect.
                    if (device == null) return
                    if (foundList.contains(device)) return // 중복 제거
                    if (device.name == null) return
                    println("leetek_log:: ${"검색 결과 -> "}${device.name}")

                    // 검색된 기기 중에 이름에 LTLF가 들어간 것만 선택
                    if (!device.name.contains("LTLF")) {
                        return
                    }

                    foundList.add(device)
                    println("leetek_log:: action found -> ${device.name}, ${device.address}")
                    // Each accepted device is offered to the UI list through addDevice, even while
                    // auto-connect is suppressed.
                    state?.addDevice(Device(device.name, device.address))
                    // 기기 등록 설정 중이면 자동 연결하지 않음
                    if (state?.isRegistrationSetting?.value == true) return

                    // Auto-connect needs both the name and the address to match the saved device;
                    // scanning stops first, and the new GATT becomes the shared one.
                    if (device.name == state?.deviceName?.value &&
                        device.address == state?.deviceAddress) {

                        // 블루투스 기기 검색 중단
                        bluetoothAdapter?.cancelDiscovery()

                        bluetoothGatt = device.connectGatt(
                            App.context(),
                            false, // 자동 연결 끄기
                            bluetoothGattCallback // 등록한 콜백 전달
                        )
                    }
                }
            }
        }
    }

    /**
     * Manual connect for a device the user picked: leaves registration mode and closes any current
     * GATT, which also arms a 5-second reconnect timer. It then saves the device as the target in
     * state and preferences, and opens a new GATT to it by address.
     */
    fun connectGatt(it: Device) {
        bluetoothAdapter?.cancelDiscovery()
        state?.isRegistrationSetting?.value = false

        disconnectGattServer()

        // getRemoteDevice builds the device from the address alone, so no scan result is needed.
        val remoteDevice: BluetoothDevice? = bluetoothAdapter?.getRemoteDevice(it.address)
        remoteDevice?.let {
            state?.deviceName?.let { deviceName ->
                deviceName.value = remoteDevice.name ?: "이름 없음"
            }
            state?.deviceAddress = remoteDevice.address
            // A null device name is saved with the same placeholder in both state and preferences.
            App.instance.prefs.deviceName = remoteDevice.name ?: "이름 없음"
            App.instance.prefs.deviceAddress = remoteDevice.address

            bluetoothGatt = remoteDevice.connectGatt(
                App.context(),
                false, // 자동 연결 끄기
                bluetoothGattCallback // 등록한 콜백 전달
            )
        }
    }

    companion object {
        /**
         * Companion-object field, so one GATT connection is shared by every instance of the
         * service.
         */
        private var bluetoothGatt: BluetoothGatt? = null
    }

    // GATT(Generic Attribute Profile) 서버를 이용하게 해주는 콜백
    @RequiresApi(Build.VERSION_CODES.S)
    private val bluetoothGattCallback = object : BluetoothGattCallback() {
        // Last value handled by readCharacteristic; reset to empty after each successful write.
        private var preData = byteArrayOf()

        // GATT가 연결되거나 연결이 끊길 때 호출
        @SuppressLint("MissingPermission")
        override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
            super.onConnectionStateChange(gatt, status, newState)
            println("leetek_log:: onConnectionStateChange $status, $newState")

            // 연결 또는 해제에 실패했으면 연결 해제
            when (status) {
                BluetoothGatt.GATT_FAILURE -> {
                    disconnectGattServer()
                    return
                }
                BluetoothGatt.GATT_SUCCESS -> {
                }
                else -> {
                    disconnectGattServer()
                    return
                }
            }

            when (newState) {
                // 연결되었으면 해당 장치에서 제공하는 서비스 검색
                BluetoothProfile.STATE_CONNECTED -> {
                    println("leetek_log:: BluetoothProfile.STATE_CONNECTED")
                    // Being connected alone does not mark the link as ready; isConnected is set
                    // only after service discovery succeeds.
                    gatt?.discoverServices() // 서비스 검색을 시작하는 메서드
                }
                // 연결 해제 됐으면 서버에서 연결 해제
                BluetoothProfile.STATE_DISCONNECTED -> {
                    println("leetek_log:: BluetoothProfile.STATE_DISCONNECTED")
                    // Closing here also arms a 5-second reconnect check.
                    disconnectGattServer()
                }
            }
        }

        @SuppressLint("MissingPermission")
        override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
            // 서버에서 서비스를 찾았을 때 호출
            super.onServicesDiscovered(gatt, status)
            when (status) {
                BluetoothGatt.GATT_SUCCESS -> {
                    // 연결 성공했을 때의 처리
                    println("leetek_log:: Services discovery is successful")
                    // Marked connected before the subscriptions finish; the coroutine below runs
                    // afterwards on the main thread.
                    state?.setIsConnected(true)
                    // A coroutine lets the delays space out descriptor writes without blocking
                    // this callback.
                    CoroutineScope(Dispatchers.Main).launch {
                        val services = gatt?.services
                        gatt?.let { g ->
                            services?.forEach { service ->
                                service?.characteristics?.forEach {
                                    // Only characteristics that carry the descriptor with this
                                    // fixed UUID are subscribed; it is the descriptor that
                                    // receives the notification and indication values below.
                                    val ccData = it.descriptors?.firstOrNull { descriptor ->
                                        descriptor.uuid.toString() == "00002902-0000-1000-8000-00805f9b34fb"
                                    }
                                    if (ccData != null) {
                                        // Enables local delivery of changes; the descriptor writes
                                        // below ask the sensor to send them.
                                        g.setCharacteristicNotification(it, true)

                                        if (it.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY > 0) {
                                            ccData.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                                            val written = g.writeDescriptor(ccData)
                                            println("leetek_log:: ENABLE_NOTIFICATION_VALUE -> ${service.uuid} ${it.uuid} ${it.properties}, $written")
                                        }

                                        // Android allows one pending GATT operation at a time, so
                                        // a 300 ms pause follows each step to let a descriptor
                                        // write finish before the next begins; the pauses happen
                                        // even when no write was made.
                                        delay(300)

                                        if (it.properties and BluetoothGattCharacteristic.PROPERTY_INDICATE > 0) {
                                            ccData.value = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                                            val written = g.writeDescriptor(ccData)
                                            println("leetek_log:: ENABLE_INDICATION_VALUE -> ${service.uuid} ${it.uuid} ${it.properties}, $written")
                                        }

                                        delay(300)
                                    }
                                }
                            }
                        }

                        // The time sync goes out after all subscriptions so its reply can arrive
                        // as a notification; rtcCheckTime marks it as unacknowledged until a Time
                        // reply clears it.
                        val timeInMillis = Calendar.getInstance().timeInMillis
                        state?.rtcCheckTime = timeInMillis
                        // The pattern yields 14 digits, so the command is 19 characters including
                        // the Time; prefix.
                        state?.bleService?.write("Time;${SimpleDateFormat("yyyyMMddHHmmss").format(timeInMillis)}")
                    }
                }
                else -> {
                    // 연결 실패했을 때의 처리
                    println("leetek_log:: Device service discovery failed. status: $status")

                    // 연결 해제
                    disconnectGattServer()
                }
            }
        }

        override fun onCharacteristicChanged(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            value: ByteArray
        ) {
            // Both overloads route to readCharacteristic; the deprecated one serves older API
            // levels.
            super.onCharacteristicChanged(gatt, characteristic, value)
            readCharacteristic(characteristic)
        }

        @Deprecated("Deprecated in Java")
        override fun onCharacteristicChanged(
            gatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic?
        ) {
            super.onCharacteristicChanged(gatt, characteristic)
            characteristic?.let { readCharacteristic(it) }
        }

        override fun onCharacteristicWrite(
            gatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic?,
            status: Int
        ) {
            super.onCharacteristicWrite(gatt, characteristic, status)
            // 블루투스를 통해 데이터를 전송하고 호출되는 함수
            when (status) {
                BluetoothGatt.GATT_SUCCESS -> {
                    println("leetek_log:: Characteristic written successfully")
                    // Clearing preData and preTitle lets the reply to this command be processed
                    // even when it matches the last one handled.
                    preData = byteArrayOf()
                    preTitle = ""
                    // The confirmation dialog appears only while function setting is on; writes
                    // from the query loop succeed silently.
                    if (state?.isFunctionSetting?.value == true) {
                        state?.setShowDialog("확인", "설정되었습니다.")
                    }
                }
                else -> {
                    println("leetek_log:: Characteristic write unsuccessful, status: $status")
                    // Any failed write shows a failure dialog and drops the link, which arms a
                    // reconnect.
                    state?.setShowDialog("확인", "설정이 실패했습니다.\n연결을 확인해 주세요.")

                    // 연결 해제
                    disconnectGattServer()
                }
            }
        }

        override fun onCharacteristicRead(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            value: ByteArray,
            status: Int
        ) {
            super.onCharacteristicRead(gatt, characteristic, value, status)
            // Reads go through the same parser as notifications.
            when {
                status == BluetoothGatt.GATT_SUCCESS -> {
                    println("leetek_log:: Characteristic read successfully")
                    readCharacteristic(characteristic)
                }
                else -> {
                    println("leetek_log:: Characteristic read unsuccessful, status: $status")
                }
            }
        }

        // Dispatches one sensor reply by keyword, checked in this order: the lost-sensor error,
        // Time, History, Cur. A message that contains several keywords takes the first matching
        // branch. Matching uses the payload read as a string from offset 0, while History also
        // reads the raw bytes.
        @RequiresApi(Build.VERSION_CODES.S)
        private fun readCharacteristic(characteristic: BluetoothGattCharacteristic) {
            val data = characteristic.value
            // Skips when data equals preData, the value handled last; otherwise it becomes the new
            // preData.
            if (data == preData) return
            preData = data
            val msg = characteristic.getStringValue(0)
            println("leetek_log:: msg:: $msg")

            when {
                msg.contains("Error:Lost Sensor") -> {
                    state?.log?.value = msg
                    state?.setShowDialog("분실", "센서가 분실되었습니다.\n확인해 주세요.")
                }
                msg.contains("Time") -> {
                    // Text from the first 'C' onward is parsed as a status line, so a Time reply
                    // that carries a Cur record updates the sensor values too; curParsing drops it
                    // unless it splits into 13 fields.
                    val index = msg.indexOf('C')
                    if (index != -1) {
                        curParsing(msg.substring(index, msg.length))
                    }

                    state?.let {
                        // Acknowledges the time sync: setting rtcCheckTime to 0 stops the 5-second
                        // resend in the Cur branch.
                        it.timeSendOk = true
                        it.rtcCheckTime = 0

                        // 조회 시작 날짜, 시간 추가
                        val timeInMillis = Calendar.getInstance().timeInMillis
                        // Today's query is appended, but the head of the queue is what gets sent,
                        // so older pending queries go first. The query is History; plus yyyyMMdd,
                        // 16 characters, the same length as a reply header, which lets
                        // checkHistoryQuery match replies to queries.
                        it.historyQueryList.add("History;${SimpleDateFormat("yyyyMMdd").format(timeInMillis)}")
                        it.queryStartTime = timeInMillis

                        write(it.historyQueryList[0])
                    }
                }
                msg.contains("History") -> {
                    val size = data.size
                    state?.log?.let {
                        it.value = "History => size: $size, data -> ${data.toHex()}"
                    }

                    // The first 16 bytes are the header, which echoes the query text; shorter
                    // payloads use all their bytes.
                    val header: String =
                        if (data.size >= 16) String(data.copyOfRange(0, 16), Charsets.UTF_8)
                        else String(data, Charsets.UTF_8)

                    println("leetek_log:: History size=$size, msg=$msg")
                    // Binary layout when longer than 24 bytes: bytes 16–17 hold the year, 18 the
                    // month, 19 the day, 20–22 the time, 23–24 the exchange count, and the
                    // detection records run from byte 25 on. A reply that contains No Date, or has
                    // 24 bytes or fewer, takes the header-only branch.
                    if (size > 24 && !msg.contains("No Date")) {
                        val fields = data.copyOfRange(16, 25)
                        val year = parsingValue(fields[0], fields[1])
                        val month = fields[2]
                        val day = fields[3]
                        val hour = fields[4]
                        val minute = fields[5]
                        val second = fields[6]
                        val exchangesCount = parsingValue(fields[7], fields[8])
                        println("leetek_log:: date: ${year.toInt()}-${month.toInt()}-${day.toInt()} ${hour.toInt()}:${minute.toInt()}:${second.toInt()} -> 교환횟수: ${exchangesCount.toInt()}")

                        // Title and date key are zero-padded, so month 3 becomes 03 and the key
                        // has eight digits like the header's date.
                        val title = "${
                            String.format("%04d", year.toInt())
                        }년 ${
                            String.format("%02d", month.toInt())
                        }월 ${
                            String.format("%02d", day.toInt())
                        }일 - 교환 횟수 : ${exchangesCount}회"
                        // The remaining bytes are kept as the day's record list, which
                        // updateHistory reads six bytes per record.
                        val list = data.copyOfRange(25, data.size)

                        updateHistory("${
                            String.format("%04d", year.toInt())
                        }${
                            String.format("%02d", month.toInt())
                        }${
                            String.format("%02d", day.toInt())
                        }", title, list)
                    } else {
                        // History; fills characters 0–7, so 8–11 are the year, 12–13 the month and
                        // 14–15 the day; this branch needs a full 16-character header.
                        val year = header.substring(8, 12)
                        val month = header.substring(12, 14)
                        val day = header.substring(14, 16)
                        // Days without data are still stored, with zero exchanges and an empty
                        // record list.
                        val exchangesCountStr = "0"
                        val title = "${year}년 ${month}월 ${day}일 - 교환 횟수 : ${exchangesCountStr}회"

                        updateHistory(
                            year + month + day,
                            title,
                            byteArrayOf()
                        )
                    }

                    // Runs for both branches, removing the answered query and sending the next
                    // one.
                    checkHistoryQuery(header)
                }
                msg.contains("Cur") -> {
                    // Snapshot of the field for this branch.
                    val state = state
                    // A nonzero rtcCheckTime means the time sync is still unacknowledged; it is
                    // resent on a Cur line once more than 5000 ms have passed since the last send,
                    // and the clock then restarts.
                    if (state?.rtcCheckTime != 0L) {
                        val timeInMillis = Calendar.getInstance().timeInMillis
                        if (timeInMillis - (state?.rtcCheckTime ?: 0L) > 5000) {
                            state?.rtcCheckTime = timeInMillis
                            write("Time;${SimpleDateFormat("yyyyMMddHHmmss").format(timeInMillis)}")
                        }
                    }

                    // A history query unanswered for more than 15000 ms is sent again from the
                    // head of the queue; an empty queue ends the watch by zeroing queryStartTime.
                    if (state?.queryStartTime != 0L) {
                        val timeInMillis = Calendar.getInstance().timeInMillis
                        if (timeInMillis - (state?.queryStartTime ?: 0L) > 15000) {
                            state?.historyQueryList?.let {
                                if (it.size > 0) {
                                    write(it[0])
                                    state?.queryStartTime = Calendar.getInstance().timeInMillis
                                    state?.sendHistoryQuery()
                                } else {
                                    state?.queryStartTime = 0
                                }
                            }
                        }
                    }

                    curParsing(msg)
                }
            }
        }
    }

    /**
     * Last history title handled by updateHistory, so a repeated reply for the same day and count
     * is ignored; cleared after each successful write.
     */
    private var preTitle: String = ""

    /**
     * Parses a colon-separated status line that must split into exactly 13 fields beginning with
     * Cur. For example, Cur:120:3:80:1:10:Set:1:2:1:1:5:0 gives sensor value 120, exchange count
     * 3, battery 80, operation status 1, alarm 1 with no multiple alarm, then five settings. A
     * non-numeric field throws NumberFormatException, which is not caught here.
     */
    private fun curParsing(msg: String) {
        println("leetek_log:: curParsing:: $msg")
        val list = msg.split(":")
        if (list.size != 13) return
        if (list[0] != "Cur") return

        /// 파싱 시작 ///
        val state = state

        // 센서 데이터 업데이트 여부 판단
        var isUpdate = false

        // 센서값 업데이트
        val sensorValue = list[1].toInt()
        val isNotSame = sensorValue != state?.sensorValue?.value
        if (isNotSame || isUpdate) {
            isUpdate = true
        }
        state?.setSensorValue(sensorValue)

        // 교환정보
        val exchangesCount = list[2].toInt()
        // isUpdate stays true once set; each comparison matters only while it is still false.
        if (isUpdate || exchangesCount != state?.exchangesCount?.value) {
            isUpdate = true
        }
        state?.setExchangesCount(exchangesCount)

        // 배터리잔량
        val batteryLevel = list[3].toInt()
        if (isUpdate || batteryLevel != state?.batteryLevel?.value) {
            isUpdate = true
        }
        state?.setBatteryLevel(batteryLevel)

        // 센서동작유무
        val sensorOperationStatus = list[4].toInt()
        if (isUpdate || sensorOperationStatus != state?.sensorOperationStatus?.value) {
            isUpdate = true
        }
        state?.setSensorOperationStatus(sensorOperationStatus)

        // 감지알람 (첫 글자)
        val sensorAlarmStatus = list[5].substring(0, 1).toInt()
        // Only a change of the alarm digit acts: 1 stores a new defecation row and raises the
        // dialog and the notification, while any other value stamps a clear time on the latest row
        // and closes the dialog.
        if (sensorAlarmStatus != state?.sensorAlarmStatus?.value) {
            // 이전 알람 상태가 -1이면 이력 저장과 팝업 처리를 하지 않음
            if (state?.sensorAlarmStatus?.value != -1) {
                val timeInMillis = Calendar.getInstance().timeInMillis
                if (sensorAlarmStatus == 1) {
                    // 배변 감지 이력 저장
                    AppDatabase.getInstance(App.instance)?.defecationDao()
                        ?.insert(
                            TblDefecation(
                                0,
                                databaseDateFormat.format(timeInMillis),
                                "",
                                sensorValue
                            )
                        )

                    // 배변 감지 팝업 노출
                    App.instance.showDialog(2)
                    detection()
                } else {
                    // With no stored rows, nothing is updated.
                    val lastDefecation =
                        AppDatabase.getInstance(App.instance)?.defecationDao()?.getLast()
                    if (lastDefecation != null) {
                        lastDefecation.clearDate = databaseDateFormat.format(timeInMillis)
                        AppDatabase.getInstance(App.instance)?.defecationDao()
                            ?.update(lastDefecation)
                    }

                    // 배변 감지 팝업 닫기
                    App.instance.showDialog(3)
                }
            }
            // The new digit is stored even when the previous value was -1, so only that first
            // change is silent.
            isUpdate = true
            state?.setSensorAlarmStatus(sensorAlarmStatus)
        }

        // 다중알람 확인 (두 번째 글자)
        if (list[5].length > 1) {
            // A second character of 1 raises the dialog on every status line that carries it, not
            // only when it changes.
            if (list[5].substring(1, 2).toInt() == 1) {
                App.instance.showDialog(5)
            }
        }

        // 센서 값이 변화되었다면 관련 DB 추가
        if (isUpdate) {
            // One sensor row is written per changed status line, timestamped with
            // databaseDateFormat.
            AppDatabase.getInstance(App.context())?.sensorDao()
                ?.insert(
                    TblSensor(
                        databaseDateFormat.format(Calendar.getInstance().timeInMillis),
                        sensorValue,
                        exchangesCount,
                        batteryLevel,
                        sensorOperationStatus,
                        sensorAlarmStatus
                    )
                )
        }

        // Settings follow only when field 6 is Set; otherwise parsing stops after the live values
        // and isProgress is left as it is.
        if (list[6] != "Set") return

        // 배변유무기반센서 알람음
        val basedOnDefecationSensor = list[7].toInt()
        state?.basedOnDefecationSensor = basedOnDefecationSensor

        // 센서 알람 인식 횟수
        val sensorAlarmRecognitionCount = list[8].toInt()
        state?.sensorAlarmRecognitionCount = sensorAlarmRecognitionCount

        // 배변감지음
        val defecationSound = list[9].toInt()
        state?.defecationSound = defecationSound

        // 분실 알람음
        val lostAlarmSound = list[10].toInt()
        state?.lostAlarmSound = lostAlarmSound

        // 알람 볼륨
        val emergencyBellVolume = list[11].toInt()
        state?.emergencyBellVolume = emergencyBellVolume

        // Ends the progress state unless a history inquiry is running; in that case
        // checkHistoryQuery ends it once the queue empties.
        if (state?.isHistoryInquiry?.value == false) {
            state?.isProgress?.value = false
        }
    }

    /**
     * With no GATT it still marks the state disconnected and, unless exit is true, arms a 5-second
     * reconnect; the connection, service discovery and write failure paths all end here.
     */
    fun disconnectGattServer(exit: Boolean = false) {
        println("leetek_log:: disconnectGattServer")
        bluetoothGatt?.disconnect()
        bluetoothGatt?.close()
        // Clearing the shared reference lets bluetoothDiscovery scan again instead of treating the
        // link as up.
        bluetoothGatt = null
        state?.setIsConnected(false)
        if (!exit) reConnection(5)
    }

    fun write(value: String) {
        println("leetek_log:: write:: $value")
        // Does nothing while no GATT is open.
        bluetoothGatt?.let { gatt ->
            val characteristic = BluetoothUtils.findCommandCharacteristic(gatt)
            // Without a command characteristic, the link is dropped and a reconnect is armed.
            if (characteristic == null) {
                println("leetek_log:: Unable to find cmd characteristic")
                disconnectGattServer()
                return
            }
            // The string is stored as the characteristic's bytes; a true result only means the
            // write was started, and the outcome arrives in onCharacteristicWrite.
            characteristic.setValue(value)
            val success = gatt.writeCharacteristic(characteristic)
            if (!success) {
                println("leetek_log:: Failed to write command")
            }
        }
    }

    /**
     * Linear scan of historyList by date; returns false when state or the list is null.
     */
    private fun checkContainsHistory(history: History): Boolean {
        val list = state?.historyList
        list?.forEach {
            if (it.date == history.date) {
                return true
            }
        }
        return false
    }

    /**
     * Returns the first entry with that date, or null.
     */
    private fun findHistory(date: String): History? {
        val list = state?.historyList
        list?.forEach {
            if (it.date == date) {
                return it
            }
        }
        return null
    }

    inner class LocalBinder : Binder() {
        fun getService(): BluetoothLeService{
            return this@BluetoothLeService
        }
    }

    /**
     * Stores one day's history. A longer record list replaces the existing entry for that date, a
     * shorter or equal one leaves it in place, and a new date is added and counted in
     * historyUpdated. When todayHistory is false, it then derives the detection timers from the
     * first six-byte record.
     */
    private fun updateHistory(date: String, title: String, list: ByteArray) {
        // A repeated title, meaning the same day and count, is dropped until a successful write
        // clears preTitle.
        if (title == preTitle) return
        preTitle = title
        val history = findHistory(date)
        if (history != null) {
            // Replacing resets todayHistory so the timers are rebuilt from the longer list.
            if (history.list.size < list.size) {
                state?.historyList?.remove(history)
                state?.todayHistory = false
            }
        }

        val newHistory = History(date, title, list)
        if (!checkContainsHistory(newHistory)) {
            state?.historyList?.add(newHistory)
            state?.historyUpdated?.let { it.value = it.value + 1 }
        }

        // 금일 히스토리가 있는 경우 해당 데이터에서 배변감지 시간 가져옴
        if (state?.todayHistory == false) {
            println("leetek_log:: detectTimeSetting")
            state?.todayHistory = true
            var hour = 0.toByte()
            var minute = 0.toByte()
            var second = 0.toByte()
            var clearHour = 0.toByte()
            var clearMinute = 0.toByte()
            var clearSecond = 0.toByte()
            var recordsRead = 0
            var cal: Calendar
            // 6바이트 단위 기록 중 첫 번째 기록만 사용, 불완전한 기록을 만나면 중단
            for (i in list.indices step 6) {
                // Only the first record is read. If fewer than six bytes remain for it, the method
                // returns with todayHistory already true and the timers untouched. An empty list
                // skips the loop and leaves every time at 0.
                if (recordsRead > 0) break
                if (i + 5 >= list.size) return
                hour = list[i]
                minute = list[i + 1]
                second = list[i + 2]

                clearHour = list[i + 3]
                clearMinute = list[i + 4]
                clearSecond = list[i + 5]

                println("leetek_log:: detectTimer -> ${
                    hour.toInt()
                }-${
                    minute.toInt()
                }-${
                    second.toInt()
                } -> ${clearHour.toInt()}-${
                    clearMinute.toInt()
                }-${clearSecond.toInt()}")
                recordsRead++
            }

            // Starts from now, so only the hour, minute and second are replaced and the date stays
            // today.
            cal = Calendar.getInstance()
            // A clear hour other than 24 uses the clear time: detectionClearAfterTimer gets the
            // seconds since then (a clear time 90 s ago gives 90), and detectionAfterTimer gets
            // -100. Otherwise the detection time is used with the two roles swapped. With an empty
            // list the clear branch runs with 00:00:00 today.
            if (clearHour.toInt() != 24) {
                cal[Calendar.HOUR_OF_DAY] = clearHour.toInt()
                cal[Calendar.MINUTE] = clearMinute.toInt()
                cal[Calendar.SECOND] = clearSecond.toInt()
                println(
                    "leetek_log:: history detectionClearTime -> ${clearHour.toInt()}, ${clearMinute.toInt()}, ${
                        clearSecond.toInt()
                    } ${SimpleDateFormat("yyyMMdd HHmmss").format(cal.timeInMillis)}"
                )
                state?.detectionAfterTimer?.let {
                    it.value = -100
                }
                state?.detectionClearAfterTimer?.let {
                    it.value = ((Calendar.getInstance().timeInMillis - cal.timeInMillis) / 1000).toInt()
                }
                state?.detectionClearTime = cal.timeInMillis
            } else {
                cal[Calendar.HOUR_OF_DAY] = hour.toInt()
                cal[Calendar.MINUTE] = minute.toInt()
                cal[Calendar.SECOND] = second.toInt()
                println(
                    "leetek_log:: history detectionTime -> ${hour.toInt()}, ${minute.toInt()}, ${
                        second.toInt()
                    } ${SimpleDateFormat("yyyMMdd HHmmss").format(cal.timeInMillis)}"
                )
                state?.detectionClearAfterTimer?.let {
                    it.value = -100
                }
                state?.detectionAfterTimer?.let {
                    it.value = ((Calendar.getInstance().timeInMillis - cal.timeInMillis) / 1000).toInt()
                }
                state?.detectionTime = cal.timeInMillis
            }
        }
    }

    /**
     * title is the 16-character reply header and is removed from the queue by exact match. The
     * next query then goes out with a fresh queryStartTime; when the queue is empty, progress ends
     * and the 15-second watch in the Cur branch stops.
     */
    private fun checkHistoryQuery(title: String) {
        state?.let {
            // 받은 데이터에 해당하는 항목을 삭제하고 list에 남아있는 항목이 있다면 history 요청을 보냄
            it.historyQueryList?.let { list ->
                list.remove(title)
                if (list.size > 0) {
                    write(list[0])
                    it.queryStartTime = Calendar.getInstance().timeInMillis
                    it.sendHistoryQuery()
                } else {
                    it.isProgress.value = false
                    it.queryStartTime = 0
                }
            }
        }
    }
}
