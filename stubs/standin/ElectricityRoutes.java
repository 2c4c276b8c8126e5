// Stand-in for the REST electricity endpoints (v1/vas/electricity/validation and payment) that
// ElectricityService calls, run inside VasServer.
package standin;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Validation looks the meter up in data/electricity.json under the company the request's service
 * code names and answers a productCode; payment takes that code, debits the agent's wallet (naira,
 * with the prepared PIN) through CardDebitRoutes.Wallet and answers the receipt, with a token the
 * stand-in makes for prepaid meters. Refusals are HTTP 400 {responseCode, message}.
 */
public final class ElectricityRoutes {
    /** The app's request codes (util.VasServices) to the company keys of the data file. */
    static final Map<String, String> COMPANIES = Map.of("IKEDC", "ikeja", "EKEDC", "eko", "IBEDC", "ibedc",
            "EEDC", "eedc", "AEDC", "abuja", "PHED", "phed", "KEDCO", "kano");
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final AtomicInteger SEQUENCE = new AtomicInteger(500000);
    /** Validated purchases by product code. */
    private final Map<String, JsonObject> validated = new ConcurrentHashMap<>();

    private ElectricityRoutes() {
    }

    public static void register(VasServer server) {
        JsonObject data = VasServer.data("electricity.json");
        ElectricityRoutes routes = new ElectricityRoutes();
        server.route("v1/vas/electricity/validation", request -> routes.validate(server, data, request));
        server.route("v1/vas/electricity/payment", request -> routes.pay(server, data, request));
    }

    private JsonObject validate(VasServer server, JsonObject data, VasServer.Request request) throws Exception {
        LoginRoutes.authorize(server, request);
        JsonObject body = request.json();
        String company = COMPANIES.get(LoginRoutes.str(body, "service"));
        String meter = LoginRoutes.str(body, "meterNo");
        if (company == null) throw refused("22", "Unknown service " + LoginRoutes.str(body, "service"));
        JsonObject customer = data.getAsJsonObject("meters").getAsJsonObject(company).getAsJsonObject(meter);
        if (customer == null) throw refused("22", "Invalid meter number " + meter);
        String productCode = "EL" + SEQUENCE.incrementAndGet();
        JsonObject purchase = new JsonObject();
        purchase.addProperty("company", company);
        purchase.addProperty("meter", meter);
        purchase.addProperty("accountType", LoginRoutes.str(body, "accountType"));
        purchase.addProperty("amount", LoginRoutes.str(body, "amount"));
        purchase.add("customer", customer);
        validated.put(productCode, purchase);

        JsonObject found = new JsonObject();
        found.addProperty("error", false);
        found.addProperty("name", customer.get("name").getAsString());
        found.addProperty("address", customer.get("address").getAsString());
        found.addProperty("meterNumber", meter);
        found.addProperty("accountNumber", meter);
        found.addProperty("tariff", customer.get("tariff").getAsString());
        found.addProperty("arrears", customer.get("arrears").getAsString());
        found.addProperty("customerType", LoginRoutes.str(body, "accountType"));
        found.addProperty("productCode", productCode);
        found.addProperty("responseCode", "00");
        return answer("00", "Customer found", found);
    }

    private JsonObject pay(VasServer server, JsonObject data, VasServer.Request request) throws Exception {
        JsonObject agent = LoginRoutes.authorize(server, request);
        JsonObject body = request.json();
        JsonObject purchase = validated.get(LoginRoutes.str(body, "productCode"));
        if (purchase == null || !key(purchase.get("company").getAsString()).equals(LoginRoutes.str(body, "service"))) {
            throw refused("10", "Please validate the meter number first");
        }
        double amount;
        try {
            amount = Double.parseDouble(purchase.get("amount").getAsString());
        } catch (NumberFormatException e) {
            throw refused("13", "Invalid amount");
        }
        String meter = purchase.get("meter").getAsString();
        JsonObject record;
        try {
            record = CardDebitRoutes.Wallet.debit(server, agent, amount, LoginRoutes.str(body, "pin"),
                    LoginRoutes.str(body, "service") + " " + purchase.get("accountType").getAsString(), meter);
        } catch (CardDebitRoutes.Wallet.Refused e) {
            throw refused("51", e.getMessage());
        }
        validated.remove(LoginRoutes.str(body, "productCode"));
        String company = purchase.get("company").getAsString();
        JsonObject customer = purchase.getAsJsonObject("customer");
        boolean prepaid = "prepaid".equals(purchase.get("accountType").getAsString());
        double rate = data.getAsJsonObject("tariffs").get(company).getAsDouble() / 100.0;

        JsonObject receipt = new JsonObject();
        receipt.addProperty("error", false);
        receipt.addProperty("amount", (int) amount);
        receipt.addProperty("account", meter);
        receipt.addProperty("accountNumber", meter);
        receipt.addProperty("name", customer.get("name").getAsString());
        receipt.addProperty("address", customer.get("address").getAsString());
        receipt.addProperty("tariff", customer.get("tariff").getAsString());
        receipt.addProperty("type", purchase.get("accountType").getAsString());
        receipt.addProperty("phone", LoginRoutes.str(body, "customerPhoneNumber"));
        receipt.addProperty("reference", record.get("reference").getAsString());
        receipt.addProperty("clientReference", LoginRoutes.str(body, "clientReference"));
        receipt.addProperty("sequence", String.valueOf(SEQUENCE.incrementAndGet()));
        receipt.addProperty("units", String.format(Locale.US, "%.2f", amount / rate));
        if (prepaid) {
            String token = token();
            JsonObject tokens = new JsonObject();
            tokens.addProperty("token1", token);
            tokens.addProperty("token1_desc", "Energy token");
            receipt.addProperty("token", token);
            receipt.addProperty("tokenList", tokens.toString());
            record.addProperty("token", token);
        }
        receipt.addProperty("responseCode", "00");
        record.addProperty("meter", meter);
        return answer("00", "Transaction Successful", receipt);
    }

    private static String key(String company) {
        for (Map.Entry<String, String> e : COMPANIES.entrySet()) if (e.getValue().equals(company)) return e.getKey();
        return null;
    }

    private static JsonObject answer(String code, String message, JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("responseCode", code);
        answer.addProperty("message", message);
        answer.add("data", data);
        return answer;
    }

    private static VasServer.Failure refused(String code, String message) {
        JsonObject data = new JsonObject();
        data.addProperty("description", message);
        return new VasServer.Failure(400, answer(code, message, data));
    }

    /** A 20-digit token in groups of four. */
    private static String token() {
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            if (i > 0 && i % 4 == 0) token.append('-');
            token.append(RANDOM.nextInt(10));
        }
        return token.toString();
    }
}
