/*
 * Gives Rx access to the beneficiary table. The Flowable queries re-emit whenever the table
 * changes.
 */
package com.quavirex.payvice.data.source.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.quavirex.payvice.data.source.local.entitiy.Beneficiary
import io.reactivex.Flowable

@Dao
interface BeneficiaryDao {
    @Query("SELECT * FROM beneficiary")
    fun getAll(): Flowable<List<Beneficiary>>

    /**
     * LIKE matches the caller's pattern, so a value with no wildcards acts as an equality test.
     */
    @Query("SELECT * FROM beneficiary WHERE assigned_product LIKE :product")
    fun getAll(product: String): Flowable<List<Beneficiary>>

    /**
     * With IGNORE, a row whose data key already exists is skipped without updating it.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(vararg beneficiary: Beneficiary)

    @Delete
    fun delete(beneficiary: Beneficiary)
}
