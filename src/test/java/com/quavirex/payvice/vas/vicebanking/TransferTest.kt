package com.quavirex.payvice.vas.vicebanking

import android.app.Application
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import com.quavirex.payvice.R
import com.quavirex.payvice.commons.BaseView
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.token.RemoteTokenandBankList
import com.quavirex.payvice.util.Helper
import com.quavirex.payvice.util.Prefs
import com.quavirex.payvice.vas.vicebanking.model.ViceBankingModel
import com.quavirex.payvice.vas.vicebanking.ui.BankListBottomSheeft
import com.quavirex.payvice.vas.vicebanking.viewmodel.ViceBankingViewModel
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
import standin.LoginRoutes
import standin.TransferRoutes
import standin.VasServer

/** The bank list downloaded at login and the refusals of validation and payment (the paid transfer: TransferFlowTest). */
@RunWith(RobolectricTestRunner::class)
class TransferTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test method, so each test gets its own started server,
     * which tearDown stops again.
     */
    private val server = VasServer(0).also { LoginRoutes.register(it); TransferRoutes.register(it) }.start()
    private val agent get() = server.agents["08011112222"]!!

    @Before
    fun setUp() {
        // commit writes synchronously, so the base URL is in place before getToken builds its
        // requests below.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(Prefs.RETROFIT_BASE_URL, server.url() + "api/").commit()
        // what the Facebook SDK's init provider leaves on a device (StringUtils.isLocationOn reads its context),
        // without its calls home; and the location permission granted at login (LocationEvent)
        com.facebook.FacebookSdk::class.java.getDeclaredField("applicationContext").apply { isAccessible = true }.set(null, app)
        com.facebook.FacebookSdk::class.java.getDeclaredField("sdkInitialized").apply { isAccessible = true }.set(null, true)
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
        SecureStorage.store(Helper.USER_ID, "08011112222")
        SecureStorage.store(Helper.TERMINAL_ID, agent.get("walletId").asString)
        SecureStorage.store(Helper.PLAIN_PASSWORD, "Secret123!")
        // The stored password is taken from the server's own agent record, so it matches what the
        // server checks.
        SecureStorage.store(Helper.STORED_PASSWORD, agent.get("password").asString)
        // what login does: token, then the bank list
        RemoteTokenandBankList.getToken(object : BaseView { override fun showError(error: String?) {} })
        waitFor { SecureStorage.retrieve(Helper.BANK_LIST_RESPONSE, "").isNotEmpty() }
    }

    @After
    fun tearDown() = server.stop()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Records every emission, nulls included, from an observer that stays attached for the rest of
     * the test.
     */
    private fun <T> events(data: LiveData<T>) = mutableListOf<T?>().also { list -> data.observeForever { list.add(it) } }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        // Runs queued main-looper tasks, then sleeps 20 ms so the server and network threads can
        // progress; after 10 seconds the final assert fails the test.
        while (!done() && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
        assertTrue(done())
    }

    @Test
    fun bankSheetListsTheDownloadedBanksFiltersAndReportsThePick() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is set before setup because AppCompatActivity needs an AppCompat theme by
        // onCreate.
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.setup().get()
        var picked: ViceBankingModel.BankCode? = null
        val sheet = BankListBottomSheeft { picked = it }
        sheet.show(activity.supportFragmentManager, BankListBottomSheeft.TAG)
        idle()
        val list = sheet.binding.recyclerView
        // The saved list holds three banks, and the search "trust" leaves one.
        assertEquals(3, list.adapter!!.itemCount)
        sheet.binding.searchEditText.setText("trust")
        assertEquals(1, list.adapter!!.itemCount)
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 800, 1200)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The pick reaches the test through the lambda given to the sheet's constructor.
        assertEquals("000014", picked!!.bankCode)
        assertEquals("Example Trust Bank", picked!!.bankName)
    }

    @Test
    fun wrongAccountAndWrongPinAreRefusedWithTheServersMessage() {
        val viewModel = ViceBankingViewModel(app)
        val errors = events(viewModel.errorWatcher)
        val lookups = events(viewModel.lTransferValidationResponse)
        val payments = events(viewModel.lTransferPaymentResponse)
        viewModel.validateAccountForTransfer("9999999999", "5000.00", "000013", "transfer")
        waitFor { errors.isNotEmpty() }
        // A lookup refusal arrives on errorWatcher and carries the server's message.
        assertEquals("Invalid account number", errors[0]!!.message)

        viewModel.validateAccountForTransfer("0123456789", "5000.00", "000013", "transfer")
        waitFor { lookups.isNotEmpty() }
        val lookup = lookups[0]!!
        val before = agent.get("balance").asDouble

        // The product code from the good lookup ties this payment to it, so that lookup must
        // succeed first.
        viewModel.doTransfer("08099990000", Helper.preparePin("9999"), lookup.data.productCode, "transfer", "rent", "cash")
        waitFor { payments.isNotEmpty() }
        assertEquals("Invalid transaction PIN", payments[0]!!.message)
        // A delta of 0.0 demands that the balance be exactly unchanged.
        assertEquals(before, agent.get("balance").asDouble, 0.0)
    }
}
