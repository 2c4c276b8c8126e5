/*
 * Shows a user's transaction history as a paged, pull-to-refresh list that can be narrowed to one
 * product and a date range. The first load, a refresh, scrolling to the end and picking a filter
 * each reset or advance currentPage and then call populateTransactionHistory. That method builds a
 * request body from the page, page size, dates and product, and observes the view model's
 * response. Each response updates the shared historyList, toggles the list, empty and error views,
 * and saves the last page number and the raw response in SecureStorage. The pager reads that saved
 * page number to stop loading, and a failed request uses the saved response to choose which
 * placeholder to show.
 */
package com.quavirex.payvice.account.history.ui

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
import com.quavirex.payvice.account.history.model.TransactionDetailsResponse
import com.quavirex.payvice.account.history.model.TransactionHistoryModel
import com.quavirex.payvice.account.history.model.Transactions
import com.quavirex.payvice.account.history.viewmodel.HistoryViewModel
import com.quavirex.payvice.models.HistoryParam
import com.quavirex.payvice.models.UserTransactions
import com.quavirex.payvice.securestorage.SecureStorage
import com.quavirex.payvice.token.RemoteTokenandBankList
import com.quavirex.payvice.util.DatePickerHelper
import com.quavirex.payvice.util.Helper
import com.quavirex.payvice.util.PaginationScrollListiner
import com.quavirex.payvice.util.TransactionHistotyAdapter
import com.quavirex.payvice.viewmodelfactory.ViewModelFactory
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

/**
 * Implements OnRefreshListener itself, so the swipe gesture lands in onRefresh on this fragment.
 */
class TransactionHistoryFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener {
    private var historyParam: HistoryParam? = null
    internal var viewWallet: String? = null
    private var walletId: String? = null
    private var defaultWalletId: String? = null
    /**
     * Rebuilt from the current page, dates and product on every call to
     * populateTransactionHistory.
     */
    private var historyTransactionBody: TransactionHistoryModel.TransactionDetailsBody? = null
    private var dateFormat: SimpleDateFormat? = null

    internal var swipeRefreshLayout: SwipeRefreshLayout? = null
    internal var recyclerView: RecyclerView? = null
    internal var view: View? = null
    internal var emptyLayout: View? = null
    internal var errorLayout: View? = null

    internal var layoutManager: LinearLayoutManager? = null

    /**
     * The adapter holds this same list instance, so adding to it or clearing it and then calling
     * notifyDataSetChanged is how the screen changes.
     */
    internal var historyList: MutableList<Transactions> = ArrayList()
    internal var historyAdapter: TransactionHistotyAdapter? = null
    internal var handler: Handler = Handler()
    internal var gson: Gson = Gson()

    /**
     * These values are read once, when the fragment object is constructed, not when its view is
     * created.
     */
    internal var userId = SecureStorage.retrieve(Helper.USER_ID,"")
    internal var terminalId = SecureStorage.retrieve(Helper.TERMINAL_ID,"")
    internal var password = SecureStorage.retrieve(Helper.STORED_PASSWORD,"")
    internal var plainPassword = SecureStorage.retrieve(Helper.PLAIN_PASSWORD,"")
    /**
     * Set by refresh and checked when the next response arrives, so old rows stay visible until
     * new data replaces them.
     */
    private var isRefresh = false
    private var lastData: String? = null
    private var progrssBar: ProgressBar? = null
    /**
     * Page size sent with every request, as a string.
     */
    private val limit = 30
    /**
     * One-based page index. It is advanced before a paging request and rolled back if that request
     * returns null.
     */
    private var currentPage = 1
    private var scrollDeltaY: Int = 0
    internal var product: String = ""
    internal var productName: String = ""

    internal var startDates: String = ""
    /**
     * Starts equal to startDates. Both are replaced together when a range is picked in
     * popupCalenderandGetTransactions.
     */
    internal var endDates: String = startDates
    private var currentDay: Int = 0
    private var currentYear: Int = 0
    private var currentMonth: Int = 0

    /**
     * Lazy, so the activity must be attached the first time a request is made, or activity!!
     * throws.
     */
    private val viewModel: HistoryViewModel by lazy {
        ViewModelProviders.of(this, ViewModelFactory(activity!!.application)).get(HistoryViewModel::class.java)
    }

    /**
     * True from the moment a request starts until successfulFailedResponse runs for its response.
     * Refresh and paging skip starting a request while it is set.
     */
    private var isLoading = false
    private var isLastPage = false
    private var isRetry = false

    /**
     * Product names parsed once in init from JSON kept under Helper.PRODUCTS. They may be null,
     * which onPrepareOptionsMenu checks.
     */
    private val products: List<String>?

    init {

        products = Gson().fromJson(SecureStorage.retrieve(Helper.PRODUCTS,""), object : TypeToken<List<String>>() {

        }.type
        )
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, the options menu callbacks below are never invoked for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        view = inflater.inflate(R.layout.content_transaction_history, container, false)
        // swipeRefreshLayout must be assigned before populateView, which sets its listener and may
        // call downloadRecords, which uses it.
        swipeRefreshLayout = view!!.findViewById<View>(R.id.swipe_layout) as SwipeRefreshLayout
        progrssBar = view!!.findViewById<View>(R.id.progrssbar) as ProgressBar

        populateView(view!!)

        return view
    }


    /**
     * Wires the RecyclerView to the shared list and attaches the pager. It starts a download only
     * when the list is empty, so a view rebuilt while the list is still held keeps its rows.
     */
    protected fun populateView(view: View) {

        recyclerView = view.findViewById(android.R.id.list)

        layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)

        recyclerView!!.layoutManager = layoutManager
        historyAdapter = TransactionHistotyAdapter(activity!!, historyList)
        recyclerView!!.adapter = historyAdapter
        swipeRefreshLayout!!.setOnRefreshListener(this)
        errorLayout = view.findViewById(R.id.error_layout)
        emptyLayout = view.findViewById(R.id.empty_layout)
        Helper.getPreference(activity, Helper.HISTORY_SERIAL, "")
        if (historyList.isEmpty()) {
            downloadRecords()
        }
        swipeRefreshLayout!!.setOnRefreshListener(this)

        recyclerView!!.addOnScrollListener(object :
            PaginationScrollListiner(layoutManager!!) {
            // Compares the last page number saved from the latest response with currentPage. If
            // the saved value is 3 and page 3 has loaded, this returns true and paging stops. If
            // the saved value is not a number, toIntOrNull gives null and paging continues.
            override fun isLastPage(): Boolean {

                val lastPage = SecureStorage.retrieve(Helper.USER_TRANSACTIONS, "")
                if (lastPage.toIntOrNull() == currentPage){
                    isLastPage = true
                    Helper.runOnUiThread {  }
                } else {
                    isLastPage = false
                }
                return isLastPage
            }

            override fun isLoading(): Boolean {
                return isLoading
            }

            // Shows the bottom spinner, moves to the next page and marks loading before
            // requesting. The response then appends rows instead of replacing them.
            override fun loadMoreItems() {
                if (!this.isLoading()) {
                    getView()!!.findViewById<ProgressBar>(R.id.progrssbar).visibility = View.VISIBLE
                    currentPage += 1
                    this@TransactionHistoryFragment.isLoading = true
                    populateTransactionHistory()
                    RemoteTokenandBankList.getProductList()
                }
            }
        })

    }

    override fun onRefresh() {
        refresh()
    }

    /**
     * A refresh asked for during a load only stops the spinner. Otherwise it restarts from page 1
     * and leaves clearing the list to the response handler.
     */
    private fun refresh() {
        if (!isLoading) {
            Log.i("isLoading inside ", isLoading.toString())
            currentPage = 1
            isRefresh = true
            downloadRecords()
        } else {
            Log.i("isLoading obeyed ", isLoading.toString())
            swipeRefreshLayout!!.isRefreshing = false
        }
    }

    /**
     * Runs for every emission, null or not, to end the loading state and hide every indicator and
     * placeholder. The catch keeps a missing view, where getView() is null, from crashing the
     * observer.
     */
    private fun successfulFailedResponse() {
        try {
            swipeRefreshLayout!!.isRefreshing = false
            isRetry = false
            getView()!!.findViewById<ProgressBar>(R.id.progrssbar).visibility = View.GONE
            errorLayout!!.visibility = View.GONE
            emptyLayout!!.visibility = View.GONE
            getView()!!.findViewById<ProgressBar>(R.id.search_indicator).visibility = View.GONE
            isLoading = false
        } catch (ex: Throwable) {
            Log.e("Error", ex.localizedMessage.toString())
        }

    }

    /**
     * Builds the request and observes the result with the fragment as lifecycle owner. For
     * example, the second page of an unfiltered search sends page "2" and limit "30" along with
     * the stored dates and product.
     */
    private fun populateTransactionHistory(){
        historyTransactionBody = TransactionHistoryModel.TransactionDetailsBody(terminalId, "", "",
            "", "", "", "", "", "",
            "", "","", "", startDates, endDates,
            "", currentPage.toString(), limit.toString(),product)

        historyTransactionBody?.let {
            viewModel.getHistoryDetails(it).observe(this,
                Observer<TransactionDetailsResponse> { response ->
                    successfulFailedResponse()
                    Log.e("banga", "banga")
                    if(response != null){
                        val value = response.lastPage
                        val transactionHistory = Gson().toJson(response).toString()
                        // A summary count below one shows the empty view. Otherwise the list is
                        // shown when this page has rows or nothing is shown yet.
                        if (response.transactionSummary.transactionCount < 1) {
                            getView()!!.findViewById<ProgressBar>(R.id.progrssbar).visibility = View.GONE
                            recyclerView!!.visibility = View.GONE
                            emptyLayout!!.visibility = View.VISIBLE
                        } else if ((response.transactions != null && !response.transactions.isEmpty()) || historyList.isEmpty()) {
                            errorLayout!!.visibility = View.GONE
                            emptyLayout!!.visibility = View.GONE
                            recyclerView!!.visibility = View.VISIBLE
                        }
                        // Clearing happens after the views are toggled but before new rows are
                        // added, so a refresh replaces the list in one adapter update.
                        if (isRefresh) {
                            historyList.clear()
                            isRefresh = false
                        }

                        // Read back by isLastPage on the next scroll.
                        SecureStorage.store(Helper.USER_TRANSACTIONS, value.toString())
                        // The whole response is kept as JSON so a later failed request can inspect
                        // the earlier results.
                        SecureStorage.store("transaction_summary", transactionHistory)

                        try {
                            getView()!!.findViewById<ProgressBar>(R.id.progrssbar).visibility = View.GONE
                        } catch (ee: Throwable) {
                        }


                        response.transactions?.let { historyList.addAll(it) }
                        historyAdapter!!.notifyDataSetChanged()


                    } else {

                        // Undoes the increment from loadMoreItems so the next scroll asks for the
                        // same page again. Page 1 is never lowered.
                        if (currentPage > 1) currentPage -= 1
                        try {
                            // If the saved summary is missing or cannot be read, the catch below
                            // takes over and shows a snackbar instead.
                            lastData = SecureStorage.retrieve("transaction_summary", " ")

                            val gsons = Gson()
                            val lastUserTrans = gsons.fromJson(lastData, UserTransactions::class.java)

                            // When the request fails and nothing is shown, earlier transactions in
                            // the saved summary mean the error layout is shown instead of the
                            // empty one.
                            if (historyList.isEmpty()) {

                                if (lastUserTrans.transactions.size > 0) {
                                    swipeRefreshLayout!!.visibility = View.INVISIBLE
                                    errorLayout!!.visibility = View.VISIBLE
                                    return@Observer
                                }
                            }

                            // Reached when nothing is shown and the saved summary has no
                            // transactions.
                            if (historyList.isEmpty()) {
                                swipeRefreshLayout!!.visibility = View.INVISIBLE
                                emptyLayout!!.visibility = View.VISIBLE
                            }


                        } catch (ee: Throwable) {
                            swipeRefreshLayout!!.visibility = View.INVISIBLE
                            // Its Refresh action calls refresh(), which is ignored if a load is
                            // already running.
                            Snackbar.make(
                                errorLayout!!, "Could not retrieve transaction history",
                                Snackbar.LENGTH_LONG
                            ).setAction("Refresh", View.OnClickListener { refresh() }).show()
                            if (historyList.isEmpty()) {
                                swipeRefreshLayout!!.visibility = View.INVISIBLE
                                errorLayout!!.visibility = View.VISIBLE
                            }

                        }

                    }
                })
        }
    }

    /**
     * Used for the first load and for pull-to-refresh. isRetry suppresses the pull spinner, and
     * isLoading blocks paging until the response arrives.
     */
    internal fun downloadRecords(){
        swipeRefreshLayout!!.visibility = View.VISIBLE
        if (!isRetry) {
            swipeRefreshLayout!!.isRefreshing = true
        }
        isLoading = true
        populateTransactionHistory()
    }

    fun getProducts(): List<String>? {
        return products
    }
    /**
     * Inflates the filter menu, but onPrepareOptionsMenu clears it and rebuilds it from the
     * product list.
     */
    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater)
        menuInflater.inflate(R.menu.filter, menu)
    }

    /**
     * Each product becomes an item whose id is its index in products. That id is how
     * onOptionsItemSelected maps a choice back to a product name.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        menu.clear()
        if (products != null) {
            var i = 0
            for (product in products) {
                menu.add(0, i++, 0, product)
            }
        }
        super.onPrepareOptionsMenu(menu)
    }

    /**
     * With products ["A","B","C"], the item with id 2 selects "C", while id 0 clears the product
     * filter. Any failure, such as a null product list, is logged, and no picker is shown.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        val id = item?.itemId!!

        try {
            // The first menu entry selects all products
            val selectedProduct = if (id == 0) "" else products!![id]

            popupCalenderandGetTransactions(activity!!, selectedProduct)
        } catch (ignored: Throwable) {
            Log.e("error", Gson().toJson(ignored))
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Turns the picker's epoch-millisecond values into a four-digit year, month and day separated
     * by slashes, in US locale.
     */
    var format = SimpleDateFormat("yyyy/MM/dd", Locale.US)


      /**
       * Opens a date range picker. Only after a range is chosen are the dates and product stored,
       * the list emptied and the page reset to 1. Then the first filtered page is requested, with
       * the search indicator shown until successfulFailedResponse hides it.
       */
      fun popupCalenderandGetTransactions(context: Context, product_: String){

          val helper = DatePickerHelper(context, true, DatePickerHelper.DEFAULT_END_DATE)

            helper.initialize(object : DatePickerHelper.DateCallback {
                override fun onDateSet(dateText: String?, date: Date?, startDateJ: Long, endDateJ: Long) {

                    val startDay = startDateJ
                    val endDay = endDateJ

                    Log.e("product_ d ",product_)



                    Log.e("startDay - endDay","" +  startDay +
                            " - " + endDay)

                    val startDate = format.format(startDay)
                    startDates = startDate


                    val endDate = format.format(endDay)

                    endDates = endDate

                  product =  product_
                    historyList.clear()
                    historyAdapter!!.notifyDataSetChanged()
                    currentPage = 1
                    getView()!!.findViewById<ProgressBar>(R.id.search_indicator).visibility =
                                    View.VISIBLE
                    isLoading = true
                    populateTransactionHistory()
                }
            })

            helper.show()

   }



    /**
     * Adds a leading zero to values up to 9, so 7 gives "07" and 12 gives "12".
     */
    private fun padToTwoDigits(data: Int): String {
        var value = ""
        if (data > 9) {
            value = "" + data
        } else
            value = "0" + data


        return value


    }
}
