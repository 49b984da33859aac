package com.dalritra.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the servers the app talks to. One HTTP server on 127.0.0.1 acts as the proxy that
 * the JVM's http.proxyHost/http.proxyPort setting names, so the app reaches its hosts unchanged;
 * each host it serves is a {@link Host} registered under its name. A host nobody registered gets
 * 404. A second port is the https proxy (https.proxyHost/https.proxyPort): it answers CONNECT, ends
 * TLS with the certificate in standins.p12, which names the stand-in hosts, and hands the plain
 * requests to the first port; the JVM's default https socket factory is set to trust that
 * certificate. The keystore was made once with
 * keytool -genkeypair -alias stand-ins -keyalg RSA -keysize 2048 -validity 36500 -dname CN=stand-ins
 * -ext SAN=dns:udb.forum.example,dns:bbs.forum.example,dns:avatar.bbs.forum.example,dns:att.bbs.forum.example,dns:wotapp.example,dns:playapi.example,dns:vod.example
 * -storetype PKCS12 -keystore standins.p12 -storepass stand-ins
 */
public final class StandIns {

    /** One server the app talks to. */
    public interface Host {
        void handle(Request request) throws IOException;
    }

    private static final Map<String, Host> HOSTS = new ConcurrentHashMap<>();
    private static HttpServer server;
    private static ServerSocket tunnels;

    private StandIns() {
    }

    /** Starts the proxy once per JVM and points the JVM's HTTP and HTTPS proxy settings at it. */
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
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in");
                t.setDaemon(true);
                return t;
            });
            server.setExecutor(pool);
            server.start();
            tunnels = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));
            SSLContext tls = tls();
            HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
            pool.execute(() -> tunnel(tls, pool));
        }
        int port = server.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("http.nonProxyHosts", "");
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnels.getLocalPort()));
        return port;
    }

    /** Serves with, and trusts, the key and certificate of standins.p12. */
    private static SSLContext tls() throws IOException {
        try (InputStream in = StandIns.class.getResourceAsStream("standins.p12")) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, "stand-ins".toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "stand-ins".toCharArray());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keys);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            return tls;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Answers each CONNECT, ends TLS and pipes the plain requests and answers through the HTTP port. */
    private static void tunnel(SSLContext tls, ExecutorService pool) {
        while (true) {
            Socket client;
            try {
                client = tunnels.accept();
            } catch (IOException e) {
                return;
            }
            pool.execute(() -> {
                try (client) {
                    InputStream in = client.getInputStream();
                    StringBuilder head = new StringBuilder();
                    for (int c; head.indexOf("\r\n\r\n") < 0 && (c = in.read()) >= 0; ) {
                        head.append((char) c);
                    }
                    client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    SSLSocket plain = (SSLSocket) tls.getSocketFactory().createSocket(client, null, client.getPort(), true);
                    plain.setUseClientMode(false);
                    Socket proxy = new Socket("127.0.0.1", server.getAddress().getPort());
                    pool.execute(() -> pipe(proxy, plain));
                    pipe(plain, proxy);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /** Copies {@code from} to {@code to} until either ends, then closes both. */
    private static void pipe(Socket from, Socket to) {
        try (from; to) {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException ignored) {
        }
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
