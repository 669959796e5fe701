// A small replacement for the provider's backend, which can't be had here. It is not part of the app.
// It answers the app's login (MD5 password) and device registration requests on this machine.
// Run: java stubs/backend/Backend.java PORT user:password ...
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class Backend {
    public static void main(String[] args) throws Exception {
        Map<String, String> md5Passwords = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            String[] user = args[i].split(":", 2);
            md5Passwords.put(user[0], String.format("%032x", new BigInteger(1,
                    MessageDigest.getInstance("MD5").digest(user[1].getBytes(StandardCharsets.UTF_8)))));
        }
        Map<String, Map<String, String>> devices = new HashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/app/login", exchange -> {
            Map<String, String> query = query(exchange);
            String md5 = md5Passwords.get(query.get("username"));
            boolean ok = "applogin".equals(query.get("action")) && md5 != null && md5.equals(query.get("password"));
            reply(exchange, ok ? "<success>Welcome, " + query.get("username") + "</success>"
                    : "<errortext><b>Incorrect username or password.</b></errortext>");
        });
        server.createContext("/app/register", exchange -> {
            Map<String, String> query = query(exchange);
            devices.put(query.get("deviceid"), query);
            System.out.println("Registered device " + query + "; " + devices.size() + " device(s) in all");
            reply(exchange, "OK");
        });
        server.start();
        System.out.println("Backend listening on http://127.0.0.1:" + args[0]);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
