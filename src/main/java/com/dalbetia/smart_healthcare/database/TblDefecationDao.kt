/*
 * Reads and writes tbl_defecation; getTrend groups rows by the day SQLite's date() extracts from
 * occur_date, one ExportTrend per day.
 */
package com.dalbetia.smart_healthcare.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface TblDefecationDao {
    @Insert
    fun insert(defecation: TblDefecation): Long

    @Update
    fun update(defecation: TblDefecation)

    /**
     * Bounds are inclusive and compared as text, so they need occur_date's format.
     */
    @Query("SELECT * FROM tbl_defecation WHERE occur_date between :start and :end ORDER BY occur_date")
    fun getList(start: String, end: String): List<TblDefecation>

	/**
	 * Newest row by occur_date text order, or null when the table is empty.
	 */
	@Query("SELECT * FROM tbl_defecation ORDER BY occur_date Desc LIMIT 1")
	fun getLast(): TblDefecation?

    //for trend use
    @Query("SELECT COUNT(*) AS count, date(occur_date) AS subDate FROM tbl_defecation WHERE date(occur_date) between :startDate AND :endDate GROUP BY date(occur_date) ORDER BY date(occur_date)")
    fun getTrend(startDate: String, endDate: String): List<ExportTrend>
}
