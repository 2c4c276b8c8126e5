package com.quavirex.payvice

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quavirex.payvice.activities.MainActivity
import com.quavirex.payvice.login.LoginActivity
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.util.Helper
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandIns

/** Test helper: the stand-ins the app started with (StandInApp), the agent signed in from the launcher, screens followed as the app opens them. */
class FromTheStart {
    val app = RuntimeEnvironment.getApplication() as StandInApp
    val standIns: StandIns = app.standIns

    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(done())
    }

    /** Waits until [from] starts an activity of class T and builds it from that intent. */
    inline fun <reified T : Activity> next(from: Activity): T {
        var started: Intent? = null
        waitFor { started != null || shadowOf(from).nextStartedActivity?.takeIf { it.component?.className == T::class.java.name }?.also { started = it } != null }
        return Robolectric.buildActivity(T::class.java, started).setup().get()
    }

    fun mainScreen(user: String = "08011112222", password: String = "Secret123!"): MainActivity {
        SecureStorage.store(Helper.IMEI, "registered-device-01")
        val login = Robolectric.buildActivity(LoginActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        login.findViewById<EditText>(R.id.userEdit).setText(user)
        login.findViewById<EditText>(R.id.passwordEdit).setText(password)
        login.findViewById<View>(R.id.signInButton).performClick()
        return next(login)
    }

    /** Taps the bill-list tile at [position] of [row] on the main screen. */
    fun tap(main: MainActivity, row: Int, position: Int = 0) {
        val list = main.findViewById<RecyclerView>(row)
        list.measure(0, 0); list.layout(0, 0, 1080, 400)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /** The message of the dialog on top, other than the progress dialog. */
    fun dialogMessage(): String? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it !is ProgressDialog }
            ?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    fun topDialog(): Dialog = ShadowDialog.getShownDialogs().last { it.isShowing && it !is ProgressDialog }
}
