/*
 * Row of tbl_defecation: occurrence and clear times as text plus a sensor reading; sn is assigned
 * on insert when left at 0.
 */
package com.dalbetia.smart_healthcare.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "tbl_defecation")
data class TblDefecation(
	/*** 流水號 ***/
    @PrimaryKey(autoGenerate = true) var sn: Int = 0,
    @ColumnInfo(name = "occur_date") var occurDate: String,
    var clearDate: String,
    var sensorValue: Int
)
