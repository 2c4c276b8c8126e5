/*
 * Click callback receiving the RecyclerView and the clicked position within it.
 */
package com.quavirex.payvice.callbacks;

import androidx.recyclerview.widget.RecyclerView;

public interface OnRecyclerViewItemClickListener {
    void onItemClick(RecyclerView parent, int clickedPos);
}
