/*
 * Robolectric tests that drive WalletFragment inside a bare AppCompatActivity against an
 * in-process VasServer carrying login and wallet routes. setUp gives the server's agent a session
 * token that is valid for a minute and copies the same session into SecureStorage. It stores the
 * Retrofit base URL before the fragment is added, because the tests expect the balances to load
 * without any tap. Each test polls the main looper through waitFor until the screen shows the
 * expected figures. It then works the commission dialogs through amountForm and moveCommission,
 * and checks both the screen and the server's agent record and transaction list.
 */
package com.quavirex.payvice.wallet

import android.app.AlertDialog
import android.app.Application
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.quavirex.payvice.R
import com.quavirex.payvice.fragments.WalletFragment
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.util.Helper
import com.quavirex.payvice.util.Prefs
import org.junit.After
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowDialog
import standin.LoginRoutes
import standin.VasServer
import standin.WalletRoutes

/** The main screen's wallet page against the server stand-in: balances, commission to wallet. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WalletFragmentTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * This is a property initialiser, and JUnit 4 creates a new instance for each test method. So
     * every test starts its own server with freshly registered routes and seeded agents, and
     * tearDown stops it.
     */
    private val server = VasServer(0).also { LoginRoutes.register(it); WalletRoutes.register(it) }.start()
    /**
     * The server-side record of the signed-in agent. Tests write its token fields directly and
     * read its commission after a transfer to see what the server applied. The !! fails at
     * construction if the routes did not seed this number.
     */
    private val agent = server.agents["08011112222"]!!
    private lateinit var page: View

    @Before
    fun setUp() {
        // Must run before the SecureStorage.store calls below, which depend on the initialised
        // store.
        SecureStorage.init(app).setPassword("test").setStoreName("wallet_page").build()
        Prefs(app)
        // commit() writes synchronously, unlike apply(), so the base URL is in place before the
        // fragment is created below. Retrofit requires a base URL to end in a slash, hence "api/".
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(Prefs.RETROFIT_BASE_URL, server.url() + "api/").commit()
        // a signed-in session
        agent.addProperty("token", "session-token")
        // The expiry is in epoch milliseconds, one minute ahead, which is longer than any single
        // waitFor limit of 10 seconds.
        agent.addProperty("tokenExpiry", System.currentTimeMillis() + 60_000)
        SecureStorage.store(Helper.TOKEN, "session-token")
        SecureStorage.store(Helper.USER_ID, "08011112222")
        SecureStorage.store(Helper.TERMINAL_ID, "1000000001")
        // The password is copied from the server's record so that the app and the server hold the
        // same value.
        SecureStorage.store(Helper.STORED_PASSWORD, agent.get("password").asString)
        // The theme goes on before setup(), which runs the activity through create, start and
        // resume. After that, inflation would already have used the default theme.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.AppTheme) }.setup().get()
        // commitNow() attaches the fragment synchronously, so its views exist for the lookup on
        // the next line.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, WalletFragment()).commitNow()
        // The content container that holds the fragment's views; text() and the button lookups
        // search under it.
        page = activity.findViewById(android.R.id.content)
    }

    @After
    fun tearDown() = server.stop()

    private fun text(id: Int) = page.findViewById<TextView>(id).text.toString()

    /**
     * Polls for up to 10 seconds. Each round runs the main looper's queued work, so callbacks
     * posted from other threads get delivered, then sleeps 20 ms. The final assertTrue checks the
     * condition again, so a timeout fails the test instead of returning quietly.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(done())
    }

    /** The views of the amount dialog (text, amount field, Submit). */
    private fun amountForm(): List<View> {
        // Flattens a view tree depth-first with the root first, so one list covers nested layouts.
        fun all(v: View): List<View> = listOf(v) + ((v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
        // Only EditText views and buttons labelled Submit get through the filter, so any Button
        // left in the list is Submit. The latest dialog must be the amount dialog, which is why
        // callers idle the looper first.
        return all(ShadowDialog.getLatestDialog().window!!.decorView).filter { it is EditText || (it is Button && it.text == "Submit") }
    }

    /** Taps the commission button, types the amount, submits and enters the PIN. */
    private fun moveCommission(amount: String, pin: String) {
        page.findViewById<View>(R.id.commissionTranferBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val form = amountForm()
        // single() fails the test if the dialog holds no amount field or more than one.
        form.filterIsInstance<EditText>().single().setText(amount)
        form.first { it is Button }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // After the idle, the newest alert dialog is the PIN prompt that Submit opened.
        val pinDialog = ShadowAlertDialog.getLatestAlertDialog()
        pinDialog.findViewById<EditText>(R.id.pinEntry).setText(pin)
        // Returns right after the tap; callers wait for the outcome with waitFor.
        pinDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    /**
     * Gives null when the latest dialog has no standard message view, so waitFor keeps polling
     * instead of throwing on some other dialog.
     */
    private fun lastMessage() = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun balancesAreShownFromTheServerAndSaved() {
        // Waits for the first load. Amounts show the naira sign, thousands separators and two
        // decimals.
        waitFor { text(R.id.walletBalanceText) == "₦ 50,000.00" }
        assertEquals("₦ 1,500.00", text(R.id.commissionBalanceText))
        // With the seeded figures the ledger equals available plus on hold: 50,000 + 200 = 50,200.
        assertEquals("₦ 50,200.00", text(R.id.ledgerBalance))
        assertEquals("₦ 200.00", text(R.id.onHoldBalance))
        // The available balance is also saved under Helper.BALANCE, as the same formatted string.
        assertEquals("₦ 50,000.00", Helper.getPreference(app, Helper.BALANCE, ""))
    }

    @Test
    fun commissionMovesToTheWalletAndTheBalancesRefresh() {
        waitFor { text(R.id.walletBalanceText) == "₦ 50,000.00" }
        // Moves 1,000 of the 1,500 commission. The wallet goes from 50,000 to 51,000 and the
        // commission from 1,500 to 500, both on screen and in the agent record.
        moveCommission("1000", "1234")
        waitFor { text(R.id.walletBalanceText) == "₦ 51,000.00" }
        assertEquals("₦ 500.00", text(R.id.commissionBalanceText))
        assertEquals(500.0, agent.get("commission").asDouble, 0.001)
        assertEquals("COMMISSION_TRANSFER", server.transactions.last().get("type").asString)
    }

    @Test
    fun wrongPinOverCommissionAndEmptyAmountAreRefused() {
        waitFor { text(R.id.walletBalanceText) == "₦ 50,000.00" }
        // A wrong PIN on a valid amount.
        moveCommission("100", "9999")
        waitFor { lastMessage() == "Incorrect PIN" }
        // 2,000 is more than the 1,500 commission, entered with the right PIN.
        moveCommission("2000", "1234")
        waitFor { lastMessage() == "Insufficient commission balance" }
        // Empty amount: shown alert dialogs are counted before and after the Submit tap, and an
        // unchanged count means no PIN prompt opened.
        page.findViewById<View>(R.id.commissionTranferBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val pinDialogs = ShadowAlertDialog.getShownDialogs().size
        amountForm().first { it is Button }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(pinDialogs, ShadowAlertDialog.getShownDialogs().size)
        // None of the three attempts reached the server: the commission is still 1,500 and no
        // transaction was logged.
        assertEquals(1500.0, agent.get("commission").asDouble, 0.001)
        assertTrue(server.transactions.isEmpty())
    }
}
