/*
 * Room implementation of BeneficiaryDao over the Beneficiary table, whose key is the data column.
 * Inserts and deletes go through statement adapters built once in the constructor, and each call
 * runs in its own transaction. The two getAll variants return RxJava Flowables. Each re-runs its
 * SELECT whenever the tracked beneficiary table changes and emits the full result list every time.
 */
package com.quavirex.payvice.data.source.local.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.quavirex.payvice.data.source.local.entitiy.Beneficiary;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class BeneficiaryDao_Impl implements BeneficiaryDao {
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused for every insert call, as the deletion adapter is for
   * deletes.
   */
  private final EntityInsertionAdapter __insertionAdapterOfBeneficiary;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfBeneficiary;

  public BeneficiaryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBeneficiary = new EntityInsertionAdapter<Beneficiary>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE means a beneficiary whose data matches an existing row is skipped, so the
        // stored row keeps its old displayInfo and assigned_product. A null field violates a NOT
        // NULL column, and that row is skipped too.
        return "INSERT OR IGNORE INTO `Beneficiary`(`data`,`displayInfo`,`assigned_product`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Beneficiary value) {
        // Placeholders are numbered from 1 in the column order of the INSERT.
        if (value.getData() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getData());
        }
        if (value.getDisplayInfo() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDisplayInfo());
        }
        if (value.getAssignedProduct() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAssignedProduct());
        }
      }
    };
    this.__deletionAdapterOfBeneficiary = new EntityDeletionOrUpdateAdapter<Beneficiary>(__db) {
      @Override
      public String createQuery() {
        // Deletion matches on data alone, so other fields of the passed object are ignored. Null
        // data matches no row, since = NULL is never true.
        return "DELETE FROM `Beneficiary` WHERE `data` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Beneficiary value) {
        if (value.getData() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getData());
        }
      }
    };
  }

  @Override
  public void insert(Beneficiary... beneficiaries) {
    // All given beneficiaries go in one transaction, so an exception before
    // setTransactionSuccessful rolls every one back; an empty array commits nothing.
    __db.beginTransaction();
    try {
      __insertionAdapterOfBeneficiary.insert(beneficiaries);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(Beneficiary beneficiary) {
    // A beneficiary absent from the table deletes nothing and raises no error.
    __db.beginTransaction();
    try {
      __deletionAdapterOfBeneficiary.handle(beneficiary);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Flowable<List<Beneficiary>> getAll() {
    final String _sql = "SELECT * FROM beneficiary";
    // The statement is acquired once and reused for every emission; finalize below returns it to
    // the pool only when the Callable is garbage-collected.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // RxRoom re-invokes this Callable whenever the invalidation tracker reports that the
    // beneficiary table changed.
    return RxRoom.createFlowable(__db, new String[]{"beneficiary"}, new Callable<List<Beneficiary>>() {
      @Override
      public List<Beneficiary> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          // Columns are found by name, so SELECT * column order does not matter; a missing column
          // throws.
          final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
          final int _cursorIndexOfDisplayInfo = _cursor.getColumnIndexOrThrow("displayInfo");
          final int _cursorIndexOfAssignedProduct = _cursor.getColumnIndexOrThrow("assigned_product");
          // Pre-sized to the row count; an empty table yields an empty list, not null.
          final List<Beneficiary> _result = new ArrayList<Beneficiary>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Beneficiary _item;
            final String _tmpData;
            _tmpData = _cursor.getString(_cursorIndexOfData);
            final String _tmpDisplayInfo;
            _tmpDisplayInfo = _cursor.getString(_cursorIndexOfDisplayInfo);
            final String _tmpAssignedProduct;
            _tmpAssignedProduct = _cursor.getString(_cursorIndexOfAssignedProduct);
            _item = new Beneficiary(_tmpData,_tmpDisplayInfo,_tmpAssignedProduct);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closed in finally so an exception while reading still frees the cursor.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flowable<List<Beneficiary>> getAll(String assignedProduct) {
    // assignedProduct is a LIKE pattern, so % and _ act as wildcards and "ab%" matches "abc".
    // SQLite LIKE also ignores ASCII case by default.
    final String _sql = "SELECT * FROM beneficiary WHERE assigned_product LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument makes the test LIKE NULL, which matches no row, so the Flowable emits empty
    // lists.
    if (assignedProduct == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, assignedProduct);
    }
    // The argument is bound once above, so every re-emission reruns the same filter.
    return RxRoom.createFlowable(__db, new String[]{"beneficiary"}, new Callable<List<Beneficiary>>() {
      @Override
      public List<Beneficiary> call() throws Exception {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfData = _cursor.getColumnIndexOrThrow("data");
          final int _cursorIndexOfDisplayInfo = _cursor.getColumnIndexOrThrow("displayInfo");
          final int _cursorIndexOfAssignedProduct = _cursor.getColumnIndexOrThrow("assigned_product");
          final List<Beneficiary> _result = new ArrayList<Beneficiary>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Beneficiary _item;
            final String _tmpData;
            _tmpData = _cursor.getString(_cursorIndexOfData);
            final String _tmpDisplayInfo;
            _tmpDisplayInfo = _cursor.getString(_cursorIndexOfDisplayInfo);
            final String _tmpAssignedProduct;
            _tmpAssignedProduct = _cursor.getString(_cursorIndexOfAssignedProduct);
            _item = new Beneficiary(_tmpData,_tmpDisplayInfo,_tmpAssignedProduct);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
