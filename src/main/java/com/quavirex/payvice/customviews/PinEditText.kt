/*
 * Makes one PIN box that links to its neighbouring boxes: typing into it moves focus to
 * nextFocusable, or runs action on the last box, and pressing delete on an empty box moves back to
 * previousFocusable. The view is its own key and text listener. afterTextChanged handles moving
 * forward and onKey handles Enter and moving back. The wrapped input connection turns a soft
 * keyboard's one-character delete into DEL key events, so onKey sees backspace from soft keyboards
 * too.
 */
package com.quavirex.payvice.customviews

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper
import android.widget.EditText

@SuppressLint("AppCompatCustomView")
class PinEditText(
    theContext: Context?,
    theAttributeSet: AttributeSet?,
    theDefStyleAttr: Int
) : EditText(theContext, theAttributeSet, theDefStyleAttr), View.OnKeyListener, TextWatcher {

    /**
     * Box that gets focus once this one receives text; when it is null, afterTextChanged runs
     * action instead.
     */
    var nextFocusable: EditText? = null
    /**
     * Box that is re-enabled and focused when delete is pressed here on empty text; when it is
     * null, delete on an empty box does nothing extra.
     */
    var previousFocusable: EditText? = null
    /**
     * Runs on Enter and when text lands in a box with no nextFocusable; it may be null.
     */
    var action: (() -> Unit)? = null

    init {
        // Registering on itself means callers only need to link the boxes and set action.
        this.setOnKeyListener(this)
        this.addTextChangedListener(this)
    }

    constructor(
        theContext: Context?,
        theAttributeSet: AttributeSet?,
        theDefStyleAttr: Int,
        theDefStyleRes: Int
    ) : this(theContext, theAttributeSet, theDefStyleAttr)

    constructor(theContext: Context?, theAttributeSet: AttributeSet?) : this(
        theContext,
        theAttributeSet,
        android.R.attr.editTextStyle
    )

    constructor(theContext: Context?) : this(theContext, null, 0)


    private fun moveToNext() {
        nextFocusable?.let {
            this.clearFocus()
            moveTo(it)
        } ?: action?.invoke()
    }

    private fun moveToPrevious() {
        previousFocusable?.let {
            this.clearFocus()
            // Disabling the box being left means only the earlier box can take input until
            // moveToNext enables this one again.
            this.isEnabled = false
            moveTo(it)
        }
    }

    private fun moveTo(editText: EditText) {
        // Enabling comes first because a disabled view cannot take focus, and moveToPrevious
        // leaves later boxes disabled.
        editText.isEnabled = true
        editText.requestFocus()
    }


    override fun onCreateInputConnection(outAttrs: EditorInfo?): InputConnection {
        val connection = super.onCreateInputConnection(outAttrs)
        // Every connection the keyboard opens goes through the wrapper below, with mutable set to
        // true.
        return ZanyInputConnection(connection, true)
    }


    private class ZanyInputConnection(target: InputConnection, mutable: Boolean) :
        InputConnectionWrapper(target, mutable) {

        override fun sendKeyEvent(event: KeyEvent): Boolean {
            when (event.action) {
                KeyEvent.ACTION_DOWN -> {
                    event.keyCode
                }
            }
            return super.sendKeyEvent(event)
        }


        override fun deleteSurroundingText(beforeLength: Int, afterLength: Int): Boolean {
            // For example, one backspace from a soft keyboard arrives as (1, 0) and is replayed as
            // DEL down then up. Other lengths, such as deleting a selection, pass through
            // unchanged.
            if (beforeLength == 1 && afterLength == 0) {
                // backspace
                return sendKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL))
            }
            return super.deleteSurroundingText(beforeLength, afterLength)
        }
    }

    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        // The cast holds because the listener is registered only on this view in init.
        val previousEditTest: PinEditText = v as PinEditText
        // Only key-down is handled, so one press acts once and not again on key-up.
        if (event.action != KeyEvent.ACTION_DOWN) {
            return false
        }
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            action?.invoke()
        }
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            // On a non-empty box, DEL deletes normally and focus stays put; only an already-empty
            // box steps back.
            if (previousEditTest.text.isEmpty()) {
                previousEditTest.moveToPrevious()
            }

        }

        // Returning false lets EditText still process the key, so DEL still removes the character.
        return false
    }

    override fun onTextChanged(
        text: CharSequence?,
        start: Int,
        lengthBefore: Int,
        lengthAfter: Int
    ) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
    }

    override fun afterTextChanged(s: Editable?) {
        s?.let {
            // Any non-empty text moves forward, including text set from code; clearing the box
            // does not.
            if (s.isNotEmpty()) moveToNext()
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }
}
