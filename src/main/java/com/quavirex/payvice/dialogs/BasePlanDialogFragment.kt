/*
 * Provides a bottom sheet holding one vertical RecyclerView, and leaves the adapter and rows to
 * subclasses. onCreateView inflates the shared layout, and onViewCreated then attaches a
 * LinearLayoutManager and the adapter returned by getAdapter.
 */
package com.quavirex.payvice.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.quavirex.payvice.R

/**
 * Bundle key under which subclasses may store their plan list, as AirtimeDataPlanDialog does.
 */
const val PLAN_LIST = "plan_list"

abstract class BasePlanDialogFragment<T : androidx.recyclerview.widget.RecyclerView.ViewHolder> : BottomSheetDialogFragment() {

    /**
     * Row click handler that receives the tapped position. While it is null, taps are ignored.
     */
    var selector: ((Int) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_plan_list_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.list).adapter = getAdapter()
    }

    abstract fun getAdapter(): RecyclerView.Adapter<T>
}
