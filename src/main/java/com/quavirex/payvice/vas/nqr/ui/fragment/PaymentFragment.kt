/*
 * Runs the NQR payment screen. It fills the merchant, sub-merchant and amount from a view model
 * scoped to the hosting NqrActivity, lets the user pay that amount or edit it, and opens a PIN
 * screen. On creation the fragment registers itself as the activity's pinExtractor, so a PIN comes
 * back through exchangePin, which pops the PIN screen and calls the view model's subscribe.
 * Progress, error and payment-response LiveData then drive a progress dialog, the error display
 * and the move to the status screen.
 */
package com.quavirex.payvice.vas.nqr.ui.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.ProgressDialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.quavirex.payvice.R
import com.quavirex.payvice.fragments.AuthorizePinFragment
import com.quavirex.payvice.util.PfmStateGenerator
import com.quavirex.payvice.util.StringUtils
import com.quavirex.payvice.util.showError
import com.quavirex.payvice.vas.nqr.model.NQRModel
import com.quavirex.payvice.vas.nqr.ui.activity.NqrActivity
import com.quavirex.payvice.vas.nqr.viewmodel.NQRViewModel

import kotlinx.android.synthetic.main.fragment_payment.*
import kotlinx.android.synthetic.main.fragment_payment.view.*

class PaymentFragment : Fragment(), PinExtractor {
    // Scoped to the activity, so other fragments loaded into the same NqrActivity share this
    // amount, merchant data and LiveData.
    private val viewModel: NQRViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(NQRViewModel::class.java)
    }

    // Lazy, so it is first computed inside exchangePin, which needs the fragment to still be
    // attached to a context.
    private val clientReference: String by lazy {
        StringUtils.getClientRef(requireContext(), "")
    }

    private val location: String by lazy {
        PfmStateGenerator.getLocation(requireContext(), true)
    }

    // The cast throws ClassCastException if the fragment is hosted by any other activity.
    private val nqrActivity: NqrActivity by lazy {
        requireActivity() as NqrActivity
    }
    // Duration of both crossfade animations, in milliseconds.
    private var shortAnimationDuration: Int = 0


    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_payment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This must run before the PIN screen opens, because exchangePin is the only way the PIN
        // reaches this fragment.
        nqrActivity.pinExtractor = this
        shortAnimationDuration = 1500
        if (viewModel != null) {
            requireView().findViewById<TextView>(R.id.merchant).text = viewModel.merchant.toString()
            requireView().findViewById<TextView>(R.id.subMerchant).text =
                    viewModel.subMerchant.toString()
            requireView().findViewById<Button>(R.id.amountButton).text = "Pay : \u20A6 ${viewModel.amt.toString()}"
            requireView().findViewById<TextView>(R.id.wlalletbalance).text = "\u20A6 ${viewModel.amt.toString()}"
        }

        // A positive preset amount hides the edit options, while a zero amount crossfades straight
        // into the amount editor.
        val amtText = getJustAmount(amountButton)


        if (amtText.isNotBlank()) {

            val amtDouble = amtText.toDouble()

            if (amtDouble > 0.0) {

                inputAmount.visibility = View.GONE
                notTheAmount.visibility = View.GONE
            } else {
                crossfade()
            }


        }

        amountButton.setOnClickListener {
            val amtText = getJustAmount(amountButton)
            if (amtText.isNotBlank()) {

                val amtDouble = amtText.toDouble()

                if (amtDouble > 0.0) {

                    // Stores the stripped text, which may keep leading spaces, as the amount used
                    // for payment.
                    viewModel.amt = amtText.toString()
                    showAuthorizePinScreen()
                } else {
                    Toast.makeText(requireActivity(), "Amount cannot be 0", Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(requireActivity(), "Amount cannot be 0 aempty", Toast.LENGTH_SHORT).show()
            }
        }

        // Returns from the editor to the pay button and copies a positive edited amount into the
        // view model and the labels.
        previousAmount.setOnClickListener {
            crossfade()

            val amtText = getJustAmount(edit_text_amount)
            if (amtText.isNotBlank() && (amtText.toDoubleOrNull() ?: 0.0) > 0.0) {
                val amtDouble = "\u20A6 ${amtText.toString()}"
                viewModel.amt = "Pay : $amtDouble"
                // The button now reads "₦ <amt>" without the "Pay" label, which getJustAmount
                // still parses.
                amountButton.text = amtDouble
                wlalletbalance.text = "$amtDouble"

            }
        }
        inputAmount.setOnClickListener {
            crossfade()
        }

        // The dialog is shown as soon as it is created, and the first flag of the observed pair
        // then shows or dismisses it, with null dismissing it.
        val progressDialog = ProgressDialog.show(requireContext(), "Processing.....", "Making Payment", true, false)
        viewModel.progressDialogLiveData.observe(viewLifecycleOwner, Observer { dialog ->
            if (dialog != null && dialog.first) {
                progressDialog.show()
            } else {
                progressDialog.dismiss()
            }
        })

        viewModel.errorWatcher.observe(viewLifecycleOwner, Observer { errorE ->
            errorE?.contentIfNotHandled?.let {
                it.printStackTrace()
                progressDialog.dismiss()
                showError(requireActivity(), it)
            }
        })

        viewModel.paymentResponseLiveData.observe(viewLifecycleOwner, Observer<NQRModel.PaymentResponseDetails?> {
            // Any non-null response replaces this screen with the status fragment.
            if (it != null) {
                (requireActivity() as NqrActivity).loadFragment(NqrStatusFragment())
            }
        })


    }

    // Strips the currency sign, the "pay" label and colons from the view's text
    private fun getJustAmount(textView: TextView): String {
        val amt = textView.text.toString()
        Log.e("amt  >>>>>>>>>> ", amt)
        // Blank text returns "", which callers treat as no amount.
        if (amt.isNullOrBlank()) return ""
        var amtDouble: String = ""
        try {
            // The "pay" removal ignores case, and spaces are left in the result.
            amtDouble = amt.replace("\u20A6", "").replace("pay", "", true).replace(":", "")
        } catch (e: Throwable) {
        }


        return amtDouble
    }

    // Switches between the pay button and the amount editor, using the editor's visibility to
    // decide which way to go.
    private fun crossfade() {
        if (requireView().edit_text_amount.visibility == View.GONE) {
            // Set the content view to 0% opacity.
            edit_text_amount.alpha = 0f

            // Animate the content view to 100% opacity, and clear any animation
            // listener set on the view.
            edit_text_amount.animate()
                    .alpha(1f)
                    .setDuration(shortAnimationDuration.toLong())
                    .setListener(null)
            // Visibility is swapped only when the fade-out ends, so both views stay laid out
            // during the animation.
            requireView().amountButton.animate()
                    .alpha(0f)
                    .setDuration(shortAnimationDuration.toLong())
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            requireView().edit_text_amount.visibility = View.VISIBLE
                            requireView().previousAmount.visibility = View.VISIBLE
                            requireView().inputAmount.visibility = View.GONE
                            requireView().notTheAmount.visibility = View.GONE
                            requireView().amountButton.visibility = View.GONE
                        }
                    })
        } else {
            // Fade the amount button back in.
            amountButton.alpha = 0f

            amountButton.animate()
                    .alpha(1f)
                    .setDuration(shortAnimationDuration.toLong())
                    .setListener(null)


            // Animate the amount input to 0% opacity. After the animation ends,
            // set its visibility to GONE.
            requireView().edit_text_amount.animate()
                    .alpha(0f)
                    .setDuration(shortAnimationDuration.toLong())
                    .setListener(object : AnimatorListenerAdapter() {
                        // This end state mirrors the other branch: the button and edit options
                        // come back, and the editor and previousAmount are hidden.
                        override fun onAnimationEnd(animation: Animator) {
                            requireView().inputAmount.visibility = View.VISIBLE
                            requireView().notTheAmount.visibility = View.VISIBLE
                            requireView().amountButton.visibility = View.VISIBLE
                            requireView().edit_text_amount.visibility = View.GONE
                            requireView().previousAmount.visibility = View.GONE
                        }
                    })
        }
    }


    private fun showAuthorizePinScreen() {
        // Loads the PIN fragment only when the host is an NqrActivity, and shows a toast
        // otherwise.
        if (requireActivity() is NqrActivity) {

            (this.requireActivity() as NqrActivity).loadFragment(AuthorizePinFragment())

        } else {
            Toast.makeText(requireActivity(), "This fragment has to extend DefaultVasFragmentActivity", Toast.LENGTH_SHORT).show()
        }
    }

    override fun exchangePin(pin: String) {
        (requireActivity() as NqrActivity).onBackPressed()
        viewModel.subscribe(clientReference, location)
    }

}
