package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the app's own server (not to be had here), on the JDK's HTTP server at the address
 * of the system property jpsales.server on this machine. GET /rates.json answers rates.json beside
 * this file stamped with the current time; GET /jpcoupon.php?lc=LOCALE answers the coupon list of
 * jpcoupon.json beside this file for the locale's language, English when it has none.
 */
public class AppServer {

    public static HttpServer start() throws IOException {
        int port = URI.create(System.getProperty("jpsales.server")).getPort();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/rates.json", exchange -> {
            JsonObject rates = read("rates.json").getAsJsonObject();
            rates.addProperty("timestamp", System.currentTimeMillis() / 1000);
            answer(exchange, rates);
        });
        server.createContext("/jpcoupon.php", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String language = query == null ? "" : query.replaceAll("^lc=([a-z]*).*", "$1");
            JsonObject lists = read("jpcoupon.json").getAsJsonObject();
            answer(exchange, lists.has(language) ? lists.get(language) : lists.get("en"));
        });
        server.start();
        return server;
    }

    private static JsonElement read(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs", "server", name)), StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange exchange, JsonElement json) throws IOException {
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
