package sdk.zhaosy.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the game SDK's login-check server, on 127.0.0.1. It knows one game's AppId and
 * AppKey, takes the posted form, signs it as the channel does, and answers code 200 when the signs
 * match, another code with a msg when they do not.
 */
public class CheckLoginServer {

    private final HttpServer server;
    private final String appId;
    private final String appKey;

    public CheckLoginServer(String appId, String appKey) throws IOException {
        this.appId = appId;
        this.appKey = appKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/oauth/check_mgmem_login", this::check);
        server.start();
    }

    /** The CheckUrl a game gives its channel. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/oauth/check_mgmem_login";
    }

    public void stop() {
        server.stop(0);
    }

    private void check(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String reply;
        if (!appId.equals(form.get("game_id"))) {
            reply = "{\"code\":404,\"msg\":\"unknown game\"}";
        } else if (!md5("format=json&game_id=" + appId + "&user_id=" + form.get("user_id") + "&key=" + appKey)
                .equals(form.get("sign"))) {
            reply = "{\"code\":403,\"msg\":\"sign error\"}";
        } else {
            reply = "{\"code\":200,\"msg\":\"ok\",\"user_id\":\"" + form.get("user_id") + "\"}";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1,
                    MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
