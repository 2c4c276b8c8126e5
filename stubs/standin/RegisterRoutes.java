// Stand-in for the VAS backend's sign-up side of the TAMS web API: registration (TAMS_REG), activation
// with the verification code it sends (TAMS_PIN_UPDATE), and password reset / device link with a code
// sent to the agent (TAMS_RESET_CODE, TAMS_PASSWORD_RESET, TAMS_DEVICE_LINK). Agents it activates go
// into the agent store LoginRoutes logs in against, with the same fields.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static standin.LoginRoutes.hashIt;
import static standin.LoginRoutes.hex;
import static standin.LoginRoutes.reply;
import static standin.LoginRoutes.str;
import static standin.LoginRoutes.wallet;

public class RegisterRoutes {
    /** The TAMS default password and PIN of a new agent, until its verification sets its own. */
    static final String DEFAULT_SECRET = "1234";
    /** Registered agents waiting for verification, by user id; the code "sent" is their "verificationCode". */
    public static final Map<String, JsonObject> PENDING = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    public static void register(VasServer server) {
        PENDING.clear();
        LoginRoutes.tams("TAMS_REG", f -> {
            String userId = f.get("userid"), name = f.get("username"), email = String.valueOf(f.get("email")), termId = f.get("termid");
            if (blank(userId) || blank(name) || blank(termId)) return reply(1, "INCOMPLETE DETAILS", null, null, null);
            if (server.agents.containsKey(userId) || PENDING.containsKey(userId)) return reply(1, "USER ALREADY REGISTER", null, null, null);
            String key = hex(MessageDigest.getInstance("SHA-256").digest((termId + email + name).getBytes(StandardCharsets.UTF_8)), true);
            if (!key.equalsIgnoreCase(f.get("key"))) return reply(2, "INVALID KEY", null, null, null);
            JsonObject agent = new JsonObject();
            agent.addProperty("userId", userId);
            agent.addProperty("walletId", nextWallet(server));
            agent.addProperty("name", name);
            agent.addProperty("email", email);
            byte[] userKey = new byte[16];
            RANDOM.nextBytes(userKey);
            agent.addProperty("userKey", hex(userKey, true));
            agent.addProperty("password", hashIt(DEFAULT_SECRET, hex(userKey, true)));
            agent.addProperty("pin", hashIt(DEFAULT_SECRET, agent.get("password").getAsString()));
            agent.addProperty("balance", 0.0);
            agent.add("devices", new JsonArray());
            agent.addProperty("verificationCode", code());
            PENDING.put(userId, agent);
            return reply(0, "Registered. Enter the verification code sent to " + (blank(email) ? userId : email),
                    LoginRoutes.balance(agent), wallet(agent), LoginRoutes.userKeyForWallet(agent));
        });
        // Sets a new password and PIN (given hashed) in place of the current ones (given in clear);
        // a waiting agent must also give its verification code, and is then activated.
        LoginRoutes.tams("TAMS_PIN_UPDATE", f -> {
            String userId = String.valueOf(f.get("userid"));
            JsonObject agent = PENDING.get(userId);
            boolean pending = agent != null;
            if (!pending) agent = server.agents.get(userId);
            if (agent == null || !wallet(agent).equals(f.get("termid"))) return reply(2, "INVALID USER", null, null, null);
            String userKey = agent.get("userKey").getAsString(), password = agent.get("password").getAsString();
            if (!password.equalsIgnoreCase(hashIt(String.valueOf(f.get("password")), userKey))
                    || !agent.get("pin").getAsString().equalsIgnoreCase(hashIt(String.valueOf(f.get("pin")), password))) {
                return reply(3, "Invalid password or PIN", null, null, null);
            }
            if (pending && !agent.get("verificationCode").getAsString().equals(f.get("vercode"))) {
                return reply(5, "Invalid verification code", null, null, null);
            }
            if (blank(f.get("newpassword")) || blank(f.get("newpin"))) return reply(1, "INCOMPLETE DETAILS", null, null, null);
            agent.addProperty("password", f.get("newpassword").toUpperCase());
            agent.addProperty("pin", f.get("newpin").toUpperCase());
            agent.remove("pinUpdate");
            if (pending) {
                agent.remove("verificationCode");
                String referrer = f.get("referalcode");
                if (referrer != null && server.agents.containsKey(referrer)) agent.addProperty("referredBy", referrer);
                server.agents.put(userId, agent);
                PENDING.remove(userId);
            }
            return reply(0, "PIN updated", LoginRoutes.balance(agent), wallet(agent), null);
        });
        LoginRoutes.tams("TAMS_RESET_CODE", f -> {
            JsonObject agent = server.agents.get(String.valueOf(f.get("userid")));
            if (agent == null) return reply(1, "USER NOT FOUND", null, null, null);
            agent.addProperty("resetCode", code());
            return reply(0, "A reset code has been sent to " + agent.get("email").getAsString(), null, null, null);
        });
        // New password and PIN (hashed as the app hashes them); the session ends and this device is linked.
        LoginRoutes.tams("TAMS_PASSWORD_RESET", f -> {
            JsonObject agent = withResetCode(server, f);
            if (agent == null) return reply(5, "Invalid reset code", null, null, null);
            if (blank(f.get("newpassword")) || blank(f.get("newpin"))) return reply(1, "INCOMPLETE DETAILS", null, null, null);
            agent.addProperty("password", f.get("newpassword").toUpperCase());
            agent.addProperty("pin", f.get("newpin").toUpperCase());
            agent.remove("pinUpdate");
            agent.remove("token");
            linkDevice(agent, f.get("imei"));
            return reply(0, "Your password has been reset", null, null, null);
        });
        // Links this device to the agent, given the code and the (hashed) password.
        LoginRoutes.tams("TAMS_DEVICE_LINK", f -> {
            JsonObject agent = withResetCode(server, f);
            if (agent == null) return reply(5, "Invalid reset code", null, null, null);
            if (!agent.get("password").getAsString().equalsIgnoreCase(String.valueOf(f.get("password")))) {
                return reply(3, "Invalid user id or password", null, null, null);
            }
            linkDevice(agent, f.get("imei"));
            return reply(0, "This device is now linked to your account", null, null, null);
        });
    }

    /** The agent named by userid/termid whose reset code is vercode; the code is then used up. */
    private static JsonObject withResetCode(VasServer server, Map<String, String> f) {
        JsonObject agent = server.agents.get(String.valueOf(f.get("userid")));
        if (agent == null || !wallet(agent).equals(f.get("termid")) || str(agent, "resetCode") == null
                || !str(agent, "resetCode").equals(f.get("vercode"))) return null;
        agent.remove("resetCode");
        return agent;
    }

    private static void linkDevice(JsonObject agent, String device) {
        JsonArray devices = agent.getAsJsonArray("devices");
        if (!blank(device) && !devices.toString().contains("\"" + device + "\"")) devices.add(device);
    }

    private static synchronized String nextWallet(VasServer server) {
        long last = 1000000000L;
        for (JsonObject a : server.agents.values()) last = Math.max(last, Long.parseLong(wallet(a)));
        for (JsonObject a : PENDING.values()) last = Math.max(last, Long.parseLong(wallet(a)));
        return String.valueOf(last + 1);
    }

    private static String code() {
        return String.format("%06d", RANDOM.nextInt(1000000));
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
