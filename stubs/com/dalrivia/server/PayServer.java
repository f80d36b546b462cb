// Stand-in for the SDK's server (a game's server, not rebuilt here): a small HTTP server on
// 127.0.0.1 at a free port that answers RequestContent's order check. It credits a Google order
// the first time it sees it with a purchase token, and refuses it after that or without a token.
package com.dalrivia.server;

import com.dalrivia.sdk.sdk.RequestContent;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PayServer {
    private final HttpServer mServer;
    private final Set<String> mCredited = new HashSet<String>();
    private volatile Map<String, String> mLastRequest;

    public PayServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext(RequestContent.CHECK_ORDER_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                checkOrder(exchange);
            }
        });
        mServer.start();
    }

    /** The address to put in AppConfig.baseUrl. */
    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** The form fields of the last order check, or null before the first. */
    public Map<String, String> getLastRequest() {
        return mLastRequest;
    }

    public void stop() {
        mServer.stop(0);
    }

    private synchronized void checkOrder(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) {
                form.put(nameValue[0], URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
            }
        }
        mLastRequest = form;
        String token = form.get("purchaseToken");
        boolean credited = token != null && !token.isEmpty() && mCredited.add(form.get("orderId"));
        byte[] body = ("{\"result\":" + credited + ",\"amount\":" + JSONObject.quote(form.get("gamePrice")) + "}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
