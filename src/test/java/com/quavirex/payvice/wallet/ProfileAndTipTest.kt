/*
 * Checks two wallet screens that read stored profile values, on a plain Application rather than
 * the app's own. ReceiveTipActivity must render the stored terminal id as a QR image, which the
 * test decodes back with zxing. Profile_Detail must show the name, terminal id and email, and
 * share an invite whose link resolves to RegisterActivity with the user id as ref. Its barcode
 * share must open a dialog.
 */
package com.quavirex.payvice.wallet

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.quavirex.payvice.R
import com.quavirex.payvice.activities.Profile_Detail
import com.quavirex.payvice.activities.ReceiveTipActivity
import com.quavirex.payvice.activities.RegisterActivity
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.util.Helper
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

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProfileAndTipTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Must run before the store calls below, which need an initialised store.
        SecureStorage.init(app).setPassword("test").setStoreName("profile_store").build()
        SecureStorage.store(Helper.USERNAME, "Ada Agent")
        SecureStorage.store(Helper.TERMINAL_ID, "1000000001")
        SecureStorage.store(Helper.USER_EMAIL, "ada@agents.example")
        SecureStorage.store(Helper.USER_ID, "08011112222")
    }

    @Test
    fun receiveTipShowsTheWalletIdAsAQrCode() {
        val activity = Robolectric.buildActivity(ReceiveTipActivity::class.java).setup().get()
        val image = activity.findViewById<ImageView>(R.id.qrImage)
        val end = System.currentTimeMillis() + 10_000
        // The image may be filled after setup, so the main looper is run in 20 ms steps for up to
        // 10 seconds until a drawable appears.
        while (image.drawable == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val bitmap = (image.drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // Reads the bitmap's ARGB pixels as luminance, binarizes them and decodes the QR, so the
        // test checks the encoded text and not just that an image exists.
        val text = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
        assertEquals("1000000001", text)
    }

    @Test
    fun profileShowsTheAgentAndSharesAnInvite() {
        val activity = Robolectric.buildActivity(Profile_Detail::class.java).setup().get()
        assertEquals("Ada Agent", activity.findViewById<TextView>(R.id.nav_header_username_profile).text.toString())
        assertEquals("1000000001", activity.findViewById<TextView>(R.id.nav_header_terminal_id_profile).text.toString())
        assertEquals("ada@agents.example", activity.findViewById<TextView>(R.id.nav_header_user_email_profile).text.toString())

        activity.findViewById<ImageView>(R.id.contactShare).performClick()
        // The share click starts a chooser that wraps the actual ACTION_SEND intent.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("08011112222"))
        // The link is the last space-separated word of the share text; opened as a browsable VIEW
        // intent, it must resolve through the manifest's intent filters to the registration
        // screen.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse(share.getStringExtra(Intent.EXTRA_TEXT)!!.substringAfterLast(' '))).addCategory(Intent.CATEGORY_BROWSABLE)
        assertEquals(RegisterActivity::class.java.name, app.packageManager.resolveActivity(link, 0)!!.activityInfo.name)
        // The referral carries the sharing agent's user id.
        assertEquals("08011112222", link.data!!.getQueryParameter("ref"))

        activity.findViewById<ImageView>(R.id.barcodeShare).performClick()
        // The barcode share shows a dialog instead of starting an activity.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }
}
