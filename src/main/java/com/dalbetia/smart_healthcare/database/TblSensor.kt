/*
 * One sensor snapshot per row, keyed by its date text; inserting a duplicate date fails.
 */
package com.dalbetia.smart_healthcare.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "tbl_sensor")
data class TblSensor(
    @PrimaryKey var date: String,
    var value: Int,
    var exchangesCount: Int,
    var batteryLevel: Int,
    var operationStatus: Int,
    var alarmStatus: Int
)
