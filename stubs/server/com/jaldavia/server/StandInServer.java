/*
 * Stand-in server: stands for every remote host the app calls (the weather API, its tiles and images, the consent
 * SDK's hosts). A plain JDK HttpServer on this machine; the app reaches it through the one host setting
 * (com.jaldavia.app.api.Hosts: the system property "jaldavia.server"), which turns https://HOST/PATH into
 * <server>/HOST/PATH. Each family of endpoints is a class of its own (WeatherApi, ConsentApi) that computes its
 * answers from the request. Start: StandInServer.start(0) in-process (tests, the launcher), or main(port).
 */
package com.jaldavia.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class StandInServer {

    /** One family of endpoints: answers the request and returns true, or returns false when the path is not its own. */
    public interface Api {
        boolean handle(Request request) throws IOException;
    }

    /** A request as the APIs see it: the original host, the path on it, the query and the body. */
    public static final class Request {
        public final HttpExchange exchange;
        public final String host;
        public final String path;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final String body;

        Request(HttpExchange exchange, String host, String path, String body) {
            this.exchange = exchange;
            this.host = host;
            this.path = path;
            this.body = body;
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    query.put(decode(key), decode(value));
                }
            }
        }

        public String method() {
            return exchange.getRequestMethod();
        }

        /** The server's own base URL as the client reached it, for URLs the answers hand out. */
        public String base() {
            return base;
        }

        public void json(int status, String json) throws IOException {
            send(status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public void send(int status, String contentType, byte[] bytes) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }

        private static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }
    }

    private static final Api[] APIS = {new WeatherApi(), new ConsentApi(), new NotificationsApi()};
    private static HttpServer server;
    private static String base;

    private StandInServer() {
    }

    /** Starts the server on loopback (port 0: any free port) once per process; returns its base URL. */
    public static synchronized String start(int port) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", StandInServer::dispatch);
            server.start();
            base = "http://localhost:" + server.getAddress().getPort();
        }
        return base;
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        try {
            String full = exchange.getRequestURI().getPath();
            int slash = full.indexOf('/', 1);
            String host = slash < 0 ? full.substring(1) : full.substring(1, slash);
            String path = slash < 0 ? "/" : full.substring(slash);
            Request request = new Request(exchange, host, path, readAll(exchange.getRequestBody()));
            for (Api api : APIS) {
                if (api.handle(request)) {
                    return;
                }
            }
            request.json(404, "{\"error\":\"no such endpoint: " + host + path + "\"}");
        } catch (RuntimeException e) {
            byte[] msg = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, msg.length);
            exchange.getResponseBody().write(msg);
        } finally {
            exchange.close();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws Exception {
        System.out.println("stand-in server at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8089));
    }
}
