/*
 * Stores and reads WfdConnectedDevice rows in the SQLite table wfd_connected_device through Room,
 * with every column read and written explicitly. The constructor builds three statement adapters
 * once: an insert, a delete and an update. Each write method wraps one adapter call in its own
 * transaction. The four read methods each acquire a pooled query, copy the matching rows field by
 * field into new WfdConnectedDevice objects, and release the cursor and query in a finally block.
 * Rows are selected by status value (1 or 0) and ordered by the time column, or looked up by
 * deviceAddr.
 */
package app.device.entity;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.motorola.mobiledesktop.db.WfdConnectedDeviceDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WfdConnectedDeviceDaoImpl implements WfdConnectedDeviceDao {
  /**
   * Shared by all three adapters and by every query, so writes and reads see the same database.
   */
  private final RoomDatabase __db;

  /**
   * Uses INSERT OR ABORT, so a row that breaks a table constraint makes the insert fail with an
   * exception instead of replacing the existing row.
   */
  private final EntityInsertionAdapter<WfdConnectedDevice> __insertionAdapterOfWfdConnectedDevice;

  private final EntityDeletionOrUpdateAdapter<WfdConnectedDevice> __deletionAdapterOfWfdConnectedDevice;

  private final EntityDeletionOrUpdateAdapter<WfdConnectedDevice> __updateAdapterOfWfdConnectedDevice;

  public WfdConnectedDeviceDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWfdConnectedDevice = new EntityInsertionAdapter<WfdConnectedDevice>(__db) {
      @Override
      public String createQuery() {
        // The placeholder order (deviceAddr, deviceName, status, time) must match the bind
        // positions 1 to 4 below.
        return "INSERT OR ABORT INTO `wfd_connected_device` (`deviceAddr`,`deviceName`,`status`,`time`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WfdConnectedDevice value) {
        // A null string is bound with bindNull so it is stored as SQL NULL rather than being
        // passed to bindString.
        if (value.deviceAddr == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.deviceAddr);
        }
        if (value.deviceName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.deviceName);
        }
        // status is widened to long for binding; time is bound as it is.
        stmt.bindLong(3, value.status);
        stmt.bindLong(4, value.time);
      }
    };
    this.__deletionAdapterOfWfdConnectedDevice = new EntityDeletionOrUpdateAdapter<WfdConnectedDevice>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched on deviceAddr alone; the other fields of the passed entity play no part
        // in the delete.
        return "DELETE FROM `wfd_connected_device` WHERE `deviceAddr` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WfdConnectedDevice value) {
        // With a null deviceAddr the WHERE clause becomes `deviceAddr = NULL`, which SQL never
        // treats as true, so no row is deleted.
        if (value.deviceAddr == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.deviceAddr);
        }
      }
    };
    this.__updateAdapterOfWfdConnectedDevice = new EntityDeletionOrUpdateAdapter<WfdConnectedDevice>(__db) {
      @Override
      public String createQuery() {
        // The entity's own deviceAddr is bound both into SET and into WHERE, so an update can only
        // rewrite a row that already has that address. Changing a device's address therefore needs
        // a delete followed by an insert.
        return "UPDATE OR ABORT `wfd_connected_device` SET `deviceAddr` = ?,`deviceName` = ?,`status` = ?,`time` = ? WHERE `deviceAddr` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WfdConnectedDevice value) {
        if (value.deviceAddr == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.deviceAddr);
        }
        if (value.deviceName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.deviceName);
        }
        stmt.bindLong(3, value.status);
        stmt.bindLong(4, value.time);
        // Position 5 is the WHERE argument and receives the same value as position 1.
        if (value.deviceAddr == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.deviceAddr);
        }
      }
    };
  }

  @Override
  public void insert(WfdConnectedDevice wfdConnectedDevice) {
    // The check runs before beginTransaction, so a misuse is reported before any transaction is
    // opened.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfWfdConnectedDevice.insert(wfdConnectedDevice);
      // endTransaction in the finally block commits only when this line was reached; if the insert
      // throws, the transaction is rolled back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(WfdConnectedDevice wfdConnectedDevice) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle reports how many rows were affected, but the count is dropped here, so deleting an
      // absent row passes silently.
      __deletionAdapterOfWfdConnectedDevice.handle(wfdConnectedDevice);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(WfdConnectedDevice wfdConnectedDevice) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Like delete, an update that matches no row changes nothing and raises no error.
      __updateAdapterOfWfdConnectedDevice.handle(wfdConnectedDevice);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public WfdConnectedDevice getLastConnectedDevice() {
    // Returns the newest row with status 1, or null when there is none. For rows (A, 1, 100), (B,
    // 1, 200), (C, 0, 300), the result is B.
    final String _sql = "SELECT * FROM wfd_connected_device WHERE status=1 ORDER BY time DESC LIMIT 1";
    // The query takes zero arguments; it is returned to the pool by release() in the finally
    // block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved once by name, so a missing column throws here before any row
      // is read.
      final int _cursorIndexOfDeviceAddr = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceAddr");
      final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final WfdConnectedDevice _result;
      // Only the first row is read, which LIMIT 1 makes the only one.
      if(_cursor.moveToFirst()) {
        _result = new WfdConnectedDevice();
        if (_cursor.isNull(_cursorIndexOfDeviceAddr)) {
          _result.deviceAddr = null;
        } else {
          _result.deviceAddr = _cursor.getString(_cursorIndexOfDeviceAddr);
        }
        if (_cursor.isNull(_cursorIndexOfDeviceName)) {
          _result.deviceName = null;
        } else {
          _result.deviceName = _cursor.getString(_cursorIndexOfDeviceName);
        }
        _result.status = _cursor.getInt(_cursorIndexOfStatus);
        _result.time = _cursor.getLong(_cursorIndexOfTime);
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
  public WfdConnectedDevice getConnectingdDevice() {
    // This is the same shape as getLastConnectedDevice but filters on status 0. With the rows
    // above it returns C.
    final String _sql = "SELECT * FROM wfd_connected_device WHERE status=0  ORDER BY time DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDeviceAddr = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceAddr");
      final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final WfdConnectedDevice _result;
      if(_cursor.moveToFirst()) {
        _result = new WfdConnectedDevice();
        if (_cursor.isNull(_cursorIndexOfDeviceAddr)) {
          _result.deviceAddr = null;
        } else {
          _result.deviceAddr = _cursor.getString(_cursorIndexOfDeviceAddr);
        }
        if (_cursor.isNull(_cursorIndexOfDeviceName)) {
          _result.deviceName = null;
        } else {
          _result.deviceName = _cursor.getString(_cursorIndexOfDeviceName);
        }
        _result.status = _cursor.getInt(_cursorIndexOfStatus);
        _result.time = _cursor.getLong(_cursorIndexOfTime);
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
  public WfdConnectedDevice findByDeviceAddr(String addr) {
    final String _sql = "SELECT * FROM wfd_connected_device WHERE deviceAddr = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // Room placeholder indexes start at 1.
    int _argIndex = 1;
    // A null addr is bound as NULL. `deviceAddr = NULL` matches no row, so the method then returns
    // null.
    if (addr == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, addr);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDeviceAddr = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceAddr");
      final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final WfdConnectedDevice _result;
      // The query has no ORDER BY, so if several rows share the address, which one is returned is
      // not fixed.
      if(_cursor.moveToFirst()) {
        _result = new WfdConnectedDevice();
        if (_cursor.isNull(_cursorIndexOfDeviceAddr)) {
          _result.deviceAddr = null;
        } else {
          _result.deviceAddr = _cursor.getString(_cursorIndexOfDeviceAddr);
        }
        if (_cursor.isNull(_cursorIndexOfDeviceName)) {
          _result.deviceName = null;
        } else {
          _result.deviceName = _cursor.getString(_cursorIndexOfDeviceName);
        }
        _result.status = _cursor.getInt(_cursorIndexOfStatus);
        _result.time = _cursor.getLong(_cursorIndexOfTime);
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
  public List<WfdConnectedDevice> getConnectedDeviceList() {
    // Lists every status 1 row, newest time first. It returns an empty list, never null, when
    // nothing matches.
    final String _sql = "SELECT * FROM wfd_connected_device WHERE status=1 ORDER BY time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDeviceAddr = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceAddr");
      final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      // The list is presized with the cursor's row count so that adding rows does not regrow it.
      final List<WfdConnectedDevice> _result = new ArrayList<WfdConnectedDevice>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final WfdConnectedDevice _item;
        _item = new WfdConnectedDevice();
        if (_cursor.isNull(_cursorIndexOfDeviceAddr)) {
          _item.deviceAddr = null;
        } else {
          _item.deviceAddr = _cursor.getString(_cursorIndexOfDeviceAddr);
        }
        if (_cursor.isNull(_cursorIndexOfDeviceName)) {
          _item.deviceName = null;
        } else {
          _item.deviceName = _cursor.getString(_cursorIndexOfDeviceName);
        }
        _item.status = _cursor.getInt(_cursorIndexOfStatus);
        _item.time = _cursor.getLong(_cursorIndexOfTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    // This DAO needs no type converters.
    return Collections.emptyList();
  }
}
