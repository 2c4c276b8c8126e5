/*
 * Binds BillPlanInputFragment's plan form. This covers the pin-style amount picker, a count field,
 * the recipient input layout, its service-number text field, and debounced click handlers for the
 * picker and the proceed button. The superclass binding runs first. unbind clears this class's
 * fields and listeners, then calls super.unbind.
 */
package com.quavirex.payvice.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.quavirex.payvice.R;

public class BillPlanInputFragment_ViewBinding extends BaseBillFragment_ViewBinding {
  private BillPlanInputFragment target;

  /**
   * View carrying the selectPlanAmount listener, kept so unbind can detach it.
   */
  private View view2131362453;

  private View view2131362349;

  @UiThread
  public BillPlanInputFragment_ViewBinding(final BillPlanInputFragment target, View source) {
    // Binds the base fragment's views before this class's own.
    super(target, source);

    this.target = target;

    View view;
    target.pinLayout = Utils.findRequiredViewAsType(source, R.id.pinLayout, "field 'pinLayout'", LinearLayout.class);
    // Uses the same layout id as the pin form, but a tap here calls selectPlanAmount instead.
    view = Utils.findRequiredView(source, R.id.selectPinAmountLayout, "field 'selectPinAmount' and method 'selectPlanAmount'");
    target.selectPinAmount = Utils.castView(view, R.id.selectPinAmountLayout, "field 'selectPinAmount'", RelativeLayout.class);
    view2131362453 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectPlanAmount();
      }
    });
    target.pinAmountText = Utils.findRequiredViewAsType(source, R.id.pinAmountText, "field 'pinAmountText'", TextView.class);
    target.pinCountText = Utils.findRequiredViewAsType(source, R.id.pinCountText, "field 'pinCountText'", EditText.class);
    // The recipientNoLayout id fills recipientTIL, and smartCardNo fills serviceNumberEdit.
    target.recipientTIL = Utils.findRequiredViewAsType(source, R.id.recipientNoLayout, "field 'recipientTIL'", TextInputLayout.class);
    target.serviceNumberEdit = Utils.findRequiredViewAsType(source, R.id.smartCardNo, "field 'serviceNumberEdit'", EditText.class);
    // The proceed button is kept only in the binding, not on the fragment.
    view = Utils.findRequiredView(source, R.id.proceedButton, "method 'proceed'");
    view2131362349 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.proceed();
      }
    });
  }

  @Override
  public void unbind() {
    BillPlanInputFragment target = this.target;
    // A second unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pinLayout = null;
    target.selectPinAmount = null;
    target.pinAmountText = null;
    target.pinCountText = null;
    target.recipientTIL = null;
    target.serviceNumberEdit = null;

    // Detaching the listeners releases the anonymous handlers, which hold the fragment.
    view2131362453.setOnClickListener(null);
    view2131362453 = null;
    view2131362349.setOnClickListener(null);
    view2131362349 = null;

    // The base bindings are cleared after this class's own.
    super.unbind();
  }
}
