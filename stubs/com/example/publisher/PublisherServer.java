// Stand-in for the publisher's server (a game's server, not rebuilt here): on 127.0.0.1 it answers
// a POST to /config/ with the JSON of a file, and a POST to /log/ by printing the body. Requests
// for the code's fixed http://….example/ addresses reach it once useAsHttpProxy() has run.
package com.example.publisher;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PublisherServer {
    /** The status code of every answer. */
    public volatile int status = 200;
    /** The bodies posted to /log/, in arrival order. */
    public final List<String> logs = new CopyOnWriteArrayList<>();
    private final HttpServer mServer;

    public PublisherServer(final Path configFile) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/config/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                readBody(exchange);
                answer(exchange, Files.readAllBytes(configFile));
            }
        });
        mServer.createContext("/log/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = readBody(exchange);
                System.out.println("PublisherServer /log/ " + body);
                logs.add(body);
                answer(exchange, new byte[0]);
            }
        });
        mServer.start();
    }

    public void useAsHttpProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mServer.getAddress().getPort()));
    }

    public void stop() {
        mServer.stop(0);
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private void answer(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
