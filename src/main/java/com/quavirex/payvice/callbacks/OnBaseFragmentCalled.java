package com.quavirex.payvice.callbacks;

import com.quavirex.payvice.util.HistoryAdapter_D;

public interface OnBaseFragmentCalled {
    void allTransactionHistory(HistoryAdapter_D.History data);
}
