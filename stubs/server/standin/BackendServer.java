/*
 * Stand-in for the app's own HTTP backend (the address in R.string.mode), which can't be had: a small
 * working replacement written from what the app sends and what its parsers read. It keeps its state
 * in memory, seeded from stubs/server/seed.json; changes last for the run. Codes that a real backend
 * would send by e-mail or SMS are written to its log (standard output). Start it with the command in
 * README.md; the tests start it in-process.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class BackendServer {

    public static final int DEFAULT_PORT = 8765;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** One request: query and body parameters merged, the parts of a multipart body, and the base URL. */
    public static class Request {
        final String path;
        final String base;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();

        Request(String path, String base) {
            this.path = path;
            this.base = base;
        }

        public String get(String name) {
            List<String> values = params.get(name);
            return values == null || values.isEmpty() ? "" : values.get(values.size() - 1);
        }

        public List<String> all(String name) {
            List<String> values = params.get(name);
            return values == null ? new ArrayList<String>() : values;
        }

        public int getInt(String name) {
            try {
                return Integer.parseInt(get(name).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    /** An action of /ajax/api_mobile.php, or a page: gives the JSON answer. */
    public interface Action {
        JsonElement handle(Request request) throws Exception;
    }

    /** A page or file: gives the whole HTTP answer. */
    public interface Page {
        void serve(Request request, HttpExchange exchange) throws Exception;
    }

    /** The server's state: the app data (AppData JSON), the users and the rest of the seed. */
    public final JsonObject seed;
    public final JsonObject app;
    final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, Action> actions = new HashMap<>();
    private final Map<String, Page> pages = new LinkedHashMap<>();
    private final HttpServer http;

    public BackendServer(int port) throws IOException {
        seed = read("seed.json");
        app = seed.getAsJsonObject("app");
        for (JsonElement user : seed.getAsJsonArray("users")) {
            JsonObject u = user.getAsJsonObject();
            users.put(info(u).get("user_id").getAsInt(), u);
        }
        // Each part keeps its own data in seed-<part>.json: its "users" entries join the users of
        // the same id, its other keys join the seed.
        for (String part : new String[]{"catalogue", "shop", "money", "support"}) {
            if (!Files.exists(Paths.get("stubs/server/seed-" + part + ".json"))) continue;
            JsonObject more = read("seed-" + part + ".json");
            for (Map.Entry<String, JsonElement> entry : more.entrySet()) {
                if (!entry.getKey().equals("users")) {
                    seed.add(entry.getKey(), entry.getValue());
                    continue;
                }
                for (Map.Entry<String, JsonElement> user : entry.getValue().getAsJsonObject().entrySet()) {
                    for (Map.Entry<String, JsonElement> field : user.getValue().getAsJsonObject().entrySet()) {
                        users.get(Integer.parseInt(user.getKey())).add(field.getKey(), field.getValue());
                    }
                }
            }
        }
        AccountPages.register(this);
        CatalogueActions.register(this);
        ShopActions.register(this);
        MoneyActions.register(this);
        SupportActions.register(this);
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::exchange);
    }

    private static JsonObject read(String name) throws IOException {
        return GSON.fromJson(new String(Files.readAllBytes(Paths.get("stubs/server/" + name)), StandardCharsets.UTF_8), JsonObject.class);
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        log("listening on http://localhost:" + port);
    }

    public void action(String name, Action action) {
        actions.put(name, action);
    }

    /** A page for every path that starts with the prefix. */
    public void page(String prefix, Page page) {
        pages.put(prefix, page);
    }

    static void log(String line) {
        System.out.println("[stand-in] " + line);
    }

    static String token(int length) {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return sb.toString();
    }

    static String code() {
        return String.valueOf(100000 + RANDOM.nextInt(900000));
    }

    static JsonObject info(JsonObject user) {
        return user.getAsJsonObject("info");
    }

    /** Marks the app data changed, so the next getDataUpdate carries a new updateDateTime. */
    public synchronized void touchAppData() {
        app.addProperty("updateDateTime", String.valueOf(Long.parseLong(app.get("updateDateTime").getAsString()) + 1));
    }

    public synchronized JsonObject program(int programId) {
        for (JsonElement p : app.getAsJsonArray("programs")) {
            if (p.getAsJsonObject().get("program_id").getAsInt() == programId) return p.getAsJsonObject();
        }
        return null;
    }

    public Map<Integer, JsonObject> users() {
        return users;
    }

    public synchronized JsonObject userByEmail(String email) {
        for (JsonObject user : users.values()) {
            if (info(user).get("email").getAsString().equalsIgnoreCase(email.trim())) return user;
        }
        return null;
    }

    /**
     * The user a request names: user_id with its checknum, or check (or hash) as "<user_id>C<checknum>".
     * Null when the pair does not match.
     */
    public synchronized JsonObject user(Request request) {
        int userId = request.getInt("user_id");
        int checknum = request.getInt("checknum");
        String check = !request.get("check").isEmpty() ? request.get("check") : request.get("hash");
        if (userId == 0 && check.contains("C")) {
            String[] parts = check.split("C", 2);
            try {
                userId = Integer.parseInt(parts[0]);
                checknum = Integer.parseInt(parts[1]);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        JsonObject user = users.get(userId);
        return user != null && checknum != 0 && info(user).get("checknum").getAsInt() == checknum ? user : null;
    }

    /** The user as getUserData gives it: everything but the password, with result 1. */
    public synchronized JsonObject userData(JsonObject user) {
        JsonObject out = user.deepCopy();
        out.remove("password");
        out.addProperty("result", 1);
        return out;
    }

    public synchronized JsonObject createUser(String nickname, String email, String password) {
        int userId = 1;
        for (int id : users.keySet()) userId = Math.max(userId, id + 1);
        int checknum = 100000 + RANDOM.nextInt(900000);
        JsonObject user = GSON.fromJson(GSON.toJson(seed.get("new_user")), JsonObject.class);
        JsonObject info = info(user);
        info.addProperty("email", email.trim());
        info.addProperty("nickname", nickname.trim());
        info.addProperty("user_id", userId);
        info.addProperty("checknum", checknum);
        info.addProperty("profile_id", userId);
        info.addProperty("check", userId + "C" + checknum);
        user.addProperty("password", password);
        users.put(userId, user);
        return user;
    }

    public synchronized String signInToken(JsonObject user) {
        String chk = token(24);
        tokens.put(chk, info(user).get("user_id").getAsInt());
        return chk;
    }

    static JsonObject result(int result, String message) {
        JsonObject out = new JsonObject();
        out.addProperty("result", result);
        out.addProperty("message", message);
        return out;
    }

    // --- HTTP ---

    private void exchange(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            Request request = new Request(exchange.getRequestURI().getPath(), "http://" + host);
            parseForm(exchange.getRequestURI().getRawQuery(), request, true);
            byte[] body = readAll(exchange);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), request);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), request, false);
            }
            if (request.path.equals("/ajax/api_mobile.php")) {
                if (rawActions.containsKey(request.get("action"))) {
                    rawActions.get(request.get("action")).serve(request, exchange);
                    return;
                }
                Action action = actions.get(request.get("action"));
                JsonElement answer;
                synchronized (this) {
                    answer = action != null ? action.handle(request) : result(0, "Неизвестное действие");
                }
                log(request.get("action") + " -> " + abbreviate(answer.toString()));
                json(exchange, answer);
                return;
            }
            for (Map.Entry<String, Page> page : pages.entrySet()) {
                if (request.path.startsWith(page.getKey())) {
                    page.getValue().serve(request, exchange);
                    return;
                }
            }
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static String abbreviate(String s) {
        return s.length() > 300 ? s.substring(0, 300) + "…" : s;
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** a=b&c=d; the app sends some bodies without URL-encoding, so a value that does not decode stays raw. */
    private static void parseForm(String form, Request request, boolean encoded) {
        if (form == null) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq), true);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (name.isEmpty()) continue;
            request.params.computeIfAbsent(name, k -> new ArrayList<>()).add(decode(value, encoded || value.contains("%")));
        }
    }

    private static String decode(String s, boolean encoded) {
        if (!encoded) return s;
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Text parts become parameters; file parts go to files under "name" (several attach[] get name#index). */
    private static void parseMultipart(byte[] body, String boundary, Request request) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int at = text.indexOf(delimiter);
        while (at >= 0) {
            int start = at + delimiter.length();
            if (text.startsWith("--", start)) break;
            int headersEnd = text.indexOf("\r\n\r\n", start);
            int next = text.indexOf("\r\n" + delimiter, headersEnd);
            if (headersEnd < 0 || next < 0) break;
            String headers = text.substring(start, headersEnd);
            byte[] content = text.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            String name = attribute(headers, "name");
            if (name != null) {
                if (attribute(headers, "filename") != null) {
                    String key = name;
                    for (int i = 1; request.files.containsKey(key); i++) key = name + "#" + i;
                    request.files.put(key, content);
                } else {
                    request.params.computeIfAbsent(name, k -> new ArrayList<>()).add(new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next + 2;
        }
    }

    private static String attribute(String headers, String name) {
        int i = headers.indexOf(" " + name + "=\"");
        if (i < 0) i = headers.indexOf(";" + name + "=\"");
        if (i < 0) return null;
        int from = i + name.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    static void json(HttpExchange exchange, JsonElement answer) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    public static void html(HttpExchange exchange, String title, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
        send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        send(exchange, 302, "text/plain", new byte[0]);
    }

    static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    /** A plain placeholder image: one solid square in the given colour. */
    static byte[] placeholder(int rgb) throws IOException {
        return placeholder(rgb, null);
    }

    /** A plain placeholder image in the given colour, with the word in white on it when there is one. */
    static byte[] placeholder(int rgb, String word) throws IOException {
        Font font = new Font(Font.SANS_SERIF, Font.BOLD, 28);
        BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        int width = word == null ? 96 : Math.max(96, image.createGraphics().getFontMetrics(font).stringWidth(word) + 24);
        image = new BufferedImage(width, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(rgb));
        graphics.fillRect(0, 0, width, 96);
        if (word != null) {
            graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            graphics.setColor(Color.WHITE);
            graphics.setFont(font);
            graphics.drawString(word, 12, 58);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static JsonArray array(JsonObject object, String name) {
        if (!object.has(name) || !object.get(name).isJsonArray()) object.add(name, new JsonArray());
        return object.getAsJsonArray(name);
    }

    /** Actions of /ajax/api_mobile.php whose answer is not JSON (an image, say): each writes the whole HTTP answer. */
    private final Map<String, Page> rawActions = new HashMap<>();

    public void rawAction(String name, Page page) {
        rawActions.put(name, page);
    }
}
