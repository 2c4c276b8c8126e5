/*
 * Registers from a RegistrationData bundle and reports the outcome as a single VasResult emitted
 * by an RxJava Single.
 */
package com.quavirex.payvice.base.interactor

import com.quavirex.payvice.commons.RegistrationData
import com.quavirex.payvice.commons.VasResult
import io.reactivex.Single

interface RegistrationInteractor {
    fun register(data: RegistrationData): Single<VasResult>
}
