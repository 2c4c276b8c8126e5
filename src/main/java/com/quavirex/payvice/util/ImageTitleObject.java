/*
 * Pairs a drawable id with a title for one tile. SimpleImageObjectAdapter inflates
 * item_image_title for each tile, shows its image and title, and on a tap passes the parent
 * RecyclerView and the tile's position to the listener. The listener can then call getItem with
 * that position to get the tapped tile.
 */
package com.quavirex.payvice.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quavirex.payvice.R;
import com.quavirex.payvice.callbacks.OnRecyclerViewItemClickListener;

import java.util.List;

/**
 * A tile of the bill list: an image and the title handed on when it is tapped.
 */
public class ImageTitleObject {
    public final int image;
    public final String title;

    public ImageTitleObject(@DrawableRes int image, String title) {
        this.image = image;
        this.title = title;
    }

    /**
     * Reads the list it was given directly, so the caller must notify the adapter after changing
     * that list.
     */
    public static class SimpleImageObjectAdapter extends RecyclerView.Adapter<SimpleImageObjectAdapter.Holder> {
        private final List<ImageTitleObject> items;
        private final Context context;
        private final OnRecyclerViewItemClickListener listener;

        public SimpleImageObjectAdapter(List<ImageTitleObject> items, Context context, OnRecyclerViewItemClickListener listener) {
            this.items = items;
            this.context = context;
            this.listener = listener;
        }

        public ImageTitleObject getItem(int position) {
            return items.get(position);
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflates with the parent so its layout params apply, but does not attach, since
            // RecyclerView adds the view itself.
            return new Holder(LayoutInflater.from(context).inflate(R.layout.item_image_title, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final Holder holder, int position) {
            ImageTitleObject item = items.get(position);
            holder.image.setImageResource(item.image);
            holder.title.setText(item.title);
            // The listener is set on every bind, so a recycled holder always reports its current
            // item.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so it stays right after items move. It can
                    // be RecyclerView.NO_POSITION if the item was just removed.
                    listener.onItemClick((RecyclerView) holder.itemView.getParent(), holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static class Holder extends RecyclerView.ViewHolder {
            final ImageView image;
            final TextView title;

            Holder(View view) {
                super(view);
                // The views are found once for each holder and reused on every bind.
                image = view.findViewById(R.id.tileImage);
                title = view.findViewById(R.id.tileTitle);
            }
        }
    }
}
