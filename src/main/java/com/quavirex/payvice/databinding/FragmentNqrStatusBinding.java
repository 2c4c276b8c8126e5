/*
 * Holds typed references to every id-bearing view of the NQR status layout plus a bindable
 * NQRViewModel for that layout. The constructor only stores the views that a concrete subclass
 * extracts from the inflated tree. The static inflate and bind overloads all converge on
 * ViewDataBinding's inflateInternal or bind with R.layout.fragment_nqr_status, and the overloads
 * without a component use DataBindingUtil.getDefaultComponent(). The view model is read through
 * getViewModel and assigned only through the abstract setViewModel.
 */
package com.quavirex.payvice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.quavirex.payvice.R;
import com.quavirex.payvice.vas.nqr.viewmodel.NQRViewModel;
import java.lang.Deprecated;
import java.lang.Object;

public abstract class FragmentNqrStatusBinding extends ViewDataBinding {
  /**
   * Each public field is named after its view id in the layout as written, including the
   * capitalised ServiceType and the lowercase textviewAccountName. Renaming an id renames the
   * field.
   */
  @NonNull
  public final android.widget.TextView ServiceType;

  /**
   * A ConstraintLayout Barrier draws nothing; it lines up other views against the farthest edge of
   * the views it references. It is held here only because it has an id.
   */
  @NonNull
  public final androidx.constraintlayout.widget.Barrier barrier2;

  @NonNull
  public final androidx.cardview.widget.CardView cardView;

  @NonNull
  public final android.widget.Button home;

  @NonNull
  public final android.widget.Button print;

  @NonNull
  public final android.widget.ImageView statusImage;

  @NonNull
  public final android.widget.TextView textView5;

  @NonNull
  public final android.widget.TextView textView6;

  @NonNull
  public final android.widget.TextView textViewReference;

  @NonNull
  public final android.widget.TextView textViewReference1;

  @NonNull
  public final android.widget.TextView textViewSequence;

  @NonNull
  public final android.widget.TextView textViewSequence1;

  @NonNull
  public final android.widget.TextView textViewSubMerchant;

  @NonNull
  public final android.widget.TextView textViewSubMerchant1;

  @NonNull
  public final android.widget.TextView textViewmerchant;

  @NonNull
  public final android.widget.TextView textViewmerchant1;

  @NonNull
  public final android.widget.TextView textviewAccountName;

  @NonNull
  public final android.view.View view2;

  @Bindable
  protected NQRViewModel mViewModel;

  protected FragmentNqrStatusBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.TextView ServiceType, androidx.constraintlayout.widget.Barrier barrier2,
      androidx.cardview.widget.CardView cardView, android.widget.Button home, android.widget.Button print,
      android.widget.ImageView statusImage, android.widget.TextView textView5, android.widget.TextView textView6,
      android.widget.TextView textViewReference, android.widget.TextView textViewReference1,
      android.widget.TextView textViewSequence, android.widget.TextView textViewSequence1,
      android.widget.TextView textViewSubMerchant, android.widget.TextView textViewSubMerchant1,
      android.widget.TextView textViewmerchant, android.widget.TextView textViewmerchant1,
      android.widget.TextView textviewAccountName, android.view.View view2) {
    // _localFieldCount is passed to ViewDataBinding, which uses it to size the tracking of
    // observable fields that the layout listens to.
    super(_bindingComponent, _root, _localFieldCount);
    this.ServiceType = ServiceType;
    this.barrier2 = barrier2;
    this.cardView = cardView;
    this.home = home;
    this.print = print;
    this.statusImage = statusImage;
    this.textView5 = textView5;
    this.textView6 = textView6;
    this.textViewReference = textViewReference;
    this.textViewReference1 = textViewReference1;
    this.textViewSequence = textViewSequence;
    this.textViewSequence1 = textViewSequence1;
    this.textViewSubMerchant = textViewSubMerchant;
    this.textViewSubMerchant1 = textViewSubMerchant1;
    this.textViewmerchant = textViewmerchant;
    this.textViewmerchant1 = textViewmerchant1;
    this.textviewAccountName = textviewAccountName;
    this.view2 = view2;
  }

  /**
   * Only a concrete binding can set the view model, which is expected to store it in mViewModel
   * for getViewModel to return.
   */
  public abstract void setViewModel(@Nullable NQRViewModel viewModel);

  @Nullable
  public NQRViewModel getViewModel() {
    // This returns whatever was last set, or null before any setViewModel call.
    return mViewModel;
  }

  @NonNull
  public static FragmentNqrStatusBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // This delegates with the app's default DataBindingComponent, which is null unless one has
    // been registered with DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another reason.
   * https://issuetracker.google.com/issues/116541301
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.fragment_nqr_status, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static FragmentNqrStatusBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // The layout id is fixed here, so this always inflates fragment_nqr_status. root and
    // attachToRoot behave as in LayoutInflater.inflate, with root supplying layout parameters and
    // attachToRoot deciding whether the view is added to it.
    return ViewDataBinding.<FragmentNqrStatusBinding>inflateInternal(inflater, R.layout.fragment_nqr_status, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentNqrStatusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another reason.
   * https://issuetracker.google.com/issues/116541301
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.fragment_nqr_status, null, false, component)
   */
  @NonNull
  @Deprecated
  public static FragmentNqrStatusBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // With a null root and attachToRoot false, the inflated view is detached and gets no parent
    // layout parameters, so the caller must add binding.getRoot() to a container itself.
    return ViewDataBinding.<FragmentNqrStatusBinding>inflateInternal(inflater, R.layout.fragment_nqr_status, null, false, component);
  }

  public static FragmentNqrStatusBinding bind(@NonNull View view) {
    // This binds an already inflated view using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another reason.
   * https://issuetracker.google.com/issues/116541301
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  public static FragmentNqrStatusBinding bind(@NonNull View view, @Nullable Object component) {
    // The generic bind result is cast to this type, so the view must come from fragment_nqr_status
    // for the cast to hold.
    return (FragmentNqrStatusBinding)bind(component, view, R.layout.fragment_nqr_status);
  }
}
