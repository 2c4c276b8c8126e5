/*
 * Binds BillPlanValueInputFragment's form, which offers a choice between a plan and a value. Two
 * radio buttons report every checked-state change to onPlanSelected or onValueSelected. The
 * remaining bindings are the two content layouts, the amount picker, a count field, the recipient
 * inputs, and the proceed button. The superclass binding runs first. unbind clears fields, removes
 * all four listeners, and finally calls super.unbind.
 */
package com.quavirex.payvice.fragments;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.quavirex.payvice.R;

public class BillPlanValueInputFragment_ViewBinding extends BaseBillFragment_ViewBinding {
  private BillPlanValueInputFragment target;

  /**
   * Radio buttons and clickable views whose listeners unbind must remove, one field per listener.
   */
  private View view2131362387;

  private View view2131362388;

  private View view2131362453;

  private View view2131362349;

  @UiThread
  public BillPlanValueInputFragment_ViewBinding(final BillPlanValueInputFragment target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    // The productOptionGrp id fills radiotopup.
    target.radiotopup = Utils.findRequiredViewAsType(source, R.id.productOptionGrp, "field 'radiotopup'", RadioGroup.class);
    view = Utils.findRequiredView(source, R.id.radiotopuppin, "field 'radPlanButton' and method 'onPlanSelected'");
    target.radPlanButton = Utils.castView(view, R.id.radiotopuppin, "field 'radPlanButton'", RadioButton.class);
    view2131362387 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onPlanSelected();
      }
    });
    // Same pattern for the value button: onValueSelected runs on both check and uncheck.
    view = Utils.findRequiredView(source, R.id.radiotopupvirtual, "field 'radValueButton' and method 'onValueSelected'");
    target.radValueButton = Utils.castView(view, R.id.radiotopupvirtual, "field 'radValueButton'", RadioButton.class);
    view2131362388 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onValueSelected();
      }
    });
    // The vtu and pin layouts are bound here so the fragment can switch between them.
    target.vtuLayout = Utils.findRequiredViewAsType(source, R.id.vtuLayout, "field 'vtuLayout'", LinearLayout.class);
    target.pinLayout = Utils.findRequiredViewAsType(source, R.id.pinLayout, "field 'pinLayout'", LinearLayout.class);
    // A tap on the amount picker calls selectPlanAmount, as in the plan form.
    view = Utils.findRequiredView(source, R.id.selectPinAmountLayout, "field 'selectPinAmount' and method 'selectPlanAmount'");
    target.selectPinAmount = Utils.castView(view, R.id.selectPinAmountLayout, "field 'selectPinAmount'", RelativeLayout.class);
    view2131362453 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectPlanAmount();
      }
    });
    // Unlike the pin and plan forms, this form binds no pinAmountText field.
    target.pinCountText = Utils.findRequiredViewAsType(source, R.id.pinCountText, "field 'pinCountText'", EditText.class);
    target.recipientTIL = Utils.findRequiredViewAsType(source, R.id.recipientNoLayout, "field 'recipientTIL'", TextInputLayout.class);
    target.serviceNumberEdit = Utils.findRequiredViewAsType(source, R.id.smartCardNo, "field 'serviceNumberEdit'", EditText.class);
    // The proceed button is kept only in the binding.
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
    BillPlanValueInputFragment target = this.target;
    // A second unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.radiotopup = null;
    target.radPlanButton = null;
    target.radValueButton = null;
    target.vtuLayout = null;
    target.pinLayout = null;
    target.selectPinAmount = null;
    target.pinCountText = null;
    target.recipientTIL = null;
    target.serviceNumberEdit = null;

    ((CompoundButton) view2131362387).setOnCheckedChangeListener(null);
    view2131362387 = null;
    ((CompoundButton) view2131362388).setOnCheckedChangeListener(null);
    view2131362388 = null;
    // Click listeners are removed the same way as the checked-change listeners above.
    view2131362453.setOnClickListener(null);
    view2131362453 = null;
    view2131362349.setOnClickListener(null);
    view2131362349 = null;

    // The base bindings are cleared last.
    super.unbind();
  }
}
