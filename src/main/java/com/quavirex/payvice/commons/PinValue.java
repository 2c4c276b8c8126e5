/*
 * Serializable pair of an available quantity and an int value that toString prints as naira, e.g.
 * 500 gives "₦ 500".
 */
package com.quavirex.payvice.commons;

import java.io.Serializable;

public class PinValue implements Serializable {

    public int available_quantity;
    public int value;

    @Override
    public String toString() {
        return "₦ " + value;
    }
}
