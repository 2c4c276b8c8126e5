/*
 * Shows a bottom sheet of Smile bundles, each row giving the name and a naira-prefixed display
 * price, and hands the tapped row's index to the handler given to newInstance. Unlike the airtime
 * dialog, the bundles are kept in the list property rather than in the fragment arguments.
 * getAdapter wraps that list when the base class sets up the view.
 */
package com.quavirex.payvice.dialogs

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.quavirex.payvice.R
import com.quavirex.payvice.vas.internet.model.SmileModel

class SmileBundleDialog : BasePlanDialogFragment<SmileBundleDialog.ViewHolder>() {

    companion object {

        fun newInstance(dataList: List<SmileModel.Bundle>,
                        selectionHandler: (Int) -> Unit): SmileBundleDialog {
            return SmileBundleDialog().apply {
                // Both values are assigned directly on the instance, so they exist only in memory
                // and are not saved with the arguments.
                list = dataList
                selector = selectionHandler
            }
        }
    }

    /**
     * Starts empty, so a dialog created without newInstance shows no rows.
     */
    var list: List<SmileModel.Bundle> = ArrayList()


    override fun getAdapter(): Adapter {
        return Adapter(list)
    }

    inner class Adapter(private val list: List<SmileModel.Bundle>)
        : androidx.recyclerview.widget.RecyclerView.Adapter<SmileBundleDialog.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup,
                                        viewType: Int): SmileBundleDialog.ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context), parent)
        }

        override fun onBindViewHolder(holder: SmileBundleDialog.ViewHolder,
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
                // The position indexes list, so the caller can map it back to a bundle.
                selector?.invoke(adapterPosition)
            }
        }

        fun bindView(item: SmileModel.Bundle) {
            descriptionTextView.text = item.name
            // For example, a displayPrice of 1000 is shown as "₦ 1000".
            amountTextView.text = "\u20A6 ${item.displayPrice}"
        }
    }
}
