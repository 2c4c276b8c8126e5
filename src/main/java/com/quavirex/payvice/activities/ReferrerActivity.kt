/*
 * Returns a code in one of two ways, through the camera scanner or the text field, and both end in
 * returnCode, which sets RESULT_OK and closes the screen. The camera runs only while the activity
 * is resumed and the CAMERA permission is granted. It is started in onResume or right after the
 * grant, and stopped in onPause.
 */
package com.quavirex.payvice.activities

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.zxing.Result
import com.quavirex.payvice.R
import com.quavirex.payvice.util.Helper
import me.dm7.barcodescanner.zxing.ZXingScannerView

/**
 * Collects the referral code for registration: scans the referrer's QR code (their user id) or
 * takes it typed, and returns it as [RESULT] (RegisterActivity asks with request 109).
 */
class ReferrerActivity : AppCompatActivity(), ZXingScannerView.ResultHandler {

    private lateinit var scannerView: ZXingScannerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_referrer)
        scannerView = findViewById(R.id.scanner_view)
        findViewById<Button>(R.id.useCodeButton).setOnClickListener {
            val code = findViewById<EditText>(R.id.referralCodeEdit)
            // A blank field shows the prompt as its error and shakes; otherwise the trimmed text
            // is returned.
            if (code.text.isBlank()) {
                code.error = getString(R.string.referral_code_prompt)
                Helper.showErrorAnim(code)
            } else returnCode(code.text.toString().trim())
        }
        // Asks only when the permission is not yet granted, and the answer arrives in
        // onRequestPermissionsResult.
        if (!cameraAllowed()) ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), CAMERA_REQUEST)
    }

    private fun cameraAllowed() = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == CAMERA_REQUEST && cameraAllowed()) startScanner()
    }

    override fun onResume() {
        super.onResume()
        if (cameraAllowed()) startScanner()
    }

    private fun startScanner() {
        scannerView.setResultHandler(this)
        scannerView.startCamera()
    }

    override fun onPause() {
        super.onPause()
        // Releases the camera whenever the screen leaves the foreground, and onResume starts it
        // again.
        scannerView.stopCamera()
    }

    override fun handleResult(result: Result) {
        returnCode(result.text.trim())
    }

    private fun returnCode(code: String) {
        setResult(Activity.RESULT_OK, Intent().putExtra(RESULT, code))
        finish()
    }

    companion object {
        /**
         * The extra key under which the caller reads the code; CAMERA_REQUEST only tags the
         * permission request.
         */
        const val RESULT = "result data"
        private const val CAMERA_REQUEST = 110
    }
}
