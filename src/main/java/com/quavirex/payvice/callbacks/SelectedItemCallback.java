/*
 * Generic callback receiving one selected item of type T, with the same shape as
 * OnItemSelectedListener.
 */
package com.quavirex.payvice.callbacks;

public interface SelectedItemCallback<T> {
        void onItemSelected(T item);
    }
