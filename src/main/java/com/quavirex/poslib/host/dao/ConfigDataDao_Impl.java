/*
 * Implements ConfigDataDao over a RoomDatabase. The constructor builds one statement holder per
 * operation, and each write opens a transaction, runs its statement and commits. ConfigData is
 * stored as an integer id plus its data map, which MyTypeConverter turns into a JSON string and
 * which get converts back. insert and save differ only in conflict handling: insert keeps an
 * existing row, while save replaces it.
 */
package com.quavirex.poslib.host.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.quavirex.poslib.host.entities.ConfigData;

@SuppressWarnings("unchecked")
public class ConfigDataDao_Impl implements ConfigDataDao {
  private final RoomDatabase __db;
  /**
   * INSERT OR IGNORE leaves an existing row with the same id untouched, and insertAndReturnId then
   * returns -1 because nothing was inserted; e.g. inserting id 1 twice keeps the first data.
   */
  private final EntityInsertionAdapter __insertionAdapterOfConfigData;

  private final EntityInsertionAdapter __insertionAdapterOfConfigData_1;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfConfigData;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfConfigData;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ConfigDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfConfigData = new EntityInsertionAdapter<ConfigData>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `ConfigData`(`id`,`data`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ConfigData value) {
        stmt.bindLong(1, value.getId());
        final String _tmp;
        // bindString does not accept null, so a null JSON result is stored as SQL NULL.
        _tmp = MyTypeConverter.hashMapToJsonString(value.getData());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
      }
    };
    this.__insertionAdapterOfConfigData_1 = new EntityInsertionAdapter<ConfigData>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `ConfigData`(`id`,`data`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ConfigData value) {
        stmt.bindLong(1, value.getId());
        final String _tmp;
        _tmp = MyTypeConverter.hashMapToJsonString(value.getData());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
      }
    };
    // Matches on id alone; the data column plays no part in delete.
    this.__deletionAdapterOfConfigData = new EntityDeletionOrUpdateAdapter<ConfigData>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `ConfigData` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ConfigData value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfConfigData = new EntityDeletionOrUpdateAdapter<ConfigData>(__db) {
      @Override
      public String createQuery() {
        // The id is bound both to SET and to WHERE, so the row is found by id and its id stays the
        // same; if no row has that id, nothing changes.
        return "UPDATE OR IGNORE `ConfigData` SET `id` = ?,`data` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ConfigData value) {
        stmt.bindLong(1, value.getId());
        final String _tmp;
        _tmp = MyTypeConverter.hashMapToJsonString(value.getData());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        stmt.bindLong(3, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ConfigData";
        return _query;
      }
    };
  }

  @Override
  public long insert(ConfigData data) {
    // endTransaction in finally commits only if setTransactionSuccessful was reached; an exception
    // from the adapter rolls the write back and propagates.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfConfigData.insertAndReturnId(data);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void save(ConfigData data) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfConfigData_1.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(ConfigData data) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfConfigData.handle(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(ConfigData data) {
    __db.beginTransaction();
    try {
      __updateAdapterOfConfigData.handle(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The shared statement is taken before the transaction and handed back in finally, after
    // endTransaction, so the next deleteAll can reuse it.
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
  public ConfigData get() {
    final String _sql = "SELECT * FROM ConfigData WHERE id = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
      final ConfigData _result;
      // Returns null when no row has id 1, such as before the first save or after deleteAll.
      if(_cursor.moveToFirst()) {
        _result = new ConfigData();
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        _result.setData(MyTypeConverter.hashMapFromJsonString(_cursor.getString(_cursorIndexOfData)));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Cursor and query are released even if a column lookup throws, e.g. getColumnIndexOrThrow
      // on a missing column.
      _cursor.close();
      _statement.release();
    }
  }
}
