// Stand-in for the VAS backend's cable TV side: Multichoice (DSTV, GOTV; v2) and Startimes (v1) smart card validation and subscription.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Customers, bouquets and prices come from data/cable.json. Every call needs the agent's token and
 * signature (LoginRoutes.authorize). A validation answers the customer, the bouquets and (Multichoice)
 * the current plan to renew; the customer is then known by the productCode it answered (the
 * customer number), which the subscription sends back. A subscription checks the PIN and balance,
 * debits the wallet (CardDebitRoutes.Wallet), records the sale, moves the customer to the bouquet
 * bought and answers the reference. Refusals are HTTP 400 {responseCode, message}.
 */
public final class CableRoutes {
    private CableRoutes() {
    }

    public static void register(VasServer server) {
        JsonObject data = VasServer.data("cable.json");
        JsonObject multichoice = data.getAsJsonObject("multichoice");
        JsonObject startimes = data.getAsJsonObject("startimes");
        server.route("v2/vas/cabletv/validation", request -> multichoiceLookup(server, multichoice, request));
        server.route("v2/vas/cabletv/subscription", request -> multichoicePay(server, multichoice, request));
        server.route("v1/vas/cabletv/validation", request -> startimesLookup(server, startimes, request));
        server.route("v1/vas/cabletv/subscription", request -> startimesPay(server, startimes, request));
    }

    // ---- Multichoice ----

    private static JsonObject multichoiceLookup(VasServer server, JsonObject multichoice, VasServer.Request request) throws Exception {
        LoginRoutes.authorize(server, request);
        JsonObject body = request.json();
        String type = str(body, "type");
        JsonObject customer = find(multichoice.getAsJsonArray("customers"), "account", str(body, "account"));
        if (customer == null || !str(customer, "type").equalsIgnoreCase(type)) {
            throw refusal("Invalid " + type + " smartcard/IUC number " + str(body, "account"));
        }
        JsonArray bouquets = multichoice.getAsJsonObject("bouquets").getAsJsonArray(str(customer, "type"));
        JsonObject current = find(bouquets, "code", str(customer, "bouquet"));
        JsonObject item = new JsonObject();
        item.addProperty("code", str(current, "code"));
        item.addProperty("name", str(current, "name"));
        item.addProperty("price", Integer.parseInt(str(current, "amount")));
        JsonArray items = new JsonArray();
        items.add(item);
        JsonObject plan = new JsonObject();
        plan.addProperty("amount", Integer.parseInt(str(current, "amount")));
        plan.add("items", items);
        JsonObject renew = new JsonObject();
        renew.addProperty("currentBouquet", str(current, "name"));
        renew.add("currentPlan", plan);
        renew.addProperty("dueDate", str(customer, "dueDate"));
        renew.addProperty("hasDiscount", false);
        renew.addProperty("invoicePeriod", 1);
        renew.addProperty("outstandingAmount", str(current, "amount"));

        JsonObject answer = new JsonObject();
        answer.addProperty("account", str(customer, "account"));
        answer.addProperty("name", str(customer, "name"));
        answer.addProperty("customerNumber", str(customer, "customerNumber"));
        answer.addProperty("productCode", str(customer, "customerNumber"));
        answer.addProperty("bouquetCode", str(current, "code"));
        answer.add("bouquets", bouquets);
        answer.add("renew", renew);
        answer.addProperty("type", str(customer, "type"));
        answer.addProperty("error", false);
        answer.addProperty("message", "Customer found, due " + str(customer, "dueDate"));
        answer.addProperty("responseCode", "00");
        return reply("Validation successful", answer);
    }

    private static JsonObject multichoicePay(VasServer server, JsonObject multichoice, VasServer.Request request) throws Exception {
        JsonObject agent = LoginRoutes.authorize(server, request);
        JsonObject body = request.json();
        JsonObject customer = find(multichoice.getAsJsonArray("customers"), "customerNumber", str(body, "productCode"));
        if (customer == null) throw refusal("Unknown customer " + str(body, "productCode") + ", validate the smartcard again");
        JsonArray bouquets = multichoice.getAsJsonObject("bouquets").getAsJsonArray(str(customer, "type"));
        boolean renewal = body.has("renew") && body.get("renew").getAsBoolean();
        JsonObject bouquet = find(bouquets, "code", renewal ? str(customer, "bouquet") : str(body, "code"));
        if (bouquet == null) throw refusal("Unknown bouquet " + str(body, "code"));
        double price = Double.parseDouble(str(bouquet, "amount"));
        double amount = parse(str(body, "totalAmount"));
        if (amount < price) throw refusal("Amount " + str(body, "totalAmount") + " does not pay for " + str(bouquet, "name"));
        JsonObject sale;
        try {
            sale = CardDebitRoutes.Wallet.debit(server, agent, amount, str(body, "pin"), str(customer, "type"), str(customer, "account"));
        } catch (CardDebitRoutes.Wallet.Refused refused) {
            throw refusal(refused.getMessage());
        }
        synchronized (customer) {
            customer.addProperty("bouquet", str(bouquet, "code"));
        }
        sale.addProperty("bouquet", str(bouquet, "name"));
        String reference = sale.get("reference").getAsString();
        JsonObject answer = new JsonObject();
        answer.addProperty("account", str(customer, "account"));
        answer.addProperty("amount", String.valueOf((long) amount));
        answer.addProperty("bouquetCode", str(bouquet, "code"));
        answer.addProperty("bouquetName", str(bouquet, "name"));
        answer.addProperty("clientReference", str(body, "clientReference"));
        answer.addProperty("date", now());
        answer.addProperty("error", false);
        answer.addProperty("message", str(bouquet, "name") + (renewal ? " renewed" : " subscribed") + " for " + str(customer, "name"));
        answer.addProperty("ref", reference);
        answer.addProperty("reference", reference);
        answer.addProperty("responseCode", "00");
        answer.addProperty("sequence", reference);
        return reply("Transaction successful", answer);
    }

    // ---- Startimes ----

    private static JsonObject startimesLookup(VasServer server, JsonObject startimes, VasServer.Request request) throws Exception {
        LoginRoutes.authorize(server, request);
        JsonObject body = request.json();
        JsonObject customer = find(startimes.getAsJsonArray("customers"), "smartCardCode", str(body, "smartCardCode"));
        if (customer == null) throw refusal("Invalid Startimes smartcard number " + str(body, "smartCardCode"));
        JsonObject answer = new JsonObject();
        answer.addProperty("balance", String.valueOf(customer.get("balance").getAsInt()));
        answer.addProperty("bouquet", str(customer, "bouquet"));
        answer.add("bouquets", startimes.getAsJsonArray("bouquets"));
        answer.addProperty("description", "Startimes customer");
        answer.addProperty("error", false);
        answer.addProperty("message", "Customer found");
        answer.addProperty("name", str(customer, "name"));
        answer.addProperty("productCode", str(customer, "customerNumber"));
        answer.addProperty("responseCode", "00");
        answer.addProperty("smartCardCode", str(customer, "smartCardCode"));
        answer.addProperty("status", 1);
        return reply("Validation successful", answer);
    }

    /** A body with a bouquet and cycle buys that bundle; one without tops the card up by its amount. */
    private static JsonObject startimesPay(VasServer server, JsonObject startimes, VasServer.Request request) throws Exception {
        JsonObject agent = LoginRoutes.authorize(server, request);
        JsonObject body = request.json();
        JsonObject customer = find(startimes.getAsJsonArray("customers"), "customerNumber", str(body, "productCode"));
        if (customer == null) throw refusal("Unknown customer " + str(body, "productCode") + ", validate the smartcard again");
        boolean bundle = body.has("bouquet");
        String bouquetName = bundle ? str(body, "bouquet") : str(customer, "bouquet");
        double amount;
        if (bundle) {
            JsonObject bouquet = find(startimes.getAsJsonArray("bouquets"), "name", bouquetName);
            JsonElement price = bouquet == null ? null : bouquet.getAsJsonObject("cycles").get(str(body, "cycle"));
            if (price == null) throw refusal("Unknown bundle " + bouquetName + " " + str(body, "cycle"));
            amount = price.getAsDouble();
        } else {
            amount = parse(str(body, "amount"));
        }
        JsonObject sale;
        try {
            sale = CardDebitRoutes.Wallet.debit(server, agent, amount, str(body, "pin"), "STARTIMES", str(customer, "smartCardCode"));
        } catch (CardDebitRoutes.Wallet.Refused refused) {
            throw refusal(refused.getMessage());
        }
        synchronized (customer) {
            if (bundle) customer.addProperty("bouquet", bouquetName);
            else customer.addProperty("balance", customer.get("balance").getAsInt() + (int) amount);
        }
        sale.addProperty("bouquet", bouquetName);
        String reference = sale.get("reference").getAsString();
        JsonObject answer = new JsonObject();
        answer.addProperty("amount", (int) amount);
        answer.addProperty("bouquet", bouquetName);
        answer.addProperty("clientReference", str(body, "clientReference"));
        answer.addProperty("description", bundle ? bouquetName + " " + str(body, "cycle") + " bundle" : "Top-up");
        answer.addProperty("error", false);
        answer.addProperty("externalReference", "ST" + reference);
        answer.addProperty("message", (bundle ? bouquetName + " " + str(body, "cycle") : "Top-up of " + (int) amount) + " paid for " + str(customer, "name"));
        answer.addProperty("name", str(customer, "name"));
        answer.addProperty("transactionID", "ST" + reference);
        answer.addProperty("reference", reference);
        answer.addProperty("responseCode", "00");
        answer.addProperty("sequence", reference);
        answer.addProperty("smartCardCode", str(customer, "smartCardCode"));
        return reply("Transaction successful", answer);
    }

    // ---- helpers ----

    static JsonObject reply(String message, JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("responseCode", "00");
        reply.addProperty("message", message);
        reply.add("data", data);
        return reply;
    }

    private static VasServer.Failure refusal(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("responseCode", "400");
        body.addProperty("message", message);
        return new VasServer.Failure(400, body);
    }

    private static JsonObject find(JsonArray items, String field, String value) {
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            if (item.has(field) && item.get(field).getAsString().equals(value)) return item;
        }
        return null;
    }

    private static double parse(String amount) {
        try {
            return Double.parseDouble(amount);
        } catch (NumberFormatException e) {
            throw refusal("Invalid amount " + amount);
        }
    }

    private static String str(JsonObject o, String field) {
        return o != null && o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
