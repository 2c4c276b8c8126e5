/*
 * Room queries for the ConfigData table: get reads only the row whose id is 1, and deleteAll
 * removes every row.
 */
package com.quavirex.poslib.host.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.quavirex.poslib.host.entities.ConfigData;

@Dao
public interface ConfigDataDao extends SingletonDataDao<ConfigData> {
    @Query("SELECT * FROM ConfigData WHERE id = 1")
    ConfigData get();

    @Query("DELETE FROM ConfigData")
    void deleteAll();
}
