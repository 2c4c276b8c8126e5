// Stand-in for the VAS backend's airtime and data side (VTU top-up, airtime PIN vouchers, data bundles) on
// the REST API (v1/vas/...) and on the old stack's paths (vas/..., vas/card/...), run inside VasServer.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Products are named by network code + kind: MTNVTU, MTNPIN, MTNDATA (see data/airtime.json).
 * A sale checks the agent (REST: token + signature through LoginRoutes.authorize; old stack: the
 * client headers, user_id and terminal_id), the transaction PIN (the agent's prepared PIN hash),
 * the phone number and the amount, debits the wallet (naira; a card debit has credited it first), records the
 * transaction in server.transactions and answers the reference (and for a PIN, the voucher).
 * REST refusals are HTTP 400 {responseCode, message, data}; old-stack refusals HTTP 200 {error: true}.
 */
public final class AirtimeRoutes {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final AtomicInteger SEQUENCE = new AtomicInteger(500000);

    private AirtimeRoutes() {
    }

    /** A refused sale: the response code and the message the app shows. */
    static final class Refusal extends Exception {
        final String code;

        Refusal(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static void register(VasServer server) {
        JsonObject networks = VasServer.data("airtime.json").getAsJsonObject("networks");
        server.route("vas/vtu/purchase", request -> request.path.endsWith("v1/vas/vtu/purchase")
                ? restAirtime(server, networks, request) : oldAirtime(server, networks, request, false));
        server.route("vas/card/vtu/purchase", request -> oldAirtime(server, networks, request, true));
        server.route("vas/data/lookup", request -> request.path.endsWith("v1/vas/data/lookup")
                ? restLookup(server, networks, request) : oldLookup(networks, request));
        server.route("vas/data/subscribe", request -> request.path.endsWith("v1/vas/data/subscribe")
                ? restData(server, networks, request) : oldData(server, networks, request, false));
        server.route("vas/card/data/subscribe", request -> oldData(server, networks, request, true));
    }

    // ---- REST API ----

    private static JsonObject restAirtime(VasServer server, JsonObject networks, VasServer.Request request) throws Exception {
        JsonObject agent = LoginRoutes.authorize(server, request);
        JsonObject body = request.json();
        try {
            checkPin(agent, str(body, "pin"));
            JsonObject sale = airtime(server, networks, agent, str(body, "service"), str(body, "phone"), str(body, "amount"),
                    "card".equalsIgnoreCase(str(body, "paymentMethod")), str(body, "clientReference"));
            JsonObject pin = new JsonObject();
            for (String field : new String[]{"pin", "serial", "expiry", "dial"}) pin.addProperty(field, orNA(sale, field));
            pin.addProperty("message", sale.get("message").getAsString());
            pin.addProperty("amount", sale.get("amount").getAsString());
            JsonObject data = restData(sale);
            data.addProperty("clientReference", orNA(sale, "clientReference"));
            data.addProperty("ref", sale.get("reference").getAsString());
            data.add("response", pin);
            data.addProperty("sequence", sale.get("sequence").getAsString());
            data.addProperty("token", "");
            data.addProperty("value", sale.get("amount").getAsString());
            data.addProperty("reversal", false);
            return restReply("Transaction successful", data);
        } catch (Refusal refusal) {
            throw restRefusal(refusal);
        }
    }

    private static JsonObject restLookup(VasServer server, JsonObject networks, VasServer.Request request) throws Exception {
        LoginRoutes.authorize(server, request);
        String service = str(request.json(), "service");
        try {
            JsonObject network = network(networks, service, "DATA");
            JsonObject data = new JsonObject();
            data.addProperty("status", "1");
            data.addProperty("date", now());
            data.addProperty("responseCode", "00");
            data.addProperty("productCode", service);
            data.add("data", network.getAsJsonArray("plans"));
            return restReply("Successful", data);
        } catch (Refusal refusal) {
            throw restRefusal(refusal);
        }
    }

    private static JsonObject restData(VasServer server, JsonObject networks, VasServer.Request request) throws Exception {
        JsonObject agent = LoginRoutes.authorize(server, request);
        JsonObject body = request.json();
        try {
            checkPin(agent, str(body, "pin"));
            JsonObject sale = data(server, networks, agent, str(body, "service"), str(body, "code"), str(body, "phone"),
                    "card".equalsIgnoreCase(str(body, "paymentMethod")), str(body, "clientReference"));
            JsonObject data = restData(sale);
            data.addProperty("ref", sale.get("reference").getAsString());
            data.addProperty("description", sale.get("productName").getAsString());
            return restReply("Data subscription successful", data);
        } catch (Refusal refusal) {
            throw restRefusal(refusal);
        }
    }

    private static JsonObject restData(JsonObject sale) {
        JsonObject data = new JsonObject();
        data.addProperty("error", false);
        data.addProperty("message", sale.get("message").getAsString());
        data.addProperty("amount", sale.get("amount").getAsString());
        data.addProperty("date", sale.get("date").getAsString());
        data.addProperty("reference", sale.get("reference").getAsString());
        data.addProperty("transactionID", sale.get("transactionID").getAsString());
        data.addProperty("responseCode", "00");
        return data;
    }

    private static JsonObject restReply(String message, JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("responseCode", "00");
        reply.addProperty("message", message);
        reply.add("data", data);
        return reply;
    }

    private static VasServer.Failure restRefusal(Refusal refusal) {
        JsonObject data = new JsonObject();
        data.addProperty("error", true);
        data.addProperty("message", refusal.getMessage());
        data.addProperty("responseCode", refusal.code);
        JsonObject reply = LoginRoutes.failure(refusal.code, refusal.getMessage());
        reply.add("data", data);
        return new VasServer.Failure(400, reply);
    }

    // ---- old stack (PayviceServices / NetworkInteractor) ----

    private static JsonObject oldAirtime(VasServer server, JsonObject networks, VasServer.Request request, boolean byCard) {
        OldStackRoutes.checkClient(request);
        JsonObject body = request.json();
        try {
            JsonObject agent = oldAgent(server, body);
            JsonObject sale = airtime(server, networks, agent, str(body, "service"), str(body, "phone"), str(body, "amount"),
                    byCard, str(body, "clientReference"));
            JsonObject reply = oldReply(sale);
            reply.addProperty("service", sale.get("product").getAsString());
            for (String field : new String[]{"pin", "serial", "expiry"}) reply.addProperty(field, orNA(sale, field));
            return reply;
        } catch (Refusal refusal) {
            return oldRefusal(refusal);
        }
    }

    private static JsonObject oldLookup(JsonObject networks, VasServer.Request request) {
        OldStackRoutes.checkClient(request);
        String service = str(request.json(), "service");
        JsonObject reply = new JsonObject();
        try {
            JsonArray plans = new JsonArray();
            for (JsonElement e : network(networks, service, "DATA").getAsJsonArray("plans")) {
                JsonObject plan = e.getAsJsonObject();
                JsonObject old = new JsonObject();
                old.addProperty("Type", plan.get("type").getAsString());
                old.addProperty("Amount", plan.get("amount").getAsString());
                old.addProperty("Description", plan.get("description").getAsString());
                old.addProperty("Code", plan.get("code").getAsString());
                plans.add(old);
            }
            reply.addProperty("status", 1);
            reply.addProperty("error", false);
            reply.addProperty("message", "Successful");
            reply.addProperty("service", service);
            reply.add("data", plans);
            return reply;
        } catch (Refusal refusal) {
            return oldRefusal(refusal);
        }
    }

    private static JsonObject oldData(VasServer server, JsonObject networks, VasServer.Request request, boolean byCard) {
        OldStackRoutes.checkClient(request);
        JsonObject body = request.json();
        try {
            JsonObject agent = oldAgent(server, body);
            String code = str(body, "code");
            String service = code == null ? null : serviceOfPlan(networks, code);
            JsonObject sale = data(server, networks, agent, service, code, str(body, "phone"), byCard, str(body, "clientReference"));
            JsonObject reply = oldReply(sale);
            reply.addProperty("description", sale.get("productName").getAsString());
            return reply;
        } catch (Refusal refusal) {
            return oldRefusal(refusal);
        }
    }

    /** The agent named by user_id whose wallet is terminal_id, after its PIN is checked. */
    private static JsonObject oldAgent(VasServer server, JsonObject body) throws Refusal {
        JsonObject agent = server.agents.get(String.valueOf(str(body, "user_id")));
        if (agent == null || !LoginRoutes.wallet(agent).equals(str(body, "terminal_id"))) throw new Refusal("401", "Unknown agent");
        checkPin(agent, str(body, "pin"));
        return agent;
    }

    private static JsonObject oldReply(JsonObject sale) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 1);
        reply.addProperty("error", false);
        for (String field : new String[]{"message", "phone", "amount", "reference", "transactionID", "date"}) {
            reply.addProperty(field, sale.get(field).getAsString());
        }
        return reply;
    }

    private static JsonObject oldRefusal(Refusal refusal) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 0);
        reply.addProperty("error", true);
        reply.addProperty("message", refusal.getMessage());
        reply.addProperty("date", now());
        return reply;
    }

    // ---- the sales ----

    /** A VTU top-up (service ...VTU) or an airtime PIN voucher (service ...PIN). */
    private static JsonObject airtime(VasServer server, JsonObject networks, JsonObject agent, String service, String phone,
                                      String amountText, boolean byCard, String clientReference) throws Refusal {
        boolean voucher = service != null && service.endsWith("PIN");
        JsonObject network = network(networks, service, voucher ? "PIN" : "VTU");
        String number = phone(phone);
        double amount;
        try {
            amount = Double.parseDouble(amountText.trim());
        } catch (RuntimeException e) {
            throw new Refusal("13", "Invalid amount");
        }
        if (amount < 50) throw new Refusal("13", "The least amount is 50 Naira");
        String name = network.get("name").getAsString();
        JsonObject sale = sale(server, agent, voucher ? "Airtime PIN" : "Airtime", service,
                name + (voucher ? " Airtime PIN" : " Airtime"), number, amount, byCard, clientReference);
        String naira = sale.get("amount").getAsString();
        if (voucher) {
            String pin = digits(16);
            String dial = network.get("dial").getAsString();
            Calendar expiry = Calendar.getInstance();
            expiry.add(Calendar.YEAR, 1);
            sale.addProperty("pin", pin);
            sale.addProperty("serial", digits(12));
            sale.addProperty("expiry", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(expiry.getTime()));
            sale.addProperty("dial", dial.replace("PIN", pin));
            sale.addProperty("message", name + " N" + naira + " PIN: " + pin + ". Dial " + dial.replace("PIN", pin) + " to load");
        } else {
            sale.addProperty("message", name + " airtime of N" + naira + " sent to " + number);
        }
        return sale;
    }

    /** A data bundle: the plan named by code among the service's plans, at the plan's price. */
    private static JsonObject data(VasServer server, JsonObject networks, JsonObject agent, String service, String code,
                                   String phone, boolean byCard, String clientReference) throws Refusal {
        JsonObject network = network(networks, service, "DATA");
        JsonObject plan = null;
        for (JsonElement e : network.getAsJsonArray("plans")) {
            if (e.getAsJsonObject().get("code").getAsString().equals(code)) plan = e.getAsJsonObject();
        }
        if (plan == null) throw new Refusal("12", "Unknown data plan " + code);
        String number = phone(phone);
        String description = plan.get("description").getAsString();
        JsonObject sale = sale(server, agent, "Data", service, description, number,
                plan.get("amount").getAsDouble(), byCard, clientReference);
        sale.addProperty("message", description + " sent to " + number);
        return sale;
    }

    /** Debits the wallet (which a card payment has credited first) and records the transaction. */
    private static JsonObject sale(VasServer server, JsonObject agent, String category, String product, String productName,
                                   String phone, double amount, boolean byCard, String clientReference) throws Refusal {
        double balance;
        synchronized (agent) {
            balance = agent.get("balance").getAsDouble();
            if (balance < amount) throw new Refusal("51", "Insufficient wallet balance");
            balance -= amount;
            agent.addProperty("balance", balance);
        }
        String reference = "VTU" + SEQUENCE.incrementAndGet();
        JsonObject sale = new JsonObject();
        sale.addProperty("userId", agent.get("userId").getAsString());
        sale.addProperty("walletId", LoginRoutes.wallet(agent));
        sale.addProperty("category", category);
        sale.addProperty("product", product);
        sale.addProperty("productName", productName);
        sale.addProperty("phone", phone);
        sale.addProperty("beneficiary", phone);
        sale.addProperty("amount", amount == Math.rint(amount) ? String.valueOf((long) amount) : String.valueOf(amount));
        sale.addProperty("paymentMethod", byCard ? "card" : "cash");
        sale.addProperty("status", "APPROVED");
        sale.addProperty("reference", reference);
        sale.addProperty("sequence", String.valueOf(SEQUENCE.get()));
        sale.addProperty("transactionID", System.currentTimeMillis() + String.valueOf(SEQUENCE.get()));
        if (clientReference != null) sale.addProperty("clientReference", clientReference);
        sale.addProperty("date", now());
        sale.addProperty("balanceAfter", balance);
        server.transactions.add(sale);
        return sale;
    }

    private static void checkPin(JsonObject agent, String pin) throws Refusal {
        if (pin == null || !pin.trim().equalsIgnoreCase(agent.get("pin").getAsString())) throw new Refusal("55", "Incorrect PIN");
    }

    /** Whether a wallet purchase (TAMS op EXCHANGE) names airtime of a network in airtime.json: its code, alone or with VTU. */
    static boolean sells(String product) {
        return product != null && VasServer.data("airtime.json").getAsJsonObject("networks").has(product.replaceFirst("VTU$", ""));
    }

    /** The network of a product code ending in kind (VTU, PIN, DATA). */
    private static JsonObject network(JsonObject networks, String service, String kind) throws Refusal {
        if (service != null && service.endsWith(kind)) {
            JsonElement network = networks.get(service.substring(0, service.length() - kind.length()));
            if (network != null) return network.getAsJsonObject();
        }
        throw new Refusal("12", "Unknown service " + service);
    }

    private static String serviceOfPlan(JsonObject networks, String code) {
        for (String key : networks.keySet()) {
            for (JsonElement e : networks.getAsJsonObject(key).getAsJsonArray("plans")) {
                if (e.getAsJsonObject().get("code").getAsString().equals(code)) return key + "DATA";
            }
        }
        return null;
    }

    /** A Nigerian mobile number in its local 11-digit form (+234 / 234 numbers are accepted). */
    private static String phone(String phone) throws Refusal {
        String number = phone == null ? "" : phone.replaceAll("[\\s-]", "");
        if (number.startsWith("+")) number = number.substring(1);
        if (number.startsWith("234") && number.length() == 13) number = "0" + number.substring(3);
        if (!number.matches("0[789][01]\\d{8}")) throw new Refusal("14", "Invalid phone number " + phone);
        return number;
    }

    private static String orNA(JsonObject o, String field) {
        String value = str(o, field);
        return value == null ? "N/A" : value;
    }

    private static String str(JsonObject o, String name) {
        return LoginRoutes.str(o, name);
    }

    private static String digits(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) s.append(RANDOM.nextInt(10));
        return s.toString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
