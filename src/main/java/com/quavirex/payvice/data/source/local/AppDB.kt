/*
 * Defines the Room database that holds the Beneficiary and Card tables and exposes one DAO for
 * each.
 */
package com.quavirex.payvice.data.source.local

import androidx.room.Database
import androidx.room.RoomDatabase
import com.quavirex.payvice.data.source.local.dao.BeneficiaryDao
import com.quavirex.payvice.data.source.local.dao.CardDao
import com.quavirex.payvice.data.source.local.entitiy.Beneficiary
import com.quavirex.payvice.data.source.local.entitiy.Card

/**
 * Room requires this version to rise, with a migration, whenever either entity's schema changes.
 */
@Database(entities = [Beneficiary::class, Card::class], version = 1)
abstract class AppDB : RoomDatabase() {
    abstract fun beneficiaryDao(): BeneficiaryDao
    abstract fun cardDao(): CardDao
}
