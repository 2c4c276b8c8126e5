/*
 * Opens a password-reset deep link in an in-app WebView with JavaScript enabled. The incoming URI
 * is loaded only when it is https on the expected host. The back key walks WebView history before
 * leaving, and the menu's finish item returns to LoginActivity. An ACTION_VIEW intent whose last
 * path segment is "connect" (matched without case) closes this screen and opens MainActivity, both
 * at creation and when a new intent arrives.
 */
package com.quavirex.payvice.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.quavirex.payvice.R;
import com.quavirex.payvice.login.LoginActivity;

public class ResetPassword extends AppCompatActivity {
WebView passwordResetWeb;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
         passwordResetWeb = findViewById(R.id.passwordResetWeb);
         Intent intent = getIntent();
         String action = intent.getAction();
         Uri data = intent.getData();
        Log.d("deeplink", "onCreate: " + data);

         // The custom client keeps link navigation inside this WebView.
         passwordResetWeb.setWebViewClient(new myWebClient());
         passwordResetWeb.getSettings().setJavaScriptEnabled(true);
         // Only the server's own reset link (as the manifest's filter names it) is loaded.
         if (data != null && "https".equals(data.getScheme()) && "vas.vendor.example".equals(data.getHost())) {
             // Appending an empty string passes the Uri's full string form to loadUrl.
             passwordResetWeb.loadUrl(data + "");
         }
         handleIntent(getIntent());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.reset_password, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.finish) {
            // finish does not stop the rest of this method, so the login screen still starts.
            finish();
            startActivity(new Intent(this, LoginActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is taken over only while the page has history. Otherwise the default back behavior
        // closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && passwordResetWeb.canGoBack()) {
            passwordResetWeb.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // super.onNewIntent does not replace getIntent(), so the new intent is seen only through
        // this call.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        String appLinkAction = intent.getAction();
        Uri appLinkData = intent.getData();
        if (Intent.ACTION_VIEW.equals(appLinkAction) && appLinkData != null) {
            String recipeId = appLinkData.getLastPathSegment();
            // For example, a link ending in /Connect matches and leaves for MainActivity, while
            // any other last segment keeps the reset page open.
            if ("connect".equalsIgnoreCase(recipeId)) {
                Uri appData = Uri.parse("content://com.recipe_app/recipe/").buildUpon()
                        .appendPath(recipeId).build();
                Log.d("deeplink", "handleIntent: " + appData.getHost() + " " + appData);
                finish();
                startActivity(new Intent(this, MainActivity.class));
            }

        }
    }

    /** Keeps the reset page's links inside the WebView instead of handing them to a browser. */
    static class myWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading the URL here means the system never hands the link to
            // another app.
            view.loadUrl(url);
            return true;
        }
    }
}
