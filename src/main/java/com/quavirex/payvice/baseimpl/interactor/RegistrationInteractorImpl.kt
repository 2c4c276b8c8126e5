/*
 * Sends a registration request carrying the user's phone, name, email and a key derived from them,
 * as one deferred result.
 */
package com.quavirex.payvice.baseimpl.interactor

import android.content.Context
import com.quavirex.payvice.R
import com.quavirex.payvice.base.interactor.RegistrationInteractor
import com.quavirex.payvice.commons.RegistrationData
import com.quavirex.payvice.commons.VasResult
import com.quavirex.payvice.payviceservices.Requests
import com.quavirex.payvice.util.Helper
import io.reactivex.Single

class RegistrationInteractorImpl(val context: Context) : RegistrationInteractor {
    override fun register(data: RegistrationData): Single<VasResult> {
        // Runs only on subscription, on the subscriber's scheduler; any exception becomes the
        // Single's error.
        return Single.fromCallable {
            val url = context.resources.getString(R.string.tams_url)
            val terminalID = context.getString(R.string.tams_default_terminal_id)
            // The key input joins the terminal ID, email and name in that order, without
            // separators.
            val userKey = Helper.generateVerificationKey("$terminalID${data.email}${data.name}")
            val parameters = HashMap<String, String>()
            parameters["action"] = "TAMS_REG"
            parameters["userid"] = data.phone
            parameters["termid"] = terminalID
            parameters["username"] = data.name
            parameters["email"] = data.email
            parameters["key"] = userKey
            // Its return value is what the Single emits.
            Requests.processRequest(url, parameters)
        }
    }
}
