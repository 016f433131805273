/*
 * Stores and reads rows of the paired_device table through the RoomDatabase passed to the
 * constructor. The constructor builds four reusable write statements once. Each write method binds
 * its arguments and runs inside a transaction, which commits only if the statement finishes
 * without throwing. Each read method acquires a pooled RoomSQLiteQuery, runs it through
 * DBUtil.query and maps cursor columns by name into PairedDevice objects or plain values. It then
 * closes the cursor and releases the query in finally. Every instance method asserts, before
 * running SQL, that it is not inside a suspending Room transaction.
 */
package app.device.entity;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.motorola.mobiledesktop.db.PairedDeviceDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PairedDeviceRoomDao implements PairedDeviceDao {
    /**
     * Every statement and query runs against this database, and every write opens and closes its
     * transaction on it.
     */
    private final RoomDatabase __db;

    /**
     * Binds all six PairedDevice columns into one INSERT OR ABORT, and is reused by every insert
     * call.
     */
    private final EntityInsertionAdapter<PairedDevice> __insertionAdapterOfPairedDevice;

    /**
     * Overwrites all six columns of the row whose deviceId equals the entity's own deviceId.
     */
    private final EntityDeletionOrUpdateAdapter<PairedDevice> __updateAdapterOfPairedDevice;

    /**
     * Reusable statement behind updateBySn; each acquire must be matched by a release so later
     * calls can get it again.
     */
    private final SharedSQLiteStatement __updateSnStatement;

    /**
     * Reusable statement behind delete, with the same acquire and release pairing as the one
     * above.
     */
    private final SharedSQLiteStatement __deleteStatement;

    public PairedDeviceRoomDao(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPairedDevice = new EntityInsertionAdapter<PairedDevice>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT means a constraint conflict aborts this statement and throws, so insert
                // never reaches setTransactionSuccessful and the transaction rolls back.
                return "INSERT OR ABORT INTO `paired_device` (`deviceId`,`secretKey`,`deviceName`,`time`,`nonceDeviceId`,`sn`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, PairedDevice entity) {
                // Nullable string fields bind SQL NULL rather than passing null to bindString;
                // parameters 1 to 6 follow the column order in createQuery.
                if (entity.deviceId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.deviceId);
                }
                if (entity.secretKey == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.secretKey);
                }
                if (entity.deviceName == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.deviceName);
                }
                // time is a primitive long, so it needs no null check.
                statement.bindLong(4, entity.time);
                if (entity.nonceDeviceId == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.nonceDeviceId);
                }
                if (entity.sn == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.sn);
                }
            }
        };
        this.__updateAdapterOfPairedDevice = new EntityDeletionOrUpdateAdapter<PairedDevice>(__db) {
            @Override
            public String createQuery() {
                // The entity's deviceId is bound both as the new value and as the WHERE key, so
                // this update never moves a row to a different deviceId. For deviceId "a" it runs
                // SET deviceId = 'a' ... WHERE deviceId = 'a'; updateBySn is the path that
                // rewrites deviceId.
                return "UPDATE OR ABORT `paired_device` SET `deviceId` = ?,`secretKey` = ?,`deviceName` = ?,`time` = ?,`nonceDeviceId` = ?,`sn` = ? WHERE `deviceId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, PairedDevice entity) {
                if (entity.deviceId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.deviceId);
                }
                if (entity.secretKey == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.secretKey);
                }
                if (entity.deviceName == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.deviceName);
                }
                statement.bindLong(4, entity.time);
                if (entity.nonceDeviceId == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.nonceDeviceId);
                }
                if (entity.sn == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.sn);
                }
                // Parameter 7 feeds the WHERE clause. A null deviceId binds NULL, which never
                // equals anything in SQL, so no row is updated.
                if (entity.deviceId == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.deviceId);
                }
            }
        };
        this.__updateSnStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Matches on sn, not on deviceId, and gives every row sharing that sn the same new
                // deviceId and secretKey.
                return "UPDATE paired_device SET deviceId = ?, secretKey = ? WHERE sn = ?";
            }
        };
        this.__deleteStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Removes every row with the given deviceId, not just the first one.
                return "DELETE FROM paired_device WHERE deviceId = ?";
            }
        };
    }

    // This DAO needs no type converters.
    public static List<Class<?>> emptyClassList() {
        // Collections.emptyList returns a shared immutable list, so callers cannot add to it.
        return Collections.emptyList();
    }

    @Override
    public void insert(final PairedDevice device) {
        __db.assertNotSuspendingTransaction();
        // The transaction makes the insert commit whole or not at all: if the adapter throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfPairedDevice.insert(device);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(final PairedDevice device) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle returns the number of changed rows, and that count is discarded here. An
            // entity whose deviceId matches no row is a silent no-op.
            __updateAdapterOfPairedDevice.handle(device);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(final String deviceId) {
        __db.assertNotSuspendingTransaction();
        // The statement is bound before the transaction opens, and finally releases it so the next
        // caller can reuse it even when execution throws.
        final SupportSQLiteStatement stmt = __deleteStatement.acquire();
        int _argIndex = 1;
        // A null deviceId binds NULL, and WHERE deviceId = NULL is never true, so the delete
        // removes nothing.
        if (deviceId == null) {
            stmt.bindNull(_argIndex);
        } else {
            stmt.bindString(_argIndex, deviceId);
        }
        __db.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __deleteStatement.release(stmt);
        }
    }

    @Override
    public void updateBySn(final String deviceId, final String secretKey, final String sn) {
        __db.assertNotSuspendingTransaction();
        // Three parameters are bound in the query's order: 1 is the new deviceId, 2 is the new
        // secretKey and 3 is the sn to match.
        final SupportSQLiteStatement stmt = __updateSnStatement.acquire();
        int _argIndex = 1;
        if (deviceId == null) {
            stmt.bindNull(_argIndex);
        } else {
            stmt.bindString(_argIndex, deviceId);
        }
        _argIndex = 2;
        if (secretKey == null) {
            stmt.bindNull(_argIndex);
        } else {
            stmt.bindString(_argIndex, secretKey);
        }
        _argIndex = 3;
        // A null sn matches no row, so the update changes nothing and raises no error.
        if (sn == null) {
            stmt.bindNull(_argIndex);
        } else {
            stmt.bindString(_argIndex, sn);
        }
        __db.beginTransaction();
        try {
            // Every row with this sn receives the same values; if none match, the transaction
            // still commits with nothing changed.
            stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __updateSnStatement.release(stmt);
        }
    }

    @Override
    public int getPairedDeviceCount() {
        // count(1) always yields exactly one row, so an empty table returns 0 through getInt and
        // three rows return 3. The else branch covers only a cursor with no rows.
        final String _sql = "SELECT count(1) FROM paired_device";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // The false argument means the cursor is not copied into memory first; the null argument
        // means no cancellation signal is used.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<PairedDevice> getPairedDevices() {
        // GROUP BY deviceId returns one row per distinct deviceId, and the rows are then ordered
        // by time, largest first. For example, rows a with time 5 and b with time 9 come back as
        // b, then a. Where several rows share a deviceId, SQLite chooses which row supplies the
        // other columns.
        final String _sql = "SELECT * FROM paired_device GROUP BY deviceId ORDER BY time DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up by name once, before the loop; getColumnIndexOrThrow
            // throws if any of these columns is missing from the result.
            final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
            final int _cursorIndexOfSecretKey = CursorUtil.getColumnIndexOrThrow(_cursor, "secretKey");
            final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfNonceDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "nonceDeviceId");
            final int _cursorIndexOfSn = CursorUtil.getColumnIndexOrThrow(_cursor, "sn");
            // Presized to the cursor's row count; an empty table yields an empty list, not null.
            final List<PairedDevice> _result = new ArrayList<PairedDevice>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final PairedDevice _item;
                final String _tmpDeviceId;
                if (_cursor.isNull(_cursorIndexOfDeviceId)) {
                    _tmpDeviceId = null;
                } else {
                    _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
                }
                final String _tmpSecretKey;
                if (_cursor.isNull(_cursorIndexOfSecretKey)) {
                    _tmpSecretKey = null;
                } else {
                    _tmpSecretKey = _cursor.getString(_cursorIndexOfSecretKey);
                }
                final String _tmpDeviceName;
                if (_cursor.isNull(_cursorIndexOfDeviceName)) {
                    _tmpDeviceName = null;
                } else {
                    _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
                }
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                final String _tmpNonceDeviceId;
                if (_cursor.isNull(_cursorIndexOfNonceDeviceId)) {
                    _tmpNonceDeviceId = null;
                } else {
                    _tmpNonceDeviceId = _cursor.getString(_cursorIndexOfNonceDeviceId);
                }
                // The constructor takes five values and sn is not among them, so sn is assigned on
                // the new object right after.
                _item = new PairedDevice(_tmpDeviceId,_tmpSecretKey,_tmpDeviceName,_tmpTime,_tmpNonceDeviceId);
                if (_cursor.isNull(_cursorIndexOfSn)) {
                    _item.sn = null;
                } else {
                    _item.sn = _cursor.getString(_cursorIndexOfSn);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public String getSecretKey(final String deviceId) {
        // Returns secretKey from the first matching row. The result is null both when no row
        // matches and when the stored key is NULL, so a caller sees the same value in either case.
        final String _sql = "SELECT secretKey FROM paired_device WHERE deviceId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null deviceId binds NULL and matches no row, so the method returns null.
        if (deviceId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, deviceId);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final String _result;
            if (_cursor.moveToFirst()) {
                if (_cursor.isNull(0)) {
                    _result = null;
                } else {
                    _result = _cursor.getString(0);
                }
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public PairedDevice getPairedDeviceBySn(final String sn) {
        // Only the first row with this sn is read into the result. The method returns null when
        // none match, including when sn is null.
        final String _sql = "SELECT * FROM paired_device WHERE sn = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (sn == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, sn);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
            final int _cursorIndexOfSecretKey = CursorUtil.getColumnIndexOrThrow(_cursor, "secretKey");
            final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfNonceDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "nonceDeviceId");
            final int _cursorIndexOfSn = CursorUtil.getColumnIndexOrThrow(_cursor, "sn");
            final PairedDevice _result;
            if (_cursor.moveToFirst()) {
                final String _tmpDeviceId;
                if (_cursor.isNull(_cursorIndexOfDeviceId)) {
                    _tmpDeviceId = null;
                } else {
                    _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
                }
                final String _tmpSecretKey;
                if (_cursor.isNull(_cursorIndexOfSecretKey)) {
                    _tmpSecretKey = null;
                } else {
                    _tmpSecretKey = _cursor.getString(_cursorIndexOfSecretKey);
                }
                final String _tmpDeviceName;
                if (_cursor.isNull(_cursorIndexOfDeviceName)) {
                    _tmpDeviceName = null;
                } else {
                    _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
                }
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                final String _tmpNonceDeviceId;
                if (_cursor.isNull(_cursorIndexOfNonceDeviceId)) {
                    _tmpNonceDeviceId = null;
                } else {
                    _tmpNonceDeviceId = _cursor.getString(_cursorIndexOfNonceDeviceId);
                }
                // As in getPairedDevices, sn is set after construction because the constructor
                // does not take it.
                _result = new PairedDevice(_tmpDeviceId,_tmpSecretKey,_tmpDeviceName,_tmpTime,_tmpNonceDeviceId);
                if (_cursor.isNull(_cursorIndexOfSn)) {
                    _result.sn = null;
                } else {
                    _result.sn = _cursor.getString(_cursorIndexOfSn);
                }
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
