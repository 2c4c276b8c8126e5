// Stand-in for the TAMS web API's card side (action TAMS_WEBAPI): linked cards kept per user
// (control DO_RETRIEVE / DO_UPDATE, option DELETE) and card debits (control DO_DEBIT) checked
// against the cards in data/debitcards.json; wallet purchases (op EXCHANGE) through Wallet.debit,
// which the REST payment routes use too.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CardDebitRoutes {
    /** Cards by PAN (from debitcards.json, balances change as they are debited). */
    public final Map<String, JsonObject> cards = new ConcurrentHashMap<>();
    /** Each user's linked cards: the encrypted card data as the app sent it, by PAN. */
    public final Map<String, Map<String, String>> linked = new ConcurrentHashMap<>();
    private final VasServer server;
    private static final AtomicLong REFERENCE = new AtomicLong(System.currentTimeMillis() % 1_000_000_000L);

    public static CardDebitRoutes register(VasServer server) {
        CardDebitRoutes routes = new CardDebitRoutes(server);
        LoginRoutes.tams("TAMS_WEBAPI", routes::handle);
        return routes;
    }

    private CardDebitRoutes(VasServer server) {
        this.server = server;
        for (Map.Entry<String, JsonElement> e : VasServer.data("debitcards.json").getAsJsonObject("cards").entrySet()) {
            cards.put(e.getKey(), e.getValue().getAsJsonObject().deepCopy());
        }
    }

    String handle(Map<String, String> f) throws Exception {
        JsonObject agent = server.agents.get(String.valueOf(f.get("userid")));
        if (agent == null || !LoginRoutes.wallet(agent).equals(f.get("termid"))) return LoginRoutes.reply(2, "INVALID USER", null, null, null);
        String key = agent.get("userKey").getAsString().toUpperCase();
        Map<String, String> mine = linked.computeIfAbsent(agent.get("userId").getAsString(), k -> new ConcurrentHashMap<>());
        if ("EXCHANGE".equals(f.get("op"))) {
            // A purchase paid from the wallet (the app's TAMS "EXCHANGE" request): airtime of the networks the stand-in has.
            if (!AirtimeRoutes.sells(f.get("network"))) {
                return LoginRoutes.reply(12, f.get("network") + " cannot be bought here", LoginRoutes.balance(agent), null, null);
            }
            try {
                double amount = Double.parseDouble(String.valueOf(f.get("amount")));
                Wallet.debit(server, agent, amount, f.get("pin"), f.get("network"), f.get("phoneno"));
                return LoginRoutes.reply(0, "Transaction successful", LoginRoutes.balance(agent), LoginRoutes.wallet(agent), null);
            } catch (NumberFormatException e) {
                return LoginRoutes.reply(13, "Invalid amount", null, null, null);
            } catch (Wallet.Refused e) {
                return LoginRoutes.reply(51, e.getMessage(), LoginRoutes.balance(agent), null, null);
            }
        }
        String control = String.valueOf(f.get("control"));
        switch (control) {
            case "DO_RETRIEVE":
                return LoginRoutes.reply(0, mine.isEmpty() ? "" : String.join("|", mine.values()) + "|", null, null, null);
            case "DO_UPDATE": {
                String[] card = readCard(f.get("value"), key);
                if (card == null) return LoginRoutes.reply(30, "Invalid card data", null, null, null);
                if ("DELETE".equalsIgnoreCase(f.get("option"))) {
                    return mine.remove(card[0]) == null ? LoginRoutes.reply(25, "Card not found", null, null, null)
                            : LoginRoutes.reply(0, "Card deleted", null, null, null);
                }
                String refusal = check(card, null, key);
                if (refusal != null) return refusal;
                mine.put(card[0], f.get("value"));
                return LoginRoutes.reply(0, "Card linked", null, null, null);
            }
            case "DO_DEBIT": {
                if (!agent.get("pin").getAsString().equalsIgnoreCase(String.valueOf(f.get("pin")))) {
                    return LoginRoutes.reply(55, "Invalid transaction PIN", null, null, null);
                }
                String[] card = readCard(f.get("value"), key);
                if (card == null) return LoginRoutes.reply(30, "Invalid card data", null, null, null);
                String refusal = check(card, f.get("cardpin"), key);
                if (refusal != null) return refusal;
                double amount;
                try {
                    amount = Double.parseDouble(String.valueOf(f.get("amount")));
                } catch (NumberFormatException e) {
                    amount = 0;
                }
                if (amount <= 0) return LoginRoutes.reply(13, "Invalid amount", null, null, null);
                JsonObject stored = cards.get(card[0]);
                synchronized (stored) {
                    if (stored.get("balance").getAsDouble() < amount) return LoginRoutes.reply(51, "Insufficient funds", null, null, null);
                    stored.addProperty("balance", stored.get("balance").getAsDouble() - amount);
                }
                // The card pays into the agent's wallet; the service bought with it is then paid from the wallet.
                synchronized (agent) {
                    agent.addProperty("balance", agent.get("balance").getAsDouble() + amount);
                }
                JsonObject record = new JsonObject();
                record.addProperty("type", "CARD_DEBIT");
                record.addProperty("userId", agent.get("userId").getAsString());
                record.addProperty("walletId", LoginRoutes.wallet(agent));
                record.addProperty("product", "Wallet Funding");
                record.addProperty("pan", card[0].substring(0, 6) + "******" + card[0].substring(card[0].length() - 4));
                record.addProperty("amount", amount);
                record.addProperty("reference", String.valueOf(REFERENCE.incrementAndGet()));
                record.addProperty("status", "APPROVED");
                server.transactions.add(record);
                return LoginRoutes.reply(0, "Approved", LoginRoutes.balance(agent), LoginRoutes.wallet(agent), null);
            }
            default:
                return LoginRoutes.error(12, "UNKNOWN CONTROL");
        }
    }

    /** Null when the card is known and its expiry, CVV and (when given) PIN match; else the refusal. */
    private String check(String[] card, String encryptedPin, String key) throws Exception {
        JsonObject known = cards.get(card[0]);
        if (known == null) return LoginRoutes.reply(14, "Invalid card number", null, null, null);
        if (!known.get("expiryMonth").getAsString().equals(card[3]) || !known.get("expiryYear").getAsString().equals(card[2])) {
            return LoginRoutes.reply(54, "Invalid expiry date", null, null, null);
        }
        if (!known.get("cvv").getAsString().equals(card[1])) return LoginRoutes.reply(82, "Invalid CVV", null, null, null);
        if (encryptedPin != null && !known.get("pin").getAsString().equals(new String(rc4(key).doFinal(LoginRoutes.unhex(encryptedPin)), StandardCharsets.UTF_8))) {
            return LoginRoutes.reply(55, "Incorrect card PIN", null, null, null);
        }
        return null;
    }

    /**
     * The card data the app encrypts (external.CardUtils.generateOnlineCard): RC4 under
     * SHA-512(user key)[0..16] of LV(LV year, LV terminal, LV PAN[0..8], LV key, LV CVV,
     * LV PAN[8..], LV month), 3-digit lengths. Returns {PAN, CVV, year, month}, or null.
     */
    static String[] readCard(String hex, String key) {
        try {
            String text = new String(rc4(key).doFinal(LoginRoutes.unhex(hex)), StandardCharsets.UTF_8).trim();
            text = text.substring(3, 3 + Integer.parseInt(text.substring(0, 3)));
            List<String> items = new ArrayList<>();
            while (!text.isEmpty()) {
                int n = Integer.parseInt(text.substring(0, 3));
                items.add(text.substring(3, 3 + n));
                text = text.substring(3 + n);
            }
            return new String[]{items.get(2) + items.get(5), items.get(4), items.get(0), items.get(6)};
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher rc4(String key) throws Exception {
        byte[] k = Arrays.copyOf(MessageDigest.getInstance("SHA-512").digest(key.getBytes(StandardCharsets.UTF_8)), 16);
        Cipher cipher = Cipher.getInstance("RC4");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "RC4"));
        return cipher;
    }

    /** Wallet payments: the REST payment routes debit the agent's wallet through this. */
    public static class Wallet {
        /** Thrown when the payment is refused; the message says why. */
        public static class Refused extends RuntimeException {
            public Refused(String message) {
                super(message);
            }
        }

        /**
         * Checks the prepared PIN and that the balance covers amount (naira), debits it and records
         * the transaction (product, beneficiary, reference); returns the record.
         */
        public static JsonObject debit(VasServer server, JsonObject agent, double amount, String pin, String product, String beneficiary) {
            if (pin == null || !agent.get("pin").getAsString().equalsIgnoreCase(pin)) throw new Refused("Invalid transaction PIN");
            if (amount <= 0) throw new Refused("Invalid amount");
            synchronized (agent) {
                if (agent.get("balance").getAsDouble() < amount) throw new Refused("Insufficient wallet balance");
                agent.addProperty("balance", agent.get("balance").getAsDouble() - amount);
            }
            JsonObject record = new JsonObject();
            record.addProperty("type", "WALLET_DEBIT");
            record.addProperty("userId", agent.get("userId").getAsString());
            record.addProperty("walletId", LoginRoutes.wallet(agent));
            record.addProperty("product", product);
            record.addProperty("beneficiary", beneficiary);
            record.addProperty("amount", amount);
            record.addProperty("reference", String.valueOf(REFERENCE.incrementAndGet()));
            record.addProperty("status", "APPROVED");
            server.transactions.add(record);
            return record;
        }
    }
}
