// Stand-in for the VAS backend's NQR side: merchant QR code validation and payment (v1/vas/nqr/scan/*).
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Merchants' QR codes come from data/nqr.json. Both calls need the agent's token and signature
 * (LoginRoutes.authorize). A validation answers the merchant of a known QR code, with its
 * sub-merchant number as productCode (which the payment sends back) and its amount ("0" for a
 * static code: the agent types it). A payment checks the amount (a dynamic code's own amount),
 * the PIN and the balance, debits the wallet (CardDebitRoutes.Wallet), records the payment and
 * answers its reference. Refusals are HTTP 400 {responseCode, message} (a payment's also carries
 * data {error: true}, which the app shows as a declined status).
 */
public final class NqrRoutes {
    private NqrRoutes() {
    }

    public static void register(VasServer server) {
        JsonObject data = VasServer.data("nqr.json");
        server.route("v1/vas/nqr/scan/validate", request -> validate(server, data, request));
        server.route("v1/vas/nqr/scan/payment", request -> pay(server, data, request));
    }

    private static JsonObject validate(VasServer server, JsonObject data, VasServer.Request request) throws Exception {
        LoginRoutes.authorize(server, request);
        String qrCode = str(request.json(), "qrCode").trim();
        JsonObject merchant = find(data, "qrCode", qrCode);
        if (merchant == null) throw refusal("Invalid NQR code: no merchant is registered for it", false);
        JsonObject answer = new JsonObject();
        for (String field : new String[]{"merchantName", "merchantNumber", "subMerchantName", "subMerchantNo", "qrType", "qrCategory", "dynamicOrderNo", "amount", "qrCode"}) {
            answer.addProperty(field, str(merchant, field));
        }
        answer.addProperty("productCode", str(merchant, "subMerchantNo"));
        answer.addProperty("date", now());
        answer.addProperty("error", false);
        answer.addProperty("message", "Merchant found");
        return CableRoutes.reply("QR code validated", answer);
    }

    private static JsonObject pay(VasServer server, JsonObject data, VasServer.Request request) throws Exception {
        JsonObject agent = LoginRoutes.authorize(server, request);
        JsonObject body = request.json();
        JsonObject merchant = find(data, "subMerchantNo", str(body, "productCode"));
        if (merchant == null) throw refusal("Unknown merchant " + str(body, "productCode") + ", scan the QR code again", true);
        double amount;
        try {
            amount = Double.parseDouble(str(body, "amount"));
        } catch (NumberFormatException e) {
            throw refusal("Invalid amount " + str(body, "amount"), true);
        }
        double fixed = Double.parseDouble(str(merchant, "amount"));
        if (fixed > 0 && amount != fixed) throw refusal("This QR code is for ₦" + str(merchant, "amount") + " only", true);
        JsonObject sale;
        try {
            sale = CardDebitRoutes.Wallet.debit(server, agent, amount, str(body, "pin"), "NQR", str(merchant, "subMerchantNo"));
        } catch (CardDebitRoutes.Wallet.Refused refused) {
            throw refusal(refused.getMessage(), true);
        }
        sale.addProperty("merchant", str(merchant, "merchantName"));
        sale.addProperty("clientReference", str(body, "clientReference"));
        String reference = sale.get("reference").getAsString();
        JsonObject answer = new JsonObject();
        answer.addProperty("date", now());
        answer.addProperty("error", false);
        answer.addProperty("orderNo", str(merchant, "dynamicOrderNo"));
        answer.addProperty("beneficiaryAccountName", str(merchant, "subMerchantName"));
        answer.addProperty("beneficiaryAccountNumber", str(merchant, "subMerchantNo"));
        answer.addProperty("transactionLocation", str(body, "gps"));
        answer.addProperty("amountPaid", str(body, "amount"));
        answer.addProperty("clientReference", str(body, "clientReference"));
        answer.addProperty("paymentReference", "NQR" + reference);
        answer.addProperty("reference", reference);
        answer.addProperty("sequence", reference);
        answer.addProperty("responseCode", "00");
        answer.addProperty("message", "Approved");
        return CableRoutes.reply("Paid ₦" + str(body, "amount") + " to " + str(merchant, "subMerchantName"), answer);
    }

    private static VasServer.Failure refusal(String message, boolean payment) {
        JsonObject body = new JsonObject();
        body.addProperty("responseCode", "400");
        body.addProperty("message", message);
        if (payment) {
            JsonObject data = new JsonObject();
            data.addProperty("error", true);
            data.addProperty("responseCode", "400");
            data.addProperty("message", message);
            body.add("data", data);
        }
        return new VasServer.Failure(400, body);
    }

    private static JsonObject find(JsonObject data, String field, String value) {
        for (JsonElement e : data.getAsJsonArray("merchants")) {
            JsonObject merchant = e.getAsJsonObject();
            if (str(merchant, field).equals(value)) return merchant;
        }
        return null;
    }

    private static String str(JsonObject o, String field) {
        return o != null && o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
