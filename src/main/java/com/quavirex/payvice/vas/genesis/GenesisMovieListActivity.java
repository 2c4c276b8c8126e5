/*
 * Sells one cinema ticket for a showing at the cinema house whose id arrives in the launching
 * intent. The movie list is fetched on creation; tapping a row records the movie and refreshes six
 * price buttons, and checking one records the ticket class and amount. Buy then opens two screens
 * in order, the payment option and then PIN entry, whose results come back through
 * onActivityResult. Only after the PIN does buy send the purchase, and a successful answer is
 * written to SecureStorage before the result screen replaces this one.
 */
package com.quavirex.payvice.vas.genesis;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;

import com.lornetro.richard.payviceconnect.model.Genesis;
import com.lornetro.richard.payviceconnect.wrapper.PayviceServices;
import com.quavirex.payvice.R;
import com.quavirex.payvice.activities.BaseActivity;
import com.quavirex.payvice.activities.PaymentOptionActivity;
import com.quavirex.payvice.activities.ResultVasActivity;
import com.quavirex.payvice.activities.UserPinEntryActivity;
import com.quavirex.payvice.data.source.local.entitiy.Card;
import com.quavirex.payvice.paymentprocessors.DebitCardProcessor;
import com.quavirex.payvice.securestorage.SecureStorage;
import com.quavirex.payvice.util.FunctionsKt;
import com.quavirex.payvice.util.Helper;
import com.quavirex.payvice.util.PaymentOption;
import com.quavirex.payvice.util.StringUtils;
import com.quavirex.payvicegamesdk.TamsResponse;

import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The movies showing at the cinema house of extra "cima": pick a showing and a price option, pay
 * (payment option, then PIN) and the ticket shows on the result screen.
 */
public class GenesisMovieListActivity extends BaseActivity {
    RadioButton rdRegular;
    RadioButton rdPremium;
    RadioButton rdCombo;
    RadioButton rdVip;
    RadioButton rd3DwithGlasses;
    RadioButton rd3DwithoutGlasses;
    Button btnBuy;

    /**
     * Holds every running call so onDestroy can dispose them all at once.
     */
    private final CompositeDisposable requests = new CompositeDisposable();
    /**
     * Filled in the server's order, and the list rows are built from it in that same order, so a
     * tapped row's position indexes the matching movie.
     */
    private final List<Genesis.Movie> movies = new ArrayList<>();
    private String cinemaId;
    private Genesis.Movie movie;
    /**
     * The price key of the checked class; it is reset to null on each new showing so a price
     * picked for an earlier movie cannot be bought.
     */
    private String ticketClass;
    /**
     * The chosen class's price string as the server sent it; buyClicked and buy pass it through
     * Integer.parseInt, which throws unless it is a whole number.
     */
    private String amount;
    private PaymentOption paymentOption;
    private Card card;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_genesis_movie_list);
        setTitle(R.string.genesis_movies);
        ButterKnife.bind(this);
        cinemaId = getIntent().getStringExtra("cima");
        ListView movieList = findViewById(R.id.movieList);
        movieList.setOnItemClickListener((parent, view, position, id) -> showPrices(movies.get(position)));
        requests.add(PayviceServices.getInstance(this).GenesisGetMovies(new Genesis.GetMoviesRequest(cinemaId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.getError()) {
                        Helper.showInfoDialog(this, "Error", response.getMessage());
                        return;
                    }
                    movies.addAll(response.getMovies());
                    List<String> showings = new ArrayList<>();
                    for (Genesis.Movie m : movies) {
                        showings.add(getString(R.string.genesis_showing, m.getTitle(), m.getStartDate(), m.getStartTime(), m.getScreen()));
                    }
                    movieList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, showings));
                }, error -> FunctionsKt.showError(this, error)));
    }

    /** Each ticket class the showing sells shows its price and can be picked; the others are disabled. */
    private void showPrices(Genesis.Movie picked) {
        movie = picked;
        // Clearing the class and unchecking every button means Buy refuses until a price of this
        // movie is picked.
        ticketClass = null;
        price(rdRegular, R.string.genesis_regular, "regular");
        price(rdPremium, R.string.genesis_premium, "premium");
        price(rdCombo, R.string.genesis_combo, "combo");
        price(rdVip, R.string.genesis_vip, "vip");
        price(rd3DwithGlasses, R.string.genesis_3d_with_glasses, "3d_with_glasses");
        price(rd3DwithoutGlasses, R.string.genesis_3d_without_glasses, "3d_without_glasses");
    }

    /**
     * A key missing from the movie's price map gives null, so that button is disabled and shows
     * only its label; otherwise the label and price go into the genesis_price format, e.g. the
     * regular label with "2500".
     */
    private void price(RadioButton button, int label, String key) {
        String price = movie.getPrices().get(key);
        button.setChecked(false);
        button.setEnabled(price != null);
        button.setText(price == null ? getString(label) : getString(R.string.genesis_price, getString(label), price));
    }

    /**
     * Acts only when the button is now checked and a movie is picked; an unchecked event leaves
     * the earlier choice in place, so the last checked class wins.
     */
    private void priceChecked(RadioButton button, String key) {
        if (!button.isChecked() || movie == null) return;
        ticketClass = key;
        amount = movie.getPrices().get(key);
    }

    void regularPriceChecked() {
        priceChecked(rdRegular, "regular");
    }

    void premiumPriceChecked() {
        priceChecked(rdPremium, "premium");
    }

    void comboPriceChecked() {
        priceChecked(rdCombo, "combo");
    }

    void vipPriceChecked() {
        priceChecked(rdVip, "vip");
    }

    void with3DGlassesPriceChecked() {
        priceChecked(rd3DwithGlasses, "3d_with_glasses");
    }

    void without3DGlassesPriceChecked() {
        priceChecked(rd3DwithoutGlasses, "3d_without_glasses");
    }

    /**
     * Checks run in order, movie then class; only then is the amount handed to the payment option
     * screen as a whole number, with the movie title.
     */
    void buyClicked() {
        if (movie == null) {
            Helper.showInfoDialog(this, "Error", getString(R.string.genesis_pick_movie));
        } else if (ticketClass == null) {
            Helper.showInfoDialog(this, "Error", getString(R.string.genesis_pick_price));
        } else {
            FunctionsKt.showPaymentOption(this, PaymentOption.Mode.PAY, Integer.parseInt(amount), movie.getTitle(), false, "", false);
        }
    }

    /**
     * Two independent checks for the two steps: the payment option screen's OK stores the chosen
     * option and card and opens PIN entry, and the PIN screen's OK starts the purchase with its
     * pin_data. Any other result, a cancel included, does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PaymentOptionActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            paymentOption = (PaymentOption) data.getSerializableExtra("option");
            card = (Card) data.getSerializableExtra("selected_card");
            FunctionsKt.showPinEntry(this);
        }
        if (requestCode == UserPinEntryActivity.PIN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            buy(data.getStringExtra("pin_data"));
        }
    }

    /** Wallet: the ticket server debits the wallet. Card: the card pays into the wallet first. */
    private void buy(String pin) {
        // Disabled while a purchase runs so a second tap cannot send another; showTicket and the
        // error handler both turn it back on.
        btnBuy.setEnabled(false);
        String userId = SecureStorage.retrieve(Helper.USER_ID, "");
        // The same request serves both payment paths; the user id fills two of its fields, and one
        // ticket is bought at the chosen class's amount.
        Genesis.BuyTicketRequest request = new Genesis.BuyTicketRequest(SecureStorage.retrieve(Helper.TERMINAL_ID, ""), userId,
                null, pin, cinemaId, movie.getMovie_id(), 1, amount, userId, SecureStorage.retrieve(Helper.USER_EMAIL, ""),
                StringUtils.getClientRef(this, ""), ticketClass);
        PayviceServices services = PayviceServices.getInstance(this);
        Observable<Genesis.GenesisResponses> purchase;
        // Any option other than WALLET takes the card path.
        if (paymentOption == PaymentOption.WALLET) {
            purchase = services.GenesisBuyTickets(request).subscribeOn(Schedulers.io());
        } else {
            // Only the first result of the card transaction is used. The ticket server is called
            // only if TAMS approved the payment; otherwise the decline message is wrapped by
            // refused and passed on instead.
            purchase = FunctionsKt.processTransaction(new DebitCardProcessor(this, pin), Integer.parseInt(amount), card)
                    .take(1).toObservable().subscribeOn(Schedulers.io())
                    .flatMap(tams -> tams.getResult() == TamsResponse.Status.APPROVED
                            ? services.GenesisBuyTicketsCard(request)
                            : Observable.just(refused(tams.getMessage())));
        }
        // Both paths end on the main thread: an answer goes to showTicket, and a thrown error
        // re-enables Buy and is shown.
        requests.add(purchase.observeOn(AndroidSchedulers.mainThread()).subscribe(this::showTicket, error -> {
            btnBuy.setEnabled(true);
            FunctionsKt.showError(this, error);
        }));
    }

    /**
     * Builds a response locally that carries only the given message, so a card decline reaches
     * showTicket in the same shape as a server answer.
     */
    private static Genesis.GenesisResponses refused(String message) {
        Genesis.GenesisResponses response = new Genesis.GenesisResponses();
        response.setMessage(message);
        return response;
    }

    private void showTicket(Genesis.GenesisResponses response) {
        btnBuy.setEnabled(true);
        // An error answer keeps the agent on this screen with Buy enabled, so the purchase can be
        // tried again.
        if (response.getError()) {
            Helper.showInfoDialog(this, "Error", response.getMessage());
            return;
        }
        // The result screen is started only after these values are stored, and finish takes this
        // screen off the back stack so Back does not return to a paid purchase.
        SecureStorage.store("currentservice", "Genesis Cinema");
        SecureStorage.store("currentAmount", amount);
        SecureStorage.store("currentApproval", getString(R.string.Approved));
        SecureStorage.store("currentReason", response.getMessage());
        SecureStorage.store("currentType", ticketClass);
        SecureStorage.store("currentRef", response.getReference());
        SecureStorage.store("movieTitle", response.getMovieTitle());
        SecureStorage.store("screen", response.getScreen());
        SecureStorage.store("ticketId", response.getTicket());
        SecureStorage.store("startDate", response.getStartDate());
        SecureStorage.store("startTime", response.getStartTime());
        startActivity(new Intent(this, ResultVasActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        requests.dispose();
        super.onDestroy();
    }
}
