package com.ixlerel.dev14581.app648897;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The local server that the tracks' http://127.0.0.1:8000/ addresses point at during tests. */
final class LocalServer {
    private static HttpServer server;

    private LocalServer() {
    }

    static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8000), 0);
            server.start();
        }
    }

    /** Answers path with status, content type and body. */
    static void serve(String path, final int status, final String type, final byte[] body) throws IOException {
        handle(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.getResponseHeaders().set("Content-Type", type);
                // A length of -1 tells HttpExchange there is no body; passing 0 would instead mean
                // a chunked body of unknown length.
                exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
    }

    static void serve(String path, int status, String type, String body) throws IOException {
        serve(path, status, type, body.getBytes(StandardCharsets.ISO_8859_1));
    }

    static synchronized void handle(String path, HttpHandler handler) throws IOException {
        start();
        try {
            // Clearing the old context first lets a test override a path that @Before already
            // served, such as /7.html.
            server.removeContext(path);
        } catch (IllegalArgumentException ignored) {
            // Nothing served there yet.
        }
        server.createContext(path, handler);
    }
}
