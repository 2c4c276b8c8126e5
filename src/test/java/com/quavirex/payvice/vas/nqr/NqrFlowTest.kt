/*
 * Runs the NQR payment from the launcher's LoginActivity through MainActivity's tile into
 * NqrActivity, against the server held by the test application. NqrActivity's container holds
 * first the scan-and-validation fragment and then the payment fragment. openNqr signs in, builds
 * each next activity from the intent the previous one started, and submits a QR code. The tests
 * then either pay the merchant and share the status receipt, or expect the server's refusal.
 * NativePdf is installed through @Config so the receipt's PdfDocument can be created without
 * native code, and waitFor and started poll with main-looper idling because answers come from
 * other threads.
 */
package com.quavirex.payvice.vas.nqr

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.graphics.pdf.PdfDocument
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.FacebookSdk
import com.quavirex.payvice.R
import com.quavirex.payvice.activities.MainActivity
import com.quavirex.payvice.login.LoginActivity
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.util.Helper
import com.quavirex.payvice.vas.nqr.ui.activity.NqrActivity
import com.quavirex.payvice.vas.nqr.ui.fragment.PaymentFragment
import com.quavirex.payvice.vas.nqr.ui.fragment.ScanAndValidationFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import com.quavirex.payvice.StandInApp
import standin.VasServer
import java.time.Duration

/** From the launcher: sign in, open the NQR tile, validate a merchant's QR code, pay it with the PIN, see and share the status. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [NqrFlowTest.NativePdf::class])
class NqrFlowTest {
    /** PDF writing is native (as on a device); here the receipt's document and page get a handle and the drawing is recorded. */
    @Implements(PdfDocument::class)
    class NativePdf {
        /**
         * A fixed handle of 1 is returned for every document.
         */
        @Implementation
        protected fun nativeCreateDocument(): Long = 1

        companion object {
            @JvmStatic
            @Implementation
            protected fun nativeStartPage(document: Long, width: Int, height: Int, left: Int, top: Int, right: Int, bottom: Int): Long = 1
        }
    }

    private val app = RuntimeEnvironment.getApplication()
    private val standIns = (app as StandInApp).standIns
    /**
     * Merchant entries read from nqr.json; the paying test uses the first entry's qrCode,
     * merchantName and subMerchantName.
     */
    private val merchants = VasServer.data("nqr.json").getAsJsonArray("merchants")

    @Before
    fun setUp() {
        // The payment's location reads FacebookSdk's context (as in the cable screens' test).
        FacebookSdk.setApplicationId("0")
        try { FacebookSdk.sdkInitialize(app) } catch (e: NoClassDefFoundError) { }
    }

    /**
     * idleFor advances the main looper's clock by ms and runs whatever falls due; with 0 it runs
     * only what is due now.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Waits up to 15 seconds, since sign-in and payment both go through the server.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
        assertTrue(done())
    }

    /**
     * nextStartedActivity removes each intent it returns, so intents for other screens met while
     * polling are dropped; the first intent for the wanted class is kept and returned.
     */
    private fun started(from: Activity, screen: Class<*>): Intent {
        var next: Intent? = null
        waitFor {
            val started = shadowOf(from).nextStartedActivity
            if (started?.component?.className == screen.name) next = started
            next != null
        }
        return next!!
    }

    /** Signs agent 08011112222 in from the launcher and taps the NQR tile on the main screen. */
    private fun openNqr(qrCode: String): NqrActivity {
        // This IMEI is stored before the login screen is built.
        SecureStorage.store(Helper.IMEI, "registered-device-01")
        val login = Robolectric.buildActivity(LoginActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        login.findViewById<EditText>(R.id.userEdit).setText("08011112222")
        login.findViewById<EditText>(R.id.passwordEdit).setText("Secret123!")
        login.findViewById<View>(R.id.signInButton).performClick()
        // Each screen is built from the intent the previous one started, so any extras it passed
        // reach the next screen.
        val main = Robolectric.buildActivity(MainActivity::class.java, started(login, MainActivity::class.java)).setup().get()
        idle()
        // The NQR tile is the item at adapter position 1 of the misc list.
        main.findViewById<RecyclerView>(R.id.miscRecyclerView).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val nqr = Robolectric.buildActivity(NqrActivity::class.java, started(main, NqrActivity::class.java)).setup().get()
        idle()
        assertTrue(nqr.supportFragmentManager.findFragmentById(R.id.container) is ScanAndValidationFragment)
        // The code is typed on the scan-and-validation fragment, and validateButton sends it.
        nqr.findViewById<EditText>(R.id.qrCodeEdit).setText(qrCode)
        nqr.findViewById<View>(R.id.validateButton).performClick()
        return nqr
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun agentPaysAMerchantsQrCodeAndSharesTheStatus() {
        val merchant = merchants[0].asJsonObject
        val agent = standIns.server.agents["08011112222"]!!
        val balance = agent.get("balance").asDouble
        val nqr = openNqr(merchant.get("qrCode").asString)
        // Validation replaces the container's fragment with PaymentFragment; the wait ends once
        // that fragment's view exists.
        waitFor { (nqr.supportFragmentManager.findFragmentById(R.id.container) as? PaymentFragment)?.view != null }
        assertEquals(merchant.get("merchantName").asString, text(nqr, R.id.merchant))
        idle(1600) // a static code has no amount: the amount field fades in
        nqr.findViewById<EditText>(R.id.edit_text_amount).setText("500")
        nqr.findViewById<View>(R.id.previousAmount).performClick()
        idle(1600)
        nqr.findViewById<View>(R.id.amountButton).performClick()
        idle()
        // The PIN is typed into the activity's own PIN views.
        nqr.findViewById<EditText>(R.id.authorize_pin_edit).setText("1234")
        nqr.findViewById<View>(R.id.authorize_pin_button).performClick()

        // The share view exists only once the status is shown.
        waitFor { nqr.findViewById<View?>(R.id.share) != null }
        val sale = standIns.server.transactions.last()
        assertEquals("Payment Successful", text(nqr, R.id.textView5))
        assertEquals("Paid ₦500 to " + merchant.get("subMerchantName").asString, text(nqr, R.id.textView6))
        assertEquals(sale.get("reference").asString, text(nqr, R.id.textViewReference))
        // Exactly 500 was taken from the balance read before the payment.
        assertEquals(balance - 500, agent.get("balance").asDouble, 0.001)

        // a mail app takes the shared receipt
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("text/plain"),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "mail.app"; name = "Send" } })
        // The share intent resolves through the ResolveInfo registered above for ACTION_SEND with
        // text/plain.
        nqr.findViewById<View>(R.id.share).performClick()
        var share: Intent? = null
        // Each poll removes an intent, so the last non-null one is kept until an ACTION_SEND
        // arrives.
        waitFor { share = shadowOf(nqr).nextStartedActivity ?: share; share?.action == Intent.ACTION_SEND }
        // The receipt is shared as a Uri in EXTRA_STREAM.
        assertNotNull(share!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }

    @Test
    fun anUnknownQrCodeIsRefusedWithTheServersMessage() {
        // The count is taken first so the test can show that the refusal records nothing new.
        val recorded = standIns.server.transactions.size
        val nqr = openNqr("000201010211NOT-A-MERCHANT")
        // The progress dialog shown during the request is skipped; the wait is for the refusal
        // dialog.
        waitFor { ShadowDialog.getLatestDialog().let { it != null && it !is ProgressDialog && it.isShowing } }
        assertEquals("Invalid NQR code: no merchant is registered for it",
                ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        // After the refusal the screen stays on the scan fragment.
        assertTrue(nqr.supportFragmentManager.findFragmentById(R.id.container) is ScanAndValidationFragment)
        assertEquals(recorded, standIns.server.transactions.size)
    }
}
