// Stand-in for the VAS REST backend's internet (Smile), JAMB e-PIN and LCC toll endpoints: customers,
// candidates and toll accounts from data/smile.json, jamb.json and lcc.json; payments debit the wallet.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SmileJambLccRoutes {
    private static final SecureRandom RANDOM = new SecureRandom();

    public static void register(VasServer server) {
        jamb(server);
        lcc(server);
        smile(server);
    }

    static void jamb(VasServer server) {
        JsonObject data = VasServer.data("jamb.json");
        JsonObject services = data.getAsJsonObject("services"), candidates = data.getAsJsonObject("candidates");
        Map<String, JsonObject> purchases = new ConcurrentHashMap<>(); // confirmation code -> last purchase
        server.route("v1/jamb/service/lookup", req -> {
            LoginRoutes.authorize(server, req);
            String service = str(req.json(), "service");
            JsonObject s = services.getAsJsonObject(service);
            if (s == null) throw refused(400, "99", "Unknown JAMB service " + service);
            JsonObject inner = new JsonObject();
            inner.addProperty("product", s.get("product").getAsString());
            inner.addProperty("sellingPrice", s.get("sellingPrice").getAsString());
            inner.addProperty("service", service);
            inner.addProperty("type", "epin");
            JsonObject d = new JsonObject();
            d.add("data", inner);
            d.addProperty("date", now());
            d.addProperty("productCode", s.get("productCode").getAsString());
            d.addProperty("responseCode", "00");
            d.addProperty("status", 1);
            return answer("00", s.get("product").getAsString() + " is available at N" + s.get("sellingPrice").getAsString(), d);
        });
        server.route("v1/jamb/candidate/validate", req -> {
            LoginRoutes.authorize(server, req);
            JsonObject detail = candidate(candidates, str(req.json(), "confirmationCode"));
            JsonObject d = new JsonObject();
            d.add("detail", detail);
            d.addProperty("error", false);
            d.addProperty("message", "Candidate found");
            d.addProperty("responseCode", "00");
            return answer("00", "Confirmation code is valid for " + detail.get("FirstName").getAsString() + " " + detail.get("Surname").getAsString(), d);
        });
        server.route("v1/jamb/pin/purchase", req -> {
            JsonObject agent = LoginRoutes.authorize(server, req);
            JsonObject body = req.json();
            String code = str(body, "confirmationCode"), service = str(body, "service");
            JsonObject candidate = candidate(candidates, code);
            JsonObject s = services.getAsJsonObject(service);
            if (s == null || !s.get("productCode").getAsString().equals(str(body, "productCode"))) throw refused(400, "99", "Unknown JAMB product");
            double price = Double.parseDouble(s.get("sellingPrice").getAsString());
            JsonObject record = debit(server, agent, price, body, "JAMB " + service, code);
            String pin = digits(12);
            record.addProperty("epin", pin);
            JsonObject detail = candidate.deepCopy();
            detail.addProperty("Amount", (int) price);
            detail.addProperty("PIN", pin);
            detail.addProperty("ErrorMessage", "");
            JsonObject d = new JsonObject();
            d.addProperty("amount", s.get("sellingPrice").getAsString());
            d.addProperty("clientReference", str(body, "clientReference"));
            d.addProperty("date", now());
            d.add("detail", detail);
            d.addProperty("error", false);
            d.addProperty("message", "E-PIN generated");
            d.addProperty("reference", record.get("reference").getAsString());
            d.addProperty("responseCode", "00");
            d.addProperty("sequence", record.get("reference").getAsString());
            d.addProperty("type", service);
            d.addProperty("phone", str(body, "customerPhoneNumber"));
            purchases.put(code, d);
            return answer("00", "Transaction successful", d);
        });
        server.route("v1/jamb/transaction/requery", req -> {
            LoginRoutes.authorize(server, req);
            JsonObject body = req.json();
            String code = str(body, "confirmationCode");
            JsonObject p = purchases.get(code);
            if (p == null || !p.get("phone").getAsString().equals(str(body, "customerPhoneNumber"))) {
                throw refused(404, "25", "No e-PIN purchase found for confirmation code " + code);
            }
            JsonObject d = p.deepCopy();
            d.addProperty("status", 1);
            d.addProperty("message", "E-PIN retrieved");
            return answer("00", "Requery successful", d);
        });
    }

    static void lcc(VasServer server) {
        JsonObject accounts = VasServer.data("lcc.json").getAsJsonObject("accounts");
        Map<String, String> productCodes = new ConcurrentHashMap<>(); // product code issued by a lookup -> account
        server.route("v1/vas/lcc/validation", req -> {
            LoginRoutes.authorize(server, req);
            String account = str(req.json(), "account");
            JsonObject a = accounts.getAsJsonObject(account);
            if (a == null) throw refused(400, "25", "Invalid LCC account number " + account);
            String productCode = "LCC-" + digits(10);
            productCodes.put(productCode, account);
            JsonObject d = a.deepCopy();
            d.addProperty("custReference", account);
            d.addProperty("error", false);
            d.addProperty("message", "Account validated");
            d.addProperty("productCode", productCode);
            d.addProperty("responseCode", "00");
            d.addProperty("status", 1);
            return answer("00", "Account validated", d);
        });
        server.route("v1/vas/lcc/payment", req -> {
            JsonObject agent = LoginRoutes.authorize(server, req);
            JsonObject body = req.json();
            String account = productCodes.get(str(body, "productCode"));
            if (account == null) throw refused(400, "25", "Validate the LCC account first");
            double amount = amount(str(body, "amount"));
            JsonObject record = debit(server, agent, amount, body, "LCC Toll", account);
            JsonObject a = accounts.getAsJsonObject(account);
            JsonObject d = new JsonObject();
            d.addProperty("account", account);
            d.addProperty("amount", (int) amount);
            d.addProperty("channel", "MOBILE");
            d.addProperty("clientReference", str(body, "clientReference"));
            d.addProperty("date", now());
            d.addProperty("description", "LCC toll top-up");
            d.addProperty("error", false);
            d.addProperty("message", "Toll account credited with N" + (int) amount);
            d.addProperty("name", a.get("firstName").getAsString() + " " + a.get("lastName").getAsString());
            d.addProperty("receipt_no", record.get("reference").getAsString());
            d.addProperty("reference", record.get("reference").getAsString());
            d.addProperty("responseCode", "00");
            d.addProperty("sequence", record.get("reference").getAsString());
            d.addProperty("transactionID", "LCC" + record.get("reference").getAsString());
            d.addProperty("type", "toll");
            return answer("00", "Transaction successful", d);
        });
    }

    static void smile(VasServer server) {
        JsonObject data = VasServer.data("smile.json");
        JsonObject customers = data.getAsJsonObject("customers");
        JsonArray bundles = data.getAsJsonArray("bundles");
        Map<String, String> productCodes = new ConcurrentHashMap<>(); // product code issued by a validation -> account
        server.route("v1/vas/internet/validation", req -> {
            LoginRoutes.authorize(server, req);
            String account = str(req.json(), "account");
            JsonObject c = customers.getAsJsonObject(account);
            if (c == null) throw refused(400, "25", "Invalid Smile account " + account);
            String productCode = "SMILE-" + digits(10);
            productCodes.put(productCode, account);
            JsonObject d = new JsonObject();
            d.addProperty("error", false);
            d.addProperty("message", "Customer found");
            d.addProperty("customerName", c.get("customerName").getAsString());
            d.addProperty("responseCode", "00");
            d.addProperty("description", "Smile account " + account);
            d.addProperty("productCode", productCode);
            return answer("00", "Customer found", d);
        });
        server.route("v1/vas/internet/bundles", req -> {
            LoginRoutes.authorize(server, req);
            String account = str(req.json(), "account");
            if (customers.getAsJsonObject(account) == null) throw refused(400, "25", "Invalid Smile account " + account);
            JsonObject d = new JsonObject();
            d.addProperty("error", false);
            d.addProperty("message", bundles.size() + " bundles");
            d.add("bundles", bundles);
            return answer("00", "Bundles retrieved", d);
        });
        server.route("v1/vas/internet/subscription", req -> {
            JsonObject agent = LoginRoutes.authorize(server, req);
            JsonObject body = req.json();
            String account = productCodes.get(str(body, "productCode"));
            if (account == null) throw refused(400, "25", "Validate the Smile account first");
            JsonObject bundle = null;
            double amount;
            if (body.has("code")) {
                for (JsonElement b : bundles) {
                    if (b.getAsJsonObject().get("code").getAsString().equals(str(body, "code"))) bundle = b.getAsJsonObject();
                }
                if (bundle == null) throw refused(400, "25", "Unknown Smile bundle " + str(body, "code"));
                amount = bundle.get("price").getAsDouble();
            } else {
                amount = amount(str(body, "amount"));
            }
            JsonObject record = debit(server, agent, amount, body, bundle == null ? "Smile Top-up" : "Smile " + bundle.get("name").getAsString(), account);
            JsonObject d = new JsonObject();
            d.addProperty("error", false);
            d.addProperty("message", (bundle == null ? "Top-up of N" + (int) amount : bundle.get("name").getAsString() + " bundle") + " applied to " + account);
            d.addProperty("transactionID", "SML" + record.get("reference").getAsString());
            d.addProperty("reference", record.get("reference").getAsString());
            d.addProperty("responseCode", "00");
            d.addProperty("bundle", bundle == null ? "" : bundle.get("name").getAsString());
            d.addProperty("amount", String.valueOf((int) amount));
            return answer("00", "Transaction successful", d);
        });
    }

    private static JsonObject candidate(JsonObject candidates, String code) {
        JsonObject c = code == null ? null : candidates.getAsJsonObject(code);
        if (c == null) throw refused(400, "25", "Invalid confirmation code " + code);
        return c.deepCopy();
    }

    private static JsonObject debit(VasServer server, JsonObject agent, double amount, JsonObject body, String product, String beneficiary) {
        try {
            return CardDebitRoutes.Wallet.debit(server, agent, amount, str(body, "pin"), product, beneficiary);
        } catch (CardDebitRoutes.Wallet.Refused e) {
            throw refused(400, "51", e.getMessage());
        }
    }

    private static double amount(String text) {
        try {
            return Double.parseDouble(text);
        } catch (RuntimeException e) {
            throw refused(400, "13", "Invalid amount " + text);
        }
    }

    private static VasServer.Failure refused(int status, String code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("responseCode", code);
        body.addProperty("message", message);
        return new VasServer.Failure(status, body);
    }

    private static JsonObject answer(String code, String message, JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("responseCode", code);
        answer.addProperty("message", message);
        answer.add("data", data);
        return answer;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static String digits(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) s.append(RANDOM.nextInt(10));
        return s.toString();
    }

    private static String now() {
        return new SimpleDateFormat("dd MMMM, yyyy hh:mm:ss a").format(new Date());
    }
}
