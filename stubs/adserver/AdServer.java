/*
 * A plain stand-in for the ad server and its tracking endpoint, for the example and the tests.
 * `java stubs/adserver/AdServer.java [port]` serves on 127.0.0.1 (port 8080 by default).
 * POST /ad: an ad unit id in capitals names the failure reason to answer with (BAD_BODY: a body
 * that is not JSON, BAD_STATUS: HTTP 500); any other gets an ad of the requested format.
 * POST /track: prints each event on a line and keeps it for in-process readers.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdServer {

    private static final Pattern AD_UNIT = Pattern.compile("\"adUnitId\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern FORMAT = Pattern.compile("\"adFormat\"\\s*:\\s*(\\d+)");

    /** The tracked events, as the JSON text that arrived. */
    public final List<String> events = new CopyOnWriteArrayList<>();
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        int port = new AdServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("ad server stand-in on http://127.0.0.1:" + port);
    }

    /** Starts serving; 0 takes a free port. Returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/ad", this::ad);
        server.createContext("/track", exchange -> {
            String event = read(exchange);
            System.out.println(event);
            events.add(event);
            answer(exchange, 200, "{}");
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void ad(HttpExchange exchange) throws IOException {
        String body = read(exchange);
        String adUnitId = find(AD_UNIT, body, "");
        if (adUnitId.equals("BAD_STATUS")) {
            answer(exchange, 500, "server failure");
        } else if (adUnitId.equals("BAD_BODY")) {
            answer(exchange, 200, "not json");
        } else if (adUnitId.matches("[A-Z_]+")) {
            answer(exchange, 200, "{\"reason\":\"" + adUnitId + "\",\"msg\":\"stand-in answered " + adUnitId + "\"}");
        } else {
            answer(exchange, 200, "{\"id\":\"" + UUID.randomUUID() + "\",\"adType\":" + find(FORMAT, body, "0") + "}");
        }
    }

    private static String find(Pattern pattern, String text, String otherwise) {
        Matcher matcher = pattern.matcher(text);
        return matcher.find() ? matcher.group(1) : otherwise;
    }

    private static String read(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
