/*
 * Base activity that drives a card transaction on the terminal. It shows a screen, wires up the
 * card reader, the EMV interactor and the host interactor, and builds the host connection settings
 * from preferences. It then maps reader status changes to a result intent. A decline triggers a
 * host rollback before finishing. Approval and failure finish at once with the stored RRN.
 * Subclasses set that RRN with setTransactionRrn and add their own extras to resultData.
 */
package com.quavirex.payvice

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveDataReactiveStreams
import androidx.lifecycle.Observer

import com.quavirex.newland.NewlandDevice
import com.quavirex.payvice.util.SharedPreferenceUtils
import com.quavirex.poslib.deviceinterface.DeviceState
import com.quavirex.poslib.deviceinterface.interactors.EmvInteractor
import com.quavirex.poslib.host.HostInteractor
import com.quavirex.poslib.host.dao.PosLibDatabase
import com.quavirex.poslib.host.entities.ConnectionData
import com.quavirex.poslib.host.entities.KeyHolder

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.jetbrains.anko.doAsync

abstract class BaseCardPaymentProcessor : AppCompatActivity() {

    /**
     * These four lateinit fields are assigned in onCreate. Reading one before it is assigned
     * throws UninitializedPropertyAccessException.
     */
    lateinit var mEmvInteractor: EmvInteractor
    lateinit var mNewlandDevice: NewlandDevice
    lateinit var mConnectionData: ConnectionData
    lateinit var mHostInteractor: HostInteractor
    /**
     * This field is assigned on a background thread in onCreate, so reading it on the main thread
     * before that work finishes throws.
     */
    lateinit var keyHolder: KeyHolder

    protected var mRrn = ""
    /** The result intent; the final status adds "state" and "rrn" to what a subclass put in it. */
    protected val resultData = Intent()
    private var rollbackRequest = ""

    /**
     * The database is taken from App's lazy property, so the first read here opens it.
     */
    private val mDb: PosLibDatabase by lazy {
        (application as App).posLibDatabase
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transaction_process)

        // The database read runs off the main thread, because Room rejects queries made on the
        // main thread by default.
        doAsync {
            keyHolder = mDb.keyHolderDao.get()
            NewlandDevice(this@BaseCardPaymentProcessor, keyHolder.masterKey, keyHolder.pinKey)
        }

        // Order matters: the device interactor must exist before the status observer subscribes to
        // mEmvInteractor.
        setUpDeviceInteractor()
        setDeviceStatusObserver()
        setUpHostInteractor()
        setUpConnectionData()


    }

    private fun setUpDeviceInteractor() {
        mNewlandDevice = NewlandDevice(this)
        mEmvInteractor = EmvInteractor.getInstance(mNewlandDevice)
    }

    private fun setUpHostInteractor() {
        mHostInteractor = (application as App).hostInteractor
    }

    private fun setUpConnectionData() {
        // Each preference has its own fallback: the IP address defaults to the literal shown, the
        // port to "5043", and the transport flag comes from isSsl.
        val ipAddress = SharedPreferenceUtils.getSharedPreferences(this).getString(getString(R.string.key_ip_address), "203.0.113.75")!!
        val port = SharedPreferenceUtils.getSharedPreferences(this).getString(getString(R.string.key_pref_port), "5043")!!
        val transportIsHttps = SharedPreferenceUtils.isSsl(this)

        val mTerminalId = SharedPreferenceUtils.getTerminalId(this)
        Log.d("coonnectData", mTerminalId)

        Log.d("coonnectData", ipAddress)
        Log.d("coonnectData", port)
        Log.d("coonnectData", transportIsHttps.toString())
            // Each failed check shows a toast and returns early, which leaves mConnectionData
            // unassigned, so any later read of it throws.
            if (mTerminalId == null || mTerminalId.isEmpty()) {
                val toast = Toast.makeText(this, "Enter valid terminal Id", Toast.LENGTH_SHORT)
                toast.show()
                return
            }


            if (ipAddress.isEmpty()) {
                val toast = Toast.makeText(this, "Enter valid IP Address", Toast.LENGTH_SHORT)
                toast.show()
                return
            } else if (port.isEmpty()) {
                val toast = Toast.makeText(this, "Enter valid IP Port", Toast.LENGTH_SHORT)
                toast.show()
                return
            }



        // The port string is parsed as a decimal int, so "5043" becomes 5043. A non-numeric value
        // throws NumberFormatException here.
        mConnectionData = ConnectionData(mTerminalId, ipAddress, Integer.parseInt(port), transportIsHttps)
    }

    fun setTransactionRrn(rrn: String){
        this.mRrn = rrn
    }

    fun setRollbackRequest(request: String){
        this.rollbackRequest = request
    }

    open fun setDeviceStatusObserver() {
        // The reader's status stream is subscribed on a new thread and delivered on the main
        // thread. Wrapping it as LiveData ties the subscription to this activity's lifecycle.
        LiveDataReactiveStreams.fromPublisher(
                mEmvInteractor.observeStatus()
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
        ).observe(this, Observer {
            it?.let { v ->
                val data = resultData
                // Every outcome returns RESULT_OK, so callers must read the "state" extra to tell
                // approval from decline or failure.
                data.putExtra("state", v.state)

                // On a decline, the returned RRN comes from the rollback response, not mRrn. If
                // the rollback errors, mRrn is returned and the activity finishes.
                if (v.state == DeviceState.DECLINED) {
                    // The rollback runs on the io scheduler and its result comes back on the main
                    // thread, so finish() is called there.
                    mHostInteractor.rollBackTransaction().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                Log.d("OkHRollback", it.toString())
                                data.putExtra("rrn", it.RRN)
                                setResult(RESULT_OK, data)
                                finish()
                            }, {
                                it.printStackTrace()
                                data.putExtra("rrn", mRrn)
                                setResult(RESULT_OK, data)
                                finish()
                            })
                } else if (v.state == DeviceState.FAILED) {
                    data.putExtra("rrn", mRrn)
                    setResult(RESULT_OK, data)
                    finish()

                } else if (v.state == DeviceState.AWAITING_ONLINE_RESPONSE) {
                    Log.d("OkH", "Awaiting online response")
                } else if (v.state == DeviceState.APPROVED) {
                    data.putExtra("rrn", mRrn)
                    setResult(RESULT_OK, data)
                    finish()
                }

                Log.d("UI_STATE", v.state.toString())
            }
        })
    }

}
