/*
 * Stores and reads VasTerminalData rows keyed by tid through Room, using one prepared statement
 * per operation: an insert that skips a clash, an insert that replaces, a delete and an update
 * matched on tid, a delete of every row, and a single-row read. The constructor builds every
 * adapter once against the shared RoomDatabase, and each public method reuses them. Each write
 * runs inside its own transaction, which commits only when setTransactionSuccessful is reached
 * before endTransaction. An exception in between rolls that write back. The read runs outside any
 * transaction and maps the first cursor row back to an entity.
 */
package com.quavirex.poslib.host.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.quavirex.poslib.host.entities.VasTerminalData;

public class VasTerminalDataDao_Impl implements VasTerminalDataDao {
  /**
   * Database shared by all adapters and by every begin, commit and end call, so the writes here
   * join any transaction already open on the same thread.
   */
  private final RoomDatabase __db;

  /**
   * Insert adapter whose clash policy is IGNORE, used by insert so that an existing tid keeps its
   * stored row.
   */
  private final EntityInsertionAdapter __insertionAdapterOfVasTerminalData;

  /**
   * Insert adapter with the same column binding but a REPLACE policy, used by save so that an
   * existing tid is overwritten.
   */
  private final EntityInsertionAdapter __insertionAdapterOfVasTerminalData_1;

  /**
   * Delete adapter that matches only on tid, so the other fields of the passed entity play no
   * part.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfVasTerminalData;

  /**
   * Update adapter that rewrites all eight columns of the row whose tid equals the entity's tid.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfVasTerminalData;

  /**
   * Reusable statement that deletes every row; acquire and release must be paired around each use.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Each adapter compiles its SQL lazily from createQuery and binds values positionally, so the
   * placeholder order in each query must match the bind indexes below.
   */
  public VasTerminalDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVasTerminalData = new EntityInsertionAdapter<VasTerminalData>(__db) {
      @Override
      public String createQuery() {
        // With OR IGNORE, a second insert for the same tid leaves the existing row untouched
        // instead of raising a constraint error.
        return "INSERT OR IGNORE INTO `VasTerminalData`(`tid`,`mid`,`merchantName`,`sessionKey`,`pinKey`,`currencyCode`,`countryCode`,`mcc`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VasTerminalData value) {
        // Each nullable getter goes to bindNull, because SupportSQLiteStatement.bindString does
        // not take null. Positions 1 to 8 follow the column list in the query.
        if (value.getTid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTid());
        }
        if (value.getMid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMid());
        }
        if (value.getMerchantName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMerchantName());
        }
        if (value.getSessionKey() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSessionKey());
        }
        if (value.getPinKey() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPinKey());
        }
        if (value.getCurrencyCode() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCurrencyCode());
        }
        if (value.getCountryCode() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCountryCode());
        }
        if (value.getMcc() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getMcc());
        }
      }
    };
    this.__insertionAdapterOfVasTerminalData_1 = new EntityInsertionAdapter<VasTerminalData>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE removes the row that clashes on tid and writes this one, so a save of tid
        // "T1" leaves exactly one "T1" row holding the new values.
        return "INSERT OR REPLACE INTO `VasTerminalData`(`tid`,`mid`,`merchantName`,`sessionKey`,`pinKey`,`currencyCode`,`countryCode`,`mcc`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VasTerminalData value) {
        if (value.getTid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTid());
        }
        if (value.getMid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMid());
        }
        if (value.getMerchantName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMerchantName());
        }
        if (value.getSessionKey() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSessionKey());
        }
        if (value.getPinKey() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPinKey());
        }
        if (value.getCurrencyCode() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCurrencyCode());
        }
        if (value.getCountryCode() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCountryCode());
        }
        if (value.getMcc() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getMcc());
        }
      }
    };
    this.__deletionAdapterOfVasTerminalData = new EntityDeletionOrUpdateAdapter<VasTerminalData>(__db) {
      @Override
      public String createQuery() {
        // Only the key is bound, so deleting an entity whose tid matches no row changes nothing.
        return "DELETE FROM `VasTerminalData` WHERE `tid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VasTerminalData value) {
        if (value.getTid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTid());
        }
      }
    };
    this.__updateAdapterOfVasTerminalData = new EntityDeletionOrUpdateAdapter<VasTerminalData>(__db) {
      @Override
      public String createQuery() {
        // The ninth placeholder is the WHERE key. OR IGNORE leaves the row unchanged if the new
        // values would break a constraint.
        return "UPDATE OR IGNORE `VasTerminalData` SET `tid` = ?,`mid` = ?,`merchantName` = ?,`sessionKey` = ?,`pinKey` = ?,`currencyCode` = ?,`countryCode` = ?,`mcc` = ? WHERE `tid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VasTerminalData value) {
        if (value.getTid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTid());
        }
        if (value.getMid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMid());
        }
        if (value.getMerchantName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMerchantName());
        }
        if (value.getSessionKey() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSessionKey());
        }
        if (value.getPinKey() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPinKey());
        }
        if (value.getCurrencyCode() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCurrencyCode());
        }
        if (value.getCountryCode() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCountryCode());
        }
        if (value.getMcc() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getMcc());
        }
        // The tid is bound a second time at position 9 for the WHERE clause. The update therefore
        // cannot move a row to a new key, since the SET tid and the match tid are always the same
        // value.
        if (value.getTid() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getTid());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The query has no WHERE clause, so the whole table is emptied.
        final String _query = "DELETE FROM VasTerminalData";
        return _query;
      }
    };
  }

  @Override
  public long insert(final VasTerminalData vasTerminalData) {
    // insertAndReturnId yields the new row id. When the IGNORE policy skips a row because its tid
    // already exists, SQLite reports -1 instead.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfVasTerminalData.insertAndReturnId(vasTerminalData);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void save(final VasTerminalData vasTerminalData) {
    __db.beginTransaction();
    try {
      // insert here discards the row id; callers that need it use insert instead.
      __insertionAdapterOfVasTerminalData_1.insert(vasTerminalData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final VasTerminalData vasTerminalData) {
    __db.beginTransaction();
    try {
      // handle runs the delete for this one entity. Whether a row was removed is not reported to
      // the caller.
      __deletionAdapterOfVasTerminalData.handle(vasTerminalData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final VasTerminalData vasTerminalData) {
    __db.beginTransaction();
    try {
      // An update for a tid with no stored row changes nothing and raises no error.
      __updateAdapterOfVasTerminalData.handle(vasTerminalData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The statement is acquired before the transaction starts and released only after
    // endTransaction, so it is held for the whole write and returned even when executeUpdateDelete
    // throws.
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
  public VasTerminalData get() {
    // There is no WHERE, ORDER BY or LIMIT, so the query returns every row, and only the first one
    // the cursor yields is used. With several rows, the query does not fix which one comes first.
    final String _sql = "SELECT * FROM VasTerminalData";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up by name, so they stay correct whatever column order SELECT *
      // returns, and a missing column throws here.
      final int _cursorIndexOfTid = _cursor.getColumnIndexOrThrow("tid");
      final int _cursorIndexOfMid = _cursor.getColumnIndexOrThrow("mid");
      final int _cursorIndexOfMerchantName = _cursor.getColumnIndexOrThrow("merchantName");
      final int _cursorIndexOfSessionKey = _cursor.getColumnIndexOrThrow("sessionKey");
      final int _cursorIndexOfPinKey = _cursor.getColumnIndexOrThrow("pinKey");
      final int _cursorIndexOfCurrencyCode = _cursor.getColumnIndexOrThrow("currencyCode");
      final int _cursorIndexOfCountryCode = _cursor.getColumnIndexOrThrow("countryCode");
      final int _cursorIndexOfMcc = _cursor.getColumnIndexOrThrow("mcc");
      final VasTerminalData _result;
      // An empty table makes moveToFirst false, and the method then returns null instead of
      // throwing.
      if(_cursor.moveToFirst()) {
        final String _tmpTid;
        if (_cursor.isNull(_cursorIndexOfTid)) {
          _tmpTid = null;
        } else {
          _tmpTid = _cursor.getString(_cursorIndexOfTid);
        }
        final String _tmpMid;
        if (_cursor.isNull(_cursorIndexOfMid)) {
          _tmpMid = null;
        } else {
          _tmpMid = _cursor.getString(_cursorIndexOfMid);
        }
        final String _tmpMerchantName;
        if (_cursor.isNull(_cursorIndexOfMerchantName)) {
          _tmpMerchantName = null;
        } else {
          _tmpMerchantName = _cursor.getString(_cursorIndexOfMerchantName);
        }
        final String _tmpSessionKey;
        if (_cursor.isNull(_cursorIndexOfSessionKey)) {
          _tmpSessionKey = null;
        } else {
          _tmpSessionKey = _cursor.getString(_cursorIndexOfSessionKey);
        }
        final String _tmpPinKey;
        if (_cursor.isNull(_cursorIndexOfPinKey)) {
          _tmpPinKey = null;
        } else {
          _tmpPinKey = _cursor.getString(_cursorIndexOfPinKey);
        }
        final String _tmpCurrencyCode;
        if (_cursor.isNull(_cursorIndexOfCurrencyCode)) {
          _tmpCurrencyCode = null;
        } else {
          _tmpCurrencyCode = _cursor.getString(_cursorIndexOfCurrencyCode);
        }
        final String _tmpCountryCode;
        if (_cursor.isNull(_cursorIndexOfCountryCode)) {
          _tmpCountryCode = null;
        } else {
          _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
        }
        final String _tmpMcc;
        if (_cursor.isNull(_cursorIndexOfMcc)) {
          _tmpMcc = null;
        } else {
          _tmpMcc = _cursor.getString(_cursorIndexOfMcc);
        }
        // Constructor arguments follow the column order tid, mid, merchantName, sessionKey,
        // pinKey, currencyCode, countryCode, mcc.
        _result = new VasTerminalData(_tmpTid,_tmpMid,_tmpMerchantName,_tmpSessionKey,_tmpPinKey,_tmpCurrencyCode,_tmpCountryCode,_tmpMcc);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Cursor and query are released in finally so that a mapping exception does not leak them.
      _cursor.close();
      _statement.release();
    }
  }
}
