/*
 * Opens the transaction and wallet history lists from TransactionHistoryActivity_D against a
 * VasServer with login and history routes. The tests check paging, filtering by product and date,
 * and the empty layout. setUp starts the server and points the Retrofit base URL at it. It gives
 * agent 08011112222 a token valid for ten minutes and stores that token, the user id, the terminal
 * id and the product lists on the device, so the screens can call the server without a login. open
 * clicks a card on the history main screen and builds the activity that click started. pickDates
 * answers the two date dialogs that a filter entry opens.
 */
package com.quavirex.payvice.history

import android.app.Application
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavirex.payvice.R
import com.quavirex.payvice.activities.HistoryOfTransactions
import com.quavirex.payvice.activities.TransactionHistoryActivity_D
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
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import standin.CardDebitRoutes
import standin.HistoryRoutes
import standin.LoginRoutes
import standin.VasServer

/** History main screen -> all transactions / wallet lists against the stand-in: pages, filter, empty result. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HistoryScreensTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Both route sets are registered before start() in setUp; tearDown stops the server after each
     * test.
     */
    private val server = VasServer(0).also { LoginRoutes.register(it); HistoryRoutes.register(it) }

    @Before
    fun setUp() {
        server.start()
        SecureStorage.init(app).setPassword("test").setStoreName("test_store").build()
        Prefs(app)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(Prefs.RETROFIT_BASE_URL, server.url() + "api/").commit()
        val agent = server.agents["08011112222"]!!
        agent.addProperty("token", "history-token")
        // 600,000 ms from now: ten minutes, more than any test run needs.
        agent.addProperty("tokenExpiry", System.currentTimeMillis() + 600_000)
        SecureStorage.store(Helper.TOKEN, "history-token")
        SecureStorage.store(Helper.USER_ID, "08011112222")
        SecureStorage.store(Helper.TERMINAL_ID, "1000000001")
        // Products the filters choose from: Electricity and Data in the transaction list, CREDIT
        // and DEBIT in the wallet list.
        SecureStorage.store(Helper.PRODUCTS, listOf("Airtime", "Data", "Electricity"))
        SecureStorage.store(Helper.WALLET_PRODUCTS, listOf(mapOf("product" to "CREDIT", "productName" to "Wallet Credit"), mapOf("product" to "DEBIT", "productName" to "Wallet Debit")))
        // 40 airtime purchases today, besides the 4 older ones of data/history.json
        repeat(40) { CardDebitRoutes.Wallet.debit(server, agent, 10.0 + it, agent.get("pin").asString, "MTN", "0803000%04d".format(it)) }
    }

    @After
    fun tearDown() = server.stop()

    /**
     * The same polling as in the login test: up to 10 seconds, running the main looper every 20
     * ms.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(done())
    }

    private fun open(card: Int): HistoryOfTransactions {
        val main = Robolectric.buildActivity(TransactionHistoryActivity_D::class.java).setup().get()
        main.findViewById<View>(card).performClick()
        // The intent of the started activity is taken from nextStartedActivity and used to build
        // the screen, which is then made visible.
        return Robolectric.buildActivity(HistoryOfTransactions::class.java, shadowOf(main).nextStartedActivity).setup().visible().get()
    }

    private fun pickDates() {
        repeat(2) {
            val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
            // Months count from zero in updateDate; the day is 1 for the first dialog and 5 for
            // the second, the two ends of the range.
            dialog.updateDate(2026, 10, 1 + it * 4)   // 1 and 5 November 2026
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // Running the looper lets the second dialog open before the next round fetches it.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun allTransactionsPageFilterAndEmptyResult() {
        val screen = open(R.id.transactionCD)
        val list = screen.findViewById<RecyclerView>(android.R.id.list)
        // The first page holds 30 of the 44 records; scrolling far past the end loads the other
        // 14.
        waitFor { list.adapter!!.itemCount == 30 }
        list.scrollBy(0, 100_000)
        waitFor { list.adapter!!.itemCount == 44 }
        // filter: Electricity between 1 and 5 November -> the one older electricity payment
        val fragment = screen.supportFragmentManager.fragments[0]
        // The item id goes straight to the fragment's handler, which opens the date dialogs that
        // pickDates answers.
        fragment.onOptionsItemSelected(RoboMenuItem(2))
        pickDates()
        waitFor { list.adapter!!.itemCount == 1 }
        // Layout is needed so getChildAt(0) returns a row.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        assertEquals("IKEJA ELECTRIC", list.getChildAt(0).findViewById<TextView>(R.id.history_tran_type_title).text.toString())
        // Data in those days: nothing, shown as empty
        fragment.onOptionsItemSelected(RoboMenuItem(1))
        pickDates()
        waitFor { screen.findViewById<View>(R.id.empty_layout).visibility == View.VISIBLE }
        assertEquals(0, list.adapter!!.itemCount)
    }

    @Test
    fun walletMovementsFilteredByWalletProduct() {
        val screen = open(R.id.walletCD)
        val list = screen.findViewById<RecyclerView>(android.R.id.list)
        // In this list all 44 rows arrive without scrolling.
        waitFor { list.adapter!!.itemCount == 44 }
        // CREDIT in the first days of November: the card funding of 10 November is outside
        screen.supportFragmentManager.fragments[0].onOptionsItemSelected(RoboMenuItem(0))
        pickDates()
        waitFor { screen.findViewById<View>(R.id.empty_layout).visibility == View.VISIBLE }
        assertEquals(0, list.adapter!!.itemCount)
        // The other wallet product over the same days gives two rows.
        screen.supportFragmentManager.fragments[0].onOptionsItemSelected(RoboMenuItem(1))
        pickDates()
        waitFor { list.adapter!!.itemCount == 2 }
    }
}
