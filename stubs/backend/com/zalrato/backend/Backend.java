/*
 * Stand-in for the school's backend: a small working replacement of the JSON services the app
 * calls, for this machine (no real school server can be had here). Plain JDK HTTP server on
 * 127.0.0.1; keeps its store in memory, loaded from a JSON data file, and changes it as calls come.
 *
 * Protocol (as DEServiceCaller speaks it):
 *   POST <any path>, body {"serviceClass", "serviceMethod", "parameters": {...}},
 *        header "Authorization: Bearer <jwt>" once a login has handed one out.
 *   answer {"status": "OK", "data": ..., ["jwt": ...]} or {"status": "ERROR", "error": {code, message, details, solution}}.
 *   GET (or POST) /files/<name> answers the bytes of a stored file; PUT /files/<name> stores them.
 * Run: java ... com.zalrato.backend.Backend <data.json> [port]
 */
package com.zalrato.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Backend {

    /** One service method: answers the "data" of a call, or throws BackendError. */
    public interface Service {
        Object call(Call call) throws Exception;
    }

    /** A service error, sent back as {"status": "ERROR", "error": {...}}. */
    public static class BackendError extends Exception {
        final String code;

        public BackendError(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** What a service method sees of a call. */
    public static class Call {
        public final JSONObject parameters;
        public final JSONObject store;
        /** The account the call is made as: found by its JWT, else by its registerCode; null if none. */
        public final JSONObject user;
        final Backend backend;
        String jwt;

        Call(Backend backend, JSONObject parameters, JSONObject user) {
            this.backend = backend;
            this.parameters = parameters;
            this.store = backend.store;
            this.user = user;
        }

        /** The caller's account, or ER401 when the call names none. */
        public JSONObject user() throws BackendError {
            if (user == null) {
                throw new BackendError("ER401", "Invalid session");
            }
            return user;
        }

        /** The "data" object of the parameters, empty when absent. */
        public JSONObject data() {
            JSONObject data = parameters.optJSONObject("data");
            return data == null ? new JSONObject() : data;
        }

        /** Hands the caller a session token for this account, sent with its later calls. */
        public void grantJWT(JSONObject account) {
            jwt = "jwt-" + account.optString("email") + "-" + System.nanoTime();
            backend.sessions.put(jwt, account);
        }

        /** A list of the store, created when absent. */
        public JSONArray list(String name) throws JSONException {
            return Backend.list(store, name);
        }

        /** The address of a stored file, as the app downloads it. */
        public String fileURL(String name) {
            return "http://127.0.0.1:" + backend.port() + "/files/" + name;
        }

        public int nextId() throws JSONException {
            int id = store.optInt("nextId", 1000) + 1;
            store.put("nextId", id);
            return id;
        }
    }

    final JSONObject store;
    final Map<String, Service> services = new HashMap<>();
    final Map<String, JSONObject> sessions = new ConcurrentHashMap<>();
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private HttpServer server;

    public Backend(JSONObject store) throws JSONException {
        this.store = store;
        LoginServices.register(this);
        MenuServices.register(this);
        FeedServices.register(this);
        CalendarServices.register(this);
        DataServices.register(this);
        MessageServices.register(this);
        ArrivingServices.register(this);
    }

    public void register(String serviceClass, String serviceMethod, Service service) {
        services.put(serviceClass + "." + serviceMethod, service);
    }

    public JSONObject store() {
        return store;
    }

    public Map<String, byte[]> files() {
        return files;
    }

    static JSONArray list(JSONObject object, String name) throws JSONException {
        if (!object.has(name)) {
            object.put(name, new JSONArray());
        }
        return object.getJSONArray(name);
    }

    /** The first object of a list whose key holds the value, or null. */
    public static JSONObject find(JSONArray list, String key, Object value) {
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item != null && String.valueOf(value).equals(item.opt(key) == null ? null : String.valueOf(item.opt(key)))) {
                return item;
            }
        }
        return null;
    }

    public static Backend start(String dataFile, int port) throws IOException, JSONException {
        Backend backend = new Backend(new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)));
        backend.listen(port);
        return backend;
    }

    public void listen(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                String name = path.substring("/files/".length());
                if (!"PUT".equals(exchange.getRequestMethod())) {
                    byte[] contents = files.get(name);
                    send(exchange, contents == null ? 404 : 200, contents == null ? new byte[0] : contents);
                } else {
                    files.put(name, body);
                    send(exchange, 200, new byte[0]);
                }
                return;
            }
            JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
            send(exchange, 200, answer(request, exchange.getRequestHeaders().getFirst("Authorization"))
                    .toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Answers one service call. */
    public synchronized JSONObject answer(JSONObject request, String authorization) throws JSONException {
        JSONObject parameters = request.optJSONObject("parameters");
        if (parameters == null) {
            parameters = new JSONObject();
        }
        JSONObject user = null;
        if (authorization != null && authorization.startsWith("Bearer ")) {
            user = sessions.get(authorization.substring("Bearer ".length()));
        }
        if (user == null && !parameters.optString("registerCode").isEmpty()) {
            user = find(list(store, "users"), "registerCode", parameters.optString("registerCode"));
        }
        Call call = new Call(this, parameters, user);
        JSONObject answer = new JSONObject();
        Service service = services.get(request.optString("serviceClass") + "." + request.optString("serviceMethod"));
        try {
            if (service == null) {
                throw new BackendError("ER404", "Unknown service " + request.optString("serviceClass") + "." + request.optString("serviceMethod"));
            }
            answer.put("data", service.call(call));
            answer.put("status", "OK");
            if (call.jwt != null) {
                answer.put("jwt", call.jwt);
            }
        } catch (BackendError e) {
            answer.put("status", "ERROR");
            answer.put("error", new JSONObject().put("code", e.code).put("message", e.getMessage())
                    .put("details", "").put("solution", ""));
        } catch (Exception e) {
            answer.put("status", "ERROR");
            answer.put("error", new JSONObject().put("code", "ER500").put("message", String.valueOf(e))
                    .put("details", "").put("solution", ""));
        }
        return answer;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    public static void main(String[] args) throws Exception {
        Backend backend = start(args.length > 0 ? args[0] : "stubs/backend/data.json", args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + backend.port());
    }
}
