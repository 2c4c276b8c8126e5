package com.quavirex.payvice.airtime

import android.os.Looper
import android.preference.PreferenceManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.quavirex.payvice.App
import com.quavirex.payvice.R
import com.quavirex.payvice.airtime.data_.model.DataModel
import com.quavirex.payvice.airtime.model.AirtimeModel
import com.quavirex.payvice.data.repository.airtime.DefaultAirtimeRepository
import com.quavirex.payvice.data.repository.data.DefaultDataRepository
import com.quavirex.payvice.data.source.remote.airtime.DefaultAirtimeRemoteDataSource
import com.quavirex.payvice.data.source.remote.data_subscription.DefaultDataRemoteDataSource
import com.quavirex.payvice.network.Util
import com.quavirex.payvice.network.client.RetrofitClient
import com.quavirex.payvice.network.service.AirtimeService
import com.quavirex.payvice.network.service.DataService
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.util.Helper
import com.quavirex.payvice.util.Prefs
import kotlinx.coroutines.runBlocking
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
import standin.AirtimeRoutes
import standin.LoginRoutes
import standin.VasServer

/** Airtime, PIN and data sales against the server stand-in, and the saved beneficiaries. */
@RunWith(RobolectricTestRunner::class)
class AirtimeTest {
    private val app = RuntimeEnvironment.getApplication() as App
    private val server = VasServer(0).also { LoginRoutes.register(it); AirtimeRoutes.register(it) }.start()
    private val agent = server.agents["08011112222"]!!
    private val token = "test-token"
    private val retrofit by lazy { RetrofitClient.buildRetrofitRequest(false) }
    private val airtime by lazy { DefaultAirtimeRepository(app, "ref-1", DefaultAirtimeRemoteDataSource(retrofit.create(AirtimeService::class.java))) }
    private val data by lazy { DefaultDataRepository(app, "ref-1", DefaultDataRemoteDataSource(retrofit.create(DataService::class.java))) }

    @Before
    fun setUp() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(Prefs.RETROFIT_BASE_URL, server.url() + "api/").commit()
        agent.addProperty("token", token)
        agent.addProperty("tokenExpiry", System.currentTimeMillis() + 60_000)
        SecureStorage.store(Helper.STORED_PASSWORD, agent.get("password").asString)
    }

    @After
    fun tearDown() = server.stop()

    private fun buy(service: String, phone: String, pin: String = Helper.preparePin("1234")): retrofit2.Response<AirtimeModel.AirtimeResponse> {
        val body = AirtimeModel.AirtimeRequestDetails("500", "MOBILE", phone, service, pin, "cash", "", "imei", "ref-1")
        return airtime.payForAirtime(body, token, Util.encode(Gson().toJson(body))).execute()
    }

    @Test
    fun airtimeIsBoughtFromTheWalletAndRecorded() {
        val response = buy("MTNVTU", "08031234567").body()!!
        assertEquals("00", response.responseCode)
        assertEquals(49500.0, agent.get("balance").asDouble, 0.001)
        val sale = server.transactions.single()
        assertEquals(response.data.reference, sale.get("reference").asString)
        assertEquals("08031234567", sale.get("beneficiary").asString)
    }

    @Test
    fun anAirtimePinComesBackAsAVoucher() {
        val response = buy("GLOPIN", "08051234567").body()!!
        assertTrue(response.data.response.pin.matches(Regex("\\d{16}")))
        assertTrue(response.data.message.contains(response.data.response.pin))
    }

    @Test
    fun dataPlansAreLookedUpAndABundleBought() = runBlocking {
        val lookup = DataModel.DataLookUpDetails("AIRTELDATA", "MOBILE")
        val plans = data.getDataPlans(lookup, token, Util.encode(Gson().toJson(lookup))).body()!!
        val plan = plans.data.data!![1]
        assertEquals("AIRTEL-3GB", plan.tariffId)
        val order = DataModel.DataSubscriptionDetails("08021234567", plan.code, "cash", "AIRTELDATA", "ref-2",
            Helper.preparePin("1234"), "", "imei", plans.data.productCode)
        val bought = data.payForData(order, token, Util.encode(Gson().toJson(order))).body()!!
        assertEquals("00", bought.responseCode)
        assertEquals(48500.0, agent.get("balance").asDouble, 0.001)
        assertEquals(bought.data.reference, server.transactions.single().get("reference").asString)
    }

    @Test
    fun anInvalidPhoneOrWrongPinIsRefusedWithoutDebit() {
        val badPhone = buy("MTNVTU", "0803123")
        assertEquals(400, badPhone.code())
        val refusal = RetrofitClient.generateErrorResponse(badPhone.errorBody(), AirtimeModel.AirtimeResponse(AirtimeModel.AirtimeSuccessData(), ""))
        assertEquals("Invalid phone number 0803123", refusal.message)
        assertEquals(400, buy("MTNVTU", "08031234567", Helper.preparePin("9999")).code())
        assertEquals(50000.0, agent.get("balance").asDouble, 0.001)
        assertTrue(server.transactions.isEmpty())
    }

    @Test
    fun aSavedBeneficiaryIsOfferedAgain() {
        val viewModel = AirtimeBeneficiaryViewModel(app)
        viewModel.insert(AirtimeBeneficiaryEntity(3, "Mum", "08030000001"))
        val deadline = System.currentTimeMillis() + 10_000
        while (viewModel.mtnBeneficiaries?.value.isNullOrEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(listOf(AirtimeBeneficiaryEntity(3, "Mum", "08030000001")), viewModel.mtnBeneficiaries?.value)
        assertTrue(viewModel.gloBeneficiaries?.value.isNullOrEmpty())

        val picked = mutableListOf<String>()
        val activity = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup().get()
        val dialog = activity.selectBeneficiaries(viewModel.mtnBeneficiaries!!.value!!, object : RecyclerViewClickListener {
            override fun recyclerViewItemClicked(phoneNumber: String) { picked.add(phoneNumber) }
            override fun deleteRecyclerViewItem(airtimeBeneficiaryEntity: AirtimeBeneficiaryEntity) {}
        })
        dialog.show()
        val list = dialog.findViewById<RecyclerView>(R.id.beneficiaryList)!!
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        val row = list.getChildAt(0)
        assertEquals("Mum", row.findViewById<TextView>(R.id.beneficiaryName).text.toString())
        row.performClick()
        assertEquals(listOf("08030000001"), picked)
    }
}
