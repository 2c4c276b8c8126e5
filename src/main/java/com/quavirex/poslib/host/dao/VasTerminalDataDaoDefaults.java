/*
 * Static helper that calls the DAO's get and returns the row typed as Object.
 */
package com.quavirex.poslib.host.dao;

import androidx.room.Query;

public final class VasTerminalDataDaoDefaults {
    @Query("SELECT * FROM VasTerminalData")
    public static Object get(VasTerminalDataDao vasTerminalDataDao) {
        return vasTerminalDataDao.get();
    }
}
