/*
 * Persists RemoteDevice objects in the remote_device table of the RoomDatabase given to the
 * constructor. The constructor prepares an insert adapter, an update adapter keyed on realDeviceId
 * and two reusable delete statements, one matching sn and one matching realDeviceId. Write methods
 * bind their arguments and run inside a transaction that commits only if the statement completes
 * without throwing. Read methods run pooled queries, and finally always closes the cursor and
 * releases the query. Every instance method asserts, before running SQL, that it is not inside a
 * suspending Room transaction.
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

import com.motorola.mobiledesktop.db.RemoteDeviceDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class RemoteDeviceRoomDao implements RemoteDeviceDao {
    /**
     * Shared by all methods; each write opens and closes its transaction on this database.
     */
    private final RoomDatabase __db;

    /**
     * Writes all eight columns, and is reused by every insert call.
     */
    private final EntityInsertionAdapter<RemoteDevice> __insertionAdapterOfRemoteDevice;

    /**
     * Rewrites all eight columns of the row whose realDeviceId equals the entity's own
     * realDeviceId.
     */
    private final EntityDeletionOrUpdateAdapter<RemoteDevice> __updateAdapterOfRemoteDevice;

    /**
     * Reusable delete statements; each acquire is matched by a release in finally so later calls
     * can reuse the statement.
     */
    private final SharedSQLiteStatement __deleteBySnStatement;

    private final SharedSQLiteStatement __deleteByRealDeviceIdStatement;

    public RemoteDeviceRoomDao(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfRemoteDevice = new EntityInsertionAdapter<RemoteDevice>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT means a constraint conflict throws, so insert skips
                // setTransactionSuccessful and the transaction rolls back.
                return "INSERT OR ABORT INTO `remote_device` (`realDeviceId`,`sn`,`nonceDeviceId`,`deviceName`,`secretKey`,`time`,`paired`,`clipAutoShare`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, RemoteDevice entity) {
                // Null strings bind SQL NULL; parameters 1 to 8 follow the column list in
                // createQuery.
                if (entity.realDeviceId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.realDeviceId);
                }
                if (entity.sn == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.sn);
                }
                if (entity.nonceDeviceId == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.nonceDeviceId);
                }
                if (entity.deviceName == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.deviceName);
                }
                if (entity.secretKey == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.secretKey);
                }
                statement.bindLong(6, entity.time);
                // paired and clipAutoShare are ints widened to long for binding, and getDevices
                // reads them back with getInt.
                statement.bindLong(7, entity.paired);
                statement.bindLong(8, entity.clipAutoShare);
            }
        };
        this.__updateAdapterOfRemoteDevice = new EntityDeletionOrUpdateAdapter<RemoteDevice>(__db) {
            @Override
            public String createQuery() {
                // realDeviceId is bound as both the new value and the WHERE key, so a row keeps
                // its realDeviceId. A null realDeviceId matches no row and updates nothing.
                return "UPDATE OR ABORT `remote_device` SET `realDeviceId` = ?,`sn` = ?,`nonceDeviceId` = ?,`deviceName` = ?,`secretKey` = ?,`time` = ?,`paired` = ?,`clipAutoShare` = ? WHERE `realDeviceId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, RemoteDevice entity) {
                if (entity.realDeviceId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.realDeviceId);
                }
                if (entity.sn == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.sn);
                }
                if (entity.nonceDeviceId == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.nonceDeviceId);
                }
                if (entity.deviceName == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.deviceName);
                }
                if (entity.secretKey == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.secretKey);
                }
                statement.bindLong(6, entity.time);
                statement.bindLong(7, entity.paired);
                statement.bindLong(8, entity.clipAutoShare);
                if (entity.realDeviceId == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, entity.realDeviceId);
                }
            }
        };
        this.__deleteBySnStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Removes every row with this sn; a null sn matches none.
                return "DELETE FROM remote_device WHERE sn = ?";
            }
        };
        this.__deleteByRealDeviceIdStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Removes every row with this realDeviceId; a null value matches none.
                return "DELETE FROM remote_device WHERE realDeviceId = ?";
            }
        };
    }

    // This DAO needs no type converters.
    public static List<Class<?>> emptyClassList() {
        return Collections.emptyList();
    }

    @Override
    public void insert(final RemoteDevice device) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // If the adapter throws, setTransactionSuccessful is skipped and endTransaction rolls
            // the insert back.
            __insertionAdapterOfRemoteDevice.insert(device);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(final RemoteDevice device) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The changed-row count from handle is discarded, so a device whose realDeviceId
            // matches no row is a silent no-op.
            __updateAdapterOfRemoteDevice.handle(device);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteBySn(final String sn) {
        __db.assertNotSuspendingTransaction();
        // The statement is bound before the transaction and released in finally, so it returns for
        // reuse even when execution throws.
        final SupportSQLiteStatement stmt = __deleteBySnStatement.acquire();
        int _argIndex = 1;
        if (sn == null) {
            stmt.bindNull(_argIndex);
        } else {
            stmt.bindString(_argIndex, sn);
        }
        __db.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __deleteBySnStatement.release(stmt);
        }
    }

    @Override
    public void deleteByRealDeviceId(final String realDeviceId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement stmt = __deleteByRealDeviceIdStatement.acquire();
        int _argIndex = 1;
        if (realDeviceId == null) {
            stmt.bindNull(_argIndex);
        } else {
            stmt.bindString(_argIndex, realDeviceId);
        }
        __db.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __deleteByRealDeviceIdStatement.release(stmt);
        }
    }

    @Override
    public List<RemoteDevice> getDevices() {
        // No grouping is applied here, so every row is returned, ordered by time from largest to
        // smallest.
        final String _sql = "SELECT * FROM remote_device ORDER BY time DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are resolved by name once; getColumnIndexOrThrow throws if a column
            // is missing from the result.
            final int _cursorIndexOfRealDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "realDeviceId");
            final int _cursorIndexOfSn = CursorUtil.getColumnIndexOrThrow(_cursor, "sn");
            final int _cursorIndexOfNonceDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "nonceDeviceId");
            final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
            final int _cursorIndexOfSecretKey = CursorUtil.getColumnIndexOrThrow(_cursor, "secretKey");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfPaired = CursorUtil.getColumnIndexOrThrow(_cursor, "paired");
            final int _cursorIndexOfClipAutoShare = CursorUtil.getColumnIndexOrThrow(_cursor, "clipAutoShare");
            // Presized to the row count; an empty table gives an empty list, not null.
            final List<RemoteDevice> _result = new ArrayList<RemoteDevice>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final RemoteDevice _item;
                final String _tmpRealDeviceId;
                if (_cursor.isNull(_cursorIndexOfRealDeviceId)) {
                    _tmpRealDeviceId = null;
                } else {
                    _tmpRealDeviceId = _cursor.getString(_cursorIndexOfRealDeviceId);
                }
                final String _tmpSn;
                if (_cursor.isNull(_cursorIndexOfSn)) {
                    _tmpSn = null;
                } else {
                    _tmpSn = _cursor.getString(_cursorIndexOfSn);
                }
                // Only realDeviceId and sn go through the constructor; the remaining six fields
                // are assigned one by one after it.
                _item = new RemoteDevice(_tmpRealDeviceId,_tmpSn);
                if (_cursor.isNull(_cursorIndexOfNonceDeviceId)) {
                    _item.nonceDeviceId = null;
                } else {
                    _item.nonceDeviceId = _cursor.getString(_cursorIndexOfNonceDeviceId);
                }
                if (_cursor.isNull(_cursorIndexOfDeviceName)) {
                    _item.deviceName = null;
                } else {
                    _item.deviceName = _cursor.getString(_cursorIndexOfDeviceName);
                }
                if (_cursor.isNull(_cursorIndexOfSecretKey)) {
                    _item.secretKey = null;
                } else {
                    _item.secretKey = _cursor.getString(_cursorIndexOfSecretKey);
                }
                _item.time = _cursor.getLong(_cursorIndexOfTime);
                _item.paired = _cursor.getInt(_cursorIndexOfPaired);
                _item.clipAutoShare = _cursor.getInt(_cursorIndexOfClipAutoShare);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public String getSn(final String realDeviceId) {
        // Returns sn from the first matching row. The result is null when no row matches, when
        // realDeviceId is null or when the stored sn is NULL.
        final String _sql = "SELECT sn FROM remote_device WHERE realDeviceId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (realDeviceId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, realDeviceId);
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
}
