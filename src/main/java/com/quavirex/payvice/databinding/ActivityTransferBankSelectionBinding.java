package com.quavirex.payvice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.quavirex.payvice.R;
import java.lang.Deprecated;
import java.lang.Object;

public abstract class ActivityTransferBankSelectionBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.Button actionNext;

  @NonNull
  public final android.widget.EditText bankListEditText;

  @NonNull
  public final android.widget.EditText comment;

  @NonNull
  public final android.widget.EditText tvAccountNumber;

  @NonNull
  public final android.widget.EditText tvPhone;

  protected ActivityTransferBankSelectionBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.Button actionNext, android.widget.EditText bankListEditText, android.widget.EditText comment, android.widget.EditText tvAccountNumber, android.widget.EditText tvPhone) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionNext = actionNext;
    this.bankListEditText = bankListEditText;
    this.comment = comment;
    this.tvAccountNumber = tvAccountNumber;
    this.tvPhone = tvPhone;
  }

  @NonNull
  public static ActivityTransferBankSelectionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another reason.
   * https://issuetracker.google.com/issues/116541301
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.activity_transfer_bank_selection, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static ActivityTransferBankSelectionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityTransferBankSelectionBinding>inflateInternal(inflater, R.layout.activity_transfer_bank_selection, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityTransferBankSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid causing too many compilation errors if
   * compilation fails for another reason.
   * https://issuetracker.google.com/issues/116541301
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.activity_transfer_bank_selection, null, false, component)
   */
  @NonNull
  @Deprecated
  public static ActivityTransferBankSelectionBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ActivityTransferBankSelectionBinding>inflateInternal(inflater, R.layout.activity_transfer_bank_selection, null, false, component);
  }

  public static ActivityTransferBankSelectionBinding bind(@NonNull View view) {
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
  public static ActivityTransferBankSelectionBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityTransferBankSelectionBinding)bind(component, view, R.layout.activity_transfer_bank_selection);
  }
}
