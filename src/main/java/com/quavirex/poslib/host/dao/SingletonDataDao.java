package com.quavirex.poslib.host.dao;

import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Update;

/**
 * Defines some common functionality for all Singleton data classes (Data that's Retrieved and saved
 * in only one instance)
 *
 * @param <T> the singleton data type
 */
public interface SingletonDataDao<T> {
    /**
     * If a row with the same key exists, nothing is written and -1 is returned instead of a row
     * id.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insert(T data);

    /**
     * Overwrites any existing row with the same primary key, or inserts one if none exists.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void save(T data);

    @Delete
    void delete(T data);

    /**
     * A constraint conflict leaves the stored row unchanged without an error.
     */
    @Update(onConflict = OnConflictStrategy.IGNORE)
    void update(T data);

    /**
     * Has no query here, so each sub-interface must supply its own.
     */
    T get();
}
