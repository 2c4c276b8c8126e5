/*
 * Binds the 18 TextView fields of TransactionHistoryDetailActivity_D to views found by resource
 * id, and clears them again in unbind. The one-argument constructor searches the activity's window
 * decor view, so it only works after setContentView has inflated the layout; the two-argument form
 * accepts any root view. Every lookup is required, so an absent or wrongly typed view fails during
 * construction. Once unbind has run, the binder drops its target and refuses a second unbind.
 */
package com.quavirex.payvice.activities;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quavirex.payvice.R;

public class TransactionHistoryDetailActivity_D_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the cleared state that unbind checks.
   */
  private TransactionHistoryDetailActivity_D target;

  @UiThread
  public TransactionHistoryDetailActivity_D_ViewBinding(TransactionHistoryDetailActivity_D target) {
    // The decor view is the root of the whole window, so ids anywhere in the inflated content
    // layout, including the toolbar area, can be found from it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TransactionHistoryDetailActivity_D_ViewBinding(TransactionHistoryDetailActivity_D target,
      View source) {
    this.target = target;

    // Each id is resolved on its own, so the order of these lines does not matter; the quoted
    // field text is used only to name the field in the error raised for a missing or mistyped
    // view.
    target.historyTranTypeTitle = Utils.findRequiredViewAsType(source, R.id.history_tran_type_title, "field 'historyTranTypeTitle'", TextView.class);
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
    target.historyTransDescTextview = Utils.findRequiredViewAsType(source, R.id.history_orig_trans_desc_textview, "field 'historyTransDescTextview'", TextView.class);
    // Fills the field that the activity later sets from history.token.
    target.tokenTransDescTextview = Utils.findRequiredViewAsType(source, R.id.token_category_textview, "field 'tokenTransDescTextview'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local before the field is nulled, so the views can still be cleared through it.
    TransactionHistoryDetailActivity_D target = this.target;
    // Makes unbind single-use: a second call finds the target already null and throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the 18 annotated fields are nulled; the LinearLayout and separator fields and history,
    // which the activity sets itself, keep their values.
    target.historyTranTypeTitle = null;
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
    target.tokenTransDescTextview = null;
  }
}
