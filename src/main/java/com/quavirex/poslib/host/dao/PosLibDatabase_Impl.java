/*
 * Supplies the concrete Room database behind PosLibDatabase. It builds the SQLite open helper,
 * defines the five tables, checks their layout after a migration, empties them on demand, and
 * hands out one lazily built DAO per table. createOpenHelper wires in a RoomOpenHelper delegate.
 * Room calls that delegate's createAllTables, onOpen and validateMigration when the file is
 * created, opened or upgraded. onOpen stores the live database in mDatabase and starts
 * invalidation tracking before any user callback runs. The five DAO fields are shared across
 * threads and filled with double-checked locking.
 */
package com.quavirex.poslib.host.dao;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public class PosLibDatabase_Impl extends PosLibDatabase {
  // Built on the first call to getConfigDataDao. It is volatile so that a thread reading it
  // outside the lock sees a fully constructed instance.
  private volatile ConfigDataDao _configDataDao;

  // Filled lazily by getConnectionDataDao under the same locking scheme as _configDataDao.
  private volatile ConnectionDataDao _connectionDataDao;

  // Filled lazily by getKeyHolderDao.
  private volatile KeyHolderDao _keyHolderDao;

  // Filled lazily by getTransactionResultDao.
  private volatile TransactionResultDao _transactionResultDao;

  // Filled lazily by getVasTerminalDataDao.
  private volatile VasTerminalDataDao _vasTerminalDataDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 passed to Delegate is the schema version. The hash string passed after the delegate
    // must equal the one createAllTables writes into room_master_table, because Room compares the
    // two when it opens an existing file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ConfigData` (`id` INTEGER NOT NULL, `data` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `KeyHolder` (`id` INTEGER NOT NULL, `sessionKey` TEXT, `pinKey` TEXT, `masterKey` TEXT, `track2Key` TEXT, `BDK` TEXT, `isTestPlatform` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ConnectionData` (`id` INTEGER NOT NULL, `ipAddress` TEXT, `terminalID` TEXT, `ipPort` INTEGER NOT NULL, `sequenceNumber` INTEGER NOT NULL, `isSSL` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // TransactionResult is keyed on the text column RRN rather than an integer id, so two
        // results with the same RRN cannot coexist.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TransactionResult` (`RRN` TEXT NOT NULL, `authID` TEXT, `STAN` TEXT, `PAN` TEXT, `transactionType` TEXT, `transactionStatus` TEXT, `responseCode` TEXT, `transactionStatusReason` TEXT, `accountType` TEXT, `batchNumber` TEXT, `merchantID` TEXT, `isoTransmissionDateTime` TEXT, `terminalID` TEXT, `originalForwardingInstitutionCode` TEXT, `cardHolderName` TEXT, `cardExpiry` TEXT, `TSI` TEXT, `TVR` TEXT, `AID` TEXT, `vasTransactionResult` TEXT, `amount` INTEGER NOT NULL, `additionalAmount` INTEGER NOT NULL, `longDateTime` INTEGER NOT NULL, `isRolledBack` INTEGER NOT NULL, PRIMARY KEY(`RRN`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `VasTerminalData` (`tid` TEXT NOT NULL, `mid` TEXT, `merchantName` TEXT, `sessionKey` TEXT, `pinKey` TEXT, `currencyCode` TEXT, `countryCode` TEXT, `mcc` TEXT, PRIMARY KEY(`tid`))");
        // room_master_table records the schema hash so that later opens can compare it with the
        // hash this code expects.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row at id 42, however many times the tables are
        // created.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"b02e97b5b7e485988816a2e836422180\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `ConfigData`");
        _db.execSQL("DROP TABLE IF EXISTS `KeyHolder`");
        _db.execSQL("DROP TABLE IF EXISTS `ConnectionData`");
        _db.execSQL("DROP TABLE IF EXISTS `TransactionResult`");
        _db.execSQL("DROP TABLE IF EXISTS `VasTerminalData`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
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
        final HashMap<String, TableInfo.Column> _columnsConfigData = new HashMap<String, TableInfo.Column>(2);
        // Column arguments are the name, the SQLite type, the not-null flag, and the position in
        // the primary key (1 for the key column, 0 otherwise). They must mirror the CREATE TABLE
        // statements above, or every upgrade fails this check.
        _columnsConfigData.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsConfigData.put("data", new TableInfo.Column("data", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysConfigData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesConfigData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoConfigData = new TableInfo("ConfigData", _columnsConfigData, _foreignKeysConfigData, _indicesConfigData);
        final TableInfo _existingConfigData = TableInfo.read(_db, "ConfigData");
        if (! _infoConfigData.equals(_existingConfigData)) {
          throw new IllegalStateException("Migration didn't properly handle ConfigData(com.quavirex.poslib.host.entities.ConfigData).\n"
                  + " Expected:\n" + _infoConfigData + "\n"
                  + " Found:\n" + _existingConfigData);
        }
        final HashMap<String, TableInfo.Column> _columnsKeyHolder = new HashMap<String, TableInfo.Column>(7);
        _columnsKeyHolder.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsKeyHolder.put("sessionKey", new TableInfo.Column("sessionKey", "TEXT", false, 0));
        _columnsKeyHolder.put("pinKey", new TableInfo.Column("pinKey", "TEXT", false, 0));
        _columnsKeyHolder.put("masterKey", new TableInfo.Column("masterKey", "TEXT", false, 0));
        _columnsKeyHolder.put("track2Key", new TableInfo.Column("track2Key", "TEXT", false, 0));
        _columnsKeyHolder.put("BDK", new TableInfo.Column("BDK", "TEXT", false, 0));
        _columnsKeyHolder.put("isTestPlatform", new TableInfo.Column("isTestPlatform", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysKeyHolder = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesKeyHolder = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoKeyHolder = new TableInfo("KeyHolder", _columnsKeyHolder, _foreignKeysKeyHolder, _indicesKeyHolder);
        final TableInfo _existingKeyHolder = TableInfo.read(_db, "KeyHolder");
        if (! _infoKeyHolder.equals(_existingKeyHolder)) {
          throw new IllegalStateException("Migration didn't properly handle KeyHolder(com.quavirex.poslib.host.entities.KeyHolder).\n"
                  + " Expected:\n" + _infoKeyHolder + "\n"
                  + " Found:\n" + _existingKeyHolder);
        }
        // ConnectionData is checked the same way. ipPort, sequenceNumber and isSSL are declared
        // not-null, matching their NOT NULL INTEGER definitions.
        final HashMap<String, TableInfo.Column> _columnsConnectionData = new HashMap<String, TableInfo.Column>(6);
        _columnsConnectionData.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsConnectionData.put("ipAddress", new TableInfo.Column("ipAddress", "TEXT", false, 0));
        _columnsConnectionData.put("terminalID", new TableInfo.Column("terminalID", "TEXT", false, 0));
        _columnsConnectionData.put("ipPort", new TableInfo.Column("ipPort", "INTEGER", true, 0));
        _columnsConnectionData.put("sequenceNumber", new TableInfo.Column("sequenceNumber", "INTEGER", true, 0));
        _columnsConnectionData.put("isSSL", new TableInfo.Column("isSSL", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysConnectionData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesConnectionData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoConnectionData = new TableInfo("ConnectionData", _columnsConnectionData, _foreignKeysConnectionData, _indicesConnectionData);
        final TableInfo _existingConnectionData = TableInfo.read(_db, "ConnectionData");
        if (! _infoConnectionData.equals(_existingConnectionData)) {
          throw new IllegalStateException("Migration didn't properly handle ConnectionData(com.quavirex.poslib.host.entities.ConnectionData).\n"
                  + " Expected:\n" + _infoConnectionData + "\n"
                  + " Found:\n" + _existingConnectionData);
        }
        // The map holds 24 entries, one for each of the 24 columns in the TransactionResult CREATE
        // TABLE. The constructor argument is only a capacity hint.
        final HashMap<String, TableInfo.Column> _columnsTransactionResult = new HashMap<String, TableInfo.Column>(24);
        // RRN is the only not-null text column here and the sole primary key column.
        _columnsTransactionResult.put("RRN", new TableInfo.Column("RRN", "TEXT", true, 1));
        _columnsTransactionResult.put("authID", new TableInfo.Column("authID", "TEXT", false, 0));
        _columnsTransactionResult.put("STAN", new TableInfo.Column("STAN", "TEXT", false, 0));
        _columnsTransactionResult.put("PAN", new TableInfo.Column("PAN", "TEXT", false, 0));
        _columnsTransactionResult.put("transactionType", new TableInfo.Column("transactionType", "TEXT", false, 0));
        _columnsTransactionResult.put("transactionStatus", new TableInfo.Column("transactionStatus", "TEXT", false, 0));
        _columnsTransactionResult.put("responseCode", new TableInfo.Column("responseCode", "TEXT", false, 0));
        _columnsTransactionResult.put("transactionStatusReason", new TableInfo.Column("transactionStatusReason", "TEXT", false, 0));
        _columnsTransactionResult.put("accountType", new TableInfo.Column("accountType", "TEXT", false, 0));
        _columnsTransactionResult.put("batchNumber", new TableInfo.Column("batchNumber", "TEXT", false, 0));
        _columnsTransactionResult.put("merchantID", new TableInfo.Column("merchantID", "TEXT", false, 0));
        _columnsTransactionResult.put("isoTransmissionDateTime", new TableInfo.Column("isoTransmissionDateTime", "TEXT", false, 0));
        _columnsTransactionResult.put("terminalID", new TableInfo.Column("terminalID", "TEXT", false, 0));
        _columnsTransactionResult.put("originalForwardingInstitutionCode", new TableInfo.Column("originalForwardingInstitutionCode", "TEXT", false, 0));
        _columnsTransactionResult.put("cardHolderName", new TableInfo.Column("cardHolderName", "TEXT", false, 0));
        _columnsTransactionResult.put("cardExpiry", new TableInfo.Column("cardExpiry", "TEXT", false, 0));
        _columnsTransactionResult.put("TSI", new TableInfo.Column("TSI", "TEXT", false, 0));
        _columnsTransactionResult.put("TVR", new TableInfo.Column("TVR", "TEXT", false, 0));
        _columnsTransactionResult.put("AID", new TableInfo.Column("AID", "TEXT", false, 0));
        _columnsTransactionResult.put("vasTransactionResult", new TableInfo.Column("vasTransactionResult", "TEXT", false, 0));
        _columnsTransactionResult.put("amount", new TableInfo.Column("amount", "INTEGER", true, 0));
        _columnsTransactionResult.put("additionalAmount", new TableInfo.Column("additionalAmount", "INTEGER", true, 0));
        _columnsTransactionResult.put("longDateTime", new TableInfo.Column("longDateTime", "INTEGER", true, 0));
        _columnsTransactionResult.put("isRolledBack", new TableInfo.Column("isRolledBack", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTransactionResult = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTransactionResult = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTransactionResult = new TableInfo("TransactionResult", _columnsTransactionResult, _foreignKeysTransactionResult, _indicesTransactionResult);
        final TableInfo _existingTransactionResult = TableInfo.read(_db, "TransactionResult");
        if (! _infoTransactionResult.equals(_existingTransactionResult)) {
          throw new IllegalStateException("Migration didn't properly handle TransactionResult(com.quavirex.poslib.host.entities.TransactionResult).\n"
                  + " Expected:\n" + _infoTransactionResult + "\n"
                  + " Found:\n" + _existingTransactionResult);
        }
        // VasTerminalData uses tid as its text primary key, and every other column may be null.
        final HashMap<String, TableInfo.Column> _columnsVasTerminalData = new HashMap<String, TableInfo.Column>(8);
        _columnsVasTerminalData.put("tid", new TableInfo.Column("tid", "TEXT", true, 1));
        _columnsVasTerminalData.put("mid", new TableInfo.Column("mid", "TEXT", false, 0));
        _columnsVasTerminalData.put("merchantName", new TableInfo.Column("merchantName", "TEXT", false, 0));
        _columnsVasTerminalData.put("sessionKey", new TableInfo.Column("sessionKey", "TEXT", false, 0));
        _columnsVasTerminalData.put("pinKey", new TableInfo.Column("pinKey", "TEXT", false, 0));
        _columnsVasTerminalData.put("currencyCode", new TableInfo.Column("currencyCode", "TEXT", false, 0));
        _columnsVasTerminalData.put("countryCode", new TableInfo.Column("countryCode", "TEXT", false, 0));
        _columnsVasTerminalData.put("mcc", new TableInfo.Column("mcc", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVasTerminalData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVasTerminalData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVasTerminalData = new TableInfo("VasTerminalData", _columnsVasTerminalData, _foreignKeysVasTerminalData, _indicesVasTerminalData);
        final TableInfo _existingVasTerminalData = TableInfo.read(_db, "VasTerminalData");
        if (! _infoVasTerminalData.equals(_existingVasTerminalData)) {
          throw new IllegalStateException("Migration didn't properly handle VasTerminalData(com.quavirex.poslib.host.entities.VasTerminalData).\n"
                  + " Expected:\n" + _infoVasTerminalData + "\n"
                  + " Found:\n" + _existingVasTerminalData);
        }
      }
    }, "b02e97b5b7e485988816a2e836422180");
    // The database name and context come from the builder's configuration, and the RoomOpenHelper
    // built above is installed as the callback that drives create, open and migration.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory in the configuration decides which SQLite helper implementation is used.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The transaction is started through the RoomDatabase rather than directly on _db, so Room's
      // change tracking is kept in step with these deletes.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ConfigData`");
      _db.execSQL("DELETE FROM `KeyHolder`");
      _db.execSQL("DELETE FROM `ConnectionData`");
      _db.execSQL("DELETE FROM `TransactionResult`");
      _db.execSQL("DELETE FROM `VasTerminalData`");
      super.setTransactionSuccessful();
    } finally {
      // Sits in finally so that a failing DELETE still closes the transaction. Without
      // setTransactionSuccessful, the deletes are rolled back.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Lists every table the DAOs read. Writes to these tables are what trigger re-queries for
    // observers.
    return new InvalidationTracker(this, "ConfigData","KeyHolder","ConnectionData","TransactionResult","VasTerminalData");
  }

  @Override
  public ConfigDataDao getConfigDataDao() {
    if (_configDataDao != null) {
      return _configDataDao;
    } else {
      synchronized(this) {
        if(_configDataDao == null) {
          _configDataDao = new ConfigDataDao_Impl(this);
        }
        return _configDataDao;
      }
    }
  }

  @Override
  public ConnectionDataDao getConnectionDataDao() {
    if (_connectionDataDao != null) {
      return _connectionDataDao;
    } else {
      synchronized(this) {
        if(_connectionDataDao == null) {
          _connectionDataDao = new ConnectionDataDao_Impl(this);
        }
        return _connectionDataDao;
      }
    }
  }

  @Override
  public KeyHolderDao getKeyHolderDao() {
    if (_keyHolderDao != null) {
      return _keyHolderDao;
    } else {
      synchronized(this) {
        if(_keyHolderDao == null) {
          _keyHolderDao = new KeyHolderDao_Impl(this);
        }
        return _keyHolderDao;
      }
    }
  }

  @Override
  public TransactionResultDao getTransactionResultDao() {
    if (_transactionResultDao != null) {
      return _transactionResultDao;
    } else {
      synchronized(this) {
        if(_transactionResultDao == null) {
          _transactionResultDao = new TransactionResultDao_Impl(this);
        }
        return _transactionResultDao;
      }
    }
  }

  @Override
  public VasTerminalDataDao getVasTerminalDataDao() {
    if (_vasTerminalDataDao != null) {
      return _vasTerminalDataDao;
    } else {
      synchronized(this) {
        if(_vasTerminalDataDao == null) {
          _vasTerminalDataDao = new VasTerminalDataDao_Impl(this);
        }
        return _vasTerminalDataDao;
      }
    }
  }
}
