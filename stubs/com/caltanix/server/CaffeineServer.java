// Stand-in for the SDK vendor's push ("caffeine") server: push token registration and push event reports.
package com.caltanix.server;

import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CaffeineServer {
    private static final List<String> CHANNELS = Arrays.asList("fcm", "adm");
    private static final List<String> EVENTS = Arrays.asList("delivered", "open");

    private final List<Map<String, String>> registrations = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> events = new CopyOnWriteArrayList<>();

    /**
     * @return the push token registrations accepted (device_id, channel, push_token, ...), in order
     */
    public List<Map<String, String>> registrations() {
        return new ArrayList<>(registrations);
    }

    /**
     * @return the push events reported, in order
     */
    public List<Map<String, String>> events() {
        return new ArrayList<>(events);
    }

    JsonObject register(String gameId, String gameKey, String authorization, String body) {
        Map<String, String> params = parse(body);
        String refused = refuse(gameId, gameKey, authorization, body, params);
        if (refused == null && (params.get("push_token") == null || params.get("push_token").isEmpty())) {
            refused = "push_token missing";
        }
        if (refused != null) {
            return error(1201, refused);
        }
        JsonObject data = new JsonObject();
        data.addProperty("device_id", params.get("device_id"));
        data.addProperty("push_token", params.get("push_token"));
        data.addProperty("updated", registered(params) != null);
        registrations.add(params);
        return ok(data);
    }

    JsonObject event(String gameId, String gameKey, String authorization, String body) {
        Map<String, String> params = parse(body);
        String refused = refuse(gameId, gameKey, authorization, body, params);
        if (refused == null && !EVENTS.contains(params.get("event"))) {
            refused = "unknown event " + params.get("event");
        }
        if (refused != null) {
            return error(1202, refused);
        }
        events.add(params);
        JsonObject data = new JsonObject();
        data.addProperty("event", params.get("event"));
        data.addProperty("registered", registered(params) != null);
        return ok(data);
    }

    /**
     * @return the latest registration of the request's device on its channel, or null
     */
    private Map<String, String> registered(Map<String, String> params) {
        Map<String, String> found = null;
        for (Map<String, String> r : registrations) {
            if (r.get("device_id").equals(params.get("device_id")) && r.get("channel").equals(params.get("channel"))) {
                found = r;
            }
        }
        return found;
    }

    private static String refuse(String gameId, String gameKey, String authorization, String body, Map<String, String> params) {
        if (!gameId.equals(params.get("game_id"))) {
            return "incorrect game_id";
        }
        if (!("FP " + gameId + ":" + hmacSha256(signed(body), gameKey)).equals(authorization)) {
            return "signature incorrect";
        }
        if (!CHANNELS.contains(params.get("channel"))) {
            return "unknown channel " + params.get("channel");
        }
        if (params.get("device_id") == null || params.get("device_id").isEmpty()) {
            return "device_id missing";
        }
        return null;
    }

    private static JsonObject ok(JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 1);
        answer.add("data", data);
        return answer;
    }

    private static JsonObject error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 0);
        answer.add("error", error);
        return answer;
    }

    /**
     * The signed text: the decoded "name=value" pairs of the form body, in their order, joined with '&'.
     */
    private static String signed(String body) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : parse(body).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    private static Map<String, String> parse(String body) {
        Map<String, String> out = new LinkedHashMap<>();
        if (body == null || body.isEmpty()) {
            return out;
        }
        try {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                out.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    private static String hmacSha256(String text, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
