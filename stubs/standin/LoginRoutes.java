// Stand-in for the VAS backend's login side: the TAMS web API (user look-up, login with device
// check and OTP), the REST token endpoint, product/bank lists, and the token + signature check
// that later REST routes call (authorize).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class LoginRoutes {
    /** One TAMS web-API action: answers the request's fields with the XML reply. */
    public interface TamsAction {
        String handle(Map<String, String> fields) throws Exception;
    }

    /** TAMS actions by name; other areas add theirs with tams(...). */
    public static final Map<String, TamsAction> TAMS_ACTIONS = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    static final long TOKEN_LIFETIME_MS = 60 * 60 * 1000;

    public static void register(VasServer server) {
        if (server.agents.isEmpty()) {
            for (JsonElement e : VasServer.data("agents.json").getAsJsonArray("agents")) {
                JsonObject agent = e.getAsJsonObject().deepCopy();
                server.agents.put(agent.get("userId").getAsString(), agent);
            }
        }
        JsonObject catalog = VasServer.data("agents.json");
        server.route("/tams/webapi", request -> {
            Map<String, String> fields = request.form();
            TamsAction action = TAMS_ACTIONS.get(String.valueOf(fields.get("action")));
            return action == null ? error(1, "UNKNOWN ACTION") : action.handle(fields);
        });
        tams("TAMS_USER_INIT", fields -> {
            String id = String.valueOf(fields.get("userid"));
            JsonObject agent = server.agents.containsKey(id) ? server.agents.get(id) : byWallet(server, id);
            if (agent == null) return reply(1, "USER NOT FOUND", null, null, null);
            String tek = userKeyForWallet(agent);
            String message = tek + "|" + agent.get("name").getAsString() + "|" + (agent.has("pinUpdate") && agent.get("pinUpdate").getAsBoolean() ? "yes" : "no");
            return reply(0, message, balance(agent), wallet(agent), tek);
        });
        tams("TAMS_LOGIN", fields -> {
            JsonObject agent = server.agents.get(String.valueOf(fields.get("userid")));
            if (agent == null || !wallet(agent).equals(fields.get("termid"))) return reply(2, "INVALID USER", null, null, null);
            if (!agent.get("password").getAsString().equalsIgnoreCase(String.valueOf(fields.get("password")))) {
                return reply(3, "Invalid user id or password", null, null, null);
            }
            String device = String.valueOf(fields.get("imei"));
            JsonArray devices = agent.getAsJsonArray("devices");
            if (!devices.toString().contains("\"" + device + "\"")) {
                String otp = fields.get("otp");
                if (otp == null || otp.isEmpty()) {
                    agent.addProperty("otp", String.format("%06d", RANDOM.nextInt(1000000)));
                    agent.addProperty("otpDevice", device);
                    return reply(4, "NON_REG_DEVICE: enter the OTP sent to your phone to register this device", null, null, null);
                }
                if (!otp.equals(str(agent, "otp")) || !device.equals(str(agent, "otpDevice"))) return reply(5, "Invalid OTP", null, null, null);
                agent.remove("otp");
                agent.remove("otpDevice");
                devices.add(device);
            }
            return reply(0, "Login successful", balance(agent), wallet(agent), null);
        });
        server.route("vas/authenticate/me", request -> {
            JsonObject body = request.json();
            JsonObject agent = server.agents.get(str(body, "username"));
            if (agent == null || !wallet(agent).equals(str(body, "wallet"))
                    || !agent.get("password").getAsString().equalsIgnoreCase(hashIt(str(body, "password"), agent.get("userKey").getAsString()))) {
                throw new VasServer.Failure(401, failure("401", "Invalid login details"));
            }
            String token = hex(bytes(24), false);
            agent.addProperty("token", token);
            agent.addProperty("tokenExpiry", System.currentTimeMillis() + TOKEN_LIFETIME_MS);
            JsonObject data = new JsonObject();
            data.addProperty("responseCode", 0);
            data.addProperty("apiToken", token);
            data.addProperty("expiration", String.valueOf(agent.get("tokenExpiry").getAsLong()));
            data.addProperty("apiUser", agent.get("userId").getAsString());
            JsonObject answer = new JsonObject();
            answer.addProperty("responseCode", 0);
            answer.addProperty("message", "Token generated");
            answer.add("data", data);
            return answer;
        });
        server.route("v1/payvice/products", request -> catalog.get("products"));
        server.route("v1/payvice/wallet-products", request -> catalog.get("walletProducts"));
        server.route("vas/vicebanking/bankcodes", request -> {
            authorize(server, request);
            JsonObject data = new JsonObject();
            data.add("bankCodes", catalog.get("banks"));
            data.addProperty("responseCode", "00");
            JsonObject answer = new JsonObject();
            answer.add("data", data);
            answer.addProperty("message", "Successful");
            answer.addProperty("responseCode", "00");
            return answer;
        });
    }

    public static void tams(String action, TamsAction handler) {
        TAMS_ACTIONS.put(action, handler);
    }

    /**
     * The agent a REST call is made for: its "token" header must be one the token endpoint issued
     * and not expired, and a request with a body must carry "signature" = lowercase hex SHA-512
     * of the body. Otherwise answers 401 {responseCode, message}.
     */
    public static JsonObject authorize(VasServer server, VasServer.Request request) throws Exception {
        String token = request.header("token");
        JsonObject agent = null;
        for (JsonObject a : server.agents.values()) {
            if (token != null && token.equals(str(a, "token"))) agent = a;
        }
        if (agent == null || agent.get("tokenExpiry").getAsLong() < System.currentTimeMillis()) {
            throw new VasServer.Failure(401, failure("401", "Session expired, please log in again"));
        }
        if (!request.body.isEmpty() && !sha512(request.body).equals(request.header("signature"))) {
            throw new VasServer.Failure(401, failure("401", "Invalid request signature"));
        }
        return agent;
    }

    /** The hashing the app does for passwords and PINs: hex SHA-256 of key bytes then the text. */
    public static String hashIt(String text, String hexKey) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(unhex(hexKey));
        md.update(text.getBytes(StandardCharsets.UTF_8));
        return hex(md.digest(), true);
    }

    static String sha512(String text) throws Exception {
        return hex(MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8)), false);
    }

    /** The agent's user key, triple-DES encrypted under SHA-256(wallet id)[0..16]: "E1|E2" (one block each). */
    static String userKeyForWallet(JsonObject agent) throws Exception {
        byte[] kek = MessageDigest.getInstance("SHA-256").digest(wallet(agent).getBytes(StandardCharsets.UTF_8));
        byte[] key = new byte[24];
        System.arraycopy(kek, 0, key, 0, 16);
        System.arraycopy(kek, 0, key, 16, 8);
        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
        String encrypted = hex(cipher.doFinal(unhex(agent.get("userKey").getAsString())), true);
        return encrypted.substring(0, 16) + "|" + encrypted.substring(16, 32);
    }

    static String reply(int result, String message, String balance, String wallet, String key) {
        StringBuilder xml = new StringBuilder("<efttran><tran>");
        xml.append("<result>").append(result).append("</result><message>").append(escape(message)).append("</message>");
        if (balance != null) xml.append("<balance>").append(balance).append("</balance>");
        if (wallet != null) xml.append("<macros_tid>").append(wallet).append("</macros_tid>");
        if (key != null) xml.append("<key>").append(key).append("</key>");
        return xml.append("</tran></efttran>").toString();
    }

    static String error(int code, String message) {
        return "<efttran><errcode>" + code + "</errcode><errmsg>" + escape(message) + "</errmsg></efttran>";
    }

    static JsonObject failure(String code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("responseCode", code);
        answer.addProperty("message", message);
        return answer;
    }

    /** The agent whose wallet id is walletId (a wallet QR code carries it), or null. */
    static JsonObject byWallet(VasServer server, String walletId) {
        for (JsonObject a : server.agents.values()) if (wallet(a).equals(walletId)) return a;
        return null;
    }

    static String wallet(JsonObject agent) {
        return agent.get("walletId").getAsString();
    }

    static String balance(JsonObject agent) {
        return String.format("%.2f", agent.get("balance").getAsDouble());
    }

    static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] bytes(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }

    static byte[] unhex(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    static String hex(byte[] b, boolean upper) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format(upper ? "%02X" : "%02x", x & 0xff));
        return s.toString();
    }
}
