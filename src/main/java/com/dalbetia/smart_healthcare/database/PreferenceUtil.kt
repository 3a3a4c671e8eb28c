/*
 * Typed settings store over the private SharedPreferences file "healthcare". Each property keeps
 * an in-memory copy whose starting sentinel ("" for text, -1 for numbers, null for isLog) means
 * not yet loaded, and the getter reads the stored value, or a per-key default, only while the copy
 * holds that sentinel. Setters update the copy and write through with apply(). reSet pushes
 * default values back through the same setters. Each instance has its own cache, so once it has
 * loaded a value it does not see writes made through another instance.
 */
package com.dalbetia.smart_healthcare.database

import android.content.Context

class PreferenceUtil (context: Context) {
    private val prefs = context.getSharedPreferences("healthcare", Context.MODE_PRIVATE)

    /**
     * Nullable only to mark the unloaded state; the first read loads the stored flag, false when
     * the key is absent.
     */
    var isLog: Boolean? = null
    get() {
        if(field == null) {
            field = getBoolean("isLog", false)
        }
        return field
    }
    set(value) {
        field = value
        // Assigning null throws NullPointerException here, after the cache has already been set to
        // null.
        setBoolean("isLog", value!!)
    }

    /**
     * Assigning "" stores "" and leaves the cache at its sentinel, so the next read reloads the
     * stored "". The "-" default appears only while the key has never been written.
     */
    var deviceName: String = ""
        get() {
            if(field == "") {
                field = getString("deviceName", "-")
            }
            return field
        }
        set(value) {
            field = value
            setString("deviceName", value)
        }

    var deviceAddress: String = ""
        get() {
            if(field == "") {
                field = getString("deviceAddress", "")
            }
            return field
        }
        set(value) {
            field = value
            setString("deviceAddress", value)
        }

    var name: String = ""
        get() {
            if(field == "") {
                field = getString("name", "")
            }
            return field
        }
        set(value) {
            field = value
            setString("name", value)
        }

    var birthDay: String = ""
        get() {
            if(field == "") {
                field = getString("birthDay", "")
            }
            return field
        }
        set(value) {
            field = value
            setString("birthDay", value)
        }

    /**
     * Unlike the counters below, this setter writes even when the value is unchanged.
     */
    var gender: Int = -1
        get() {
            if(field == -1) {
                field = getInt("gender", 0)
            }
            return field
        }
        set(value) {
            field = value
            setInt("gender", value)
        }

    var sensorValue: Int = -1
        get() {
            if(field == -1) {
                field = getInt("sensorValue", 0)
            }
            return field
        }
        set(value) {
            // Skips the write when the value equals the cached copy. That copy is -1 until the
            // first read, so assigning -1 before any read stores nothing, and any other value
            // always writes.
            if(field == value) return
            field = value
            setInt("sensorValue", value)
        }

    var exchangesCount: Int = -1
        get() {
            if(field == -1) {
                field = getInt("exchangesCount", 0)
            }
            return field
        }
        set(value) {
            if(field == value) return
            field = value
            setInt("exchangesCount", value)
        }

    var batteryLevel: Int = -1
        get() {
            if(field == -1) {
                field = getInt("batteryLevel", 0)
            }
            return field
        }
        set(value) {
            if(field == value) return
            field = value
            setInt("batteryLevel", value)
        }

    var sensorOperationStatus: Int = -1
        get() {
            if(field == -1) {
                field = getInt("sensorOperationStatus", 0)
            }
            return field
        }
        set(value) {
            if(field == value) return
            field = value
            setInt("sensorOperationStatus", value)
        }

    var sensorAlarmStatus: Int = -1
        get() {
            if(field == -1) {
                field = getInt("sensorAlarmStatus", 0)
            }
            return field
        }
        set(value) {
            if(field == value) return
            field = value
            setInt("sensorAlarmStatus", value)
        }

    /*** 偵測時數 ***/
    var detectionTime: Long = -1
        get() {
            // Same lazy load as the Int properties: -1L marks the unloaded cache, and 0 is
            // returned when the key is absent.
            if(field == -1L) {
                field = getLong("detectionTime", 0L)
            }
            return field
        }
        set(value) {
            if(field == value) return
            field = value
            setLong("detectionTime", value)
        }

    /*** 清除警報的時數 ***/
    var detectionClearTime: Long = -1
        get() {
            if(field == -1L) {
                field = getLong("detectionClearTime", 0L)
            }
            return field
        }
        set(value) {
            if(field == value) return
            field = value
            setLong("detectionClearTime", value)
        }

    /*** 以排出感測器的判斷值 : 預設為 500 ***/
    var basedOnDefecationSensor: Int = -1
        get() {
            // Falls back to 500 when the key is absent, the same value reSet stores.
            if(field == -1) {
                field = getInt("basedOnDefecationSensor", 500)
            }
            return field
        }
        set(value) {
            if(field == value) return
            field = value
            setInt("basedOnDefecationSensor", value)
        }

    /*** 感測器警報辨識次數 ***/
    var sensorAlarmRecognitionCount: Int = -1
        get() {
            if(field == -1) {
                field = getInt("sensorAlarmRecognitionCount", 3)
            }
            return field
        }
        set(value) {
            if(field == value) return
            field = value
            setInt("sensorAlarmRecognitionCount", value)
        }

    var defecationSound: Int = -1
        get() {
            if(field == -1) {
                field = getInt("defecationSound", 0)
            }
            return field
        }
        set(value) {
            if(field == value) return
            field = value
            setInt("defecationSound", value)
        }

    var lostAlarmSound: Int = -1
        get() {
            if(field == -1) {
                field = getInt("lostAlarmSound", 0)
            }
            return field
        }
        set(value) {
            if(field == value) return
            field = value
            setInt("lostAlarmSound", value)
        }

    var emergencyBellVolume: Int = -1
        get() {
            if(field == -1) {
                field = getInt("emergencyBellVolume", 3)
            }
            return field
        }
        set(value) {
            if(field == value) return
            field = value
            setInt("emergencyBellVolume", value)
        }

    /**
     * Writes defaults for every property except isLog, which keeps its value. Numeric setters skip
     * values equal to the cache, so batteryLevel already read as 0 is not rewritten, while one
     * cached at 80 gets 0 stored. deviceName is stored as "", not its "-" read default.
     */
    fun reSet() {
        deviceName = ""
        deviceAddress = ""
        name = ""
        birthDay = ""
        gender = 0
        sensorValue = 0
        exchangesCount = 0
        batteryLevel = 0
        sensorOperationStatus = 0
        sensorAlarmStatus = 0
        detectionTime = 0
        detectionClearTime = 0
        basedOnDefecationSensor = 500
        sensorAlarmRecognitionCount = 3
        defecationSound = 0
        lostAlarmSound = 0
        emergencyBellVolume = 3
    }

    private fun getString(key: String, defValue: String): String {
        // SharedPreferences.getString returns a nullable String; the template turns a null result
        // into the text "null" so the return type can be non-null.
        return "${prefs.getString(key, defValue)}"
    }

    private fun setString(key: String, value: String) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so callers do not block.
        prefs.edit().putString(key, value).apply()
    }

    private fun getInt(key: String, defValue: Int): Int {
        return prefs.getInt(key, defValue)
    }

    private fun setInt(key: String, value: Int) {
        prefs.edit().putInt(key, value).apply()
    }

    private fun getFloat(key: String, defValue: Float): Float {
        return prefs.getFloat(key, defValue)
    }

    private fun setFloat(key: String, value: Float) {
        prefs.edit().putFloat(key, value).apply()
    }

    private fun getLong(key: String, defValue: Long): Long {
        return prefs.getLong(key, defValue)
    }

    private fun setLong(key: String, value: Long) {
        prefs.edit().putLong(key, value).apply()
    }

    private fun getBoolean(key: String, defValue: Boolean): Boolean {
        return prefs.getBoolean(key, defValue)
    }

    private fun setBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }
}
