/*
 * Describes Smile account operations as RxJava Singles: listing bundles, validating an account
 * against a wallet id, and subscribing or topping up with an encrypted PIN.
 */
package com.quavirex.payvice.base.interactor

import com.quavirex.payvice.vas.internet.model.SmileModel
import io.reactivex.Single

interface SmileServiceInteractor {

    fun getBundles(): Single<SmileModel.SmileGetBundleResponse>

    fun subscribe(
        accountId: String,
        plan: SmileModel.Bundle,
        encryptedPin: String
    ): Single<SmileModel.SmileSuccessResponse>

    fun validateUser(accountId: String, walletId: String): Single<SmileModel.SmileValidateCustomerResponse>

    /**
     * The amount is given in kobo as an Int rather than as a bundle, and it emits the same success
     * type as subscribe.
     */
    fun topUpAccount(
        accountId: String,
        amountInKobo: Int,
        encryptedPin: String
    ): Single<SmileModel.SmileSuccessResponse>
}
