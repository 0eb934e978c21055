/*
 * Stand-in for the citizen-card server, which can't be had: a small working replacement of
 * POST /card/remoteController ({"head":{"trcd":…},"body":{…}}) on the JDK's HttpServer,
 * keeping its state in memory. Each area's trcds live in one class beside this one.
 * Standalone: see the README ("The stub server").
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

    /** One transaction code's handler: the request body in, the reply body out. */
    public interface Trcd {
        JSONObject handle(JSONObject body) throws Exception;
    }

    /** Thrown by a handler to answer with RTN_CODE and RTN_MSG at once. */
    public static class Reply extends RuntimeException {
        final String code;

        public Reply(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final Map<String, Trcd> routes = new HashMap<>();
    private final Map<String, byte[]> files = new java.util.concurrent.ConcurrentHashMap<>();
    private HttpServer http;

    public final AccountService accounts;
    public final CardService cards;
    public final WalletService wallets;
    public final LifeService life;

    public StubServer() {
        accounts = new AccountService(this);
        cards = new CardService(this);
        wallets = new WalletService(this);
        life = new LifeService(this);
        accounts.register(routes);
        cards.register(routes);
        wallets.register(routes);
        life.register(routes);
    }

    /** Starts on the loopback address; port 0 takes a free one. */
    public StubServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/card/remoteController", this::remoteController);
        http.createContext("/card/", this::file);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** What the app's CitizenCardRestClient is pointed at (its "citizencard.domain" setting). */
    public String domain() {
        return "http://127.0.0.1:" + port();
    }

    /** Serves bytes under /card/<path> (downloads, the share page, the data's pictures). */
    public void putFile(String path, byte[] content) {
        files.put("/card/" + path, content);
    }

    public static void log(String line) {
        System.out.println("[stub-server] " + line);
    }

    static JSONObject ok() {
        JSONObject body = new JSONObject();
        body.put("RTN_CODE", "000000");
        body.put("RTN_MSG", "成功");
        return body;
    }

    /** Answers one request body as the server would (the HTTP handler and tests call it). */
    public JSONObject dispatch(String trcd, JSONObject body) {
        Trcd handler = routes.get(trcd);
        JSONObject reply;
        try {
            if (handler == null) {
                throw new Reply("999999", "不支持的交易:" + trcd);
            }
            reply = handler.handle(body == null ? new JSONObject() : body);
        } catch (Reply r) {
            reply = new JSONObject();
            reply.put("RTN_CODE", r.code);
            reply.put("RTN_MSG", r.getMessage());
        } catch (Exception e) {
            reply = new JSONObject();
            reply.put("RTN_CODE", "999999");
            reply.put("RTN_MSG", "系统错误:" + e);
        }
        return reply;
    }

    private void remoteController(HttpExchange ex) throws IOException {
        String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        JSONObject reply = new JSONObject();
        try {
            JSONObject request = JSON.parseObject(text);
            String trcd = request.getJSONObject("head").getString("trcd");
            reply.put("head", request.getJSONObject("head"));
            reply.put("body", dispatch(trcd, request.getJSONObject("body")));
            log(trcd + " " + reply.getJSONObject("body").getString("RTN_CODE"));
        } catch (Exception e) {
            reply.put("body", JSON.parseObject("{\"RTN_CODE\":\"999999\",\"RTN_MSG\":\"报文错误\"}"));
        }
        send(ex, 200, "application/json; charset=UTF-8", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange ex) throws IOException {
        byte[] content = files.get(ex.getRequestURI().getPath());
        if (content == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "application/octet-stream", content);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] content) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, content.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(content);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            return input.readAllBytes();
        }
    }

    /** A data file of stubs/data (another directory: system property "stub.data"). */
    static JSONObject data(String name) {
        return JSON.parseObject(new String(dataBytes(name), StandardCharsets.UTF_8));
    }

    static byte[] dataBytes(String name) {
        java.nio.file.Path file = java.nio.file.Paths.get(System.getProperty("stub.data", "stubs/data"), name);
        try {
            return java.nio.file.Files.readAllBytes(file);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file.toAbsolutePath(), e);
        }
    }

    /** Standalone: java stubserver.StubServer [port] */
    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8001);
        log("listening on " + server.domain() + "/card/remoteController");
    }
}
