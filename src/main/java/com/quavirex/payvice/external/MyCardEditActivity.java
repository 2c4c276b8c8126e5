/*
 * Collects a payment card's number, expiry, CVV and holder name on four ViewPager pages, and
 * mirrors each edit on a CreditCardView face. The pages come from a CardFragmentAdapter built from
 * the launching intent's extras, and they report back through onCardEntryEdit and
 * onCardEntryComplete. On Done, finishEntry reads every field back from the card view, not from
 * the pages. It checks the fields in page order and either returns them to the caller or jumps to
 * the first bad page with a toast.
 */
package com.quavirex.payvice.external;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.quavirex.payvice.R;

import java.util.Calendar;

/**
 * Card entry: number, expiry, CVV and holder name on four pages, shown on a card face as typed.
 * Done returns RESULT_OK with "card_holder_name", "card_number" (digits), "card_expiry" ("MM/YY")
 * and "card_cvv" once each is valid.
 */
public class MyCardEditActivity extends AppCompatActivity implements CardFragmentAdapter.ICardEntryCompleteListener {

    private CreditCardView cardView;
    private ViewPager pager;
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_edit);
        cardView = findViewById(R.id.credit_card_view);
        pager = findViewById(R.id.card_field_container_pager);
        nextButton = findViewById(R.id.next);
        CardFragmentAdapter adapter = new CardFragmentAdapter(getSupportFragmentManager(), getIntent().getExtras());
        adapter.setOnCardEntryCompleteListener(this);
        // A limit of 4 keeps every page's fragment alive while another page is shown, so text
        // typed on a page is still there when the user comes back to it.
        pager.setOffscreenPageLimit(4);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Page 3 is the last one (holder name), so only there does the button read Done;
                // the click handler below uses the same index to decide between moving on and
                // finishing.
                nextButton.setText(position == 3 ? R.string.card_done : R.string.card_next);
            }
        });
        findViewById(R.id.previous).setOnClickListener(v -> {
            if (pager.getCurrentItem() > 0) pager.setCurrentItem(pager.getCurrentItem() - 1);
        });
        nextButton.setOnClickListener(v -> {
            // On pages 0 to 2 Next only moves forward; validation runs only from the last page.
            if (pager.getCurrentItem() < 3) pager.setCurrentItem(pager.getCurrentItem() + 1);
            else finishEntry();
        });
    }

    @Override
    public void onCardEntryComplete(int currentPosition) {
        // A page that reports itself complete moves the pager on by one; completing the last page
        // does nothing, so the user still has to press Done.
        if (currentPosition < 3) pager.setCurrentItem(currentPosition + 1);
    }

    @Override
    public void onCardEntryEdit(int currentPosition, String text) {
        // The page index decides which card field the text goes to: 0 number, 1 expiry, 2 CVV, 3
        // name. The name is trimmed, and any other index is ignored.
        switch (currentPosition) {
            case 0: cardView.setCardNumber(text); break;
            case 1: cardView.setCardExpiry(text); break;
            case 2: cardView.setCVV(text); break;
            case 3: cardView.setCardHolderName(text.trim()); break;
        }
    }

    private void finishEntry() {
        // The number shown on the card view may contain spaces; they are removed before the length
        // check, and the result goes back to the caller digits only.
        String number = cardView.getCardNumber().replace(" ", "");
        String expiry = cardView.getExpiry();
        String cvv = cardView.getCVV();
        String name = cardView.getCardHolderName();
        // A number starting "5061" must have 19 characters and any other 16, so a 16-digit number
        // starting "5061" is refused.
        int length = number.startsWith("5061") ? 19 : 16;
        // The checks run in page order, so the pager lands on the first failing field even when
        // several fields are wrong.
        if (number.length() != length) {
            refuse(0, "Invalid card number");
        } else if (!validExpiry(expiry)) {
            refuse(1, "Invalid expiry date");
        } else if (!cvv.matches("\\d{3}")) {
            refuse(2, "Invalid CVV");
        } else if (name.isEmpty()) {
            refuse(3, "Enter the card holder's name");
        } else {
            Intent result = new Intent();
            result.putExtra("card_holder_name", name);
            result.putExtra("card_number", number);
            result.putExtra("card_expiry", expiry);
            result.putExtra("card_cvv", cvv);
            setResult(Activity.RESULT_OK, result);
            finish();
        }
    }

    /**
     * Moves the pager to the page of the bad field and explains the problem in a short toast; the
     * activity stays open.
     */
    private void refuse(int page, String message) {
        pager.setCurrentItem(page);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /** "MM/YY" with a real month, not before the current month. */
    static boolean validExpiry(String expiry) {
        // Anything but two digits, a slash and two digits fails here, before parseInt could throw.
        if (!expiry.matches("\\d{2}/\\d{2}")) return false;
        int month = Integer.parseInt(expiry.substring(0, 2));
        // The two-digit year is read as 2000 plus its value, so "27" becomes 2027.
        int year = 2000 + Integer.parseInt(expiry.substring(3));
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so 1 is added to compare with the 1-based month typed. A
        // card expiring in the current month still passes.
        int thisYear = now.get(Calendar.YEAR), thisMonth = now.get(Calendar.MONTH) + 1;
        return month >= 1 && month <= 12 && (year > thisYear || (year == thisYear && month >= thisMonth));
    }
}
