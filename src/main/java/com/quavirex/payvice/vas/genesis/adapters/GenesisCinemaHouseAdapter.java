/*
 * Shows a list of Genesis.CimaHouse entries in a RecyclerView, one cinema_list_card row per entry,
 * and opens GenesisMovieListActivity when a row is tapped. onBindViewHolder hands each entry to
 * its holder's setData, which writes the name and installs a click listener that calls back into
 * the outer adapter's openMovieListActivity. That method uses the Context stored at construction
 * to build and start the Intent, which carries only the cinema id under the "cima" extra.
 */
package com.quavirex.payvice.vas.genesis.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quavirex.payvice.R;
import com.quavirex.payvice.vas.genesis.GenesisMovieListActivity;
import com.lornetro.richard.payviceconnect.model.Genesis;

import java.util.List;

public class GenesisCinemaHouseAdapter extends RecyclerView.Adapter<GenesisCinemaHouseAdapter.MyViewHolder> {
    /**
     * Stored as passed in and read directly by getItemCount and onBindViewHolder, so it must not
     * be null.
     */
    List<Genesis.CimaHouse> mData;
    LayoutInflater layoutInflater;
    Context context;
    public GenesisCinemaHouseAdapter(List<Genesis.CimaHouse> data, Context context) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.cinema_list_card, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.setData(mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
    /**
     * Non-static inner class so the click listener can reach the adapter's Context through
     * openMovieListActivity.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        LinearLayout layout;
        public MyViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.cinemaName);
            layout = itemView.findViewById(R.id.movie);
        }

        public void setData(Genesis.CimaHouse cimaHouse){
            name.setText(cimaHouse.getName());
            // A new listener is set on every bind, replacing the one left from whatever entry this
            // recycled view showed before.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMovieListActivity(cimaHouse);
                }
            });
        }
    }

    private void openMovieListActivity(Genesis.CimaHouse cimaHouse) {
        Intent intent = new Intent(context, GenesisMovieListActivity.class);
        intent.putExtra("cima", cimaHouse.getCinema_id());
        context.startActivity(intent);
    }
}
