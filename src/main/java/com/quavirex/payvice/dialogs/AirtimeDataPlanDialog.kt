/*
 * Shows a bottom sheet of airtime data plans, each row giving a description and a naira-prefixed
 * amount, and reports the tapped row's index to a caller-supplied handler. newInstance puts the
 * plans in the fragment arguments and the handler in the inherited selector. The base class then
 * calls getAdapter, which reads the plans back out of the arguments to build the list.
 */
package com.quavirex.payvice.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.quavirex.payvice.R
import com.quavirex.payvice.airtime.data_.model.DataModel

class AirtimeDataPlanDialog : BasePlanDialogFragment<AirtimeDataPlanDialog.ViewHolder>() {

    companion object {

        fun newInstance(dataList: ArrayList<DataModel.DataResponseElements>,
                        selectionHandler: (Int) -> Unit): AirtimeDataPlanDialog {
            return AirtimeDataPlanDialog().apply {
                arguments = Bundle().apply {
                    // Because the plans are kept in the arguments Bundle, they come back if the
                    // fragment is recreated, unlike selector, which lives only on this instance.
                    putParcelableArrayList(PLAN_LIST, dataList)
                }
                selector = selectionHandler
            }
        }
    }


    override fun getAdapter(): Adapter {
        // Falls back to an empty list when the arguments or the entry are missing, so the sheet
        // shows no rows.
        val list: ArrayList<DataModel.DataResponseElements> = arguments?.getParcelableArrayList(PLAN_LIST)
                ?: arrayListOf()
        return Adapter(list)
    }

    inner class Adapter(private val list: ArrayList<DataModel.DataResponseElements>)
        : androidx.recyclerview.widget.RecyclerView.Adapter<AirtimeDataPlanDialog.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup,
                                        viewType: Int): AirtimeDataPlanDialog.ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context), parent)
        }

        override fun onBindViewHolder(holder: AirtimeDataPlanDialog.ViewHolder,
                                      position: Int) {
            val item = list[position]
            holder.bindView(item)
        }

        override fun getItemCount(): Int {
            return list.size
        }
    }

    inner class ViewHolder(inflater: LayoutInflater, parent: ViewGroup)
        : androidx.recyclerview.widget.RecyclerView.ViewHolder(inflater.inflate(
            R.layout.fragment_plan_list_dialog_item, parent, false)) {

        private val descriptionTextView by lazy {
            return@lazy itemView.findViewById<TextView>(R.id.descriptionText)
        }

        private val amountTextView by lazy {
            return@lazy itemView.findViewById<TextView>(R.id.amountText)
        }

        init {
            itemView.setOnClickListener {
                // Passes the row's adapter position, which is the index into the list given to
                // newInstance, so the caller looks up the chosen plan. Taps do nothing if no
                // selector was set.
                selector?.invoke(adapterPosition)
            }
        }

        fun bindView(item: DataModel.DataResponseElements) {
            descriptionTextView.text = item.description
            // For example, an amount of 500 is shown as "₦ 500".
            amountTextView.text = "\u20A6 ${item.amount}"
        }
    }
}
