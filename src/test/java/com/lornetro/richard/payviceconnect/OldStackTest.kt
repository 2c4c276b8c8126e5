/*
 * Runs the old client's session-key and electricity-payment calls against a local VasServer that
 * has the old-stack routes registered, under Robolectric with a plain Application. Each test gets
 * a fresh server seeded with one agent, agent1, who has wallet W100, a password, a PIN and a
 * balance of 1,000,000. The helpers build the request bodies with Gson and block on the first item
 * each Process's observable emits. One test checks that a key is issued only for the right
 * password. The other checks that a payment is refused for a stale key or a wrong PIN, with no
 * transaction recorded, and then debits the wallet.
 */
package com.lornetro.richard.payviceconnect

import android.app.Application
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.lornetro.richard.payviceconnect.Processes.EnuguProcess
import com.lornetro.richard.payviceconnect.Processes.SessionKeyProcess
import com.lornetro.richard.payviceconnect.model.EnuguModel
import com.lornetro.richard.payviceconnect.model.Journal
import com.lornetro.richard.payviceconnect.model.Pfm
import com.lornetro.richard.payviceconnect.model.State
import com.quavirex.payvice.network.token.model.SessionKey
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.OldStackRoutes
import standin.VasServer

/**
 * The old-stack client against the stand-in: PayviceServices' session-key and Enugu bodies, posted
 * by their Process classes (PayviceServices' base URL is still a constant, so the URL is the
 * stand-in's here).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OldStackTest {
    private lateinit var server: VasServer
    private val gson = Gson()

    @Before
    fun start() {
        // The helpers build every URL on url(), so they follow whichever port this server opens
        // on.
        server = VasServer(0)
        OldStackRoutes.register(server)
        server.start()
        // The tests read this same object back: 1_000_000 here minus the 150000 payment gives the
        // asserted 850_000, and the first test compares against the sessionKey the server writes
        // into it.
        server.agents["agent1"] = JsonObject().apply {
            addProperty("userId", "agent1"); addProperty("walletId", "W100")
            addProperty("password", "secret"); addProperty("pin", "1234"); addProperty("balance", 1_000_000L)
        }
    }

    @After
    fun stop() = server.stop()

    private fun sessionKey(password: String): SessionKey.Response {
        // Only the password varies between calls; a refused request comes back with error set and
        // an empty sessionKey rather than failing the observable.
        val body = gson.toJson(SessionKey.Request("W100", "", "agent1", password, "ANDROID", "dev"), SessionKey.Request::class.java)
        return SessionKeyProcess().getKey(server.url() + "api/v1/account/generate-session-key", body).blockingFirst()
    }

    private fun payEnugu(pin: String, reference: String?): EnuguModel.PayResponse {
        // The Pfm and State values only fill out the body; between calls only the pin and the
        // reference change, and the reference carries the session key.
        val pfm = Pfm(State("s", "t", "90", "CHARGING", "W100", "WIFI", "", "", "", "m", "x", "true", "3.3.1", "", ""), Journal("Electricity"))
        val request = EnuguModel.PayRequest("W100", "agent1", "secret", "prepaid", "ANDROID", "0730000001", "150000",
            "08030000000", "EEDC", "NNAMDI EZE", "cash", pin, reference, pfm)
        return EnuguProcess().pay(server.url() + "vas/eedc/payment", gson.toJson(request, EnuguModel.PayRequest::class.java)).blockingFirst()
    }

    @Test
    fun sessionKeyIsIssuedForTheAgentsCredentialsOnly() {
        val refused = sessionKey("wrong")
        assertTrue(refused.error)
        assertEquals("", refused.sessionKey)

        val key = sessionKey("secret")
        assertFalse(key.error)
        assertEquals(server.agents["agent1"]!!.get("sessionKey").asString, key.sessionKey)
    }

    @Test
    fun electricityPaymentNeedsTheSessionKeyAndPinThenDebitsTheWallet() {
        val key = sessionKey("secret").sessionKey
        // The stale key is tried before the wrong PIN, so each message reports exactly one failing
        // check, and neither attempt may leave a transaction behind.
        assertEquals("Invalid session key, please log in again", payEnugu("1234", "stale").message)
        assertEquals("Incorrect PIN", payEnugu("9999", key).message)
        assertTrue(server.transactions.isEmpty())

        val paid = payEnugu("1234", key)
        assertFalse(paid.error)
        assertEquals("NNAMDI EZE", paid.name)
        assertEquals(24, paid.token.length)
        assertEquals(850_000L, server.agents["agent1"]!!.get("balance").asLong)
        assertEquals("0730000001", server.transactions.single().get("account").asString)
    }
}
