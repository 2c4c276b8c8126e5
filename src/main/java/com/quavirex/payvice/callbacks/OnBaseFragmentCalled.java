/*
 * Callback with one method that passes a WalletHistotyAdapter.History value to its implementer.
 */
package com.quavirex.payvice.callbacks;

import com.quavirex.payvice.util.WalletHistotyAdapter;

public interface OnBaseFragmentCalled {
    void allTransactionHistory(WalletHistotyAdapter.History data);
}
