/*
 * Shows a searchable list of banks in a bottom sheet and passes the tapped bank's BankCode to the
 * constructor callback. onCreateView inflates the layout and waits for the first layout pass to
 * fully expand the sheet. onActivityCreated then builds the view model, adapter and search
 * watcher. filter uses the lateinit viewModel and adapter, so it must not run before
 * onActivityCreated. Each edit to the search text rebuilds a filtered list from the view model's
 * full list and gives it to the adapter.
 */
package com.quavirex.payvice.vas.vicebanking.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.quavirex.payvice.App
import com.quavirex.payvice.R
import com.quavirex.payvice.commons.BaseBottomSheetDialogFragment
import com.quavirex.payvice.databinding.DialogBankListBinding
import com.quavirex.payvice.vas.vicebanking.adapter.BankListAdapter
import com.quavirex.payvice.vas.vicebanking.model.ViceBankingModel
import com.quavirex.payvice.vas.vicebanking.view.BankListView
import com.quavirex.payvice.vas.vicebanking.viewmodel.BankListViewModel

class BankListBottomSheeft(val callback: (ViceBankingModel.BankCode) -> Unit) :
    BaseBottomSheetDialogFragment<BankListView>(),
    BankListView {

    companion object {
        const val TAG = "ISSUE_TRANSACTION_DIALOG"
    }

    lateinit var binding: DialogBankListBinding
    lateinit var viewModel: BankListViewModel
    /**
     * Stays null until onActivityCreated copies the RecyclerView's manager after the adapter is
     * attached.
     */
    var layoutManager: RecyclerView.LayoutManager? = null
    private lateinit var adapter: BankListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate, before the dialog is built, so the custom bottom sheet
        // theme applies to it.
        setStyle(
            DialogFragment.STYLE_NORMAL,
            R.style.CustomBottomSheetDialogTheme
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DialogBankListBinding.inflate(inflater)

        // The design_bottom_sheet container can only be found once the dialog is laid out, so the
        // expansion waits for the first global layout.
        binding.root.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // This cast throws if dialog is null or is not a BottomSheetDialog.
                val bottomSheetDialog = dialog as BottomSheetDialog
                val bottomSheet =
                    bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet)

                bottomSheet?.let { view ->
                    val behavior = BottomSheetBehavior.from(view)
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                    // With a peek height of 0, the collapsed state shows nothing, so the sheet is
                    // either fully open or out of view.
                    behavior.peekHeight = 0
                }

                // Remove global layout listener from view
                binding.root.viewTreeObserver.removeOnGlobalLayoutListener(this)

            }
        })

        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view model gets this fragment as its BankListView through createView.
        viewModel = BankListViewModel(activity?.application as App).apply {
            view = createView()
        }
        // The adapter starts with the full list; viewModel.getBankList() is never changed by filtering,
        // so clearing the search restores every bank.
        viewModel.getBankList().let {
            // The inner it is the tapped BankCode, which is forwarded unchanged to the constructor
            // callback.
            adapter = BankListAdapter(it) {
                callback(it)
            }
            binding.recyclerView.adapter = adapter
            layoutManager = binding.recyclerView.layoutManager

        }
        binding.searchEditText.addTextChangedListener( object : TextWatcher{
            override fun afterTextChanged(s: Editable) {
                // afterTextChanged runs after every edit, including a paste or a clear, so filter
                // always gets the whole current text.
                filter(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

    }

    /**
     * Case-insensitive substring match: "gtb" keeps "GTBank", and empty text keeps every bank.
     */
    fun filter(text:String?){
        // A new list is built on each call, so the view model's list is never modified.
        val filteredList = arrayListOf<ViceBankingModel.BankCode>()

        viewModel.getBankList().forEach {
            // Kotlin's lowercase() uses the invariant locale, so the match does not depend on the
            // device language.
            if(it.bankName.lowercase().contains(text.toString().lowercase())){
                filteredList.add(it)
            }
        }

        adapter.updateList(filteredList)

    }



    /**
     * Errors reported through this view are ignored.
     */
    override fun showError(error: String?) {
    }

    override fun createView(): BankListView = this

}
