/*
 * Assigns TextView references into a TransactionHistoryDetailActivity_D by resource id and nulls
 * them again on unbind. Each lookup is required, so a view that is absent from the tree or not a
 * TextView fails while the constructor runs. The one-argument constructor takes its views from the
 * activity window's decor view, so the activity's layout must already be set. unbind works only
 * once: it clears the stored target and then throws if it is called again.
 */
package com.quavirex.payvice.activities;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quavirex.payvice.R;

/**
 * ButterKnife binder of the plain detail screen, whose fuller twin TransactionHistoryDetailActivity_D it now binds. It assigns 16 TextView fields from a
 * view tree and nulls them in unbind. Unlike the _D binder, it binds neither
 * history_tran_type_title nor token_category_textview.
 */
public class TransactionHistoryDetailActivity_ViewBinding implements Unbinder {
  /**
   * Held from construction until unbind, which sets it to null so that a repeated unbind can be
   * detected.
   */
  private TransactionHistoryDetailActivity_D target;

  @UiThread
  public TransactionHistoryDetailActivity_ViewBinding(TransactionHistoryDetailActivity_D target) {
    // The decor view is the window's root, so every id in the content layout is reachable from it;
    // the layout must already be inflated when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TransactionHistoryDetailActivity_ViewBinding(TransactionHistoryDetailActivity_D target,
      View source) {
    this.target = target;

    // The quoted field name is used only to label the error thrown when the id is missing or the
    // view is not a TextView.
    target.historyAmountTextview = Utils.findRequiredViewAsType(source, R.id.history_amount_textview, "field 'historyAmountTextview'", TextView.class);
    target.historyDateTextview = Utils.findRequiredViewAsType(source, R.id.history_date_textview, "field 'historyDateTextview'", TextView.class);
    target.historyProductTextview = Utils.findRequiredViewAsType(source, R.id.history_product_textview, "field 'historyProductTextview'", TextView.class);
    target.historyRecipientTextview = Utils.findRequiredViewAsType(source, R.id.history_recipient_textview, "field 'historyRecipientTextview'", TextView.class);
    target.historyTranReferenceText = Utils.findRequiredViewAsType(source, R.id.history_tran_reference_text, "field 'historyTranReferenceText'", TextView.class);
    target.historyhamountTextview = Utils.findRequiredViewAsType(source, R.id.history_hamount_textview, "field 'historyhamountTextview'", TextView.class);
    target.historyCommissionTextview = Utils.findRequiredViewAsType(source, R.id.history_commission_textview, "field 'historyCommissionTextview'", TextView.class);
    target.historyBalanceTextview = Utils.findRequiredViewAsType(source, R.id.history_balance_textview, "field 'historyBalanceTextview'", TextView.class);
    target.historyCategoryTextview = Utils.findRequiredViewAsType(source, R.id.history_category_textview, "field 'historyCategoryTextview'", TextView.class);
    target.historyDescreptionTextview = Utils.findRequiredViewAsType(source, R.id.history_description_textview, "field 'historyDescreptionTextview'", TextView.class);
    target.historyTransRefTextview = Utils.findRequiredViewAsType(source, R.id.history_orig_trans_ref_textview, "field 'historyTransRefTextview'", TextView.class);
    target.historyTransAmountTextview = Utils.findRequiredViewAsType(source, R.id.history_orig_trans_amt_textview, "field 'historyTransAmountTextview'", TextView.class);
    target.historyTransCatTextview = Utils.findRequiredViewAsType(source, R.id.history_orig_trans_cat_textview, "field 'historyTransCatTextview'", TextView.class);
    target.historyTransTypeTextview = Utils.findRequiredViewAsType(source, R.id.history_orig_trans_type_textview, "field 'historyTransTypeTextview'", TextView.class);
    target.historyTransProductTextview = Utils.findRequiredViewAsType(source, R.id.history_orig_trans_product_textview, "field 'historyTransProductTextview'", TextView.class);
    // This is the sixteenth and last assignment, which leaves historyTranTypeTitle and
    // tokenTransDescTextview at whatever value the activity already holds.
    target.historyTransDescTextview = Utils.findRequiredViewAsType(source, R.id.history_orig_trans_desc_textview, "field 'historyTransDescTextview'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is read into a local before the field is cleared, so the views below can still be
    // reached through it.
    TransactionHistoryDetailActivity_D target = this.target;
    // Guard for a second unbind: the target is already null by then, so the call throws instead of
    // nulling twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The cleared fields match the assigned ones one for one, so fields this binder never set are
    // left untouched.
    target.historyAmountTextview = null;
    target.historyDateTextview = null;
    target.historyProductTextview = null;
    target.historyRecipientTextview = null;
    target.historyTranReferenceText = null;
    target.historyhamountTextview = null;
    target.historyCommissionTextview = null;
    target.historyBalanceTextview = null;
    target.historyCategoryTextview = null;
    target.historyDescreptionTextview = null;
    target.historyTransRefTextview = null;
    target.historyTransAmountTextview = null;
    target.historyTransCatTextview = null;
    target.historyTransTypeTextview = null;
    target.historyTransProductTextview = null;
    target.historyTransDescTextview = null;
  }
}
