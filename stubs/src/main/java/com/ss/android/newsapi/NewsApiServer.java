/*
 * Serves a fixed table of URL paths on the loopback address, each mapped to a method or small
 * lambda of one shared NewsStore. Every exchange goes through handle. First, readRequest merges
 * the query string and, for POST, the URL-encoded body into one map, where a body field replaces a
 * query field of the same name. Paths under /apk/ and /image/ are answered with raw bytes, and any
 * other path is looked up in the table. The executor runs exchanges on many threads, but endpoint
 * calls run one at a time under the store's lock. An unknown path gives a 404 JSON error, an
 * ApiError becomes its JSON form, and any other exception becomes a plain-text 500. Each JSON
 * answer passes through store.expandUrls with a base URL built from the request's Host header
 * before it is sent.
 */
package com.ss.android.newsapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's news API server, which cannot be had: a small HTTP server (JDK
 * com.sun.net.httpserver, org.json) that serves the endpoints the app's own network code calls,
 * with the request and answer shapes that code builds and parses. It answers from the data file
 * it ships (newsapi/data.json) and from what was posted to it ({@link NewsStore}); sign-in is a
 * plain stand-in that takes any well-formed request. Start it with {@link #start(int)} or with
 * {@link #main} (port 8765, the app's default API host http://127.0.0.1:8765).
 */
public final class NewsApiServer {

    /** The port the app reads by default. */
    public static final int DEFAULT_PORT = 8765;

    /** One endpoint: takes the request, gives the whole JSON answer. */
    interface Endpoint {
        JSONObject answer(ApiRequest request) throws ApiError;
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final NewsStore store;
    private final Map<String, Endpoint> table = new HashMap<String, Endpoint>();

    private NewsApiServer(int port) throws IOException {
        store = NewsStore.load();
        NewsStore s = store;
        // feed, categories and content
        table.put("/2/article/v25/stream/", s::feed);
        table.put("/article/category/get_subscribed/v1/", s::categories);
        table.put("/article/category/sync/v1/", s::categories);
        table.put("/2/article/v1/content/", s::content);
        table.put("/2/article/information/v2/", s::articleInfo);
        table.put("/video/urls/", s::videoUrls);
        table.put("/video/related/", s::relatedVideos);
        table.put("/getlocaldns", s::localDns);
        // comments of articles
        table.put("/2/article/v2/tab_comments/", s::comments);
        table.put("/2/data/post_message/", s::postComment);
        table.put("/2/comment/action/", s::commentAction);
        table.put("/2/data/delete_comment/", s::deleteComment);
        // actions on items, reports and statistics
        table.put("/2/data/item_action/", s::itemAction);
        table.put("/2/data/repost/", s::repost);
        table.put("/2/data/share_comment/", r -> s.record("share_comment", r, "comment_id", "platforms"));
        table.put("/2/data/report/", r -> s.record("report", r, "group_id", "reason"));
        table.put("/2/user/report/", r -> s.record("user_report", r, "user_id", "reason"));
        table.put("/ttdiscuss/v1/commit/threadaction/", r -> s.record("thread_action", r, "thread_id", "action_type"));
        table.put("/2/data/item_action_stats/", r -> s.record("item_stats", r, "action"));
        table.put("/2/data/impression/", r -> s.record("impression", r, "impressions"));
        table.put("/2/data/ad_dislike/", r -> s.record("ad_dislike", r, "ad_id", "action"));
        table.put("/service/1/app_setting/", s::userSettings);
        // updates
        table.put("/2/data/updates/", s::updates);
        table.put("/2/data/update_detail/", s::updateDetail);
        table.put("/2/data/update_comments/", s::updateComments);
        table.put("/2/data/update_post_comment/", s::postUpdateComment);
        table.put("/2/data/update_digg/", s::diggUpdate);
        table.put("/2/data/update_comment_digg/", s::diggUpdateComment);
        table.put("/2/data/update_digg_users/", s::updateDiggUsers);
        table.put("/2/data/delete_update/", s::deleteUpdate);
        // users, relations and media
        table.put("/2/user/profile/", s::userProfile);
        table.put("/2/relation/friends/", s::friends);
        table.put("/2/relation/follow/", r -> s.relation(r, "follow"));
        table.put("/2/relation/block/", r -> s.relation(r, "block"));
        table.put("/2/user/block_list/", s::blockList);
        table.put("/2/entry/profile/", s::mediaProfile);
        table.put("/2/entry/subscribe/", r -> s.subscribe(r, true));
        table.put("/2/entry/unsubscribe/", r -> s.subscribe(r, false));
        // account (the sign-in stand-in)
        table.put("/2/user/login/", s::platformLogin);
        table.put("/2/user/logout/", s::logout);
        table.put("/2/user/info/", s::userInfo);
        table.put("/2/user/update/", s::updateUser);
        table.put("/2/user/upload_avatar/", s::uploadAvatar);
        table.put("/2/user/mobile/send_code/", s::sendCode);
        table.put("/2/user/mobile/login/", s::mobileLogin);
        table.put("/2/user/mobile/register/", s::register);
        table.put("/2/user/mobile/reset_password/", s::resetPassword);
        table.put("/2/user/mobile/change_password/", s::changePassword);
        table.put("/2/user/mobile/bind/", s::bindMobile);
        table.put("/2/user/mobile/change/", s::changeMobile);
        table.put("/2/user/mobile/refresh_captcha/", s::refreshCaptcha);
        // app configuration and badges
        table.put("/2/data/badge_count/", s::badgeCount);
        table.put("/2/data/mine_config/", r -> NewsStore.ok(s.section("mine_config")));
        table.put("/service/settings/v2/", s::settings);
        table.put("/service/1/app_ad/", r -> NewsStore.ok(s.section("app_ads")));
        table.put("/2/app/check_version/", r -> NewsStore.ok(s.section("app_version")));

        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "newsapi");
            thread.setDaemon(true);
            return thread;
        });
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    /** Starts a server on the port (0: any free port). */
    public static NewsApiServer start(int port) throws IOException {
        NewsApiServer api = new NewsApiServer(port);
        api.server.start();
        return api;
    }

    /** Starts the server on {@link #DEFAULT_PORT} (or the port given) and keeps it running. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        NewsApiServer api = start(port);
        System.out.println("news API stand-in on " + api.getUrl());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The API host to give the app (system property "newsapi.host"). */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** What was recorded of a kind ("report", "ad_dislike", ...), oldest first. */
    public List<JSONObject> recorded(String kind) {
        return store.recorded(kind);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            ApiRequest request = readRequest(exchange);
            if (request.path.startsWith("/apk/")) {
                byte[] apk = store.apk(request);
                send(exchange, apk != null ? 200 : 404, "application/vnd.android.package-archive",
                        apk != null ? apk : new byte[0]);
                return;
            }
            if (request.path.startsWith("/image/")) {
                byte[] image = store.image(request);
                send(exchange, image != null ? 200 : 404, "image/png", image != null ? image : new byte[0]);
                return;
            }
            Endpoint endpoint = table.get(request.path);
            JSONObject answer;
            int status = 200;
            if (endpoint == null) {
                status = 404;
                answer = new ApiError(404, "no such endpoint: " + request.path).toJson();
            } else {
                try {
                    synchronized (store) {
                        answer = endpoint.answer(request);
                    }
                } catch (ApiError e) {
                    answer = e.toJson();
                }
            }
            answer = store.expandUrls(answer, request.base);
            send(exchange, status, "application/json; charset=utf-8", answer.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes("UTF-8"));
        } finally {
            exchange.close();
        }
    }

    private static ApiRequest readRequest(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                body.write(buffer, 0, n);
            }
            parseForm(body.toString("UTF-8"), params);
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null || host.length() == 0) {
            host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
        }
        return new ApiRequest(exchange.getRequestURI().getPath(), params,
                "http://" + host, exchange.getRemoteAddress().getAddress().getHostAddress());
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.length() == 0) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (name.length() > 0) {
                params.put(name, value);
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }
}
