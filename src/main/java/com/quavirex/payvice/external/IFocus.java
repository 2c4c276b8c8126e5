package com.quavirex.payvice.external;

/** A card entry page that can take the focus. */
public interface IFocus {
    void focus();
}
