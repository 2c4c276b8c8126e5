/*
 * Serializable plan entry with a description, plan code and int value; description Basic with
 * value 100 prints "Basic - ₦ 100".
 */
package com.quavirex.payvice.commons;

import java.io.Serializable;

public class PlanValue implements Serializable {

    public String description;
    public String planCode;
    public int value;

    @Override
    public String toString() {
        return description + " - ₦ " + value;
    }
}
