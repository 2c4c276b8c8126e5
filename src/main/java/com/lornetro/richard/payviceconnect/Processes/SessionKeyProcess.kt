package com.lornetro.richard.payviceconnect.Processes

import com.quavirex.payvice.network.token.model.SessionKey
import com.lornetro.richard.payviceconnect.wrapper.NetworkInteractor

import io.reactivex.Observable

class SessionKeyProcess {

    /**
     * Posts the agent's credentials; the reply carries the session key that later payments send
     * as their client reference.
     */
    fun getKey(url: String, body: String): Observable<SessionKey.Response> {
        val request = NetworkInteractor.getInstance(SessionKey.Response())
        return request.post(url, body) as Observable<SessionKey.Response>
    }
}
