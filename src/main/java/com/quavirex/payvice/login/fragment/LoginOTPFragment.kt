package com.quavirex.payvice.login.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.quavirex.payvice.R
import com.quavirex.payvice.login.callback.OTPListener

/**
 * Asks for the OTP the server sent for a new device and hands it to the host activity, which
 * completes the login with it.
 */
class LoginOTPFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_login_otp, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val otpEdit = view.findViewById<EditText>(R.id.otpEdit)
        view.findViewById<Button>(R.id.otpSubmitButton).setOnClickListener {
            val otp = otpEdit.text.toString().trim()
            if (otp.isEmpty()) {
                otpEdit.error = getString(R.string.enter_otp)
                return@setOnClickListener
            }
            parentFragmentManager.popBackStack()
            (activity as OTPListener).onOTPEnteredListener(otp)
        }
    }
}
