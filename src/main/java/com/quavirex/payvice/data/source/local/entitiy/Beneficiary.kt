package com.quavirex.payvice.data.source.local.entitiy

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

/**
 * The data column is the primary key, so two beneficiaries with equal data cannot both be stored.
 */
@Entity
data class Beneficiary(
        @PrimaryKey
        @ColumnInfo(name = "data") var data: String,
        @ColumnInfo(name = "displayInfo") var displayInfo: String,
        @ColumnInfo(name = "assigned_product") var assignedProduct: String = ""
) : Serializable
