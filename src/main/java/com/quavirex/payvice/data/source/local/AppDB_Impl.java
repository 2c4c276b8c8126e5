/*
 * Room database implementation backing AppDB with two tables, Beneficiary and Card, at schema
 * version 1. createOpenHelper wires a RoomOpenHelper delegate that creates, drops or validates
 * these tables. On open, the delegate records the database and starts the invalidation tracker
 * that notifies observers of either table. The two DAO accessors lazily build one implementation
 * each, shared by all callers, and clearAllTables empties both tables in one transaction.
 */
package com.quavirex.payvice.data.source.local;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.quavirex.payvice.data.source.local.dao.BeneficiaryDao;
import com.quavirex.payvice.data.source.local.dao.BeneficiaryDao_Impl;
import com.quavirex.payvice.data.source.local.dao.CardDao;
import com.quavirex.payvice.data.source.local.dao.CardDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

public final class AppDB_Impl extends AppDB {
  /**
   * Created lazily in cardDao; volatile so the unlocked first read sees a fully built instance.
   */
  private volatile CardDao _cardDao;

  private volatile BeneficiaryDao _beneficiaryDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) declares schema version 1. The first hash passed below must equal the one
    // createAllTables stores in room_master_table, which RoomOpenHelper checks on open to detect a
    // changed schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Beneficiary is keyed by data and every column is NOT NULL; in Card only card_pan, the
        // key, is required.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Beneficiary` (`data` TEXT NOT NULL, `displayInfo` TEXT NOT NULL, `assigned_product` TEXT NOT NULL, PRIMARY KEY(`data`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Card` (`card_holder` TEXT, `card_pan` TEXT NOT NULL, `card_expiry_month` TEXT, `card_expiry_year` TEXT, `card_verification_code` TEXT, PRIMARY KEY(`card_pan`))");
        // The master table holds the identity hash that later opens compare against.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"7c95317a6e209954aaca2e0e97149cfb\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the two entity tables are dropped; room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `Beneficiary`");
        _db.execSQL("DROP TABLE IF EXISTS `Card`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks may be null when no callbacks were registered, hence the check.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the open database, then sets up change tracking on it before registered callbacks
        // see it.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the expected Beneficiary schema. In TableInfo.Column the boolean is NOT NULL and
        // the int is the primary key position: 1 for data, 0 for columns outside the key.
        final HashMap<String, TableInfo.Column> _columnsBeneficiary = new HashMap<String, TableInfo.Column>(3);
        _columnsBeneficiary.put("data", new TableInfo.Column("data", "TEXT", true, 1));
        _columnsBeneficiary.put("displayInfo", new TableInfo.Column("displayInfo", "TEXT", true, 0));
        _columnsBeneficiary.put("assigned_product", new TableInfo.Column("assigned_product", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBeneficiary = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBeneficiary = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBeneficiary = new TableInfo("Beneficiary", _columnsBeneficiary, _foreignKeysBeneficiary, _indicesBeneficiary);
        // Reads the schema actually on disk; any difference in columns, keys or indices aborts
        // with both versions in the message.
        final TableInfo _existingBeneficiary = TableInfo.read(_db, "Beneficiary");
        if (! _infoBeneficiary.equals(_existingBeneficiary)) {
          throw new IllegalStateException("Migration didn't properly handle Beneficiary(com.quavirex.payvice.data.source.local.entitiy.Beneficiary).\n"
                  + " Expected:\n" + _infoBeneficiary + "\n"
                  + " Found:\n" + _existingBeneficiary);
        }
        // Same check for Card: only card_pan is NOT NULL, and it is the sole key column.
        final HashMap<String, TableInfo.Column> _columnsCard = new HashMap<String, TableInfo.Column>(5);
        _columnsCard.put("card_holder", new TableInfo.Column("card_holder", "TEXT", false, 0));
        _columnsCard.put("card_pan", new TableInfo.Column("card_pan", "TEXT", true, 1));
        _columnsCard.put("card_expiry_month", new TableInfo.Column("card_expiry_month", "TEXT", false, 0));
        _columnsCard.put("card_expiry_year", new TableInfo.Column("card_expiry_year", "TEXT", false, 0));
        _columnsCard.put("card_verification_code", new TableInfo.Column("card_verification_code", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCard = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCard = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCard = new TableInfo("Card", _columnsCard, _foreignKeysCard, _indicesCard);
        final TableInfo _existingCard = TableInfo.read(_db, "Card");
        if (! _infoCard.equals(_existingCard)) {
          throw new IllegalStateException("Migration didn't properly handle Card(com.quavirex.payvice.data.source.local.entitiy.Card).\n"
                  + " Expected:\n" + _infoCard + "\n"
                  + " Found:\n" + _existingCard);
        }
      }
    }, "7c95317a6e209954aaca2e0e97149cfb", "aa70237f7f8cdb931493f2181d344674");
    // The helper factory from the configuration decides how the named file is opened; the callback
    // above drives creation, opening and validation.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Registers both tables so writes to them invalidate observers, such as the Flowables in
    // BeneficiaryDao_Impl.
    return new InvalidationTracker(this, "Beneficiary","Card");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, since deleting and vacuuming block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so a failure leaves neither table emptied.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Beneficiary`");
      _db.execSQL("DELETE FROM `Card`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs even after a failure: checkpoints the write-ahead log, then vacuums to shrink the
      // file. The vacuum is skipped while an outer transaction is still open, because SQLite
      // cannot vacuum inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public CardDao cardDao() {
    // Double-checked lazy init: once built, the fast path skips locking, and the second null test
    // inside the lock stops two threads from each creating a CardDao_Impl.
    if (_cardDao != null) {
      return _cardDao;
    } else {
      synchronized(this) {
        if(_cardDao == null) {
          _cardDao = new CardDao_Impl(this);
        }
        return _cardDao;
      }
    }
  }

  @Override
  public BeneficiaryDao beneficiaryDao() {
    // Same double-checked pattern as cardDao, so every caller shares one BeneficiaryDao_Impl.
    if (_beneficiaryDao != null) {
      return _beneficiaryDao;
    } else {
      synchronized(this) {
        if(_beneficiaryDao == null) {
          _beneficiaryDao = new BeneficiaryDao_Impl(this);
        }
        return _beneficiaryDao;
      }
    }
  }
}
