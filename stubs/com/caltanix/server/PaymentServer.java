// Stand-in for the SDK vendor's payment server: verifies Google Play purchases and Amazon receipts and exchanges
// CD keys. Each request must be signed with the game key (the SDK's ContextUtils.makeSignatureV3) and name the
// payment app id of its adapter in the config; answers are computed from the request, the config and the CD keys
// of the data file. Exchanged CD keys are kept in memory; each request is kept with what LocalServer received.
package com.caltanix.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class PaymentServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final String gameId;
    private final Supplier<String> gameKey;
    private final JsonObject config;
    private final Set<String> cdkeys = new HashSet<>();
    private final Map<String, String> exchanged = new ConcurrentHashMap<>();
    private final List<String[]> received;

    PaymentServer(String gameId, Supplier<String> gameKey, JsonObject config, JsonElement cdkeys, List<String[]> received) {
        this.gameId = gameId;
        this.gameKey = gameKey;
        this.config = config != null ? config : new JsonObject();
        if (cdkeys != null) {
            for (JsonElement key : cdkeys.getAsJsonArray()) {
                this.cdkeys.add(key.getAsString());
            }
        }
        this.received = received;
    }

    /**
     * A Google purchase is paid when its signature is the store's digest of its JSON, that JSON is a completed
     * purchase of the product asked for; an Amazon receipt needs its id and the Amazon user.
     */
    void verify(HttpExchange ex, String path, String adapter) throws IOException {
        Map<String, String> params = form(LocalServer.readBody(ex));
        received.add(new String[]{path, params.get("service_name"), GSON.toJson(params)});
        String refusal = null;
        JsonObject purchase = null;
        if (!signed(ex, params)) {
            refusal = "signature incorrect";
        } else if (!appId(adapter).equals(params.get("appid"))) {
            refusal = "unknown appid";
        } else if ("googleiab".equals(adapter)) {
            String signedData = String.valueOf(params.get("signed_data"));
            purchase = json(signedData);
            if (purchase == null || !digest(signedData).equals(params.get("signature"))) {
                refusal = "purchase signature incorrect";
            } else if (!purchase.has("productId") || !purchase.get("productId").getAsString().equals(params.get("product_id"))) {
                refusal = "purchase is not of this product";
            } else if (!purchase.has("purchaseState") || purchase.get("purchaseState").getAsInt() != 1) {
                refusal = "purchase is not completed";
            }
        } else if (empty(params.get("receipt_id")) || empty(params.get("amazon_user_id"))) {
            refusal = "receipt missing";
        }
        JsonObject answer = new JsonObject();
        JsonObject data = new JsonObject();
        data.addProperty("cg_request_id", params.get("cg_request_id"));
        if (refusal == null) {
            answer.addProperty("status", 1);
            data.addProperty("real_amount", params.containsKey("amount") ? params.get("amount") : "0");
            data.addProperty("real_currency", params.containsKey("currency_code") ? params.get("currency_code") : "");
            data.addProperty("virtual_currency", "0");
            data.addProperty("orderId", purchase != null && purchase.has("orderId")
                    ? purchase.get("orderId").getAsString() : params.get("receipt_id"));
        } else {
            answer.addProperty("status", 0);
            answer.add("error", error(0, refusal));
        }
        answer.add("data", data);
        reply(ex, answer);
    }

    /**
     * A CD key of the data file is exchanged once; a role check needs the role in "extra".
     */
    void exchange(HttpExchange ex, String path) throws IOException {
        Map<String, String> params = form(LocalServer.readBody(ex));
        received.add(new String[]{path, params.get("service_name"), GSON.toJson(params)});
        String cdkey = params.get("cdkey");
        JsonObject answer = new JsonObject();
        JsonObject error = null;
        if (!signed(ex, params)) {
            error = error(3206, "wrong signature");
        } else if (!appId("cdkey").equals(params.get("appid"))) {
            error = error(3205, "params error");
        } else if (empty(params.get("uid")) || empty(cdkey)
                || ("1".equals(params.get("need_check_role")) && empty(params.get("extra")))) {
            error = error(3207, "params dismiss");
        } else if (!cdkeys.contains(cdkey)) {
            error = error(3204, "cd-key not exist");
        } else if (exchanged.putIfAbsent(cdkey, params.get("uid")) != null) {
            error = error(3208, "cd-key code reused");
        }
        JsonObject data = new JsonObject();
        data.addProperty("cg_request_id", params.get("cg_request_id"));
        if (error == null) {
            answer.addProperty("status", 1);
            data.addProperty("cdkey", cdkey);
        } else {
            answer.addProperty("status", 0);
            answer.add("error", error);
        }
        answer.add("data", data);
        reply(ex, answer);
    }

    private boolean signed(HttpExchange ex, Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(gameKey.get().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String expected = "FP " + gameId + ":" + hex(mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8)));
            return expected.equals(ex.getRequestHeaders().getFirst("Authorization"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String appId(String adapter) {
        JsonObject adapterConfig = config.getAsJsonObject(adapter);
        return adapterConfig != null ? adapterConfig.get("payment_app_id").getAsString() : "";
    }

    private static JsonObject error(int code, String message) {
        JsonObject error = new JsonObject();
        if (code != 0) {
            error.addProperty("code", code);
        }
        error.addProperty("message", message);
        return error;
    }

    private static void reply(HttpExchange ex, JsonObject answer) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        LocalServer.reply(ex, 200, GSON.toJson(answer));
    }

    /**
     * @return the form's fields in the order they were sent, which is the order they were signed in
     */
    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> out = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return out;
    }

    private static JsonObject json(String text) {
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String digest(String text) {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static boolean empty(String text) {
        return text == null || text.isEmpty();
    }
}
