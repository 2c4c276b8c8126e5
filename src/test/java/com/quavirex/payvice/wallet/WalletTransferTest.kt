/*
 * Robolectric tests of WalletTransferActivity sending a wallet-to-wallet transfer through the TAMS
 * URL of an in-process VasServer. setUp stores the sender's user id, terminal id and password,
 * copied from the server's agent record, and no session token. transfer() builds a fresh activity
 * for each call and fills in recipient, amount and PIN. It then polls until the dialog on top is
 * neither the PIN dialog nor a progress dialog, and returns that answer. Tests check the answer's
 * message against the agents' balances and the transaction list on the server.
 */
package com.quavirex.payvice.wallet

import android.app.AlertDialog
import android.app.Application
import android.os.Looper
import android.preference.PreferenceManager
import android.widget.EditText
import com.quavirex.payvice.R
import com.quavirex.payvice.activities.WalletTransferActivity
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.util.Helper
import com.quavirex.payvice.util.Prefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import standin.LoginRoutes
import standin.VasServer
import standin.WalletRoutes

/** Wallet-to-wallet transfer from WalletTransferActivity against the TAMS stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WalletTransferTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * A new server for each test instance, since JUnit 4 makes one instance per test method, so
     * every test starts from the same seeded balances.
     */
    private val server = VasServer(0).also { LoginRoutes.register(it); WalletRoutes.register(it) }.start()
    /**
     * Reads the live balance from the server's agent record; the !! fails on an unknown user.
     */
    private fun balance(user: String) = server.agents[user]!!.get("balance").asDouble

    @Before
    fun setUp() {
        SecureStorage.init(app).setPassword("test").setStoreName("wallet_store").build()
        Prefs(app)
        // commit() is synchronous, so the TAMS address is stored before any activity is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(Prefs.TAMS_URL, server.url() + "tams/webapi").commit()
        val agent = server.agents["08011112222"]!!
        SecureStorage.store(Helper.USER_ID, "08011112222")
        SecureStorage.store(Helper.TERMINAL_ID, "1000000001")
        // The password is copied from the server record so that both sides agree.
        SecureStorage.store(Helper.STORED_PASSWORD, agent.get("password").asString)
    }

    @After
    fun tearDown() = server.stop()

    /** Types recipient and amount, taps proceed, enters the PIN; returns the answer's dialog. */
    private fun transfer(recipient: String, amount: String, pin: String?): AlertDialog? {
        // Each call builds and sets up a new activity, so a second transfer in the same test
        // starts from an empty form.
        val activity = Robolectric.buildActivity(WalletTransferActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.recipientWalletId).setText(recipient)
        activity.findViewById<EditText>(R.id.amountEdit).setText(amount)
        activity.findViewById<android.view.View>(R.id.proceedBtn).performClick()
        // Runs the work posted by the proceed handler, so the PIN dialog is showing if one was
        // opened.
        shadowOf(Looper.getMainLooper()).idle()
        // Without a PIN, the latest alert dialog is returned as found. Robolectric gives null when
        // none was shown in this test.
        if (pin == null) return ShadowAlertDialog.getLatestAlertDialog()
        val pinDialog = ShadowAlertDialog.getLatestAlertDialog()
        pinDialog.findViewById<EditText>(R.id.pinEntry).setText(pin)
        pinDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val end = System.currentTimeMillis() + 10_000
        // the progress dialog comes first, then the answer
        while (ShadowAlertDialog.getLatestAlertDialog().let { it === pinDialog || it is android.app.ProgressDialog }
            && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    private fun message(dialog: AlertDialog?) = shadowOf(dialog).message.toString()

    @Test
    fun transferMovesMoneyBetweenTheTwoWallets() {
        // The amount is typed with a grouping comma. Wallet 1000000002 belongs to agent
        // 08033334444: the sender goes from 50,000 to 49,000, and the recipient gains 1,000 to
        // reach 3,500.
        val answer = transfer("1000000002", "1,000", "1234")
        // The message doubles as the failure text, so a wrong answer shows up in the report.
        assertTrue(message(answer), message(answer).contains("successful"))
        assertEquals(49000.0, balance("08011112222"), 0.001)
        assertEquals(3500.0, balance("08033334444"), 0.001)
        assertEquals("WALLET_TRANSFER", server.transactions.last().get("type").asString)
    }

    @Test
    fun wrongPinAndOverBalanceAreRefusedWithTheServersMessage() {
        assertEquals("Incorrect PIN", message(transfer("1000000002", "100", "9999")))
        // 60,000 is more than the 50,000 balance.
        assertEquals("Insufficient balance", message(transfer("1000000002", "60000", "1234")))
        assertEquals(50000.0, balance("08011112222"), 0.001)
        // Neither refusal left a transaction on the server.
        assertTrue(server.transactions.isEmpty())
    }

    @Test
    fun emptyAmountIsRefusedBeforeAnyCall() {
        // Null means proceed opened no alert dialog at all, so the empty amount was stopped before
        // the PIN step.
        assertNull(transfer("1000000002", "", null))
        assertTrue(server.transactions.isEmpty())
    }
}
