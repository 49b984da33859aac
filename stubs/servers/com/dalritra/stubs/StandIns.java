package com.dalritra.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the servers the app talks to. One HTTP server on 127.0.0.1 acts as the proxy that
 * the JVM's http.proxyHost/http.proxyPort setting names, so the app reaches its hosts unchanged;
 * each host it serves is a {@link Host} registered under its name. A host nobody registered gets
 * 404.
 */
public final class StandIns {

    /** One server the app talks to. */
    public interface Host {
        void handle(Request request) throws IOException;
    }

    private static final Map<String, Host> HOSTS = new ConcurrentHashMap<>();
    private static HttpServer server;

    private StandIns() {
    }

    /** Starts the proxy once per JVM and points the JVM's HTTP proxy setting at it. */
    public static synchronized int start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                Request request = new Request(exchange);
                Host host = HOSTS.get(request.host);
                try {
                    if (host == null) {
                        request.send(404, "text/plain", ("no stand-in for " + request.host).getBytes(StandardCharsets.UTF_8));
                    } else {
                        host.handle(request);
                    }
                } catch (RuntimeException | IOException e) {
                    e.printStackTrace();
                    request.send(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } finally {
                    exchange.close();
                }
            });
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        int port = server.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("http.nonProxyHosts", "");
        return port;
    }

    /** Serves {@code name} (a host name, without port) with {@code host}. */
    public static void register(String name, Host host) {
        HOSTS.put(name, host);
    }

    /** A request that reached the proxy, and its answer. */
    public static final class Request {
        public final HttpExchange exchange;
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> query;
        private byte[] body;

        Request(HttpExchange exchange) {
            this.exchange = exchange;
            URI uri = exchange.getRequestURI();
            String name = uri.getHost();
            if (name == null) {
                name = exchange.getRequestHeaders().getFirst("Host");
                if (name != null && name.indexOf(':') > 0) {
                    name = name.substring(0, name.indexOf(':'));
                }
            }
            this.method = exchange.getRequestMethod();
            this.host = name;
            this.path = uri.getRawPath();
            this.query = parseForm(uri.getRawQuery());
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The value of cookie {@code name} that the request carries, or null. */
        public String cookie(String name) {
            for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", java.util.Collections.emptyList())) {
                for (String part : header.split(";")) {
                    int eq = part.indexOf('=');
                    if (eq > 0 && part.substring(0, eq).trim().equals(name)) {
                        return part.substring(eq + 1).trim();
                    }
                }
            }
            return null;
        }

        public byte[] body() throws IOException {
            if (body == null) {
                try (InputStream in = exchange.getRequestBody()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                    body = out.toByteArray();
                }
            }
            return body;
        }

        /** The fields of a url-encoded body. */
        public Map<String, String> form() throws IOException {
            return parseForm(new String(body(), StandardCharsets.UTF_8));
        }

        public void send(int status, String contentType, byte[] data) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
            if (data.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(data);
                }
            }
        }

        public void sendJson(String json) throws IOException {
            send(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** a=1&b=2 (url-encoded) as an ordered map; null or empty gives an empty map. */
    public static Map<String, String> parseForm(String s) {
        Map<String, String> map = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) {
            return map;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }
}
