/*
 * Returns dao.get(); the annotated query selects the ConnectionData row whose id is 1.
 */
package com.quavirex.poslib.host.dao;

import androidx.room.Query;

public final class ConnectionDataDaoDefaults {
    @Query("SELECT * FROM ConnectionData WHERE id = 1")
    public static Object getDefault(ConnectionDataDao dao) {
        return dao.get();
    }
}
