// Stand-in for the Genesis cinema ticket server (PayviceServices' GENESIS_URL routes), run inside VasServer.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Cinemas and showings come from data/genesis.json. A purchase checks the client headers (as the
 * other old-stack routes), the agent (username + wallet), the showing, the ticket class and its
 * price, and the seats left; the wallet is debited with the agent's prepared PIN
 * (CardDebitRoutes.Wallet.debit; a card purchase follows the card debit that credited the wallet).
 * Issued tickets are kept for validate and deactivate. Refusals are HTTP 200 {error: true, message}.
 */
public final class GenesisRoutes {
    private static final AtomicInteger SEQUENCE = new AtomicInteger(5000);

    private GenesisRoutes() {
    }

    public static Map<String, JsonObject> register(VasServer server) {
        JsonObject data = VasServer.data("genesis.json");
        Map<String, JsonObject> tickets = new ConcurrentHashMap<>();
        server.route("movies/cinemas", request -> {
            OldStackRoutes.checkClient(request);
            JsonObject reply = reply(false, "Cinemas");
            reply.add("cinemas", data.getAsJsonArray("cinemas"));
            return reply;
        });
        server.route("movies/list", request -> {
            OldStackRoutes.checkClient(request);
            JsonArray movies = data.getAsJsonObject("movies").getAsJsonArray(text(request.json(), "cinema_id"));
            if (movies == null) return reply(true, "Unknown cinema house");
            JsonObject reply = reply(false, "Movies");
            reply.add("movies", movies);
            return reply;
        });
        server.route("movies/ticket/buy", request -> buy(server, data, tickets, request, "WALLET"));
        server.route("movies/ticket/card/buy", request -> buy(server, data, tickets, request, "CARD"));
        server.route("movies/ticket/validate", request -> {
            OldStackRoutes.checkClient(request);
            JsonObject ticket = tickets.get(String.valueOf(text(request.json(), "ticket")));
            if (ticket == null) return reply(true, "Unknown ticket");
            if (!ticket.get("active").getAsBoolean()) return reply(true, "Ticket already used");
            return describe(reply(false, "Ticket is valid"), ticket);
        });
        server.route("movies/ticket/deactivate", request -> {
            OldStackRoutes.checkClient(request);
            JsonObject ticket = tickets.get(String.valueOf(text(request.json(), "ticket")));
            if (ticket == null) return reply(true, "Unknown ticket");
            if (!ticket.get("active").getAsBoolean()) return reply(true, "Ticket already used");
            ticket.addProperty("active", false);
            return describe(reply(false, "Ticket deactivated"), ticket);
        });
        return tickets;
    }

    private static JsonObject buy(VasServer server, JsonObject data, Map<String, JsonObject> tickets,
                                  VasServer.Request request, String method) {
        OldStackRoutes.checkClient(request);
        JsonObject body = request.json();
        JsonObject agent = server.agents.get(String.valueOf(text(body, "username")));
        if (agent == null || !LoginRoutes.wallet(agent).equals(text(body, "wallet"))) return reply(true, "Unknown agent");
        JsonObject movie = null;
        JsonArray movies = data.getAsJsonObject("movies").getAsJsonArray(String.valueOf(text(body, "cinema_id")));
        for (JsonElement element : movies == null ? new JsonArray() : movies) {
            if (element.getAsJsonObject().get("movie_id").getAsString().equals(text(body, "movie_id"))) movie = element.getAsJsonObject();
        }
        if (movie == null) return reply(true, "Unknown movie showing");
        String ticketClass = String.valueOf(text(body, "ticketClass"));
        JsonElement price = movie.getAsJsonObject("prices").get(ticketClass);
        if (price == null) return reply(true, "No " + ticketClass + " tickets for this showing");
        int quantity = body.has("quantity") ? body.get("quantity").getAsInt() : 0;
        if (quantity < 1) return reply(true, "Invalid quantity");
        double amount = price.getAsDouble() * quantity;
        try {
            if (Double.parseDouble(String.valueOf(text(body, "amount"))) != amount) return reply(true, "Amount does not match the ticket price");
        } catch (NumberFormatException e) {
            return reply(true, "Invalid amount");
        }
        JsonObject record;
        synchronized (movie) {
            if (movie.get("seats").getAsInt() < quantity) return reply(true, movie.get("title").getAsString() + " is sold out");
            try {
                record = CardDebitRoutes.Wallet.debit(server, agent, amount, text(body, "pin"), "Genesis Movie Ticket", text(body, "phone"));
            } catch (CardDebitRoutes.Wallet.Refused refused) {
                return reply(true, refused.getMessage());
            }
            movie.addProperty("seats", movie.get("seats").getAsInt() - quantity);
        }
        String id = "GT" + SEQUENCE.incrementAndGet();
        JsonObject ticket = new JsonObject();
        ticket.addProperty("ticket", id);
        ticket.addProperty("movieTitle", movie.get("title").getAsString());
        ticket.addProperty("screen", movie.get("screen").getAsString());
        ticket.addProperty("startDate", movie.get("startDate").getAsString());
        ticket.addProperty("startTime", movie.get("startTime").getAsString());
        ticket.addProperty("ticketClass", ticketClass);
        ticket.addProperty("quantity", quantity);
        ticket.addProperty("amount", String.valueOf(amount));
        ticket.addProperty("active", true);
        tickets.put(id, ticket);
        record.addProperty("paymentMethod", method);
        record.addProperty("ticket", id);
        JsonObject reply = describe(reply(false, "Ticket purchased"), ticket);
        reply.addProperty("reference", record.get("reference").getAsString());
        reply.addProperty("transactionID", "GEN" + record.get("reference").getAsString());
        return reply;
    }

    private static JsonObject describe(JsonObject reply, JsonObject ticket) {
        for (String field : new String[]{"ticket", "movieTitle", "screen", "startDate", "startTime", "amount"}) {
            reply.add(field, ticket.get(field));
        }
        return reply;
    }

    private static JsonObject reply(boolean error, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", error ? 0 : 1);
        reply.addProperty("error", error);
        reply.addProperty("message", message);
        return reply;
    }

    private static String text(JsonObject body, String field) {
        return body.has(field) && !body.get(field).isJsonNull() ? body.get(field).getAsString() : null;
    }
}
