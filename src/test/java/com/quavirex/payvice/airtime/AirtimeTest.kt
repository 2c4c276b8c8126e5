/*
 * Buys airtime, data bundles and airtime PINs, both through the real screens from FromTheStart and
 * through AirtimeActivityViewModel directly. The run is checked against the agent's wallet balance
 * and the transaction list on the shared server. setUp gives the agent a token that stays valid
 * for a minute and puts the matching session in SecureStorage. The Facebook SDK context and a
 * battery state are made available for code that reads them. Screen tests walk the flow of
 * product, beneficiary, amount, PIN pad, payment option and result screen by feeding activity
 * results back by hand. The view-model tests collect results through an observer on the payment
 * LiveData.
 */
package com.quavirex.payvice.airtime

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.BatteryManager
import android.os.Looper
import com.facebook.FacebookSdk
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.quavirex.payvice.FromTheStart
import com.quavirex.payvice.R
import com.quavirex.payvice.activities.PaymentOptionActivity
import com.quavirex.payvice.activities.ResultVasActivity
import com.quavirex.payvice.activities.UserPinEntryActivity
import com.quavirex.payvice.airtime.viewmodel.AirtimeActivityViewModel
import com.quavirex.payvice.commons.ServiceResult
import com.quavirex.payvice.commons.results.AirtimeDataResult
import com.quavirex.payvice.commons.results.AirtimeVtuResult
import com.quavirex.payvice.network.PaymentMethod
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.util.Helper
import com.quavirex.payvice.util.PaymentOption
import com.quavirex.payvice.util.VasServices
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** From the app's start: airtime and a data bundle bought on the real screens; then the view model, QuickTopup, beneficiaries. Airtime, PIN and data sales through the view model and QuickTopup against the server stand-in, and the saved beneficiaries. */
@RunWith(RobolectricTestRunner::class)
class AirtimeTest {
    private val start = FromTheStart()
    private val app = start.app
    /**
     * Each test uses the agent record of this server, so balances are read live after each
     * purchase.
     */
    private val server = start.standIns.server
    private val agent = server.agents["08011112222"]!!
    private val token = "test-token"
    /**
     * Lazy, so the screen tests never create this view model.
     */
    private val viewModel by lazy { AirtimeActivityViewModel(app) }
    /**
     * The observer is attached on first access, even after a purchase has started; LiveData hands
     * a new observer its current value, so a result set earlier is still collected.
     */
    private val results by lazy { mutableListOf<ServiceResult>().also { list -> viewModel.getPaymentResponseLiveData().observeForever { list.add(it) } } }
    private val network = VasServices.SERVICES["Mtn"]!!.products // VTU, DATA, PIN

    @Before
    fun setUp() {
        agent.addProperty("token", "test-token")
        // Expires one minute after setUp, which is long enough for a single test.
        agent.addProperty("tokenExpiry", System.currentTimeMillis() + 60_000)
        SecureStorage.store(Helper.TOKEN, "test-token")
        SecureStorage.store(Helper.TERMINAL_ID, "1000000001")
        SecureStorage.store(Helper.USER_ID, "08011112222")
        SecureStorage.store(Helper.STORED_PASSWORD, agent.get("password").asString)
        // what the device gives the state generators: the Facebook SDK's context (its init provider
        // is not merged here, and its full init needs the support library), a battery state
        FacebookSdk::class.java.getDeclaredField("applicationContext").apply { isAccessible = true }.set(null, app)
        FacebookSdk::class.java.getDeclaredField("sdkInitialized").apply { isAccessible = true }.set(null, true)
        // A sticky broadcast is kept, so any later registration for battery changes receives level
        // 80 of 100 at once.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100))
    }

    private fun balance() = agent.get("balance").asDouble

    /** Signed in from the launcher, the Mtn tile of the main screen tapped: the airtime screen. */
    private fun mtnScreen(): AirtimeActivity {
        val main = start.mainScreen()
        val tiles = main.findViewById<RecyclerView>(R.id.airtimeRecyclerView)
        // A wide layout binds the tile at position 3; otherwise it might not have a view holder.
        tiles.measure(0, 0); tiles.layout(0, 0, 4000, 400)
        tiles.findViewHolderForAdapterPosition(3)!!.itemView.performClick() // "Mtn"
        // Returns the activity the tile click started.
        return start.next(main)
    }

    @Test
    fun fromTheStartAnAgentBuysAirtimeAndDataAndTheNumberIsOfferedAgain() {
        val screen = mtnScreen()
        // Clicks a button of the newest AppCompat dialog and idles so its handler finishes.
        val dialogButton = { which: Int -> (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick(); shadowOf(Looper.getMainLooper()).idle() }
        // Picks the product at that list index, enters the beneficiary, runs the amount and
        // post-proceed steps, answers the PIN pad and then the option screen with WALLET, and
        // returns the text of the result screen.
        val buy = { product: Int, chooseAmount: () -> Unit, afterProceed: () -> Unit ->
            screen.findViewById<View>(R.id.selectProductBtn).performClick()
            (ShadowDialog.getLatestDialog() as android.app.AlertDialog).listView.performItemClick(null, product, 0L)
            screen.findViewById<EditText>(R.id.beneficiaryEditAirtime).setText("08031234567")
            chooseAmount()
            screen.findViewById<View>(R.id.proceedBtn).performClick()
            afterProceed()
            val pad = shadowOf(screen).nextStartedActivityForResult
            assertEquals(UserPinEntryActivity::class.java.name, pad.intent.component!!.className)
            shadowOf(screen).receiveResult(pad.intent, Activity.RESULT_OK, Intent().putExtra("pin_data", Helper.preparePin("1234")))
            val options = shadowOf(screen).nextStartedActivityForResult
            assertEquals(PaymentOptionActivity::class.java.name, options.intent.component!!.className)
            shadowOf(screen).receiveResult(options.intent, Activity.RESULT_OK, Intent().putExtra("option", PaymentOption.WALLET))
            start.next<ResultVasActivity>(screen).findViewById<TextView>(R.id.vasresult).text.toString()
        }
        val airtime = buy(0, { screen.findViewById<EditText>(R.id.amountEdit).setText("500") }) {
            dialogButton(DialogInterface.BUTTON_POSITIVE) // save the number: yes
            var name: View = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(androidx.appcompat.R.id.custom)
            // Descends through the last child of each group in the custom view until it reaches
            // the name field.
            while (name !is EditText) name = (name as ViewGroup).getChildAt(name.childCount - 1)
            name.setText("Ada")
            dialogButton(DialogInterface.BUTTON_POSITIVE)
        }
        assertEquals("MTN airtime of N500 sent to 08031234567", airtime)
        // Worked example: 50000 − 500 = 49500.
        assertEquals(49500.0, balance(), 0.001)

        // Once the number is saved, the beneficiaries button shows, and the second buy gets no
        // save prompt.
        start.waitFor { screen.findViewById<View>(R.id.select_beneficiaries).visibility == View.VISIBLE } // saved: no prompt
        val data = buy(1, {
            screen.findViewById<View>(R.id.selectAmountLayout).performClick()
            // The plans dialog is a fragment whose view appears after the plans load, so the test
            // waits for it.
            start.waitFor { screen.supportFragmentManager.findFragmentByTag("Data Dialog")?.view != null }
            val plans = screen.supportFragmentManager.findFragmentByTag("Data Dialog")!!.view!!.findViewById<RecyclerView>(R.id.list)
            plans.measure(0, 0); plans.layout(0, 0, 1000, 2000)
            // Plan 1 costs 600, as the transaction check below confirms: 49500 − 600 = 48900.
            plans.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }) {}
        assertEquals("MTN 2GB - 30 days sent to 08031234567", data)
        assertEquals(48900.0, balance(), 0.001)
        assertEquals(listOf("500 08031234567", "600 08031234567"), server.transactions.takeLast(2).map { "${it.get("amount").asInt} ${it.get("beneficiary").asString}" })

        // The field is cleared so that picking the saved beneficiary is what fills it.
        screen.findViewById<EditText>(R.id.beneficiaryEditAirtime).setText("")
        screen.findViewById<View>(R.id.select_beneficiaries).performClick()
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.beneficiaryList)
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        assertEquals("Ada", list.getChildAt(0).findViewById<TextView>(R.id.beneficiaryName).text.toString())
        list.getChildAt(0).performClick()
        assertEquals("08031234567", screen.findViewById<EditText>(R.id.beneficiaryEditAirtime).text.toString())
    }

    @Test
    fun fromTheStartAirtimeIsPaidByANewCardAfterAWrongCardPinIsShown() {
        val screen = mtnScreen()
        // Pays 500 of airtime with a newly entered card. The number is not saved, the option
        // screen is built for real, and the card form's result and the card PIN are fed in by hand
        // before the option result is returned to the airtime screen.
        val payByNewCard = { cardPin: String ->
            screen.findViewById<View>(R.id.selectProductBtn).performClick()
            (ShadowDialog.getLatestDialog() as android.app.AlertDialog).listView.performItemClick(null, 0, 0L)
            screen.findViewById<EditText>(R.id.beneficiaryEditAirtime).setText("08039876543")
            screen.findViewById<EditText>(R.id.amountEdit).setText("500")
            screen.findViewById<View>(R.id.proceedBtn).performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick() // save the number: no
            shadowOf(Looper.getMainLooper()).idle()
            val pad = shadowOf(screen).nextStartedActivityForResult
            shadowOf(screen).receiveResult(pad.intent, Activity.RESULT_OK, Intent().putExtra("pin_data", Helper.preparePin("1234")))
            val choice = shadowOf(screen).nextStartedActivityForResult
            val options = Robolectric.buildActivity(PaymentOptionActivity::class.java, choice.intent).setup().get()
            options.findViewById<RadioButton>(R.id.radPayWithDebitCard).performClick()
            val form = shadowOf(options).nextStartedActivityForResult
            shadowOf(options).receiveResult(form.intent, Activity.RESULT_OK, Intent().putExtra("card_number", "5399831111111111")
                    .putExtra("card_expiry", "12/30").putExtra("card_cvv", "123").putExtra("card_holder_name", "ADA AGENT"))
            shadowOf(Looper.getMainLooper()).idle()
            val cardPinDialog = options.supportFragmentManager.findFragmentByTag("PinDialog")!!.view!!
            cardPinDialog.findViewById<EditText>(R.id.cardPinEdit).setText(cardPin)
            cardPinDialog.findViewById<Button>(R.id.cardPinOk).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            options.findViewById<Button>(R.id.proceedBtn).performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(screen).receiveResult(choice.intent, Activity.RESULT_OK, shadowOf(options).resultIntent)
        }
        // A wrong card PIN ends in a dialog showing the card's refusal.
        payByNewCard("9999")
        start.waitFor { start.dialogMessage() == "Incorrect card PIN" } // the card's answer reaches the screen on the main thread
        payByNewCard("1234")
        assertEquals("MTN airtime of N500 sent to 08039876543", start.next<ResultVasActivity>(screen).findViewById<TextView>(R.id.vasresult).text.toString())
        // The last two records are the card debit and then the card-paid sale; each is labelled by
        // its type field or, when that is absent, its paymentMethod.
        assertEquals(listOf("CARD_DEBIT", "card"), server.transactions.takeLast(2).map { (it.get("type") ?: it.get("paymentMethod")).asString })
        assertEquals(50000.0, balance(), 0.001) // the card paid the wallet, the wallet the airtime
    }

    @Test
    fun airtimeIsBoughtFromTheWalletAndRecorded() {
        // Index 0 is the VTU product.
        viewModel.setProduct(network[0])
        viewModel.purchaseVtu(500, "08031234567", Helper.preparePin("1234"), PaymentMethod.CASH.paymentMethod)
        start.waitFor { results.isNotEmpty() }
        assertTrue(results[0] is AirtimeVtuResult && results[0].toStatusObject().statusIsApproved())
        assertEquals(49500.0, balance(), 0.001)
        val sale = server.transactions.last()
        // The sale's server reference is stored as currentRef for the result screens.
        assertEquals(sale.get("reference").asString, SecureStorage.retrieve("currentRef", ""))
        assertEquals("08031234567", sale.get("beneficiary").asString)
    }

    @Test
    fun anAirtimePinComesBackAsAVoucher() {
        // Index 2 is the PIN product.
        viewModel.setProduct(network[2])
        viewModel.purchasePin(1000, "08031234567", Helper.preparePin("1234"), PaymentMethod.CASH.paymentMethod)
        start.waitFor { results.isNotEmpty() }
        val pin = server.transactions.last().get("pin").asString
        assertEquals(pin, SecureStorage.retrieve("currentPin", ""))
        // The voucher PIN is stored on its own and also appears in the stored reason.
        assertTrue(SecureStorage.retrieve("currentReason", "").contains(pin))
        // Worked example: 50000 − 1000 = 49000.
        assertEquals(49000.0, balance(), 0.001)
    }

    @Test
    fun dataPlansAreLookedUpAndABundleBought() {
        viewModel.setProduct(network[1])
        // loadPlans returns LiveData that fills in once the server answers.
        val plans = viewModel.loadPlans()
        start.waitFor { plans.value != null }
        assertEquals("MTN 2GB - 30 days", plans.value!![1].description)
        viewModel.setSelectedPlan(1)
        viewModel.purchaseData("08031234567", Helper.preparePin("1234"), PaymentMethod.CASH.paymentMethod)
        start.waitFor { results.isNotEmpty() }
        assertTrue(results[0] is AirtimeDataResult && results[0].toStatusObject().statusIsApproved())
        // Worked example: the plan at index 1 costs 600, and 50000 − 600 = 49400.
        assertEquals(49400.0, balance(), 0.001)
        assertEquals("MTN 2GB - 30 days", server.transactions.last().get("productName").asString)
    }

    @Test
    fun anInvalidPhoneOrWrongPinIsDeclinedWithoutDebit() {
        // The count is taken first so the test can show that no refused attempt is recorded.
        val recorded = server.transactions.size
        viewModel.setProduct(network[0])
        viewModel.purchaseVtu(500, "0803123", Helper.preparePin("1234"), PaymentMethod.CASH.paymentMethod)
        start.waitFor { results.isNotEmpty() }
        // A seven-digit number is refused before any debit, and currentApproval is set to
        // Declined.
        assertEquals("Invalid phone number 0803123", results[0].toStatusObject().statusReason)
        assertEquals("Declined", SecureStorage.retrieve("currentApproval", ""))
        viewModel.purchaseVtu(500, "08031234567", Helper.preparePin("9999"), PaymentMethod.CASH.paymentMethod)
        // Each refusal adds one result, so the waits count up through 2 and 3.
        start.waitFor { results.size == 2 }
        assertEquals("Incorrect PIN", results[1].toStatusObject().statusReason)
        viewModel.setProduct(network[2])
        viewModel.purchasePin(1000, "08031234567", Helper.preparePin("9999"), PaymentMethod.CASH.paymentMethod)
        start.waitFor { results.size == 3 }
        assertEquals("Incorrect PIN", results[2].toStatusObject().statusReason) // an airtime PIN's refusal too
        // The balance and the transaction count are unchanged after all three refusals.
        assertEquals(50000.0, balance(), 0.001)
        assertEquals(recorded, server.transactions.size)
    }

    @Test
    fun rightAfterSigningInAQuickTopupFromTheDrawerSellsTheAirtime() {
        // through the old-stack client App made at its start: the settings were saved before (StandInApp)
        val main = start.mainScreen()
        // Opens QuickTopup through the drawer menu item, as a tap would.
        main.navigationView!!.menu.performIdentifierAction(R.id.nav_quick_topup, 0)
        val activity = start.next<QuickTopup>(main)
        val phone = activity.findViewById<EditText>(R.id.phone_number)
        phone.setText("0803")
        // The field receives a prefix and then the full number; afterwards the network spinner is
        // expected at position 4.
        phone.setText("08031234567")
        assertEquals(4, activity.findViewById<Spinner>(R.id.networkSpinner).selectedItemPosition)
        activity.findViewById<EditText>(R.id.amount).setText("200")
        activity.findViewById<View>(R.id.buyAirtimeButton).performClick()
        val pinEntry = shadowOf(activity).nextStartedActivityForResult
        assertEquals(UserPinEntryActivity::class.java.name, pinEntry.intent.component!!.className)
        shadowOf(activity).receiveResult(pinEntry.intent, Activity.RESULT_OK, Intent().putExtra("pin_data", Helper.preparePin("1234")))
        val options = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(options.intent, Activity.RESULT_OK, Intent().putExtra("option", PaymentOption.WALLET))
        // The sale's outcome appears as an AlertDialog, so the test waits until one is showing.
        start.waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        assertEquals("MTN airtime of N200 sent to 08031234567", ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text)
        // Worked example: 50000 − 200 = 49800.
        assertEquals(49800.0, balance(), 0.001)
        assertEquals("08031234567", server.transactions.last().get("beneficiary").asString)
    }

    @Test
    fun aSavedBeneficiaryIsOfferedAgain() {
        val viewModel = AirtimeBeneficiaryViewModel(app)
        // Saves a beneficiary with id 3; the view model exposes separate lists per network.
        viewModel.insert(AirtimeBeneficiaryEntity(3, "Mum", "08030000001"))
        // The insert completes asynchronously, so the test waits until the MTN list has content.
        start.waitFor { !viewModel.mtnBeneficiaries?.value.isNullOrEmpty() }
        assertEquals(listOf(AirtimeBeneficiaryEntity(3, "Mum", "08030000001")), viewModel.mtnBeneficiaries?.value)
        assertTrue(viewModel.gloBeneficiaries?.value.isNullOrEmpty())

        val picked = mutableListOf<String>()
        val activity = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup().get()
        // selectBeneficiaries builds the picker dialog on any AppCompatActivity; clicking a row
        // hands its phone number to recyclerViewItemClicked.
        val dialog = activity.selectBeneficiaries(viewModel.mtnBeneficiaries!!.value!!, object : RecyclerViewClickListener {
            override fun recyclerViewItemClicked(phoneNumber: String) { picked.add(phoneNumber) }
            override fun deleteRecyclerViewItem(airtimeBeneficiaryEntity: AirtimeBeneficiaryEntity) {}
        })
        dialog.show()
        val list = dialog.findViewById<RecyclerView>(R.id.beneficiaryList)!!
        // The dialog's list has to be measured and laid out before getChildAt returns a row.
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        val row = list.getChildAt(0)
        assertEquals("Mum", row.findViewById<TextView>(R.id.beneficiaryName).text.toString())
        row.performClick()
        assertEquals(listOf("08030000001"), picked)
    }
}
