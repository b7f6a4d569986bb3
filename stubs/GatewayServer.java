// Stand-in for the gateway server (not the real one): its API and dashboard pages, on 127.0.0.1 only.
// Run: java stubs/GatewayServer.java <port> <key> [<versionCode> <downloadUrl>]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GatewayServer {

    static final Map<String, String> sessions = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        String update = args.length > 3 ? "{\"versionCode\":" + args[2] + ",\"downloadUrl\":\"" + args[3] + "\"}" : "{}";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> form = pairs(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "&");
            Map<String, String> cookies = pairs(exchange.getRequestHeaders().getFirst("Cookie"), ";\\s*");

            if (path.endsWith("services/login.php") && !args[1].equals(form.get("key"))) {
                send(exchange, 200, "{\"success\":false,\"error\":{\"code\":401,\"message\":\"Invalid API key\"}}");
            } else if (path.endsWith("services/login.php")) {
                String session = UUID.randomUUID().toString();
                sessions.put(session, form.get("deviceId"));
                exchange.getResponseHeaders().add("Set-Cookie", "SESSION=" + session + "; Path=/");
                send(exchange, 200, "{\"success\":true}");
            } else if (path.endsWith("services/logout.php")) {
                sessions.values().removeIf(id -> id.equals(form.get("deviceId")));
                send(exchange, 200, "{\"success\":true}");
            } else if (path.endsWith("services/update.php")) {
                send(exchange, 200, update);
            } else if (path.endsWith("services/ussd-response.php")) {
                System.out.println("USSD answer for request #" + form.get("requestId") + ": " + form.get("response"));
                send(exchange, 200, "{\"success\":true}");
            } else if (path.endsWith("index.php")) {
                send(exchange, 200, "<html><body><h1>Sign in</h1></body></html>");
            } else if (sessions.containsKey(cookies.getOrDefault("SESSION", ""))) {
                send(exchange, 200, "<html><body><h1>" + path.substring(1) + "</h1><p>Device " + cookies.get("DEVICE_ID") + "</p></body></html>");
            } else {
                exchange.getResponseHeaders().add("Location", "/index.php");
                send(exchange, 302, "");
            }
        });
        server.start();
        System.out.println("Stand-in gateway server on http://127.0.0.1:" + args[0] + "/");
    }

    static Map<String, String> pairs(String text, String separator) {
        Map<String, String> pairs = new HashMap<>();

        for (String pair : text == null ? new String[0] : text.split(separator)) {
            String[] parts = pair.split("=", 2);

            if (parts.length == 2) {
                pairs.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
            }
        }

        return pairs;
    }

    static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", body.startsWith("{") ? "application/json" : "text/html");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

}
