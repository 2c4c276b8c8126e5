/*
 * Implements KeyHolderDao on Room for a KeyHolder table holding key strings and a test-platform
 * flag, read as the row with id 1. The constructor prepares two insert adapters, a delete adapter,
 * an update adapter and a shared delete-all statement, all tied to one RoomDatabase. Each write
 * method runs its adapter inside a transaction that commits only when no exception escapes. get()
 * maps the cursor back partly through the constructor and partly through setters, so changes to
 * the entity's constructor or setters must be matched there.
 */
package com.quavirex.poslib.host.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.quavirex.poslib.host.entities.KeyHolder;

@SuppressWarnings("unchecked")
public class KeyHolderDao_Impl implements KeyHolderDao {
  private final RoomDatabase __db;

  /**
   * Used by insert(): on an id conflict the stored keys are kept and the new values are dropped.
   */
  private final EntityInsertionAdapter __insertionAdapterOfKeyHolder;

  /**
   * Used by save(): on an id conflict the stored row, including all five key strings, is replaced.
   */
  private final EntityInsertionAdapter __insertionAdapterOfKeyHolder_1;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfKeyHolder;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfKeyHolder;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public KeyHolderDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfKeyHolder = new EntityInsertionAdapter<KeyHolder>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `KeyHolder`(`id`,`sessionKey`,`pinKey`,`masterKey`,`track2Key`,`BDK`,`isTestPlatform`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, KeyHolder value) {
        // Parameters 1 to 7 match the column list in createQuery. Each nullable key string is
        // bound with bindNull when absent, because bindString takes no null.
        stmt.bindLong(1, value.getId());
        if (value.getSessionKey() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSessionKey());
        }
        if (value.getPinKey() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPinKey());
        }
        if (value.getMasterKey() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMasterKey());
        }
        if (value.getTrack2Key() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTrack2Key());
        }
        if (value.getBDK() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getBDK());
        }
        final int _tmp;
        // isTestPlatform is written as 1 or 0; get() treats any nonzero stored value as true.
        _tmp = value.isTestPlatform() ? 1 : 0;
        stmt.bindLong(7, _tmp);
      }
    };
    this.__insertionAdapterOfKeyHolder_1 = new EntityInsertionAdapter<KeyHolder>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `KeyHolder`(`id`,`sessionKey`,`pinKey`,`masterKey`,`track2Key`,`BDK`,`isTestPlatform`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, KeyHolder value) {
        stmt.bindLong(1, value.getId());
        if (value.getSessionKey() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSessionKey());
        }
        if (value.getPinKey() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPinKey());
        }
        if (value.getMasterKey() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMasterKey());
        }
        if (value.getTrack2Key() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTrack2Key());
        }
        if (value.getBDK() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getBDK());
        }
        final int _tmp;
        _tmp = value.isTestPlatform() ? 1 : 0;
        stmt.bindLong(7, _tmp);
      }
    };
    this.__deletionAdapterOfKeyHolder = new EntityDeletionOrUpdateAdapter<KeyHolder>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `KeyHolder` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, KeyHolder value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // Binds eight parameters: the seven column values, then the id again for the WHERE clause. An
    // entity whose id matches no row changes nothing, and a constraint conflict is skipped instead
    // of raised.
    this.__updateAdapterOfKeyHolder = new EntityDeletionOrUpdateAdapter<KeyHolder>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR IGNORE `KeyHolder` SET `id` = ?,`sessionKey` = ?,`pinKey` = ?,`masterKey` = ?,`track2Key` = ?,`BDK` = ?,`isTestPlatform` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, KeyHolder value) {
        stmt.bindLong(1, value.getId());
        if (value.getSessionKey() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSessionKey());
        }
        if (value.getPinKey() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPinKey());
        }
        if (value.getMasterKey() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMasterKey());
        }
        if (value.getTrack2Key() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTrack2Key());
        }
        if (value.getBDK() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getBDK());
        }
        final int _tmp;
        _tmp = value.isTestPlatform() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        stmt.bindLong(8, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM KeyHolder";
        return _query;
      }
    };
  }

  @Override
  public long insert(KeyHolder data) {
    __db.beginTransaction();
    try {
      // A row kept by OR IGNORE makes this return -1 rather than a row id. If the insert throws,
      // setTransactionSuccessful is skipped and endTransaction rolls back.
      long _result = __insertionAdapterOfKeyHolder.insertAndReturnId(data);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void save(KeyHolder data) {
    __db.beginTransaction();
    try {
      // With replace semantics this both creates the row and overwrites an existing row that has
      // the same id.
      __insertionAdapterOfKeyHolder_1.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(KeyHolder config) {
    __db.beginTransaction();
    try {
      // Only the id is bound, so key values in the argument do not affect which row is removed.
      __deletionAdapterOfKeyHolder.handle(config);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(KeyHolder config) {
    __db.beginTransaction();
    try {
      __updateAdapterOfKeyHolder.handle(config);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // Acquire and release must pair up. The release sits in finally, after endTransaction, so the
    // shared statement goes back even when the delete fails.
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
  public KeyHolder get() {
    final String _sql = "SELECT * FROM KeyHolder WHERE id = 1";
    // The id 1 is part of the SQL text, so no arguments are bound, hence the 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Indexes are looked up by column name; getColumnIndexOrThrow throws if the table lacks any
      // of these seven columns.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfSessionKey = _cursor.getColumnIndexOrThrow("sessionKey");
      final int _cursorIndexOfPinKey = _cursor.getColumnIndexOrThrow("pinKey");
      final int _cursorIndexOfMasterKey = _cursor.getColumnIndexOrThrow("masterKey");
      final int _cursorIndexOfTrack2Key = _cursor.getColumnIndexOrThrow("track2Key");
      final int _cursorIndexOfBDK = _cursor.getColumnIndexOrThrow("BDK");
      final int _cursorIndexOfIsTestPlatform = _cursor.getColumnIndexOrThrow("isTestPlatform");
      final KeyHolder _result;
      if(_cursor.moveToFirst()) {
        final String _tmpSessionKey;
        _tmpSessionKey = _cursor.getString(_cursorIndexOfSessionKey);
        final String _tmpPinKey;
        _tmpPinKey = _cursor.getString(_cursorIndexOfPinKey);
        final String _tmpMasterKey;
        _tmpMasterKey = _cursor.getString(_cursorIndexOfMasterKey);
        final String _tmpTrack2Key;
        _tmpTrack2Key = _cursor.getString(_cursorIndexOfTrack2Key);
        // The constructor order is master, session, pin, track2, which differs from the column
        // order. BDK, isTestPlatform and id are not constructor arguments, so each is applied with
        // a setter afterwards.
        _result = new KeyHolder(_tmpMasterKey,_tmpSessionKey,_tmpPinKey,_tmpTrack2Key);
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        final String _tmpBDK;
        _tmpBDK = _cursor.getString(_cursorIndexOfBDK);
        _result.setBDK(_tmpBDK);
        final boolean _tmpIsTestPlatform;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsTestPlatform);
        _tmpIsTestPlatform = _tmp != 0;
        _result.setTestPlatform(_tmpIsTestPlatform);
      } else {
        // A missing row 1 yields null rather than an empty KeyHolder.
        _result = null;
      }
      return _result;
    } finally {
      // Cleanup runs on every path, so a mapping failure still closes the cursor and releases the
      // pooled query.
      _cursor.close();
      _statement.release();
    }
  }
}
