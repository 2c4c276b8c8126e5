/*
 * Connects a GenesisMovieListActivity to its layout for the ButterKnife library. The constructor
 * finds six radio buttons and the buy button by ID, stores each in a field of the activity, and
 * wires each one to an activity method. unbind undoes all of this. This class keeps its own
 * reference to each view, so the listeners can still be detached after the activity's fields are
 * nulled. Binding needs the layout to be in place, and unbind may run only once.
 */
package com.quavirex.payvice.vas.genesis;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavirex.payvice.R;

public final class GenesisMovieListActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null value means the bindings were already
   * released.
   */
  private GenesisMovieListActivity target;

  private View rdRegularView;

  private View rdPremiumView;

  private View rdComboView;

  private View rdVipView;

  private View rd3DwithGlassesView;

  private View rd3DwithoutGlassesView;

  private View btnBuyView;

  @UiThread
  public GenesisMovieListActivity_ViewBinding(GenesisMovieListActivity target) {
    // Uses the window's decor view as the search root, so any view in the activity's window can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GenesisMovieListActivity_ViewBinding(final GenesisMovieListActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws, quoting this field-and-method description, if the ID is absent from
    // the layout, so binding fails unless every one of these IDs exists.
    view = Utils.findRequiredView(source, R.id.d_radio_regular, "field 'rdRegular' and method 'regularPriceChecked'");
    target.rdRegular = Utils.castView(view, R.id.d_radio_regular, "field 'rdRegular'", RadioButton.class);
    rdRegularView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.regularPriceChecked();
      }
    });
    view = Utils.findRequiredView(source, R.id.d_radio_premium, "field 'rdPremium' and method 'premiumPriceChecked'");
    target.rdPremium = Utils.castView(view, R.id.d_radio_premium, "field 'rdPremium'", RadioButton.class);
    rdPremiumView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.premiumPriceChecked();
      }
    });
    view = Utils.findRequiredView(source, R.id.d_radio_combo, "field 'rdCombo' and method 'comboPriceChecked'");
    target.rdCombo = Utils.castView(view, R.id.d_radio_combo, "field 'rdCombo'", RadioButton.class);
    rdComboView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.comboPriceChecked();
      }
    });
    view = Utils.findRequiredView(source, R.id.d_radio_vip, "field 'rdVip' and method 'vipPriceChecked'");
    target.rdVip = Utils.castView(view, R.id.d_radio_vip, "field 'rdVip'", RadioButton.class);
    rdVipView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.vipPriceChecked();
      }
    });
    view = Utils.findRequiredView(source, R.id._3d_with_glasses_radio, "field 'rd3DwithGlasses' and method 'with3DGlassesPriceChecked'");
    target.rd3DwithGlasses = Utils.castView(view, R.id._3d_with_glasses_radio, "field 'rd3DwithGlasses'", RadioButton.class);
    rd3DwithGlassesView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.with3DGlassesPriceChecked();
      }
    });
    view = Utils.findRequiredView(source, R.id._3d_without_glasses_radio, "field 'rd3DwithoutGlasses' and method 'without3DGlassesPriceChecked'");
    target.rd3DwithoutGlasses = Utils.castView(view, R.id._3d_without_glasses_radio, "field 'rd3DwithoutGlasses'", RadioButton.class);
    rd3DwithoutGlassesView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.without3DGlassesPriceChecked();
      }
    });
    view = Utils.findRequiredView(source, R.id.d_btn_buy, "field 'btnBuy' and method 'buyClicked'");
    target.btnBuy = Utils.castView(view, R.id.d_btn_buy, "field 'btnBuy'", Button.class);
    btnBuyView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap does
    // not call buyClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.buyClicked();
      }
    });
  }

  @Override
  public void unbind() {
    GenesisMovieListActivity target = this.target;
    // A second unbind throws, because the first one already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the activity's view fields so the activity cannot use these views after unbinding.
    target.rdRegular = null;
    target.rdPremium = null;
    target.rdCombo = null;
    target.rdVip = null;
    target.rd3DwithGlasses = null;
    target.rd3DwithoutGlasses = null;
    target.btnBuy = null;

    ((CompoundButton) rdRegularView).setOnCheckedChangeListener(null);
    rdRegularView = null;
    ((CompoundButton) rdPremiumView).setOnCheckedChangeListener(null);
    rdPremiumView = null;
    ((CompoundButton) rdComboView).setOnCheckedChangeListener(null);
    rdComboView = null;
    ((CompoundButton) rdVipView).setOnCheckedChangeListener(null);
    rdVipView = null;
    ((CompoundButton) rd3DwithGlassesView).setOnCheckedChangeListener(null);
    rd3DwithGlassesView = null;
    ((CompoundButton) rd3DwithoutGlassesView).setOnCheckedChangeListener(null);
    rd3DwithoutGlassesView = null;
    btnBuyView.setOnClickListener(null);
    btnBuyView = null;
  }
}
