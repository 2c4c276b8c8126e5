/*
 * Shows a hosted payment button in a WebView. The requested amount is placed into an HTML snippet
 * that loads the gateway's script, and the configured gateway URL serves as the page's base.
 */
package com.quavirex.payvice.transfer

import android.os.Bundle
import android.text.TextUtils
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.quavirex.payvice.R
import com.quavirex.payvice.util.Prefs

class InterswitchWebActivity : AppCompatActivity(){

    var baseUrl = Prefs.setting("interswitch_url", "https://paymentgateway.interswitchgroup.com");

    private val mAmount : String by lazy {
        intent.getStringExtra("amount")
    }

    /**
     * The amount is HTML-encoded so that quotes or angle brackets in it cannot break out of the
     * attribute value.
     */
    fun result(mAmount: String): String {
        return "<a data-isw-payment-button data-isw-ref='ISW_REF_PLACEHOLDER'>\n" +
                "  <script type='text/javascript' \n" +
                "    src='https://paymentgateway.interswitchgroup.com/paymentgateway/public/js/webpay.js'\n" +
                "    data-isw-trans-amount='${TextUtils.htmlEncode(mAmount)}'\n" +
                "    data-isw-customer-ref=''\n" +
                "    data-isw-customer-callback='customCallback'>\n" +
                "  </script>\n" +
                "</a>"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.webview)

        val wv: WebView = findViewById(R.id.webView)
        // JavaScript has to be enabled for the embedded gateway script to run; DOM storage is
        // switched on alongside it.
        wv.settings.domStorageEnabled = true

        wv.settings.javaScriptEnabled = true
        wv.loadDataWithBaseURL(baseUrl, result(intent.getStringExtra("amount")), "text/html", "utf-8", null)
    }

     fun getResponse(response: String) {

    }
}
