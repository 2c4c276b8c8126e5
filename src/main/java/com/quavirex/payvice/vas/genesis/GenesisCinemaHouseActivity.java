/*
 * Loads the list of cinema houses once when the screen is created and shows them in a vertical
 * list. The adapter gets the cinemas and this activity, so a tap on a house is handled there. The
 * fetch runs on an IO thread and its answer is handled on the main thread. Its subscription is
 * kept so onDestroy can drop it when the screen goes away.
 */
package com.quavirex.payvice.vas.genesis;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lornetro.richard.payviceconnect.wrapper.PayviceServices;
import com.quavirex.payvice.R;
import com.quavirex.payvice.activities.BaseActivity;
import com.quavirex.payvice.util.FunctionsKt;
import com.quavirex.payvice.util.Helper;
import com.quavirex.payvice.vas.genesis.adapters.GenesisCinemaHouseAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/** The Genesis tile's screen: the cinema houses; a tap opens the house's movies (GenesisMovieListActivity). */
public class GenesisCinemaHouseActivity extends BaseActivity {
    private Disposable request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_genesis_cinema_house);
        setTitle(R.string.genesis_cinemas);
        RecyclerView cinemaList = findViewById(R.id.cinemaList);
        cinemaList.setLayoutManager(new LinearLayoutManager(this));
        // A response flagged as an error shows its message in a dialog and leaves the list empty;
        // a failed call goes to showError instead.
        request = PayviceServices.getInstance(this).GenesisGetCinemas()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.getError()) Helper.showInfoDialog(this, "Error", response.getMessage());
                    else cinemaList.setAdapter(new GenesisCinemaHouseAdapter(response.getCinemas(), this));
                }, error -> FunctionsKt.showError(this, error));
    }

    @Override
    protected void onDestroy() {
        request.dispose();
        super.onDestroy();
    }
}
