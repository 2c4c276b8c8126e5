/*
 * Returns dao.get(); the annotated query selects the ConfigData row whose id is 1.
 */
package com.quavirex.poslib.host.dao;

import androidx.room.Query;

public final class ConfigDataDaoDefaults {
    @Query("SELECT * FROM ConfigData WHERE id = 1")
    public static Object getDefault(ConfigDataDao dao) {
        return dao.get();
    }
}
