/*
 * Keeps a news app's server state in memory, loaded once from newsapi/data.json on the class path
 * into maps and lists of JSON objects, with a set of string marks holding each user's follows,
 * blocks, subscriptions, diggs, buries, repins and dislikes. Each endpoint method reads its
 * parameters from an ApiRequest and finds the asking user: the user of the session key sent, or of
 * the device's latest session, or else the guest. It then changes that shared state and answers
 * through ok, which wraps the result as message "success" plus data; failures throw ApiError with
 * a numeric code. New comments, updates, users, captchas and uploaded avatars draw on one counter
 * that starts just past the largest user, article, comment and update id in the file. Nothing is
 * written back to the file, and only recorded, record and image's upload lookup take a lock.
 */
package com.ss.android.newsapi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * The state of the news API stand-in: what the data file newsapi/data.json holds (categories,
 * articles with content and images, comments, users, follows, updates, media, ads, app settings)
 * and what was posted since (comments, diggs, deletes, reports and ad dislikes, follows, accounts). Each endpoint
 * method takes a request and gives the whole answer; the server calls them one at a time.
 * <p>
 * Who asks: the user of the request's session_key; a request without one (several client calls
 * send none) acts for the device's signed-in user, the last one signed in and not signed out, or
 * else for the guest user of the data file.
 */
final class NewsStore {

    private static final Comparator<JSONObject> NEWEST_FIRST =
            (a, b) -> Long.compare(b.optLong("behot_time"), a.optLong("behot_time"));
    private static final Comparator<JSONObject> BY_ID_DESC = (a, b) -> Long.compare(b.optLong("id"), a.optLong("id"));

    private final JSONObject data;
    private final Map<Long, JSONObject> users = new LinkedHashMap<Long, JSONObject>();
    private final Map<Long, JSONObject> media = new LinkedHashMap<Long, JSONObject>();
    private final Map<Long, JSONObject> articles = new LinkedHashMap<Long, JSONObject>();
    private final List<JSONObject> comments = new ArrayList<JSONObject>();
    private final List<JSONObject> updates = new ArrayList<JSONObject>();
    private final List<JSONObject> updateComments = new ArrayList<JSONObject>();
    /** Per-user marks: "follow:from:to", "block:from:to", "sub:media:user", "digg:article:id:user"... */
    private final Set<String> marks = new HashSet<String>();
    private final Map<String, Long> sessions = new HashMap<String, Long>();
    private final Map<String, Long> platformUsers = new HashMap<String, Long>();
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    /** When a code was last sent to a mobile, in seconds. */
    private final Map<String, Long> codeSentAt = new HashMap<String, Long>();
    private final Map<String, List<JSONObject>> records = new HashMap<String, List<JSONObject>>();
    /** The user's category order, as the client last sent it. */
    private final List<String> categoryOrder = new ArrayList<String>();
    private final JSONObject userSettings = new JSONObject();
    private String deviceSession;
    private long nextId;

    private NewsStore(JSONObject data) {
        this.data = data;
        long maxId = 0L;
        for (JSONObject u : list(data.optJSONArray("users"))) {
            users.put(u.optLong("user_id"), u);
            maxId = Math.max(maxId, u.optLong("user_id"));
        }
        for (JSONObject m : list(data.optJSONArray("media"))) {
            media.put(m.optLong("media_id"), m);
        }
        for (JSONObject a : list(data.optJSONArray("articles"))) {
            articles.put(a.optLong("group_id"), a);
            maxId = Math.max(maxId, a.optLong("group_id"));
        }
        for (JSONObject c : list(data.optJSONArray("comments"))) {
            comments.add(c);
            maxId = Math.max(maxId, c.optLong("comment_id"));
        }
        for (JSONObject u : list(data.optJSONArray("updates"))) {
            updates.add(u);
            maxId = Math.max(maxId, u.optLong("id"));
        }
        for (JSONObject c : list(data.optJSONArray("update_comments"))) {
            updateComments.add(c);
            maxId = Math.max(maxId, c.optLong("id"));
        }
        JSONArray follows = data.optJSONArray("follows");
        for (int i = 0; follows != null && i < follows.length(); i++) {
            JSONArray pair = follows.optJSONArray(i);
            marks.add("follow:" + pair.optLong(0) + ":" + pair.optLong(1));
        }
        nextId = maxId + 1;
    }

    /** Reads the data file from the class path. */
    static NewsStore load() throws IOException {
        InputStream in = NewsStore.class.getResourceAsStream("/newsapi/data.json");
        if (in == null) {
            throw new IOException("newsapi/data.json not on the class path");
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            return new NewsStore(new JSONObject(bytes.toString("UTF-8")));
        } catch (JSONException e) {
            throw new IOException("bad newsapi/data.json: " + e.getMessage());
        } finally {
            in.close();
        }
    }

    // ---- feed, categories, content, video

    /**
     * GET category, count, min_behot_time (newer than) or max_behot_time (older than), dislike_ids.
     * The rows are the articles, essays, cards and ads of the category, less the user's dislikes, newest first.
     */
    JSONObject feed(ApiRequest r) {
        JSONObject viewer = viewer(r);
        long uid = viewer.optLong("user_id");
        String category = r.text("category").length() > 0 ? r.text("category") : "__all__";
        JSONArray dislikes = array(r.text("dislike_ids"));
        for (int i = 0; i < dislikes.length(); i++) {
            marks.add("dislike:" + dislikes.optLong(i) + ":" + uid);
        }
        long min = r.number("min_behot_time", 0L);
        long max = r.number("max_behot_time", 0L);
        int count = (int) Math.max(1, Math.min(50, r.number("count", 20)));
        List<JSONObject> all = new ArrayList<JSONObject>();
        for (JSONObject a : articles.values()) {
            if (inCategory(a, category) && !a.optBoolean("delete")
                    && !marks.contains("dislike:" + a.optLong("group_id") + ":" + uid)) {
                all.add(a);
            }
        }
        for (JSONObject card : list(data.optJSONArray("cards"))) {
            if (inCategory(card, category)) {
                all.add(card);
            }
        }
        for (JSONObject ad : list(data.optJSONArray("feed_ads"))) {
            boolean disliked = false;
            for (JSONObject d : recorded("ad_dislike")) {
                disliked |= d.optLong("ad_id") == ad.optLong("id") && d.optLong("_user_id") == uid;
            }
            if (inCategory(ad, category) && !disliked) {
                all.add(ad);
            }
        }
        all.sort(NEWEST_FIRST);
        JSONArray page = new JSONArray();
        long oldest = max > 0L ? max : (min > 0L ? min : 0L);
        for (JSONObject a : all) {
            long time = a.optLong("behot_time");
            if ((min <= 0L || time > min) && (max <= 0L || time < max) && page.length() < count) {
                page.put(feedItem(a, viewer));
                oldest = time;
            }
        }
        // more: items of the asked window (newer than min_behot_time) older than this page
        boolean hasMore = false;
        for (JSONObject a : all) {
            long time = a.optLong("behot_time");
            hasMore |= oldest > 0L && time < oldest && (min <= 0L || time > min);
        }
        JSONObject answer = ok(page);
        set(answer, "has_more", hasMore);
        set(answer, "login_status", uid == guestId() ? 0 : 1);
        set(answer, "total_number", page.length());
        if (dislikes.length() > 0) {
            set(answer, "action_type", 1);
        }
        return answer;
    }

    /**
     * POST categories (JSON list of the user's categories, in his order), version: the whole
     * list, the user's categories first (default_add), then the others. The list sent is kept as
     * the user's order; an empty one leaves it.
     */
    JSONObject categories(ApiRequest r) {
        JSONArray sent = array(r.text("categories"));
        Map<String, JSONObject> known = new LinkedHashMap<String, JSONObject>();
        for (JSONObject c : list(data.optJSONArray("categories"))) {
            known.put(c.optString("category"), c);
        }
        List<String> order = new ArrayList<String>();
        for (int i = 0; i < sent.length(); i++) {
            String name = sent.optString(i);
            if (known.containsKey(name) && !order.contains(name)) {
                order.add(name);
            }
        }
        if (!order.isEmpty()) {
            categoryOrder.clear();
            categoryOrder.addAll(order);
        }
        JSONArray list = new JSONArray();
        for (String name : categoryOrder) {
            list.put(set(copy(known.get(name)), "default_add", true));
        }
        for (JSONObject c : known.values()) {
            if (!categoryOrder.contains(c.optString("category"))) {
                JSONObject item = copy(c);
                list.put(categoryOrder.isEmpty() ? item : set(item, "default_add", false));
            }
        }
        return ok(obj("version", data.optString("category_version", "1"), "data", list));
    }

    /**
     * GET group_id (item_id, aggr_type, full): the article's content and its images; a picture
     * article (group flag 0x20000) also its pictures with their captions ("gallery").
     */
    JSONObject content(ApiRequest r) throws ApiError {
        JSONObject a = article(r.id("group_id"));
        JSONArray images = a.optJSONArray("image_detail") != null ? a.optJSONArray("image_detail") : new JSONArray();
        JSONObject answer = obj("group_id", a.optLong("group_id"), "item_id", a.optLong("item_id"),
                "title", a.optString("title"), "content", a.optString("content"),
                "image_detail", images, "gif_images", new JSONArray());
        if (isPictures(a)) {
            JSONArray gallery = new JSONArray();
            for (int i = 0; i < images.length(); i++) {
                JSONObject image = images.optJSONObject(i);
                gallery.put(obj("sub_image", image, "sub_abstract", image.optString("description")));
            }
            set(answer, "gallery", gallery);
        }
        return ok(answer);
    }

    private static boolean isPictures(JSONObject a) {
        return (a.optInt("group_flags") & 0x20000) != 0;
    }

    /**
     * GET group_id (item_id, aggr_type, from): what the article page shows beside the content:
     * the user's digg and bury (booleans here), the counts, and the related articles (other
     * articles of its categories; for a video, the other videos), and the article's ads.
     */
    JSONObject articleInfo(ApiRequest r) throws ApiError {
        JSONObject a = article(r.id("group_id"));
        JSONObject viewer = viewer(r);
        String key = a.optLong("group_id") + ":" + viewer.optLong("user_id");
        boolean video = a.optString("video_id").length() > 0;
        JSONArray news = new JSONArray();
        JSONArray videos = new JSONArray();
        for (JSONObject other : articles.values()) {
            boolean otherVideo = other.optString("video_id").length() > 0;
            if (other == a || news.length() >= 3 && videos.length() >= 3) {
                continue;
            }
            if (video && otherVideo && videos.length() < 3) {
                videos.put(feedItem(other, viewer));
            } else if (!video && !otherVideo && news.length() < 3 && sharesCategory(a, other)) {
                news.put(feedItem(other, viewer));
            }
        }
        // a picture article: the other articles with pictures of its categories
        JSONArray pictures = new JSONArray();
        for (JSONObject other : articles.values()) {
            if (isPictures(a) && other != a && pictures.length() < 4 && other.optJSONArray("image_detail") != null
                    && sharesCategory(a, other)) {
                pictures.put(feedItem(other, viewer));
            }
        }
        return ok(obj("group_id", a.optLong("group_id"), "title", a.optString("title"),
                "abstract", a.optString("abstract"), "digg_count", a.optInt("digg_count"),
                "bury_count", a.optInt("bury_count"), "user_digg", marks.contains("digg:" + key),
                "user_bury", marks.contains("bury:" + key), "ban_comment", a.optInt("ban_comment") > 0,
                "delete", a.optBoolean("delete"), "show_weixin_share", true, "show_moment_share", true,
                "show_like", a.optBoolean("show_like", true),
                "ad", a.opt("ad"), "related_news", news, "related_video_toutiao", videos, "related_picture", pictures));
    }

    /** GET video_id, video_type: the play address of the article's video (main_url in base64). */
    JSONObject videoUrls(ApiRequest r) throws ApiError {
        String videoId = r.required("video_id");
        for (JSONObject a : articles.values()) {
            if (videoId.equals(a.optString("video_id"))) {
                String url = r.base + "/video/" + videoId + ".mp4";
                JSONObject stream = obj("main_url", Base64.getEncoder().encodeToString(utf8(url)),
                        "vwidth", a.optInt("video_width", 640), "vheight", a.optInt("video_height", 360));
                return ok(obj("title", a.optString("title"), "video_id", videoId,
                        "video_list", obj("video_1", stream)));
            }
        }
        throw new ApiError(1002, "no such video: " + videoId);
    }

    /**
     * GET: the video statistics' DNS check (a bare object): the caller's address and the name
     * server this machine resolves with (/etc/resolv.conf), "" when it names none.
     */
    JSONObject localDns(ApiRequest r) {
        String dns = "";
        try {
            for (String line : Files.readAllLines(Paths.get("/etc/resolv.conf"))) {
                String[] words = line.trim().split("\\s+");
                if (words.length > 1 && words[0].equals("nameserver")) {
                    dns = words[1];
                    break;
                }
            }
        } catch (IOException e) {
            // no resolver file: no name server to tell
        }
        return obj("ClientIP", r.client, "LocalDnsIP", dns);
    }

    /** GET group_id: the other video articles. */
    JSONObject relatedVideos(ApiRequest r) throws ApiError {
        long groupId = article(r.id("group_id")).optLong("group_id");
        JSONArray related = new JSONArray();
        for (JSONObject a : articles.values()) {
            if (a.optLong("group_id") != groupId && a.optString("video_id").length() > 0) {
                related.put(obj("title", a.optString("title"), "middle_image", a.optJSONObject("middle_image"),
                        "group_id", a.optLong("group_id"), "item_id", a.optLong("item_id"),
                        "aggr_type", a.optInt("aggr_type")));
            }
        }
        return ok(obj("displaytype", 1, "related_videos", related));
    }

    // ---- comments of articles

    /** GET group_id, offset, count, tab_index (0 most dug, 1 newest, 2 those marked top), top_comment_id. */
    JSONObject comments(ApiRequest r) throws ApiError {
        JSONObject a = article(r.id("group_id"));
        JSONObject viewer = viewer(r);
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject c : comments) {
            if (c.optLong("group_id") == a.optLong("group_id")
                    && (r.number("tab_index", 0L) != 2L || c.optBoolean("top"))) {
                list.add(c);
            }
        }
        Comparator<JSONObject> newest = (x, y) -> Long.compare(y.optLong("create_time"), x.optLong("create_time"));
        list.sort(r.number("tab_index", 0L) == 1L ? newest
                : Comparator.<JSONObject>comparingInt(c -> -c.optInt("digg_count")).thenComparing(newest));
        long top = r.number("top_comment_id", 0L);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).optLong("comment_id") == top) {
                list.add(0, list.remove(i));
            }
        }
        int offset = (int) Math.max(0, r.number("offset", 0L));
        int count = (int) Math.max(1, Math.min(50, r.number("count", 20L)));
        JSONArray page = new JSONArray();
        for (int i = offset; i < list.size() && i < offset + count; i++) {
            page.put(commentJson(list.get(i), viewer));
        }
        JSONObject answer = ok(page);
        set(answer, "total_number", list.size());
        set(answer, "has_more", offset + count < list.size());
        set(answer, "ban_comment", a.optInt("ban_comment") > 0);
        set(answer, "tab_info", obj("tabs", data.optJSONArray("comment_tabs")));
        return answer;
    }

    /** POST group_id, text, reply_to_comment_id or repost_id: the new comment. */
    JSONObject postComment(ApiRequest r) throws ApiError {
        JSONObject a = article(r.id("group_id"));
        String text = r.required("text");
        if (text.length() > 2000) {
            throw new ApiError(1003, "text too long");
        }
        long replyTo = r.number("reply_to_comment_id", 0L);
        if (replyTo > 0L) {
            JSONObject parent = find(comments, "comment_id", replyTo);
            set(parent, "reply_count", parent.optInt("reply_count") + 1);
        }
        JSONObject viewer = viewer(r);
        JSONObject c = obj("comment_id", nextId++, "group_id", a.optLong("group_id"), "item_id", a.optLong("item_id"),
                "user_id", viewer.optLong("user_id"), "text", text, "create_time", now(),
                "digg_count", 0, "bury_count", 0, "reply_count", 0, "reply_to_comment_id", replyTo,
                "repost_id", r.number("repost_id", 0L));
        comments.add(c);
        return ok(commentJson(c, viewer));
    }

    /** POST comment_id, action (digg or bury), once per user. */
    JSONObject commentAction(ApiRequest r) throws ApiError {
        JSONObject c = find(comments, "comment_id", r.id("comment_id"));
        String action = r.text("action");
        if (!"digg".equals(action) && !"bury".equals(action)) {
            throw new ApiError(1001, "bad action: " + action);
        }
        return voteComment(c, action, viewer(r).optLong("user_id"));
    }

    private JSONObject voteComment(JSONObject c, String action, long uid) {
        long id = c.optLong("comment_id");
        if (!marks.contains("digg:comment:" + id + ":" + uid) && !marks.contains("bury:comment:" + id + ":" + uid)) {
            marks.add(action + ":comment:" + id + ":" + uid);
            set(c, action + "_count", c.optInt(action + "_count") + 1);
        }
        return ok(obj("digg_count", c.optInt("digg_count"), "bury_count", c.optInt("bury_count")));
    }

    /** POST id: deletes the user's own comment (of an article or of an update). */
    JSONObject deleteComment(ApiRequest r) throws ApiError {
        long id = r.id("id");
        long uid = viewer(r).optLong("user_id");
        for (JSONObject c : new ArrayList<JSONObject>(updateComments)) {
            if (c.optLong("id") == id) {
                ownedBy(c, uid);
                updateComments.remove(c);
                return ok(obj("dongtai_comment_id", id, "reply_dongtai_id", c.optLong("update_id")));
            }
        }
        JSONObject c = find(comments, "comment_id", id);
        ownedBy(c, uid);
        comments.remove(c);
        return ok(obj("comment_id", id));
    }

    // ---- actions, reports, statistics

    /**
     * POST action (1 digg, 2 bury, 4 or "repin", 5 or "unrepin", 9 dislike, 10 undo dislike, others
     * only recorded), group_id: the item's counts afterwards.
     */
    JSONObject itemAction(ApiRequest r) throws ApiError {
        JSONObject a = article(r.id("group_id"));
        String action = r.required("action");
        String key = a.optLong("group_id") + ":" + viewer(r).optLong("user_id");
        // the essay page sends a digg or bury of one of its comments as an item action naming the
        // comment (in ad_id): the vote is the comment's
        JSONObject comment = findOrNull(comments, "comment_id", r.number("ad_id", 0L));
        if (comment != null && comment.optLong("group_id") == a.optLong("group_id")
                && ("1".equals(action) || "2".equals(action))) {
            return voteComment(comment, "1".equals(action) ? "digg" : "bury", viewer(r).optLong("user_id"));
        }
        switch (action) {
            case "1":
            case "digg":
                mark("digg:" + key, a, "digg_count", true);
                break;
            case "2":
            case "bury":
                mark("bury:" + key, a, "bury_count", true);
                break;
            case "4":
            case "repin":
                mark("repin:" + key, a, "repin_count", true);
                break;
            case "5":
            case "unrepin":
                mark("repin:" + key, a, "repin_count", false);
                break;
            case "9":
                marks.add("dislike:" + key);
                break;
            case "10":
                marks.remove("dislike:" + key);
                break;
            default:
                break;
        }
        record("item_action", r);
        return ok(obj("digg_count", a.optInt("digg_count"), "bury_count", a.optInt("bury_count"),
                "repin_count", a.optInt("repin_count")));
    }

    /**
     * POST text with group_id (an article) or media_id; without a platform the repost becomes an
     * update of the user, with one (bound to the user) it is recorded as shared there.
     */
    JSONObject repost(ApiRequest r) throws ApiError {
        long groupId = r.number("group_id", 0L);
        if (groupId > 0L) {
            article(groupId);
        } else {
            findMedia(r.id("media_id"));
        }
        record("repost", r);
        if (r.text("platform").length() > 0) {
            JSONArray connects = viewer(r).optJSONArray("connects");
            if (connects == null || !connects.toString().contains("\"" + r.text("platform") + "\"")) {
                throw new ApiError(1001, "platform not bound: " + r.text("platform"));
            }
            return ok(new JSONObject());
        }
        JSONObject u = obj("id", nextId++, "user_id", viewer(r).optLong("user_id"), "content", r.text("text"),
                "create_time", now(), "group_id", groupId, "media_id", r.number("media_id", 0L),
                "digg_count", 0, "digg_users", new JSONArray());
        updates.add(u);
        return ok(obj("id", u.optLong("id")));
    }

    /** POST of a report or statistics: the parameters are recorded; the named ones are needed. */
    JSONObject record(String kind, ApiRequest r, String... needed) throws ApiError {
        for (String name : needed) {
            r.required(name);
        }
        record(kind, r);
        return ok(new JSONObject());
    }

    /** POST settings (a JSON object of the user's settings), all. */
    JSONObject userSettings(ApiRequest r) throws ApiError {
        JSONObject settings;
        try {
            settings = new JSONObject(r.required("settings"));
        } catch (JSONException e) {
            throw new ApiError(1001, "settings is not a JSON object");
        }
        for (Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
            String key = keys.next();
            set(userSettings, key, settings.opt(key));
        }
        record("app_setting", r);
        return ok(new JSONObject());
    }

    // ---- updates

    /** GET type (0 all, 1 the user's own, 2 of the users he follows), count, max_cursor (older than). */
    JSONObject updates(ApiRequest r) {
        JSONObject viewer = viewer(r);
        long uid = viewer.optLong("user_id");
        long type = r.number("type", 0L);
        long maxCursor = r.number("max_cursor", 0L);
        int count = (int) Math.max(1, Math.min(50, r.number("count", 20L)));
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject u : updates) {
            long author = u.optLong("user_id");
            boolean wanted = type == 1L ? author == uid
                    : type == 2L ? marks.contains("follow:" + uid + ":" + author) : true;
            if (wanted && (maxCursor <= 0L || u.optLong("id") < maxCursor)) {
                list.add(u);
            }
        }
        list.sort(BY_ID_DESC);
        JSONArray page = new JSONArray();
        long minCursor = 0L;
        for (int i = 0; i < list.size() && i < count; i++) {
            page.put(updateJson(list.get(i), viewer));
            minCursor = list.get(i).optLong("id");
        }
        return ok(obj("data", page, "has_more", list.size() > count, "min_cursor", minCursor));
    }

    /** GET id: one update. */
    JSONObject updateDetail(ApiRequest r) throws ApiError {
        return ok(updateJson(find(updates, "id", r.id("id")), viewer(r)));
    }

    /** GET id, offset, count: the update's comments, newest first; the most dug on the first page. */
    JSONObject updateComments(ApiRequest r) throws ApiError {
        JSONObject u = find(updates, "id", r.id("id"));
        JSONObject viewer = viewer(r);
        List<JSONObject> list = commentsOf(u);
        int offset = (int) Math.max(0, r.number("offset", 0L));
        int count = (int) Math.max(1, Math.min(50, r.number("count", 20L)));
        JSONArray page = new JSONArray();
        for (int i = offset; i < list.size() && i < offset + count; i++) {
            page.put(updateCommentJson(list.get(i), viewer));
        }
        JSONObject answer = obj("data", page, "has_more", offset + count < list.size(),
                "offset", Math.min(list.size(), offset + count), "total_number", list.size());
        if (offset == 0) {
            List<JSONObject> hot = new ArrayList<JSONObject>();
            for (JSONObject c : list) {
                if (c.optInt("digg_count") > 0) {
                    hot.add(c);
                }
            }
            hot.sort(Comparator.comparingInt(c -> -c.optInt("digg_count")));
            JSONArray hotJson = new JSONArray();
            for (int i = 0; i < hot.size() && i < 3; i++) {
                hotJson.put(updateCommentJson(hot.get(i), viewer));
            }
            set(answer, "hot_comments", hotJson);
        }
        return ok(answer);
    }

    /** POST id (the update), text, reply_comment_id: the new comment. */
    JSONObject postUpdateComment(ApiRequest r) throws ApiError {
        JSONObject u = find(updates, "id", r.id("id"));
        String text = r.required("text");
        long replyUser = 0L;
        long replyTo = r.number("reply_comment_id", 0L);
        if (replyTo > 0L) {
            replyUser = find(updateComments, "id", replyTo).optLong("user_id");
        }
        JSONObject viewer = viewer(r);
        JSONObject c = obj("id", nextId++, "update_id", u.optLong("id"), "user_id", viewer.optLong("user_id"),
                "text", text, "create_time", now(), "digg_count", 0, "reply_user_id", replyUser);
        updateComments.add(c);
        return ok(updateCommentJson(c, viewer));
    }

    /** POST id: the user diggs the update, once. */
    JSONObject diggUpdate(ApiRequest r) throws ApiError {
        JSONObject u = find(updates, "id", r.id("id"));
        long uid = viewer(r).optLong("user_id");
        JSONArray diggers = u.optJSONArray("digg_users");
        if (diggers == null) {
            diggers = new JSONArray();
            set(u, "digg_users", diggers);
        }
        if (!contains(diggers, uid)) {
            diggers.put(uid);
            set(u, "digg_count", u.optInt("digg_count") + 1);
        }
        return ok(obj("digg_count", u.optInt("digg_count")));
    }

    /** POST comment_id (id: its update): the user diggs the comment, once. */
    JSONObject diggUpdateComment(ApiRequest r) throws ApiError {
        JSONObject c = find(updateComments, "id", r.id("comment_id"));
        mark("digg:ucomment:" + c.optLong("id") + ":" + viewer(r).optLong("user_id"), c, "digg_count", true);
        return ok(obj("digg_count", c.optInt("digg_count")));
    }

    /** GET id: the users who dug the update. */
    JSONObject updateDiggUsers(ApiRequest r) throws ApiError {
        JSONObject u = find(updates, "id", r.id("id"));
        JSONObject viewer = viewer(r);
        JSONArray list = new JSONArray();
        JSONArray diggers = u.optJSONArray("digg_users");
        for (int i = 0; diggers != null && i < diggers.length(); i++) {
            JSONObject user = users.get(diggers.optLong(i));
            if (user != null) {
                list.put(userJson(user, viewer));
            }
        }
        return ok(obj("data", list, "has_more", false));
    }

    /** POST id: deletes the user's own update. */
    JSONObject deleteUpdate(ApiRequest r) throws ApiError {
        JSONObject u = find(updates, "id", r.id("id"));
        ownedBy(u, viewer(r).optLong("user_id"));
        updates.remove(u);
        return ok(obj("dongtai_id", u.optLong("id")));
    }

    // ---- users, relations, media

    /** GET user_id: the user with his counts. */
    JSONObject userProfile(ApiRequest r) throws ApiError {
        JSONObject user = findUser(r.id("user_id"));
        JSONObject json = userJson(user, viewer(r));
        set(json, "followings_count", related(user.optLong("user_id"), 1).size());
        set(json, "followers_count", related(user.optLong("user_id"), 2).size());
        return ok(json);
    }

    /** GET user_id, type (1 whom he follows, 2 his fans, 3 the media he subscribes to). */
    JSONObject friends(ApiRequest r) throws ApiError {
        long uid = findUser(r.id("user_id")).optLong("user_id");
        JSONObject viewer = viewer(r);
        JSONArray list = new JSONArray();
        if (r.number("type", 1L) == 3L) {
            for (JSONObject m : media.values()) {
                if (marks.contains("sub:" + m.optLong("media_id") + ":" + uid)) {
                    list.put(obj("user_id", m.optLong("user_id"), "media_id", m.optLong("media_id"),
                            "name", m.optString("name"), "avatar_url", m.optString("avatar_url"),
                            "description", m.optString("description")));
                }
            }
        } else {
            for (JSONObject user : related(uid, (int) r.number("type", 1L))) {
                list.put(userJson(user, viewer));
            }
        }
        return ok(obj("data", list, "has_more", false));
    }

    /** POST user_id, action (1 on, 0 off): follow or block a user; needs a signed-in user. */
    JSONObject relation(ApiRequest r, String kind) throws ApiError {
        long uid = signedIn(r).optLong("user_id");
        long other = findUser(r.id("user_id")).optLong("user_id");
        if (other == uid) {
            throw new ApiError(1004, "cannot " + kind + " oneself");
        }
        boolean on = r.number("action", 1L) != 0L;
        if (on) {
            marks.add(kind + ":" + uid + ":" + other);
        } else {
            marks.remove(kind + ":" + uid + ":" + other);
        }
        if ("block".equals(kind) && on) {
            marks.remove("follow:" + uid + ":" + other);
        }
        return ok(obj("user_id", other, "is_following", marks.contains("follow:" + uid + ":" + other),
                "is_blocking", marks.contains("block:" + uid + ":" + other)));
    }

    /** GET session_key: the users the signed-in user blocks. */
    JSONObject blockList(ApiRequest r) throws ApiError {
        JSONObject viewer = signedIn(r);
        JSONArray list = new JSONArray();
        for (JSONObject user : users.values()) {
            if (marks.contains("block:" + viewer.optLong("user_id") + ":" + user.optLong("user_id"))) {
                list.put(userJson(user, viewer));
            }
        }
        return ok(obj("data", list, "has_more", false));
    }

    /** GET id: the profile of a media entry. */
    JSONObject mediaProfile(ApiRequest r) throws ApiError {
        JSONObject m = findMedia(r.id("id"));
        long id = m.optLong("media_id");
        return ok(obj("id", id, "media_id", id, "name", m.optString("name"),
                "description", m.optString("description"), "avatar_url", m.optString("avatar_url"),
                "share_url", "/media/" + id + "/", "user_id", m.optLong("user_id"),
                "is_subscribed", marks.contains("sub:" + id + ":" + viewer(r).optLong("user_id"))));
    }

    /** POST id: subscribe to or unsubscribe from a media entry. */
    JSONObject subscribe(ApiRequest r, boolean on) throws ApiError {
        String key = "sub:" + findMedia(r.id("id")).optLong("media_id") + ":" + viewer(r).optLong("user_id");
        if (on) {
            marks.add(key);
        } else {
            marks.remove(key);
        }
        return ok(obj("is_subscribed", on));
    }

    // ---- account: the sign-in stand-in

    /** POST platform (session_key): signs in through a platform, or binds it to the signed-in user. */
    JSONObject platformLogin(ApiRequest r) throws ApiError {
        String platform = r.required("platform");
        if (!platform.matches("[a-z_]{2,32}")) {
            throw new ApiError(1001, "bad platform: " + platform);
        }
        Long sessionUser = sessions.get(r.text("session_key"));
        JSONObject user = sessionUser != null ? users.get(sessionUser)
                : platformUsers.containsKey(platform) ? users.get(platformUsers.get(platform))
                : newUser(platform + " user");
        platformUsers.put(platform, user.optLong("user_id"));
        JSONArray connects = user.optJSONArray("connects");
        if (connects == null) {
            connects = new JSONArray();
            set(user, "connects", connects);
        }
        if (!connects.toString().contains("\"" + platform + "\"")) {
            connects.put(platform);
        }
        return ok(account(user, sessionUser != null ? r.text("session_key") : newSession(user)));
    }

    /** POST session_key: ends the session. */
    JSONObject logout(ApiRequest r) {
        String key = r.text("session_key");
        sessions.remove(key);
        if (key.equals(deviceSession)) {
            deviceSession = null;
        }
        return ok(new JSONObject());
    }

    /** GET session_key: the signed-in user. */
    JSONObject userInfo(ApiRequest r) throws ApiError {
        JSONObject user = signedIn(r);
        return ok(account(user, sessionOf(r)));
    }

    /** POST session_key, name: renames the signed-in user. */
    JSONObject updateUser(ApiRequest r) throws ApiError {
        JSONObject user = signedIn(r);
        String name = r.required("name");
        if (name.length() > 20) {
            throw new ApiError(1005, "name longer than 20 characters");
        }
        for (JSONObject other : users.values()) {
            if (other != user && name.equals(other.optString("screen_name"))) {
                throw new ApiError(1006, "name already taken");
            }
        }
        set(user, "screen_name", name);
        return ok(obj("name", name));
    }

    /** POST session_key, image (Base64 of a PNG or JPEG): the user's new avatar. */
    JSONObject uploadAvatar(ApiRequest r) throws ApiError {
        JSONObject user = signedIn(r);
        byte[] image;
        try {
            image = Base64.getDecoder().decode(r.required("image"));
        } catch (IllegalArgumentException e) {
            throw new ApiError(1001, "image is not Base64");
        }
        boolean png = image.length > 8 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G';
        boolean jpeg = image.length > 3 && (image[0] & 0xff) == 0xff && (image[1] & 0xff) == 0xd8;
        if (!png && !jpeg) {
            throw new ApiError(1001, "image is not a PNG or JPEG");
        }
        String name = "avatar_" + user.optLong("user_id") + "_" + (nextId++) + (png ? ".png" : ".jpg");
        uploads.put(name, image);
        set(user, "avatar_url", "/image/" + name);
        return ok(obj("avatar_url", "/image/" + name));
    }

    /** POST mobile (or the signed-in user's), type: a code is "sent". */
    JSONObject sendCode(ApiRequest r) throws ApiError {
        String mobile = r.text("mobile");
        if (mobile.length() == 0 && sessionOf(r) != null) {
            mobile = signedIn(r).optString("mobile");
        }
        checkMobile(mobile);
        // another code within the retry time needs a well-formed captcha (4 letters or digits)
        Long last = codeSentAt.get(mobile);
        if (last != null && now() - last < 60 && !r.text("captcha").matches("[A-Za-z0-9]{4}")) {
            ApiError error = new ApiError(1105, "codes asked too often: enter the captcha");
            error.captcha = refreshCaptcha(r).optJSONObject("data").optString("captcha");
            throw error;
        }
        codeSentAt.put(mobile, now());
        record("send_code", r);
        return ok(obj("mobile", mobile, "retry_time", 60));
    }

    /** POST mobile, password: signs in; a mobile seen before needs its password. */
    JSONObject mobileLogin(ApiRequest r) throws ApiError {
        String mobile = checkMobile(r.text("mobile"));
        String password = checkPassword(r.text("password"));
        JSONObject user = userByMobile(mobile);
        if (user != null && user.has("password") && !password.equals(user.optString("password"))) {
            throw new ApiError(1009, "wrong mobile or password");
        }
        return signIn(user, mobile, password);
    }

    /** POST mobile, code, password: registers the mobile (or sets its password) and signs in. */
    JSONObject register(ApiRequest r) throws ApiError {
        String mobile = checkMobile(r.text("mobile"));
        checkCode(r.text("code"));
        return signIn(userByMobile(mobile), mobile, checkPassword(r.text("password")));
    }

    /** POST mobile, code, password: a new password, and signs in. */
    JSONObject resetPassword(ApiRequest r) throws ApiError {
        return register(r);
    }

    /** POST code, password: the signed-in user's new password. */
    JSONObject changePassword(ApiRequest r) throws ApiError {
        JSONObject user = signedIn(r);
        checkCode(r.text("code"));
        set(user, "password", checkPassword(r.text("password")));
        return ok(account(user, sessionOf(r)));
    }

    /** POST mobile, code (password): binds the mobile to the signed-in user. */
    JSONObject bindMobile(ApiRequest r) throws ApiError {
        JSONObject user = signedIn(r);
        String mobile = checkMobile(r.text("mobile"));
        checkCode(r.text("code"));
        JSONObject owner = userByMobile(mobile);
        if (owner != null && owner != user) {
            throw new ApiError(1007, "mobile bound to another account");
        }
        set(user, "mobile", mobile);
        if (r.text("password").length() > 0) {
            set(user, "password", checkPassword(r.text("password")));
        }
        return ok(account(user, sessionOf(r)));
    }

    /** POST mobile, code: moves the signed-in user to a new mobile. */
    JSONObject changeMobile(ApiRequest r) throws ApiError {
        return bindMobile(r);
    }

    /** POST type: a new captcha image (Base64 PNG). */
    JSONObject refreshCaptcha(ApiRequest r) {
        return ok(obj("captcha", Base64.getEncoder().encodeToString(png(100, 40, "captcha" + nextId++))));
    }

    // ---- badges, settings, sections

    /**
     * GET name (update_0: updates of others, update_1: comments on the user's updates by others,
     * update_2: updates of the users he follows, concern: articles; others 0), since (seconds):
     * how many are newer, with the avatar of the newest author.
     */
    JSONObject badgeCount(ApiRequest r) {
        long uid = viewer(r).optLong("user_id");
        String name = r.text("name");
        long since = r.number("since", 0L);
        int count = 0;
        long newest = -1L;
        long author = 0L;
        List<JSONObject> items = new ArrayList<JSONObject>();
        if ("update_0".equals(name) || "update_2".equals(name)) {
            for (JSONObject u : updates) {
                long by = u.optLong("user_id");
                if (by != uid && ("update_0".equals(name) || marks.contains("follow:" + uid + ":" + by))) {
                    items.add(u);
                }
            }
        } else if ("update_1".equals(name)) {
            for (JSONObject c : updateComments) {
                JSONObject u = findOrNull(updates, "id", c.optLong("update_id"));
                if (u != null && u.optLong("user_id") == uid && c.optLong("user_id") != uid) {
                    items.add(c);
                }
            }
        } else if ("concern".equals(name)) {
            for (JSONObject a : articles.values()) {
                items.add(obj("create_time", a.optLong("behot_time")));
            }
        }
        for (JSONObject item : items) {
            if (item.optLong("create_time") > since) {
                count++;
                if (item.optLong("create_time") > newest) {
                    newest = item.optLong("create_time");
                    author = item.optLong("user_id");
                }
            }
        }
        JSONObject user = users.get(author);
        return ok(obj("count", count, "avatar_url", user != null ? user.optString("avatar_url") : ""));
    }

    /** GET default=1 also asks for the default settings. */
    JSONObject settings(ApiRequest r) {
        JSONObject settings = data.optJSONObject("settings");
        JSONObject answer = obj("app", settings.optJSONObject("app"));
        if ("1".equals(r.text("default"))) {
            set(answer, "default", settings.optJSONObject("default"));
        }
        return ok(answer);
    }

    /** A section of the data file as it is (mine_config, app_ads, app_version). */
    Object section(String name) {
        return data.opt(name);
    }

    /** GET /apk/NAME: the APK file of the data (the download of an app ad), or null. */
    byte[] apk(ApiRequest r) throws IOException {
        try (InputStream in = NewsStore.class.getResourceAsStream("/newsapi" + r.path)) {
            return in != null ? in.readAllBytes() : null;
        }
    }

    /** GET /image/NAME(?w=&h=): an uploaded image, or a plain picture of the size asked. */
    byte[] image(ApiRequest r) {
        String name = r.path.substring("/image/".length());
        synchronized (this) {
            if (uploads.containsKey(name)) {
                return uploads.get(name);
            }
        }
        if (name.length() == 0) {
            return null;
        }
        int w = (int) Math.max(1, Math.min(1000, r.number("w", 120L)));
        int h = (int) Math.max(1, Math.min(1000, r.number("h", 90L)));
        return png(w, h, name);
    }

    /** What was recorded of a kind, oldest first. */
    synchronized List<JSONObject> recorded(String kind) {
        List<JSONObject> list = records.get(kind);
        return list == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(list);
    }

    /**
     * A copy of the answer with its server paths made full URLs of the base: values of keys that
     * end in "url" and start with "/", and src="/..." in "content".
     */
    JSONObject expandUrls(JSONObject answer, String base) {
        JSONObject copy = copy(answer);
        expand(copy, base);
        return copy;
    }

    private void expand(Object value, String base) {
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                expand(array.opt(i), base);
            }
        } else if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object v = json.opt(key);
                if (v instanceof String && key.endsWith("url") && ((String) v).startsWith("/")) {
                    set(json, key, base + v);
                } else if (v instanceof String && "content".equals(key)) {
                    set(json, key, ((String) v).replace("src=\"/", "src=\"" + base + "/"));
                } else {
                    expand(v, base);
                }
            }
        }
    }

    // ---- JSON of the answers

    /**
     * A feed row: an article, an essay (cell_type 3: with its text and picture), a card
     * (cell_type 17) of the articles it names, or an ad (cell_type 10: an app, 16: a page).
     */
    private JSONObject feedItem(JSONObject a, JSONObject viewer) {
        if (a.optInt("cell_type") == 10 || a.optInt("cell_type") == 16) {
            JSONObject ad = copy(a);
            ad.remove("categories");
            return ad;
        }
        if (a.has("group_ids")) {
            JSONArray sub = new JSONArray();
            JSONArray ids = a.optJSONArray("group_ids");
            for (int i = 0; i < ids.length(); i++) {
                JSONObject article = articles.get(ids.optLong(i));
                if (article != null) {
                    sub.put(feedItem(article, viewer));
                }
            }
            return obj("cell_type", 17, "id", a.optLong("id"), "behot_time", a.optLong("behot_time"),
                    "title", a.optString("title"), "sub_title", a.optString("sub_title"), "data", sub);
        }
        JSONObject item = copy(a);
        boolean essay = a.optInt("cell_type") == 3;
        for (String key : essay ? new String[] {"categories", "media_id"}
                : new String[] {"content", "categories", "image_detail", "media_id", "ad"}) {
            item.remove(key);
        }
        String key = a.optLong("group_id") + ":" + viewer.optLong("user_id");
        set(item, "cell_type", essay ? 3 : 0);
        set(item, "comment_count", countComments(a.optLong("group_id")));
        set(item, "user_digg", marks.contains("digg:" + key) ? 1 : 0);
        set(item, "user_bury", marks.contains("bury:" + key) ? 1 : 0);
        set(item, "user_repin", marks.contains("repin:" + key) ? 1 : 0);
        JSONObject m = media.get(a.optLong("media_id"));
        if (m != null) {
            set(item, "media_info", obj("media_id", m.optLong("media_id"), "name", m.optString("name"),
                    "avatar_url", m.optString("avatar_url"), "user_id", m.optLong("user_id"),
                    "subscribed", marks.contains("sub:" + m.optLong("media_id") + ":" + viewer.optLong("user_id"))));
        }
        return item;
    }

    private JSONObject commentJson(JSONObject c, JSONObject viewer) {
        JSONObject user = users.get(c.optLong("user_id"));
        long id = c.optLong("comment_id");
        long uid = viewer.optLong("user_id");
        return obj("comment_id", id, "id", id, "group_id", c.optLong("group_id"), "item_id", c.optLong("item_id"),
                "text", c.optString("text"), "create_time", c.optLong("create_time"),
                "user_id", c.optLong("user_id"), "user_name", user != null ? user.optString("screen_name") : "",
                "screen_name", user != null ? user.optString("screen_name") : "",
                "avatar_url", user != null ? user.optString("avatar_url") : "",
                "user_verified", user != null && user.optBoolean("user_verified"),
                "digg_count", c.optInt("digg_count"), "bury_count", c.optInt("bury_count"),
                "reply_count", c.optInt("reply_count"),
                "user_digg", marks.contains("digg:comment:" + id + ":" + uid) ? 1 : 0,
                "user_bury", marks.contains("bury:comment:" + id + ":" + uid) ? 1 : 0,
                "is_blocking", marks.contains("block:" + uid + ":" + c.optLong("user_id")));
    }

    private JSONObject updateJson(JSONObject u, JSONObject viewer) {
        long uid = viewer.optLong("user_id");
        JSONObject author = users.get(u.optLong("user_id"));
        List<JSONObject> list = commentsOf(u);
        JSONArray latest = new JSONArray();
        for (int i = 0; i < list.size() && i < 3; i++) {
            latest.put(updateCommentJson(list.get(i), viewer));
        }
        JSONArray diggers = u.optJSONArray("digg_users") != null ? u.optJSONArray("digg_users") : new JSONArray();
        JSONArray diggList = new JSONArray();
        for (int i = 0; i < diggers.length() && i < 5; i++) {
            JSONObject user = users.get(diggers.optLong(i));
            if (user != null) {
                diggList.put(userJson(user, viewer));
            }
        }
        JSONObject json = obj("id", u.optLong("id"), "type", u.optInt("type"), "content", u.optString("content"),
                "create_time", u.optLong("create_time"), "user", author != null ? userJson(author, viewer) : null,
                "digg_count", u.optInt("digg_count"), "comment_count", list.size(),
                "forward_count", u.optInt("forward_count"), "user_digg", contains(diggers, uid) ? 1 : 0,
                "can_manage", u.optLong("user_id") == uid, "comments", latest, "digg_list", diggList,
                "thumb_image_list", u.optJSONArray("thumb_image_list"),
                "large_image_list", u.optJSONArray("large_image_list"));
        JSONObject a = articles.get(u.optLong("group_id"));
        if (a != null) {
            JSONObject thumb = a.optJSONObject("middle_image");
            set(json, "group", obj("group_id", a.optLong("group_id"), "title", a.optString("title"),
                    "thumb_url", thumb != null ? thumb.optString("url") : "",
                    "has_video", a.optString("video_id").length() > 0));
        }
        return json;
    }

    private JSONObject updateCommentJson(JSONObject c, JSONObject viewer) {
        JSONObject user = users.get(c.optLong("user_id"));
        JSONObject replyUser = users.get(c.optLong("reply_user_id"));
        return obj("id", c.optLong("id"), "text", c.optString("text"), "create_time", c.optLong("create_time"),
                "digg_count", c.optInt("digg_count"),
                "user_digg", marks.contains("digg:ucomment:" + c.optLong("id") + ":" + viewer.optLong("user_id")) ? 1 : 0,
                "user", user != null ? userJson(user, viewer) : null,
                "reply_user", replyUser != null ? userJson(replyUser, viewer) : null);
    }

    private JSONObject userJson(JSONObject user, JSONObject viewer) {
        long id = user.optLong("user_id");
        long uid = viewer.optLong("user_id");
        return obj("user_id", id, "id", id, "screen_name", user.optString("screen_name"),
                "name", user.optString("screen_name"), "avatar_url", user.optString("avatar_url"),
                "description", user.optString("description"), "user_verified", user.optBoolean("user_verified"),
                "media_id", user.optLong("media_id"), "is_following", marks.contains("follow:" + uid + ":" + id),
                "is_blocking", marks.contains("block:" + uid + ":" + id),
                "is_blocked", marks.contains("block:" + id + ":" + uid));
    }

    /** The signed-in user as the account code reads him. */
    private JSONObject account(JSONObject user, String sessionKey) {
        JSONObject m = media.get(user.optLong("media_id"));
        return obj("user_id", user.optLong("user_id"), "session_key", sessionKey,
                "name", user.optString("screen_name"), "screen_name", user.optString("screen_name"),
                "avatar_url", user.optString("avatar_url"), "description", user.optString("description"),
                "mobile", user.optString("mobile"), "media_id", user.optLong("media_id"),
                "pgc_id", m != null ? m.optLong("media_id") : 0L, "pgc_name", m != null ? m.optString("name") : "",
                "connects", user.optJSONArray("connects") != null ? user.optJSONArray("connects") : new JSONArray());
    }

    // ---- who asks

    /** The session key sent, or else the device's; null when neither is signed in. */
    private String sessionOf(ApiRequest r) {
        String key = r.text("session_key");
        if (key.length() > 0) {
            return sessions.containsKey(key) ? key : null;
        }
        return deviceSession != null && sessions.containsKey(deviceSession) ? deviceSession : null;
    }

    /** The user of the request, the guest when none is signed in. */
    private JSONObject viewer(ApiRequest r) {
        String key = sessionOf(r);
        return key != null ? users.get(sessions.get(key)) : users.get(guestId());
    }

    /** The signed-in user of the request; an error answer when there is none. */
    private JSONObject signedIn(ApiRequest r) throws ApiError {
        String key = sessionOf(r);
        if (key == null) {
            throw new ApiError(ApiError.SESSION_EXPIRED, "not signed in");
        }
        return users.get(sessions.get(key));
    }

    private long guestId() {
        return data.optLong("guest_user_id");
    }

    private JSONObject signIn(JSONObject user, String mobile, String password) {
        if (user == null) {
            user = newUser("user" + mobile.substring(mobile.length() - 4));
            set(user, "mobile", mobile);
        }
        set(user, "password", password);
        return ok(account(user, newSession(user)));
    }

    private String newSession(JSONObject user) {
        String key = UUID.randomUUID().toString().replace("-", "");
        sessions.put(key, user.optLong("user_id"));
        deviceSession = key;
        return key;
    }

    private JSONObject newUser(String name) {
        long id = nextId++;
        JSONObject user = obj("user_id", id, "screen_name", name, "avatar_url", "/image/avatar_" + id + ".png?w=100&h=100",
                "description", "");
        users.put(id, user);
        return user;
    }

    private JSONObject userByMobile(String mobile) {
        for (JSONObject user : users.values()) {
            if (mobile.equals(user.optString("mobile"))) {
                return user;
            }
        }
        return null;
    }

    private static String checkMobile(String mobile) throws ApiError {
        if (!mobile.matches("\\d{11}")) {
            throw new ApiError(1101, "mobile must be 11 digits");
        }
        return mobile;
    }

    private static void checkCode(String code) throws ApiError {
        if (!code.matches("\\d{4,6}")) {
            throw new ApiError(1102, "code must be 4 to 6 digits");
        }
    }

    private static String checkPassword(String password) throws ApiError {
        if (password.length() < 6 || password.length() > 32) {
            throw new ApiError(1103, "password must be 6 to 32 characters");
        }
        return password;
    }

    // ---- lookups and small helpers

    private JSONObject article(long groupId) throws ApiError {
        JSONObject a = articles.get(groupId);
        if (a == null) {
            throw new ApiError(1002, "no such item: " + groupId);
        }
        return a;
    }

    private JSONObject findUser(long id) throws ApiError {
        JSONObject user = users.get(id);
        if (user == null) {
            throw new ApiError(1002, "no such user: " + id);
        }
        return user;
    }

    private JSONObject findMedia(long id) throws ApiError {
        JSONObject m = media.get(id);
        if (m == null) {
            throw new ApiError(1002, "no such media: " + id);
        }
        return m;
    }

    private static JSONObject find(List<JSONObject> list, String key, long id) throws ApiError {
        JSONObject found = findOrNull(list, key, id);
        if (found == null) {
            throw new ApiError(1002, "no such item: " + id);
        }
        return found;
    }

    private static JSONObject findOrNull(List<JSONObject> list, String key, long id) {
        for (JSONObject o : list) {
            if (o.optLong(key) == id) {
                return o;
            }
        }
        return null;
    }

    private static void ownedBy(JSONObject item, long uid) throws ApiError {
        if (item.optLong("user_id") != uid) {
            throw new ApiError(1008, "not the user's own");
        }
    }

    private static boolean sharesCategory(JSONObject a, JSONObject b) {
        JSONArray categories = a.optJSONArray("categories");
        for (int i = 0; categories != null && i < categories.length(); i++) {
            if (contains(b.optJSONArray("categories"), categories.optString(i))) {
                return true;
            }
        }
        return false;
    }

    private boolean inCategory(JSONObject a, String category) {
        return "__all__".equals(category) || contains(a.optJSONArray("categories"), category);
    }

    private int countComments(long groupId) {
        int count = 0;
        for (JSONObject c : comments) {
            count += c.optLong("group_id") == groupId ? 1 : 0;
        }
        return count;
    }

    /** The update's comments, newest first. */
    private List<JSONObject> commentsOf(JSONObject u) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject c : updateComments) {
            if (c.optLong("update_id") == u.optLong("id")) {
                list.add(c);
            }
        }
        list.sort(BY_ID_DESC);
        return list;
    }

    /** Whom the user follows (1) or who follows him (2). */
    private List<JSONObject> related(long uid, int type) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject user : users.values()) {
            long other = user.optLong("user_id");
            if (marks.contains(type == 2 ? "follow:" + other + ":" + uid : "follow:" + uid + ":" + other)) {
                list.add(user);
            }
        }
        return list;
    }

    /** Sets (on) or clears the user's mark, and moves the counter of the item with it. */
    private void mark(String mark, JSONObject item, String counter, boolean on) {
        if (on ? marks.add(mark) : marks.remove(mark)) {
            set(item, counter, Math.max(0, item.optInt(counter) + (on ? 1 : -1)));
        }
    }

    private void record(String kind, ApiRequest r) {
        JSONObject entry = new JSONObject(r.params);
        set(entry, "_user_id", viewer(r).optLong("user_id"));
        set(entry, "_time", now());
        synchronized (this) {
            List<JSONObject> list = records.get(kind);
            if (list == null) {
                list = new ArrayList<JSONObject>();
                records.put(kind, list);
            }
            list.add(entry);
        }
    }

    static JSONObject ok(Object data) {
        return obj("message", "success", "data", data);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private static boolean contains(JSONArray array, Object value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (String.valueOf(array.opt(i)).equals(String.valueOf(value))) {
                return true;
            }
        }
        return false;
    }

    private static List<JSONObject> list(JSONArray array) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optJSONObject(i) != null) {
                list.add(array.optJSONObject(i));
            }
        }
        return list;
    }

    private static JSONArray array(String json) {
        try {
            return json.length() > 0 ? new JSONArray(json) : new JSONArray();
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private static JSONObject copy(JSONObject json) {
        try {
            return new JSONObject(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An object of key, value pairs; null values are left out. */
    static JSONObject obj(Object... pairs) {
        JSONObject json = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            set(json, (String) pairs[i], pairs[i + 1]);
        }
        return json;
    }

    private static JSONObject set(JSONObject json, String key, Object value) {
        try {
            return json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static byte[] utf8(String text) {
        return text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    /** A PNG of the size in one colour, taken from the name. */
    private static byte[] png(int w, int h, String name) {
        int rgb = 0x404040 | (name.hashCode() & 0xbfbfbf);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            packed.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x89);
        out.write('P');
        out.write('N');
        out.write('G');
        out.write(new byte[] {13, 10, 26, 10}, 0, 4);
        byte[] header = {(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
                (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", header);
        chunk(out, "IDAT", packed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
        byte[] name = utf8(type);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(body);
        writeInt(out, body.length);
        out.write(name, 0, name.length);
        out.write(body, 0, body.length);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }
}
