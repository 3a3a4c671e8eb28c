/*
 * Adds sensor snapshots and reads those whose date text falls inclusively between two bounds,
 * oldest first.
 */
package com.dalbetia.smart_healthcare.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface TblSensorDao {
    @Insert
    fun insert(sensor: TblSensor): Long

    @Query("SELECT * FROM tbl_sensor WHERE date between :start and :end ORDER BY date")
    fun getList(start: String, end: String): List<TblSensor>
}
