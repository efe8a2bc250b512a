// Stand-in for the app's lone-worker server (not reachable here): a small HTTP server on
// 127.0.0.1 that receives and keeps what the app posts to api/lone-worker-protection/event and
// api/location, answers a location update for the locations it knows (an empty answer for the
// others), and, as a plain sign-in stand-in, swaps a refresh token it issued for new tokens at
// api/authenticate/person/refresh (401 for any other token).
package loneworkerserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class LoneWorkerServer {

    public static final String EVENT_PATH = "/api/lone-worker-protection/event";
    public static final String LOCATION_PATH = "/api/location";
    public static final String REFRESH_PATH = "/api/authenticate/person/refresh";

    /** One request as received: its path and JSON body. */
    public static final class Received {
        public final String path;
        public final String body;

        Received(String path, String body) {
            this.path = path;
            this.body = body;
        }

        @Override
        public String toString() {
            return "POST " + path + " " + body;
        }
    }

    private final HttpServer server;
    private final List<Received> received = new ArrayList<>();
    private final Map<String, String> knownLocations = new HashMap<>();
    private String refreshToken;

    public LoneWorkerServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(EVENT_PATH, exchange -> handle(exchange, this::event));
        server.createContext(LOCATION_PATH, exchange -> handle(exchange, this::location));
        server.createContext(REFRESH_PATH, exchange -> handle(exchange, this::refresh));
        server.start();
    }

    /** The base address the app is pointed at, e.g. http://127.0.0.1:40123/ */
    public String url() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/";
    }

    public synchronized List<Received> received() {
        return new ArrayList<>(received);
    }

    /** Makes a location known, so that updates for it get an answer. */
    public synchronized void knowLocation(String locationValue, String name) {
        knownLocations.put(locationValue, name);
    }

    /** Signs a person in: returns the refresh token that the next refresh call must present. */
    public synchronized String issueRefreshToken() {
        refreshToken = UUID.randomUUID().toString();
        return refreshToken;
    }

    public void stop() {
        server.stop(0);
    }

    private interface Handler {
        /** Returns the status and the JSON answer (null for none). */
        Object[] answer(JsonObject body);
    }

    private void handle(HttpExchange exchange, Handler handler) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject json;
            synchronized (this) {
                received.add(new Received(exchange.getRequestURI().getPath(), body));
            }
            try {
                JsonElement parsed = JsonParser.parseString(body);
                json = parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
            } catch (RuntimeException e) {
                json = null;
            }
            if (json == null) {
                exchange.sendResponseHeaders(400, -1);
                return;
            }
            Object[] answer;
            synchronized (this) {
                answer = handler.answer(json);
            }
            if (answer[1] == null) {
                exchange.sendResponseHeaders((Integer) answer[0], -1);
                return;
            }
            byte[] bytes = answer[1].toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders((Integer) answer[0], bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            exchange.close();
        }
    }

    private Object[] event(JsonObject body) {
        return new Object[]{body.has("valviRoEvent") && body.has("uuid") ? 200 : 400, null};
    }

    private Object[] location(JsonObject body) {
        String value = body.has("locationValue") ? body.get("locationValue").getAsString() : null;
        String name = knownLocations.get(value);
        if (name == null) {
            return new Object[]{200, null};
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("locationValue", value);
        answer.addProperty("name", name);
        return new Object[]{200, answer};
    }

    private Object[] refresh(JsonObject body) {
        String presented = body.has("refreshToken") ? body.get("refreshToken").getAsString() : null;
        if (refreshToken == null || !refreshToken.equals(presented)) {
            return new Object[]{401, null};
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("token", UUID.randomUUID().toString());
        answer.addProperty("refreshToken", issueRefreshToken());
        return new Object[]{200, answer};
    }
}
