/*
 * Maps tbl_defecation rows to and from TblDefecation objects through the shared RoomDatabase. Two
 * statement adapters, built once in the constructor, bind an object's four fields into an insert
 * and into an update keyed by fld_sn, and insert and update each run in their own transaction. The
 * read methods bind the text date bounds, query through DBUtil and copy each cursor row into a new
 * object. Afterwards they always close the cursor and release the pooled statement.
 */
package com.dalbetia.smart_healthcare.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TblDefecationDao_Impl implements TblDefecationDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<TblDefecation> __insertionAdapterOfTblDefecation;
    private final EntityDeletionOrUpdateAdapter<TblDefecation> __updateAdapterOfTblDefecation;

    public TblDefecationDao_Impl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfTblDefecation = new EntityInsertionAdapter<TblDefecation>(__db) {
            @Override // androidx.room.EntityInsertionAdapter
            protected String createQuery() {
                // nullif(?, 0) turns an sn of 0 into NULL, so SQLite assigns the next
                // autoincrement key, while any other sn is inserted as given. OR ABORT makes a
                // duplicate key or a NULL date throw instead of replacing a row.
                return "INSERT OR ABORT INTO `tbl_defecation` (`fld_sn`,`fld_occur_date`,`fld_clear_date`,`fld_sensor_value`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, TblDefecation value) {
                // Binds in the order of the column list. A null date is bound as NULL, which the
                // NOT NULL date columns reject.
                statement.bindLong(1, value.getSn());
                if (value.getOccurDate() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getOccurDate());
                }
                if (value.getClearDate() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getClearDate());
                }
                statement.bindLong(4, value.getSensorValue());
            }
        };
        this.__updateAdapterOfTblDefecation = new EntityDeletionOrUpdateAdapter<TblDefecation>(__db) {
            @Override // androidx.room.EntityDeletionOrUpdateAdapter
            protected String createQuery() {
                // fld_sn is both set and matched with the same value, so the key never changes. An
                // object whose sn is not in the table updates nothing and raises no error.
                return "UPDATE OR ABORT `tbl_defecation` SET `fld_sn` = ?,`fld_occur_date` = ?,`fld_clear_date` = ?,`fld_sensor_value` = ? WHERE `fld_sn` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, TblDefecation value) {
                statement.bindLong(1, value.getSn());
                if (value.getOccurDate() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getOccurDate());
                }
                if (value.getClearDate() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getClearDate());
                }
                statement.bindLong(4, value.getSensorValue());
                // Parameter 5 is the key in the WHERE clause, bound again from getSn.
                statement.bindLong(5, value.getSn());
            }
        };
    }

    @Override // com.dalbetia.smart_healthcare.database.TblDefecationDao
    public long insert(TblDefecation tblDefecation) {
        // Throws if called inside a suspending transaction. The insert then commits only if
        // insertAndReturnId returns without throwing.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Returns the new rowid, which equals fld_sn for this table. For example, inserting sn
            // 0 when the highest key ever used is 6 returns 7.
            long _result = this.__insertionAdapterOfTblDefecation.insertAndReturnId(tblDefecation);
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override // com.dalbetia.smart_healthcare.database.TblDefecationDao
    public void update(TblDefecation tblDefecation) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // handle returns the number of changed rows, but the value is discarded here, so the
            // caller cannot tell whether any row matched.
            this.__updateAdapterOfTblDefecation.handle(tblDefecation);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override // com.dalbetia.smart_healthcare.database.TblDefecationDao
    public List<ExportTrend> getTrend(String sDate, String eDate) {
        // BETWEEN compares text and includes both bounds, so sDate and eDate must use the stored
        // date format. Rows are grouped by the first eight characters of fld_occur_date: five rows
        // sharing that prefix yield one ExportTrend with count 5, in date order. A range with no
        // rows gives an empty list.
        String _sql = "SELECT COUNT(*) AS fld_occur_count, SUBSTR(fld_occur_date, 1, 8) AS fld_sub_date FROM (SELECT fld_occur_date FROM tbl_defecation WHERE fld_occur_date BETWEEN ? AND ? ORDER BY fld_occur_date) GROUP BY SUBSTR(fld_occur_date, 1, 8) ORDER BY fld_sub_date";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        // A NULL bound makes BETWEEN evaluate to NULL for every row, so a null sDate or eDate
        // gives an empty list.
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
            List<ExportTrend> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // Column 0 is the group count and column 1 is the eight-character date prefix.
                ExportTrend _item = new ExportTrend(_cursor.getInt(0), _cursor.isNull(1) ? null : _cursor.getString(1));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override // com.dalbetia.smart_healthcare.database.TblDefecationDao
    public TblDefecation getLast() {
        TblDefecation _result;
        // Orders by the autoincrement key, so the result is the row with the highest sn, not the
        // one with the latest occur date. An empty table returns null.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM tbl_defecation ORDER BY fld_sn DESC LIMIT 1", 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            // Column positions are looked up by name because SELECT * takes its order from the
            // table definition. A missing column throws.
            int _cursorIndexOfSn = CursorUtil.getColumnIndexOrThrow(_cursor, "fld_sn");
            int _cursorIndexOfOccurDate = CursorUtil.getColumnIndexOrThrow(_cursor, "fld_occur_date");
            int _cursorIndexOfClearDate = CursorUtil.getColumnIndexOrThrow(_cursor, "fld_clear_date");
            int _cursorIndexOfSensorValue = CursorUtil.getColumnIndexOrThrow(_cursor, "fld_sensor_value");
            if (_cursor.moveToFirst()) {
                int _tmpSn = _cursor.getInt(_cursorIndexOfSn);
                String _tmpOccurDate = _cursor.isNull(_cursorIndexOfOccurDate) ? null : _cursor.getString(_cursorIndexOfOccurDate);
                String _tmpClearDate = _cursor.isNull(_cursorIndexOfClearDate) ? null : _cursor.getString(_cursorIndexOfClearDate);
                int _tmpSensorValue = _cursor.getInt(_cursorIndexOfSensorValue);
                _result = new TblDefecation(_tmpSn, _tmpOccurDate, _tmpClearDate, _tmpSensorValue);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override // com.dalbetia.smart_healthcare.database.TblDefecationDao
    public List<TblDefecation> getList(String sDate, String eDate) {
        // Both bounds are inclusive and compared as text, and results are sorted by occur date.
        // Null bounds, like a range with no rows, give an empty list.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM tbl_defecation WHERE fld_occur_date BETWEEN ? AND ? ORDER BY fld_occur_date", 2);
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
            int _cursorIndexOfSn = CursorUtil.getColumnIndexOrThrow(_cursor, "fld_sn");
            int _cursorIndexOfOccurDate = CursorUtil.getColumnIndexOrThrow(_cursor, "fld_occur_date");
            int _cursorIndexOfClearDate = CursorUtil.getColumnIndexOrThrow(_cursor, "fld_clear_date");
            int _cursorIndexOfSensorValue = CursorUtil.getColumnIndexOrThrow(_cursor, "fld_sensor_value");
            // The cursor's row count sets the list capacity up front.
            List<TblDefecation> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                TblDefecation _item = new TblDefecation(_cursor.getInt(_cursorIndexOfSn), _cursor.isNull(_cursorIndexOfOccurDate) ? null : _cursor.getString(_cursorIndexOfOccurDate), _cursor.isNull(_cursorIndexOfClearDate) ? null : _cursor.getString(_cursorIndexOfClearDate), _cursor.getInt(_cursorIndexOfSensorValue));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns an empty list because no field needs a type converter.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
