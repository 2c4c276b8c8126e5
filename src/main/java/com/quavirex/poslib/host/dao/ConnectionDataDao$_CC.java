package com.quavirex.poslib.host.dao;

import androidx.room.Query;

public final class ConnectionDataDao$_CC {
    @Query("SELECT * FROM ConnectionData WHERE id = 1")
    public static Object $default$get(ConnectionDataDao dao) {
        return dao.get();
    }
}
