/*
 * Writes and reads tbl_sensor rows, at most one per date string, through the shared RoomDatabase.
 * insert binds a TblSensor's six fields into a prepared statement and runs it in its own
 * transaction. getList returns the rows whose date falls in an inclusive text range, in date
 * order, and always closes its cursor and releases the pooled statement.
 */
package com.dalbetia.smart_healthcare.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TblSensorDao_Impl implements TblSensorDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<TblSensor> __insertionAdapterOfTblSensor;

    public TblSensorDao_Impl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfTblSensor = new EntityInsertionAdapter<TblSensor>(__db) {
            @Override // androidx.room.EntityInsertionAdapter
            protected String createQuery() {
                // fld_date is the primary key and the insert uses OR ABORT, so a second reading
                // for a stored date throws a constraint exception. The transaction then rolls
                // back, and the existing row is kept.
                return "INSERT OR ABORT INTO `tbl_sensor` (`fld_date`,`fld_value`,`fld_exchanges_count`,`fld_battery_level`,`fld_operation_status`,`fld_alarm_status`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, TblSensor value) {
                // Only the date can be null on the Java side, and binding NULL to the NOT NULL key
                // aborts the insert.
                if (value.getDate() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getDate());
                }
                // The five int fields follow in column order, widened to long.
                statement.bindLong(2, value.getValue());
                statement.bindLong(3, value.getExchangesCount());
                statement.bindLong(4, value.getBatteryLevel());
                statement.bindLong(5, value.getOperationStatus());
                statement.bindLong(6, value.getAlarmStatus());
            }
        };
    }

    @Override // com.dalbetia.smart_healthcare.database.TblSensorDao
    public long insert(TblSensor tblSensor) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Returns the SQLite rowid of the new row, which is separate from the text date key.
            long _result = this.__insertionAdapterOfTblSensor.insertAndReturnId(tblSensor);
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override // com.dalbetia.smart_healthcare.database.TblSensorDao
    public List<TblSensor> getList(String sDate, String eDate) {
        // Both bounds are inclusive and compared as text, so they must use the same format as the
        // stored dates. A null bound makes BETWEEN match nothing.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM tbl_sensor WHERE fld_date BETWEEN ? AND ? ORDER BY fld_date", 2);
        if (sDate == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, sDate);
        }
        if (eDate == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, eDate);
        }
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            // Column positions are looked up by name because of SELECT *. A missing column throws.
            int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "fld_date");
            int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "fld_value");
            int _cursorIndexOfExchangesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "fld_exchanges_count");
            int _cursorIndexOfBatteryLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "fld_battery_level");
            int _cursorIndexOfOperationStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "fld_operation_status");
            int _cursorIndexOfAlarmStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "fld_alarm_status");
            List<TblSensor> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                TblSensor _item = new TblSensor(_cursor.isNull(_cursorIndexOfDate) ? null : _cursor.getString(_cursorIndexOfDate), _cursor.getInt(_cursorIndexOfValue), _cursor.getInt(_cursorIndexOfExchangesCount), _cursor.getInt(_cursorIndexOfBatteryLevel), _cursor.getInt(_cursorIndexOfOperationStatus), _cursor.getInt(_cursorIndexOfAlarmStatus));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns an empty list because every field is a String or an int, so no converter is needed.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
