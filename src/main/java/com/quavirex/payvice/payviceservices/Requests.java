/*
 * Sends TAMS web API requests as GET queries and turns the XML reply into a VasResult.
 * processRequest is the single path out: initUser and sendTransferRequest only build parameter
 * maps for it, and parse reads what comes back. No failure leaves processRequest as an exception;
 * network, empty-reply and parse errors all return a VasResult carrying a message for the user.
 */
package com.quavirex.payvice.payviceservices;

import android.content.Context;
import android.util.Log;

import com.dg.http.HttpRequest;
import com.quavirex.payvice.R;
import com.quavirex.payvice.commons.VasResult;
import com.quavirex.payvice.securestorage.SecureStorage;
import com.quavirex.payvice.util.Helper;
import com.quavirex.payvice.util.Prefs;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Requests to the TAMS web API: the parameters go out as a GET query, the answer is XML, either
 * {@code <tran><result/><message/><balance/><macros_tid/><key/></tran>} (result 0 = approved) or
 * {@code <errcode/><errmsg/>}.
 */
public class Requests {

    /** Sends one request. The address comes from the "tams_url" setting, with url as default. */
    public static VasResult processRequest(String url, Map<String, String> params) {
        // A stored setting wins over the resource string every caller passes, so all requests go
        // to the configured host once it is set.
        String target = Prefs.setting(Prefs.TAMS_URL, url);
        try {
            HttpRequest request = new HttpRequest(target, "GET");
            // Timeouts are in milliseconds: 90 s to connect, 60 s to read.
            request.setConnectTimeout(90000);
            request.setReadTimeout(60000);
            request.setParams(params);
            String response = request.getResponse().getResponseText();
            // An empty body gets its own message here because parse would otherwise fail on it and
            // fall to the generic error below.
            if (response.isEmpty()) return new VasResult("Server communication error. Please try again later.");
            return parse(response);
        } catch (Exception e) {
            // Any exception, including one thrown by parse on a reply without the expected
            // elements, is logged and turned into a result instead of reaching the caller.
            Log.d("tamsException", String.valueOf(e));
            return new VasResult("An error occurred. Please try again later");
        }
    }

    /** Looks a user up by id: the answer carries the wallet id (macros_tid) and the user key. */
    public static VasResult initUser(Context context, String code, String email, String imei, String location) {
        // No termid is sent here, unlike the wallet requests, since the user is not yet known to
        // the device.
        Map<String, String> params = new HashMap<>();
        params.put("action", "TAMS_USER_INIT");
        params.put("userid", code);
        params.put("email", email);
        params.put("imei", imei);
        params.put("location", location);
        return processRequest(context.getString(R.string.tams_url), params);
    }

    /**
     * Moves amount (naira) from the signed-in agent's wallet to the beneficiary's wallet id; pin is
     * the prepared (hashed) PIN. The answer's balance is the sender's new balance.
     */
    public static VasResult sendTransferRequest(Context context, String beneficiary, String amount, String pin) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "TAMS_WALLET_TRANSFER");
        // Both ids default to "" in secure storage, so before a login they go out empty.
        params.put("userid", SecureStorage.retrieve(Helper.USER_ID, ""));
        params.put("termid", SecureStorage.retrieve(Helper.TERMINAL_ID, ""));
        params.put("beneficiary", beneficiary);
        params.put("amount", amount);
        params.put("pin", pin);
        return processRequest(context.getString(R.string.tams_url), params);
    }

    static VasResult parse(String response) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // The reply is trimmed because the XML parser rejects whitespace before an XML
        // declaration.
        Element root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(response.trim()))).getDocumentElement();
        // Fields the reply does not carry keep the defaults of this result.
        VasResult result = new VasResult("");
        NodeList errors = root.getElementsByTagName("errmsg");
        // The error form is checked first and returns before the approved/declined decision; a
        // missing or non-numeric errcode throws, which processRequest turns into its generic
        // error.
        if (errors.getLength() > 0) {
            result.message = errors.item(0).getTextContent();
            result.resultCode = Integer.parseInt(root.getElementsByTagName("errcode").item(0).getTextContent().trim());
            return result;
        }
        // Only the direct children of the first tran are read; a reply with no tran makes this
        // call throw.
        NodeList fields = root.getElementsByTagName("tran").item(0).getChildNodes();
        for (int i = 0; i < fields.getLength(); i++) {
            Node field = fields.item(i);
            // Skips the whitespace text nodes between elements.
            if (field.getNodeType() != Node.ELEMENT_NODE) continue;
            String text = field.getTextContent();
            switch (field.getNodeName()) {
                case "result":
                    try {
                        result.resultCode = Integer.parseInt(text.trim());
                    } catch (NumberFormatException e) {
                        // An unreadable code becomes -1 so the reply is still parsed and ends up
                        // declined rather than failing as a whole.
                        result.resultCode = -1;
                    }
                    break;
                case "message": result.message = text; break;
                case "balance": result.balance = text; break;
                case "macros_tid": result.macrosTID = text; break;
                case "key": result.key = text; break;
            }
        }
        // Only a code of exactly 0 approves: " 0 " trims to 0 and is APPROVED, while "05" parses
        // to 5 and "x" becomes -1, both DECLINED.
        result.result = result.resultCode == 0 ? VasResult.Result.APPROVED : VasResult.Result.DECLINED;
        return result;
    }
}
