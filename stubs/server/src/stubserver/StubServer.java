// Stand-in for the servers the app talks to and that can't be had here: the app's config endpoint,
// the IP lookup and the offer wall API, and the icons that the lists load. One JDK-only HTTP server
// on 127.0.0.1 (the AESHelper stand-in's setting points the app here), answering from the data
// files in stubs/server/data, read anew for each request.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    /** The port that stubs/android/fc/info/appdata/endpoints.txt names. */
    public static final int PORT = 8765;

    private static final Pattern APP_ID = Pattern.compile("\"app_id\"\\s*:\\s*\"?([^\",}\\s]+)");

    private final Path data;

    private StubServer(Path data) {
        this.data = data;
    }

    public static HttpServer start(int port, Path data) throws IOException {
        StubServer stub = new StubServer(data);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/config", exchange -> stub.handle(exchange, "POST", stub::config));
        server.createContext("/ip", exchange -> stub.handle(exchange, "GET",
                e -> "{\"ip\":" + quote(e.getRemoteAddress().getAddress().getHostAddress()) + "}"));
        server.createContext("/offerWallApi.aspx", exchange -> stub.handle(exchange, "GET", stub::offers));
        server.createContext("/icon.png", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            send(exchange, 200, Files.readAllBytes(data.resolve("icon.png")));
        });
        server.start();
        return server;
    }

    interface Answer {
        String answer(HttpExchange exchange) throws IOException;
    }

    private static class HttpError extends IOException {
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void handle(HttpExchange exchange, String method, Answer answer) throws IOException {
        try {
            if (!exchange.getRequestMethod().equals(method)) {
                throw new HttpError(405, "use " + method);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            send(exchange, 200, answer.answer(exchange).getBytes(StandardCharsets.UTF_8));
        } catch (HttpError e) {
            send(exchange, e.code, e.getMessage().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }

    /** apps.tsv: app_id, offerKey, showOurOffer, banner unit, interstitial unit, id, points. */
    private String config(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher m = APP_ID.matcher(body);
        if (!m.find()) {
            throw new HttpError(400, "no app_id in the body");
        }
        String appId = m.group(1);
        for (String[] app : rows("apps.tsv", 7)) {
            if (!app[0].equals(appId)) {
                continue;
            }
            // applist.tsv: app_id, App_ID, AppName, AppLink, AppPackage
            List<String> own = new ArrayList<>();
            for (String[] r : rows("applist.tsv", 5)) {
                if (r[0].equals(appId)) {
                    own.add("{\"App_ID\":" + Integer.parseInt(r[1]) + ",\"AppName\":" + quote(r[2])
                            + ",\"AppIcon\":" + quote(iconUrl(exchange)) + ",\"AppLink\":" + quote(r[3])
                            + ",\"AppPackage\":" + quote(r[4]) + "}");
                }
            }
            return "{\"status\":\"true\",\"offerKey\":" + quote(app[1]) + ",\"showOurOffer\":" + quote(app[2])
                    + ",\"data\":{\"data1\":" + quote(app[3]) + ",\"data2\":" + quote(app[4])
                    + ",\"id\":" + quote(app[5]) + ",\"points\":" + quote(app[6]) + "},\"AppList\":["
                    + String.join(",", own) + "]}";
        }
        return "{\"status\":\"false\"}";
    }

    /** offers.tsv: offerKey, category, title, urlApp, androidPackage. */
    private String offers(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String key = query.get("id");
        boolean known = false;
        for (String[] app : rows("apps.tsv", 7)) {
            known |= app[1].equals(key);
        }
        if (!known) {
            throw new HttpError(403, "unknown offer key");
        }
        int cnt;
        try {
            cnt = Integer.parseInt(query.getOrDefault("cnt", "10"));
        } catch (NumberFormatException e) {
            throw new HttpError(400, "cnt is not a number");
        }
        List<String> categories = Arrays.asList(query.getOrDefault("cat", "").split(","));
        List<String> apps = new ArrayList<>();
        for (String[] r : rows("offers.tsv", 5)) {
            if (apps.size() < cnt && r[0].equals(key) && categories.contains(r[1])) {
                apps.add("{\"title\":" + quote(r[2]) + ",\"urlImg\":" + quote(iconUrl(exchange))
                        + ",\"urlApp\":" + quote(r[3]) + ",\"androidPackage\":" + quote(r[4]) + "}");
            }
        }
        return "{\"apps\":[" + String.join(",", apps) + "]}";
    }

    private static String iconUrl(HttpExchange exchange) {
        return "http://" + exchange.getRequestHeaders().getFirst("Host") + "/icon.png";
    }

    private List<String[]> rows(String file, int columns) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(data.resolve(file), StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                String[] row = line.split("\t");
                if (row.length != columns) {
                    throw new HttpError(500, file + ": a row without " + columns + " columns");
                }
                rows.add(row);
            }
        }
        return rows;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 0x20) {
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.append('"').toString();
    }
}
