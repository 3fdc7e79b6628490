// Stand-in for the SDK vendor's passport service: accounts, their sign-ins, bindings and sessions, kept in memory.
package com.caltanix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class PassportServer {
    static final int WRONG_SIGNATURE = 1101;
    static final int WRONG_GAME_ID = 1103;
    static final int WRONG_EMAIL = 1104;
    static final int WRONG_PASSWORD = 1105;
    static final int WRONG_GUID = 1106;
    static final int EMAIL_EXISTED = 1107;
    static final int ACCOUNT_BOUND = 1109;
    static final int EMAIL_NOT_FOUND = 1110;
    static final int PASSWORD_LENGTH = 1112;
    static final int PASSWORD_NOT_CHANGED = 1116;
    static final int FAILED_CHANGE_PASSWORD = 1117;
    static final int WRONG_PLATFORM_ID = 1123;
    static final int SESSION_NOT_FOUND = 1128;
    static final int SESSION_EXPIRED = 1129;
    static final int UNKNOWN_METHOD = 9999;

    static final long SESSION_LIFETIME = 7 * 24 * 3600;

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private static class Account {
        final String fpid;
        final long createdTs = System.currentTimeMillis() / 1000;
        String email;
        String password;
        final Map<String, String> snsNames = new LinkedHashMap<>();

        Account(String fpid) {
            this.fpid = fpid;
        }
    }

    private static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code) {
            this.code = code;
        }
    }

    private final String gameId;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> fpidByGuid = new HashMap<>();
    private final Map<String, String> fpidByEmail = new HashMap<>();
    private final Map<String, String> fpidByPlatformId = new HashMap<>();
    private final Map<String, String> fpidBySession = new HashMap<>();
    private final Map<String, Long> sessionExpiry = new HashMap<>();
    private final List<Map<String, String>> requests = new ArrayList<>();
    private final List<String> resetMails = new ArrayList<>();

    PassportServer(String gameId) {
        this.gameId = gameId;
    }

    /**
     * Answers one request of the client endpoint, or of the server endpoint (check_session only).
     */
    synchronized JsonObject answer(Map<String, String> params, String authorization, String gameKey, boolean serverApi) {
        requests.add(params);
        JsonObject answer = new JsonObject();
        try {
            if (!gameId.equals(params.get("game_id"))) {
                throw new Refusal(WRONG_GAME_ID);
            }
            if (!("FP " + gameId + ":" + signature(params, gameKey)).equals(authorization)) {
                throw new Refusal(WRONG_SIGNATURE);
            }
            String method = String.valueOf(params.get("method"));
            if (serverApi != method.equals("check_session")) {
                throw new Refusal(UNKNOWN_METHOD);
            }
            answer.add("data", call(method, params));
            answer.addProperty("status", 1);
        } catch (Refusal refusal) {
            answer.addProperty("status", 0);
            answer.addProperty("error", refusal.code);
        }
        return answer;
    }

    private JsonObject call(String method, Map<String, String> p) {
        switch (method) {
            case "express_signin":
                return expressSignin(p);
            case "signin":
                return signin(p);
            case "register":
                return register(p);
            case "login_with_sns":
                return loginWithSns(p);
            case "check_session":
                return checkSession(p);
            case "reset_password":
                return resetPassword(p);
            case "change_password":
                return changePassword(p);
            case "get_bind_info":
                return bindInfo(p);
            case "bind_email":
                return bindEmail(p);
            case "social_to_fpid":
                return socialToFpid(p);
            default:
                throw new Refusal(UNKNOWN_METHOD);
        }
    }

    private JsonObject expressSignin(Map<String, String> p) {
        String guid = p.get("guid");
        if (guid == null || guid.isEmpty()) {
            throw new Refusal(WRONG_GUID);
        }
        if ("1".equals(p.get("new_account")) || !fpidByGuid.containsKey(guid)) {
            Account account = create();
            fpidByGuid.put(guid, account.fpid);
            return signedIn(account, true);
        }
        return signedIn(accounts.get(fpidByGuid.get(guid)), false);
    }

    private JsonObject signin(Map<String, String> p) {
        Account account = accounts.get(fpidByEmail.get(String.valueOf(p.get("email")).toLowerCase()));
        if (account == null) {
            throw new Refusal(EMAIL_NOT_FOUND);
        }
        if (!account.password.equals(p.get("password"))) {
            throw new Refusal(WRONG_PASSWORD);
        }
        return signedIn(account, false);
    }

    private JsonObject register(Map<String, String> p) {
        String email = checkedEmail(p);
        Account account = create();
        setEmail(account, email, p.get("password"));
        return signedIn(account, true);
    }

    private JsonObject loginWithSns(Map<String, String> p) {
        String platformId = String.valueOf(p.get("platform_id"));
        int colon = platformId.indexOf(':');
        if (colon <= 0 || colon == platformId.length() - 1) {
            throw new Refusal(WRONG_PLATFORM_ID);
        }
        if (fpidByPlatformId.containsKey(platformId)) {
            return signedIn(accounts.get(fpidByPlatformId.get(platformId)), false);
        }
        // unknown social account: bound to the signed-in user, or a new user of its own
        boolean bind = p.containsKey("session_key");
        Account account = bind ? sessionAccount(p) : create();
        fpidByPlatformId.put(platformId, account.fpid);
        account.snsNames.put(platformId, p.get("platform_name"));
        return signedIn(account, !bind);
    }

    private JsonObject checkSession(Map<String, String> p) {
        Account account = sessionAccount(p);
        JsonObject data = new JsonObject();
        data.addProperty("fpid", account.fpid);
        data.addProperty("session_expire_in", sessionExpiry.get(p.get("session_key")) - System.currentTimeMillis() / 1000);
        return data;
    }

    private JsonObject resetPassword(Map<String, String> p) {
        String email = String.valueOf(p.get("email")).toLowerCase();
        if (!fpidByEmail.containsKey(email)) {
            throw new Refusal(EMAIL_NOT_FOUND);
        }
        resetMails.add(email);
        JsonObject data = new JsonObject();
        data.addProperty("email", email);
        return data;
    }

    private JsonObject changePassword(Map<String, String> p) {
        Account account = sessionAccount(p);
        String password = String.valueOf(p.get("new_password"));
        if (account.password == null) {
            throw new Refusal(FAILED_CHANGE_PASSWORD);
        } else if (!account.password.equals(p.get("old_password"))) {
            throw new Refusal(WRONG_PASSWORD);
        } else if (password.length() < 6) {
            throw new Refusal(PASSWORD_LENGTH);
        } else if (password.equals(account.password)) {
            throw new Refusal(PASSWORD_NOT_CHANGED);
        }
        account.password = password;
        JsonObject data = new JsonObject();
        data.addProperty("fpid", account.fpid);
        return data;
    }

    private JsonObject bindInfo(Map<String, String> p) {
        Account account = sessionAccount(p);
        JsonArray detail = new JsonArray();
        for (Map.Entry<String, String> sns : account.snsNames.entrySet()) {
            JsonObject item = new JsonObject();
            String[] id = sns.getKey().split(":", 2);
            item.addProperty("social_type", id[0]);
            item.addProperty("social_id", id[1]);
            if (!"1".equals(p.get("short_info"))) {
                item.addProperty("social_name", sns.getValue());
            }
            detail.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("fpid", account.fpid);
        data.add("email", account.email == null ? JsonNull.INSTANCE : new JsonPrimitive(account.email));
        data.add("social_detail", detail);
        return data;
    }

    private JsonObject bindEmail(Map<String, String> p) {
        Account account = sessionAccount(p);
        String email = checkedEmail(p);
        if (account.email != null) {
            throw new Refusal(ACCOUNT_BOUND);
        }
        setEmail(account, email, p.get("password"));
        return signedIn(account, false);
    }

    /**
     * The users of the social ids that have signed in: "fb-business" ids are those signed in as "fb:<id>".
     */
    private JsonObject socialToFpid(Map<String, String> p) {
        String platform = String.valueOf(p.get("social_type")).split("-")[0];
        JsonObject fpids = new JsonObject();
        for (String id : String.valueOf(p.get("social_ids")).split(",")) {
            if (fpidByPlatformId.containsKey(platform + ":" + id)) {
                fpids.addProperty(id, fpidByPlatformId.get(platform + ":" + id));
            }
        }
        JsonObject data = new JsonObject();
        data.add("social_ids", fpids);
        return data;
    }

    private String checkedEmail(Map<String, String> p) {
        String email = String.valueOf(p.get("email")).toLowerCase();
        if (!EMAIL.matcher(email).matches()) {
            throw new Refusal(WRONG_EMAIL);
        } else if (String.valueOf(p.get("password")).length() < 6) {
            throw new Refusal(PASSWORD_LENGTH);
        } else if (fpidByEmail.containsKey(email)) {
            throw new Refusal(EMAIL_EXISTED);
        }
        return email;
    }

    private void setEmail(Account account, String email, String password) {
        account.email = email;
        account.password = password;
        fpidByEmail.put(email, account.fpid);
    }

    private Account sessionAccount(Map<String, String> p) {
        String key = p.get("session_key");
        if (!fpidBySession.containsKey(key)) {
            throw new Refusal(SESSION_NOT_FOUND);
        }
        if (sessionExpiry.get(key) <= System.currentTimeMillis() / 1000) {
            throw new Refusal(SESSION_EXPIRED);
        }
        return accounts.get(fpidBySession.get(key));
    }

    private Account create() {
        Account account = new Account(String.valueOf(100000001 + accounts.size()));
        accounts.put(account.fpid, account);
        return account;
    }

    private JsonObject signedIn(Account account, boolean isNew) {
        String key = UUID.randomUUID().toString().replace("-", "");
        fpidBySession.put(key, account.fpid);
        sessionExpiry.put(key, System.currentTimeMillis() / 1000 + SESSION_LIFETIME);
        JsonObject data = new JsonObject();
        data.addProperty("fpid", account.fpid);
        data.addProperty("session_key", key);
        data.addProperty("session_expire_in", SESSION_LIFETIME);
        data.add("email", account.email == null ? JsonNull.INSTANCE : new JsonPrimitive(account.email));
        data.addProperty("created_ts", String.valueOf(account.createdTs));
        data.addProperty("is_new", isNew);
        return data;
    }

    private static String signature(Map<String, String> params, String gameKey) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(gameKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the parameters of every request received, in order
     */
    public synchronized List<Map<String, String>> requests() {
        return new ArrayList<>(requests);
    }

    /**
     * @return the addresses a password reset mail went to
     */
    public synchronized List<String> resetMails() {
        return new ArrayList<>(resetMails);
    }

    /**
     * Lets every session issued so far run out.
     */
    public synchronized void expireSessions() {
        for (String key : sessionExpiry.keySet()) {
            sessionExpiry.put(key, System.currentTimeMillis() / 1000);
        }
    }
}
