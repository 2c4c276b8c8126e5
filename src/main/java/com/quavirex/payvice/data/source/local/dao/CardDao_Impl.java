/*
 * Persists linked bank cards in the "Card" table through Room and reads them back as observable
 * lists. Each write method opens its own transaction, runs one of the two statement adapters built
 * in the constructor, and commits only if the adapter returns normally. getAll and rxGetAll both
 * watch the "card" table and re-run the same SELECT through readCards whenever a write here
 * changes that table. The insert adapter binds five columns, while the delete adapter binds only
 * the primary key card_pan, so deletion matches on the PAN alone.
 */
package com.quavirex.payvice.data.source.local.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.quavirex.payvice.data.source.local.entitiy.Card;

import io.reactivex.Flowable;

import java.lang.Exception;
import java.lang.Override;
import java.lang.String;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CardDao_Impl implements CardDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Card> __insertionAdapterOfCard;

  private final EntityDeletionOrUpdateAdapter<Card> __deletionAdapterOfCard;

  public CardDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCard = new EntityInsertionAdapter<Card>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE means a card whose PAN is already stored is skipped without error, so the
        // stored holder, expiry and CVV stay as they were. The five placeholders follow the column
        // order that bind fills, index 1 to 5.
        return "INSERT OR IGNORE INTO `Card` (`card_holder`,`card_pan`,`card_expiry_month`,`card_expiry_year`,`card_verification_code`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Card value) {
        // A null field is bound as SQL NULL through bindNull because bindString takes only a
        // non-null value. The same pattern repeats for each of the five columns.
        if (value.cardHolder == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.cardHolder);
        }
        if (value.PAN == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.PAN);
        }
        if (value.expiryMonth == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.expiryMonth);
        }
        if (value.expiryYear == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.expiryYear);
        }
        if (value.CVV == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.CVV);
        }
      }
    };
    this.__deletionAdapterOfCard = new EntityDeletionOrUpdateAdapter<Card>(__db) {
      @Override
      public String createQuery() {
        // Only the PAN of the passed Card is used. A Card with the same PAN but different other
        // fields still deletes the stored row.
        return "DELETE FROM `Card` WHERE `card_pan` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Card value) {
        if (value.PAN == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.PAN);
        }
      }
    };
  }

  @Override
  public void insert(final Card card) {
    // Room's guard is checked before the transaction starts. The finally block always ends the
    // transaction, and without setTransactionSuccessful an exception leaves the write rolled back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCard.insert(card);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Card card) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfCard.handle(card);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(final List<? extends Card> cards) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The DELETE runs once per card inside the single transaction. If any row fails, the batch
      // is rolled back as a whole, and an empty list commits with no change.
      __deletionAdapterOfCard.handleMultiple(cards);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<Card>> getAll() {
    final String _sql = "SELECT * FROM  card";
    // The query takes zero bind arguments. The one acquired statement is reused on every re-run of
    // this LiveData and is returned to Room's pool only when the Callable is finalized.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The false argument means the query is not wrapped in a transaction. The callable re-runs
    // whenever "card" is invalidated while the LiveData has active observers.
    return __db.getInvalidationTracker().createLiveData(new String[]{"card"}, false, new Callable<List<Card>>() {
      @Override
      public List<Card> call() throws Exception {
        return readCards(_statement);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flowable<List<Card>> rxGetAll() {
    final String _sql = "SELECT * FROM  card";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The Flowable emits a fresh list each time the "card" table is invalidated, using the same
    // statement-sharing scheme as getAll.
    return RxRoom.createFlowable(__db, new String[]{"card"}, new Callable<List<Card>>() {
      @Override
      public List<Card> call() throws Exception {
        return readCards(_statement);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Columns are located by name, so the order of SELECT * does not matter, and a missing column
  // throws. An empty table gives an empty list, never null. The pin stays null because it is not a
  // column. The cursor is closed even if a read throws.
  private List<Card> readCards(RoomSQLiteQuery _statement) {
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCardHolder = CursorUtil.getColumnIndexOrThrow(_cursor, "card_holder");
      final int _cursorIndexOfPAN = CursorUtil.getColumnIndexOrThrow(_cursor, "card_pan");
      final int _cursorIndexOfExpiryMonth = CursorUtil.getColumnIndexOrThrow(_cursor, "card_expiry_month");
      final int _cursorIndexOfExpiryYear = CursorUtil.getColumnIndexOrThrow(_cursor, "card_expiry_year");
      final int _cursorIndexOfCVV = CursorUtil.getColumnIndexOrThrow(_cursor, "card_verification_code");
      final List<Card> _result = new ArrayList<Card>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Card _item;
        _item = new Card();
        _item.cardHolder = _cursor.getString(_cursorIndexOfCardHolder);
        _item.PAN = _cursor.getString(_cursorIndexOfPAN);
        _item.expiryMonth = _cursor.getString(_cursorIndexOfExpiryMonth);
        _item.expiryYear = _cursor.getString(_cursorIndexOfExpiryYear);
        _item.CVV = _cursor.getString(_cursorIndexOfCVV);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }
}
