// Stand-in for the app's backend: a small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver)
// that answers POST /user/login/ajax against the accounts it was started with, as the real
// backend's JSON does. Run: java stubs/backend/backend/BackendStub.java PORT email:password ...
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class BackendStub {

    public static void main(String[] args) throws IOException {
        Map<String, String> accounts = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            int colon = args[i].indexOf(':');
            accounts.put(args[i].substring(0, colon), args[i].substring(colon + 1));
        }
        HttpServer server = start(Integer.parseInt(args[0]), accounts);
        System.out.println("Backend stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts the server on the port (0 picks a free one); stop it with server.stop(0). */
    public static HttpServer start(int port, Map<String, String> accounts) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                if (!"/user/login/ajax".equals(exchange.getRequestURI().getPath())
                        || !"POST".equals(exchange.getRequestMethod())) {
                    reply(exchange, 404, true, "msg", "No encontrado");
                    return;
                }
                Map<String, String> form = form(new String(
                        exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String email = form.get("email");
                String password = form.get("password");
                if (email != null && password != null && password.equals(accounts.get(email))) {
                    reply(exchange, 200, false, "email", email);
                } else {
                    reply(exchange, 401, true, "msg", "Credenciales incorrectas");
                }
            }
        });
        server.start();
        return server;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static void reply(HttpExchange exchange, int status, boolean err, String key,
                              String value) throws IOException {
        String json = "{\"err\":" + err + ",\"results\":{\"" + key + "\":\"" + escape(value) + "\"}}";
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private static String escape(String value) {
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
