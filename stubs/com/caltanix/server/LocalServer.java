// Stand-in for the SDK vendor's config, passport, BI, RUM and payment servers, served over HTTP on 127.0.0.1.
package com.caltanix.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class LocalServer {
    public static final String DATA_FILE = "stubs/com/caltanix/server/config.json";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final ExecutorService executor;
    private final String url;
    private final String gameId;
    private volatile String gameKey;
    private final JsonObject configSet;
    private final Map<String, Map<String, String>> collectorKeys = new HashMap<>();
    private final List<Map<String, String>> configRequests = new CopyOnWriteArrayList<>();
    private final List<String[]> received = new CopyOnWriteArrayList<>();
    private final CaffeineServer caffeine = new CaffeineServer();
    private final PassportServer passport;
    private final PaymentServer payment;

    private LocalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        String text = new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8);
        JsonObject data = JsonParser.parseString(text.replace("${server}", url)).getAsJsonObject();
        gameId = data.get("game_id").getAsString();
        gameKey = data.get("game_key").getAsString();
        configSet = data.getAsJsonObject("config_set");
        passport = new PassportServer(gameId);

        Map<String, String> bi = new HashMap<>();
        JsonObject biConfig = configSet.getAsJsonObject("bi");
        if (biConfig != null) {
            String tag = biConfig.get("bi_app_tag").getAsString();
            bi.put(tag + ".core", biConfig.get("bi_app_key").getAsString());
            bi.put(tag + ".custom", biConfig.get("bi_app_key").getAsString());
        }
        collectorKeys.put("/bi", bi);
        Map<String, String> rum = new HashMap<>();
        JsonObject rumConfig = configSet.getAsJsonObject("rum");
        if (rumConfig != null) {
            rum.put(rumConfig.get("rum_app_tag").getAsString(), rumConfig.get("rum_app_key").getAsString());
            if (rumConfig.has("rum_payment_app_tag") && rumConfig.has("rum_payment_app_key")) {
                rum.put(rumConfig.get("rum_payment_app_tag").getAsString(),
                        rumConfig.get("rum_payment_app_key").getAsString());
            }
        }
        collectorKeys.put("/rum", rum);
        payment = new PaymentServer(gameId, () -> gameKey, configSet.getAsJsonObject("payment"), data.get("cdkeys"), received);

        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "local-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public static LocalServer start() {
        try {
            LocalServer s = new LocalServer();
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public String getUrl() {
        return url;
    }

    public void setGameKey(String gameKey) {
        this.gameKey = gameKey;
    }

    public JsonObject configSet() {
        return configSet;
    }

    public PassportServer passport() {
        return passport;
    }

    public List<Map<String, String>> configRequests() {
        return new ArrayList<>(configRequests);
    }

    public CaffeineServer caffeine() {
        return caffeine;
    }

    public List<String> biLines() {
        return lines("/bi");
    }

    public List<String> rumLines() {
        return lines("/rum");
    }

    public List<String> lines(String path) {
        List<String> out = new ArrayList<>();
        for (String[] r : received) {
            if (r[0].equals(path)) {
                out.add(r[2]);
            }
        }
        return out;
    }

    public void printReceived(PrintStream out) {
        for (String[] r : received) {
            out.println("Received " + r[0] + " " + r[1] + " " + r[2]);
        }
        for (Map<String, String> registration : caffeine.registrations()) {
            out.println("Received /caffeine/register " + registration);
        }
        for (Map<String, String> event : caffeine.events()) {
            out.println("Received /caffeine/event " + event);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!"POST".equals(ex.getRequestMethod())) {
                reply(ex, 405, "method not allowed");
            } else if (path.equals("/config")) {
                handleConfig(ex);
            } else if (path.equals("/caffeine/register")) {
                replyJson(ex, caffeine.register(gameId, gameKey, ex.getRequestHeaders().getFirst("Authorization"), readBody(ex)));
            } else if (path.equals("/caffeine/event")) {
                replyJson(ex, caffeine.event(gameId, gameKey, ex.getRequestHeaders().getFirst("Authorization"), readBody(ex)));
            } else if (path.equals("/passport/client_api.php")) {
                handlePassport(ex, path, false);
            } else if (path.equals("/passport/server_api.php")) {
                handlePassport(ex, path, true);
            } else if (collectorKeys.containsKey(path)) {
                handleCollector(ex, path);
            } else if (path.equals("/payment")) {
                payment.verify(ex, path, "googleiab");
            } else if (path.equals("/payment/amazon")) {
                payment.verify(ex, path, "amazon");
            } else if (path.equals("/cdkey")) {
                payment.exchange(ex, path);
            } else {
                reply(ex, 404, "not found");
            }
        } catch (RuntimeException e) {
            reply(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private void handleConfig(HttpExchange ex) throws IOException {
        Map<String, String> params = parseQuery(readBody(ex));
        configRequests.add(params);
        String expected = "FP " + gameId + ":" + md5(canonical(params) + gameKey);
        JsonObject answer = new JsonObject();
        if (!gameId.equals(params.get("game_id"))
                || !expected.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            JsonObject error = new JsonObject();
            error.addProperty("code", 1101);
            error.addProperty("message", "Signature incorrect");
            answer.addProperty("status", 0);
            answer.add("error", error);
        } else {
            String version = params.get("version");
            answer.addProperty("status", 1);
            answer.addProperty("ts", System.currentTimeMillis());
            if ("4.0".equals(version) || "3.0".equals(version)) {
                answer.addProperty("config_set", encrypt(GSON.toJson(configSet), gameKey));
            } else {
                answer.add("config_set", configSet);
            }
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        reply(ex, 200, GSON.toJson(answer));
    }

    private void handlePassport(HttpExchange ex, String path, boolean serverApi) throws IOException {
        Map<String, String> params = parseQuery(readBody(ex));
        JsonObject answer = passport.answer(params, ex.getRequestHeaders().getFirst("Authorization"), gameKey, serverApi);
        received.add(new String[]{path, params.get("method"), GSON.toJson(answer)});
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        reply(ex, 200, GSON.toJson(answer));
    }

    private void handleCollector(HttpExchange ex, String path) throws IOException {
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        String tag = query.get("tag");
        String key = tag == null ? null : collectorKeys.get(path).get(tag);
        String body = readBody(ex);
        if (key == null || !md5(tag + ":" + query.get("timestamp") + ":" + key).equals(query.get("signature"))) {
            reply(ex, 403, "signature incorrect");
            return;
        }
        for (String line : body.split("\n")) {
            if (!line.trim().isEmpty()) {
                received.add(new String[]{path, tag, line});
            }
        }
        reply(ex, 200, "ok");
    }

    private static String canonical(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (String value : new TreeMap<>(params).values()) {
            sb.append(value).append('#');
        }
        return sb.toString();
    }

    private static Map<String, String> parseQuery(String text) throws IOException {
        Map<String, String> out = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return out;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return out;
    }

    static String readBody(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void replyJson(HttpExchange ex, JsonObject answer) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        reply(ex, 200, GSON.toJson(answer));
    }

    static void reply(HttpExchange ex, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encrypt(String plain, String key) {
        try {
            byte[] aesKey = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
            byte[] out = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
