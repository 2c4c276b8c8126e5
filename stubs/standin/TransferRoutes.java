// Stand-in for the VAS backend's vice-banking transfer: account validation against the accounts
// in data/banks.json (beneficiary name, fee, a product code for the payment) and the payment,
// which checks token and PIN, debits amount plus fee from the wallet and records the transfer; card
// withdrawal validation and its VAS side (credits the wallet when the card host approved the card).
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class TransferRoutes {
    /** Validated transfers waiting for payment, by the product code the validation issued. */
    public final Map<String, JsonObject> pending = new ConcurrentHashMap<>();
    private final AtomicLong codes = new AtomicLong(System.currentTimeMillis() % 1_000_000L);

    public static TransferRoutes register(VasServer server) {
        TransferRoutes routes = new TransferRoutes();
        JsonObject banks = VasServer.data("banks.json");
        server.route("v1/vas/vicebanking/transfer/validation", request -> {
            JsonObject agent = LoginRoutes.authorize(server, request);
            JsonObject body = request.json();
            double amount = amount(LoginRoutes.str(body, "amount"));
            JsonObject account = account(banks, LoginRoutes.str(body, "bankCode"), LoginRoutes.str(body, "accountNo"));
            if (account == null) throw refused("25", "Invalid account number");
            double fee = fee(banks, amount);
            String productCode = "TRF" + routes.codes.incrementAndGet();
            JsonObject lookup = new JsonObject();
            lookup.addProperty("userId", agent.get("userId").getAsString());
            lookup.addProperty("account", account.get("accountNo").getAsString());
            lookup.addProperty("bankCode", LoginRoutes.str(body, "bankCode"));
            lookup.addProperty("name", account.get("name").getAsString());
            lookup.addProperty("amount", amount);
            lookup.addProperty("fee", fee);
            routes.pending.put(productCode, lookup);

            JsonObject data = new JsonObject();
            data.addProperty("error", false);
            data.addProperty("name", account.get("name").getAsString());
            data.addProperty("message", "Account verified");
            data.addProperty("vendorBankCode", LoginRoutes.str(body, "bankCode"));
            data.addProperty("account", account.get("accountNo").getAsString());
            data.addProperty("productCode", productCode);
            data.addProperty("amountSettled", amount);
            data.addProperty("amountToDebit", (long) Math.ceil(amount + fee));
            data.addProperty("convenienceFee", fee);
            data.addProperty("responseCode", "00");
            return answer("Account verified", data);
        });
        server.route("v1/vas/vicebanking/transfer/payment", request -> {
            JsonObject agent = LoginRoutes.authorize(server, request);
            JsonObject body = request.json();
            String productCode = LoginRoutes.str(body, "productCode");
            JsonObject lookup = productCode == null ? null : routes.pending.get(productCode);
            if (lookup == null || !lookup.get("userId").getAsString().equals(agent.get("userId").getAsString())) {
                throw refused("12", "Unknown transfer, validate the account again");
            }
            double amount = lookup.get("amount").getAsDouble();
            double fee = lookup.get("fee").getAsDouble();
            JsonObject record;
            try {
                record = CardDebitRoutes.Wallet.debit(server, agent, amount + fee, LoginRoutes.str(body, "pin"), "TRANSFER",
                        lookup.get("bankCode").getAsString() + "/" + lookup.get("account").getAsString());
            } catch (CardDebitRoutes.Wallet.Refused e) {
                throw refused("51", e.getMessage());
            }
            routes.pending.remove(productCode);
            record.addProperty("service", "transfer");
            record.addProperty("accountName", lookup.get("name").getAsString());
            record.addProperty("transferAmount", amount);
            record.addProperty("fee", fee);
            record.addProperty("narration", LoginRoutes.str(body, "narration"));
            record.addProperty("phone", LoginRoutes.str(body, "customerPhoneNumber"));

            JsonObject data = new JsonObject();
            data.addProperty("PaymentReference", record.get("reference").getAsString());
            data.addProperty("SessionID", "S" + record.get("reference").getAsString());
            data.addProperty("account", lookup.get("account").getAsString());
            data.addProperty("amount", amount);
            data.addProperty("clientReference", LoginRoutes.str(body, "clientReference"));
            data.addProperty("description", "Transfer to " + lookup.get("name").getAsString());
            data.addProperty("error", false);
            data.addProperty("message", "Transfer successful");
            data.addProperty("narration", LoginRoutes.str(body, "narration"));
            data.addProperty("pending", false);
            data.addProperty("reference", record.get("reference").getAsString());
            data.addProperty("responseCode", "00");
            data.addProperty("sequence", record.get("reference").getAsString());
            data.addProperty("vendorBankCode", lookup.get("bankCode").getAsString());
            return answer("Transfer successful", data);
        });
        server.route("v1/vas/vicebanking/withdrawal/validation", request -> {
            JsonObject agent = LoginRoutes.authorize(server, request);
            double amount = amount(LoginRoutes.str(request.json(), "amount"));
            double fee = fee(banks, amount);
            String productCode = "WDL" + routes.codes.incrementAndGet();
            JsonObject lookup = new JsonObject();
            lookup.addProperty("userId", agent.get("userId").getAsString());
            lookup.addProperty("amount", amount);
            lookup.addProperty("fee", fee);
            routes.pending.put(productCode, lookup);

            JsonObject data = new JsonObject();
            data.addProperty("beneficiaryName", agent.get("name").getAsString());
            data.addProperty("productCode", productCode);
            data.addProperty("amountSettled", amount - fee);
            data.addProperty("amountToDebit", amount);
            data.addProperty("convenienceFee", fee);
            data.addProperty("responseCode", "00");
            return answer("Withdrawal verified", data);
        });
        return routes;
    }

    /**
     * The VAS side of a card withdrawal (the payload TransferAmountEntry.payWithCard sends with the card):
     * when the card host approved the card, the payload's token and validated product code credit the
     * agent's wallet with the amount less the fee, if the card's journal carries the validated amount.
     */
    public CardHost.VasSide withdrawal(VasServer server) {
        return (payload, approved, rrn) -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("error", true);
            answer.addProperty("reversal", false);
            answer.addProperty("status", 0);
            answer.addProperty("reference", "");
            answer.addProperty("message", approved ? "Withdrawal not validated" : "Card declined");
            answer.addProperty("description", answer.get("message").getAsString());
            JsonObject vas = payload.getAsJsonObject("vas4Data");
            if (!approved || !vas.has("body") || !vas.has("headers")) return answer;
            String token = LoginRoutes.str(vas.getAsJsonObject("headers"), "token");
            JsonObject lookup = pending.get(String.valueOf(LoginRoutes.str(vas.getAsJsonObject("body"), "productCode")));
            JsonObject agent = lookup == null ? null : server.agents.get(lookup.get("userId").getAsString());
            if (agent == null || token == null || !token.equals(LoginRoutes.str(agent, "token"))
                    || agent.get("tokenExpiry").getAsLong() < System.currentTimeMillis()
                    || Math.round(lookup.get("amount").getAsDouble() * 100) != Long.parseLong(LoginRoutes.str(vas.getAsJsonObject("card"), "amount"))) {
                return answer;
            }
            pending.values().remove(lookup);
            double credit = lookup.get("amount").getAsDouble() - lookup.get("fee").getAsDouble();
            synchronized (agent) {
                agent.addProperty("balance", agent.get("balance").getAsDouble() + credit);
            }
            JsonObject record = WalletRoutes.record(server, "WALLET_CREDIT", "WITHDRAWAL", agent, credit, LoginRoutes.str(vas.getAsJsonObject("card"), "mPan"));
            record.addProperty("fee", lookup.get("fee").getAsDouble());
            record.addProperty("rrn", rrn);
            record.addProperty("reference", "W" + rrn);
            answer.addProperty("error", false);
            answer.addProperty("status", 1);
            answer.addProperty("reference", record.get("reference").getAsString());
            answer.addProperty("message", "Withdrawal successful");
            answer.addProperty("description", "Wallet credited with N" + credit);
            return answer;
        };
    }

    static double amount(String text) {
        try {
            double amount = Double.parseDouble(text);
            if (amount > 0) return amount;
        } catch (RuntimeException ignored) {
        }
        throw refused("13", "Invalid amount");
    }

    static JsonObject account(JsonObject banks, String bankCode, String accountNo) {
        for (JsonElement bank : banks.getAsJsonArray("banks")) {
            if (!bank.getAsJsonObject().get("bankCode").getAsString().equals(bankCode)) continue;
            for (JsonElement account : bank.getAsJsonObject().getAsJsonArray("accounts")) {
                if (account.getAsJsonObject().get("accountNo").getAsString().equals(accountNo)) return account.getAsJsonObject();
            }
        }
        return null;
    }

    /** The fee of the first band whose upTo covers the amount (the last band has none). */
    static double fee(JsonObject banks, double amount) {
        for (JsonElement band : banks.getAsJsonArray("fees")) {
            JsonObject b = band.getAsJsonObject();
            if (!b.has("upTo") || amount <= b.get("upTo").getAsDouble()) return b.get("fee").getAsDouble();
        }
        return 0;
    }

    static VasServer.Failure refused(String code, String message) {
        return new VasServer.Failure(400, LoginRoutes.failure(code, message));
    }

    static JsonObject answer(String message, JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        answer.addProperty("message", message);
        answer.addProperty("responseCode", "00");
        return answer;
    }
}
