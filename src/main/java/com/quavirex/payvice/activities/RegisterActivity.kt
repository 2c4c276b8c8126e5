/*
 * Runs the registration screen. It creates a view model and hands it to the presenter, picks up a
 * referral code from an incoming app link or intent data, and observes the view model's LiveData
 * to show dialogs, field errors and the next screen. The register button checks the phone length,
 * then passes a RegistrationData to presenter.validateData; results come back only through those
 * observers. Referral selection goes out to ReferrerActivity with request code 109 and back
 * through onActivityResult.
 */
package com.quavirex.payvice.activities

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import bolts.AppLinks

import com.facebook.FacebookSdk
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.quavirex.payvice.R
import com.quavirex.payvice.baseimpl.interactor.RegistrationInteractorImpl
import com.quavirex.payvice.baseimpl.presenter.RegistrationPresenterImpl
import com.quavirex.payvice.baseimpl.viewmodel.RegistrationActivityViewModel
import com.quavirex.payvice.base.presenter.RegistrationPresenter
import com.quavirex.payvice.commons.RegistrationData
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.util.Helper
import com.jakewharton.rxbinding2.widget.RxCompoundButton

import java.util.logging.Logger

class RegisterActivity : AppCompatActivity() {

    private lateinit var presenter: RegistrationPresenter
    internal var progressDialog: ProgressDialog? = null
    private lateinit var viewModel: RegistrationActivityViewModel
    /**
     * Set to true only while onSetReferral ticks the checkbox in code, so the checkbox subscriber
     * does not open ReferrerActivity for a change the user didn't make.
     */
    private var settingReferral = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_register)

        viewModel = ViewModelProviders.of(this)[RegistrationActivityViewModel::class.java]

        val interactor = RegistrationInteractorImpl(applicationContext)
        // The presenter gets the same view model instance the observers below watch, which is how
        // its outcomes reach this screen.
        presenter = RegistrationPresenterImpl(interactor, viewModel)

        FacebookSdk.sdkInitialize(this)
        setSupportActionBar(findViewById(R.id.toolbar))

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // This code grabs the appLink data
        if (intent != null) {
            // An app link target wins; plain intent data is read only when no target URL is found.
            // In both cases the "ref" query parameter, which is null when absent, goes to the
            // presenter.
            val targetUrl = AppLinks.getTargetUrlFromInboundIntent(this, intent)
            if (targetUrl != null) {
                Log.i(Helper.TAG, "App Link Target URL: $targetUrl")

                val data = targetUrl.getQueryParameter("ref")
                presenter.setReferralCode(data)
            } else {
                // This code grabs the normal data
                if (intent.data != null) {
                    val data = intent.data!!.getQueryParameter("ref")
                    presenter.setReferralCode(data)
                }
            }
        }

        // RxBinding's checkedChanges emits the current state on subscribe, so an unchecked box at
        // startup runs resetReferralCode once. After that, unchecking clears the stored code and
        // label, and a user check opens the referrer picker.
        RxCompoundButton
            .checkedChanges(findViewById<View>(R.id.referralCodeCheckBox) as CheckBox)
            .subscribe { aBoolean -> if (!aBoolean) resetReferralCode() else if (!settingReferral) showReferrerDialog() }

        viewModel.onRegistrationError.observe(this, Observer { e ->
            val message = e!!.localizedMessage

            Helper.showInfoDialog(this@RegisterActivity, "Registration Failed", message)
            Logger.getLogger(RegisterActivity::class.java.name).warning(message)
        })

        // Any open dialog is dismissed first, so two true values in a row never stack dialogs. A
        // false value only dismisses, and null is ignored.
        viewModel.onProgressUpdate.observe(this, Observer { booleanValue ->

            if (booleanValue != null) {
                if (progressDialog != null) {
                    progressDialog!!.dismiss()
                }

                if (booleanValue) {
                    progressDialog = ProgressDialog.show(
                        this@RegisterActivity,
                        "Registering", "Please wait...", true, false
                    )
                }
            }
        })

        viewModel.onSetReferral.observe(this, Observer { data ->
            if (data != null) {
                (findViewById<View>(R.id.referralCodeCheckBox) as CheckBox).text = data
                // The checkbox listener fires synchronously inside the isChecked assignment, so
                // the flag must be set before it and cleared after it.
                settingReferral = true
                (findViewById<View>(R.id.referralCodeCheckBox) as CheckBox).isChecked = true
                settingReferral = false
                // This uses the same key that resetReferralCode deletes.
                SecureStorage.store(Helper.REFERRAL_CODE, data)
            }
        })

        viewModel.onValidationError.observe(this, Observer { validationType ->
            if (validationType != null) {
                // Only the reported field gets an error. Each type maps to its own TextInputLayout
                // and prompt string.
                when (validationType) {
                    RegistrationActivityViewModel.ValidationType.USERNAME -> showError(
                        findViewById<View>(R.id.usernameTIL) as TextInputLayout,
                        getString(R.string.enter_name_prompt)
                    )
                    RegistrationActivityViewModel.ValidationType.EMAIL -> showError(
                        findViewById<View>(R.id.emailTIL) as TextInputLayout,
                        getString(R.string.enter_email_prompt)
                    )
                    RegistrationActivityViewModel.ValidationType.PHONE -> showError(
                        findViewById<View>(R.id.phoneTIL) as TextInputLayout,
                        getString(R.string.enter_phone_prompt)
                    )
                    RegistrationActivityViewModel.ValidationType.PASSWORD -> showError(
                        findViewById<View>(R.id.passwordTIL) as TextInputLayout,
                        getString(R.string.enter_password)
                    )
                    RegistrationActivityViewModel.ValidationType.PIN -> showError(
                        findViewById<View>(R.id.pinTIL) as TextInputLayout,
                        getString(R.string.enter_pin_prompt)
                    )
                }
            }
        })

        // Calling finish before starting VerificationActivity removes this screen from the back
        // stack, so going back from verification does not return here.
        viewModel.onRegistrationSuccessful.observe(this, Observer { e ->
            finish()
            startActivity(Intent(this@RegisterActivity, VerificationActivity::class.java))
        })

        (findViewById<View>(R.id.registerButton) as Button)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Only a length of exactly 11 passes. For example, 10 characters or an empty
                    // field sets the error and sends nothing to the presenter.
                    if ((findViewById<View>(R.id.phoneEdit) as EditText).text.length != 11) {
                        (findViewById<View>(R.id.phoneEdit) as EditText).error =
                                "Please Confirm Phone Number to 11-digits"
                        Helper.showErrorAnim(findViewById<View>(R.id.phoneEdit) as EditText)
                    } else {
                        val username =
                            (findViewById<View>(R.id.usernameEdit) as EditText).text.toString()
                        val email = (findViewById<View>(R.id.emailEdit) as EditText).text.toString()
                        val phone = (findViewById<View>(R.id.phoneEdit) as EditText).text.toString()
                        val password =
                            (findViewById<View>(R.id.passwordEdit) as TextInputEditText).text.toString()
                        val pin = (findViewById<EditText>(R.id.pinEdit)).text.toString()
                        var referralCode = ""

                        // The checkbox label holds the referral code that onSetReferral wrote into
                        // it. An unchecked box sends an empty string.
                        if ((findViewById<View>(R.id.referralCodeCheckBox) as CheckBox).isChecked) {
                            referralCode =
                                    (findViewById<View>(R.id.referralCodeCheckBox) as CheckBox).text.toString()
                        }

                        val data =
                            RegistrationData(username, email, phone, referralCode, password, pin)
                        presenter.validateData(data)
                    }
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The value 109 matches showReferrerDialog. On RESULT_OK the "result data" extra goes to
        // the presenter. Any other result resets the checkbox so it does not stay ticked without a
        // code.
        if (requestCode == 109) {
            if (resultCode == Activity.RESULT_OK) {
                val result = data!!.getStringExtra("result data")
                presenter.setReferralCode(result)
            } else {
                resetReferralCode()
            }
        }
    }

    /**
     * Every call in this class passes a message, so the default text is not used here.
     * requestFocus moves the user to the failing field.
     */
    private fun showError(view: TextInputLayout, error: String = "Invalid input") {
        view.isErrorEnabled = true
        view.error = error
        view.requestFocus()

        Helper.showErrorAnim(view)
    }

    /**
     * If the box was checked, setting it false re-enters this method once through the checkbox
     * subscriber. The nested call finds the box already unchecked, so no further event fires and
     * the recursion stops.
     */
    private fun resetReferralCode() {
        findViewById<CheckBox>(R.id.referralCodeCheckBox).isChecked = false
        SecureStorage.delete(Helper.REFERRAL_CODE)
        findViewById<CheckBox>(R.id.referralCodeCheckBox).setText(R.string.have_referral)
    }

    // Opens ReferrerActivity to collect a referral code; the result arrives in onActivityResult
    private fun showReferrerDialog() {
        startActivityForResult(Intent(this, ReferrerActivity::class.java), 109)
    }
}
