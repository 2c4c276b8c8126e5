package com.quavirex.payvice.external;

import android.text.TextWatcher;

import androidx.fragment.app.Fragment;

/** One page of the card entry pager: reports each edit and the page's completion to its listener. */
public abstract class CreditCardFragment extends Fragment implements TextWatcher, IFocus {

    private IActionListener mActionListener;

    public void setActionListener(IActionListener listener) {
        mActionListener = listener;
    }

    public void onEdit(String edit) {
        if (mActionListener != null) mActionListener.onEdit(this, edit);
    }

    public void onComplete() {
        if (mActionListener != null) mActionListener.onActionComplete(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
