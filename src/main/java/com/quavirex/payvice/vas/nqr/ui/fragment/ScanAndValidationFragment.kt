/*
 * Gets a merchant QR code either from the camera scanner or from the typed field and sends it for
 * validation through a view model shared with the host activity. The camera runs only while the
 * fragment is resumed and camera permission is granted. The view model's progress, error and
 * validation LiveData drive the screen. An error is shown and scanning resumes, while a validation
 * answer for a code sent from here is stored in the view model before NqrActivity swaps in the
 * payment step.
 */
package com.quavirex.payvice.vas.nqr.ui.fragment

import android.Manifest
import android.app.ProgressDialog
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.zxing.Result
import com.quavirex.payvice.R
import com.quavirex.payvice.util.showError
import com.quavirex.payvice.vas.nqr.model.NQRModel
import com.quavirex.payvice.vas.nqr.ui.activity.NqrActivity
import com.quavirex.payvice.vas.nqr.viewmodel.NQRViewModel
import me.dm7.barcodescanner.zxing.ZXingScannerView

/**
 * First NQR step: reads the merchant's QR code with the camera (or takes it typed), validates it
 * with the server and, once the server knows the merchant, opens [PaymentFragment].
 */
class ScanAndValidationFragment : Fragment(), ZXingScannerView.ResultHandler {

    /**
     * Taken from the activity rather than the fragment, so the stored code and validation result
     * outlive this fragment when it is replaced, and any other fragment of the activity that asks
     * the same way gets them.
     */
    private val viewModel: NQRViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(NQRViewModel::class.java)
    }

    private lateinit var scannerView: ZXingScannerView
    private var progressDialog: ProgressDialog? = null

    // Set while a code sent from this screen is being validated, so the kept answer of an earlier
    // code does not open the payment screen again when the agent comes back here.
    private var validating = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_scan_and_validation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        scannerView = view.findViewById(R.id.scanner_view)
        view.findViewById<Button>(R.id.validateButton).setOnClickListener {
            val code = view.findViewById<EditText>(R.id.qrCodeEdit)
            if (code.text.isBlank()) code.error = getString(R.string.nqr_code_prompt)
            else validate(code.text.toString().trim())
        }
        // Permission is asked at view creation; if it is granted, the scanner starts from
        // onRequestPermissionsResult, and after that from onResume.
        if (!cameraAllowed()) requestPermissions(arrayOf(Manifest.permission.CAMERA), CAMERA_REQUEST)

        progressDialog = ProgressDialog(requireContext()).apply { setCancelable(false) }
        // A null value or a false flag hides the dialog; a true flag shows it with the paired
        // message.
        viewModel.progressDialogLiveData.observe(viewLifecycleOwner, Observer { dialog ->
            if (dialog != null && dialog.first) progressDialog?.apply { setMessage(dialog.second); show() }
            else progressDialog?.dismiss()
        })
        // The scanner stops delivering codes after a result, so a failed validation restarts its
        // preview to allow another scan; contentIfNotHandled keeps one error from being shown
        // twice.
        viewModel.errorWatcher.observe(viewLifecycleOwner, Observer { event ->
            event?.contentIfNotHandled?.let {
                validating = false
                progressDialog?.dismiss()
                showError(requireActivity(), it)
                if (cameraAllowed()) scannerView.resumeCameraPreview(this)
            }
        })
        viewModel.lvalidationResponse.observe(viewLifecycleOwner, Observer<NQRModel.ValidationResponse> {
            if (it != null && validating) {
                validating = false
                progressDialog?.dismiss()
                // The result is stored before the swap so the payment step can read it from the
                // shared view model.
                viewModel.setValidationResult(it)
                (requireActivity() as NqrActivity).loadFragment(PaymentFragment())
            }
        })
    }

    private fun validate(qrCode: String) {
        validating = true
        viewModel.code = qrCode
        viewModel.validateQrCode(qrCode)
    }

    private fun cameraAllowed() =
        ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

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
        // Releases the camera whenever the fragment leaves the foreground; onResume starts it
        // again.
        scannerView.stopCamera()
    }

    override fun onDestroyView() {
        // Dismissed here so the dialog does not outlive the view it was shown from.
        progressDialog?.dismiss()
        super.onDestroyView()
    }

    override fun handleResult(result: Result) {
        // Each decoded code is trimmed and validated; scanning stays paused until an error resumes
        // it or the payment step opens.
        validate(result.text.trim())
    }

    companion object {
        private const val CAMERA_REQUEST = 111
    }
}
