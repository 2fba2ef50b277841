/*
 * Downloads feed content for offline reading on a background thread and reports progress back on
 * the main thread. startDownload raises a generation number and starts a DownloadThread, which
 * first walks the given feed items and then queries and walks each eligible category, fetching
 * article details, web pages and images. Images are handed to worker tasks that an ImageDownloader
 * counts. The thread posts progress and a final result to a main-looper handler, tagging each
 * message with its generation. handleMsg drops any message whose generation no longer matches, so
 * stopDownload or a newer start silences the old thread; listeners get state changes and progress
 * text, and the finish is shown as a notification.
 */
package com.ss.android.article.base.feature.category.download;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.webkit.WebView;

import com.ss.android.article.base.DownloadReceiver;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.app.db.CityManager;
import com.ss.android.article.base.feature.app.image.AppImageLoader;
import com.ss.android.article.base.feature.article.Article;
import com.ss.android.article.base.feature.article.CategoryItem;
import com.ss.android.article.base.feature.article.Essay;
import com.ss.android.article.base.feature.article.FeedItem;
import com.ss.android.article.base.feature.detail.model.ArticleExtra;
import com.ss.android.article.base.feature.feed.presenter.ArticleQueryObj;
import com.ss.android.article.base.feature.feed.presenter.FeedQueryHelper;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.util.CollectionUtils;
import com.ss.android.common.util.ImageCache;
import com.ss.android.common.util.ListenerSet;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.MessageHandler;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ResultCallback;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.WorkerTask;
import com.ss.android.http.legacy.header.HttpHeader;
import com.ss.android.newmedia.ErrorHelper;
import com.ss.android.newmedia.data.ImageInfo;
import com.ss.android.newmedia.data.MediaInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class CategoryDownloadManager implements MessageHandler.SafeHandlerListener {

    /**
     * Callbacks for registered listeners, all invoked from handleMsg or from the start and stop
     * methods; onMessage carries the formatted progress text built by the download thread.
     */
    public interface Listener {
        void onDownloadStarted();

        void onMessage(String message);

        void onDownloadDone();

        void onDownloadStopped();

        void onDownloadFailed();
    }

    /**
     * Lazily created by getInstance with no locking, so the first call should come from a single
     * thread; the static helpers treat null as "never used".
     */
    static CategoryDownloadManager instance;

    private final Context appContext;

    private final CategoryManager categoryManager;

    NotificationManager notificationManager;

    /**
     * Bound to the main looper, so handleMsg, and with it every listener callback for progress and
     * results, runs on the UI thread whichever thread posted the message.
     */
    Handler handler = new MessageHandler(Looper.getMainLooper(), this);

    /**
     * Tag stamped into arg1 of every message a DownloadThread posts; both startDownload and
     * stopDownload increment it, so results from a cancelled or replaced thread fail the check in
     * handleMsg and are ignored.
     */
    int generation = 0;

    /**
     * Non-null exactly while a run is active; startDownload refuses to start a second thread until
     * handleMsg or stopDownload clears it.
     */
    DownloadThread downloadThread = null;

    public static CategoryDownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new CategoryDownloadManager(context);
        }
        return instance;
    }

    private ListenerSet<Listener> listeners = new ListenerSet<Listener>();

    private CategoryDownloadManager(Context context) {
        appContext = context.getApplicationContext();
        notificationManager = (NotificationManager) appContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        categoryManager = CategoryManager.getInstance(appContext);
    }

    /**
     * Maps the numeric states used in this class to callbacks: 1 started, 2 done, 3 failed, 4
     * stopped; any other value notifies no one.
     */
    private void dispatchState(int state) {
        for (Listener listener : listeners) {
            if (listener != null) {
                switch (state) {
                    case 1:
                        listener.onDownloadStarted();
                        break;
                    case 2:
                        listener.onDownloadDone();
                        break;
                    case 3:
                        listener.onDownloadFailed();
                        break;
                    case 4:
                        listener.onDownloadStopped();
                        break;
                }
            }
        }
    }

    private void dispatchMessage(String message) {
        for (Listener listener : listeners) {
            if (listener != null) {
                listener.onMessage(message);
            }
        }
    }

    /**
     * Reports false before the singleton exists rather than creating it, so querying state never
     * builds the manager as a side effect.
     */
    public static boolean isDownloading() {
        if (instance == null) {
            return false;
        } else {
            return instance.isRunning();
        }
    }

    /**
     * Returns whether there was a manager to stop, not whether a download was running;
     * stopDownload still dispatches the stopped state when no thread is active.
     */
    public static boolean cancelDownload() {
        if (instance != null) {
            instance.stopDownload();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void handleMsg(Message msg) {
        // Stale messages are dropped here, e.g. a thread started at generation 3 that is later
        // stopped (generation becomes 4) may still post a result tagged 3, which never reaches
        // listeners or the notification.
        if (msg.arg1 != generation) {
            return;
        }
        switch (msg.what) {
            case 1: // message notify
                String message = "";
                if (msg.obj instanceof String) {
                    message = (String) msg.obj;
                }
                dispatchMessage(message);
                break;
            case 2: // download complete successfully
            case 3: // download failed
                // Both outcomes end the run, so the running flag and thread reference are cleared
                // before listeners are told, letting a listener start a new download from its
                // callback.
                downloading = false;
                downloadThread = null;
                String notifyMessage = null;
                String toastMessage;
                if (msg.what == 3) { // fail
                    notifyMessage = appContext.getString(R.string.notify_download_fail);
                    toastMessage = appContext.getString(R.string.toast_category_download_failed);
                    dispatchState(3);
                } else { // success
                    notifyMessage = toastMessage = appContext.getString(R.string.notify_download_done);
                    dispatchState(2);
                }

                // The first argument becomes the ticker and the second the content text, so on
                // failure the notification body shows the toast wording while the ticker shows the
                // notify wording.
                showNotification(notifyMessage, toastMessage, false);

                break;

            default:
                break;
        }
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Replaces the in-progress notification with a finished one under a different id. With
     * removeCancel true, tapping sends a broadcast to DownloadReceiver carrying the
     * cancel_download extra; otherwise the tap target is an empty Intent.
     */
    void showNotification(String tickerText, String notifyText, boolean removeCancel) {
        notificationManager.cancel(R.id.notify_downloading);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext);

        String title = appContext.getString(R.string.app_name);

        PendingIntent contentIntent;

        if (removeCancel) {
            Intent intent = new Intent(appContext, DownloadReceiver.class);
            intent.putExtra("cancel_download", true);
            contentIntent = PendingIntent.getBroadcast(appContext, 0, intent, 0);
        } else {
            contentIntent = PendingIntent.getActivity(appContext, 0, new Intent(), 0);
        }
        builder.setSmallIcon(R.drawable.status_icon).setTicker(tickerText)
                .setWhen(System.currentTimeMillis()).setContentTitle(title)
                .setContentText(notifyText).setContentIntent(contentIntent).setAutoCancel(true);

        notificationManager.notify(R.id.notify_download_done, builder.build());
    }

    /**
     * Volatile so that isDownloading, which may be called off the main thread, sees the latest
     * value written by start, stop or handleMsg.
     */
    volatile boolean downloading = false;

    public void startDownload(List<FeedItem> feedItems) {
        if (downloadThread != null) {
            return;
        }

        // The new generation is passed to the thread as its downloadId, so only this thread's
        // messages pass the check in handleMsg.
        generation++;
        downloading = true;
        String format = appContext.getString(R.string.notify_downloading_fmt);
        // The values of categoryManager.downloaded are copied into a list by the thread's
        // constructor, so later changes to that map do not affect this run.
        downloadThread = new DownloadThread(generation, appContext, handler,
                categoryManager.downloaded.values(), format, feedItems);
        downloadThread.start();
        dispatchState(1);
    }

    boolean isRunning() {
        return downloading;
    }

    void stopDownload() {
        // Incrementing first makes any result or progress message already queued by the old thread
        // stale before it can be handled.
        generation++;
        downloading = false;

        if (downloadThread != null) {
            downloadThread.cancel();
            downloadThread = null;
        }

        // Both notification ids are cleared, and any exception from the notification service is
        // swallowed so listeners still receive the stopped state.
        try {
            notificationManager.cancel(R.id.notify_download_done);
            notificationManager.cancel(R.id.notify_downloading);
        } catch (Exception ignored) {
            // ignore
        }

        dispatchState(4);
    }

    /**
     * Runs one offline download: feed items, then categories, then waits for every launched image
     * task before posting its result. It communicates with the manager only through handler
     * messages tagged with downloadId.
     */
    static class DownloadThread extends Thread {
        final String downloadingFormat;

        final ArticleAppData appInstance;

        final String categoryName;

        final int downloadId;

        final ImageDownloader imageDownloader;

        Context context;

        Handler handler;

        /**
         * Shared cancellation flag read by the article loops, the image tasks and
         * waitForCompletion; once set it makes them all stop at their next check.
         */
        AtomicBoolean cancelled = new AtomicBoolean();

        AppImageLoader imageHelper;

        List<CategoryItem> categoryItems;

        List<FeedItem> feedItems;

        /**
         * A single ImageCache handed to every image download of this run, so cancel can stop them
         * all through one object.
         */
        ImageCache rateLimiter;

        public DownloadThread(int id, Context context, Handler handler,
                              Collection<CategoryItem> items, String format, List<FeedItem> feedItems) {
            super("DownloadThread");
            downloadId = id;
            downloadingFormat = format;
            this.context = context;
            this.handler = handler;
            imageHelper = new AppImageLoader(context);
            this.feedItems = feedItems;

            @SuppressWarnings("hiding")
            List<CategoryItem> categoryItems = new ArrayList<CategoryItem>();
            categoryItems.addAll(items);

            this.categoryItems = categoryItems;
            this.rateLimiter = new ImageCache();
            this.categoryName = this.context.getString(R.string.cate_name_current);
            appInstance = ArticleAppData.getInstance();

            imageDownloader = new ImageDownloader();
        }


        /**
         * Sets the flag, cancels the shared ImageCache and interrupts the thread, so a blocking
         * call can end early and the loops end at their next flag check.
         */
        public void cancel() {
            rateLimiter.cancel();
            cancelled.set(true);
            try {
                interrupt();
            } catch (Exception e) {
                Logger.v("DownloadHelper", "interrupt download: " + e);
            }
        }

        // download web article html
        void downloadWebArticle(Article article, CityManager cityManager) {
            // check interval, if less then 30s, return
            long current = System.currentTimeMillis();
            // Skips an article fetched less than 30 seconds ago; readTime is set before the
            // request, so a repeat within that window is skipped even if the first fetch failed.
            if (current - article.readTime < 30 * 1000L) {
                return;
            }

            String url = article.articleUrl;
            if (!ErrorHelper.isHttpUrl(url)) {
                return;
            }

            article.readTime = current;

            if (Logger.debug()) {
                Logger.d("DownloadHelper", "download web article: " + article.articleUrl);
            }
            // Stays 18 when downloadUrl returns null, so a missing result counts as a failure; an
            // exception instead yields the code from AppLog.getHttpErrorCode.
            int statusCode = 18;
            try {
                MediaInfo mediaInfo = null;
                final List<HttpHeader> headers = new ArrayList<HttpHeader>();
                headers.add(new HttpHeader("Accept-Encoding", "gzip"));

                String referer = appInstance.getHttpReferer();
                String userAgent = appInstance.getCustomUserAgent(context, (WebView) null);
                if (!StringUtils.isEmpty(referer)) {
                    headers.add(new HttpHeader("Referer", referer));
                }
                if (!StringUtils.isEmpty(userAgent)) {
                    headers.add(new HttpHeader("User-Agent", userAgent));
                }
                // The size argument here is 500 * 1024 = 512000 bytes; the gzip, referer and
                // user-agent headers are added only when their values are non-empty.
                mediaInfo = ErrorHelper.downloadUrl(url, 500 * 1024, headers);
                if (mediaInfo != null) {
                    statusCode = mediaInfo.statusCode;
                }
            } catch (Exception e) {
                statusCode = AppLog.getHttpErrorCode(e, null);
            }
            if (Logger.debug()) {
                Logger.d("DownloadHelper", "download web article done " + article.groupId + " " + statusCode + " " + url);
            }
            // Only status 0 or 200 marks the article as cached, updating both the in-memory
            // cacheTime and the stored value through cityManager.
            if (statusCode == 0 || statusCode == 200) {
                long time = System.currentTimeMillis();
                article.cacheTime = time;
                cityManager.updateCacheTime(article.groupId, article.itemId, time,
                        true);
            }

        }

        /**
         * Handles only articles without a stored detail: web articles get their page fetched,
         * others get their detail fetched, and then the article's images may be downloaded. Throws
         * InterruptedException when cancelled or offline so downloadAll unwinds.
         */
        void downloadArticleContent(Article article, FeedItem fi, CityManager cityManager) throws InterruptedException {
            if (article == null) {
                return;
            }

            // web article, or download html article
            if (!article.hasDetail) {
                List<ImageInfo> gifList = null;
                List<ImageInfo> otherList = null;
                if (article.isWebArticle()) {
                    // A web article whose feed item has a positive tcHeadText is not fetched here,
                    // though its preview images still go through the checks below.
                    if (fi.tcHeadText <= 0) {
                        // we don't have web text head
                        downloadWebArticle(article, cityManager);
                    }

                } else {
                    // get article detail
                    for (int r = 0; r < 2; r++) { // at most two attempts
                        // A null result or any throwable counts as a failed attempt; after two
                        // failures both image lists stay null and only preview images are fetched.
                        try {
                            ArticleExtra extra = FeedQueryHelper.fetchArticleDetail(cityManager, article, false, "");
                            if (extra != null) {
                                gifList = extra.gifImages;
                                otherList = extra.otherImages;
                                break;
                            }
                        } catch (Throwable t) {
                            // ignore
                        }
                    }
                }

                NetworkUtils.NetworkType type = NetworkUtils.getNetworkType(context);
                // Checked after the network work above, so a cancel or loss of connection during
                // that work aborts the whole run instead of only this article.
                if (cancelled.get() || type == NetworkUtils.NetworkType.NONE) {
                    throw new InterruptedException();
                } else if (type != NetworkUtils.NetworkType.WIFI) {
                    // Off Wi-Fi with image load mode 2, image downloading is skipped for this
                    // article while the text work above is kept.
                    if (appInstance.getLoadImageMode() == 2) {
                        return;
                    }
                }
                // preview images first
                List<ImageInfo> images = new ArrayList<ImageInfo>();
                if (CollectionUtils.isNotEmpty(article.imageList)) {
                    images.addAll(article.imageList);
                }
                if (article.middleImage != null) {
                    images.add(article.middleImage);
                }
                if (CollectionUtils.isNotEmpty(images)) {
                    downloadImages(images);
                }
                // The detail's other images take precedence; the gif list is downloaded only when
                // there are no other images.
                if (CollectionUtils.isNotEmpty(otherList)) {
                    downloadImages(otherList);
                } else if (CollectionUtils.isNotEmpty(gifList)) {
                    downloadImages(gifList);
                }
            }
        }

        /**
         * Deleted essays and essays without an image are skipped; otherwise the single image goes
         * through the same cached and storage checks as article images.
         */
        void downloadEssayImage(Essay essay) {
            if (essay == null || essay.deleted || essay.image == null) {
                return;
            }
            ImageInfo image = essay.image;
            Logger.v("DownloadHelper", "download essay image " + image.mUri + " " + image.mKey);
            downloadImage(image);
        }

        /**
         * Never throws: any throwable is logged, so one bad image cannot end the run. An image
         * with no key, already cached, or with storage not ready is skipped; otherwise it is
         * queued as a background task and counted.
         */
        void downloadImage(ImageInfo image) {
            try {
                String key = image.mKey;
                String tempCacheFilePath = imageHelper.getTempFilePath(key);
                String cacheFilePath = imageHelper.getCacheFilePath(key);
                String tempCacheKeyFilePath = imageHelper.getTempKeyFilePath(key);

                if (image.mKey == null) {
                    return;
                }
                if (imageHelper.isCached(image.mKey)) {
                    return;
                }
                if (!imageHelper.isStorageReady()) {
                    return;
                }

                // Only queues the work; the actual download happens in an ImageTask on a worker,
                // and this call returns before it finishes.
                if (!imageDownloader.startImageTask(context, -1, image.mUri, image.mUrlList,
                        tempCacheFilePath, cacheFilePath,
                        tempCacheKeyFilePath, null, rateLimiter)) {
                    Logger.v("DownloadHelper", "download article image fail: " + image.mUri);
                }
            } catch (Throwable t) {
                Logger.v("DownloadHelper", "download article image exception: " + t);
            }

            return;
        }


        /**
         * Queries one category's feed and downloads its items; a local-news category also sends
         * the local city name. A failed query is tried once more, and after two failures the
         * category is skipped without error.
         */
        void downloadCategory(String category, String name) throws InterruptedException {
            String cityName = null;
            if ("news_local".equals(category)) {
                cityName = CategoryManager.getInstance(context).getLocalCityName();
            }
            ArticleQueryObj obj = new ArticleQueryObj(0, category, false, 0L, 0L, 60, false, false,
                    "download", cityName);
            // try two times
            boolean result = false;
            for (int i = 0; i < 2; i++) {
                // Checked before each attempt so a cancel or lost connection between retries
                // aborts the run through InterruptedException.
                if (cancelled.get() || !NetworkUtils.isNetworkAvailable(context)) {
                    throw new InterruptedException();
                }
                result = FeedQueryHelper.queryArticles(context, obj);
                if (result) {
                    break;
                }
            }
            if (!result) {
                return;
            }
            downloadArticles(obj.articleList, name);
        }

        void downloadImages(List<ImageInfo> images) {
            for (ImageInfo img : images) {
                downloadImage(img);
            }
        }

        /**
         * Walks one list of feed items, posting a progress message per item and handling articles
         * (cell type 0) and essays (cell type 3); other cell types only produce progress text.
         */
        void downloadArticles(List<FeedItem> items, String categoryName) throws InterruptedException {
            if (CollectionUtils.isEmpty(items)) {
                return;
            }
            int count = items.size();
            int index = 0;
            CityManager cityManager = CityManager.getInstance(context);
            for (FeedItem fi : items) {
                // Checked before each item, so cancelling or going offline stops the run within
                // one item.
                if (cancelled.get() || !NetworkUtils.isNetworkAvailable(context)) {
                    throw new InterruptedException();
                }
                // The index counts null items too, so with three items whose second is null the
                // progress reads 1 of 3, then 3 of 3.
                index++;
                if (fi == null) {
                    continue;
                }
                Message msg = handler.obtainMessage(1);
                msg.arg1 = downloadId;
                // downloadingFormat receives the category name, the 1-based index and the total
                // count, in that order.
                msg.obj = String.format(downloadingFormat, categoryName, index, count);
                handler.sendMessage(msg);

                switch (fi.cellType) {
                    case 0:
                        downloadArticleContent(fi.article, fi, cityManager);
                        break;
                    case 3:
                        downloadEssayImage(fi.groupArticle);
                        break;
                }

            }
        }

        /**
         * The explicit feed items go first under the current-category label; only categories of
         * type 1, 3 or 4 are then queried, in list order, with their elapsed time logged in debug
         * builds.
         */
        void downloadAll() throws InterruptedException {
            if (CollectionUtils.isNotEmpty(feedItems)) {
                downloadArticles(feedItems, categoryName);
            }
            long millis;
            for (CategoryItem item : categoryItems) {
                switch (item.type) {
                    case 1:
                    case 3:
                    case 4:
                        millis = System.currentTimeMillis();
                        downloadCategory(item.category, item.getDisplayName());
                        millis = System.currentTimeMillis() - millis;
                        if (Logger.debug())
                            Logger.d("DownloadHelper",
                                    "download category " + item.category + " time: " + millis);
                        break;
                }
            }
        }

        @Override
        public void run() {
            // Any throwable from the walk, including the InterruptedException from a cancel, marks
            // the run failed, but image tasks already launched are still waited for.
            boolean failed = false;
            try {
                downloadAll();
            } catch (Throwable t) {
                failed = true;
                Logger.d("DownloadHelper", "download exception " + t);
            }

            // From here on, each finished image task also posts image progress to the manager.
            imageDownloader.setComplete();
            // Success needs every launched image task to finish and no exception in the walk;
            // waitForCompletion returns false if the run is cancelled while waiting.
            boolean result = imageDownloader.waitForCompletion() && !failed;

            Message msg = handler.obtainMessage(result ? 2 : 3);
            msg.arg1 = downloadId;
            handler.sendMessage(msg);
        }

        /**
         * Tracks background image tasks with two counters: startedCount grows when a task is
         * queued and finishedCount when it ends, whatever the outcome, so equal counts mean
         * nothing is pending.
         */
        private class ImageDownloader {
            private final boolean enabled = true;
            private final String tag = "ImageDownloader";
            private AtomicInteger startedCount = new AtomicInteger();
            private AtomicInteger finishedCount = new AtomicInteger();
            /**
             * Set by run after the article walk; until then notifyProgress only logs and wakes
             * waiters, so image progress text does not mix with per-article progress.
             */
            private boolean complete = false;

            private boolean startImageTask(Context context, int mode, String uri, String urlList,
                                           String filePath,
                                           String cachePath, String tempPath, ResultCallback<String> callback,
                                           ImageCache rateLimiter) {

                // Counted before launch so that waitForCompletion can never see equal counts while
                // this task is still pending.
                int count = startedCount.incrementAndGet();
                Log.d(tag, String.format("[imageCountDownload/imageCountTotal]->[%s/%s])",
                        finishedCount.get(), count));
                final ImageTask imageTask = new ImageTask(context, mode, uri, urlList, filePath,
                        cachePath, tempPath, callback, rateLimiter);
                new WorkerTask(imageTask, "offline-downloadImage", true).launch();
                return true;
            }

            /**
             * One image download with up to two attempts, run on a worker; it always increments
             * finishedCount at the end so the waiter can reach equal counts.
             */
            private class ImageTask implements Runnable {

                Context context;

                int mode;

                String uri;

                String urlList;

                String filePath;

                String cachePath;

                String tempPath;

                ResultCallback<String> callback;

                ImageCache rateLimiter;

                private ImageTask(Context context, int mode, String uri, String urlList,
                                  String filePath,
                                  String cachePath, String tempPath, ResultCallback<String> callback,
                                  ImageCache rateLimiter) {
                    if (context != null) {
                        // Only the application context is kept; a null context leaves the field
                        // null.
                        this.context = context.getApplicationContext();
                    }
                    this.mode = mode;
                    this.uri = uri;
                    this.urlList = urlList;
                    this.filePath = filePath;
                    this.cachePath = cachePath;
                    this.tempPath = tempPath;
                    this.callback = callback;
                    this.rateLimiter = rateLimiter;
                }

                @Override
                public void run() {
                    // A false result is retried once; a thrown error is retried only for error
                    // codes 14 or 15, and a cancelled run makes no further attempts.
                    for (int i = 0; i < 2 && !cancelled.get(); i++) {
                        try {

                            boolean success = ErrorHelper.downloadImage(context, mode,
                                    uri, urlList, filePath,
                                    cachePath, tempPath, callback, rateLimiter);
                            if (success) {
                                break;
                            } else {
                                Log.d(tag, "downoad image fail url->" + uri + ", url_list->" + urlList);
                            }
                        } catch (Throwable t) {
                            int apiError = ErrorHelper.getErrorCode(
                                    DownloadThread.this.context,
                                    t);
                            // only error codes 14 and 15 are retried
                            if (apiError != 15 && apiError != 14) {
                                break;
                            }
                        }
                    }
                    //request success or not,update count
                    finishedCount.incrementAndGet();
                    notifyProgress();
                }
            }


            /**
             * Polls until the counts match, waiting at most one second per round and woken early
             * by notifyProgress; returns true when no task is pending and false once the run is
             * cancelled.
             */
            public boolean waitForCompletion() {
                while (!cancelled.get()) {
                    if (finishedCount.get() == startedCount.get()) {
                        return true;
                    }
                    synchronized (this) {
                        try {
                            wait(1000);
                        } catch (InterruptedException e) {
                            // ignore
                        }
                    }
                }
                return false;
            }

            public void setComplete() {
                complete = true;
            }

            /**
             * Runs on the worker thread of each finished task. After setComplete it posts image
             * progress using downloadingFormat with the image label, the finished count and the
             * started count, tagged with downloadId so a stopped run's messages are dropped.
             */
            public void notifyProgress() {
                if (enabled) {
                    Log.d(tag, String.format("[imageCountDownload/imageCountTotal]->[%s/%s])",
                            finishedCount.get(), startedCount.get()));
                }
                if (complete) {
                    Message msg = handler.obtainMessage(1);
                    msg.arg1 = downloadId;
                    msg.obj = String.format(downloadingFormat, context.getString(R.string.notify_downloading_img),
                            finishedCount.get(), startedCount.get());
                    handler.sendMessage(msg);
                }

                // Wakes waitForCompletion at once instead of leaving it to its one-second timeout.
                synchronized (this) {
                    this.notifyAll();
                }
            }
        }

    }

}
