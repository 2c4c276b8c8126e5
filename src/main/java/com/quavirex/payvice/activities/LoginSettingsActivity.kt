/*
 * Lets a user who cannot log in recover with a code the server sends. The send-code button asks
 * for that code by user id. Submit sends the code with either a new password and PIN (reset) or
 * the current password (link device). Submitting first calls Requests.initUser for the terminal id
 * and the user's key, then hashes the password with that key and posts the change. Both requests
 * go through send(), which runs them on the IO scheduler behind a progress dialog. The radio group
 * decides which fields are shown and required, and every exit returns to the app's launch screen.
 */
package com.quavirex.payvice.activities

import android.app.ProgressDialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatActivity
import com.quavirex.payvice.IMEIAndLocationListener
import com.quavirex.payvice.R
import com.quavirex.payvice.commons.VasResult
import com.quavirex.payvice.payviceservices.Requests
import com.quavirex.payvice.securestorage.SecureStorageUtils
import com.quavirex.payvice.util.Helper
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Recovers access from the login screen: with a code the server sends to the agent, either resets
 * the password (and PIN) or links this device to the account. Extra [LINK_DEVICE] picks the
 * option shown first (0 = reset password, 1 = link device). Then back to the login screen.
 */
class LoginSettingsActivity : AppCompatActivity() {

    /**
     * send() replaces it on each request; it is dismissed when the answer arrives and in
     * onDestroy.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * Only the latest request is kept; disposing it in onDestroy drops a late answer.
     */
    private var disposable: Disposable? = null
    /**
     * Lazy, so findViewById first runs after setContentView in onCreate.
     */
    private val userEdit by lazy { findViewById<EditText>(R.id.userEdit) }
    private val codeEdit by lazy { findViewById<EditText>(R.id.codeEdit) }
    private val passwordEdit by lazy { findViewById<EditText>(R.id.passwordEdit) }
    private val pinEdit by lazy { findViewById<EditText>(R.id.pinEdit) }
    private val options by lazy { findViewById<RadioGroup>(R.id.settingsOptionGroup) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_settings)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The login screen marks the user whose PIN/password the server wants changed.
        if (Helper.getPreference(this, Helper.PASSWORD_IS_RESET, false)) {
            userEdit.setText(Helper.getPreference(this, Helper.ID_TO_RESET, ""))
        }
        // The listener is set before check() below, so the first selection also sets the PIN
        // field's visibility and the password hint.
        options.setOnCheckedChangeListener { _, checkedId ->
            val reset = checkedId == R.id.resetPasswordOption
            pinEdit.visibility = if (reset) View.VISIBLE else View.GONE
            passwordEdit.setHint(if (reset) R.string.new_password else R.string.enter_password)
        }
        // Any value other than LINK (1) opens on reset; a missing extra defaults to 0.
        options.check(if (intent.getIntExtra(LINK_DEVICE, RESET_PASSWORD) == LINK) R.id.linkDeviceOption else R.id.resetPasswordOption)

        findViewById<Button>(R.id.sendCodeButton).setOnClickListener {
            if (isFilled(userEdit, 1, R.string.prompt_login_id)) sendCode()
        }
        findViewById<Button>(R.id.submitButton).setOnClickListener {
            val reset = options.checkedRadioButtonId == R.id.resetPasswordOption
            // The checks stop at the first short field, so only that field is marked. A reset
            // needs a password of at least 8 characters and a 4-character PIN, and the code needs
            // at least 4.
            if (isFilled(userEdit, 1, R.string.prompt_login_id) && isFilled(codeEdit, 4, R.string.enter_reset_code)
                && isFilled(passwordEdit, if (reset) 8 else 1, R.string.enter_password)
                && (!reset || isFilled(pinEdit, 4, R.string.enter_pin_prompt))) {
                submit(reset)
            }
        }
    }

    /**
     * Lengths are minimums after trimming: with a minimum of 4, "12345" passes and "123" fails.
     */
    private fun isFilled(edit: EditText, length: Int, error: Int): Boolean {
        if (edit.text.toString().trim().length >= length) return true
        edit.error = getString(error)
        Helper.showErrorAnim(edit)
        edit.requestFocus()
        return false
    }

    private fun sendCode() {
        val parameters = HashMap<String, String>()
        parameters["action"] = "TAMS_RESET_CODE"
        parameters["userid"] = userEdit.text.toString().trim()
        // The approved answer's message is shown under the reset-code title.
        send(Single.fromCallable { Requests.processRequest(getString(R.string.tams_url), parameters) }) {
            Helper.showInfoDialog(this, getString(R.string.reset_code), it.message)
        }
    }

    /** Reads the user's key from the server to hash the password as login does, then sends the change. */
    private fun submit(reset: Boolean) {
        val userId = userEdit.text.toString().trim()
        val password = passwordEdit.text.toString()
        val pin = pinEdit.text.toString()
        // This call also asks for any missing permissions; only the device id is used here.
        val device = IMEIAndLocationListener.getIdAndCheckLocation(this).first
        send(Single.fromCallable {
            val user = Requests.initUser(this, userId, "", device, "")
            // Runs on the IO thread; a non-approved initUser answer is returned as is, so send()
            // shows its message.
            if (user.result != VasResult.Result.APPROVED) return@fromCallable user
            // The first two |-separated fields are joined again as the key text. With fewer than
            // two fields, the callable throws and send() shows that error.
            val fields = user.message.trim().split("|")
            val hashedPassword = SecureStorageUtils.hashIt(password, Helper.decryptUserKey(user.macrosTID, fields[0] + "|" + fields[1]))!!
            val parameters = HashMap<String, String>()
            parameters["userid"] = userId
            parameters["termid"] = user.macrosTID
            parameters["vercode"] = codeEdit.text.toString().trim()
            parameters["imei"] = device
            if (reset) {
                parameters["action"] = "TAMS_PASSWORD_RESET"
                parameters["newpassword"] = hashedPassword
                // The new PIN is hashed with the new hashed password as its key.
                parameters["newpin"] = SecureStorageUtils.hashIt(pin, hashedPassword)!!
            } else {
                parameters["action"] = "TAMS_DEVICE_LINK"
                parameters["password"] = hashedPassword
            }
            Requests.processRequest(getString(R.string.tams_url), parameters)
        }) {
            // Clears the flag, so this screen no longer pre-fills the user id from ID_TO_RESET.
            if (reset) Helper.savePreference(this, Helper.PASSWORD_IS_RESET, false)
            Helper.showInfoDialogWithAction(this, getString(R.string.done), it.message) { _, _ -> goToLogin() }
        }
    }

    /** Runs the request off the main thread; an approved answer goes to onApproved, others to a dialog. */
    private fun send(request: Single<VasResult>, onApproved: (VasResult) -> Unit) {
        // Indeterminate and not cancelable, so the user waits for the answer.
        progressDialog = ProgressDialog.show(this, getString(R.string.please_wait), null, true, false)
        // The two-argument subscribe gets either a result or an error, and handles each in the
        // branches below.
        disposable = request.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { result, error ->
                progressDialog?.dismiss()
                when {
                    error != null -> Helper.showInfoDialog(this, "Oops, something is wrong", error.message)
                    result.result == VasResult.Result.APPROVED -> onApproved(result)
                    else -> Helper.showInfoDialog(this, "Oops, something is wrong", result.message)
                }
            }
    }

    /** The login screen closed itself to open this one, so leaving goes back to it. */
    private fun goToLogin() {
        // If the package has no launch intent, the screen just finishes.
        packageManager.getLaunchIntentForPackage(packageName)?.let { startActivity(it) }
        finish()
    }

    override fun onSupportNavigateUp(): Boolean {
        goToLogin()
        return true
    }

    /**
     * Back leads to the launch screen instead of only closing this one.
     */
    override fun onBackPressed() {
        goToLogin()
    }

    override fun onDestroy() {
        disposable?.dispose()
        progressDialog?.dismiss()
        super.onDestroy()
    }

    companion object {
        /**
         * Intent extra key whose value is RESET_PASSWORD or LINK.
         */
        const val LINK_DEVICE = "link device"
        const val RESET_PASSWORD = 0
        const val LINK = 1
    }
}
