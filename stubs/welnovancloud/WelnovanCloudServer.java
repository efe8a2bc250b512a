// Stand-in for the beacon SDK's cloud service (not reachable here): a small HTTP server on
// 127.0.0.1 that serves the paths the generated clients under com/appspot call (auth token,
// config, devices, mobileclient, monitoring, securebeacon) and the connectivity probe. It keeps
// what is posted and answers from it: configurations set are read back, reports and statistics are
// kept, info data, info bundles, secure beacons and firmware files answer from what was put in.
// Its licence path (auth/v1/apprights/verify) always refuses. Point the SDK at it with
// SdkEnv.API_BASE_URL = apiBaseUrl() and SdkEnv.CONNECTIVITY_CHECK_URL = connectivityCheckUrl().
package welnovancloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

/**
 * Serves loopback HTTP through three contexts: a 204 probe, raw firmware bytes by hardware and
 * firmware id, and every /_ah/api/ request through api(). api() decodes a gzip body when marked
 * so, parses it as a JSON object, records any non-empty body (even for requests later refused),
 * and dispatches on the first path segment and what follows "/v1/". Dispatch runs under the
 * object's lock, the same lock the put and read methods use. Config calls need a token that auth
 * issued and that no DELETE has removed, while the other API-key services accept any Bearer value.
 * A RuntimeException while handling becomes a 400 JSON error.
 */
public final class WelnovanCloudServer {

    private static final String API = "/_ah/api/";
    private static final long TOKEN_LIFETIME_MS = 3600_000L;

    /** One request that posted data: its path and JSON body. */
    public static final class Received {
        public final String path;
        public final String body;

        Received(String path, String body) {
            this.path = path;
            this.body = body;
        }

        @Override
        public String toString() {
            return path + " " + body;
        }
    }

    private final HttpServer server;
    private final Map<String, String[]> users = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, JsonObject> configurations = new LinkedHashMap<>();
    private final Map<String, JsonObject> infos = new HashMap<>();
    private final Map<String, JsonObject> bundles = new HashMap<>();
    private final Map<String, JsonObject> secureBeacons = new HashMap<>();
    private final Map<String, byte[]> firmwares = new HashMap<>();
    private final Map<String, List<String>> orders = new HashMap<>();
    private final List<Received> received = new ArrayList<>();

    public WelnovanCloudServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/generate_204", exchange -> {
            // The probe wants an explicit empty body.
            exchange.getResponseHeaders().set("Content-Length", "0");
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.createContext("/firmware/", exchange -> {
            byte[] image;
            synchronized (this) {
                image = firmwares.get(exchange.getRequestURI().getPath().substring("/firmware/".length()));
            }
            send(exchange, image == null ? 404 : 200, image == null ? new byte[0] : image);
        });
        server.createContext(API, this::api);
        server.start();
    }

    private String base() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    /** The root url of the generated clients, e.g. http://127.0.0.1:40123/_ah/api/ */
    public String apiBaseUrl() {
        return base() + API;
    }

    /** The connectivity probe's address: answers 204 with no body. */
    public String connectivityCheckUrl() {
        return base() + "/generate_204";
    }

    public void stop() {
        server.stop(0);
    }

    /** An account that can sign in, with its role (USER, GROUP_ADMIN or ADMIN). */
    public synchronized void addUser(String user, String password, String role) {
        users.put(user, new String[]{password, role});
    }

    /** Info data for a beacon id, as the cloud's editors would have entered it (a WelnovanInfo). */
    public synchronized void putInfo(String welnovanId, String welnovanInfoJson) {
        infos.put(welnovanId, JsonParser.parseString(welnovanInfoJson).getAsJsonObject());
    }

    /** An info bundle, as entered in the cloud (an InfoBundle). */
    public synchronized void putBundle(String bundleId, String infoBundleJson) {
        bundles.put(bundleId, JsonParser.parseString(infoBundleJson).getAsJsonObject());
    }

    /** What an encrypted beacon id resolves to (a SecureBeacon). */
    public synchronized void putSecureBeacon(String encryptedId, String secureBeaconJson) {
        secureBeacons.put(encryptedId, JsonParser.parseString(secureBeaconJson).getAsJsonObject());
    }

    /** A firmware image that devices/v1 hands out a download url for. */
    public synchronized void putFirmware(String hardwareId, String firmwareId, byte[] image) {
        firmwares.put(hardwareId + "/" + firmwareId, image);
    }

    /** The beacon ids an order code assigns to the account (config/v1/assignBlukiis). */
    public synchronized void putOrder(String orderCode, String... welnovanIds) {
        orders.put(orderCode, List.of(welnovanIds));
    }

    /** A configuration as kept by the cloud (a WelnovanConfiguration). */
    public synchronized JsonObject configuration(String welnovanId) {
        return configurations.get(welnovanId);
    }

    public synchronized List<Received> received() {
        return new ArrayList<>(received);
    }

    private void api(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(API.length());
            String method = exchange.getRequestMethod();
            InputStream in = exchange.getRequestBody();
            if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            JsonObject content = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            String service = path.substring(0, path.indexOf('/'));
            String rest = path.substring(path.indexOf("/v1/") + 4);
            synchronized (this) {
                if (!body.isEmpty()) {
                    received.add(new Received(path, body));
                }
                switch (service) {
                    case "auth":
                        auth(exchange, method, rest);
                        return;
                    case "config":
                        if (!tokens.containsKey(bearer(exchange))) {
                            error(exchange, 401, "UNAUTHORIZED");
                            return;
                        }
                        config(exchange, method, rest, content);
                        return;
                    case "devices":
                        firmwareUrl(exchange, rest);
                        return;
                    case "mobileclient":
                    case "monitoring":
                    case "securebeacon":
                        if (bearer(exchange) == null) {
                            error(exchange, 401, "UNAUTHORIZED");
                            return;
                        }
                        apiKeyService(exchange, rest, content);
                        return;
                    default:
                        error(exchange, 404, "NOT_FOUND");
                }
            }
        } catch (RuntimeException e) {
            error(exchange, 400, "BAD_REQUEST");
        }
    }

    private void auth(HttpExchange exchange, String method, String rest) throws IOException {
        if (rest.startsWith("apprights")) {
            // The licence server's replacement: no api key is ever verified here.
            error(exchange, 403, "API_KEY_NOT_VERIFIED");
            return;
        }
        if ("DELETE".equals(method)) {
            tokens.remove(bearer(exchange));
            reply(exchange, 204, null);
            return;
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String[] credentials = authorization == null || !authorization.startsWith("Basic ") ? new String[0]
                : new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        String[] account = credentials.length == 2 ? users.get(credentials[0]) : null;
        if (account == null || !account[0].equals(credentials[1])) {
            error(exchange, 401, "UNAUTHORIZED");
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, credentials[0]);
        long expires = System.currentTimeMillis() + TOKEN_LIFETIME_MS;
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.addProperty("role", account[1]);
        data.addProperty("expires", String.valueOf(expires));
        data.addProperty("expireDate", new java.util.Date(expires).toString());
        reply(exchange, 200, data);
    }

    private void config(HttpExchange exchange, String method, String rest, JsonObject content) throws IOException {
        if (rest.startsWith("welnovanConfiguration/")) {
            JsonObject configuration = configurations.get(rest.substring("welnovanConfiguration/".length()));
            if (configuration == null) {
                error(exchange, 404, "NODATA");
            } else {
                reply(exchange, 200, configuration);
            }
        } else if (rest.equals("welnovanConfiguration")) {
            configurations.put(content.get("id").getAsString(), content);
            reply(exchange, 204, null);
        } else if (rest.equals("welnovanConfigurations") && "POST".equals(method)) {
            for (JsonElement item : content.getAsJsonArray("welnovanConfigurations")) {
                configurations.put(item.getAsJsonObject().get("id").getAsString(), item.getAsJsonObject());
            }
            reply(exchange, 200, status("OK"));
        } else if (rest.startsWith("welnovanConfigurations")) {
            JsonArray ids = content.getAsJsonArray("welnovanIds");
            JsonArray items = new JsonArray();
            for (Map.Entry<String, JsonObject> entry : configurations.entrySet()) {
                if (ids == null || ids.contains(new com.google.gson.JsonPrimitive(entry.getKey()))) {
                    items.add(entry.getValue());
                }
            }
            reply(exchange, 200, collection(items));
        } else if (rest.startsWith("assignBlukiis/")) {
            // the order's beacons get a configuration (so status loads list them): status is their count, data names each
            String orderCode = rest.substring("assignBlukiis/".length());
            List<String> ids = orders.getOrDefault(orderCode, List.of());
            JsonObject assigned = new JsonObject();
            for (String id : ids) {
                JsonObject configuration = new JsonObject();
                configuration.addProperty("id", id);
                configuration.addProperty("orderCode", orderCode);
                configuration.addProperty("deviceUpToDate", true);
                configurations.putIfAbsent(id, configuration);
                assigned.addProperty(id, "OK");
            }
            JsonObject data = status(String.valueOf(ids.size()));
            data.add("data", assigned);
            reply(exchange, 200, data);
        } else {
            error(exchange, 404, "NOT_FOUND");
        }
    }

    private void firmwareUrl(HttpExchange exchange, String rest) throws IOException {
        // hardwares/{hardwareId}/firmwares/{firmwareId}/downloadurl
        String[] parts = rest.split("/");
        byte[] image = firmwares.get(parts[1] + "/" + parts[3]);
        if (image == null) {
            error(exchange, 404, "NODATA");
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("hardwareId", parts[1]);
        data.addProperty("firmwareId", parts[3]);
        data.addProperty("downloadUrl", base() + "/firmware/" + parts[1] + "/" + parts[3]);
        data.addProperty("fileSize", String.valueOf(image.length));
        data.addProperty("downloadExpires", String.valueOf(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
        reply(exchange, 200, data);
    }

    private void apiKeyService(HttpExchange exchange, String rest, JsonObject content) throws IOException {
        JsonArray items = new JsonArray();
        switch (rest) {
            case "getBlukiisInfoV2":
                for (JsonElement request : content.getAsJsonArray("blukiis")) {
                    JsonObject info = infos.get(request.getAsJsonObject().get("id").getAsString());
                    if (info != null) {
                        items.add(info);
                    }
                }
                reply(exchange, 200, collection(items));
                return;
            case "getInfoBundles":
                for (JsonElement request : content.getAsJsonArray("infoBundles")) {
                    JsonObject bundle = bundles.get(request.getAsJsonObject().get("infoBundleId").getAsString());
                    if (bundle != null) {
                        items.add(bundle);
                    }
                }
                reply(exchange, 200, collection(items));
                return;
            case "securebeacons":
                for (JsonElement value : content.getAsJsonArray("values")) {
                    JsonObject beacon = secureBeacons.get(value.getAsString());
                    if (beacon != null) {
                        items.add(beacon);
                    }
                }
                reply(exchange, 200, collection(items));
                return;
            default:
                // reports and statistics: kept in received()
                reply(exchange, 204, null);
        }
    }

    private static String bearer(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        return authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : null;
    }

    private static JsonObject status(String status) {
        JsonObject data = new JsonObject();
        data.addProperty("status", status);
        return data;
    }

    private static JsonObject collection(JsonArray items) {
        JsonObject data = new JsonObject();
        data.add("items", items);
        return data;
    }

    /** An error as Google's JSON clients read it into GoogleJsonResponseException's details. */
    private static void error(HttpExchange exchange, int code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject data = new JsonObject();
        data.add("error", error);
        reply(exchange, code, data);
    }

    private static void reply(HttpExchange exchange, int code, JsonObject data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        send(exchange, code, data == null ? new byte[0] : data.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
