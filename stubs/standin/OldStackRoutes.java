// Stand-in for the old VAS backend that PayviceServices/NetworkInteractor talk to (session keys and
// the electricity distribution companies), run inside VasServer.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Every old-stack request carries the client's static Authorization and sysid headers; a request
 * without them is refused with 401. Replies to refused business requests are HTTP 200 with
 * error = true and a message, which is what the app's models read.
 * <p>
 * Agent fields used: userId (the username the app sends), walletId, password (or hashedPassword,
 * the form the app stores after login), pin (or preparedPin), balance (kobo, a number), and
 * sessionKey, which the session-key route writes. Amounts in requests are kobo.
 */
public final class OldStackRoutes {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final AtomicInteger SEQUENCE = new AtomicInteger(100000);

    private OldStackRoutes() {
    }

    /** One distribution company: its paths and the JSON keys its request bodies use. */
    private static final class Disco {
        final String key, title, lookupPath, payPath, walletField, userField, passwordField, pinField, refField, typeField;
        final String[] accountFields;

        Disco(String key, String title, String lookupPath, String payPath, String walletField, String userField,
              String passwordField, String pinField, String refField, String typeField, String... accountFields) {
            this.key = key;
            this.title = title;
            this.lookupPath = lookupPath;
            this.payPath = payPath;
            this.walletField = walletField;
            this.userField = userField;
            this.passwordField = passwordField;
            this.pinField = pinField;
            this.refField = refField;
            this.typeField = typeField;
            this.accountFields = accountFields;
        }
    }

    private static final Disco[] DISCOS = {
            new Disco("ikeja", "Ikeja Electric", "vas/ie/validate", "vas/ie/purchase",
                    "terminal_id", "user_id", "password", "pin", "clientReference", "service", "meter", "account"),
            new Disco("eko", "Eko Electricity", "ekedc/vas/validate", "ekedc/vas/payment/process",
                    "terminal_id", "user_id", "password", "pin", "clientReference", "accountType", "meter"),
            new Disco("phed", "Port Harcourt Electricity", "vas/phed/validation", "vas/phed/payment",
                    "wallet", "username", "password", "pin", "clientReference", "type", "account"),
            new Disco("abuja", "Abuja Electricity", "vas/abuja/validation", "vas/abuja/payment",
                    "wallet", "username", null, "pin", null, "accountType", "account"),
            new Disco("eedc", "Enugu Electricity", "vas/eedc/validation", "vas/eedc/payment",
                    "wallet", "username", "password", "pin", "clientReference", "type", "account"),
            new Disco("ibedc", "Ibadan Electricity", "vas/ibedc/validation", "vas/ibedc/payment",
                    "wallet", "username", "password", "pin", "clientReference", "type", "account"),
    };

    public static void register(VasServer server) {
        JsonObject electricity = VasServer.data("electricity.json");
        server.route("api/v1/account/generate-session-key", request -> sessionKey(server, request));
        for (Disco disco : DISCOS) {
            server.route(disco.lookupPath, request -> lookup(server, electricity, disco, request));
            server.route(disco.payPath, request -> pay(server, electricity, disco, request));
        }
    }

    private static JsonObject sessionKey(VasServer server, VasServer.Request request) {
        checkClient(request);
        JsonObject body = request.json();
        JsonObject agent = server.agents.get(text(body, "username"));
        JsonObject reply = reply();
        if (agent == null || !sameWallet(agent, text(body, "wallet"))
                || !matches(agent, text(body, "password"), "password", "hashedPassword")) {
            return failure(reply, "Invalid username or password");
        }
        String key = hex(16);
        agent.addProperty("sessionKey", key);
        reply.addProperty("status", 1);
        reply.addProperty("error", false);
        reply.addProperty("message", "Session key generated");
        reply.addProperty("description", "Session key generated for " + text(body, "channel"));
        reply.addProperty("sessionKey", key);
        reply.addProperty("reference", SEQUENCE.incrementAndGet());
        return reply;
    }

    private static JsonObject lookup(VasServer server, JsonObject data, Disco disco, VasServer.Request request) {
        checkClient(request);
        JsonObject body = request.json();
        JsonObject reply = reply();
        if (body.has(disco.userField)) {
            JsonObject agent = agentOf(server, body, disco);
            if (agent == null || (disco.passwordField != null && body.has(disco.passwordField)
                    && !matches(agent, text(body, disco.passwordField), "password", "hashedPassword"))) {
                return failure(reply, "Invalid agent credentials");
            }
        }
        String account = account(body, disco);
        JsonObject customer = customer(data, disco, account);
        if (customer == null) return failure(reply, "Invalid meter/account number " + account);
        describe(reply, disco, account, customer, text(body, disco.typeField));
        reply.addProperty("status", 1);
        reply.addProperty("error", false);
        reply.addProperty("message", "Customer found");
        reply.addProperty("minimumAmount", "500.00");
        reply.addProperty("minimumPayableAmount", "500.00");
        return reply;
    }

    private static JsonObject pay(VasServer server, JsonObject data, Disco disco, VasServer.Request request) {
        checkClient(request);
        JsonObject body = request.json();
        JsonObject reply = reply();
        JsonObject agent = agentOf(server, body, disco);
        if (agent == null) return failure(reply, "Unknown agent");
        if (disco.passwordField != null && !matches(agent, text(body, disco.passwordField), "password", "hashedPassword")) {
            return failure(reply, "Invalid agent credentials");
        }
        if (disco.refField != null && (!agent.has("sessionKey")
                || !agent.get("sessionKey").getAsString().equals(text(body, disco.refField)))) {
            return failure(reply, "Invalid session key, please log in again");
        }
        if (!matches(agent, text(body, disco.pinField), "pin", "preparedPin")) return failure(reply, "Incorrect PIN");
        String account = account(body, disco);
        JsonObject customer = customer(data, disco, account);
        if (customer == null) return failure(reply, "Invalid meter/account number " + account);
        long amount;
        try {
            amount = Long.parseLong(text(body, "amount").trim());
        } catch (NumberFormatException e) {
            return failure(reply, "Invalid amount");
        }
        if (amount <= 0) return failure(reply, "Invalid amount");
        synchronized (agent) {
            long balance = agent.get("balance").getAsLong();
            if (balance < amount) return failure(reply, "Insufficient wallet balance");
            agent.addProperty("balance", balance - amount);
        }

        String type = text(body, disco.typeField);
        boolean prepaid = "prepaid".equals(type) || "token".equals(type) || "0".equals(type);
        long rate = data.getAsJsonObject("tariffs").get(disco.key).getAsLong();
        String units = String.format(Locale.US, "%.2f", amount / (double) rate);
        String naira = String.format(Locale.US, "%.2f", amount / 100.0);
        String token = prepaid ? token() : "";
        String reference = "OLD" + SEQUENCE.incrementAndGet();
        String transactionId = String.valueOf(System.currentTimeMillis()) + SEQUENCE.get();

        describe(reply, disco, account, customer, type);
        reply.addProperty("status", 1);
        reply.addProperty("error", false);
        reply.addProperty("message", "Transaction successful");
        reply.addProperty("description", disco.title + " payment successful");
        reply.addProperty("amount", naira);
        reply.addProperty("amountPaid", String.valueOf(amount));
        reply.addProperty("value", (long) (amount / (double) rate));
        reply.addProperty("units", units);
        reply.addProperty("unit", units);
        reply.addProperty("unit_value", units);
        reply.addProperty("tokenDetailsKWH", units);
        reply.addProperty("tokenDetailsAmount", naira);
        reply.addProperty("token", token);
        reply.addProperty("reference", reference);
        reply.addProperty("ref", reference);
        reply.addProperty("transactionID", transactionId);
        reply.addProperty("invoiceNumber", "INV" + transactionId);
        reply.addProperty("paymentDate", reply.get("date").getAsString());
        reply.addProperty("reversal", false);
        JsonArray details = new JsonArray();
        long energy = Math.round(amount / 1.075);
        details.add(detail(energy));
        details.add(detail(amount - energy));
        reply.add("details", details);

        JsonObject transaction = new JsonObject();
        transaction.addProperty("userId", agent.get("userId").getAsString());
        transaction.addProperty("walletId", text(body, disco.walletField));
        transaction.addProperty("product", disco.title);
        transaction.addProperty("account", account);
        transaction.addProperty("amount", amount);
        transaction.addProperty("status", "APPROVED");
        transaction.addProperty("reference", reference);
        transaction.addProperty("transactionID", transactionId);
        transaction.addProperty("token", token);
        transaction.addProperty("date", reply.get("date").getAsString());
        server.transactions.add(transaction);
        return reply;
    }

    /** The customer's fields under every key the discos' reply models read. */
    private static void describe(JsonObject reply, Disco disco, String account, JsonObject customer, String type) {
        String name = customer.get("name").getAsString();
        if (type == null) type = "";
        reply.addProperty("name", name);
        reply.addProperty("payer", name);
        reply.addProperty("account", account);
        reply.addProperty("accountNumber", account);
        reply.addProperty("meterNumber", account);
        reply.addProperty("customerMeterNumber", account);
        reply.addProperty("customerNumber", account);
        reply.addProperty("customerId", account);
        reply.addProperty("type", type);
        reply.addProperty("account_type", type);
        reply.addProperty("address", customer.get("address").getAsString());
        reply.addProperty("tariff", customer.get("tariff").getAsString());
        reply.addProperty("arrears", customer.get("arrears").getAsString());
        reply.addProperty("productCode", disco.key.toUpperCase(Locale.US));
    }

    /** The static client headers every NetworkInteractor request sends. */
    static void checkClient(VasServer.Request request) {
        String authorization = request.header("Authorization");
        String sysid = request.header("sysid");
        if (authorization == null || authorization.isEmpty() || sysid == null || sysid.isEmpty()) {
            throw new VasServer.Failure(401, "missing Authorization or sysid header");
        }
    }

    private static JsonObject agentOf(VasServer server, JsonObject body, Disco disco) {
        JsonObject agent = server.agents.get(text(body, disco.userField));
        return agent != null && sameWallet(agent, text(body, disco.walletField)) ? agent : null;
    }

    private static boolean sameWallet(JsonObject agent, String wallet) {
        return !agent.has("walletId") || agent.get("walletId").getAsString().equals(wallet);
    }

    private static boolean matches(JsonObject agent, String given, String... fields) {
        if (given == null || given.isEmpty()) return false;
        for (String field : fields) {
            if (agent.has(field) && agent.get(field).getAsString().equals(given)) return true;
        }
        return false;
    }

    private static String account(JsonObject body, Disco disco) {
        for (String field : disco.accountFields) {
            String value = text(body, field);
            if (value != null && !value.isEmpty()) return value;
        }
        return "";
    }

    private static JsonObject customer(JsonObject data, Disco disco, String account) {
        JsonElement customer = data.getAsJsonObject("meters").getAsJsonObject(disco.key).get(account);
        return customer == null ? null : customer.getAsJsonObject();
    }

    private static JsonObject reply() {
        JsonObject reply = new JsonObject();
        reply.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        return reply;
    }

    private static JsonObject failure(JsonObject reply, String message) {
        reply.addProperty("status", 0);
        reply.addProperty("error", true);
        reply.addProperty("message", message);
        reply.addProperty("description", message);
        return reply;
    }

    private static JsonObject detail(long kobo) {
        JsonObject detail = new JsonObject();
        detail.addProperty("AMOUNT", String.format(Locale.US, "%.2f", kobo / 100.0));
        return detail;
    }

    private static String text(JsonObject body, String field) {
        if (field == null || !body.has(field) || body.get(field).isJsonNull()) return null;
        return body.get(field).getAsString();
    }

    private static String token() {
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            if (i > 0 && i % 4 == 0) token.append('-');
            token.append(RANDOM.nextInt(10));
        }
        return token.toString();
    }

    private static String hex(int bytes) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < bytes; i++) out.append(String.format("%02x", RANDOM.nextInt(256)));
        return out.toString();
    }
}
