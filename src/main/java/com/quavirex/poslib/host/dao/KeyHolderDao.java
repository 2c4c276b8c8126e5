/*
 * Room DAO for KeyHolder that declares a read of the row with id 1 and a delete of every row, on
 * top of SingletonDataDao.
 */
package com.quavirex.poslib.host.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.quavirex.poslib.host.entities.KeyHolder;

@Dao
public interface KeyHolderDao extends SingletonDataDao<KeyHolder> {

    @Query("SELECT * FROM KeyHolder WHERE id = 1")
    KeyHolder get();

    @Query("DELETE FROM KeyHolder")
    void deleteAll();
}
