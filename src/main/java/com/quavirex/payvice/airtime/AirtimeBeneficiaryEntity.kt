package com.quavirex.payvice.airtime

import com.quavirex.payvice.data.source.local.entitiy.Beneficiary

/**
 * A saved airtime beneficiary. network is AirtimeActivity's index (0 Airtel, 1 Glo, 2 9mobile,
 * 3 Mtn). It is kept as a Beneficiary row of app_payvice.db: data = phone number,
 * displayInfo = name, assigned_product = the network's service name.
 */
data class AirtimeBeneficiaryEntity(val network: Int, val name: String, val phoneNumber: String) {

    fun toBeneficiary() = Beneficiary(phoneNumber, name, NETWORKS[network])

    companion object {
        /** Service names by network index. */
        val NETWORKS = arrayOf("Airtel", "Glo", "9mobile", "Mtn")

        fun of(beneficiary: Beneficiary) =
            AirtimeBeneficiaryEntity(NETWORKS.indexOf(beneficiary.assignedProduct), beneficiary.displayInfo, beneficiary.data)
    }
}
