/*
 * Shows a list of items in a dialog, one row per item with its title and amount, and reports the
 * tapped row's position to the selector callback. The dialog must be built with newInstance, which
 * sets both the list and the selector before the base class asks for the adapter. The adapter
 * keeps the list it was given, so that list must be set before getAdapter runs.
 */
package com.quavirex.payvice.dialogs

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quavirex.payvice.R
import com.quavirex.payvice.util.SingleImageTitleObject

class StartimesBundleDialog : BasePlanDialogFragment<StartimesBundleDialog.ViewHolder>() {

  var list: List<SingleImageTitleObject> = ArrayList()

  /**
   * Builds a new adapter around the list as it is at call time, so reassigning list afterwards
   * does not change an adapter already built.
   */
  override fun getAdapter(): Adapter = Adapter(list)

  inner class Adapter(private val list: List<SingleImageTitleObject>) : RecyclerView.Adapter<ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(LayoutInflater.from(parent.context), parent)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
      holder.bindView(list[position])
    }

    override fun getItemCount(): Int = list.size
  }

  /**
   * Each row inflates the shared plan-list item layout without attaching it to the parent, because
   * RecyclerView attaches it itself.
   */
  inner class ViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.fragment_plan_list_dialog_item, parent, false)) {

    private val descriptionTextView = itemView.findViewById<TextView>(R.id.descriptionText)

    private val amountTextView = itemView.findViewById<TextView>(R.id.amountText)

    init {
      itemView.setOnClickListener(object : View.OnClickListener {
        override fun onClick(view: View?) {
          // Reports the row's current adapter position, not the position it was bound at, and does
          // nothing while selector is null.
          selector?.invoke(adapterPosition)
        }

      })
    }

    fun bindView(item: SingleImageTitleObject) {
      descriptionTextView.text = item.title
      amountTextView.text = item.amount
    }


  }

  companion object {
    /**
     * The handler gets the position, not the item, so the caller needs its own copy of dataList to
     * look the item up.
     */
    fun newInstance(dataList: List<SingleImageTitleObject>, selectionHandler: (position: Int) -> Unit): StartimesBundleDialog {
      val dialog = StartimesBundleDialog()
      dialog.list = dataList
      dialog.selector = selectionHandler
      return dialog
    }
  }

}
