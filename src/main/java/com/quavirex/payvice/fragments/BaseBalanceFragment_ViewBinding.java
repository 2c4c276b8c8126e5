/*
 * Butter Knife binding for BaseBalanceFragment. The constructor looks up the balance views in the
 * fragment's root view, stores them in the fragment's fields, and wires the fund and redownload
 * views to fundWallet and redownloadBalance. unbind undoes this and may be called only once per
 * binding.
 */
package com.quavirex.payvice.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavirex.payvice.R;

public class BaseBalanceFragment_ViewBinding implements Unbinder {
  private BaseBalanceFragment target;

  private View viewFundButton;

  private View viewRedownloadBalance;

  @UiThread
  public BaseBalanceFragment_ViewBinding(final BaseBalanceFragment target, View source) {
    this.target = target;

    View view;
    // Optional lookups give null instead of failing when the layout has no view with that id, so
    // layouts that leave out some of these views still bind.
    target.progressBar = Utils.findOptionalViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.onHoldBalance = Utils.findOptionalViewAsType(source, R.id.onHoldBalance, "field 'onHoldBalance'", TextView.class);
    target.ledgerBalance = Utils.findOptionalViewAsType(source, R.id.ledgerBalance, "field 'ledgerBalance'", TextView.class);
    target.commissionBalanceText = Utils.findOptionalViewAsType(source, R.id.commissionBalanceText, "field 'commissionBalanceText'", TextView.class);
    target.walletBalanceLayout = Utils.findOptionalViewAsType(source, R.id.walletBalanceLayout, "field 'walletBalanceLayout'", LinearLayout.class);
    target.walletBalanceText = Utils.findOptionalViewAsType(source, R.id.walletBalanceText, "field 'walletBalanceText'", TextView.class);
    view = source.findViewById(R.id.fundButton);
    // The fund button is both stored on the fragment and given a click handler, but only when the
    // view exists.
    target.fundButton = Utils.castView(view, R.id.fundButton, "field 'fundButton'", CardView.class);
    if (view != null) {
      viewFundButton = view;
      // DebouncingOnClickListener drops a click that follows another too closely, so a quick
      // double tap does not start two fund flows.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.fundWallet();
        }
      });
    }
    // The redownload view gets only a click handler and is kept here (not on the fragment) so
    // unbind can remove that handler.
    view = source.findViewById(R.id.redownloadBalance);
    if (view != null) {
      viewRedownloadBalance = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.redownloadBalance();
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseBalanceFragment target = this.target;
    // target is set to null below, so a second unbind fails here instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fragment's view fields keeps it from holding views after its view hierarchy is
    // gone.
    target.progressBar = null;
    target.onHoldBalance = null;
    target.ledgerBalance = null;
    target.commissionBalanceText = null;
    target.walletBalanceLayout = null;
    target.walletBalanceText = null;
    target.fundButton = null;

    // The click listeners are removed so the views no longer reach this binding and, through it,
    // the fragment.
    if (viewFundButton != null) {
      viewFundButton.setOnClickListener(null);
      viewFundButton = null;
    }
    if (viewRedownloadBalance != null) {
      viewRedownloadBalance.setOnClickListener(null);
      viewRedownloadBalance = null;
    }
  }
}
