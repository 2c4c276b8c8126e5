package com.quavirex.payvice.airtime

/**
 * Callbacks of the saved-beneficiary list (selectBeneficiaries): a tapped number, or a row whose
 * delete button was pressed.
 */
interface RecyclerViewClickListener {
    fun recyclerViewItemClicked(phoneNumber: String)

    fun deleteRecyclerViewItem(airtimeBeneficiaryEntity: AirtimeBeneficiaryEntity)
}
