/*
 * Runs the sign-in screen. It checks that the user id is 11 characters, collects a device id and a
 * location string, and passes the credentials to a presenter. The presenter's results come back
 * through LiveData on the activity's view model, and the observers registered in setUpObservers
 * react to progress, errors, validation failures and success. A "NON_REG_DEVICE" message pushes an
 * OTP fragment, and the code entered there returns through onOTPEnteredListener to attemptLogin.
 * After a previous sign-in, a floating button expands four airtime shortcuts that open the airtime
 * screen with a service name.
 */
package com.quavirex.payvice.login

import android.Manifest
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.READ_PHONE_STATE
import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.PermissionChecker
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.appinvite.FirebaseAppInvite
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import com.quavirex.payvice.IMEIAndLocationListener
import com.quavirex.payvice.R
import com.quavirex.payvice.activities.LoginSettingsActivity
import com.quavirex.payvice.activities.MainActivity
import com.quavirex.payvice.activities.RegisterActivity
import com.quavirex.payvice.airtime.AirtimeActivity
import com.quavirex.payvice.base.presenter.LoginPresenter
import com.quavirex.payvice.base.view.LoginView
import com.quavirex.payvice.baseimpl.interactor.LoginInteractorImpl
import com.quavirex.payvice.baseimpl.presenter.LoginPresenterImpl
import com.quavirex.payvice.baseimpl.viewmodel.LoginViewModel
import com.quavirex.payvice.commons.BaseView
import com.quavirex.payvice.login.callback.OTPListener
import com.quavirex.payvice.login.fragment.LoginOTPFragment
import com.quavirex.payvice.network.client.RetrofitClient
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.token.RemoteTokenandBankList
import com.quavirex.payvice.util.Helper
import com.quavirex.payvice.util.PfmStateGenerator
import com.quavirex.payvice.util.StringUtils
import com.quavirex.payvice.util.showError
import com.jakewharton.rxbinding2.view.clicks

class LoginActivity : AppCompatActivity(), GoogleApiClient.OnConnectionFailedListener, BaseView, OTPListener {


    /**
     * Scoped to this activity through ViewModelProviders and created on first access. It survives
     * configuration changes, and the presenter and every observer share this one instance.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(LoginViewModel::class.java)
    }

    private val presenter: LoginPresenter by lazy {
        // The same view model is cast to LoginView and given to the presenter, so presenter output
        // reaches the LiveData observed in setUpObservers. The cast throws ClassCastException if
        // LoginViewModel is not a LoginView.
        LoginPresenterImpl(LoginInteractorImpl(applicationContext), viewModel as LoginView)
    }

    /**
     * Records whether the four shortcut rows are showing. The quickAirtime click handler reads it
     * to choose between opening and closing the menu.
     */
    private var fabExpanded = false

    lateinit var fragmentManager: FragmentManager
    /**
     * First assigned in onCreate and fetched again in attemptLogin. Reading it before assignment
     * throws UninitializedPropertyAccessException.
     */
    lateinit var imei: String
    /**
     * Assigned only in attemptLogin, just before the presenter call that uses it.
     */
    lateinit var locationData: String


    /**
     * Tests only READ_PHONE_STATE; location permission is not part of this check.
     */
    private fun isPermitted(): Boolean {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PermissionChecker.PERMISSION_GRANTED
    }

    //closes FAB submenus
    private fun closeSubMenusFab() {
        // Restores full opacity on the form, which openSubMenusFab dimmed, and resets the icon so
        // the next tap opens the menu again.
        findViewById<LinearLayout>(R.id.layoutFabMtn).visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.layoutFabGlo).visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.layoutFabAirtel).visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.layoutFabNinemobile).visibility = View.INVISIBLE
        findViewById<FloatingActionButton>(R.id.quickAirtime).setImageResource(R.drawable.ic_airtime)
        fabExpanded = false

        val scrollView = findViewById<ScrollView>(R.id.scrollView)
        scrollView.alpha = 1f
    }

//opens FAB submenus
    private fun openSubMenusFab() {
        // The row listeners are reattached on every open. setOnClickListener replaces the previous
        // listener, so repeated opens still leave one handler per row.
        findViewById<LinearLayout>(R.id.layoutFabMtn).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.layoutFabGlo).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.layoutFabAirtel).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.layoutFabNinemobile).visibility = View.VISIBLE
        findViewById<FloatingActionButton>(R.id.quickAirtime).setImageResource(R.drawable.ic_close_black_24dp)

        fabExpanded = true
        val scrollView = findViewById<ScrollView>(R.id.scrollView)
        // Dims the form to 10% opacity so the shortcuts stand out. A tap on topUpView closes the
        // menu.
        scrollView.alpha = 0.1f
        findViewById<View>(R.id.topUpView).setOnClickListener{
            closeSubMenusFab() }


        findViewById<LinearLayout>(R.id.layoutFabMtn).setOnClickListener {
            closeSubMenusFab()
            // Each of the four shortcuts closes the menu, stores LOGGED_IN as true and starts
            // AirtimeActivity with its network name in the "SERVICE" extra. Only that extra value
            // differs between them.
            SecureStorage.store(Helper.LOGGED_IN, true)
            val intent = Intent(applicationContext, AirtimeActivity::class.java)
            intent.putExtra("SERVICE", "Mtn")
            startActivity(intent)
        }
        findViewById<LinearLayout>(R.id.layoutFabGlo).setOnClickListener {
            closeSubMenusFab()
            SecureStorage.store(Helper.LOGGED_IN, true)
            val intent = Intent(applicationContext, AirtimeActivity::class.java)
            intent.putExtra("SERVICE", "Glo")
            startActivity(intent)
        }
        findViewById<LinearLayout>(R.id.layoutFabAirtel).setOnClickListener {
            closeSubMenusFab()
            SecureStorage.store(Helper.LOGGED_IN, true)
            val intent = Intent(applicationContext, AirtimeActivity::class.java)
            intent.putExtra("SERVICE", "Airtel")
            startActivity(intent)
        }
        findViewById<LinearLayout>(R.id.layoutFabNinemobile).setOnClickListener {
            closeSubMenusFab()
            SecureStorage.store(Helper.LOGGED_IN, true)
            val intent = Intent(applicationContext, AirtimeActivity::class.java)
            intent.putExtra("SERVICE", "9mobile")

            startActivity(intent)
        }


    }

    @SuppressLint("RestrictedApi")
    override fun onCreate(savedInstanceState: Bundle?) {

        // The title feature and fullscreen flags are set before super.onCreate and setContentView,
        // because window features must be requested before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // The shortcut button appears only after onLoginSuccess has stored
        // HAS_USER_SIGNED_IN_BEFORE on this device. Otherwise it is GONE and takes no layout
        // space.
        if (SecureStorage.retrieve(Helper.HAS_USER_SIGNED_IN_BEFORE, false)) {
            findViewById<FloatingActionButton>(R.id.quickAirtime).visibility = View.VISIBLE
        } else findViewById<FloatingActionButton>(R.id.quickAirtime).visibility = View.GONE

        // Uses the first element of the returned pair as the device id. attemptLogin fetches it
        // again before each login.
        imei = IMEIAndLocationListener.getIdAndCheckLocation(this).first

        findViewById<FloatingActionButton>(R.id.quickAirtime).setOnClickListener { _ ->
            if (fabExpanded) {
                // On closing, the fade animation plays on the form while closeSubMenusFab restores
                // its opacity.
                val fader: Animation = AnimationUtils.loadAnimation(applicationContext, R.anim.fade)

                val scrollView = findViewById<ScrollView>(R.id.scrollView)
                scrollView.startAnimation(fader)
                closeSubMenusFab()
            } else {
                openSubMenusFab()

            }
        }
        // Must run after setContentView, because setUpObservers looks up the buttons and fields by
        // id.
        setUpObservers()

        findViewById<EditText>(R.id.userEdit).clearFocus()
        findViewById<TextInputEditText>(R.id.passwordEdit).clearFocus()
        // The checkbox restores the last stored choice, and the saved user id is prefilled only
        // when the box is checked. onLoginSuccess likewise writes USER_ID only when the box is
        // checked.
        findViewById<AppCompatCheckBox>(R.id.stayLoggedCheckView).isChecked = SecureStorage.retrieve(Helper.STAY_LOGGED_IN, false)
        if (findViewById<AppCompatCheckBox>(R.id.stayLoggedCheckView).isChecked == true) {
            findViewById<EditText>(R.id.userEdit).setText(SecureStorage.retrieve(Helper.USER_ID, ""))
        }
        // The custom login action id or IME_NULL (Enter on a hardware keyboard) submits the form
        // and consumes the event. Any other action returns false so the default handling still
        // runs.
        findViewById<TextInputEditText>(R.id.passwordEdit).setOnEditorActionListener { _, id, _ ->
            when (id) {
                R.id.login, EditorInfo.IME_NULL -> {
                    attemptLogin()
                    return@setOnEditorActionListener true
                }
            }
            false
        }
    }


    private fun initializeFacebookDeepLink() {

        // Asks Firebase Dynamic Links for link data carried by the launch intent. A null result
        // means the intent carried none, and the listener returns early.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(intent)
                .addOnSuccessListener(this, OnSuccessListener<PendingDynamicLinkData> {
                    if (it == null) {
                        Log.d(Helper.TAG, "getInvitation: no data")
                        return@OnSuccessListener
                    }
                    // Get the deep link
                    val deepLink = it.link

                    // Extract invite
                    val invite = FirebaseAppInvite.getInvitation(it)
                    if (invite != null) {
                        val invitationId = invite.invitationId
                    }

                    // Handle the deep link
                    if (deepLink != null) {
                        // Re-sends the deep link as ACTION_VIEW limited to this app's package, so
                        // only one of this app's own activities can receive it.
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.setPackage(packageName)
                        intent.data = deepLink
                        startActivity(intent)
                    }

                })
                .addOnFailureListener(this, OnFailureListener { })

    }

    /**
     * The Disposables returned by subscribe are not kept, which is what the CheckResult lint
     * suppression covers.
     */
    @SuppressLint("CheckResult")
    private fun setUpObservers() {
            //Setup listener to attempt login
        findViewById<Button>(R.id.signInButton)
                .clicks()
                .subscribe {
                    // With no connectivity the tap does nothing, and no message is shown.
                    if (Helper.hasInternetConnectivity(this)) attemptLogin()
                }

            //Forward user to registration
        findViewById<Button>(R.id.registerButton)
                .clicks()
                .subscribe {
                    startActivity(Intent(applicationContext, RegisterActivity::class.java))
                }

            //Forward user to reset password page
        findViewById<TextView>(R.id.recoverPassButton)
                .clicks()
                .subscribe {
                    // Clears LOGGED_IN and finishes this screen before opening
                    // LoginSettingsActivity with the "link device" extra set to 0.
                    SecureStorage.store(Helper.LOGGED_IN, false)
                    finish()
                    val intent = Intent(applicationContext, LoginSettingsActivity::class.java)
                    intent.putExtra("link device", 0)
                    startActivity(intent)
                }

            // Null emissions are skipped. showProgress dismisses any open dialog before it shows a
            // new one.
            viewModel.onProgressUpdate.observe(this, Observer { show ->
                show?.let {
                    showProgress(it)
                }
            })
            viewModel.onLoginError.observe(this, Observer {
                Helper.showInfoDialog(this, "Oops, something is wrong", "Please try again after a while")

            })
            viewModel.onLoginMessage.observe(this, Observer { message ->
                message?.let {
                    // Matches case-insensitively, so "error: non_reg_device" also opens the OTP
                    // fragment instead of a dialog. Other messages have " suspend " rewritten: for
                    // example, "Account is suspend now" becomes "Account is suspended now". A
                    // message ending in "suspend" is left as it is, because the pattern needs a
                    // space on both sides.
                    if (it.toUpperCase().contains("NON_REG_DEVICE")) launchOtpFragment()
                    else {
                        val formattedMsg = it.replace(" suspend ", " suspended ")
                        Helper.showInfoDialog(this, "Oops, something is wrong", formattedMsg)
                    }
                }
            })


            viewModel.onRequestPinUpdate.observe(this, Observer {
                // Stores the reset flag and the current user id text in preferences. This observer
                // does not navigate anywhere itself.
                Helper.savePreference(this, Helper.PASSWORD_IS_RESET, true)
                Helper.savePreference(this, Helper.ID_TO_RESET, findViewById<EditText>(R.id.userEdit).text.toString())

            })

            viewModel.onLoginSuccess.observe(this, Observer {
                // USER_ID is written only when "stay logged in" is checked, which is what lets
                // onCreate prefill it next time.
                if (findViewById<AppCompatCheckBox>(R.id.stayLoggedCheckView).isChecked) {
                    SecureStorage.store(Helper.USER_ID, findViewById<EditText>(R.id.userEdit).text.toString())
                }
                StringUtils.getClientRef(this,"")

                SecureStorage.store(Helper.HAS_USER_SIGNED_IN_BEFORE, true)
                SecureStorage.store(Helper.STAY_LOGGED_IN, findViewById<AppCompatCheckBox>(R.id.stayLoggedCheckView).isChecked)
                SecureStorage.store(Helper.LOGGED_IN, true)
                // USERNAME is emptied here, so the logged summary below always has an empty
                // username part. Missing email or phone values fall back to the literal defaults "
                // email " and "  phone ".
                SecureStorage.store(Helper.USERNAME, "")
                val clientRef = SecureStorage.retrieve(Helper.USER_ID, "") + " ID "+
                        SecureStorage.retrieve(Helper.USERNAME,"")+ " username "+
                        SecureStorage.retrieve(Helper.USER_EMAIL," email ")+" "+ SecureStorage.retrieve(Helper.USER_PHONE,"  phone ")
                Log.d("detailslogin", clientRef)
                // Starts token retrieval. The next screen is opened from showError when it
                // receives "TOKENDOWNLOADED", not here.
                RemoteTokenandBankList.getToken(this)

            })

            // Each validation error sets the field's error text, plays the shake animation and
            // moves focus to that field so the user can correct it.
            viewModel.onUserIdValidationError.observe(this, Observer {
                findViewById<EditText>(R.id.userEdit).error = getString(R.string.prompt_login_id)
                Helper.showErrorAnim(findViewById<EditText>(R.id.userEdit))
                findViewById<EditText>(R.id.userEdit).requestFocus()
            })
            viewModel.onPasswordValidationError.observe(this, Observer {
                findViewById<TextInputEditText>(R.id.passwordEdit).error = getString(R.string.enter_password)
                Helper.showErrorAnim(findViewById<TextInputEditText>(R.id.passwordEdit))
                findViewById<TextInputEditText>(R.id.passwordEdit).requestFocus()
            })

    }

    @SuppressLint("LongLogTag")
    private fun launchOtpFragment() {
        // This is the only place the lateinit fragmentManager is assigned. The OTP fragment is
        // added over android.R.id.content and put on the back stack, so onBackPressed pops it.
        // commit is asynchronous, so the "after" log usually shows the same count as the "before"
        // log.
        fragmentManager = supportFragmentManager
        Log.e("fragmentManager.backStackEntryCount before ", fragmentManager.backStackEntryCount.toString())
        fragmentManager.beginTransaction().add(android.R.id.content, LoginOTPFragment()).addToBackStack(null).commit()
        Log.e("fragmentManager.backStackEntryCount after ", fragmentManager.backStackEntryCount.toString())

    }


    override fun onResume() {
        super.onResume()
        // The timeout timestamp is saved on both resume and pause, so it reflects the latest time
        // this screen changed state.
        Helper.saveTimeOutTime(this)
    }


    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        // An unresolvable error has occurred and a connection to Google APIs
        // could not be established. Display an error message, or handle
        // the failure silently
        Helper.showSnackBar(this, "Could not connect to Google Play Services.")
    }



    /**
     * Attempts to sign in with the account specified by the login form,
     * using the given OTP when one is supplied.
     */


    private fun attemptLogin(otp:String? = null) {

        // The typed id is stored as USER_PHONE before validation, so it is saved even when the
        // length check below rejects it.
        val userId = findViewById<EditText>(R.id.userEdit).text.toString()
        val password = findViewById<TextInputEditText>(R.id.passwordEdit).text.toString()
        SecureStorage.store(Helper.USER_PHONE, userId)




            // Requires exactly 11 characters. A 10-character entry such as "0801234567" gets a
            // field error and returns before any device id, location or network work.
            if (userId.length != 11) {
                findViewById<EditText>(R.id.userEdit).error = getString(R.string.prompt_login_id)
                return
            }


            try {
                locationData = PfmStateGenerator.getLocation(this)
                // Fetches the device id again and retries once if it is blank. A second blank
                // result is still sent to the presenter.
                imei = IMEIAndLocationListener.getIdAndCheckLocation(this).first
                //check if imei is populated, then do the necessary next step
                if (imei.isBlank()) imei = IMEIAndLocationListener.getIdAndCheckLocation(this).first
                if (otp == null) {
                    Log.e("OTP Imp Otp is null ", true.toString())
                    presenter.login(userId, password, imei, locationData)
                } else {
                    // The OTP path needs walletId and vasResult already set on the view model. If
                    // either is null, the !! throws a NullPointerException, which the catch below
                    // turns into an error message.
                    presenter.loginWithOtp(userId,password,imei,locationData,otp,viewModel.walletId.value!!,viewModel.vasResult.value!!)
                }
            } catch (e: Exception) {
                // Any exception from the location lookup, the device id lookup or the presenter
                // call is turned into a readable message by
                // RetrofitClient.getUserFriendlyException.
                showError(this, RetrofitClient.getUserFriendlyException(e))
            }



    }


    /**
     * There are three outcomes. If permission is already granted, toggleDisplay(true) opens
     * registration. If Android advises showing a rationale, a dialog leads to the app settings.
     * Otherwise permission is requested with MY_READ_PHONE_STATE_PERMISSION_REQUEST_CODE.
     */
    private fun checkForPermissions() {

        if (!isPermitted()) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this@LoginActivity, Manifest.permission.READ_PHONE_STATE)) {
                Helper.showInfoDialogWithAction(this, "Permission Required",
                        getString(R.string.app_name) + " needs to read your device id to help secure your user account against unauthorized access",
                        DialogInterface.OnClickListener { _, _ ->
                            showAllowPermissionSettings()
                        })
            } else {
                ActivityCompat.requestPermissions(this@LoginActivity,
                        arrayOf(Manifest.permission.READ_PHONE_STATE),
                        MY_READ_PHONE_STATE_PERMISSION_REQUEST_CODE)


            }
        } else {
            toggleDisplay(true)
        }

    }


    private fun showAllowPermissionSettings() {
        Helper.gotoActivitySettingScreen(this)
    }

    /**
     * Enables or disables the register and recover buttons together. When permitted, it goes
     * straight to registration; when not, a Snackbar offers a link to settings.
     */
    private fun toggleDisplay(permitted: Boolean) {

        findViewById<Button>(R.id.registerButton).isEnabled = permitted
        findViewById<TextView>(R.id.recoverPassButton).isEnabled = permitted

        if (!permitted) {
            Snackbar.make(findViewById<EditText>(R.id.userEdit).rootView, getString(R.string.app_name) + " need to read your device id to help secure your user account against unauthorized access",
                    Snackbar.LENGTH_LONG)
                    .setAction("Ok", { showAllowPermissionSettings() })
                    .show()
        } else {
            startActivity(Intent(applicationContext, RegisterActivity::class.java))
        }
    }

    override fun onPause() {
        super.onPause()
        Helper.saveTimeOutTime(this)
    }


    override fun onBackPressed() {
        // An open OTP fragment is closed first. Otherwise the task moves to the background without
        // destroying this activity, and LOGGED_IN is cleared.
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
            return
        }
        moveTaskToBack(true)
        SecureStorage.store(Helper.LOGGED_IN, false)
    }

    override fun finish() {
        super.finish()
    }

    /**
     * Held so that showProgress can dismiss the previous dialog before showing another. Null until
     * the first progress emission.
     */
    var progressDialog: ProgressDialog? = null
    private fun showProgress(show: Boolean) {
        progressDialog?.dismiss()
        if (show)
            // The dialog is indeterminate and cannot be cancelled, so it stays until a false
            // progress value dismisses it.
            progressDialog = ProgressDialog.show(this, "Logging In", "Please wait", true, false)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Handles only MainActivity.LOCATION_IMEI_REQUEST. It reads the location result at index 0
        // and the phone state result at index 1, matching the order in which they were requested.
        if (requestCode == MainActivity.LOCATION_IMEI_REQUEST) {
            if (grantResults.isNotEmpty()){
                val locationWasGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED
                val imeiWasGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED

                // Acts only when both permissions were denied. Below API 23 the rationale flag
                // stays true; from API 23 it is true only if Android advises a rationale for both
                // permissions.
                if (!locationWasGranted && !imeiWasGranted){
                    var shouldShowRationale = true
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, ACCESS_FINE_LOCATION) && ActivityCompat.shouldShowRequestPermissionRationale(this, READ_PHONE_STATE)
                    }
                    IMEIAndLocationListener.shouldRequestPermissionAgain(this,shouldShowRationale , MainActivity.LOCATION_IMEI_REQUEST, MainActivity.LOCATION_IMEI_REQUEST)
                }
            }
        }
    }

    override fun showError(error: String?) {
        // "TOKENDOWNLOADED" is a success signal, not an error: it opens MainActivity and finishes
        // this screen. Any other text, including null, is shown in a dialog under the token
        // failure title.
        if (error == "TOKENDOWNLOADED") {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        } else Helper.showInfoDialogWithAction(this, Helper.FAILED_TO_GET_TOKEN_TITLE, error, DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
    }

    /**
     * Called by the OTP fragment with the entered code. It resends the current id and password
     * along with the OTP.
     */
    override fun onOTPEnteredListener(otp:String) {
        attemptLogin(otp)
    }
    /**
     * Holds the request code that checkForPermissions passes when it asks for READ_PHONE_STATE.
     */
    companion object {

        /**
         * Id to identify the READ_PHONE_STATE permission request.
         */
        private const val MY_READ_PHONE_STATE_PERMISSION_REQUEST_CODE = 1009

    }

}
