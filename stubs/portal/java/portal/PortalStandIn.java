/*
 * Stand-in for the portal and its API, servers that can't be had here: a small HTTP server on this machine,
 * written from the app's calls. It answers from devices.json, read again on each request so that a device can
 * be revoked while the app runs, and serves the files in files/, each named {id}_{name}.
 */
package portal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PortalStandIn {
    private static final String[] PERSON_FIELDS = {"TblPersonName", "TblPersonregIDLabel", "TblPersonregIDValue", "TblPersonregIDLabel2", "TblPersonregIDValue2"};
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final File folder;
    private final HttpServer server;
    /** Issued access tokens, each to the guid of its device. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    public PortalStandIn(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (path.equals("/allroles/webservices/AppKoppeling.asmx/Login")) {
            login(exchange, GSON.fromJson(body, JsonObject.class));
        } else if (path.startsWith("/public/PEapi_CheckPermissionsAppDevice/")) {
            checkPermission(exchange, path.substring(path.lastIndexOf('/') + 1));
        } else if (path.equals("/oauth/token/")) {
            token(exchange, form(body));
        } else if (path.startsWith("/public/PEFile/")) {
            file(exchange, path.split("/"));
        } else if (path.equals("/")) {
            page(exchange);
        } else {
            send(exchange, 404, "text/plain", "Not found");
        }
    }

    private void login(HttpExchange exchange, JsonObject userLogin) throws IOException {
        JsonObject device = device(text(userLogin.get("guid")), text(userLogin.get("appKey")));
        JsonObject userInfo = new JsonObject();
        if (device == null) {
            userInfo.addProperty("resultCode", 1);
            userInfo.addProperty("message", "This device is not known to the portal.");
        } else if (device.get("hasAccess").getAsInt() == 0) {
            userInfo.addProperty("resultCode", 2);
            userInfo.addProperty("message", "This device has no access to the portal.");
        } else {
            userInfo.addProperty("resultCode", 0);
            userInfo.add("guid", device.get("guid"));
            userInfo.add("personName", device.get("TblPersonName"));
        }
        JsonObject result = new JsonObject();
        result.add("userInfo", userInfo);
        send(exchange, 200, "application/json", GSON.toJson(result));
    }

    private void checkPermission(HttpExchange exchange, String guid) throws IOException {
        JsonObject device = device(guid);
        JsonObject row = new JsonObject();
        row.addProperty("hasAccess", device == null ? 0 : device.get("hasAccess").getAsInt());
        for (String field : PERSON_FIELDS) {
            row.add(field, device == null ? JsonNull.INSTANCE : device.get(field));
        }
        JsonArray rows = new JsonArray();
        rows.add(row);
        JsonObject data = new JsonObject();
        data.add("data0", rows);
        JsonObject result = new JsonObject();
        result.add("", data);
        send(exchange, 200, "application/json", GSON.toJson(result));
    }

    private void token(HttpExchange exchange, Map<String, String> form) throws IOException {
        JsonObject device = "password".equals(form.get("grant_type")) ? device(form.get("username"), form.get("password")) : null;
        if (device == null || device.get("hasAccess").getAsInt() == 0) {
            send(exchange, 400, "application/json", "{\"error\":\"invalid_grant\"}");
            return;
        }
        String accessToken = UUID.randomUUID().toString();
        tokens.put(accessToken, text(device.get("guid")));
        JsonObject token = new JsonObject();
        token.addProperty("access_token", accessToken);
        token.addProperty("token_type", "bearer");
        token.addProperty("expires_in", 3600);
        send(exchange, 200, "application/json", GSON.toJson(token));
    }

    /** The website's page, for a bearer of a token: who is signed in and links to the files. */
    private void page(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String guid = authorization == null ? null : tokens.get(authorization.replaceFirst("^Bearer ", ""));
        JsonObject device = guid == null ? null : device(guid);
        if (device == null) {
            send(exchange, 401, "text/html", "<p>Please sign in.</p>");
            return;
        }
        StringBuilder html = new StringBuilder("<h1>" + text(device.get("TblPersonName")) + "</h1><ul>");
        for (File file : files()) {
            String[] idAndName = file.getName().split("_", 2);
            html.append(String.format("<li><a href=\"/public/PEFile/%s/%s\">%s</a></li>", idAndName[0], md5(file), idAndName[1]));
        }
        send(exchange, 200, "text/html", html.append("</ul>").toString());
    }

    private void file(HttpExchange exchange, String[] segments) throws IOException {
        for (File file : files()) {
            String[] idAndName = file.getName().split("_", 2);
            if (segments.length == 5 && idAndName[0].equals(segments[3]) && md5(file).equals(segments[4])) {
                String type = URLConnection.guessContentTypeFromName(idAndName[1]);
                exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + idAndName[1] + "\"");
                send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
                return;
            }
        }
        send(exchange, 404, "text/plain", "No such file");
    }

    private JsonObject device(String guid, String appKey) throws IOException {
        JsonObject device = device(guid);
        return device != null && text(device.get("appkey")).equals(appKey) ? device : null;
    }

    private JsonObject device(String guid) throws IOException {
        String json = new String(Files.readAllBytes(new File(folder, "devices.json").toPath()), StandardCharsets.UTF_8);
        for (JsonElement element : GSON.fromJson(json, JsonArray.class)) {
            if (text(element.getAsJsonObject().get("guid")).equals(guid)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private File[] files() {
        File[] files = new File(folder, "files").listFiles();
        return files == null ? new File[0] : files;
    }

    private static String md5(File file) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static String text(JsonElement element) {
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] nameAndValue = pair.split("=", 2);
            if (nameAndValue.length == 2) {
                form.put(URLDecoder.decode(nameAndValue[0], StandardCharsets.UTF_8), URLDecoder.decode(nameAndValue[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
