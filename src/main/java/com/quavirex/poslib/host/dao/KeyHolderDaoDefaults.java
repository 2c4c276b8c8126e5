/*
 * Passes the read to the given DAO's get() and returns its row with id 1 as an Object.
 */
package com.quavirex.poslib.host.dao;

import androidx.room.Query;

public final class KeyHolderDaoDefaults {
    @Query("SELECT * FROM KeyHolder WHERE id = 1")
    public static Object getDefault(KeyHolderDao dao) {
        return dao.get();
    }
}
