package com.lorvonia.cardforbphc.testing;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.UnaryOperator;

import stubserver.StubServer;

/**
 * Server failures for the error paths: a network error (a closed port), a plain-text error
 * page, or one transaction answered with an error code. Undone by {@link #reset()}, which
 * StubServerRule.server() calls at the start of each test.
 */
public final class Faults {

    private static HttpServer errorPage;
    private static final Map<String, StubServer.Trcd> replaced = new HashMap<>();

    private Faults() {
    }

    /** Every request fails as when the server can't be reached. */
    public static void networkDown() {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            pointAt("http://127.0.0.1:" + socket.getLocalPort());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Every request gets an HTTP 500 with a plain-text body, not JSON. */
    public static void plainTextErrors() {
        if (errorPage == null) {
            try {
                errorPage = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            errorPage.createContext("/", ex -> {
                byte[] text = "Internal Server Error".getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "text/plain");
                ex.sendResponseHeaders(500, text.length);
                ex.getResponseBody().write(text);
                ex.close();
            });
            errorPage.start();
        }
        pointAt("http://127.0.0.1:" + errorPage.getAddress().getPort());
    }

    /** The stub server answers this transaction with the given error code until reset. */
    public static void answer(String trcd, String code, String msg) {
        Map<String, StubServer.Trcd> routes = routes(StubServerRule.server());
        replaced.putIfAbsent(trcd, routes.get(trcd));
        routes.put(trcd, body -> {
            throw new StubServer.Reply(code, msg);
        });
    }

    /**
     * The stub server answers this transaction with what the given function makes of its own
     * handler (a reply changed, a request read) until reset.
     */
    public static void wrap(String trcd, UnaryOperator<StubServer.Trcd> wrapper) {
        Map<String, StubServer.Trcd> routes = routes(StubServerRule.server());
        replaced.putIfAbsent(trcd, routes.get(trcd));
        routes.put(trcd, wrapper.apply(replaced.get(trcd)));
    }

    /** The app reaches the stub server again, with its own handlers. */
    public static void reset() {
        StubServer server = StubServerRule.server();
        routes(server).putAll(replaced);
        replaced.clear();
        pointAt(server.domain());
    }

    private static void pointAt(String domain) {
        try {
            Field field = com.lorvonia.cardforbphc.utils.http.CitizenCardRestClient.class.getDeclaredField("domain");
            field.setAccessible(true);
            field.set(null, domain);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, StubServer.Trcd> routes(StubServer server) {
        try {
            Field field = StubServer.class.getDeclaredField("routes");
            field.setAccessible(true);
            return (Map<String, StubServer.Trcd>) field.get(server);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
