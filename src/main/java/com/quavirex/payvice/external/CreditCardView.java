/*
 * A card-face view built entirely in code as a vertical stack of a logo image followed by number,
 * holder, expiry and CVV text lines. The setters write to those lines, and the getters read the
 * displayed text back. setCardNumber also picks the scheme logo from the number with its spaces
 * removed, and setCardExpiry normalises four run-together digits to MM/YY.
 */
package com.quavirex.payvice.external;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The face of a bank card: scheme logo, number, holder, expiry and CVV as they are set. */
public class CreditCardView extends LinearLayout {

    private final ImageView logo;
    private final TextView number, holder, expiry, cvv;

    public CreditCardView(Context context) {
        this(context, null);
    }

    public CreditCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.rgb(0x1E, 0x3A, 0x5F));
        // This converts 16 dp to pixels. At density 2 the padding is 32 px and the logo is 96 by
        // 64 px.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        logo = new ImageView(context);
        addView(logo, new LayoutParams(pad * 3, pad * 2));
        // The order of the line calls is the top-to-bottom order of the text lines, since each
        // call appends a view.
        number = line(context, 20f);
        holder = line(context, 14f);
        expiry = line(context, 14f);
        cvv = line(context, 14f);
        cvv.setGravity(Gravity.END);
    }

    private TextView line(Context context, float size) {
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setTextSize(size);
        addView(text);
        return text;
    }

    public void setCardNumber(String cardNumber) {
        number.setText(cardNumber);
        // Spaces are stripped before CardUtils.getCardLogo looks up the logo. A null number or a
        // result of -1 clears the logo image instead of leaving the previous one.
        int mii = cardNumber == null ? -1 : CardUtils.getCardLogo(cardNumber.replace(" ", ""));
        if (mii != -1) logo.setImageResource(mii);
        else logo.setImageDrawable(null);
    }

    public String getCardNumber() {
        return number.getText().toString();
    }

    public void setCardHolderName(String name) {
        holder.setText(name);
    }

    public String getCardHolderName() {
        return holder.getText().toString();
    }

    /** Takes "MM/YY", or month and year run together ("1230"). */
    public void setCardExpiry(String cardExpiry) {
        // Only a four-character value without a slash is reformatted, so "1230" becomes "12/30".
        // Any other input, including null, is shown as given.
        if (cardExpiry != null && cardExpiry.length() == 4 && !cardExpiry.contains("/")) {
            cardExpiry = cardExpiry.substring(0, 2) + "/" + cardExpiry.substring(2);
        }
        expiry.setText(cardExpiry);
    }

    public String getExpiry() {
        // This returns the displayed text, so an expiry set as "1230" reads back as "12/30".
        return expiry.getText().toString();
    }

    public void setCVV(String cvvText) {
        cvv.setText(cvvText);
    }

    public String getCVV() {
        return cvv.getText().toString();
    }
}
