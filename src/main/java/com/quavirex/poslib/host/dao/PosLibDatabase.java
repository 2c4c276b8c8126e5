/*
 * Declares the Room database with five entity tables, and applies the MyTypeConverter conversions
 * to all of them. Each abstract getter is implemented by Room and returns the DAO for one table.
 * Changing an entity's columns needs the version raised above 1, together with a migration path
 * for databases already on disk.
 */
package com.quavirex.poslib.host.dao;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.quavirex.poslib.host.entities.ConfigData;
import com.quavirex.poslib.host.entities.ConnectionData;
import com.quavirex.poslib.host.entities.KeyHolder;
import com.quavirex.poslib.host.entities.TransactionResult;
import com.quavirex.poslib.host.entities.VasTerminalData;

@Database(
        entities = {ConfigData.class, KeyHolder.class, ConnectionData.class, TransactionResult.class, VasTerminalData.class},
        version = 1
)
@TypeConverters({MyTypeConverter.class})
public abstract class PosLibDatabase extends RoomDatabase {
    public abstract ConfigDataDao getConfigDataDao();
    public abstract KeyHolderDao getKeyHolderDao();
    public abstract ConnectionDataDao getConnectionDataDao();
    public abstract TransactionResultDao getTransactionResultDao();
    public abstract VasTerminalDataDao getVasTerminalDataDao();
}
