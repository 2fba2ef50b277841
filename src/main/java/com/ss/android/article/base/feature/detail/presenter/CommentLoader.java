package com.ss.android.article.base.feature.detail.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Loads things in the background, one task per key, and hands each result to its callback on
 * the main thread: a task runs {@link Callback#doInBackground}, then {@link Callback#onLoaded}.
 * At most maxPending tasks wait (the oldest is dropped) and maxRunning run at once; a key that
 * is already waiting or running is not queued again. While paused no task starts.
 * <p>
 * Made with a context, a handler and a {@link CommentRequest}, {@link #load()} loads that page
 * of comments and sends the handler the request as 1003 (loaded) or 1004 (failed).
 * <p>
 * Made for an article page (with a {@link DetailLoadListener}), it loads the pages of comments
 * enqueued (by their key) and tells the listener of each; loading with an article alone loads
 * its first page of hot comments.
 */
public class CommentLoader<K, P, A, B, R> {

    /** The work of a task and its result. */
    public interface Callback<K, P, A, B, R> {
        R doInBackground(K key, P param, A extra, B extra2);

        void onLoaded(K key, P param, A extra, B extra2, R result);
    }

    /** The article page told when a page of comments arrived. */
    public interface DetailLoadListener {
        void onCommentLoaded(CommentRequest request, boolean success);
    }

    /** A callback told when a task starts; its work is done by the loader's owner elsewhere. */
    public interface CommentLoaderCallback<K, P, A, B, R> extends Callback<K, P, A, B, R> {
        void onLoadStart(K key, P param, A extra, B extra2);

        @Override
        default R doInBackground(K key, P param, A extra, B extra2) {
            return null;
        }
    }

    private final class Task implements Runnable {
        final K key;
        final P param;
        final A extra;
        final B extra2;

        Task(K key, P param, A extra, B extra2) {
            this.key = key;
            this.param = param;
            this.extra = extra;
            this.extra2 = extra2;
        }

        @Override
        public void run() {
            R result = null;
            try {
                result = callback.doInBackground(key, param, extra, extra2);
            } catch (RuntimeException e) {
                result = null;
            }
            final R loaded = result;
            mainHandler.post(() -> onTaskDone(this, loaded));
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final int maxPending;
    private final int maxRunning;
    private final Callback<K, P, A, B, R> callback;
    private final ArrayDeque<Task> pending = new ArrayDeque<Task>();
    private final Set<K> keys = new HashSet<K>();
    private int running;
    private boolean paused;
    private boolean stopped;

    private Context context;
    private Handler resultHandler;
    private CommentRequest request;
    private String commentInfo;
    private String userAgent;

    public CommentLoader(int maxPending, Callback<K, P, A, B, R> callback) {
        this(maxPending, 1, callback);
    }

    public CommentLoader(int maxPending, int maxRunning, Callback<K, P, A, B, R> callback) {
        this.maxPending = Math.max(1, maxPending);
        this.maxRunning = Math.max(1, maxRunning);
        this.callback = callback;
    }

    /** A loader of one page of comments; see {@link #load()}. */
    public CommentLoader(Context context, Handler handler, CommentRequest request) {
        this(1, 1, null);
        this.context = context.getApplicationContext();
        this.resultHandler = handler;
        this.request = request;
    }

    /**
     * A loader of the comments of an article page: the pages go to the listener (whose context,
     * when it is one, is used for the network). categoryId, articleJson and groupId name the
     * article; flags 64 is the offline mode, in which nothing is loaded.
     */
    @SuppressWarnings("unchecked")
    public CommentLoader(String categoryId, String userAgent, JSONObject articleJson, long groupId,
                         final DetailLoadListener listener, Handler handler, final int flags) {
        this(4, 2, (Callback<K, P, A, B, R>) new Callback<Object, Object, Object, Object, Object>() {
            @Override
            public Object doInBackground(Object key, Object param, Object extra, Object extra2) {
                if ((flags & 64) != 0 || !(param instanceof CommentRequest)) {
                    return Boolean.FALSE;
                }
                Context context = listener instanceof Context ? (Context) listener : null;
                return CommentLoadTask.loadComments(context, (CommentRequest) param);
            }

            @Override
            public void onLoaded(Object key, Object param, Object extra, Object extra2, Object result) {
                if (listener != null && param instanceof CommentRequest) {
                    listener.onCommentLoaded((CommentRequest) param, Boolean.TRUE.equals(result));
                }
            }
        });
        this.userAgent = userAgent;
    }

    /** Loads the request given at construction in the background and tells its handler. */
    public void load() {
        final CommentRequest req = request;
        new Thread("comment-loader") {
            @Override
            public void run() {
                boolean ok = loadRequest(context, req);
                resultHandler.sendMessage(resultHandler.obtainMessage(ok ? 1003 : 1004, req));
            }
        }.start();
    }

    /**
     * Loads the pages a request of the sdk comment screen asks for, by its type: the first load
     * of three sections (top, hot and recent from 0), the recent list of two sections (with the
     * hot list on its first page), the next page of the top or the hot list, or the recent list.
     * The top section is the API's tab 2.
     */
    static boolean loadRequest(Context context, CommentRequest request) {
        request.topItems = new CommentList();
        switch (request.type) {
            case CommentRequest.TYPE_TOP:
                request.topItems = loadTab(context, request, 2, 0);
                if (request.topItems == null) {
                    return false;
                }
                request.hotItems = loadTab(context, request, 0, 0);
                if (request.hotItems == null) {
                    return false;
                }
                request.recentItems = loadTab(context, request, 1, 0);
                return request.recentItems != null;
            case CommentRequest.TYPE_BOTTOM:
                if (request.offset == 0) {
                    request.hotItems = loadTab(context, request, 0, 0);
                }
                request.recentItems = loadTab(context, request, 1, request.offset);
                return request.recentItems != null;
            case CommentRequest.TYPE_HOT:
                request.hotItems = loadTab(context, request, 0, request.offset);
                return request.hotItems != null;
            case CommentRequest.TYPE_TOP_MORE:
                request.topItems = loadTab(context, request, 2, request.offset);
                return request.topItems != null;
            default:
                request.recentItems = loadTab(context, request, 1, request.offset);
                return request.recentItems != null;
        }
    }

    /** One page of a tab through {@link CommentLoadTask}; null when it failed. */
    private static CommentList loadTab(Context context, CommentRequest request, int tab, int offset) {
        int savedOffset = request.offset;
        request.tabIndex = tab;
        request.offset = offset;
        boolean ok = CommentLoadTask.loadComments(context, request);
        request.offset = savedOffset;
        request.statusCode = request.errorCode;
        if (!ok) {
            return null;
        }
        CommentList page = request.result;
        page.hasMore = page.items.size() >= request.count
                && (page.totalNumber < 0 || offset + page.items.size() < page.totalNumber);
        page.total = offset + request.dataCount;
        request.results = page;
        request.batch = request.dataCount;
        request.loadedCount = request.dataCount;
        request.banned = request.banned || page.banComment;
        if (page.totalNumber >= 0) {
            request.total = page.totalNumber;
        }
        return page;
    }

    public void load(K key, P param) {
        load(key, param, null, null);
    }

    /** Loads with one extra; on an article page, an article alone asks for its first page. */
    @SuppressWarnings("unchecked")
    public void load(K key, P param, A extra) {
        if (param == null && extra instanceof com.ss.android.sdk.ArticleItem) {
            param = (P) new CommentRequest(0, (com.ss.android.sdk.ArticleItem) extra, 0, 0, 20, 0L);
        }
        load(key, param, extra, null);
    }

    /** Same as {@link #load(Object, Object)}: queues the page of the key. */
    public void enqueue(K key, P param) {
        load(key, param);
    }

    /** The comment info of the article's feed item, sent with the loader's requests. */
    public void setCommentInfo(String commentInfo) {
        this.commentInfo = commentInfo;
    }

    /** The page's user agent, which the loader's requests go out with. */
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void loadData(K key, P param, A extra, B extra2) {
        load(key, param, extra, extra2);
    }

    public void load(K key, P param, A extra, B extra2) {
        if (stopped || callback == null || keys.contains(key)) {
            return;
        }
        keys.add(key);
        if (param instanceof CommentRequest) {
            ((CommentRequest) param).commentInfo = commentInfo;
            ((CommentRequest) param).userAgent = userAgent;
        }
        pending.addLast(new Task(key, param, extra, extra2));
        while (pending.size() > maxPending) {
            keys.remove(pending.removeFirst().key);
        }
        startNext();
    }

    private void startNext() {
        while (!paused && !stopped && running < maxRunning && !pending.isEmpty()) {
            Task task = pending.removeFirst();
            running++;
            if (callback instanceof CommentLoaderCallback) {
                ((CommentLoaderCallback<K, P, A, B, R>) callback).onLoadStart(task.key, task.param, task.extra, task.extra2);
            }
            new Thread(task, "loader-" + task.key).start();
        }
    }

    void onTaskDone(Task task, R result) {
        running--;
        keys.remove(task.key);
        if (!stopped) {
            callback.onLoaded(task.key, task.param, task.extra, task.extra2, result);
        }
        startNext();
    }

    public void onResume() {
        resume();
    }

    public void onStop() {
        stop();
    }

    public void onDestroy() {
        destroy();
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        startNext();
    }

    /** Drops the waiting tasks; results of running ones are still delivered. */
    public void stop() {
        for (Iterator<Task> it = pending.iterator(); it.hasNext(); ) {
            keys.remove(it.next().key);
            it.remove();
        }
    }

    /** Drops everything; no result is delivered any more. */
    public void destroy() {
        stop();
        stopped = true;
    }
}
