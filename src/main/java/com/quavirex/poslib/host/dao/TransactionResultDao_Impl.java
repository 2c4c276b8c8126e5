/*
 * Room DAO implementation that keeps TransactionResult rows in SQLite. save and delete each wrap
 * one adapter call in a database transaction: save writes all 24 columns with INSERT OR REPLACE,
 * so a row that clashes with an existing key replaces it, and delete matches on RRN alone. The
 * queries share two helpers: __getStatement builds the reference-number lookup, and __readList
 * maps the rows of any query to TransactionResult objects. findAll, get and findInDateRange return
 * LiveData that re-runs the query when the TransactionResult table changes, while getImmediately
 * runs once on the calling thread.
 */
package com.quavirex.poslib.host.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.quavirex.poslib.host.entities.TransactionResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public class TransactionResultDao_Impl implements TransactionResultDao {
  /**
   * Every write, query and invalidation-tracker call goes through this database.
   */
  private final RoomDatabase __db;

  /**
   * Builds and binds the INSERT OR REPLACE statement that save runs.
   */
  private final EntityInsertionAdapter __insertionAdapterOfTransactionResult;

  /**
   * Binds only RRN, so delete removes the row with that reference number whatever the object's
   * other fields hold.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfTransactionResult;

  public TransactionResultDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTransactionResult = new EntityInsertionAdapter<TransactionResult>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes bind indexes 1 to 24 below, so a new column means changing
        // the column list, the placeholder count and the bind calls together.
        return "INSERT OR REPLACE INTO `TransactionResult`(`RRN`,`authID`,`STAN`,`PAN`,`transactionType`,`transactionStatus`,`responseCode`,`transactionStatusReason`,`accountType`,`batchNumber`,`merchantID`,`isoTransmissionDateTime`,`terminalID`,`originalForwardingInstitutionCode`,`cardHolderName`,`cardExpiry`,`TSI`,`TVR`,`AID`,`vasTransactionResult`,`amount`,`additionalAmount`,`longDateTime`,`isRolledBack`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TransactionResult value) {
        // Each String field binds SQL NULL when it is null and its text otherwise; indexes 2 to 20
        // repeat this pattern.
        if (value.RRN == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.RRN);
        }
        if (value.authID == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.authID);
        }
        if (value.STAN == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.STAN);
        }
        if (value.PAN == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.PAN);
        }
        final String _tmp;
        // The enum is stored as text through MyTypeConverter; a null type skips the converter and
        // binds NULL.
        _tmp = value.transactionType == null ? null : MyTypeConverter.transactionTypeToString(value.transactionType);
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        if (value.transactionStatus == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.transactionStatus);
        }
        if (value.responseCode == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.responseCode);
        }
        if (value.transactionStatusReason == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.transactionStatusReason);
        }
        if (value.accountType == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.accountType);
        }
        if (value.batchNumber == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.batchNumber);
        }
        if (value.merchantID == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.merchantID);
        }
        if (value.isoTransmissionDateTime == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.isoTransmissionDateTime);
        }
        if (value.terminalID == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.terminalID);
        }
        if (value.originalForwardingInstitutionCode == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.originalForwardingInstitutionCode);
        }
        if (value.cardHolderName == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.cardHolderName);
        }
        if (value.cardExpiry == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.cardExpiry);
        }
        if (value.TSI == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.TSI);
        }
        if (value.TVR == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.TVR);
        }
        if (value.AID == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.AID);
        }
        if (value.vasTransactionResult == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.vasTransactionResult);
        }
        // Primitive longs cannot be null, so these bind directly with no null branch.
        stmt.bindLong(21, value.amount);
        stmt.bindLong(22, value.additionalAmount);
        stmt.bindLong(23, value.longDateTime);
        final int _tmp_1;
        // SQLite has no boolean column type, so the flag is stored as 1 or 0; __readList reads any
        // non-zero value back as true.
        _tmp_1 = value.isRolledBack() ? 1 : 0;
        stmt.bindLong(24, _tmp_1);
      }
    };
    this.__deletionAdapterOfTransactionResult = new EntityDeletionOrUpdateAdapter<TransactionResult>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `TransactionResult` WHERE `RRN` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TransactionResult value) {
        if (value.RRN == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.RRN);
        }
      }
    };
  }

  @Override
  public void delete(TransactionResult result) {
    // endTransaction in the finally commits only if setTransactionSuccessful was reached, so an
    // exception from handle rolls the delete back.
    __db.beginTransaction();
    try {
      __deletionAdapterOfTransactionResult.handle(result);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void save(TransactionResult result) {
    // The same commit-or-roll-back pattern as delete: the insert is committed only when it returns
    // without throwing.
    __db.beginTransaction();
    try {
      __insertionAdapterOfTransactionResult.insert(result);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<TransactionResult>> findAll() {
    // Newest first; SQLite column names ignore case, so LongDateTime here names the longDateTime
    // column.
    final String _sql = "SELECT * FROM TransactionResult ORDER BY LongDateTime DESC ";
    // No arguments to bind. The statement stays with the LiveData's callable and is released only
    // in its finalize, so it lives as long as that object.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Watching the TransactionResult table makes every save or delete re-run the callable for
    // active observers; false means the read does not run inside a database transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"TransactionResult"}, false, new Callable<List<TransactionResult>>() {
      @Override
      public List<TransactionResult> call() throws Exception {
        return __readList(_statement);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<TransactionResult> get(String referenceNumber) {
    // Shares its statement builder with getImmediately; the LiveData holds null while no row
    // matches.
    final RoomSQLiteQuery _statement = __getStatement(referenceNumber);
    return __db.getInvalidationTracker().createLiveData(new String[]{"TransactionResult"}, false, new Callable<TransactionResult>() {
      @Override
      public TransactionResult call() throws Exception {
        final List<TransactionResult> _list = __readList(_statement);
        // The query's LIMIT 1 means the list holds at most one row.
        return _list.isEmpty() ? null : _list.get(0);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public TransactionResult getImmediately(String referenceNumber) {
    // Reads once, with no LiveData; the finally releases the statement whether or not reading
    // throws.
    final RoomSQLiteQuery _statement = __getStatement(referenceNumber);
    try {
      final List<TransactionResult> _list = __readList(_statement);
      return _list.isEmpty() ? null : _list.get(0);
    } finally {
      _statement.release();
    }
  }

  @Override
  public LiveData<List<TransactionResult>> findInDateRange(long minDate, long maxDate) {
    // Both bounds are inclusive: with minDate 1000 and maxDate 2000, rows at 1000, 1500 and 2000
    // match, but not one at 2001.
    final String _sql = "SELECT * FROM TransactionResult WHERE LongDateTime >= ? AND LongDateTime <= ? ORDER BY LongDateTime DESC ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, minDate);
    _statement.bindLong(2, maxDate);
    return __db.getInvalidationTracker().createLiveData(new String[]{"TransactionResult"}, false, new Callable<List<TransactionResult>>() {
      @Override
      public List<TransactionResult> call() throws Exception {
        return __readList(_statement);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  private RoomSQLiteQuery __getStatement(String referenceNumber) {
    // With LIKE rather than =, a % or _ in referenceNumber acts as a wildcard and ASCII case is
    // ignored; a null argument binds NULL, which matches no row.
    final String _sql = "SELECT * FROM TransactionResult WHERE RRN LIKE ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (referenceNumber == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, referenceNumber);
    }
    return _statement;
  }

  private List<TransactionResult> __readList(RoomSQLiteQuery _statement) {
    // The finally closes the cursor even when a column lookup or a converter throws.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Indexes are looked up once by name before the loop; getColumnIndexOrThrow throws
      // IllegalArgumentException if a column is missing, so the SELECT * result must hold all 24
      // columns.
      final int _cursorIndexOfRRN = _cursor.getColumnIndexOrThrow("RRN");
      final int _cursorIndexOfAuthID = _cursor.getColumnIndexOrThrow("authID");
      final int _cursorIndexOfSTAN = _cursor.getColumnIndexOrThrow("STAN");
      final int _cursorIndexOfPAN = _cursor.getColumnIndexOrThrow("PAN");
      final int _cursorIndexOfTransactionType = _cursor.getColumnIndexOrThrow("transactionType");
      final int _cursorIndexOfTransactionStatus = _cursor.getColumnIndexOrThrow("transactionStatus");
      final int _cursorIndexOfResponseCode = _cursor.getColumnIndexOrThrow("responseCode");
      final int _cursorIndexOfTransactionStatusReason = _cursor.getColumnIndexOrThrow("transactionStatusReason");
      final int _cursorIndexOfAccountType = _cursor.getColumnIndexOrThrow("accountType");
      final int _cursorIndexOfBatchNumber = _cursor.getColumnIndexOrThrow("batchNumber");
      final int _cursorIndexOfMerchantID = _cursor.getColumnIndexOrThrow("merchantID");
      final int _cursorIndexOfIsoTransmissionDateTime = _cursor.getColumnIndexOrThrow("isoTransmissionDateTime");
      final int _cursorIndexOfTerminalID = _cursor.getColumnIndexOrThrow("terminalID");
      final int _cursorIndexOfOriginalForwardingInstitutionCode = _cursor.getColumnIndexOrThrow("originalForwardingInstitutionCode");
      final int _cursorIndexOfCardHolderName = _cursor.getColumnIndexOrThrow("cardHolderName");
      final int _cursorIndexOfCardExpiry = _cursor.getColumnIndexOrThrow("cardExpiry");
      final int _cursorIndexOfTSI = _cursor.getColumnIndexOrThrow("TSI");
      final int _cursorIndexOfTVR = _cursor.getColumnIndexOrThrow("TVR");
      final int _cursorIndexOfAID = _cursor.getColumnIndexOrThrow("AID");
      final int _cursorIndexOfVasTransactionResult = _cursor.getColumnIndexOrThrow("vasTransactionResult");
      final int _cursorIndexOfAmount = _cursor.getColumnIndexOrThrow("amount");
      final int _cursorIndexOfAdditionalAmount = _cursor.getColumnIndexOrThrow("additionalAmount");
      final int _cursorIndexOfLongDateTime = _cursor.getColumnIndexOrThrow("longDateTime");
      final int _cursorIndexOfIsRolledBack = _cursor.getColumnIndexOrThrow("isRolledBack");
      // Sized to the row count so the list never has to grow.
      final List<TransactionResult> _result = new ArrayList<TransactionResult>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TransactionResult _item;
        _item = new TransactionResult();
        _item.RRN = _cursor.getString(_cursorIndexOfRRN);
        _item.authID = _cursor.getString(_cursorIndexOfAuthID);
        _item.STAN = _cursor.getString(_cursorIndexOfSTAN);
        _item.PAN = _cursor.getString(_cursorIndexOfPAN);
        final String _tmp_transactionType;
        _tmp_transactionType = _cursor.getString(_cursorIndexOfTransactionType);
        // A NULL column stays null instead of going through MyTypeConverter.
        _item.transactionType = _tmp_transactionType == null ? null : MyTypeConverter.transactionTypeFromString(_tmp_transactionType);
        _item.transactionStatus = _cursor.getString(_cursorIndexOfTransactionStatus);
        _item.responseCode = _cursor.getString(_cursorIndexOfResponseCode);
        _item.transactionStatusReason = _cursor.getString(_cursorIndexOfTransactionStatusReason);
        _item.accountType = _cursor.getString(_cursorIndexOfAccountType);
        _item.batchNumber = _cursor.getString(_cursorIndexOfBatchNumber);
        _item.merchantID = _cursor.getString(_cursorIndexOfMerchantID);
        _item.isoTransmissionDateTime = _cursor.getString(_cursorIndexOfIsoTransmissionDateTime);
        _item.terminalID = _cursor.getString(_cursorIndexOfTerminalID);
        _item.originalForwardingInstitutionCode = _cursor.getString(_cursorIndexOfOriginalForwardingInstitutionCode);
        _item.cardHolderName = _cursor.getString(_cursorIndexOfCardHolderName);
        _item.cardExpiry = _cursor.getString(_cursorIndexOfCardExpiry);
        _item.TSI = _cursor.getString(_cursorIndexOfTSI);
        _item.TVR = _cursor.getString(_cursorIndexOfTVR);
        _item.AID = _cursor.getString(_cursorIndexOfAID);
        _item.vasTransactionResult = _cursor.getString(_cursorIndexOfVasTransactionResult);
        _item.amount = _cursor.getLong(_cursorIndexOfAmount);
        _item.additionalAmount = _cursor.getLong(_cursorIndexOfAdditionalAmount);
        _item.longDateTime = _cursor.getLong(_cursorIndexOfLongDateTime);
        final int _tmp_r;
        _tmp_r = _cursor.getInt(_cursorIndexOfIsRolledBack);
        _item.setRolledBack(_tmp_r != 0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }
}
