/*
 * Stand-in for the Minevel ad server (an ad service, not rebuilt here): just enough for the SDK to
 * run on this machine. Run it with `java stubs/ad-server/AdServer.java PORT` from the repository
 * root (PORT 0 picks a free one); it listens on 127.0.0.1 and prints its address, then one line for
 * each request it gets: method, path with query, and the form body of a POST.
 *
 *   POST /v1/sdk/ad       no zoneid: 400; test_mode=2 (no bid): 204; a zoneid that is an HTTP
 *                         status (e.g. 500): that status; zones/ZONEID.json: 200 with that file;
 *                         any other zone: 204.
 *   POST /v1/sdk/predict  no adunitid: 400; an ad unit ending in an HTTP status (minevel_500):
 *                         that status; else 200 with predict.json.
 *   GET  anything else    the file under this folder at that path, else 404 for /img/ and
 *                         /overlay/, else an empty 200 (trackers, click and landing URLs).
 *
 * In the JSON files, {{host}} stands for this server's own address.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class AdServer {

    private static File root;
    private static String host;

    public static void main(String[] args) throws IOException {
        root = new File(args.length > 1 ? args[1] : "stubs/ad-server");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", AdServer::handle);
        server.start();
        System.out.println("Stand-in ad server listening on " + host);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body));
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());

        if (path.equals("/v1/sdk/ad")) {
            String zone = query.get("zoneid");
            if (zone == null) {
                send(exchange, 400, null);
            } else if ("2".equals(query.get("test_mode"))) {
                send(exchange, 204, null);
            } else if (zone.matches("[1-5][0-9][0-9]")) {
                send(exchange, Integer.parseInt(zone), null);
            } else {
                File file = new File(root, "zones/" + zone + ".json");
                send(exchange, file.isFile() ? 200 : 204, file.isFile() ? withHost(file) : null);
            }
        } else if (path.equals("/v1/sdk/predict")) {
            String adUnit = query.get("adunitid");
            if (adUnit == null) {
                send(exchange, 400, null);
            } else if (adUnit.matches(".*_[1-5][0-9][0-9]")) {
                send(exchange, Integer.parseInt(adUnit.substring(adUnit.length() - 3)), null);
            } else {
                send(exchange, 200, withHost(new File(root, "predict.json")));
            }
        } else {
            File file = new File(root, path);
            if (file.isFile() && file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
                send(exchange, 200, path.endsWith(".json") || path.endsWith(".html") ? withHost(file) : Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, path.startsWith("/img/") || path.startsWith("/overlay/") ? 404 : 200, null);
            }
        }
    }

    private static byte[] withHost(File file) throws IOException {
        return Files.readString(file.toPath()).replace("{{host}}", host).getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> parse(String rawQuery) {
        Map<String, String> result = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    result.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return result;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        if (status >= 400) {
            // Error answers carry a body, as the HTTP client on the JVM reads no empty one.
            body = ("HTTP " + status).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
        if (body != null && body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
