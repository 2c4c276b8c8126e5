/*
 * Maps layout ids to their generated binding classes for the data-binding runtime. The static
 * block fills two tables through layout(): LAYOUTS from layout id to its root tag and a
 * constructor reference, and TAGS from tag back to id. getDataBinder checks a view's tag against
 * that entry before building the binding. getLayoutId reverses the lookup, and convertBrIdToString
 * names the BR ids.
 */
package com.quavirex.payvice;

import android.util.SparseArray;
import android.view.View;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.quavirex.payvice.databinding.ActivityTransferBankSelectionBindingImpl;
import com.quavirex.payvice.databinding.DialogBankListBindingImpl;
import com.quavirex.payvice.databinding.FragmentNqrStatusBindingImpl;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app's data-binding layouts, in the form the data-binding compiler generates, kept as one
 * table: a layout is added with one entry (layout id, the processed root tag, the Impl class).
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Holds a generated Impl constructor, called as (component, view).
   */
  private interface Binder {
    ViewDataBinding bind(DataBindingComponent component, View view);
  }

  /**
   * Keyed by layout id; each value is {root tag, Binder}, read back by index 0 and 1.
   */
  private static final SparseArray<Object[]> LAYOUTS = new SparseArray<Object[]>();

  private static final HashMap<String, Integer> TAGS = new HashMap<String, Integer>();

  /**
   * Writes both maps together, so any tag found in TAGS has a matching entry in LAYOUTS.
   */
  private static void layout(int layoutId, String tag, Binder binder) {
    LAYOUTS.put(layoutId, new Object[] {tag, binder});
    TAGS.put(tag, layoutId);
  }

  static {
    layout(R.layout.activity_transfer_bank_selection, "layout/activity_transfer_bank_selection_0", ActivityTransferBankSelectionBindingImpl::new);
    layout(R.layout.dialog_bank_list, "layout/dialog_bank_list_0", DialogBankListBindingImpl::new);
    layout(R.layout.fragment_nqr_status, "layout/fragment_nqr_status_0", FragmentNqrStatusBindingImpl::new);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown layout id gives null, meaning this mapper cannot bind it.
    Object[] entry = LAYOUTS.get(layoutId);
    if(entry != null) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The tag must equal the registered one, e.g. "layout/dialog_bank_list_0" for
      // R.layout.dialog_bank_list; any other tag throws.
      if (entry[0].equals(tag)) {
        return ((Binder) entry[1]).bind(component, view);
      }
      throw new IllegalArgumentException("The tag for " + view.getResources().getResourceEntryName(layoutId) + " is invalid. Received: " + tag);
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // only merge-rooted layouts bind several views; the app has none
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null or unknown tag gives 0.
    Integer layoutId = tag == null ? null : TAGS.get(tag);
    return layoutId == null ? 0 : layoutId;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids other than the two registered give null.
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    return new ArrayList<DataBinderMapper>(0);
  }

  private static class InnerBrLookup {
    /**
     * Capacity 2 fits the two BR ids.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(BR._all, "_all");
      sKeys.put(BR.viewModel, "viewModel");
    }
  }
}
