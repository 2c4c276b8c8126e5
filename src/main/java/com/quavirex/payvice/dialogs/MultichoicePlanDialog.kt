/*
 * A plan-list dialog that shows cable-TV bouquets, one row per bouquet with its name and amount.
 * newInstance fills the list and the selection callback on a fresh dialog. The inherited
 * getAdapter hook supplies an adapter over that list, and each row's click reports the row
 * position to the selector.
 */
package com.quavirex.payvice.dialogs

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.quavirex.payvice.R
import com.quavirex.payvice.vas.cabletv.model.CableTVModel

/** Lists the bouquets of a validated smart card; a tapped row goes to selector by its position. */
class MultichoicePlanDialog : BasePlanDialogFragment<MultichoicePlanDialog.ViewHolder>() {

    companion object {
        /**
         * list and selector are assigned as properties after construction rather than passed as
         * fragment arguments.
         */
        fun newInstance(dataList: List<CableTVModel.Bouquet>,
                        selectionHandler: (Int) -> Unit): MultichoicePlanDialog {
            return MultichoicePlanDialog().apply {
                list = dataList
                selector = selectionHandler
            }
        }
    }

    var list: List<CableTVModel.Bouquet> = ArrayList()

    /**
     * The adapter keeps the list that is current when it is created, so reassigning list afterward
     * does not change that adapter's rows.
     */
    override fun getAdapter(): Adapter = Adapter(list)

    inner class Adapter(private val list: List<CableTVModel.Bouquet>)
        : androidx.recyclerview.widget.RecyclerView.Adapter<ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
                ViewHolder(LayoutInflater.from(parent.context), parent)

        override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bindView(list[position])

        override fun getItemCount(): Int = list.size
    }

    inner class ViewHolder(inflater: LayoutInflater, parent: ViewGroup)
        : androidx.recyclerview.widget.RecyclerView.ViewHolder(inflater.inflate(
            R.layout.fragment_plan_list_dialog_item, parent, false)) {

        private val descriptionTextView = itemView.findViewById<TextView>(R.id.descriptionText)
        private val amountTextView = itemView.findViewById<TextView>(R.id.amountText)

        init {
            // The click passes the holder's adapter position, which is the index into the bouquet
            // list given to newInstance, to the selection callback. The safe call skips the click
            // when no selector is set.
            itemView.setOnClickListener { selector?.invoke(adapterPosition) }
        }

        fun bindView(item: CableTVModel.Bouquet) {
            descriptionTextView.text = item.name
            // The amount follows the currency sign and a space.
            amountTextView.text = "\u20A6 ${item.amount}"
        }
    }
}
