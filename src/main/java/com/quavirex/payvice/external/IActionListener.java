package com.quavirex.payvice.external;

/** Callbacks of one card entry page (see CreditCardFragment). */
public interface IActionListener {
    void onActionComplete(CreditCardFragment fragment);

    void onEdit(CreditCardFragment fragment, String edit);
}
