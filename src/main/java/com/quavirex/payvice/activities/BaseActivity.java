package com.quavirex.payvice.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quavirex.payvice.R;
import com.quavirex.payvice.securestorage.SecureStorage;
import com.quavirex.payvice.util.Helper;

/**
 * Base of the app's screens: a fragment area (R.id.container), the signed-in user's id, device id
 * and location, and the referral invites (share a link or show it as a QR code).
 */
public class BaseActivity extends AppCompatActivity {

    protected FragmentManager fm;
    protected FragmentTransaction ft;
    String userId;
    String imei;
    String locationData = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fm = getSupportFragmentManager();
        userId = SecureStorage.retrieve(Helper.USER_ID, "");
        imei = SecureStorage.retrieve(Helper.IMEI, "");
    }

    /** Shows the fragment in R.id.container, keeping the one before it on the back stack. */
    public void loadFragment(Fragment fragment) {
        ft = fm.beginTransaction();
        ft.replace(R.id.container, fragment, fragment.getClass().getSimpleName());
        ft.addToBackStack(fragment.getClass().getSimpleName());
        ft.commit();
    }

    /** The invitation text: the app's name and a link carrying the user's id as referral code. */
    protected String getReferralText() {
        return getString(R.string.app_name) + ": sign up with my referral code " + userId
                + " https://vas.vendor.example/register?ref=" + userId;
    }

    public void sendFacebookInvite() {
        Intent share = shareIntent();
        share.setPackage("com.facebook.katana");
        if (share.resolveActivity(getPackageManager()) != null) startActivity(share);
        else sendGoogleAppInvite();
    }

    public void sendGoogleAppInvite() {
        startActivity(Intent.createChooser(shareIntent(), "Invite a friend"));
    }

    public void showReferralQrDialog() {
        try {
            ImageView image = new ImageView(this);
            image.setImageBitmap(Helper.toBitmap(new QRCodeWriter().encode(userId, BarcodeFormat.QR_CODE, 400, 400)));
            new AlertDialog.Builder(this).setTitle("My referral code").setView(image)
                    .setPositiveButton(android.R.string.ok, null).show();
        } catch (Exception e) {
            Helper.showInfoDialog(this, "Error", "Could not make the QR code");
        }
    }

    private Intent shareIntent() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, getReferralText());
        return share;
    }
}
