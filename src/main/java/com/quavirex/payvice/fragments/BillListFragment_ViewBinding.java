/*
 * Connects BillListFragment's annotated view fields to views of an inflated layout, and later
 * disconnects them. The constructor looks up each id in the source view and checks its type.
 * unbind nulls the same fields and can run only once per binding.
 */
package com.quavirex.payvice.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quavirex.payvice.R;

public class BillListFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. Null marks the binding as already cleared.
   */
  private BillListFragment target;

  @UiThread
  public BillListFragment_ViewBinding(BillListFragment target, View source) {
    this.target = target;

    // Utils.findRequiredViewAsType throws if the id is missing from the layout or has another
    // type. The quoted field name is used in that error message.
    target.internetText = Utils.findRequiredViewAsType(source, R.id.internetServices, "field 'internetText'", TextView.class);
    target.subTitleText = Utils.findRequiredViewAsType(source, R.id.subtitleTv, "field 'subTitleText'", TextView.class);
    target.bankingTextView = Utils.findRequiredViewAsType(source, R.id.bankingOptionText, "field 'bankingTextView'", TextView.class);
    target.productOptionText = Utils.findRequiredViewAsType(source, R.id.productOptionText, "field 'productOptionText'", TextView.class);
    target.airtimeRecyclerView = Utils.findRequiredViewAsType(source, R.id.airtimeRecyclerView, "field 'airtimeRecyclerView'", RecyclerView.class);
    target.cableTvRecyclerView = Utils.findRequiredViewAsType(source, R.id.cableTvRecyclerView, "field 'cableTvRecyclerView'", RecyclerView.class);
    target.bankingRecyclerView = Utils.findRequiredViewAsType(source, R.id.bankingRecyclerView, "field 'bankingRecyclerView'", RecyclerView.class);
    target.internetServicesRecyclerView = Utils.findRequiredViewAsType(source, R.id.internetServicesRecyclerView, "field 'internetServicesRecyclerView'", RecyclerView.class);
    target.utilitiesRecyclerView = Utils.findRequiredViewAsType(source, R.id.utilitiesRecyclerView, "field 'utilitiesRecyclerView'", RecyclerView.class);
    target.miscRecyclerView = Utils.findRequiredViewAsType(source, R.id.miscRecyclerView, "field 'miscRecyclerView'", RecyclerView.class);
    target.ePinRecyclerView = Utils.findRequiredViewAsType(source, R.id.EPinRecyclerView, "field 'ePinRecyclerView'", RecyclerView.class);
    target.tolls_fairRV = Utils.findRequiredViewAsType(source, R.id.tolls_fairsRV, "field 'tolls_fairRV'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BillListFragment target = this.target;
    // A second unbind call fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that any later unbind call hits the check above.
    this.target = null;

    target.internetText = null;
    target.subTitleText = null;
    target.bankingTextView = null;
    target.productOptionText = null;
    target.airtimeRecyclerView = null;
    target.cableTvRecyclerView = null;
    target.bankingRecyclerView = null;
    target.internetServicesRecyclerView = null;
    target.utilitiesRecyclerView = null;
    target.miscRecyclerView = null;
    target.ePinRecyclerView = null;
    target.tolls_fairRV = null;
  }
}
