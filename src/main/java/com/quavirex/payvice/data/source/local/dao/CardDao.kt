/*
 * Gives access to the card table through LiveData, Flowable and plain insert and delete calls.
 */
package com.quavirex.payvice.data.source.local.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.quavirex.payvice.data.source.local.entitiy.Card
import io.reactivex.Flowable

@Dao
interface CardDao {
    /**
     * This query returns the same rows as rxGetAll, wrapped as LiveData instead of a Flowable.
     */
    @Query("SELECT * FROM  card")
    fun getAll(): LiveData<List<Card>>

    @Query("SELECT * FROM  card")
    fun rxGetAll(): Flowable<List<Card>>


    /**
     * An existing primary key causes the insert to be dropped.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(card: Card)

    @Delete
    fun delete(card: Card)

    /**
     * Deletes only the listed cards, matched by primary key, not the whole table.
     */
    @Delete
    fun deleteAll(cards: List<Card>)
}
