/*
 * Drives the wallet history path end to end against a local VasServer: a request through
 * HistoryViewModel, its LiveData answer, a WalletHistotyAdapter row in a RecyclerView, and the
 * detail activity that the row's click starts. The helper history sets up the shared singletons
 * the network layer reads (SecureStorage, Prefs and the base URL preference) before each call, so
 * it must run before any row is built. The server's agent record decides which token is accepted:
 * the first test grants one, and the second uses a token the server never granted.
 */
package com.quavirex.payvice.history

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quavirex.payvice.R
import com.quavirex.payvice.account.history.model.TransactionHistoryModel
import com.quavirex.payvice.account.history.viewmodel.HistoryViewModel
import com.quavirex.payvice.activities.TransactionHistoryDetailActivity_D
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.util.Helper
import com.quavirex.payvice.util.Prefs
import com.quavirex.payvice.util.WalletHistotyAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.HistoryRoutes
import standin.LoginRoutes
import standin.VasServer

/** A wallet movement from the stand-in, through the view model and its list row, opens the detail screen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TransactionDetailTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a fresh instance for each test method, so each test gets its own server with
     * the login and history routes registered, and tearDown stops it after every test.
     */
    private val server = VasServer(0).also { LoginRoutes.register(it); HistoryRoutes.register(it) }.start()

    @After
    fun tearDown() = server.stop()

    private fun history(token: String): List<TransactionHistoryModel.HistoryTransactionResponse?> {
        // SecureStorage has to be built before the token is stored a few lines down.
        SecureStorage.init(app).setPassword("test").setStoreName("test_store").build()
        Prefs(app)
        // Points the client at this test's server. commit() writes synchronously, so the value is
        // in place before the view model is created.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(Prefs.RETROFIT_BASE_URL, server.url() + "api/").commit()
        SecureStorage.store(Helper.TOKEN, token)
        val answers = mutableListOf<TransactionHistoryModel.HistoryTransactionResponse?>()
        // observeForever needs no lifecycle owner, and every value posted, null included, is
        // collected into answers.
        HistoryViewModel(app).getTransactionHistory(TransactionHistoryModel.HistoryRequestBody("1000000001", "1000000001",
            "08011112222", "", "2026-11-05", "2026-11-05", "50", "1", "", "")).observeForever(Observer { answers.add(it) })
        // Polls for up to 10 s. Idling the main looper delivers values posted from the background
        // request, and the short sleep gives the network call time between checks.
        val end = System.currentTimeMillis() + 10_000
        while (answers.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // Exactly one emission is expected, so a second post for the same request fails here.
        // Callers read index 0, which may be null.
        assertEquals(1, answers.size)
        return answers
    }

    @Test
    fun rowOpensDetailsWithTheTransactionsFields() {
        // The agent record is mutable JSON on the server. Giving it token t1 with an expiry ten
        // minutes (600,000 ms) ahead makes the server accept t1 for this request.
        val agent = server.agents["08011112222"]!!
        agent.addProperty("token", "t1")
        agent.addProperty("tokenExpiry", System.currentTimeMillis() + 600_000)
        val rows = history("t1")[0]!!.data.transactions
        // A bare Activity is enough as the adapter's context and as the recorder of the intent the
        // row starts.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = RecyclerView(host)
        list.layoutManager = LinearLayoutManager(host)
        list.adapter = WalletHistotyAdapter(host, rows.toMutableList())
        // Measuring with 0 specs (unspecified) and laying out at 1080×1920 makes the RecyclerView
        // bind its rows; without this, getChildAt(0) would have nothing to return.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        list.getChildAt(0).performClick()
        // The click's startActivity is recorded by the shadow rather than run, so the intent is
        // replayed into a real detail activity below.
        val intent = shadowOf(host).nextStartedActivity
        val detail = Robolectric.buildActivity(TransactionHistoryDetailActivity_D::class.java, intent).setup().get()
        fun text(id: Int) = detail.findViewById<TextView>(id).text.toString()
        assertEquals("Purchase", text(R.id.history_tran_type_title))
        // The amount shows the naira sign, a space and thousands separators, so 3000 appears as
        // 3,000.00.
        assertEquals("\u20A6 3,000.00", text(R.id.history_amount_textview))
        assertEquals("2026-11-05", text(R.id.history_date_textview))
        assertEquals("Ikeja Electric", text(R.id.history_product_textview))
        assertEquals("45030000001", text(R.id.history_recipient_textview))
        assertEquals("H-1002", text(R.id.history_tran_reference_text))
        assertEquals("1234-5678-9012-3456-7890", text(R.id.token_category_textview))
        // For this transaction the token row is shown and the original-reference row stays hidden.
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.tokenMainLayout).visibility)
        assertEquals(View.GONE, detail.findViewById<View>(R.id.originalTransRefLayout).visibility)
    }

    /**
     * history still asserts exactly one emission, so a refusal must post exactly once.
     */
    @Test
    fun refusedRequestPostsNothingUsable() {
        // an unknown token is refused (401): the screen gets null and stops its spinner
        assertNull(history("expired")[0])
    }
}
