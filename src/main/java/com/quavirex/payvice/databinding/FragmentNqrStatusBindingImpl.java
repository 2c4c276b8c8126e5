/*
 * Binds an NQR view model to a status screen: it copies the model's text fields into eight text
 * views and shows an approved or declined image. setViewModel and invalidateAll only record dirty
 * bits in mDirtyFlags and ask for a rebind. executeBindings later reads and clears those bits
 * under the same lock, then pushes the values to the views. Views without binding expressions are
 * only looked up and passed to the base class.
 */
package com.quavirex.payvice.databinding;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.quavirex.payvice.R;

public class FragmentNqrStatusBindingImpl extends FragmentNqrStatusBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps ids of views that have no binding expression to slots 9–18 of the bindings array, so
     * the base class can expose them as fields. Slots 0–8 hold the root and the bound views.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.cardView, 9);
        sViewsWithIds.put(R.id.view2, 10);
        sViewsWithIds.put(R.id.barrier2, 11);
        sViewsWithIds.put(R.id.textviewAccountName, 12);
        sViewsWithIds.put(R.id.textViewmerchant_, 13);
        sViewsWithIds.put(R.id.textViewSubMerchant_, 14);
        sViewsWithIds.put(R.id.textViewReference_, 15);
        sViewsWithIds.put(R.id.textViewSequence_, 16);
        sViewsWithIds.put(R.id.home, 17);
        sViewsWithIds.put(R.id.print, 18);
    }
    /**
     * Root layout taken from slot 0 of the bindings array. It is kept here because the base
     * constructor receives no field for it.
     */
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentNqrStatusBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a 19-slot array: slots 0–8 come from the layout's bound views and
        // slots 9–18 from the ids in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private FragmentNqrStatusBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 tells the base class that no observable fields are tracked, which is why
        // onFieldChange always returns false. Each cast must match the view type found at that
        // slot of the layout.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[4]
            , (androidx.constraintlayout.widget.Barrier) bindings[11]
            , (androidx.cardview.widget.CardView) bindings[9]
            , (android.widget.Button) bindings[17]
            , (android.widget.Button) bindings[18]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[12]
            , (android.view.View) bindings[10]
            );
        // The tags that mapBindings used to find the bound views are cleared once those views are
        // held in fields.
        this.ServiceType.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.statusImage.setTag(null);
        this.textView5.setTag(null);
        this.textView6.setTag(null);
        this.textViewReference.setTag(null);
        this.textViewSequence.setTag(null);
        this.textViewSubMerchant.setTag(null);
        this.textViewmerchant.setTag(null);
        setRootTag(root);
        // Schedules a first bind, so the views are filled, with nulls and the declined image, even
        // before any view model is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the full-rebind flag. Plain assignment replaces the all-ones starting
                // value of mDirtyFlags.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means executeBindings has work left, whichever bit it is.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 1 is the viewModel variable. Any other id is ignored and reported with false, so the
        // caller can try another binding.
        if (1 == variableId) {
            setViewModel((com.quavirex.payvice.vas.nqr.viewmodel.NQRViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.quavirex.payvice.vas.nqr.viewmodel.NQRViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x1 marks a changed view model. It is set under the lock that executeBindings
            // uses to read and clear the flags, so the mark cannot be lost between the two.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared together. A change that arrives while views are
            // being written sets fresh bits and causes another pass instead of being dropped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelSequence = null;
        com.quavirex.payvice.vas.nqr.viewmodel.NQRViewModel viewModel = mViewModel;
        java.lang.String viewModelMerchant = null;
        boolean viewModelIsApproved = false;
        java.lang.String viewModelStatus = null;
        Drawable viewModelIsApprovedStatusImage = null;
        java.lang.String viewModelReference = null;
        java.lang.String viewModelServiceType = null;
        java.lang.String viewModelSubMerchant = null;
        java.lang.String viewModelStatusMessage = null;

        // 0x3 covers both a changed view model and a full rebind. For example, after setViewModel
        // the flags are 0x1, and 0x1 & 0x3 is nonzero, so every value is read again.
        if ((dirtyFlags & 0x3L) != 0) {

                // With a null view model every string stays null and isApproved stays false, so
                // the texts are cleared and the declined image is shown.
                if (viewModel != null) {
                    // read viewModel.sequence
                    viewModelSequence = viewModel.getSequence();
                    // read viewModel.merchant
                    viewModelMerchant = viewModel.getMerchant();
                    // read viewModel.status
                    viewModelStatus = viewModel.getStatus();
                    // read viewModel.reference
                    viewModelReference = viewModel.getReference();
                    // read viewModel.serviceType
                    viewModelServiceType = viewModel.getServiceType();
                    // read viewModel.subMerchant
                    viewModelSubMerchant = viewModel.getSubMerchant();
                    // read viewModel.isApproved()
                    viewModelIsApproved = viewModel.isApproved();
                    // read viewModel.statusMessage
                    viewModelStatusMessage = viewModel.getStatusMessage();
                }
            if((dirtyFlags & 0x3L) != 0) {
                if(viewModelIsApproved) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
                // read viewModel.isApproved() ? R.drawable.transaction_approved : R.drawable.ic_declined_vector
                viewModelIsApprovedStatusImage = getDrawableFromResource(this.statusImage, viewModelIsApproved ? R.drawable.transaction_approved : R.drawable.ic_declined_vector);
        }
        // Uses the same mask as the read step, so views are written only when their values were
        // just recomputed.
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.ServiceType, viewModelServiceType);
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.statusImage, viewModelIsApprovedStatusImage);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textView5, viewModelStatus);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textView6, viewModelStatusMessage);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textViewReference, viewModelReference);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textViewSequence, viewModelSequence);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textViewSubMerchant, viewModelSubMerchant);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textViewmerchant, viewModelMerchant);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): null
        flag 2 (0x4L): viewModel.isApproved() ? R.drawable.transaction_approved : R.drawable.ic_declined_vector (false)
        flag 3 (0x8L): viewModel.isApproved() ? R.drawable.transaction_approved : R.drawable.ic_declined_vector (true)
    flag mapping end*/
}
