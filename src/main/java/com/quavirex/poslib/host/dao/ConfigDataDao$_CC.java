package com.quavirex.poslib.host.dao;

import androidx.room.Query;

public final class ConfigDataDao$_CC {
    @Query("SELECT * FROM ConfigData WHERE id = 1")
    public static Object $default$get(ConfigDataDao dao) {
        return dao.get();
    }
}
