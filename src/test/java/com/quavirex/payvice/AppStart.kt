package com.quavirex.payvice

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start command (see README): boots the app from its manifest (Application and launcher
 * activity; under StandInApp, which first starts the server stand-ins and saves the server settings)
 * and prints what the screen shows. With -Dagent and
 * -Dpassword it signs that agent in and prints the screen the app then shows.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication() // StandInApp: the stand-ins started and the settings saved before App's start
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<out Activity>
        var screen: Activity = Robolectric.buildActivity(launcher, launch).setup().get()
        println("== ${screen.javaClass.simpleName}")
        print(screen.window.decorView, "")
        val agent = System.getProperty("agent")
        if (agent != null) {
            screen.findViewById<EditText>(R.id.userEdit).setText(agent)
            screen.findViewById<EditText>(R.id.passwordEdit).setText(System.getProperty("password", ""))
            screen.findViewById<View>(R.id.signInButton).performClick()
            val deadline = System.currentTimeMillis() + 20000
            var next: android.content.Intent? = null
            while (next == null && System.currentTimeMillis() < deadline) {
                Thread.sleep(100)
                shadowOf(Looper.getMainLooper()).idle()
                // a permission request has no component: the next screen is the one with a class
                next = shadowOf(screen).nextStartedActivity?.takeIf { it.component != null }
            }
            if (next == null) {
                println("== ${screen.javaClass.simpleName} (after signing in)")
                print(screen.window.decorView, "")
            } else {
                @Suppress("UNCHECKED_CAST")
                screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<out Activity>, next).setup().get()
                shadowOf(Looper.getMainLooper()).idle()
                println("== ${screen.javaClass.simpleName}")
                print(screen.window.decorView, "")
            }
        }
    }

    private fun print(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        val id = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.toString()?.takeIf { it.isNotBlank() }
        if (id != null || text != null) println("$indent${view.javaClass.simpleName}${id?.let { " #$it" } ?: ""}${text?.let { " \"$it\"" } ?: ""}")
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), "$indent  ")
    }
}
