/*
 * Room queries for the ConnectionData table: get reads only the row whose id is 1, and deleteAll
 * removes every row.
 */
package com.quavirex.poslib.host.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.quavirex.poslib.host.entities.ConnectionData;

@Dao
public interface ConnectionDataDao extends SingletonDataDao<ConnectionData> {
    @Query("SELECT * FROM ConnectionData WHERE id = 1")
    ConnectionData get();

    @Query("DELETE FROM ConnectionData")
    void deleteAll();
}
