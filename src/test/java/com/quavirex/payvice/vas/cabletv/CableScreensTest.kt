/*
 * Drives the DSTV and Startimes payment screens under Robolectric against a local VasServer that
 * has the login and cable routes. Each test starts from an Intent carrying the SERVICE extra and
 * ends at the result screen the activity starts. A test opens a screen, types a card number and
 * accepts the customer dialog (confirmed), then picks a plan through the dialog fragment's
 * selector (pickPlan). It then answers the PIN and payment-option requests directly with result
 * intents instead of running those screens (confirmAndPay). Server answers arrive off the main
 * thread, so waitFor alternates running the paused main looper with short sleeps until a condition
 * holds. setUp must run before any screen opens, because it points the app at the server and gives
 * client and server the same token.
 */
package com.quavirex.payvice.vas.cabletv

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.facebook.FacebookSdk
import com.quavirex.payvice.App
import com.quavirex.payvice.R
import com.quavirex.payvice.activities.MultichoiceActivity
import com.quavirex.payvice.activities.PaymentOptionActivity
import com.quavirex.payvice.activities.ResultVasActivity
import com.quavirex.payvice.activities.UserPinEntryActivity
import com.quavirex.payvice.dialogs.BasePlanDialogFragment
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.util.Helper
import com.quavirex.payvice.util.PaymentOption
import com.quavirex.payvice.util.Prefs
import com.quavirex.payvice.vas.cabletv.activites.StartimesActivity
import com.quavirex.payvice.vas.cabletv.activites.StartimesResultActivity2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.CableRoutes
import standin.LoginRoutes
import standin.VasServer

/** The DSTV and Startimes screens from the tile's SERVICE extra to the result screen, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class CableScreensTest {
    private val app = RuntimeEnvironment.getApplication() as App
    /**
     * JUnit makes a new instance for each test method, so each test gets its own started server
     * with freshly registered routes; tearDown stops it.
     */
    private val server = VasServer(0).also { LoginRoutes.register(it); CableRoutes.register(it) }.start()
    /**
     * The agent record the server holds for this number: setUp writes its token and the tests read
     * its balance after paying. The !! fails construction if the server has no such agent.
     */
    private val agent = server.agents["08011112222"]!!

    @Before
    fun setUp() {
        // The location in the payment bodies reads FacebookSdk's context (its init provider's manifest is
        // not merged); its app-event logger then misses a support-library class, after the SDK is set up.
        FacebookSdk.setApplicationId("0")
        try { FacebookSdk.sdkInitialize(app) } catch (e: NoClassDefFoundError) { }
        // The preference under Prefs.RETROFIT_BASE_URL is pointed at the local server's url plus
        // api/; commit writes synchronously, so the first screen already sees it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(Prefs.RETROFIT_BASE_URL, server.url() + "api/").commit()
        agent.addProperty("token", "test-token")
        // The server-side token stays valid for 60_000 ms from now, longer than any single
        // 10-second wait in these tests.
        agent.addProperty("tokenExpiry", System.currentTimeMillis() + 60_000)
        // The client keeps the same token the server record was given, along with the password
        // taken from the server's agent record.
        SecureStorage.store(Helper.TOKEN, "test-token")
        SecureStorage.store(Helper.STORED_PASSWORD, agent.get("password").asString)
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Polls for up to 10 seconds: it runs pending main-looper work, checks, then sleeps 20 ms.
     * Idling each round is what delivers posted answers so the check can turn true. A timeout
     * throws instead of returning.
     */
    private fun waitFor(check: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /** The dialog on top, other than the progress dialog. */
    private fun shownDialog(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it !is ProgressDialog }

    /**
     * setup() takes the activity through create, start and resume, with SERVICE set to the tile
     * title, for example "DSTV" or "Star Times".
     */
    private inline fun <reified T : AppCompatActivity> open(title: String) =
            Robolectric.buildActivity(T::class.java, Intent(app, T::class.java).putExtra("SERVICE", title)).setup().get()

    /** The tile's screen with this card number typed and the customer found accepted. */
    private inline fun <reified T : AppCompatActivity> confirmed(title: String, field: Int, number: String) = open<T>(title).also {
        // Only the number is typed; the look-up and its confirmation dialog follow from the
        // screen's own reaction to the text, so the test waits for a dialog before pressing its
        // positive button.
        it.findViewById<EditText>(field).setText(number)
        waitFor { shownDialog() != null }
        (shownDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the work the positive button posted before the caller continues.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Validation dialog answered, then PIN 1234 and the wallet as the pay screens would answer. */
    private fun confirmAndPay(activity: AppCompatActivity, proceed: Int) {
        // Pressing proceed must start UserPinEntryActivity for a result; any other first request
        // fails the assertion.
        activity.findViewById<Button>(proceed).performClick()
        val pinEntry = shadowOf(activity).nextStartedActivityForResult
        assertEquals(UserPinEntryActivity::class.java.name, pinEntry.intent.component!!.className)
        // A prepared PIN for 1234 is handed back as the pin_data extra instead of running the PIN
        // screen; only after that does the screen ask for the payment option, so here the PIN
        // comes before the option.
        shadowOf(activity).receiveResult(pinEntry.intent, Activity.RESULT_OK, Intent().putExtra("pin_data", Helper.preparePin("1234")))
        val option = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PaymentOptionActivity::class.java.name, option.intent.component!!.className)
        // Choosing WALLET here is what leads to the payment call the tests then wait on.
        shadowOf(activity).receiveResult(option.intent, Activity.RESULT_OK, Intent().putExtra("option", PaymentOption.WALLET))
    }

    /**
     * Opens the plan dialog by clicking its layout, then calls the fragment's selector with a list
     * position directly, skipping the list rows. The first idle lets the fragment be added so
     * findFragmentByTag finds it. The second idle runs the work the selection posts.
     */
    private fun pickPlan(activity: AppCompatActivity, layout: Int, tag: String, position: Int) {
        activity.findViewById<View>(layout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (activity.supportFragmentManager.findFragmentByTag(tag) as BasePlanDialogFragment<*>).selector!!(position)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aDstvBouquetIsPaidFromTheScreen() {
        // Plan position 1 with the months spinner at position 2 shows a total of 21000;
        // CableTvTest passes the same 2 and "21000" to the view model directly.
        val activity = confirmed<MultichoiceActivity>("DSTV", R.id.beneficiaryEdit, "7012345678")
        pickPlan(activity, R.id.selectAmountLayout, "Plan Dialog", 1)
        activity.findViewById<Spinner>(R.id.monthsSpinner).setSelection(2)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("₦ 21000", activity.findViewById<TextView>(R.id.multiple_payment_text).text.toString())
        activity.findViewById<EditText>(R.id.ben_PhoneNo).setText("08031234567")
        confirmAndPay(activity, R.id.proceedBtn)
        // The result screen starts only after the server answers, hence the wait; each
        // nextStartedActivity call removes one intent.
        waitFor { shadowOf(activity).nextStartedActivity?.component?.className == ResultVasActivity::class.java.name }
        assertEquals("Approved", SecureStorage.retrieve("currentApproval", ""))
        // The server-side balance after the debit; currentApproval and currentRef are the values
        // the screen stored in SecureStorage for the result.
        assertEquals(29000.0, agent.get("balance").asDouble, 0.001)
        // single() also checks that the server recorded exactly one transaction.
        assertEquals(SecureStorage.retrieve("currentRef", ""), server.transactions.single().get("reference").asString)
    }

    @Test
    fun aStartimesBundleIsPaidAndItsResultShown() {
        val activity = confirmed<StartimesActivity>("Star Times", R.id.smartcardnumber, "01234567891")
        pickPlan(activity, R.id.selectAmountLayout_, "Bundle Dialog", 4)
        activity.findViewById<EditText>(R.id.EdtTxtBeneficiaryPhoneNo).setText("08031234567")
        confirmAndPay(activity, R.id.proceedBtn_)
        var result: Intent? = null
        // Each nextStartedActivity call removes an intent, so the matching one is kept in result
        // to build the result screen below.
        waitFor { shadowOf(activity).nextStartedActivity?.takeIf { it.component?.className == StartimesResultActivity2::class.java.name }?.also { result = it } != null }
        // The same 49300 that CableTvTest reaches after the ₦700 weekly bundle at position 4.
        assertEquals(49300.0, agent.get("balance").asDouble, 0.001)
        // The intent the screen sent is replayed into a real StartimesResultActivity2 to read what
        // it shows.
        val screen = Robolectric.buildActivity(StartimesResultActivity2::class.java, result).setup().get()
        assertEquals("Transaction Approved", screen.findViewById<TextView>(R.id.status_message).text.toString())
        assertEquals("Basic weekly paid for Chinedu Eze", screen.findViewById<TextView>(R.id.status_reason).text.toString())
    }

    @Test
    fun monthsChosenBeforeTheDstvPlanAreCharged() {
        val activity = confirmed<MultichoiceActivity>("DSTV", R.id.beneficiaryEdit, "7012345678")
        // Months are set before the plan here, the reverse of the first test; the total must still
        // come out at 21000.
        activity.findViewById<Spinner>(R.id.monthsSpinner).setSelection(2)
        shadowOf(Looper.getMainLooper()).idle()
        pickPlan(activity, R.id.selectAmountLayout, "Plan Dialog", 1)
        assertEquals("₦ 21000", activity.findViewById<TextView>(R.id.multiple_payment_text).text.toString())
    }

    @Test
    fun aSmartcardEditedAfterItsConfirmationIsNotPaid() {
        val activity = confirmed<StartimesActivity>("Star Times", R.id.smartcardnumber, "01234567891")
        pickPlan(activity, R.id.selectAmountLayout_, "Bundle Dialog", 4)
        activity.findViewById<EditText>(R.id.EdtTxtBeneficiaryPhoneNo).setText("08031234567")
        // The smartcard is changed after its customer was already accepted.
        activity.findViewById<EditText>(R.id.smartcardnumber).setText("01234567892")
        activity.findViewById<Button>(R.id.proceedBtn_).performClick()
        // No PIN request is started, so nothing is paid. The refusal names the edited number in a
        // dialog that arrives later, hence the wait.
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        waitFor { shownDialog()?.findViewById<TextView>(android.R.id.message)?.text == "Invalid Startimes smartcard number 01234567892" }
    }

    @Test
    fun anUnknownSmartcardIsRefusedOnTheScreen() {
        val activity = open<StartimesActivity>("Star Times")
        // Typing alone triggers the look-up; the server's refusal text is shown in a dialog.
        activity.findViewById<EditText>(R.id.smartcardnumber).setText("09999999999")
        waitFor { shownDialog() != null }
        assertEquals("Invalid Startimes smartcard number 09999999999",
                shownDialog()!!.findViewById<TextView>(android.R.id.message).text.toString())
    }
}
