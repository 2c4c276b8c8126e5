/*
 * Single-method callback carrying a Service.Product, a string value, a Beneficiary and card
 * number, PIN, expiry month and expiry year, all as strings.
 */
package com.quavirex.payvice.callbacks;

import com.quavirex.payvice.commons.Service;
import com.quavirex.payvice.data.source.local.entitiy.Beneficiary;

public interface OnValueInputFragmentInteractionListener {
    void onValueInputFragmentInteraction(Service.Product product, String value, Beneficiary beneficiary, String cardNum, String pin, String expMonth, String expYear);
}
