/*
 * Shows one wallet history entry that arrives in the launching Intent as a serialized
 * WalletHistotyAdapter.History, and closes at once when that extra is absent. onCreate inflates
 * the layout, lets ButterKnife fill the annotated TextViews, and looks up each optional row's
 * layout and separator view by hand. It then copies the History fields into the text views and
 * hides every optional row whose field is null or empty. A purchase also gets a button that passes
 * the same History on to RepeatTransactionActivity, and the toolbar's up arrow goes through
 * onBackPressed.
 */
package com.quavirex.payvice.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quavirex.payvice.R;
import com.quavirex.payvice.util.WalletHistotyAdapter;

public class TransactionHistoryDetailActivity_D extends AppCompatActivity {
    /**
     * Intent extra key under which the caller must put a Serializable
     * WalletHistotyAdapter.History; without it onCreate finishes the activity.
     */
    public static final String EXTRA_HISTORY = "history";


    @BindView(R.id.history_tran_type_title)
    TextView historyTranTypeTitle;
    @BindView(R.id.history_amount_textview)
    TextView historyAmountTextview;
    @BindView(R.id.history_date_textview)
    TextView historyDateTextview;
    @BindView(R.id.history_product_textview)
    TextView historyProductTextview;
    @BindView(R.id.history_recipient_textview)
    TextView historyRecipientTextview;
    @BindView(R.id.history_tran_reference_text)
    TextView historyTranReferenceText;
    /**
     * Shows history.amount a second time, prefixed with one space.
     */
    @BindView(R.id.history_hamount_textview)
    TextView historyhamountTextview;
    @BindView(R.id.history_commission_textview)
    TextView historyCommissionTextview;
    @BindView(R.id.history_balance_textview)
    TextView historyBalanceTextview;
    @BindView(R.id.history_category_textview)
    TextView historyCategoryTextview;
    @BindView(R.id.history_description_textview)
    TextView historyDescreptionTextview;
    @BindView(R.id.history_orig_trans_ref_textview)
    TextView historyTransRefTextview;
    @BindView(R.id.history_orig_trans_amt_textview)
    TextView historyTransAmountTextview;
    @BindView(R.id.history_orig_trans_cat_textview)
    TextView historyTransCatTextview;
    @BindView(R.id.history_orig_trans_type_textview)
    TextView historyTransTypeTextview;
    @BindView(R.id.history_orig_trans_product_textview)
    TextView historyTransProductTextview;
    @BindView(R.id.history_orig_trans_desc_textview)
    TextView historyTransDescTextview;
    /**
     * Despite its name, this view receives history.token, and its row is hidden when the token is
     * empty.
     */
    @BindView(R.id.token_category_textview)
    TextView tokenTransDescTextview;
    /**
     * Read once from the Intent in onCreate; the repeat button's click listener sends this same
     * reference on to the next activity.
     */
    WalletHistotyAdapter.History history;
    /**
     * Each row layout here pairs with the separator View of the same position in the next
     * declaration, and the two are always hidden together.
     */
    LinearLayout originalTransRefLayout,
            originalTransAmount,
            originalTransCateogrydey,
            transTranstypLayout,
            transProductLayout,
            transDescriptionLayout,
    currentbalanceLayout,commisionEarnedLayout,
            tokenMainLayout,descriptionLayout;
    View originalTransRefView,
            originalTransAmountView,
            originalTransCateogryView,
            transTranstypView,
            transProductView,
            transDescriptionView,
            currentbalanceView,commisionEarnedView,tokenView,
            descriptionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trans_history);

        // A missing extra goes to the else branch, which calls finish(), so none of the fields
        // below are set up.
        if (getIntent().hasExtra(EXTRA_HISTORY)) {
            history = (WalletHistotyAdapter.History) getIntent().getSerializableExtra(EXTRA_HISTORY);
            Log.d(EXTRA_HISTORY, "onCreate: " + history.toString() + " ");

            // Must follow setContentView, because the binder resolves ids in the window's view
            // tree; binding before inflation would fail the required-view lookups.
            ButterKnife.bind(this);


            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            //layouts and views initializations
            originalTransRefLayout = findViewById(R.id.originalTransRefLayout);
            originalTransRefView = findViewById(R.id.originalTransRefView);

            originalTransAmount = findViewById(R.id.orignalTransAmountLayout);
            originalTransAmountView = findViewById(R.id.orignalTransAmountView);

            originalTransCateogrydey = findViewById(R.id.originalTransCategoryLayout);
            originalTransCateogryView = findViewById(R.id.originalTransCategoryView);

            transTranstypLayout = findViewById(R.id.originalTransTypeLayout);
            transTranstypView = findViewById(R.id.originalTransTypeView);

            transProductLayout = findViewById(R.id.orignalProductLayout);
            transProductView = findViewById(R.id.orignalProductView);

            transDescriptionLayout = findViewById(R.id.originalTransDescpLayout);
            transDescriptionView = findViewById(R.id.originalTransDescpView);

            currentbalanceLayout = findViewById(R.id.currentbalanceLayout);
            currentbalanceView = findViewById(R.id.currentbalanceView);

            commisionEarnedLayout = findViewById(R.id.commisionEarnedLayout);
            commisionEarnedView = findViewById(R.id.commisionEarnedView);

            tokenMainLayout = findViewById(R.id.tokenMainLayout);
            tokenView = findViewById(R.id.tokenView);

            descriptionLayout =findViewById(R.id.descriptionLayout);
            descriptionView = findViewById(R.id.description_view);


            // A purchase gets the fixed title "Purchase"; every other entry uses its product name
            // as the title.
            if (history.isPurchase())
                historyTranTypeTitle.setText("Purchase");
            else
                historyTranTypeTitle.setText(history.product);

            historyAmountTextview.setText(history.amount);
            Log.i("Details", "onCreate: " + history.amount);
            // Only the text before the first space is kept, so "day time" shows as "day"; a date
            // with no space is shown whole.
            String[] dateString = history.date.split(" ");
            historyDateTextview.setText(dateString[0]);
            Log.i("Date", "processRecords_D: "+dateString[0]);
            historyProductTextview.setText(history.product);
            // A beneficiary that is empty or only whitespace shows as "None".
            historyRecipientTextview.setText(history.beneficiary.trim().isEmpty() ? "None" : history.beneficiary);
            historyTranReferenceText.setText(history.transactionReference);
            historyCommissionTextview.setText(history.commisionEarned);
            Log.i("Details", "onCreate: " + history.commisionEarned);
            historyhamountTextview.setText(" " + history.amount);
            // The hiding checks further down test raw length, not the trimmed value, so a
            // whitespace-only balance shows empty text but keeps its row visible.
            historyBalanceTextview.setText(history.balanceAfter.trim().isEmpty() ? "" : history.balanceAfter);
            Log.i("Details", "onCreate: " + history.balanceAfter);
            historyCategoryTextview.setText(history.category);
            historyDescreptionTextview.setText(history.transDescription);
            historyTransRefTextview.setText(history.originalTransRef);
            historyTransAmountTextview.setText(history.originalTransAmt.trim().isEmpty() ? "" : history.originalTransAmt);
            historyTransCatTextview.setText(history.originalTransCat);
            Log.e("history.type", "onCreate: " + history.type);
            historyTransTypeTextview.setText(history.type);
            historyTransProductTextview.setText(history.originalTransProduct);
            historyTransDescTextview.setText(history.originalTransDesc);
            tokenTransDescTextview.setText(history.token);



            // Each block from here on hides a row's layout and its separator when the backing
            // field is null or has zero length, so the screen lists only the fields the entry
            // actually carries.
            if (history.originalTransAmt == null||history.originalTransAmt.length()<1) {
              originalTransAmount.setVisibility(View.GONE);
              originalTransAmountView.setVisibility(View.GONE);
            }
            if (history.commisionEarned == null||history.commisionEarned.length()<1) {
                commisionEarnedLayout.setVisibility(View.GONE);
                commisionEarnedView.setVisibility(View.GONE);
            }
            if (history.balanceAfter == null||history.balanceAfter.length()<1) {
                currentbalanceLayout.setVisibility(View.GONE);
                currentbalanceView.setVisibility(View.GONE);
            }

            if (history.originalTransCat == null||history.originalTransCat.length()<1) {
                originalTransCateogrydey.setVisibility(View.GONE);
                originalTransCateogryView.setVisibility(View.GONE);
            }

            if (history.balanceAfter == null||history.balanceAfter.length()<1) {
                currentbalanceLayout.setVisibility(View.GONE);
                currentbalanceView.setVisibility(View.GONE);
            }
            if (history.originalTransRef == null||history.originalTransRef.length()<1) {
                originalTransRefLayout.setVisibility(View.GONE);
                originalTransRefView.setVisibility(View.GONE);
            }
            if (history.type == null||history.type.length()<1) {
                transTranstypLayout.setVisibility(View.GONE);
                transTranstypView.setVisibility(View.GONE);
            }

            if (history.originalTransProduct == null||history.originalTransProduct.length()<1) {
                transProductLayout.setVisibility(View.GONE);
                transProductView.setVisibility(View.GONE);
            }

            if (history.originalTransDesc == null||history.originalTransDesc.length()<1) {
                transDescriptionLayout.setVisibility(View.GONE);
                transDescriptionView.setVisibility(View.GONE);
            }

            if (history.token == null||history.token.length()<1) {
                tokenMainLayout.setVisibility(View.GONE);
                tokenView.setVisibility(View.GONE);
            }
            if (history.transDescription == null||history.transDescription.length()<1) {
                descriptionLayout.setVisibility(View.GONE);
                descriptionView.setVisibility(View.GONE);
            }

            // A purchase can be made again (RepeatTransactionActivity).
            View repeatButton = findViewById(R.id.repeatButton);
            // The button stays GONE for non-purchase entries, so its listener is never reachable
            // for them.
            repeatButton.setVisibility(history.isPurchase() ? View.VISIBLE : View.GONE);
            // The History goes out under RepeatTransactionActivity's own EXTRA_HISTORY key, not
            // this class's key.
            repeatButton.setOnClickListener(v -> startActivity(new Intent(this, RepeatTransactionActivity.class).putExtra(RepeatTransactionActivity.EXTRA_HISTORY, history)));

        } else {
            finish();
        }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // android.R.id.home is the toolbar up arrow enabled in onCreate; returning true marks the
        // item as handled, and any other item falls through to the superclass.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
