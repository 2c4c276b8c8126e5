/*
 * Implements ConnectionDataDao on Room for a ConnectionData table that is read as a single row
 * with id 1. The constructor builds one reusable adapter per write kind. Each adapter binds the
 * entity's fields to positional parameters in the order of its column list. Every public write
 * runs inside a transaction on the shared RoomDatabase. get() reads row 1 through a cursor and
 * rebuilds the entity field by field. Because binding is positional, adding a column means
 * changing each query string and each bind method together.
 */
package com.quavirex.poslib.host.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.quavirex.poslib.host.entities.ConnectionData;

@SuppressWarnings("unchecked")
public class ConnectionDataDao_Impl implements ConnectionDataDao {
  /**
   * Shared by every adapter and statement below; each transaction in this class begins and ends on
   * this handle.
   */
  private final RoomDatabase __db;

  /**
   * Backs insert(): when the id already exists, the stored row is left as it is and nothing is
   * written.
   */
  private final EntityInsertionAdapter __insertionAdapterOfConnectionData;

  /**
   * Backs save(): when the id already exists, the whole stored row is replaced by the new values.
   */
  private final EntityInsertionAdapter __insertionAdapterOfConnectionData_1;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfConnectionData;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfConnectionData;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ConnectionDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfConnectionData = new EntityInsertionAdapter<ConnectionData>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `ConnectionData`(`id`,`ipAddress`,`terminalID`,`ipPort`,`sequenceNumber`,`isSSL`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ConnectionData value) {
        // Parameters 1 to 6 follow the column list in createQuery. Null strings go through
        // bindNull, since SupportSQLiteStatement's bindString takes no null.
        stmt.bindLong(1, value.getId());
        if (value.getIpAddress() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getIpAddress());
        }
        if (value.getTerminalID() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTerminalID());
        }
        stmt.bindLong(4, value.getIpPort());
        stmt.bindLong(5, value.getSequenceNumber());
        final int _tmp;
        // SQLite has no boolean type, so isSSL is stored as 1 or 0; get() reads any nonzero value
        // back as true.
        _tmp = value.isSSL() ? 1 : 0;
        stmt.bindLong(6, _tmp);
      }
    };
    this.__insertionAdapterOfConnectionData_1 = new EntityInsertionAdapter<ConnectionData>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `ConnectionData`(`id`,`ipAddress`,`terminalID`,`ipPort`,`sequenceNumber`,`isSSL`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ConnectionData value) {
        stmt.bindLong(1, value.getId());
        if (value.getIpAddress() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getIpAddress());
        }
        if (value.getTerminalID() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTerminalID());
        }
        stmt.bindLong(4, value.getIpPort());
        stmt.bindLong(5, value.getSequenceNumber());
        final int _tmp;
        _tmp = value.isSSL() ? 1 : 0;
        stmt.bindLong(6, _tmp);
      }
    };
    this.__deletionAdapterOfConnectionData = new EntityDeletionOrUpdateAdapter<ConnectionData>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `ConnectionData` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ConnectionData value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // Parameter 7 repeats the id for the WHERE clause, so the row is matched by the entity's id.
    // An id with no row updates nothing, and OR IGNORE skips the row on a constraint conflict
    // instead of throwing.
    this.__updateAdapterOfConnectionData = new EntityDeletionOrUpdateAdapter<ConnectionData>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR IGNORE `ConnectionData` SET `id` = ?,`ipAddress` = ?,`terminalID` = ?,`ipPort` = ?,`sequenceNumber` = ?,`isSSL` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ConnectionData value) {
        stmt.bindLong(1, value.getId());
        if (value.getIpAddress() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getIpAddress());
        }
        if (value.getTerminalID() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTerminalID());
        }
        stmt.bindLong(4, value.getIpPort());
        stmt.bindLong(5, value.getSequenceNumber());
        final int _tmp;
        _tmp = value.isSSL() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        stmt.bindLong(7, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ConnectionData";
        return _query;
      }
    };
  }

  @Override
  public long insert(ConnectionData data) {
    // When OR IGNORE drops the row, insertAndReturnId gives -1 instead of a row id, which tells a
    // caller the row already existed. The transaction is marked successful only if the insert
    // returned; otherwise endTransaction rolls it back.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfConnectionData.insertAndReturnId(data);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void save(ConnectionData data) {
    __db.beginTransaction();
    try {
      // Replace semantics let the same call do a first write or overwrite a row that has the same
      // id.
      __insertionAdapterOfConnectionData_1.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(ConnectionData config) {
    __db.beginTransaction();
    try {
      // Only the id is bound, so the row is found by id alone; an id with no row deletes nothing.
      __deletionAdapterOfConnectionData.handle(config);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(ConnectionData config) {
    __db.beginTransaction();
    try {
      __updateAdapterOfConnectionData.handle(config);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The shared statement is taken before the transaction and given back in finally, after the
    // transaction ends, so it is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public ConnectionData get() {
    final String _sql = "SELECT * FROM ConnectionData WHERE id = 1";
    // The id is fixed in the SQL text, so the query has no bind arguments, hence the 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Columns are found by name, so their order in the table does not matter; a missing column
      // makes getColumnIndexOrThrow throw.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfIpAddress = _cursor.getColumnIndexOrThrow("ipAddress");
      final int _cursorIndexOfTerminalID = _cursor.getColumnIndexOrThrow("terminalID");
      final int _cursorIndexOfIpPort = _cursor.getColumnIndexOrThrow("ipPort");
      final int _cursorIndexOfSequenceNumber = _cursor.getColumnIndexOrThrow("sequenceNumber");
      final int _cursorIndexOfIsSSL = _cursor.getColumnIndexOrThrow("isSSL");
      final ConnectionData _result;
      if(_cursor.moveToFirst()) {
        final String _tmpIpAddress;
        _tmpIpAddress = _cursor.getString(_cursorIndexOfIpAddress);
        final String _tmpTerminalID;
        _tmpTerminalID = _cursor.getString(_cursorIndexOfTerminalID);
        final int _tmpIpPort;
        _tmpIpPort = _cursor.getInt(_cursorIndexOfIpPort);
        final int _tmpSequenceNumber;
        _tmpSequenceNumber = _cursor.getInt(_cursorIndexOfSequenceNumber);
        final boolean _tmpIsSSL;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsSSL);
        _tmpIsSSL = _tmp != 0;
        // The constructor takes terminalID before ipAddress, the reverse of the column order. id
        // is not a constructor argument, so it is set afterwards.
        _result = new ConnectionData(_tmpTerminalID,_tmpIpAddress,_tmpIpPort,_tmpIsSSL,_tmpSequenceNumber);
        _result.setId(_cursor.getInt(_cursorIndexOfId));
      } else {
        // An empty table, or one with no id 1, gives null, so callers must handle a connection
        // that was never saved.
        _result = null;
      }
      return _result;
    } finally {
      // Runs even when mapping throws, so the cursor is always closed and the pooled query always
      // released.
      _cursor.close();
      _statement.release();
    }
  }
}
