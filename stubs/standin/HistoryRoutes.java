// Stand-in for the VAS backend's transaction history (v1/payvice/transaction/details and
// v1/payvice/transaction/history): answers from the transactions the other routes recorded for the
// calling agent plus those in data/history.json, filtered and paged as the request asks.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HistoryRoutes {
    private static final String DATE = "yyyy-MM-dd HH:mm:ss";
    /** The all-products entry of v1/payvice/products (first once the app sorts the list): no filter. */
    private static final String ALL = "ALL";

    public static void register(VasServer server) {
        for (JsonElement e : VasServer.data("history.json").getAsJsonArray("transactions")) {
            server.transactions.add(e.getAsJsonObject());
        }
        // all transactions: TransactionDetailsBody, dates yyyy/MM/dd, product = product or category name
        server.route("v1/payvice/transaction/details", request -> {
            JsonObject agent = LoginRoutes.authorize(server, request);
            JsonObject body = request.json();
            List<JsonObject> found = select(server, agent, body, "/");
            int limit = number(body, "limit", 30), page = number(body, "page", 1);
            JsonArray rows = new JsonArray();
            for (JsonObject r : page(found, page, limit)) rows.add(transaction(r));
            JsonObject summary = new JsonObject();
            summary.addProperty("transactionCount", found.size());
            summary.addProperty("successfulCount", String.valueOf(found.size()));
            JsonObject answer = new JsonObject();
            answer.addProperty("status", 1);
            answer.addProperty("error", false);
            answer.addProperty("message", "Successful");
            answer.add("transactions", rows);
            answer.addProperty("currentPage", page);
            answer.addProperty("lastPage", lastPage(found.size(), limit));
            answer.addProperty("perPage", limit);
            answer.addProperty("totalCount", found.size());
            answer.add("transactionSummary", summary);
            return answer;
        });
        // wallet movements: HistoryRequestBody, dates yyyy-MM-dd, product = CREDIT, DEBIT or COMMISSION
        server.route("v1/payvice/transaction/history", request -> {
            JsonObject agent = LoginRoutes.authorize(server, request);
            JsonObject body = request.json();
            List<JsonObject> mine = select(server, agent, new JsonObject(), "-");
            // balance after each movement, walking back from the current balance
            double balance = agent.get("balance").getAsDouble();
            List<String> after = new ArrayList<>();
            for (JsonObject r : mine) {
                after.add(String.valueOf(balance));
                balance -= "DEBIT".equals(movement(r)) ? -amount(r) : amount(r);
            }
            List<JsonObject> found = new ArrayList<>();
            for (int i = 0; i < mine.size(); i++) {
                JsonObject r = mine.get(i);
                if (!matchesDates(r, body, "-")) continue;
                String product = LoginRoutes.str(body, "product");
                if (product != null && !product.isEmpty() && !product.equalsIgnoreCase(movement(r))) continue;
                JsonObject row = movementRow(r);
                row.addProperty("balanceAfter", after.get(i));
                found.add(row);
            }
            int limit = number(body, "limit", 50), page = number(body, "page", 1);
            JsonArray rows = new JsonArray();
            for (JsonObject r : page(found, page, limit)) rows.add(r);
            JsonObject summary = new JsonObject();
            summary.addProperty("count", found.size());
            summary.addProperty("currentPage", page);
            summary.addProperty("lastPage", lastPage(found.size(), limit));
            JsonObject data = new JsonObject();
            data.addProperty("status", 1);
            data.addProperty("message", "Successful");
            data.add("transactionSummary", summary);
            data.add("transactions", rows);
            JsonObject answer = new JsonObject();
            answer.add("data", data);
            return answer;
        });
    }

    /** The agent's transactions, newest first, matching the body's product and dates. */
    private static List<JsonObject> select(VasServer server, JsonObject agent, JsonObject body, String dateSeparator) {
        String userId = agent.get("userId").getAsString();
        String product = LoginRoutes.str(body, "product");
        List<JsonObject> found = new ArrayList<>();
        synchronized (server.transactions) {
            for (JsonObject r : server.transactions) {
                if (!userId.equals(LoginRoutes.str(r, "userId"))) continue;
                // records from the other routes carry no date: they are dated when first listed
                if (!r.has("date")) r.addProperty("date", new SimpleDateFormat(DATE, Locale.US).format(new Date()));
                if (product != null && !product.isEmpty() && !product.equalsIgnoreCase(ALL)
                        && !product.equalsIgnoreCase(LoginRoutes.str(r, "product")) && !product.equalsIgnoreCase(category(r))) continue;
                if (!matchesDates(r, body, dateSeparator)) continue;
                found.add(0, r);
            }
        }
        found.sort((a, b) -> LoginRoutes.str(b, "date").compareTo(LoginRoutes.str(a, "date")));
        return found;
    }

    private static boolean matchesDates(JsonObject r, JsonObject body, String separator) {
        String day = LoginRoutes.str(r, "date").substring(0, 10).replace("-", separator);
        String start = LoginRoutes.str(body, "startDate"), end = LoginRoutes.str(body, "endDate");
        return (start == null || start.isEmpty() || day.compareTo(start) >= 0) && (end == null || end.isEmpty() || day.compareTo(end) <= 0);
    }

    private static List<JsonObject> page(List<JsonObject> rows, int page, int limit) {
        int from = Math.min(rows.size(), (page - 1) * limit);
        return rows.subList(from, Math.min(rows.size(), from + limit));
    }

    private static int lastPage(int count, int limit) {
        return Math.max(1, (count + limit - 1) / limit);
    }

    private static int number(JsonObject body, String name, int fallback) {
        try {
            return Integer.parseInt(LoginRoutes.str(body, name));
        } catch (Exception e) {
            return fallback;
        }
    }

    private static double amount(JsonObject r) {
        return r.get("amount").getAsDouble();
    }

    private static String text(JsonObject r, String name) {
        String value = LoginRoutes.str(r, name);
        return value == null ? "" : value;
    }

    private static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    /** A card debit, commission moved to the balance and a transfer received pay into the wallet; commission is earned; any other record spent from it. */
    private static String movement(JsonObject r) {
        String type = text(r, "type");
        return type.matches("CARD_DEBIT|COMMISSION_TRANSFER|WALLET_TRANSFER_IN") ? "CREDIT" : type.equals("COMMISSION") ? "COMMISSION" : "DEBIT";
    }

    /** The product group a record belongs to (the names of v1/payvice/products). */
    private static String category(JsonObject r) {
        if (r.has("category")) return text(r, "category");
        String p = text(r, "product").toLowerCase(Locale.US);
        if (text(r, "type").equals("CARD_DEBIT") || p.contains("fund")) return "Wallet Funding";
        if (p.matches(".*(mtn|glo|airtel|9mobile|etisalat|airtime|vtu).*")) return p.contains("data") ? "Data" : "Airtime";
        if (p.contains("data")) return "Data";
        if (p.contains("electric") || p.contains("disco")) return "Electricity";
        if (p.matches(".*(dstv|gotv|star|multichoice).*")) return "Cable TV";
        if (p.contains("smile")) return "Internet";
        if (p.contains("jamb")) return "JAMB";
        if (p.contains("transfer")) return "Transfer";
        if (p.contains("withdraw")) return "Withdrawal";
        return "Purchase";
    }

    /** One row of the all-transactions list (TransactionDetailsResponse.transactions). */
    private static JsonObject transaction(JsonObject r) {
        boolean approved = text(r, "status").equalsIgnoreCase("APPROVED");
        JsonObject response = new JsonObject();
        response.addProperty("message", approved ? "Transaction successful" : "Transaction failed");
        response.addProperty("reference", text(r, "reference"));
        JsonObject row = new JsonObject();
        row.addProperty("type", movement(r));
        row.addProperty("category", category(r));
        row.addProperty("product", text(r, "product"));
        row.addProperty("amount", money(amount(r)));
        row.addProperty("nairaAmount", money(amount(r)));
        row.addProperty("commission", "0.00");
        row.addProperty("wallet", text(r, "walletId"));
        row.addProperty("status", approved ? "successful" : "failed");
        row.addProperty("reference", text(r, "reference"));
        row.addProperty("VASBillerName", text(r, "product"));
        row.addProperty("VASCustomerAccount", r.has("beneficiary") ? text(r, "beneficiary") : text(r, "pan"));
        row.addProperty("token", text(r, "token"));
        row.addProperty("date", text(r, "date"));
        row.add("response", response);
        return row;
    }

    /** One row of the wallet list (TransactionHistoryModel.Transactions). */
    private static JsonObject movementRow(JsonObject r) {
        String movement = movement(r);
        JsonObject row = new JsonObject();
        row.addProperty("category", movement.equals("CREDIT") ? "Fund" : movement.equals("COMMISSION") ? "Commission" : "Purchase");
        row.addProperty("product", text(r, "product"));
        row.addProperty("type", movement.equals("DEBIT") ? "Debit" : "Credit");
        row.addProperty("walletID", text(r, "walletId"));
        row.addProperty("reference", text(r, "reference"));
        row.addProperty("amount", money(amount(r)));
        row.addProperty("commissionAmount", "0.00");
        row.addProperty("description", (text(r, "product") + " " + text(r, "beneficiary")).trim());
        row.addProperty("beneficiary", r.has("beneficiary") ? text(r, "beneficiary") : text(r, "pan"));
        row.addProperty("originalTransactionReference", "");
        row.addProperty("originalTransactionAmount", "0.00");
        row.addProperty("originalTransactionCategory", "");
        row.addProperty("originalTransactionType", "");
        row.addProperty("originalTransactionProduct", "");
        row.addProperty("originalTransactionDescription", "");
        row.addProperty("date", text(r, "date"));
        row.addProperty("token", text(r, "token"));
        return row;
    }
}
