/*
 * Collects an electricity meter number and amount, checks the meter with the server, and then
 * hands a payment request to the host activity. The one action button works in two phases keyed on
 * its own label. While it reads "Validate", a click checks the inputs, shows a progress dialog and
 * asks the ElectricityViewModel to look up the meter. LiveData observers receive the reply, and a
 * successful one fills the meter fields and opens a confirmation dialog. That dialog sets answer
 * and validatedSuccessfully, reveals the phone field and relabels the button "Proceed", so the
 * next click runs proceed().
 */
package com.quavirex.payvice.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson
import com.quavirex.payvice.R
import com.quavirex.payvice.callbacks.OnValueInputFragmentInteractionListener
import com.quavirex.payvice.commons.Service
import com.quavirex.payvice.data.source.local.entitiy.Beneficiary
import com.quavirex.payvice.network.Channel
import com.quavirex.payvice.network.client.RetrofitClient
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.util.Helper
import com.quavirex.payvice.util.VasServices
import com.quavirex.payvice.util.blurText
import com.quavirex.payvice.vas.electricity.ElectricityViewModel
import com.quavirex.payvice.vas.electricity.model.ElectricityModel
import com.quavirex.payvice.viewmodelfactory.ViewModelFactory
import kotlinx.android.synthetic.main.fragment_bill_value_input.*
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.runOnUiThread
import retrofit2.Response

/**
 * isValidInputs refuses to continue while the inherited product is null, and validate and the
 * dialog branches read product.name and its codes, so a product must be chosen before the first
 * click.
 */
class BillValueInputFragment : BaseBillFragment(){
    private var mListener: OnValueInputFragmentInteractionListener? = null
    private var viewModel: ElectricityViewModel? = null
    var meterNumber: String? = null
    var meterName: String? = null
    var addressDetails: String? = null
    var meterNum: String? = null
    var productCode: String? = null
    /**
     * Arrears text from the last lookup; "", "N/A" and "0" all count as no arrears when choosing
     * what to display and which amount to send.
     */
    var arrears: String = ""
    /**
     * Set to YES or NO by the confirmation dialog; proceed() branches on it, and while it is still
     * empty proceed() sends nothing.
     */
    private var answer: String = ""
    /**
     * Sanitized amount text, refreshed on each validation click and again on every isValidInputs
     * pass.
     */
    var amount: String = ""
    /**
     * Built once on first use from the hosting activity and reused for every lookup; it is null if
     * there is no activity at that moment, which the ?. calls tolerate.
     */
    private val validationDialogue by lazy {
        activity?.indeterminateProgressDialog("Please Wait.....", "Validating Meter Number") {

        }
    }

    /**
     * These values are read from SecureStorage once, when the fragment object is constructed, each
     * passing an empty string as the default.
     */
    internal var wallet: String? = SecureStorage.retrieve(Helper.TERMINAL_ID, "")
    internal var terminal: String? = SecureStorage.retrieve(Helper.TERMINAL_ID, "")
    internal var userName: String? = SecureStorage.retrieve(Helper.USER_ID, "")
    internal var password: String? = SecureStorage.retrieve(Helper.PLAIN_PASSWORD, "")
    /**
     * Sent with every meter lookup as the enum constant's name.
     */
    internal var channel: String = Channel.MOBILE.name
    internal var deviceID: String? = SecureStorage.retrieve(Helper.TERMINAL_ID, "")

    companion object {
        const val YES = "Yes"
        const val NO = "No"

        // Stores the service string under the "param1" argument key.
        fun newInstance(service: String): BillValueInputFragment {
            val fragment = BillValueInputFragment()
            val args = Bundle()
            args.putString("param1", service)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_bill_value_input, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The phone field stays hidden until the confirmation dialog accepts the meter, and the
        // button label starts as "Validate" and doubles as the phase flag tested on each click.
        phoneEdit!!.visibility = View.GONE
        recipientTIL!!.hint = Helper.getBeneficiaryTextHint(service.name)
        proceedBtn.text = "Validate"
        proceedBtn.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                // Any other label means the dialog has already switched it to "Proceed", so the
                // click goes to proceed().
                if (proceedBtn.text.toString() == "Validate") {
                    if (isValidInputs()) {

                        context!!.runOnUiThread {
                            validationDialogue.let {
                                it?.show()
                            }
                        }

                        // meterNumber is taken from the field at validation time and is the value
                        // proceed() forwards later, rather than the meter number in the response.
                        meterNumber = beneficiaryEdit.text.toString()
                        amount = Helper.sanitizeStringAmount(amountEdit?.text.toString())
                        validate(service.name, meterNumber!!, amount)

                    }

                } else {
                   proceed()
                }
            }
        })

        // The ViewModel is obtained through ViewModelFactory and scoped to this fragment.
        viewModel = ViewModelProviders.of(this, ViewModelFactory(activity!!.application)).get(ElectricityViewModel::class.java)

        // Observing with viewLifecycleOwner ties the observer to the current view, so it stops
        // when the view is destroyed and a fresh one is added on the next onViewCreated.
        viewModel?.lValidationResponse?.observe(viewLifecycleOwner, object : Observer<Response<ElectricityModel.MeterLookupResponse>?> {
            override fun onChanged(t: Response<ElectricityModel.MeterLookupResponse>?) {

                // A null response makes t!! throw inside the try, so it lands in the catch and is
                // reported as a friendly error like any other failure.
                try {
                    if (t!!.isSuccessful) {
                        validationDialogue.let {
                            it?.dismiss()
                        }

                        val response: ElectricityModel.MeterLookupResponse? = t.body()
                        if (response != null) {

                            // These fields must be filled before processData runs, because its
                            // arrears visibility check and the Yes handler read the arrears field,
                            // not the response.
                            arrears = response.data.arrears
                            meterName = response.data.name
                            addressDetails = response.data.address
                            meterNum = response.data.meterNumber
                            productCode = response.data.productCode
                            processData(response)
                        }
                        else {
                            // A successful status with no body is handled the same way as an HTTP
                            // error.
                            lookUpErrorResponseHandler(t)
                        }
                    }
                    else {
                        validationDialogue.let {
                            it?.dismiss()
                        }
                        lookUpErrorResponseHandler(t)
                    }
                } catch (e: Throwable) {
                    validationDialogue.let {
                        it?.dismiss()
                    }
                    val uFE = RetrofitClient.getUserFriendlyException(e)
                    Helper.showInfoDialog(activity, "Error", uFE.message)
                }

            }
        })


        // Failures from the ViewModel arrive here instead of as a Response; the progress dialog is
        // dismissed so it does not stay up after a failed lookup.
        viewModel?.errorWatcher?.observe(viewLifecycleOwner, object : Observer<Throwable?> {
            override fun onChanged(t: Throwable?) {
                Log.e("errorWatcher >>>>>>>>> ", "Here ")
                validationDialogue.let {
                    it?.dismiss()
                }
                val uFE = RetrofitClient.getUserFriendlyException(t!!)
                Helper.showInfoDialog(activity, "Error", uFE.message)
            }
        })

    }

    /**
     * Checks, in order, the product, a non-blank meter field, the amount format and the
     * per-product minimums. It stops at the first failure and marks the offending field. On
     * success it also rewrites amount, which is why proceed() reruns it.
     */
    internal fun isValidInputs(): Boolean {
        var valid = true

        if (product == null) {
            serviceText.error = "Please select product"
            Helper.showErrorAnim(serviceText)
            Helper.showSnackBar(serviceText, "Please select product")
            return false
        }

        if (beneficiaryEdit!!.text.toString().trim { it <= ' ' }.isEmpty()) {
            beneficiaryEdit!!.error = VasServices.VAS_SERVICE_INPUT_TEXT_DESC[service.name]
            valid = false
            beneficiaryEdit!!.requestFocus()
            Helper.showErrorAnim(beneficiaryEdit)
            return valid
        }

        valid = Helper.isValidAmountInput(amountEdit!!)
        if (!valid) {
            return valid
        }

        amount = Helper.sanitizeStringAmount(amountEdit?.text.toString())

        // Minimums are matched by product display name: for example 850 fails for the prepaid
        // product while 900 passes, and the postpaid product accepts anything from 100 upward.
        if(product.name == "Eko Electricity DC Prepaid" && Integer.parseInt(amount) < 900){
            amountEdit?.error = "Amount cannot be less than 900"
            amountEdit?.requestFocus()
            Helper.showErrorAnim(amountEdit)
            return false
        }

        if(product.name == "Eko Electricity DC Postpaid" && Integer.parseInt(amount) < 100){
            amountEdit?.error = "Amount cannot be less than 100"
            amountEdit?.requestFocus()
            Helper.showErrorAnim(amountEdit)
            return false
        }

        return valid

    }

    override fun onResume() {
        // Cleared before super.onResume, so after every resume the flag stays false until the
        // confirmation dialog sets it again.
        validatedSuccessfully = false
        super.onResume()
    }


    /**
     * Turns an unsuccessful lookup into an error dialog. The error body is parsed into a
     * MeterLookupResponse, and if there is no error body a default with an empty Data and the HTTP
     * status message is used instead.
     */
    fun lookUpErrorResponseHandler(response: Response<ElectricityModel.MeterLookupResponse>) {

        val lookUpResponse = response.errorBody()?.let { RetrofitClient.generateErrorResponse(it, ElectricityModel.MeterLookupResponse(message = response.message(), data = ElectricityModel.Data())) }
                ?: ElectricityModel.MeterLookupResponse(message = response.message(), data = ElectricityModel.Data())

        var message = lookUpResponse.message

        Log.e("dataLookUpResult", Gson().toJson(lookUpResponse));
        Log.e("check", " " + lookUpResponse.responseCode.trim { it < ' ' }.equals("10"))

        // trim { it < ' ' } strips only control characters, not spaces, so a code such as " 10"
        // would not match; only codes 10 and 22 may swap in the description.
        if (lookUpResponse.responseCode.trim { it < ' ' }.equals("10") || lookUpResponse.responseCode.trim { it < ' ' }.equals("22")) {

            // The description replaces the message unless it is empty or "N/A"
            if (!lookUpResponse.data.description.isNullOrEmpty() && !lookUpResponse.data.description.trim { it < ' ' }.equals("N/A")) {
                message = lookUpResponse.data.description
            }
        }
        Helper.showInfoDialog(activity, "Error", message)
    }

    /**
     * Builds and shows a confirmation dialog from the lookup. For code "00" it fills the customer,
     * meter and address rows, and it also shows the arrears rows when arrears is not "", "N/A" or
     * "0". For any other code those rows are hidden and the message appears under "Validation
     * Failed".
     */
    @SuppressLint("SetTextI18n")
    private fun processData(lookUpResult: ElectricityModel.MeterLookupResponse){
        val builder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
        val view:View = layoutInflater.inflate(R.layout.dialog_electricity_validation, null)
        val validateTextView: TextView = view.findViewById(R.id.validate_text)
        val messageDescTextView: TextView = view.findViewById(R.id.message_desc_text)
        val messageDescView: TextView = view.findViewById(R.id.message_desc)
        val customerNameTextView: TextView = view.findViewById(R.id.customer_name_text)
        val customerNameView: TextView = view.findViewById(R.id.customer_name)
        val meterNoTextView: TextView = view.findViewById(R.id.meter_no_text)
        val meterNoView: TextView = view.findViewById(R.id.meter_no)
        val addressTextView: TextView = view.findViewById(R.id.address_text)
        val addressView: TextView = view.findViewById(R.id.address)
        val arrearsTextView: TextView = view.findViewById(R.id.arrears_text)
        val arrearsView: TextView = view.findViewById(R.id.arrears)
        val arrearsQuestionTextView: TextView = view.findViewById(R.id.arrears_question_text)
        val yesButton: MaterialButton = view.findViewById(R.id.yes_btn)
        val noButton: MaterialButton = view.findViewById(R.id.no_btn)

        if(lookUpResult.responseCode.trim { it < ' ' }.equals("00")){

            customerNameView.text = lookUpResult.data.name
            // The meter shown is the one the user typed, not the number returned by the server.
            meterNoView.text = beneficiaryEdit.text.toString()
            addressView.text = lookUpResult.data.address
            arrearsView.text = lookUpResult.data.arrears

            if(arrears != "" && arrears != "N/A" && arrears != "0"){

                arrearsTextView.visibility = View.VISIBLE
                arrearsView.visibility = View.VISIBLE
                arrearsQuestionTextView.visibility = View.VISIBLE
                // Uses the raw field text rather than the sanitized amount; for example arrears
                // "1500" with the field reading 2000 labels the button "No, Pay ₦ 2000".
                noButton.text = "No, Pay " + "\u20A6 " + amountEdit?.text.toString()

            } else {

                arrearsTextView.visibility = View.GONE
                arrearsView.visibility = View.GONE
                arrearsQuestionTextView.visibility = View.GONE

            }

        } else {

            Log.e("dataLookUpResult", Gson().toJson(lookUpResult));
            Log.e("check", " " + lookUpResult.responseCode.trim { it < ' ' }.equals("10"))

            val message = lookUpResult.message
            var messageDesc: String? = null

            if(!lookUpResult.data.description.isNullOrEmpty()){
                Log.e("check check", " " + !lookUpResult.data.description.trim { it < ' ' }.equals("N/A"))
                if (!lookUpResult.data.description.trim { it < ' ' }.equals("N/A")) {
                    messageDesc = lookUpResult.data.description
                }
            }
            validateTextView.text = "Validation Failed"

            messageDescTextView.visibility = View.VISIBLE
            messageDescView.visibility = View.VISIBLE
            messageDescView.text = message
            customerNameTextView.visibility = View.GONE
            customerNameView.visibility = View.GONE
            meterNoTextView.visibility = View.GONE
            meterNoView.visibility = View.GONE
            addressTextView.visibility = View.GONE
            addressView.visibility = View.GONE
            arrearsTextView.visibility = View.GONE
            arrearsView.visibility = View.GONE
            arrearsQuestionTextView.visibility = View.GONE

            yesButton.setOnClickListener(object: View.OnClickListener{
                override fun onClick(v: View?) {
                    // Do nothing
                }
            })

            noButton.setOnClickListener(object: View.OnClickListener{
                override fun onClick(v: View?) {
                    // do nothing
                }
            })

        }

        builder.setView(view)

        val dialog: AlertDialog = builder.create()

        // For any code other than "00" both buttons only close the dialog, leaving answer and
        // validatedSuccessfully unchanged.
        yesButton.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                if (!lookUpResult.responseCode.trim { it < ' ' }.equals("00")) {
                    dialog.dismiss()
                    return
                }
                answer = YES
                if (arrears != "" && arrears != "N/A") {
                    validatedSuccessfully = true
                } else {
                    validatedSuccessfully = true
                }
                // Accepting blurs the amount and meter fields, reveals the phone field and
                // relabels the button, which routes the next click to proceed().
                amountEdit?.let { blurText(it) }
                beneficiaryEdit?.let { blurText(it) }
                phoneEdit!!.visibility = View.VISIBLE
                proceedBtn.text = "Proceed"
                dialog.dismiss()
            }
        })

        noButton.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                if (!lookUpResult.responseCode.trim { it < ' ' }.equals("00")) {
                    dialog.dismiss()
                    return
                }
                answer = NO
                // Declining still moves on to "Proceed" for the two Ikeja products, which later
                // pay the entered amount without the arrears; otherwise the flag is cleared and
                // the button stays on "Validate".
                if (product.name == "Ikeja Electric Prepaid Token" || product.name == "Ikeja Electric Postpaid" ||
                        AlertDialog.Builder(context!!).equals("CANCEL")) {
                    validatedSuccessfully = true
                    amountEdit?.let { blurText(it) }
                    beneficiaryEdit?.let { blurText(it) }
                    phoneEdit!!.visibility = View.VISIBLE
                    proceedBtn.text = "Proceed"
                    dialog.dismiss()
                } else {
                    validatedSuccessfully = false
                    dialog.dismiss()
                }
            }
        })

        // With cancel and outside taps disabled, the dialog closes only through one of its two
        // buttons.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.show()

    }



    /**
     * Forwards the payment details to the host activity, and does nothing while the fragment is
     * detached.
     */
    fun onButtonPressed(product: Service.Product, amount: String, beneficiary: Beneficiary, phone: String, productCode: String, meterNumber: String, meterName: String) {
        if (mListener != null) {
            mListener!!.onValueInputFragmentInteraction(product, amount, beneficiary, phone, productCode, meterNumber, meterName)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement the listener, or attaching fails at once with a
        // RuntimeException.
        if (context is OnValueInputFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context.toString() + "must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    /**
     * Requires text that PhoneNumberUtils accepts as a global number and at least 11 characters in
     * the raw text; for example a 10-digit number fails on length and the field shows an error.
     */
    fun checkPhoneNumber(phoneEditText: EditText): Boolean {
        phoneEditText.let {
            var valid = true
            if (!PhoneNumberUtils.isGlobalPhoneNumber(it.text.toString()) || it.text.length < 11) {
                valid = false
                Helper.showErrorAnim(it)
                it.error = "Enter phone number"
                return valid
            }
            return valid
        }
    }

    /**
     * Runs the second phase: it rechecks the inputs, then the phone, then sends a payment based on
     * answer. With YES, arrears other than "", "N/A" or "0" replace the entered amount, so arrears
     * "1500" with amount 2000 sends 1500.
     */
    internal fun proceed(){
        if (isValidInputs()) {
            if (checkPhoneNumber(phoneEdit)) {
                when(answer) {
                    YES -> {
                        if (arrears != "" && arrears != "N/A" && arrears != "0") {

                            onButtonPressed(
                                product, arrears,
                                Beneficiary(beneficiaryEdit!!.text.toString(),
                                "", ""),
                                phoneEdit.text.toString().trim { it <= ' ' },
                                productCode ?: "", meterNumber ?: "",
                                meterName ?: "")

                        } else {

                            onButtonPressed(
                                product, amount,
                                Beneficiary(beneficiaryEdit!!.text.toString(),
                                "", ""),
                                phoneEdit.text.toString().trim { it <= ' ' },
                                productCode ?: "", meterNumber ?: "",
                                meterName ?: "")

                        }
                    }

                    NO -> {
                        // With NO, a request goes out only for the two Ikeja products; for other
                        // products nothing is sent.
                        if (product.name == "Ikeja Electric Prepaid Token" ||
                                product.name == "Ikeja Electric Postpaid") {

                            onButtonPressed(
                                product, amount,
                                Beneficiary(beneficiaryEdit!!.text.toString(),
                                "", ""),
                                phoneEdit.text.toString().trim { it <= ' ' },
                                productCode ?: "", meterNumber ?: "",
                                meterName ?: "")
                        }
                    }
                }
            }
        }
    }


    /**
     * Starts the lookup using the product's proxy and request codes and the channel name. The
     * outcome arrives later through lValidationResponse or errorWatcher and is not returned here.
     */
    internal fun validate(productName: String, meterNumber: String, amount: String) {
        viewModel?.let {
            val proxyCode = product.proxyCode
            val requestCode = product.requestCode
            it.validateMeterNumber(meterNumber, proxyCode, requestCode, amount, channel)
        }
    }

}
