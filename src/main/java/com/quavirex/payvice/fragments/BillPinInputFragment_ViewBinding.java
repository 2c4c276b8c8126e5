/*
 * Binds BillPinInputFragment's pin views and two debounced click handlers. The superclass binding
 * runs first and handles the base fragment's views. unbind clears this class's fields and
 * listeners, then calls super.unbind last. The views that carry listeners are kept in fields so
 * unbind can detach those listeners.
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

import com.quavirex.payvice.R;

public class BillPinInputFragment_ViewBinding extends BaseBillFragment_ViewBinding {
  private BillPinInputFragment target;

  /**
   * View carrying the selectPinAmount listener, kept only so unbind can remove it.
   */
  private View view2131362453;

  private View view2131362349;

  @UiThread
  public BillPinInputFragment_ViewBinding(final BillPinInputFragment target, View source) {
    // Binds the base fragment's views before this class's own.
    super(target, source);

    this.target = target;

    View view;
    target.pinLayout = Utils.findRequiredViewAsType(source, R.id.pinLayout, "field 'pinLayout'", LinearLayout.class);
    // Looked up once and then cast, because the same view is both a field and a click target.
    view = Utils.findRequiredView(source, R.id.selectPinAmountLayout, "field 'selectPinAmount' and method 'selectPinAmount'");
    target.selectPinAmount = Utils.castView(view, R.id.selectPinAmountLayout, "field 'selectPinAmount'", RelativeLayout.class);
    view2131362453 = view;
    // The debouncing listener keeps quick repeated taps from running selectPinAmount more than
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectPinAmount();
      }
    });
    target.pinAmountText = Utils.findRequiredViewAsType(source, R.id.pinAmountText, "field 'pinAmountText'", TextView.class);
    target.pinCountText = Utils.findRequiredViewAsType(source, R.id.pinCountText, "field 'pinCountText'", EditText.class);
    // The proceed button is not stored on the fragment. Only this binding keeps it, for unbind.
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
    BillPinInputFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pinLayout = null;
    target.selectPinAmount = null;
    target.pinAmountText = null;
    target.pinCountText = null;

    // Removing the listeners drops the anonymous handlers, which hold the fragment.
    view2131362453.setOnClickListener(null);
    view2131362453 = null;
    view2131362349.setOnClickListener(null);
    view2131362349 = null;

    // The base bindings are cleared last, in reverse order of binding.
    super.unbind();
  }
}
