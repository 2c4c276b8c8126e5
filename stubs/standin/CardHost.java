// Stand-in for the card hosts (GTMS / POSVAS switches): one ISO 8583 host over TCP, jPOS-packed,
// with per-terminal keys it makes, per-card balances from stubs/standin/data/cardhost.json, and a
// record of every financial message so that a reversal undoes it.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.jpos.iso.IFA_BITMAP;
import org.jpos.iso.IFA_LLCHAR;
import org.jpos.iso.IFA_LLLCHAR;
import org.jpos.iso.IFA_NUMERIC;
import org.jpos.iso.IF_CHAR;
import org.jpos.iso.ISOBasePackager;
import org.jpos.iso.ISOFieldPackager;
import org.jpos.iso.ISOMsg;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CardHost {
    /** A terminal's clear keys, made at its first master key download. */
    public static class TerminalKeys {
        public String master, session, pin;
        public final String[] tams = new String[3];
    }

    /** The VAS side of a purchase that carries a VAS payload: (payload, card approved, RRN) -> the VAS answer. */
    public interface VasSide {
        JsonObject answer(JsonObject payload, boolean approved, String rrn);
    }

    public final JsonObject data = VasServer.data("cardhost.json");
    /** Set by StandIns (TransferRoutes.withdrawal): credits the agent's wallet for an approved card withdrawal. */
    public VasSide vasSide;
    /** Card balances (minor units) by PAN. */
    public final Map<String, Long> balances = new ConcurrentHashMap<>();
    public final Map<String, TerminalKeys> keys = new ConcurrentHashMap<>();
    /** Every financial message: tid, stan, time, type, pan, amount (signed change), code, reversed. */
    public final List<JsonObject> records = Collections.synchronizedList(new ArrayList<>());
    private final SecureRandom random = new SecureRandom();
    private final ServerSocket server;
    private final ISOBasePackager packager = new Packager();

    public CardHost(int port) throws IOException {
        for (String pan : data.getAsJsonObject("cards").keySet()) {
            balances.put(pan, card(pan).get("balance").getAsLong());
        }
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    public CardHost start() {
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "card-host");
        acceptor.setDaemon(true);
        acceptor.start();
        return this;
    }

    public void stop() throws IOException {
        server.close();
    }

    public int port() {
        return server.getLocalPort();
    }

    public JsonObject card(String pan) {
        return data.getAsJsonObject("cards").getAsJsonObject(pan);
    }

    public JsonObject terminal(String tid) {
        return data.getAsJsonObject("terminals").getAsJsonObject(tid);
    }

    /** The terminal's keys, made when first asked for. */
    public TerminalKeys keysOf(String tid) {
        return keys.computeIfAbsent(tid, t -> {
            TerminalKeys k = new TerminalKeys();
            k.master = newKey();
            k.session = newKey();
            k.pin = newKey();
            for (int i = 0; i < 3; i++) k.tams[i] = newKey();
            return k;
        });
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] body = new byte[in.readUnsignedShort()];
            in.readFully(body);
            byte[] iso = body;
            String vas = null;
            if (!Character.isDigit(body[0]) || !Character.isDigit(body[1])) {
                int isoLength = ((body[0] & 0xff) << 8) | (body[1] & 0xff);
                iso = new byte[isoLength];
                System.arraycopy(body, 2, iso, 0, isoLength);
                vas = new String(body, 2 + isoLength, body.length - 2 - isoLength, StandardCharsets.UTF_8);
            }
            String text = new String(iso, StandardCharsets.ISO_8859_1);
            ISOMsg request = new ISOMsg();
            request.setPackager(packager);
            request.unpack(iso);
            ISOMsg response = answer(request, text);
            long delay = 0;
            if (request.hasField(2) && card(request.getString(2)) != null && card(request.getString(2)).has("delayMs")
                    && !request.getMTI().equals("0420")) {
                delay = card(request.getString(2)).get("delayMs").getAsLong();
            }
            if (delay > 0) Thread.sleep(delay);
            byte[] packed = response.pack();
            byte[] out = packed;
            if (vas != null) {
                JsonObject reply = vasSide.answer(JsonParser.parseString(vas).getAsJsonObject(), "00".equals(response.getString(39)), response.getString(37));
                byte[] vasBytes = reply.toString().getBytes(StandardCharsets.UTF_8);
                out = new byte[2 + packed.length + vasBytes.length];
                out[0] = (byte) (packed.length >> 8);
                out[1] = (byte) packed.length;
                System.arraycopy(packed, 0, out, 2, packed.length);
                System.arraycopy(vasBytes, 0, out, 2 + packed.length, vasBytes.length);
            }
            OutputStream os = s.getOutputStream();
            os.write(new byte[]{(byte) (out.length >> 8), (byte) out.length});
            os.write(out);
            os.flush();
        } catch (Exception e) {
            // a client that gave up (timeout) or sent garbage gets nothing back
        }
    }

    ISOMsg answer(ISOMsg request, String text) throws Exception {
        ISOMsg response = new ISOMsg();
        response.setPackager(packager);
        response.setMTI(String.format("%04d", Integer.parseInt(request.getMTI()) + 10));
        for (int f : new int[]{2, 3, 4, 7, 11, 12, 13, 37, 41, 49}) {
            if (request.hasField(f)) response.set(f, request.getString(f));
        }
        String tid = request.getString(41).trim();
        JsonObject terminal = terminal(tid);
        if (terminal == null) {
            response.set(39, "03");
            return response;
        }
        TerminalKeys k = keys.get(tid);
        String processingCode = request.getString(3);
        if (request.getMTI().equals("0800") && !processingCode.equals("9C0000")) {
            if (!processingCode.equals("9A0000") && k == null) {
                response.set(39, "12");
                return response;
            }
            k = keysOf(tid);
            String component = data.getAsJsonObject("componentKeys").get(terminal.get("platform").getAsString()).getAsString();
            String clear = processingCode.equals("9A0000") ? k.master : processingCode.equals("9B0000") ? k.session : k.pin;
            String wrap = processingCode.equals("9A0000") ? component : k.master;
            response.set(53, hex(des(Cipher.ENCRYPT_MODE, wrap, unhex(clear))) + checkValue(clear));
            response.set(39, "00");
            return response;
        }
        // everything else carries the session-key hash in place of field 128
        if (k == null || text.length() < 64 || !hash(text.substring(0, text.length() - 64), k.session)
                .equalsIgnoreCase(text.substring(text.length() - 64))) {
            response.set(39, "63");
            return response;
        }
        if (request.getMTI().equals("0800")) {
            String name = terminal.get("name").getAsString();
            response.set(62, "02014" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                    + "03015" + terminal.get("mid").getAsString() + "04002" + "60"
                    + "05003" + terminal.get("currency").getAsString() + "06003" + terminal.get("country").getAsString()
                    + "08004" + terminal.get("mcc").getAsString() + "52040" + String.format("%-40.40s", name));
            response.set(39, "00");
            return response;
        }
        response.set(39, financial(request, tid, k, response));
        if ("00".equals(response.getString(39)) && !request.getMTI().equals("0420")) {
            response.set(38, String.format("%06d", random.nextInt(1000000)));
        }
        return response;
    }

    private synchronized String financial(ISOMsg request, String tid, TerminalKeys k, ISOMsg response) throws Exception {
        String pan = request.getString(2);
        String stan = request.getString(11), time = request.getString(7);
        if (request.getMTI().equals("0420")) {
            String original = request.getString(90);
            JsonObject record = find(tid, original.substring(4, 10), original.substring(10, 20));
            if (record == null) return "25";
            if (!record.get("reversed").getAsBoolean()) {
                balances.merge(record.get("pan").getAsString(), -record.get("amount").getAsLong(), Long::sum);
                record.addProperty("reversed", true);
            }
            return "00";
        }
        JsonObject card = card(pan);
        String code;
        long change = 0;
        if (find(tid, stan, time) != null) return "94";
        if (card == null) {
            code = "14";
        } else if (!request.getString(14).equals(card.get("expiry").getAsString())) {
            code = "54";
        } else if (request.hasField(52) && !pinOf(request.getString(52), pan, k.pin).equals(card.get("pin").getAsString())) {
            code = "55";
        } else {
            long amount = Long.parseLong(request.getString(4));
            String type = request.getString(3).substring(0, 2);
            if (type.equals("09") && request.hasField(54)) {
                String additional = request.getString(54);
                amount += Long.parseLong(additional.substring(additional.length() - 12));
            }
            change = type.equals("20") ? amount : type.equals("31") ? 0 : -amount;
            if (balances.get(pan) + change < 0) {
                code = "51";
                change = 0;
            } else {
                balances.merge(pan, change, Long::sum);
                code = "00";
                if (type.equals("31")) {
                    response.set(54, card.get("accountType").getAsString() + "02" + request.getString(49) + "C"
                            + String.format("%012d", balances.get(pan)));
                }
            }
        }
        JsonObject record = new JsonObject();
        record.addProperty("tid", tid);
        record.addProperty("stan", stan);
        record.addProperty("time", time);
        record.addProperty("type", request.getString(3).substring(0, 2));
        record.addProperty("pan", pan);
        record.addProperty("amount", change);
        record.addProperty("code", code);
        record.addProperty("reversed", false);
        records.add(record);
        return code;
    }

    private JsonObject find(String tid, String stan, String time) {
        synchronized (records) {
            for (JsonObject r : records) {
                if (r.get("tid").getAsString().equals(tid) && r.get("stan").getAsString().equals(stan)
                        && r.get("time").getAsString().equals(time)) return r;
            }
        }
        return null;
    }

    /** The PIN of an ISO format-0 PIN block encrypted under the terminal's PIN key. */
    static String pinOf(String encryptedPinBlock, String pan, String pinKey) {
        byte[] block = des(Cipher.DECRYPT_MODE, pinKey, unhex(encryptedPinBlock));
        byte[] panBlock = unhex("0000" + pan.substring(pan.length() - 13, pan.length() - 1));
        StringBuilder clear = new StringBuilder();
        for (int i = 0; i < 8; i++) clear.append(String.format("%02X", (block[i] ^ panBlock[i]) & 0xff));
        int length = Integer.parseInt(clear.substring(1, 2), 16);
        return length > 12 ? "" : clear.substring(2, 2 + length);
    }

    static String hash(String message, String keyHex) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(unhex(keyHex));
        digest.update(message.getBytes(StandardCharsets.UTF_8));
        return hex(digest.digest());
    }

    static String checkValue(String keyHex) {
        return hex(des(Cipher.ENCRYPT_MODE, keyHex, new byte[8])).substring(0, 6);
    }

    static byte[] des(int mode, String keyHex, byte[] data) {
        try {
            byte[] key = unhex(keyHex), key24 = new byte[24];
            System.arraycopy(key, 0, key24, 0, 16);
            System.arraycopy(key, 0, key24, 16, 8);
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(key24, "DESede"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String newKey() {
        byte[] key = new byte[16];
        random.nextBytes(key);
        return hex(key);
    }

    static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) builder.append(String.format("%02X", b & 0xff));
        return builder.toString();
    }

    static byte[] unhex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }

    /** The hosts' ASCII field layout (field 128: the 64-character hash). */
    static class Packager extends ISOBasePackager {
        Packager() {
            ISOFieldPackager[] fields = new ISOFieldPackager[129];
            for (int i = 2; i < 129; i++) fields[i] = new IFA_LLLCHAR(999, "FIELD " + i);
            fields[0] = new IFA_NUMERIC(4, "MTI");
            fields[1] = new IFA_BITMAP(16, "BIT MAP");
            int[][] fixed = {{3, 6}, {4, 12}, {7, 10}, {11, 6}, {12, 6}, {13, 4}, {14, 4}, {18, 4}, {22, 3}, {23, 3},
                    {25, 2}, {26, 2}, {28, 9}, {37, 12}, {38, 6}, {39, 2}, {40, 3}, {41, 8}, {42, 15}, {43, 40},
                    {49, 3}, {52, 16}, {90, 42}, {95, 42}, {128, 64}};
            for (int[] f : fixed) fields[f[0]] = new IF_CHAR(f[1], "FIELD " + f[0]);
            fields[2] = new IFA_LLCHAR(19, "PAN");
            fields[32] = new IFA_LLCHAR(11, "ACQUIRER");
            fields[33] = new IFA_LLCHAR(11, "FORWARDER");
            fields[35] = new IFA_LLCHAR(37, "TRACK 2");
            setFieldPackager(fields);
        }
    }
}
