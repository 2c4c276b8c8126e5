/*
 * Reads and writes completed transaction records keyed by RRN, newest first by LongDateTime. The
 * LiveData queries rerun when the table changes, while getImmediately returns its result on the
 * calling thread.
 */
package com.quavirex.poslib.host.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.quavirex.poslib.host.entities.TransactionResult;

import java.util.List;

@Dao
public interface TransactionResultDao {

    /**
     * SQLite column names are case-insensitive, so LongDateTime matches the longDateTime column.
     */
    @Query("SELECT * FROM TransactionResult ORDER BY LongDateTime DESC ")
    LiveData<List<TransactionResult>> findAll();

    /**
     * Because this uses LIKE, a % or _ in the argument acts as a wildcard and ASCII case is
     * ignored. LIMIT 1 yields a single match, or null when none is found.
     */
    @Query("SELECT * FROM TransactionResult WHERE RRN LIKE :referenceNumber LIMIT 1")
    LiveData<TransactionResult> get(String referenceNumber);

    /**
     * Runs the same lookup synchronously, blocking until the row or null is returned.
     */
    @Query("SELECT * FROM TransactionResult WHERE RRN LIKE :referenceNumber LIMIT 1")
    TransactionResult getImmediately(String referenceNumber);

    @Delete
    void delete(TransactionResult result);

    /**
     * With REPLACE, saving a result whose RRN is already stored overwrites that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void save(TransactionResult result);

    /**
     * Both bounds are inclusive. For example, minDate 100 and maxDate 200 returns rows stamped
     * 100, 150 and 200.
     */
    @Query("SELECT * FROM TransactionResult WHERE LongDateTime >= :minDate AND LongDateTime <= :maxDate " +
            "ORDER BY LongDateTime DESC ")
    LiveData<List<TransactionResult>> findInDateRange(long minDate, long maxDate);
}
