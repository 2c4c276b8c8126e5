// Stand-in for the TAMS device interface (form posts answered in XML): key download with ARC4,
// parameters, end of day and EFT transactions on the card host's balances, signed with the TWK.
package standin;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class TamsRoutes {
    /** Open batch number by terminal. */
    static final Map<String, Integer> BATCHES = new ConcurrentHashMap<>();

    public static void register(VasServer server, CardHost host) {
        server.route("masterkey.php", r -> xml(r, "<masterkey>" + arc4(host.keysOf(tid(r)).master,
                tid(r).getBytes(StandardCharsets.US_ASCII)) + "</masterkey>", host));
        server.route("sessionkeys.php", r -> {
            CardHost.TerminalKeys k = host.keys.get(tid(r));
            if (k == null) return error(r, "1", "Download the master key first");
            byte[] master = CardHost.unhex(k.master);
            return xml(r, "<key1>" + arc4(k.tams[0], master) + "</key1><key2>" + arc4(k.tams[1], master)
                    + "</key2><key3>" + arc4(k.tams[2], master) + "</key3>", host);
        });
        server.route("getparams.php", r -> {
            JsonObject t = host.terminal(tid(r));
            String failure = check(r, host);
            if (failure != null) return failure;
            return xml(r, "<param><mid>" + t.get("mid").getAsString() + "</mid><mcc>" + t.get("mcc").getAsString()
                    + "</mcc><currency>" + t.get("currency").getAsString() + "</currency><country>"
                    + t.get("country").getAsString() + "</country><timeout>60</timeout><name>"
                    + t.get("name").getAsString() + "</name></param>", host);
        });
        server.route("efttotals.php", r -> {
            String failure = check(r, host);
            if (failure != null) return failure;
            return xml(r, "<batchno>" + BATCHES.merge(tid(r), 1, Integer::sum) + "</batchno>", host);
        });
        server.route("transaction.php", r -> {
            String failure = check(r, host);
            if (failure != null) return failure;
            return xml(r, "<tran>" + transaction(r.form(), tid(r), host) + "</tran>", host);
        });
    }

    private static String transaction(Map<String, String> form, String tid, CardHost host) {
        String type = form.get("type");
        String seq = form.get("seq");
        String refno = form.getOrDefault("batchno", "1") + seq;
        synchronized (host) {
            if (type.equals("ROLLBACK") || type.equals("REVERSAL")) {
                JsonObject original = null;
                for (JsonObject record : host.records) {
                    if (record.get("tid").getAsString().equals(tid) && record.get("stan").getAsString().equals(form.get("origseq"))) original = record;
                }
                if (original == null) return answer("declined", "Original transaction not found", refno, "", null);
                if (!original.get("reversed").getAsBoolean()) {
                    host.balances.merge(original.get("pan").getAsString(), -original.get("amount").getAsLong(), Long::sum);
                    original.addProperty("reversed", true);
                }
                return answer("approved", "Reversed", refno, "", null);
            }
            String pan = form.get("track2").split("[D=]")[0];
            JsonObject card = host.card(pan);
            if (card == null) return answer("declined", "Unknown card", refno, "", null);
            long amount = Long.parseLong(form.getOrDefault("amount", "0")) + Long.parseLong(form.getOrDefault("cashback", "0"));
            long change = type.equals("REFUND") ? amount : type.equals("BALANCE_INQUIRY") ? 0 : -amount;
            if (host.balances.get(pan) + change < 0) return answer("declined", "Insufficient funds", refno, "", null);
            host.balances.merge(pan, change, Long::sum);
            JsonObject record = new JsonObject();
            record.addProperty("tid", tid);
            record.addProperty("stan", seq);
            record.addProperty("time", form.get("time"));
            record.addProperty("type", type);
            record.addProperty("pan", pan);
            record.addProperty("amount", change);
            record.addProperty("code", "00");
            record.addProperty("reversed", false);
            host.records.add(record);
            return answer("approved", "Approved", refno, String.format("%06d", (int) (Math.random() * 1000000)), host.balances.get(pan));
        }
    }

    private static String answer(String status, String message, String refno, String authid, Long balance) {
        return "<status>" + status + "</status><message>" + message + "</message><refno>" + refno + "</refno><authid>"
                + authid + "</authid>" + (balance == null ? "" : "<balance>" + balance + "</balance><available>" + balance + "</available>");
    }

    /**
     * Null when the terminal is known (keys downloaded) and the request carries a good signature
     * made with its TWK over its values (a request without values is not signed).
     */
    private static String check(VasServer.Request r, CardHost host) throws Exception {
        CardHost.TerminalKeys k = host.keys.get(tid(r));
        if (host.terminal(tid(r)) == null || k == null) return error(r, "2", "Unknown terminal");
        if (r.body.isEmpty()) return null;
        StringBuilder values = new StringBuilder();
        for (String pair : r.body.split("&")) values.append(pair.substring(pair.indexOf('=') + 1));
        String sign = r.header("sign");
        if (sign == null || !sign.equalsIgnoreCase("S" + CardHost.hash(values.toString(), k.tams[1]))) {
            return error(r, "3", "Bad signature");
        }
        return null;
    }

    private static String tid(VasServer.Request r) {
        String tid = r.header("terminal");
        return tid == null ? "" : tid.trim();
    }

    private static String xml(VasServer.Request r, String content, CardHost host) {
        r.responseHeaders.put("Connection", "close");
        if (host.terminal(tid(r)) == null) return error(r, "2", "Unknown terminal");
        return "<efttran>" + content + "</efttran>";
    }

    private static String error(VasServer.Request r, String code, String message) {
        r.responseHeaders.put("Connection", "close");
        return "<efttran><errcode>" + code + "</errcode><errmsg>" + message + "</errmsg></efttran>";
    }

    static String arc4(String hex, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance("ARCFOUR");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ARCFOUR"));
            return CardHost.hex(cipher.doFinal(CardHost.unhex(hex)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
