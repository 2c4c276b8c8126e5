/*
 * Single-method callback passing a Service.Product, a PinValue and an integer quantity to its
 * implementer.
 */
package com.quavirex.payvice.callbacks;

import com.quavirex.payvice.commons.PinValue;
import com.quavirex.payvice.commons.Service;

public interface OnPinInputFragmentInteractionListener {
    void onPinInputFragmentInteraction(Service.Product product, PinValue valueObject, int quantity);
}
