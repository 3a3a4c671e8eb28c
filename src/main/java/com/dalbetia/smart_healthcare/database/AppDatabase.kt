/*
 * Room database over tbl_defecation and tbl_sensor, reached through its two DAO accessors;
 * getInstance builds one instance on the first call and returns that same object afterwards.
 */
package com.dalbetia.smart_healthcare.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [TblDefecation::class, TblSensor::class], version = 1)
abstract class AppDatabase : RoomDatabase() {
    abstract fun defecationDao(): TblDefecationDao
    abstract fun sensorDao(): TblSensorDao

    companion object {
        private var instance: AppDatabase? = null

        fun getInstance(context: Context): AppDatabase? {
            if(instance == null) {
                // The application context is used so the cached instance keeps no Activity alive.
                instance = Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "database=smart_healthcare")
                    .allowMainThreadQueries()
                    .build()
            }

            return instance
        }
    }
}
