/*
 * Implements the Room database for two tables, tbl_sensor and tbl_defecation, at schema version 1.
 * createOpenHelper builds a RoomOpenHelper delegate that creates, drops, checks and opens the
 * schema, and hands it to the configured SQLite helper factory. The invalidation tracker watches
 * the same two tables. The DAO accessors each build one DAO the first time they are called and
 * then reuse it, and both DAOs run their transactions and queries through this database.
 * clearAllTables empties both tables in one transaction, then checkpoints the log and compacts the
 * file.
 */
package com.dalbetia.smart_healthcare.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Volatile, so the unlocked null check in the accessor sees a DAO that another thread has
     * fully built and published. The field stays null until the DAO is first requested.
     */
    private volatile TblDefecationDao _tblDefecationDao;
    private volatile TblSensorDao _tblSensorDao;

    @Override // androidx.room.RoomDatabase
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The argument 1 is the schema version. The first string after the delegate is the
        // identity hash that createAllTables also writes into room_master_table, and
        // RoomOpenHelper compares it with the stored value when it opens an existing file.
        RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override // androidx.room.RoomOpenHelper.Delegate
            public void createAllTables(SupportSQLiteDatabase _db) {
                // fld_date is the text primary key, so each date string can hold only one sensor
                // row, and every column is NOT NULL.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `tbl_sensor` (`fld_date` TEXT NOT NULL, `fld_value` INTEGER NOT NULL, `fld_exchanges_count` INTEGER NOT NULL, `fld_battery_level` INTEGER NOT NULL, `fld_operation_status` INTEGER NOT NULL, `fld_alarm_status` INTEGER NOT NULL, PRIMARY KEY(`fld_date`))");
                // fld_sn autoincrements, so a row inserted with a NULL key gets a number above any
                // key the table has already used.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `tbl_defecation` (`fld_sn` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fld_occur_date` TEXT NOT NULL, `fld_clear_date` TEXT NOT NULL, `fld_sensor_value` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on the fixed id 42 keeps exactly one hash row, even if
                // creation runs on a file where that row already exists.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ed1fb6f29ba577d2085f599d371ac37b')");
            }

            // Runs on destructive migration: both data tables are dropped, so their rows are lost
            // rather than converted, and then every registered callback is told.
            @Override // androidx.room.RoomOpenHelper.Delegate
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `tbl_sensor`");
                _db.execSQL("DROP TABLE IF EXISTS `tbl_defecation`");
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0; _i < AppDatabase_Impl.this.mCallbacks.size(); _i++) {
                        ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);
                    }
                }
            }

            // Called once, after createAllTables, when the file is first created. A null callback
            // list means no callbacks are registered, and nothing is forwarded.
            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onCreate(SupportSQLiteDatabase _db) {
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0; _i < AppDatabase_Impl.this.mCallbacks.size(); _i++) {
                        ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase and the invalidation tracker are set up before the callbacks run, so a
                // callback that queries or writes uses an initialised database, and its table
                // changes are tracked.
                AppDatabase_Impl.this.mDatabase = _db;
                AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0; _i < AppDatabase_Impl.this.mCallbacks.size(); _i++) {
                        ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Removes any FTS sync triggers before the migration steps run.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            // Builds the expected shape of each table and compares it with what TableInfo.read
            // finds in the file, checking tbl_sensor first. The first mismatch returns an invalid
            // result that carries both descriptions. The result is valid only when both tables
            // match.
            @Override // androidx.room.RoomOpenHelper.Delegate
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                HashMap<String, TableInfo.Column> _columnsTblSensor = new HashMap<>(6);
                // The Column arguments are the name, the affinity, NOT NULL, the primary-key
                // position and the default value. fld_date is key position 1, and every other
                // sensor column is 0.
                _columnsTblSensor.put("fld_date", new TableInfo.Column("fld_date", "TEXT", true, 1, null, 1));
                _columnsTblSensor.put("fld_value", new TableInfo.Column("fld_value", "INTEGER", true, 0, null, 1));
                _columnsTblSensor.put("fld_exchanges_count", new TableInfo.Column("fld_exchanges_count", "INTEGER", true, 0, null, 1));
                _columnsTblSensor.put("fld_battery_level", new TableInfo.Column("fld_battery_level", "INTEGER", true, 0, null, 1));
                _columnsTblSensor.put("fld_operation_status", new TableInfo.Column("fld_operation_status", "INTEGER", true, 0, null, 1));
                _columnsTblSensor.put("fld_alarm_status", new TableInfo.Column("fld_alarm_status", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysTblSensor = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesTblSensor = new HashSet<>(0);
                TableInfo _infoTblSensor = new TableInfo("tbl_sensor", _columnsTblSensor, _foreignKeysTblSensor, _indicesTblSensor);
                TableInfo _existingTblSensor = TableInfo.read(_db, "tbl_sensor");
                if (!_infoTblSensor.equals(_existingTblSensor)) {
                    return new RoomOpenHelper.ValidationResult(false, "tbl_sensor(com.dalbetia.smart_healthcare.database.TblSensor).\n Expected:\n" + _infoTblSensor + "\n Found:\n" + _existingTblSensor);
                }
                HashMap<String, TableInfo.Column> _columnsTblDefecation = new HashMap<>(4);
                // fld_sn is the only key column of tbl_defecation, at position 1.
                _columnsTblDefecation.put("fld_sn", new TableInfo.Column("fld_sn", "INTEGER", true, 1, null, 1));
                _columnsTblDefecation.put("fld_occur_date", new TableInfo.Column("fld_occur_date", "TEXT", true, 0, null, 1));
                _columnsTblDefecation.put("fld_clear_date", new TableInfo.Column("fld_clear_date", "TEXT", true, 0, null, 1));
                _columnsTblDefecation.put("fld_sensor_value", new TableInfo.Column("fld_sensor_value", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysTblDefecation = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesTblDefecation = new HashSet<>(0);
                TableInfo _infoTblDefecation = new TableInfo("tbl_defecation", _columnsTblDefecation, _foreignKeysTblDefecation, _indicesTblDefecation);
                TableInfo _existingTblDefecation = TableInfo.read(_db, "tbl_defecation");
                if (!_infoTblDefecation.equals(_existingTblDefecation)) {
                    return new RoomOpenHelper.ValidationResult(false, "tbl_defecation(com.dalbetia.smart_healthcare.database.TblDefecation).\n Expected:\n" + _infoTblDefecation + "\n Found:\n" + _existingTblDefecation);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "ed1fb6f29ba577d2085f599d371ac37b", "a0d48ae42bcb53da0aa78faa40450b37");
        // Installs the RoomOpenHelper as the SQLite callback, so the create, upgrade and open
        // events of the named file all pass through the delegate above.
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openHelper).build();
        SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override // androidx.room.RoomDatabase
    protected InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
        // The maps are empty because there are no shadow tables or views. Both table names are
        // observed, so writes through either DAO can notify observers.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "tbl_sensor", "tbl_defecation");
    }

    @Override // androidx.room.RoomDatabase
    public void clearAllTables() {
        // Throws if called on the main thread. Both deletes then commit together or not at all.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `tbl_sensor`");
            _db.execSQL("DELETE FROM `tbl_defecation`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs whether or not the deletes committed: a FULL WAL checkpoint copies the logged
            // changes back into the main database file.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite cannot run VACUUM inside a transaction, so it is skipped while an outer
            // transaction is still open on this connection.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override // androidx.room.RoomDatabase
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        // Both DAOs report empty converter lists, because every mapped field is a String or an
        // int.
        _typeConvertersMap.put(TblSensorDao.class, TblSensorDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(TblDefecationDao.class, TblDefecationDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override // androidx.room.RoomDatabase
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // There are no automatic migrations or specs, so this method and getAutoMigrations return
        // new empty collections on each call.
        HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<>();
        return _autoMigrationSpecsSet;
    }

    @Override // androidx.room.RoomDatabase
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecMap) {
        List<Migration> _autoMigrations = new ArrayList<>();
        return _autoMigrations;
    }

    @Override // com.dalbetia.smart_healthcare.database.AppDatabase
    public TblSensorDao sensorDao() {
        TblSensorDao tblSensorDao;
        // Double-checked lazy creation: once the DAO is set, this volatile read returns it without
        // locking. The synchronized block makes sure only one instance is ever built, even when
        // two threads race on first use.
        if (this._tblSensorDao != null) {
            return this._tblSensorDao;
        }
        synchronized (this) {
            if (this._tblSensorDao == null) {
                this._tblSensorDao = new TblSensorDao_Impl(this);
            }
            tblSensorDao = this._tblSensorDao;
        }
        return tblSensorDao;
    }

    @Override // com.dalbetia.smart_healthcare.database.AppDatabase
    public TblDefecationDao defecationDao() {
        TblDefecationDao tblDefecationDao;
        // Same lazy pattern as sensorDao, and it locks on the same monitor, this.
        if (this._tblDefecationDao != null) {
            return this._tblDefecationDao;
        }
        synchronized (this) {
            if (this._tblDefecationDao == null) {
                this._tblDefecationDao = new TblDefecationDao_Impl(this);
            }
            tblDefecationDao = this._tblDefecationDao;
        }
        return tblDefecationDao;
    }
}
