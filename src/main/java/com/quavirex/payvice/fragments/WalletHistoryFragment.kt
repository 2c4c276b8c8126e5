/*
 * Shows a paged list of wallet transactions and lets the user filter them by product and date
 * range. Creating the view parses the stored product list, sets up a RecyclerView with a scroll
 * listener, and fetches page one. Swipe-to-refresh, the product menu with its date picker, and
 * scrolling near the end all lead into populateTransactionHistory, which asks HistoryViewModel for
 * one page and handles the LiveData result. The fields currentPage, isLoading and isRefresh are
 * shared by these paths: each path sets isLoading before a request, and successfulFailedResponse
 * clears it when any result arrives. The last page number and summary JSON from each successful
 * response go to SecureStorage, where the scroll listener and the failure branch read them back.
 */
package com.quavirex.payvice.fragments

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.quavirex.payvice.R
import com.quavirex.payvice.account.history.model.TransactionHistoryModel
import com.quavirex.payvice.account.history.model.WalletProduct
import com.quavirex.payvice.account.history.viewmodel.HistoryViewModel
import com.quavirex.payvice.models.HistoryParam
import com.quavirex.payvice.models.UserTransactions
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.util.DatePickerHelper
import com.quavirex.payvice.util.Helper
import com.quavirex.payvice.util.PaginationScrollListiner
import com.quavirex.payvice.util.WalletHistotyAdapter
import com.quavirex.payvice.viewmodelfactory.ViewModelFactory
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

class WalletHistoryFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener {

    private var historyTransactionBody: TransactionHistoryModel.HistoryRequestBody? = null
    internal var recyclerView: RecyclerView? = null

    internal var historyAdapter: WalletHistotyAdapter? = null
    internal var handler = Handler()
    internal var errorLayout: View? = null
    internal var gson = Gson()
    internal var emptyLayout: View? = null

    private var historyParam: HistoryParam? = null
    /**
     * Page size, sent to the server as a string ("50") in every request body.
     */
    private val limit = 50
    /**
     * One-based page index. Scrolling raises it, while refresh and a new filter reset it to 1.
     */
    private var currentPage = 1
    private var isLastPage = false
    /**
     * Guards against overlapping requests: set before each request and cleared in
     * successfulFailedResponse.
     */
    private var isLoading = false
    /**
     * When true, downloadRecords skips the swipe spinner. Every response resets it to false.
     */
    private var isRetry = false

    internal var layoutManager: LinearLayoutManager? = null

    private var scrollDeltaY: Int = 0

    private var walletId: String? = null
    private var defaultWalletId: String? = null
    private var dateFormat: SimpleDateFormat? = null
    private var currentDay: Int = 0
    private var currentMonth: Int = 0
    private var currentYear: Int = 0

    internal var rootView: View? = null
    /**
     * These credentials are read once, when the fragment is constructed, and go into every request
     * body.
     */
    internal var userId = SecureStorage.retrieve(Helper.USER_ID, "")
    internal var terminalId = SecureStorage.retrieve(Helper.TERMINAL_ID, "")
    internal var password = SecureStorage.retrieve(Helper.STORED_PASSWORD, "")
    internal var plainPassword = SecureStorage.retrieve(Helper.PLAIN_PASSWORD, "")
    internal var viewWallet: String? = null

    internal var swipeRefreshLayout: SwipeRefreshLayout? = null

    var product: List<WalletProduct>? = null
    var selectedProduct = ""
    internal var productName = ""

    internal var startDates = ""
    internal var endDates = ""
    internal var lastData: String? = null

    private var progrssBar: ProgressBar? = null
    var hasProductBeenCalled: Boolean = false

    /**
     * Built on first access, so the fragment must be attached to an activity by then, or
     * activity!! throws.
     */
    private val viewModel: HistoryViewModel by lazy {
        ViewModelProviders.of(this, ViewModelFactory(this.activity!!.application))
                .get(HistoryViewModel::class.java)
    }

    /**
     * Holds all pages loaded so far. It is handed to the adapter, and each change here is followed
     * by notifyDataSetChanged.
     */
    internal var historyList: MutableList<TransactionHistoryModel.Transactions> = ArrayList()
    var wasTransactionPreviouslyPulled: Boolean = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.content_transaction_history, container, false)

        swipeRefreshLayout = rootView!!.findViewById(R.id.swipe_layout)
        progrssBar = rootView!!.findViewById(R.id.progrssbar)
        // The stored product list feeds both the options menu (one item per product) and the menu
        // selection lookup.
        product = Gson().fromJson(SecureStorage.retrieve(Helper.WALLET_PRODUCTS, ""), object : TypeToken<List<WalletProduct>>() {}.type)
        populateView(rootView!!)



        return rootView
    }


    protected fun populateView(view: View) {
        recyclerView = view.findViewById(android.R.id.list)
        recyclerView!!.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false).also { this.layoutManager = it }
        recyclerView!!.adapter = WalletHistotyAdapter(activity, historyList).also { this.historyAdapter = it }

        swipeRefreshLayout!!.setOnRefreshListener(this)
        errorLayout = view.findViewById(R.id.error_layout)
        emptyLayout = view.findViewById(R.id.empty_layout)

        Helper.getPreference(activity, Helper.HISTORY_SERIAL, "")


        // Fetches only when nothing is loaded yet, so rebuilding the view with a filled list does
        // not request page one again.
        if (historyList.isEmpty()) {
            downloadRecords()
        }

        swipeRefreshLayout!!.setOnRefreshListener(this)
        recyclerView!!.addOnScrollListener(object : PaginationScrollListiner(layoutManager!!) {
            override fun isLastPage(): Boolean {

                // Holds the lastPage value saved from the latest successful response.
                val SerialItem = SecureStorage.retrieve(
                    Helper.WALLET_TRANSACTIONS,
                    ""
                )

                // Example: if the server reported lastPage 3 and currentPage is 3, paging stops. A
                // missing or non-numeric value gives null, which never equals a page, so paging
                // continues.
                if (SerialItem.toIntOrNull() == currentPage) {
                    this@WalletHistoryFragment.isLastPage = true
                    Helper.runOnUiThread(Runnable { })
                } else
                    this@WalletHistoryFragment.isLastPage = false

                return this@WalletHistoryFragment.isLastPage
            }

            override fun isLoading(): Boolean {
                return this@WalletHistoryFragment.isLoading
            }

            // Skips when a load is already running; otherwise asks for the next page, which is
            // appended to the list when it arrives.
            override fun loadMoreItems() {
                if (!isLoading) {
                    wasTransactionPreviouslyPulled = true
                    view.findViewById<ProgressBar>(R.id.progrssbar).visibility = View.VISIBLE
                    currentPage++
                    this@WalletHistoryFragment.isLoading = true
                    populateTransactionHistory()
                }
            }
        })
    }

    override fun onRefresh() {
        refresh()
    }

    private fun refresh() {
        // Refreshing during a load would race the running request, so the spinner is just
        // dismissed instead.
        if (!isLoading) {


            Log.i("isLoading inside ", isLoading.toString())
            currentPage = 1

            // Tells the response handler to clear the list before adding page one, so old rows are
            // replaced rather than duplicated.
            isRefresh = true
            downloadRecords()
        } else {
            Log.i("isLoading obeyed ", isLoading.toString())
            swipeRefreshLayout!!.isRefreshing = false
        }
    }


    internal fun downloadRecords() {
        swipeRefreshLayout!!.visibility = View.VISIBLE

        if (!isRetry) {
            swipeRefreshLayout!!.isRefreshing = true
        }

        isLoading = true
        populateTransactionHistory()

    }

    internal var isRefresh = false

    /**
     * Runs first on every result, null or not, so the spinners, error and empty views are reset
     * and isLoading is cleared before the result is handled. It touches views through view!!, so a
     * result arriving after the view is gone throws, and the catch only logs it.
     */
    private fun successfulFailedResponse() {
        try {
            swipeRefreshLayout!!.isRefreshing = false
            isRetry = false
            view!!.findViewById<ProgressBar>(R.id.progrssbar).visibility = View.GONE
            errorLayout!!.visibility = View.GONE
            emptyLayout!!.visibility = View.GONE
            val indicator = view!!.findViewById<ProgressBar>(R.id.search_indicator)
            indicator.visibility = View.GONE
            isLoading = false

        } catch (e: Throwable) {

            Log.e("Error", e.localizedMessage.toString())
        }

    }


    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater)
        menuInflater.inflate(R.menu.filter, menu)

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        try {
            // Menu item ids are product indexes (see onPrepareOptionsMenu). For example, the
            // second product's item has id 1 and selects product[1]. Any exception here, such as
            // an id outside the list, is swallowed.
            Log.e("products", Gson().toJson(product))
            popupCalenderandGetTransactions(activity!!, product!![item.itemId])

        } catch (e: Throwable) {
        }
        return super.onOptionsItemSelected(item)
    }

    var format = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    /**
     * Opens a date-range picker. Choosing a range replaces the current filter and restarts from
     * page one with an empty list.
     */
    fun popupCalenderandGetTransactions(context: Context, product_: WalletProduct) {
        val helper = DatePickerHelper(context, true, DatePickerHelper.DEFAULT_END_DATE)
        helper.initialize(object : DatePickerHelper.DateCallback {
            override fun onDateSet(date: String?, calendar: Date?, startDay: Long, endDay: Long) {

                Log.e("startDay - endDay", "" + startDay + " - " + endDay)
                Log.e("product_ selected", Gson().toJson(product_))

                // startDay and endDay are epoch milliseconds; DateFormat.format accepts a Number
                // and renders it as yyyy-MM-dd.
                startDates = format.format(startDay)
                endDates = format.format(endDay)
                selectedProduct = product_.product
                productName = product_.productName

                // Cleared here rather than through isRefresh, so the list empties at once while
                // the filtered request runs.
                historyList.clear()
                historyAdapter!!.notifyDataSetChanged()
                currentPage = 1


                val indicator = view!!.findViewById<ProgressBar>(R.id.search_indicator)
                indicator.visibility = View.VISIBLE

                isLoading = true
                populateTransactionHistory()


            }


        })

        helper.show()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Rebuilt each time the menu is shown. Ids 0..n-1 follow the product list order, which
        // onOptionsItemSelected relies on.
        menu.clear()
        if (product != null) {
            var i = 0
            for (product_ in product!!) {
                menu.add(0, i, 0, product_.product)
                i++
            }

        }
        super.onPrepareOptionsMenu(menu)

    }

    private fun padToTwoDigits(value: Int): String {
        // For example, 7 becomes "07" and 12 stays "12".
        return if (value > 9) "" + value else "0$value"
    }


    private fun populateTransactionHistory() {

        Log.e("Making request", "")
        Log.e("selectedProduct", selectedProduct)
        Log.e("productName", productName)

        // The current page, page size, date range and product filter are taken from fields at call
        // time, so callers must set them before calling.
        historyTransactionBody = TransactionHistoryModel.HistoryRequestBody(terminalId, terminalId, userId,
                plainPassword, startDates, endDates, "" + limit, "" + currentPage, selectedProduct, productName)


        historyTransactionBody?.let {
            // The fragment is the lifecycle owner, so results are delivered only while it is
            // started.
            viewModel.getTransactionHistory(it).observe(this, Observer { data ->
                successfulFailedResponse()
                if (data != null) {

                    try {

                        val lastPage = data.data.transactionSummary.lastPage.toString()
                        val store = Gson().toJson(data.data).toString()
                        val number = data.data.transactionSummary.count

                        // A summary count below 1 means no matching transactions, so the empty
                        // view replaces the list.
                        if (number < 1) {
                            if (data.data?.transactions.isNullOrEmpty()) {

                            }


                            view!!.findViewById<ProgressBar>(R.id.progrssbar).setVisibility(View.GONE)
                            recyclerView!!.setVisibility(View.GONE)
                            emptyLayout!!.setVisibility(View.VISIBLE)

                        } else {
                            val isListEmpty = data.data?.transactions.isNullOrEmpty()

                            // Shows the list when this page has rows, or when both the page and
                            // the list are empty.
                            if (isListEmpty && historyList.isEmpty() || !isListEmpty) {
                                errorLayout!!.setVisibility(View.GONE)
                                emptyLayout!!.setVisibility(View.GONE)
                                recyclerView!!.setVisibility(View.VISIBLE)

                            }
                        }



                        if (isRefresh) {
                            historyList.clear()
                            isRefresh = false
                        }

                        // Read back by the scroll listener's isLastPage to stop paging at the
                        // server's last page.
                        SecureStorage.store(Helper.WALLET_TRANSACTIONS, lastPage)
                        // Saved so the null-result branch can tell whether transactions were seen
                        // before.
                        SecureStorage.store("wallet_transaction_summary", store)

                        try {

                            view!!.findViewById<ProgressBar>(R.id.progrssbar).visibility = View.GONE

                        } catch (e: Throwable) {

                        }

                        // Appends this page. After a refresh, the clear above ensures only fresh
                        // rows remain.
                        historyList.addAll(data.data.transactions)
                        historyAdapter!!.notifyDataSetChanged()

                    } catch (e: Throwable) {

                        val snackbar = Snackbar.make(recyclerView!!, "An Exception Occurred  ", Snackbar.LENGTH_SHORT)

                        snackbar.show()
                    }

                } else {
                    // Undoes the increment from loadMoreItems, so the next scroll asks for the
                    // same page again. For example, a failed page 3 returns currentPage to 2, and
                    // the next scroll requests 3 again.
                    if (currentPage > 1) currentPage--
                    try {
                        lastData = SecureStorage.retrieve("wallet_transaction_summary", " ")

                        val history = Gson().fromJson(lastData, UserTransactions::class.java)

                        // With nothing on screen, the error view is shown if earlier responses had
                        // transactions. Otherwise the empty view is shown below.
                        if (historyList.isEmpty()) {
                            if (history.transactions.size > 0) {
                                swipeRefreshLayout!!.visibility = View.INVISIBLE
                                errorLayout!!.visibility = View.VISIBLE
                                return@Observer
                            }
                        }

                        if (historyList.isEmpty()) {
                            swipeRefreshLayout!!.visibility = View.INVISIBLE
                            emptyLayout!!.visibility = View.VISIBLE
                        }

                    } catch (throwable: Throwable) {
                        swipeRefreshLayout!!.visibility = View.INVISIBLE
                        val snackbar = errorLayout?.let { Snackbar.make(it, "Could not retrieve transaction history", Snackbar.LENGTH_LONG) }
                        snackbar!!.setAction("Refresh") {
                            refresh()
                        }
                        snackbar.show()
                        if (historyList.isEmpty()) {
                            swipeRefreshLayout!!.visibility = View.INVISIBLE
                            errorLayout!!.visibility = View.VISIBLE

                        }
                    }

                }

            })
        }

    }

}
