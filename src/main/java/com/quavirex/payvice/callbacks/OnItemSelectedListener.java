package com.quavirex.payvice.callbacks;

/**
 * Generic interface used to pass when an item has been selected, the objects for which
 * this is supported need to define an object that will be passed.
 *
 * @param <T> The object being passed.
 */
public interface OnItemSelectedListener<T> {
    /**
     * An item has been selected and this was passed as an object.
     *
     * @param item The selected object.
     */
    void onItemSelected(T item);
}
