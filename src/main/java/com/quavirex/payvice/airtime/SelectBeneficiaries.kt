/*
 * Builds a bottom sheet whose RecyclerView is backed by BeneficiaryAdapter, but does not show it.
 * The adapter only reports taps to the RecyclerViewClickListener. It keeps the list it was given,
 * so a delete does not by itself remove the row from this sheet.
 */
package com.quavirex.payvice.airtime

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.quavirex.payvice.R

/**
 * A bottom sheet listing the saved beneficiaries: tapping a row hands its number to the listener,
 * its delete button hands the row over for deletion. The caller shows it.
 */
fun Context.selectBeneficiaries(list: List<AirtimeBeneficiaryEntity>, listener: RecyclerViewClickListener): BottomSheetDialog {
    val dialog = BottomSheetDialog(this)
    // Inflated without a parent, because the dialog supplies one when the view is set as its
    // content.
    val view = LayoutInflater.from(this).inflate(R.layout.dialog_select_beneficiaries, null)
    view.findViewById<RecyclerView>(R.id.beneficiaryList).apply {
        layoutManager = LinearLayoutManager(context)
        adapter = BeneficiaryAdapter(list, listener)
    }
    dialog.setContentView(view)
    return dialog
}

private class BeneficiaryAdapter(
    private val list: List<AirtimeBeneficiaryEntity>,
    private val listener: RecyclerViewClickListener
) : RecyclerView.Adapter<BeneficiaryAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.beneficiaryName)
        val phone: TextView = view.findViewById(R.id.beneficiaryPhone)
        /**
         * These views are looked up once per inflated row and reused on every bind.
         */
        val delete: View = view.findViewById(R.id.deleteBeneficiary)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_airtime_beneficiary, parent, false))

    /**
     * Listeners are set on every bind, so a recycled row reports the item it now shows and not the
     * one it was made for.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        holder.name.text = item.name
        holder.phone.text = item.phoneNumber
        holder.itemView.setOnClickListener { listener.recyclerViewItemClicked(item.phoneNumber) }
        holder.delete.setOnClickListener { listener.deleteRecyclerViewItem(item) }
    }

    override fun getItemCount() = list.size
}
