// Stand-in for the bed-side LTLF defecation sensor, a Bluetooth LE device that is not rebuilt here.
// It sits on Robolectric's Bluetooth shadows: discovery finds it while it is in range, it accepts a
// GATT connection, takes commands on a writable characteristic and answers on a notifying one.
// Every answer is computed from its own state (clock, readings, settings, detection events) and the
// request. Used by the tests and by the start (stubs/start).
package stubs

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.UUID
import org.robolectric.Shadows.shadowOf

class LtlfSensor(
    private val context: Context,
    val name: String = "LTLF-0001",
    val address: String = "0C:1A:10:00:00:01"
) {
    /** One detection; clearedAt is null while it lasts. Times are on the sensor's clock. */
    class Event(val detectedAt: Long, var clearedAt: Long? = null)

    private val handler = Handler(Looper.getMainLooper())
    private val adapter: BluetoothAdapter = context.getSystemService(BluetoothManager::class.java)!!.adapter
    val device: BluetoothDevice = adapter.getRemoteDevice(address)

    // Readings and settings, reported in every Cur message.
    var sensorValue = 120
    var battery = 90
    var operation = 1
    var lowBattery = false
    var level = 5
    var count = 3
    var sound = 0
    var lost = 0
    var volume = 3
    var bellRinging = false
        private set
    val events = mutableListOf<Event>()

    /** Commands as they arrived, oldest first. */
    val received = mutableListOf<String>()

    /** History queries left unanswered, as when a reply is lost on the air. */
    var historyRepliesToDrop = 0

    /** Refuses written commands with a GATT error, as a sensor in trouble does. */
    var refuseWrites = false

    private var clockOffset = 0L
    private var gatt: BluetoothGatt? = null
    private var appCallback: BluetoothGattCallback? = null
    private var subscribed = false
    private var advertising = false

    private val service = BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY)
    private val status = BluetoothGattCharacteristic(
        STATUS, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ
    )
    private val command = BluetoothGattCharacteristic(
        COMMAND, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE
    )

    init {
        status.addDescriptor(BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE))
        service.addCharacteristic(status)
        service.addCharacteristic(command)
        shadowOf(device).setName(name)
        shadowOf(device).setGattConnectionInterceptor { accept(it) }
    }

    val isConnected get() = gatt?.let { !shadowOf(it).isClosed } == true

    /** The sensor's own clock, set by the Time command. */
    fun now(): Long = System.currentTimeMillis() + clockOffset

    /** Advertises once a second; a discovering adapter then reports it as found. */
    fun inRange() {
        if (advertising) return
        advertising = true
        handler.post(object : Runnable {
            override fun run() {
                if (!advertising) return
                if (adapter.isEnabled && adapter.isDiscovering) {
                    context.sendBroadcast(
                        Intent(BluetoothDevice.ACTION_FOUND)
                            .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                            .putExtra(BluetoothDevice.EXTRA_NAME, name)
                    )
                }
                handler.postDelayed(this, 1000)
            }
        })
    }

    /** Stops advertising and drops the link, as when the sensor leaves the room. */
    fun outOfRange() {
        advertising = false
        val link = gatt ?: return
        gatt = null
        subscribed = false
        appCallback?.onConnectionStateChange(link, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED)
    }

    fun detect() {
        if (isDetected) return
        events.add(Event(now()))
        bellRinging = true
        sendStatus()
    }

    fun clear() {
        events.lastOrNull()?.let { if (it.clearedAt == null) it.clearedAt = now() }
        bellRinging = false
        sendStatus()
    }

    fun setBattery(percent: Int, low: Boolean = percent < 20) {
        battery = percent
        lowBattery = low
        sendStatus()
    }

    /** The sensor reports that its probe was taken off. */
    fun loseProbe() {
        send("Error:Lost Sensor".toByteArray())
    }

    val isDetected get() = events.isNotEmpty() && events.last().clearedAt == null

    /** Cur:<sensor>:<exchanges>:<battery%>:<operation>:<alarm flags>:Set:<level*100>:<count>:<sound>:<lost>:<volume>:<bell> */
    fun cur(): String {
        val flags = "${if (isDetected) 1 else 0}${if (lowBattery) 1 else 0}"
        return "Cur:$sensorValue:${exchanges(day(now()))}:$battery:$operation:$flags:Set:${level * 100}:$count:" +
            "$sound:$lost:$volume:${if (bellRinging) 1 else 0}"
    }

    fun sendStatus() = send(cur().toByteArray())

    private fun day(time: Long) = SimpleDateFormat("yyyyMMdd").format(time)

    /** An exchange is a detection that was cleared; the count is per day of detection. */
    private fun exchanges(day: String) = events.count { day(it.detectedAt) == day && it.clearedAt != null }

    private fun accept(link: BluetoothGatt) {
        val shadow = shadowOf(link)
        shadow.addDiscoverableService(service)
        shadow.allowCharacteristicNotification(status)
        appCallback = shadow.gattCallback
        shadow.setGattCallback(Relay())
        gatt = link
        subscribed = false
        handler.post {
            appCallback?.onConnectionStateChange(link, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
        }
    }

    /** Sits between the phone's GATT and the app's callback, as the sensor's end of the link. */
    private inner class Relay : BluetoothGattCallback() {
        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            appCallback?.onServicesDiscovered(gatt, status)
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            if (descriptor.uuid == CCC) {
                subscribed = descriptor.value?.contentEquals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE) == false
            }
            handler.post { appCallback?.onDescriptorWrite(gatt, descriptor, status) }
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            val text = String(characteristic.value ?: byteArrayOf())
            val refused = refuseWrites
            handler.post {
                appCallback?.onCharacteristicWrite(gatt, characteristic, if (refused) BluetoothGatt.GATT_WRITE_NOT_PERMITTED else status)
                if (!refused) answer(text)
            }
        }
    }

    private fun answer(text: String) {
        received.add(text)
        val name = text.substringBefore(';')
        val value = text.substringAfter(';', "")
        when (name) {
            "Time" -> {
                SimpleDateFormat("yyyyMMddHHmmss").parse(value)?.let { clockOffset = it.time - System.currentTimeMillis() }
                send("Time;${cur()}".toByteArray())
            }
            "History" -> {
                if (historyRepliesToDrop > 0) {
                    historyRepliesToDrop--
                    return
                }
                send(history(value))
            }
            "Level" -> settings { level = value.toInt() }
            "Detect" -> settings { count = value.toInt() }
            "Sound" -> settings { sound = value.toInt() }
            "Lost" -> settings { lost = value.toInt() }
            "Vol" -> settings { volume = value.toInt() }
            "Bellstop" -> settings { if (value == "1") bellRinging = false }
        }
    }

    private fun settings(change: () -> Unit) {
        change()
        sendStatus()
    }

    /**
     * "History;yyyyMMdd", then the day's year (2 bytes, big-endian), month and day, the hour, minute
     * and second of the sensor's clock, the day's exchange count (2 bytes) and up to 30 six-byte records (detection
     * h/m/s, clear h/m/s, 24/60/60 while not cleared); "No Date" after the header for a day without
     * events.
     */
    fun history(day: String): ByteArray {
        val out = ByteArrayOutputStream()
        out.write("History;$day".toByteArray())
        val dayEvents = events.filter { day(it.detectedAt) == day }
        if (dayEvents.isEmpty()) {
            out.write("No Date".toByteArray())
            return out.toByteArray()
        }
        val clock = Calendar.getInstance().apply { timeInMillis = now() }
        val year = day.substring(0, 4).toInt()
        val exchanges = exchanges(day)
        out.write(byteArrayOf(
            (year shr 8).toByte(), year.toByte(), day.substring(4, 6).toInt().toByte(),
            day.substring(6, 8).toInt().toByte(), clock[Calendar.HOUR_OF_DAY].toByte(),
            clock[Calendar.MINUTE].toByte(), clock[Calendar.SECOND].toByte(),
            (exchanges shr 8).toByte(), exchanges.toByte()
        ))
        for (event in dayEvents.take(30)) {
            out.write(timeBytes(event.detectedAt))
            out.write(event.clearedAt?.let { timeBytes(it) } ?: byteArrayOf(24, 60, 60))
        }
        return out.toByteArray()
    }

    private fun timeBytes(time: Long): ByteArray {
        val c = Calendar.getInstance().apply { timeInMillis = time }
        return byteArrayOf(c[Calendar.HOUR_OF_DAY].toByte(), c[Calendar.MINUTE].toByte(), c[Calendar.SECOND].toByte())
    }

    /** Sends bytes on the notifying characteristic, when the app has subscribed to it. */
    fun send(bytes: ByteArray) {
        val link = gatt ?: return
        if (!isConnected || !subscribed) return
        handler.post {
            status.value = bytes
            appCallback?.onCharacteristicChanged(link, status, bytes)
        }
    }

    companion object {
        val SERVICE: UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb")
        val STATUS: UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb")
        val COMMAND: UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb")
        val CCC: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }
}
