/*
 * Checks PinEditText inside a real activity under AppTheme, with two fields linked through
 * nextFocusable and previousFocusable. The last field's action counts how often it fires. Typing a
 * digit in the first field moves focus to the last, and a digit in the last runs action once.
 * Clearing the last field and pressing delete returns focus to the first and leaves the last
 * disabled.
 */
package com.quavirex.payvice.customviews

import android.app.Application
import android.view.KeyEvent
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.quavirex.payvice.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The PIN pad's field under the app theme: typing moves on, the last field acts, backspace steps back. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PinEditTextTest {
    @Test
    fun typingMovesAlongThePadAndBackspaceStepsBack() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.setTheme(R.style.AppTheme)
        val first = PinEditText(activity)
        val last = PinEditText(activity)
        first.nextFocusable = last
        last.previousFocusable = first
        var acted = 0
        last.action = { acted++ }
        activity.setContentView(LinearLayout(activity).apply { addView(first); addView(last) })
        first.requestFocus()

        first.setText("1")
        assertTrue(last.isFocused)
        last.setText("2")
        assertEquals(1, acted)

        last.setText("")
        last.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        assertTrue(first.isFocused)
        assertTrue(!last.isEnabled)
    }
}
