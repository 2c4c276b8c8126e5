/*
 * Shows the result of an NQR payment from the activity-shared NQRViewModel through data binding,
 * with a home button that closes the activity and a share button. Sharing builds an email intent
 * off the main thread from string templates, with a receipt from genereteBody attached as the
 * stream and one timestamp on all of them. A progress dialog blocks the screen until the intent is
 * ready. The intent is then started if an app can handle it; otherwise an error is shown.
 */
package com.quavirex.payvice.vas.nqr.ui.fragment

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavirex.payvice.R
import com.quavirex.payvice.databinding.FragmentNqrStatusBinding
import com.quavirex.payvice.util.genereteBody
import com.quavirex.payvice.util.showError
import com.quavirex.payvice.vas.nqr.viewmodel.NQRViewModel
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Calendar

class NqrStatusFragment : Fragment() {


    /**
     * Scoped to the host activity, so this is the same instance NqrActivity and the earlier
     * fragments filled in. A fragment-scoped provider would give an empty one.
     */
    private val viewModel: NQRViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(NQRViewModel::class.java)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding = DataBindingUtil.inflate<FragmentNqrStatusBinding>(
            inflater,
            R.layout.fragment_nqr_status,
            container,
            false
        )
        binding.viewModel = viewModel
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.share).setOnClickListener {
            // The amount gets the naira sign as a prefix, so an amt of "500" becomes "₦ 500" in
            // the email text. messaeToPrint supplies the receipt fields.
            requireActivity().share("₦ ".plus(viewModel.amt), viewModel.messaeToPrint)
        }

        requireView().findViewById<Button>(R.id.home).setOnClickListener {
            requireActivity().finish()
        }

    }

    /**
     * An extension on Activity declared inside the fragment, so it can only be called from here.
     * Its receiver is the host activity, which supplies strings and resources and starts the
     * intent.
     */
    fun Activity.share(
        amountInNairaKoboandSymbol: String,
        formattedData: Map<String, String>
    ) {

        // Indeterminate and not cancelable, so both result callbacks below must dismiss it.
        val progressDialog = ProgressDialog.show(
            this, this.getString(R.string.processing), "Please wait...", true, false
        )
        // The timestamp is taken once, before the background work, so the subject, the body and
        // the receipt file name NQR_<timestamp>.pdf all match. trim strips only outer spaces, so
        // the space inside the timestamp stays.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val calendar = Calendar.getInstance()
        val date = simpleDateFormat.format(calendar.time)

        // fromCallable defers building the intent until subscription, so genereteBody runs on the
        // io scheduler chosen below rather than on the main thread.
        val sendEmail: Single<Intent> = Single.fromCallable {

            val date: String = date

            val mailTitle =
                this.getString(
                    R.string.mail_title_format,
                    "NQR",
                    date
                )

            val mailText = this.getString(
                R.string.mail_text_format,
                "NQR",
                "$date  \n\n Amount: $amountInNairaKoboandSymbol"
            )
            val mailBodypdf =
                genereteBody(
                    formattedData,
                    this.resources.getColor(R.color.blue),
                    "NQR_$date.pdf".trim(),
                    this,
                    R.drawable.final_itex_logo,
                    "Transaction Receipt",
                    "Generated from " + this.resources.getString(R.string.app_name) + " App"
                )
            println(mailBodypdf)

            val emailIntent = Intent(Intent.ACTION_SEND)
            emailIntent.type = "text/plain"
            emailIntent.putExtra(Intent.EXTRA_EMAIL, "")
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, mailTitle)
            emailIntent.putExtra(Intent.EXTRA_TEXT, mailText)
            emailIntent.putExtra(Intent.EXTRA_STREAM, mailBodypdf)
            return@fromCallable emailIntent
        }

        sendEmail.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ emailIntent: Intent ->
                progressDialog.dismiss()
                // Verify the original intent will resolve to at least one activity
                if (emailIntent.resolveActivity(this.packageManager) != null) {
                    // resolveActivity returns null when no installed app accepts ACTION_SEND with
                    // text/plain. Starting the intent anyway would throw
                    // ActivityNotFoundException.
                    this.startActivity(emailIntent)
                } else showError(
                    this,
                    Throwable(this.getString(R.string.no_app_found))
                )
            }, { error: Throwable ->
                progressDialog.dismiss()
                // Any exception thrown while building the intent, including inside genereteBody,
                // arrives here on the main thread after the dialog closes.
                showError(this, error)
            })
    }


}
