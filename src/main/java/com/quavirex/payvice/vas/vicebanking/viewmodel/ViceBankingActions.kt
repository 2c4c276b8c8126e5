/*
 * Adds two String-based validation calls to ViewModelActions; transfer also takes account and bank
 * code, withdrawal doesn't.
 */
package com.quavirex.payvice.vas.vicebanking.viewmodel

import com.quavirex.payvice.vas.ViewModelActions

interface ViceBankingActions : ViewModelActions {

    fun validateAccountForTransfer(account : String, amount : String, bankcode: String, service :String)
    fun validateAccountForWithdrawal(amount : String, service: String)

}
