/*
 * Stand-in for the ad network's server, an ad service that can't be had here: a small HTTP server
 * on 127.0.0.1 that answers GetAds/android from the data file adnetwork/ads.json, serves the one
 * placeholder icon adnetwork/icon.png for every icon the data file names, and records each
 * statistics post it receives.
 */
package adnetwork;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdNetworkServer {

    private final HttpServer server;
    private final List<Map<String, String>> statistics = Collections.synchronizedList(new ArrayList<>());

    public AdNetworkServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String ads = new String(read("ads.json"), StandardCharsets.UTF_8);
        final byte[] icon = read("icon.png");
        server.createContext("/GetAds/android", exchange -> answer(exchange, 200, ads.getBytes(StandardCharsets.UTF_8)));
        server.createContext("/assets/images/apps/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            boolean known = ads.contains("\"app_icon\": \"" + name + "\"");
            answer(exchange, known ? 200 : 404, known ? icon : new byte[0]);
        });
        server.createContext("/RegisterStatistics", exchange -> {
            statistics.add(form(exchange));
            answer(exchange, 200, "ok".getBytes(StandardCharsets.UTF_8));
        });
        server.start();
    }

    /** The address to give the app in the system property adnetwork.url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public List<Map<String, String>> statistics() {
        return new ArrayList<>(statistics);
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] read(String name) throws IOException {
        try (InputStream in = AdNetworkServer.class.getResourceAsStream("/adnetwork/" + name)) {
            return readAll(in);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
