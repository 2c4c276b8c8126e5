/*
 * Extension functions on AppCompatActivity send transaction notifications through PfmNotification
 * and check whether location is on. Two sendNotify overloads take a result or plain values and
 * send at once. The other two look up a stored TransactionResult by rrn in the application's
 * database first. They observe that lookup with an owner that mirrors the activity's lifecycle, so
 * observation follows the activity. OnLocation asks the LocationManager about GPS and, when it is
 * off, shows a dialog leading to the system location settings.
 */
package com.quavirex.payvice.util

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.quavirex.payvice.App
import com.quavirex.payvice.PfmNotification
import com.quavirex.poslib.host.entities.TransactionResult

fun AppCompatActivity.sendNotify(rrn:String){
    val posLibDatabase = (application as App).posLibDatabase
    // The anonymous LifecycleOwner just returns the activity's lifecycle; the observer runs on
    // every emission for this rrn, not only the first.
    posLibDatabase.getTransactionResultDao().get(rrn).observe(object : LifecycleOwner{
        override fun getLifecycle(): Lifecycle {
            return this@sendNotify.lifecycle
        }
    }, Observer { new->
        var notification = PfmNotification()
        // A null result (via !!) or a send failure is caught here, so the observer callback never
        // throws.
        try{
            notification.sendNotification(new!!,this)}
        catch(e:Exception){}
    })
}
fun AppCompatActivity.sendNotify(result:TransactionResult){
  var notification = PfmNotification()
  notification.sendNotification(result,this)

}
fun AppCompatActivity.sendNotify(rrn:String,vasProduct:String,vasCategory:String){
    val posLibDatabase = (application as App).posLibDatabase
    posLibDatabase.getTransactionResultDao().get(rrn).observe(object : LifecycleOwner{
        override fun getLifecycle(): Lifecycle {
            return this@sendNotify.lifecycle
        }
    }, Observer { new->
        var notification = PfmNotification()
        notification.sendNotification(new!!,this,vasProduct,vasCategory)

    })
}
/**
 * No database lookup; the explicit context argument is handed to PfmNotification instead of the
 * activity.
 */
fun AppCompatActivity.sendNotify(vasProduct:String,vasCategory:String,amount:Int,context: Context,rescode: String,mid: String){
        var notification = PfmNotification()
        notification.sendNotification(vasProduct,vasCategory,amount,context,rescode,mid)

}
fun AppCompatActivity.OnLocation() {

    //to check for GPS Status

    val lm = this.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    var gps_enabled = false
    var network_enabled = false

    // isProviderEnabled can throw when the provider is not permitted; the flag then stays false.
    try {
        gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
    } catch (ex: Exception) {
    }

    // exceptions will be thrown if provider is not permitted.
    try {
        network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    } catch (ex: Exception) {
    }

    // Only the GPS flag decides, so a GPS provider that is off or could not be queried both show
    // the dialog.
    if (gps_enabled == false) {
        val builder = androidx.appcompat.app.AlertDialog.Builder(this)
        builder.setMessage("Please enable location Service")

        builder.setPositiveButton("O.K") { dialogInterface, i ->
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            this.startActivity(intent)
        }
        // Not cancelable, so the dialog closes only through the button, which opens the system
        // location settings screen.
        builder.setCancelable(false)
        builder.show()
    }
}
