/*
 * Shows the signed-in user's name, terminal ID and email, read from SecureStorage, and wires three
 * image buttons and the toolbar back arrow. onCreate inflates the layout, installs the toolbar as
 * the action bar, fills the text views and attaches click listeners. The listeners call
 * sendFacebookInvite, sendGoogleAppInvite, showReferralQrDialog and onBackPressed.
 */
package com.quavirex.payvice.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.quavirex.payvice.R;
import com.quavirex.payvice.securestorage.SecureStorage;
import com.quavirex.payvice.util.Helper;

public class Profile_Detail extends BaseActivity {

    ImageView imageView;
    TextView textView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any findViewById, since every view looked up below lives in this
        // layout.
        setContentView(R.layout.activity_profile__detail);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after the call above, so these two lines
        // must stay in this order.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);



        TextView mUsername = (TextView) findViewById(R.id.nav_header_username_profile);
        TextView mTerminalID = (TextView) findViewById(R.id.nav_header_terminal_id_profile);
        TextView mEmail = (TextView) findViewById(R.id.nav_header_user_email_profile);

        // An empty default means a missing value shows as blank text rather than null.
        mUsername.setText(SecureStorage.retrieve(Helper.USERNAME, ""));
        mTerminalID.setText(SecureStorage.retrieve(Helper.TERMINAL_ID, ""));
        mEmail.setText(SecureStorage.retrieve(Helper.USER_EMAIL, ""));



        ImageView mFacebook = (ImageView) findViewById(R.id.facebookShare);
        ImageView mButtonGoogle = (ImageView) findViewById(R.id.contactShare);
        ImageView mButtonQrCode = (ImageView) findViewById(R.id.barcodeShare);


        mFacebook.setOnClickListener( new View.OnClickListener() {



            //Sends a Facebook invite.
            @Override
            public void onClick(View v) {
                sendFacebookInvite();
            }

        });


        mButtonGoogle.setOnClickListener( new View.OnClickListener() {

            //Sends a Google app invite.
            @Override
            public void onClick(View v) {
                sendGoogleAppInvite();
            }

        });

        mButtonQrCode.setOnClickListener( new View.OnClickListener() {

            //Shows the referral QR code dialog.
            @Override
            public void onClick(View v) {
               showReferralQrDialog();
            }

        });

        // The up arrow enabled on the action bar above is routed to the same handling as the
        // system back button.
        toolbar.setNavigationOnClickListener( new View.OnClickListener() {
            //Handles the toolbar back navigation button
            @Override
            public void onClick(View v) {
                onBackPressed();
            }

        });





    }

}
