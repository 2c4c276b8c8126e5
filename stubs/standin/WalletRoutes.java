// Stand-in for the VAS backend's wallet side: balances (REST vas/wallet/balance), commission to
// wallet (REST v1/vas/commission/transfer), wallet-to-wallet transfer (TAMS web API
// TAMS_WALLET_TRANSFER), moving naira between the agents' stored wallets and recording each move,
// and the transaction-PIN check (TAMS_VERIFY_PIN).
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class WalletRoutes {

    /** Call after LoginRoutes.register (the agents it loads get their commission and on-hold figures). */
    public static void register(VasServer server) {
        for (Map.Entry<String, JsonElement> e : VasServer.data("wallet.json").getAsJsonObject("wallets").entrySet()) {
            JsonObject agent = server.agents.get(e.getKey());
            JsonObject figures = e.getValue().getAsJsonObject();
            if (agent != null && !agent.has("commission")) {
                agent.addProperty("commission", figures.get("commission").getAsDouble());
                agent.addProperty("onHold", figures.get("onHold").getAsDouble());
            }
        }

        server.route("vas/wallet/balance", request -> {
            JsonObject agent = LoginRoutes.authorize(server, request);
            JsonObject body = request.json();
            if (!LoginRoutes.wallet(agent).equals(LoginRoutes.str(body, "terminalId"))) {
                return answer("05", "Wallet does not belong to this user", null);
            }
            JsonObject data = new JsonObject();
            data.addProperty("balance", money(agent, "balance"));
            data.addProperty("ledgerbalance", String.format("%.2f", number(agent, "balance") + number(agent, "onHold")));
            data.addProperty("commission", money(agent, "commission"));
            data.addProperty("onHoldBalance", money(agent, "onHold"));
            return answer("00", "Successful", data);
        });

        server.route("v1/vas/commission/transfer", request -> {
            JsonObject agent = LoginRoutes.authorize(server, request);
            JsonObject body = request.json();
            synchronized (server) {
                if (!agent.get("pin").getAsString().equalsIgnoreCase(String.valueOf(LoginRoutes.str(body, "pin")))) {
                    return answer("55", "Incorrect PIN", null);
                }
                double amount = amount(LoginRoutes.str(body, "amount"));
                if (amount <= 0) return answer("13", "Invalid amount", null);
                if (amount > number(agent, "commission")) return answer("51", "Insufficient commission balance", null);
                agent.addProperty("commission", number(agent, "commission") - amount);
                agent.addProperty("balance", number(agent, "balance") + amount);
                record(server, "COMMISSION_TRANSFER", "Commission Transfer", agent, amount, LoginRoutes.wallet(agent));
            }
            JsonObject data = new JsonObject();
            data.addProperty("result", "0");
            data.addProperty("responseCode", "00");
            data.addProperty("message", "Your commission was moved to your wallet");
            data.addProperty("newBalance", money(agent, "balance"));
            data.addProperty("newCommission", money(agent, "commission"));
            return answer("00", "Commission Transfer Successful", data);
        });

        LoginRoutes.tams("TAMS_VERIFY_PIN", fields -> {
            JsonObject agent = server.agents.get(String.valueOf(fields.get("userid")));
            if (agent == null || !LoginRoutes.wallet(agent).equals(fields.get("termid"))) {
                return LoginRoutes.reply(2, "INVALID USER", null, null, null);
            }
            return agent.get("pin").getAsString().equalsIgnoreCase(String.valueOf(fields.get("pin")))
                    ? LoginRoutes.reply(0, "PIN verified", null, null, null) : LoginRoutes.reply(3, "Incorrect PIN", null, null, null);
        });

        LoginRoutes.tams("TAMS_WALLET_TRANSFER", fields -> {
            JsonObject agent = server.agents.get(String.valueOf(fields.get("userid")));
            if (agent == null || !LoginRoutes.wallet(agent).equals(fields.get("termid"))) {
                return LoginRoutes.reply(2, "INVALID USER", null, null, null);
            }
            synchronized (server) {
                if (!agent.get("pin").getAsString().equalsIgnoreCase(String.valueOf(fields.get("pin")))) {
                    return LoginRoutes.reply(3, "Incorrect PIN", null, null, null);
                }
                JsonObject beneficiary = LoginRoutes.byWallet(server, String.valueOf(fields.get("beneficiary")));
                if (beneficiary == null) return LoginRoutes.reply(6, "Beneficiary wallet not found", null, null, null);
                if (beneficiary == agent) return LoginRoutes.reply(7, "You cannot transfer to your own wallet", null, null, null);
                double amount = amount(fields.get("amount"));
                if (amount <= 0) return LoginRoutes.reply(8, "Invalid amount", null, null, null);
                if (amount > number(agent, "balance")) return LoginRoutes.reply(9, "Insufficient balance", null, null, null);
                agent.addProperty("balance", number(agent, "balance") - amount);
                beneficiary.addProperty("balance", number(beneficiary, "balance") + amount);
                record(server, "WALLET_TRANSFER_IN", "Wallet Transfer", beneficiary, amount, LoginRoutes.wallet(agent));
                record(server, "WALLET_TRANSFER", "Wallet Transfer", agent, amount, LoginRoutes.wallet(beneficiary));
                return LoginRoutes.reply(0, String.format("Transfer of N%.2f to %s (%s) successful", amount,
                        LoginRoutes.wallet(beneficiary), beneficiary.get("name").getAsString()),
                        LoginRoutes.balance(agent), LoginRoutes.wallet(agent), null);
            }
        });
    }

    /** A movement of the agent's wallet (HistoryRoutes lists it and dates it when first listed); the other wallet is beneficiary. */
    static JsonObject record(VasServer server, String type, String product, JsonObject agent, double amount, String beneficiary) {
        JsonObject t = new JsonObject();
        t.addProperty("type", type);
        t.addProperty("userId", agent.get("userId").getAsString());
        t.addProperty("walletId", LoginRoutes.wallet(agent));
        t.addProperty("product", product);
        t.addProperty("beneficiary", beneficiary);
        t.addProperty("amount", amount);
        t.addProperty("balanceAfter", number(agent, "balance"));
        t.addProperty("status", "APPROVED");
        server.transactions.add(t);
        return t;
    }

    static JsonObject answer(String code, String message, JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("responseCode", code);
        answer.addProperty("message", message);
        if (data != null) answer.add("data", data);
        return answer;
    }

    static double amount(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static double number(JsonObject agent, String name) {
        return agent.has(name) ? agent.get(name).getAsDouble() : 0;
    }

    static String money(JsonObject agent, String name) {
        return String.format("%.2f", number(agent, name));
    }
}
