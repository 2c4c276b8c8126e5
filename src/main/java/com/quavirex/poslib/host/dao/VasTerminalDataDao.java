/*
 * Reads and clears the VasTerminalData table through the shared singleton DAO operations, adding a
 * delete that removes every row.
 */
package com.quavirex.poslib.host.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.quavirex.poslib.host.entities.VasTerminalData;

@Dao
public interface VasTerminalDataDao extends SingletonDataDao<VasTerminalData> {
    @Query("DELETE FROM VasTerminalData")
    void deleteAll();

    /**
     * When several rows exist, Room returns the first row read. When the table is empty, it
     * returns null.
     */
    @Query("SELECT * FROM VasTerminalData")
    VasTerminalData get();
}
