/*
 * Shows bank codes in a RecyclerView, one row per entry showing the bank name, and passes the
 * tapped entry to the callback given at construction. updateList replaces the whole list and calls
 * notifyDataSetChanged, so every row is redrawn from the new list.
 */
package com.quavirex.payvice.vas.vicebanking.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quavirex.payvice.R
import com.quavirex.payvice.vas.vicebanking.model.ViceBankingModel

class BankListAdapter(var bankCodes: List<ViceBankingModel.BankCode>,
                      val callback: (ViceBankingModel.BankCode) -> Unit) : RecyclerView.Adapter<BankListAdapter.CustomViewHolder>() {

    override fun getItemCount(): Int {
        return bankCodes.size
    }


    fun updateList(list : List<ViceBankingModel.BankCode>){
        bankCodes = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val listItem = layoutInflater.inflate(R.layout.listing_bank_code, parent, false)
        return CustomViewHolder(listItem)
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        val model = bankCodes[position]
        holder.textView.text = model.bankName

        // The listener captures the model bound at this position, so a recycled row reports the
        // entry it was most recently bound to.
        holder.itemView.setOnClickListener {
            callback(
                    model
            )
        }
    }

    inner class CustomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var textView: TextView = itemView.findViewById(R.id.bankName)
    }

}
