/*
 * Lets the user enter the terminal id and host connection, saves them to shared preferences, then
 * prepares the terminal by downloading its keys and parameters. onCreate fills the form from the
 * stored settings and wires two buttons: one opens a dialog for the notification username, the
 * other checks the form and starts prepTerminal. prepTerminal chains the key download into the
 * parameter download on an IO thread, writes the results to the database and the card reader, and
 * reports on the main thread through the status view. The prepped flag is cleared when a run
 * starts and set only on success.
 */
package com.quavirex.payvice

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.quavirex.newland.NewlandDevice
import com.quavirex.payvice.util.SharedPreferenceUtils
import com.quavirex.poslib.ISO.GTMS.GtmsKeyProcessor
import com.quavirex.poslib.ISO.POSVAS.PosvasKeyProcessor
import com.quavirex.poslib.host.entities.ConfigData
import com.quavirex.poslib.host.entities.ConnectionData
import com.quavirex.poslib.host.entities.KeyHolder
import com.quavirex.poslib.host.entities.VasTerminalData

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Terminal management: sets the terminal up on the card host chosen in the settings. It downloads
 * the terminal's keys and parameters through the app's HostInteractor and keeps them, with the
 * connection data, in poslib.db. The terminal id, host IP, port and SSL come from the settings
 * and are saved back when changed here.
 */
class TermMagmActivity : AppCompatActivity() {

    /**
     * The running prep chain, kept so a new tap or onDestroy can dispose of it; null until the
     * first prep.
     */
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_term_magm)

        val terminalId = findViewById<EditText>(R.id.terminal_id)
        val ipAddress = findViewById<EditText>(R.id.host_ip)
        val port = findViewById<EditText>(R.id.host_port)
        val ssl = findViewById<CheckBox>(R.id.host_ssl)
        val status = findViewById<TextView>(R.id.prep_status)

        // The form starts from the stored settings, so tapping prep without edits re-submits the
        // same values.
        terminalId.setText(SharedPreferenceUtils.getTerminalId(this))
        ipAddress.setText(SharedPreferenceUtils.getIpAddress(this))
        port.setText(SharedPreferenceUtils.getPort(this))
        ssl.isChecked = SharedPreferenceUtils.isSsl(this)
        // The flag reads false after a failed or unfinished run, because prepTerminal clears it
        // before the requests go out.
        status.text = getString(if (SharedPreferenceUtils.getIsTerminalPrepped(this)) R.string.terminal_prepped else R.string.terminal_not_prepped)

        findViewById<Button>(R.id.btn_notification_user).setOnClickListener { setNotifyReceiver(this) }
        findViewById<Button>(R.id.btn_prep_terminal).setOnClickListener {
            val tid = terminalId.text.toString().trim()
            val ip = ipAddress.text.toString().trim()
            // The port must parse as an Int: "8080" passes, while "80a" or a blank field gives
            // null.
            val portNumber = port.text.toString().trim().toIntOrNull()
            // Any missing field stops here, with nothing saved and no request sent.
            if (tid.isEmpty() || ip.isEmpty() || portNumber == null) {
                status.text = getString(R.string.terminal_details_missing)
                return@setOnClickListener
            }
            // Settings are saved before the prep runs, so they persist even when the download
            // later fails.
            saveSettings(tid, ip, portNumber, ssl.isChecked)
            prepTerminal(ConnectionData(tid, ip, portNumber, ssl.isChecked), status)
        }
    }

    /**
     * apply() writes the edit asynchronously; the port is stored as a string and SSL as the text
     * "SSL" or "PLAIN".
     */
    private fun saveSettings(tid: String, ip: String, port: Int, ssl: Boolean) {
        SharedPreferenceUtils.getSharedPreferences(this).edit()
                .putString(getString(R.string.key_terminal_id), tid)
                .putString(getString(R.string.key_ip_address), ip)
                .putString(getString(R.string.key_pref_port), port.toString())
                .putString(getString(R.string.key_pref_port_type), if (ssl) "SSL" else "PLAIN")
                .apply()
    }

    /**
     * Keys first, then the parameters (their request is hashed with the new session key); the
     * rows (with the VAS terminal's) and the reader's keys are stored only when both downloads succeed.
     */
    private fun prepTerminal(connectionData: ConnectionData, status: TextView) {
        val app = application as App
        val hostInteractor = app.hostInteractor
        status.text = getString(R.string.terminal_prepping)
        // Cleared first, so an error or an interrupted run leaves the terminal marked not prepped.
        SharedPreferenceUtils.setIsTerminalPrepped(this, false)
        // Disposing the earlier chain stops its callbacks from reaching the status view after this
        // run has started.
        disposable?.dispose()
        // The parameter request needs the downloaded keyHolder, so it is chained with flatMap; the
        // map body runs only once both requests have returned.
        disposable = hostInteractor.getKeyHolder(connectionData)
                .flatMap { keyHolder: KeyHolder ->
                    hostInteractor.getConfigData(connectionData, keyHolder).map { configData: ConfigData ->
                        app.posLibDatabase.keyHolderDao.save(keyHolder)
                        // These saves run on the IO thread chosen by subscribeOn, so an exception
                        // from any save or from loadKeys fails the chain and reaches the error
                        // handler.
                        app.posLibDatabase.configDataDao.save(configData)
                        app.posLibDatabase.connectionDataDao.save(connectionData)
                        val vasTerminal = vasTerminalData(connectionData.terminalID, keyHolder, configData)
                        // Clearing the table before the save leaves a single VAS terminal row, the
                        // one for this terminal.
                        app.posLibDatabase.vasTerminalDataDao.deleteAll()
                        app.posLibDatabase.vasTerminalDataDao.save(vasTerminal)
                        // The reader's keys: its main key and the PIN key it wraps PIN blocks under.
                        NewlandDevice.loadKeys(keyHolder.masterKey, vasTerminal.pinKey)
                        // configData is passed on so the success handler can show its value under
                        // tag "52040".
                        configData
                    }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ configData ->
                    SharedPreferenceUtils.setIsTerminalPrepped(this, true)
                    // observeOn puts this on the main thread, so the view can be touched here; the
                    // flag is set only on this path.
                    status.text = getString(R.string.terminal_prepped_for, configData.getConfigData("52040").toString().trim())
                }, { error ->
                    status.text = getString(R.string.terminal_prep_failed, error.message ?: error.toString())
                })
    }

    override fun onDestroy() {
        // Disposed before super.onDestroy so neither handler updates the status view of a
        // destroyed activity.
        disposable?.dispose()
        super.onDestroy()
    }
}

/**
 * The VAS terminal row the card withdrawal reads: this terminal's parameters with its session and
 * PIN keys in clear (unwrapped the way the chosen host wraps them).
 */
private fun Context.vasTerminalData(tid: String, keys: KeyHolder, config: ConfigData): VasTerminalData {
    // Only the exact stored value "POSVAS" selects the POSVAS processor; any other value, or none,
    // selects GTMS.
    val posvas = SharedPreferenceUtils.getSharedPreferences(this).getString(getString(R.string.key_host_type), "") == "POSVAS"
    // The key holder's test-platform flag goes to whichever processor is chosen, along with the
    // wrapped master key.
    val master = if (posvas) PosvasKeyProcessor.getMasterKey(keys.masterKey, keys.isTestPlatform) else GtmsKeyProcessor.getMasterKey(keys.masterKey, keys.isTestPlatform)
    // Arguments are positional: the tid, the values under config tags "03015" and "52040", the
    // clear session and PIN keys, then tags "05003", "06003" and "08004".
    return VasTerminalData(tid, config.getConfigData("03015").toString(), config.getConfigData("52040").toString(),
            PosvasKeyProcessor.decryptKey(keys.sessionKey, master), PosvasKeyProcessor.decryptKey(keys.pinKey, master),
            config.getConfigData("05003").toString(), config.getConfigData("06003").toString(), config.getConfigData("08004").toString())
}

private fun setNotifyReceiver(context: Context) {
    // Inflated with no parent because the dialog becomes the view's container through setView.
    val view = LayoutInflater.from(context).inflate(R.layout.content_enter_user, null)
    val notificationUser = view.findViewById<EditText>(R.id.user)

    // Pre-filled with the stored username, so the dialog edits the current value.
    notificationUser.setText(SharedPreferenceUtils.getNotificationUser(context))

    // The positive button gets a null listener here and a real one after show(), so a click with
    // an empty field keeps the dialog open instead of closing it.
    AlertDialog.Builder(context)
            .setTitle("Enter Notification Username")
            .setView(view)
            .setPositiveButton("Set", null)
            .setNegativeButton("Cancel") { di, _ ->
                di.dismiss()
            }
            .show()
            .let { di ->
                di.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                    when {
                        // An empty field shows an error on the field and leaves the dialog open.
                        notificationUser.text.isEmpty() -> notificationUser.error = "Please enter Username"
                        else -> {
                            // Saved as typed, with no trimming, so a name of only spaces passes
                            // the check above.
                            SharedPreferenceUtils.saveNotificationUser(context, notificationUser.text.toString())
                            di.dismiss()
                        }
                    }
                }
            }
}
