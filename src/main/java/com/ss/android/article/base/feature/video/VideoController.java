/*
 * Runs one video playback session on a VideoPlayer with a MediaViewLayout control overlay, either
 * inline over a feed row or on a detail page, and logs playback analytics as it goes.
 * playVideoInList and playVideoInDetail reset the session state, attach the overlay to the
 * container and call playVideo. playVideo either decodes a given URL or starts a VideoPreloader
 * whose result arrives as a Message. Player callbacks also arrive as Messages on handleMsg, which
 * updates the overlay, adds up watched time and logs completion or error events. Work that needs a
 * drawing surface is queued by runWhenReady and run from onSurfaceCreated, while releaseMedia
 * stops the player, logs interruptions and clears the session fields.
 */
package com.ss.android.article.base.feature.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.app.AppHolder;
import com.ss.android.article.base.feature.article.Article;
import com.ss.android.article.base.feature.article.FeedItem;
import com.ss.android.article.base.feature.detail.activity.DetailActivity;
import com.ss.android.article.base.feature.feed.activity.ArticleRecentFragment;
import com.ss.android.article.base.feature.main.ArticleMainActivity;
import com.ss.android.common.app.PlayerHost;
import com.ss.android.common.dialog.AlertDialogs;
import com.ss.android.common.callback.AppEventLogger;
import com.ss.android.common.callback.EventListener;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.MessageHandler;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.newmedia.AppContext;
import com.ss.android.newmedia.BaseAppData;
import com.ss.android.newmedia.ErrorHelper;
import com.ss.android.newmedia.app.ActionHost;
import com.ss.android.newmedia.data.ImageInfo;
import com.ss.android.newmedia.data.UrlOpener;
import com.ss.android.newmedia.statistics.VideoStatistics;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoController implements VideoProgressReporter.Listener, RelatedVideosHolder,
        VideoController2, MessageHandler.SafeHandlerListener {
    static final String TAG = "VideoController";
    /**
     * Milliseconds after leaving fullscreen during which dismiss skips releaseMedia, checked by
     * isRecentlyExited. For example, leaving fullscreen at t=10000 and dismissing at t=11500 gives
     * 1500 < 2000, so the media keeps playing.
     */
    private static final long FULLSCREEN_COOL_DOWN = 2000;

    /**
     * Shared controller that getInstance creates on first use; release stops its video and nulls
     * it, so the next getInstance call builds a new one.
     */
    private static VideoController instance;

    /**
     * One related-video entry parsed from the server JSON; entries are attached to views as tags
     * and read back in onRelatedVideoClick, which opens openUrl.
     */
    public static class RelatedVideo {
        public long itemId;
        public long groupId;
        public long aggrType;
        public String title;
        public String openUrl;
        public ImageInfo image;

        /**
         * Returns null for null input, and also when middle_image is missing or is not an object,
         * because getJSONObject throws and the catch turns that into null. The other fields fall
         * back to an empty string or 0 when absent.
         */
        public static RelatedVideo fromJson(JSONObject data) {
            if (data == null) {
                return null;
            }
            try {
                RelatedVideo item = new RelatedVideo();
                item.title = data.optString("title");
                JSONObject imgObj = data.getJSONObject("middle_image");
                item.image = ImageInfo.fromJson(imgObj, false);

                item.groupId = data.optLong("group_id");
                item.itemId = data.optLong("item_id");
                item.aggrType = data.optLong("aggr_type");
                item.openUrl = data.optString("open_url");

                return item;
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Parsed related-video block; resumeMedia compares displayType with 1 to decide whether to
     * show the overlay again after playback has completed.
     */
    public static class RelatedVideoList {
        public List<RelatedVideo> videos;
        public int displayType = 0;

        /**
         * Needs a non-null data object. Entries that fail to parse are skipped, and a missing or
         * malformed related_videos array leaves videos as an empty list rather than null. For
         * example, three entries where one lacks middle_image yield a list of two.
         */
        public static RelatedVideoList fromJson(JSONObject data) {
            RelatedVideoList list = new RelatedVideoList();
            list.displayType = data.optInt("displaytype");
            List<RelatedVideo> result = new ArrayList<RelatedVideo>();
            try {
                JSONArray array = data.getJSONArray("related_videos");
                for (int i = 0; i < array.length(); i++) {
                    RelatedVideo item = RelatedVideo.fromJson(array.getJSONObject(i));
                    if (item != null) {
                        result.add(item);
                    }
                }
            } catch (Exception e) {

            }
            list.videos = result;
            return list;
        }
    }

    /**
     * Held weakly. onDismiss receives closedBySmallWin from releaseMedia, false from
     * onBackPressed, and true from onBackClick when playback is meant to carry on.
     */
    public interface VideoDismissListener {
        void onDismiss(boolean listMode);
    }

    /**
     * Implemented by a host context; playUrl passes the returned value to onOrientationChanged,
     * where it is compared with ActivityInfo orientation constants.
     */
    public interface PlayPositionProvider {
        int getPlayPosition();
    }

    /**
     * Makes registerNetworkReceiver register at most once on the application context, and lets
     * unregisterNetworkReceiver act only after a registration.
     */
    private boolean networkReceiverRegistered = false;
    private final BroadcastReceiver networkReceiver = new NetworkChangeReceiver(this);

    /**
     * Parent view the overlay attaches to, and the one it goes back into when leaving fullscreen.
     */
    ViewGroup container;
    /**
     * Feed row whose window position syncPosition copies into the overlay margins. It is weak, so
     * it does not stop the row from being collected.
     */
    private WeakReference<View> itemViewRef;
    /**
     * View handed to the overlay for the related-video list. releaseMedia and pauseAtList empty it
     * and hide it when it is a RelativeLayout.
     */
    private WeakReference<View> anchorViewRef;
    /**
     * Posted by syncPosition(true) so that the overlay position is recomputed on a later pass of
     * the handler.
     */
    private Runnable anchorUpdateTask = new UpdateAnchorTask(this);
    /**
     * Posted from onPlayStarted(true) after the configured auto-play delay. It is removed when the
     * prepared message arrives, and in releaseMedia and pauseAtList.
     */
    private Runnable autoPlayTask = new AutoPlayTask(this);
    /**
     * Posted 800 ms after the controls are shown by scheduleHideControls.
     */
    private Runnable hideControlsTask = new HideControlsTask(this);
    /**
     * Host context, held weakly. Many methods return early when it is gone. Fullscreen,
     * orientation and dialogs act only when it is an Activity.
     */
    private WeakReference<Context> contextRef;
    /**
     * Feed category used to build event labels; the __all__ category maps to the headline label.
     */
    private String category;
    /**
     * Ad id of the playing item. A value above 0 makes the controller log embeded_ad events
     * alongside the normal ones.
     */
    long embeddedAdId;
    /**
     * Set by the completion message and cleared by onPlayStarted and releaseMedia. It decides
     * whether releaseMedia logs break events, and whether playVideoInDetail resumes the existing
     * session instead of starting a new one.
     */
    boolean playCompleted;
    boolean prepared;
    /**
     * True on API 17 and later, where MEDIA_INFO_VIDEO_RENDERING_START starts the play timer; on
     * older versions the prepared message does that instead.
     */
    private boolean isApi17 = false;
    int retryCount = 0;
    /**
     * Decoded URL handed to the player; after a seek it is passed to videoStats.restartWithUrl.
     */
    private String sourceUrl;
    /**
     * Length of the video in milliseconds as reported by the player. It is -1 from session start
     * until a report arrives and 0 after release, and the drag and small-window code return early
     * or skip the percent while it is 0.
     */
    int duration;
    /**
     * Makes videoStats.markFirstFrame run once per start. Seeks clear it so the next buffering
     * update is measured as a new first frame.
     */
    private boolean firstFrameReported = false;
    /**
     * Watched milliseconds so far. playStartTime is the wall-clock start of the current playing
     * stretch, or 0 when not playing. Pausing, buffering, seeking, completion and errors each add
     * now minus playStartTime here and zero playStartTime. For example, a stretch started at 1000
     * and buffering at 4000 adds 3000.
     */
    private long playedTime = 0;
    private long playStartTime = 0;
    private boolean fullscreen;
    private RelatedVideoList relatedList;
    /**
     * True for inline list playback and false for detail pages; most event labels switch between
     * the feed_ and detail_ forms on it.
     */
    public boolean isFeedMode;
    /**
     * Scratch arrays reused by syncPosition for the row's and the container's window coordinates.
     */
    int[] viewLocation = new int[2];
    int[] parentLocation = new int[2];
    private WeakReference<FullscreenListener> fullscreenListenerRef;
    private WeakReference<VideoDismissListener> dismissListenerRef;
    /**
     * Created on each play start in feed mode when the article has a group id; stopped by
     * releaseMedia and pauseAtList.
     */
    private VideoProgressReporter progressReporter;
    /**
     * Start offset handed to the player on the next play start; onPlayStarted resets it to -1
     * after use.
     */
    private int resumePosition;
    /**
     * Set after a related video is opened. The next resumeMedia call then skips re-attaching,
     * dismiss without force does nothing, and a releaseMedia call not made by the user in feed
     * mode returns early. resumeMedia clears the flag.
     */
    private boolean skipResume = false;
    private VideoPreloader preloader;
    private long lastFullscreenExitTime = 0;
    /**
     * Object for the current feed item; playVideoInList stores the Article here. While it is null,
     * a releaseMedia call not made by the user in feed mode does nothing, and getPayload hides it
     * while fullscreen.
     */
    private Object payload;
    /**
     * Set by the error message. At completion it replaces the related list with an error toast and
     * a release.
     */
    private boolean hasError;
    PendingPlayData pendingPlay;
    /**
     * Passed to the dismiss listener by releaseMedia; onBackClick sets it before closing a detail
     * page.
     */
    private boolean closedBySmallWin;
    Dialog mobileDialog;
    private Article article;
    private EventListener themeListener;
    /**
     * Total milliseconds spent in the small window this session. It is subtracted from playedTime
     * in the logged duration, so normal and small-window viewing are reported apart.
     */
    private long smallWinTotalTime;
    private EventListener mobileModeListener;
    private EventListener qualityListener;
    private AudioManager audioManager;
    private Dialog volumeDialog;
    private ProgressBar volumeProgress;
    private Dialog durationDialog;
    private ProgressBar durationProgress;
    private ImageView durationTipImage;
    private TextView currentTimeText;
    private TextView durationText;
    /**
     * Target position in ms built up by horizontal drags in fullscreen; it is reset to
     * currentPosition each time the progress dialog opens.
     */
    private int dragPosition;
    /**
     * Seek target in ms, taken from the seek bar in onProgressChanged or from a finished drag in
     * onTouchRelease.
     */
    private int seekProgress;
    /**
     * Sends player and preloader messages to handleMsg; playVideoInList replaces it together with
     * the player.
     */
    MessageHandler handler = new MessageHandler(this);
    VideoPlayer player;
    /**
     * Player from the previous list play, released only when the next list play replaces it.
     */
    private VideoPlayer prevPlayer;
    VideoControlListener controlLayout = null;
    private int lastOrientation = -1;
    /**
     * Set when fullscreen was entered with the fullscreen button. While it is true,
     * onOrientationChanged ignores sensor changes; setFullscreenMode(false) clears it.
     */
    private boolean fullscreenByUser = false;
    /**
     * Runnables waiting for a surface, queued by runWhenReady and run by runPendingTasks;
     * runningPending stops the run from starting again inside itself.
     */
    private ArrayList<Runnable> pendingTasks;
    private boolean runningPending;
    private int currentPosition;
    private int videoWidth = 0;
    private int videoHeight = 0;
    /**
     * Set by attachTo so the volume and progress dialogs are rebuilt with the new context the next
     * time they are needed.
     */
    private boolean volumeDialogStale = false;
    private boolean durationDialogStale = false;
    String videoId;
    private boolean pausedAtList = false;
    /**
     * Set when playVideoInDetail resumes a completed session. resetPlayback then skips
     * ResetPlayerTask, and onSurfaceCreated pauses instead of running the queued tasks.
     */
    private boolean restartPending = false;
    private int sourceType;
    private boolean closeRequested = false;

    /**
     * surfaceReady tracks whether a surface exists now, and onSurfaceDestroyed clears it.
     * surfaceHasCreated makes onSurfaceCreated bind the display once after each playUrl or
     * resetPlayback, both of which clear it.
     */
    private boolean surfaceReady = false;
    private boolean surfaceHasCreated = false;
    private boolean inSmallWindow;
    final VideoEventTracker statsTracker;
    private long smallWinStartTime = 0;
    private long smallWinElapsed = 0;
    /**
     * Detail-page source label; click_related and click_album replace the label buildEventName
     * would otherwise compute.
     */
    private String sourceTag;
    private String switchSource;
    /**
     * Per-session quality statistics, created anew for each list play, fresh detail play and
     * retry.
     */
    VideoStatistics videoStats;

    /**
     * False once the weakly held context has been collected or was never set, as with the shared
     * instance before attachTo.
     */
    final boolean hasContext() {
        if (contextRef != null && contextRef.get() != null) {
            return true;
        }
        return false;
    }

    /**
     * Builds the shared instance on the application context without an overlay, so controlLayout
     * stays null until attachTo. Only this constructor subscribes the theme, mobile-network and
     * quality setting listeners.
     */
    private VideoController() {
        // for global use
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isApi17 = true;
        }
        player = new VideoPlayer(handler);
        statsTracker = new VideoEventTracker(AppHolder.getInstance());
        audioManager = (AudioManager) AppHolder.getInstance().getSystemService(Context.AUDIO_SERVICE);
        themeListener = new ThemeChangeListener(this);
        AppEventLogger.registerListener(BaseAppData.settingKey10, themeListener);
        mobileModeListener = new MobileModeListener(this);
        AppEventLogger.registerListener(BaseAppData.settingKey11, mobileModeListener);
        qualityListener = new QualityChangeListener(this);
        AppEventLogger.registerListener(BaseAppData.settingKey12, qualityListener);
    }

    public VideoController(Context context, ViewGroup container, boolean isFeedMode) {
        this(context, container, isFeedMode, null);
    }

    /**
     * Inflates media_play_layout against the container without adding it to the container;
     * controlLayout.attachTo adds it when a play call runs.
     */
    public VideoController(Context context, ViewGroup container, boolean isFeedMode,
            EnumSet<MediaViewLayout.CtrlFlag> flags) {
        contextRef = new WeakReference<Context>(context);
        this.container = container;
        this.isFeedMode = isFeedMode;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isApi17 = true;
        }
        controlLayout = new MediaViewLayout(context,
                LayoutInflater.from(context.getApplicationContext()).inflate(
                        R.layout.media_play_layout, container, false), isFeedMode, flags);
        controlLayout.setNightMode(ArticleAppData.getInstance().isNightModeToggled());
        controlLayout.setCallback(this);
        statsTracker = new VideoEventTracker(context);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        player = new VideoPlayer(handler);
    }

    /**
     * Rebinds the controller to another host. A call with the same context returns at once and
     * keeps the current overlay and dialogs. Otherwise the old overlay is destroyed, a fresh one
     * is inflated and wired back to this controller, and both gesture dialogs are marked stale.
     */
    public void attachTo(Context context, ViewGroup container, boolean isFeedMode,
            EnumSet<MediaViewLayout.CtrlFlag> flags) {
        if (contextRef != null && contextRef.get() == context) {
            return;
        }

        volumeDialogStale = true;
        durationDialogStale = true;

        contextRef = new WeakReference<Context>(context);
        this.container = container;
        if (controlLayout != null) {
            controlLayout.destroy();
        }
        controlLayout = new MediaViewLayout(context,
                LayoutInflater.from(context.getApplicationContext()).inflate(
                        R.layout.media_play_layout, container, false), isFeedMode, flags);
        controlLayout.setNightMode(ArticleAppData.getInstance().isNightModeToggled());
        controlLayout.setCallback(this);

        closedBySmallWin = false;
    }

    /**
     * Handles messages from the player and the preloader. Nothing happens unless the context is a
     * PlayerHost and an overlay exists. Messages are dropped while the host's isPaused() is true,
     * unless the overlay is in small-window mode.
     */
    @Override
    public void handleMsg(Message msg) {
        if (!hasContext()) {
            return;
        }
        Context context = contextRef.get();
        if (context instanceof PlayerHost && controlLayout != null) {
            if (msg == null) {
                return;
            }
            if ((!((PlayerHost) context).isPaused() || isSmallWindow()) == false) {
                return;
            }

            switch (msg.what) {
                // Needs a non-empty video_id and a PendingPlayData carrying videoInfo. The video
                // size is recorded on the overlay and in the fields, then mainUrl is decoded and
                // played through playUrl.
                case 10: {
                    if (!StringUtils.isEmpty(msg.getData().getString("video_id"))) {
                        if (videoStats != null) {
                            videoStats.markAccessTime();
                        }
                        if (msg.obj instanceof PendingPlayData) {
                            pendingPlay = ((PendingPlayData) msg.obj);
                            if (pendingPlay.videoInfo != null) {
                                controlLayout
                                        .setVideoSize(pendingPlay.videoInfo.width, pendingPlay.videoInfo.height);
                                videoWidth = pendingPlay.videoInfo.width;
                                videoHeight = pendingPlay.videoInfo.height;
                                playUrl(pendingPlay.title, ProgressCalc
                                        .decodeUrl(pendingPlay.videoInfo.mainUrl));
                            }
                        }
                    }
                    break;
                }
                // Shows the URL-fetch failure toast, swaps the loading indicator for the retry
                // button, and passes the bundle's error strings to videoStats.
                case 11: {
                    ViewUtils.showToast(context, R.drawable.close_popup_textpage,
                            R.string.video_fetch_url_fail);
                    Bundle bundle = msg.getData();
                    String error1 = bundle.getString("error1");
                    String error2 = bundle.getString("error2");
                    String dataError1 = bundle.getString("data_error1");
                    String dataError2 = bundle.getString("data_error2");
                    String url = bundle.getString("url");
                    controlLayout.hideLoading();
                    controlLayout.showRetry();
                    if (videoStats != null) {
                        videoStats.reportApiError(url, error1, error2, dataError1, dataError2);
                    }
                    break;
                }
                // Stores the reported duration and redraws the bar at the last known position, so
                // a duration that arrives late still gives the correct percent.
                case 108: {
                    if (!(msg.obj instanceof Integer)) {
                        break;
                    }
                    int duration = (Integer) msg.obj;
                    this.duration = duration;
                    updateProgressBar(currentPosition, duration);
                    break;
                }
                // Stores the position and redraws the time text and the bar against the current
                // duration.
                case 109: {
                    if (!(msg.obj instanceof Integer)) {
                        break;
                    }
                    int position = (Integer) msg.obj;

                    currentPosition = position;
                    updateProgressBar(position, duration);
                    break;
                }
                // Marks the player as prepared, cancels any pending auto-play and resets the retry
                // count. Below API 17 it also starts the play timer and shows the playing state,
                // because the rendering-start info that does this on newer versions is only
                // checked when isApi17 is true.
                case 305: {
                    prepared = true;
                    if (handler != null) {
                        handler.removeCallbacks(autoPlayTask);
                        retryCount = 0;
                        if (!isApi17) {
                            if (playStartTime <= 0) {
                                playStartTime = System.currentTimeMillis();
                            }
                            scheduleHideControls();
                            controlLayout.updatePlayingState();
                            handler.postDelayed(new DelayedResumeTask(this), 1000L);
                        }
                    }
                    break;
                }
                case 306: {
                    if (controlLayout != null) {
                        controlLayout.hideLoading();
                    }
                    break;
                }
                // The first of these messages after a start marks the first frame in videoStats;
                // its Integer goes to the overlay's buffer display.
                case 301: {
                    if (!firstFrameReported && videoStats != null) {
                        firstFrameReported = true;
                        videoStats.markFirstFrame();
                    }
                    if (!(msg.obj instanceof Integer)) {
                        break;
                    }
                    int buffering = (Integer) msg.obj;
                    controlLayout.setBufferPercent(buffering);
                    break;
                }
                // This case and the next both pass an Integer result code to
                // videoStats.mapErrorCode and ignore other payloads.
                case 308: {
                    if (!(msg.obj instanceof Integer)) {
                        break;
                    }
                    if (videoStats != null) {
                        int resultCode = (Integer) msg.obj;
                        videoStats.mapErrorCode(resultCode);
                    }
                    break;
                }
                case 310: {
                    if (!(msg.obj instanceof Integer)) {
                        break;
                    }
                    if (videoStats != null) {
                        int resultCode = (Integer) msg.obj;
                        videoStats.mapErrorCode(resultCode);
                    }
                    break;
                }
                // Hands the buffering timeout over to the player.
                case 309: {
                    if (player != null) {
                        player.onBufferTimeout();
                    }
                    break;
                }
                // Leaves fullscreen first, so the end screen shows in the normal layout. It then
                // shows the play button, a full bar and duration over duration.
                case 302: {
                    Logger.d(TAG, "onVideoComplete");
                    if (fullscreen) {
                        fullscreen = false;
                        controlLayout.exitFullscreen(container);
                        setFullscreenMode(false);
                        FullscreenListener listener = fullscreenListenerRef != null ? fullscreenListenerRef
                                .get() : null;
                        if (isFeedMode && listener != null) {
                            listener.onFullscreenChanged(fullscreen);
                        }
                    }
                    cancelHideControls();
                    controlLayout.setPlayIcon(R.drawable.play_movebar_textpage);

                    controlLayout.setProgress(100);
                    controlLayout.setTime((long) duration, (long) duration);

                    controlLayout.showControls();
                    controlLayout.showPlayButton(true);

                    controlLayout.hideLoading();
                    controlLayout.setFeedStyle(isFeedMode);

                    // Show related list
                    if (!hasError) {
                        if (isFeedMode && article != null && article.groupId > 0) {
                            controlLayout.showRelatedVideos(relatedList, getPayload(), anchorViewRef == null ? null
                                    : anchorViewRef.get());
                        }
                    }
                    playCompleted = true;
                    if (videoStats != null) {
                        videoStats.finishPlay(!hasError);
                    }
                    // An error ends the session with a toast chosen by connectivity, then a
                    // release. checkMode true lets releaseMedia go ahead even in the small window.
                    if (hasError) {
                        int errorMsg = NetworkUtils.isNetworkAvailable(context) ? R.string.video_mobile_codec_error
                                : R.string.network_unavailable;
                        if (context instanceof ActionHost) {
                            ((ActionHost) context).showCustomToast(R.drawable.close_popup_textpage, errorMsg);
                        } else {
                            ViewUtils.showToast(context, R.drawable.close_popup_textpage, errorMsg);
                        }
                        releaseMedia(false, true);
                    }
                    if (statsTracker != null) {
                        statsTracker.onEvent(isFeedMode ? "feed_over" : "detail_over");
                    }
                    // Adds the running stretch and any open small-window stretch to the totals.
                    // The logged duration excludes small-window time: for example, playedTime
                    // 60000 with smallWinTotalTime 15000 logs duration 45000 and small_play_time
                    // 15000.
                    JSONObject json = new JSONObject();
                    try {
                        if (playStartTime > 0) {
                            playedTime += System.currentTimeMillis() - playStartTime;
                            playStartTime = 0;
                        }
                        if (smallWinStartTime > 0) {
                            smallWinElapsed = System.currentTimeMillis() - smallWinStartTime;
                            smallWinTotalTime += smallWinElapsed;
                            smallWinStartTime = 0;
                        }
                        json.put("duration", playedTime - smallWinTotalTime);
                        json.put("percent", ProgressCalc
                                .percent(currentPosition, duration));
                        json.put("small_play_time", smallWinTotalTime);
                    } catch (JSONException e) {
                    }
                    if (embeddedAdId > 0) {
                        EventLogger.onEventWithExtra(context, "embeded_ad",
                                (isFeedMode ? "feed_over" : "detail_over"), embeddedAdId,
                                0, json);
                    }

                    String position;
                    // The position is list or detail by mode, or smallWin when the overlay is in
                    // small-window mode.
                    try {
                        if (!isSmallWindow()) {
                            position = isFeedMode ? "list" : "detail";
                            json.put("position", position);
                        } else {
                            json.put("position", "smallWin");
                        }
                    } catch (JSONException e) {
                    }
                    if (article != null) {
                        try {
                            json.put("item_id", article.itemId);
                            json.put("aggr_type", article.aggrType);
                        } catch (JSONException e) {
                        }
                        EventLogger.onEventWithExtra(context, "video_over", buildEventName("click"),
                                article.groupId,
                                embeddedAdId, json);
                    }
                    // Closing a small window here logs play_over and releases. The totals are
                    // zeroed so the next session starts from nothing.
                    if (isSmallWindow()) {
                        onSmallWindowClose(true, -1);
                    }
                    playedTime = 0;
                    smallWinTotalTime = 0;
                    break;
                }
                // Sets hasError so a later completion message shows an error toast instead of
                // related videos. It logs the same timing payload as completion, under break
                // labels.
                case 303: {
                    int what = msg.arg1;
                    int extra = msg.arg2;
                    Logger.e(TAG, "Error: (" + what + "," + extra + ")");
                    hasError = true;
                    if (videoStats != null) {
                        videoStats.putError("video_error_what", Integer.valueOf(what));
                        videoStats.putError("video_error_extra",
                                Integer
                                        .valueOf(extra));
                        videoStats.reportStateError(what);
                    }
                    controlLayout.hideLoading();
                    if (statsTracker != null) {
                        statsTracker.onEvent(isFeedMode ? "feed_break" : "detail_break");
                    }
                    JSONObject json = new JSONObject();
                    try {
                        if (playStartTime > 0) {
                            playedTime += System.currentTimeMillis() - playStartTime;
                            playStartTime = 0;
                        }
                        if (smallWinStartTime > 0) {
                            smallWinElapsed = System.currentTimeMillis() - smallWinStartTime;
                            smallWinTotalTime += smallWinElapsed;
                            smallWinStartTime = 0;
                        }
                        json.put("duration", playedTime - smallWinTotalTime);
                        json.put("percent", ProgressCalc
                                .percent(currentPosition, duration));
                        json.put("small_play_time", smallWinTotalTime);
                    } catch (JSONException e) {
                    }

                    if (embeddedAdId > 0) {
                        EventLogger.onEventWithExtra(context, "embeded_ad",
                                (isFeedMode ? "feed_break" : "detail_break"),
                                embeddedAdId, 0, json);
                    }

                    String position;
                    try {
                        if (!isSmallWindow()) {
                            position = isFeedMode ? "list" : "detail";
                            json.put("position", position);
                        } else {
                            json.put("position", "smallWin");
                        }
                    } catch (JSONException e) {
                    }
                    if (article != null) {
                        try {
                            json.put("item_id", article.itemId);
                            json.put("aggr_type", article.aggrType);
                        } catch (JSONException e) {
                        }
                        EventLogger.onEventWithExtra(context, "video_over", buildEventName("click"),
                                article.groupId,
                                embeddedAdId, json);
                    }
                    if (isSmallWindow()) {
                        onSmallWindowClose(true, -1);
                    }
                    playedTime = 0;
                    smallWinTotalTime = 0;
                    break;
                }
                // Buffering start stops the play timer and shows loading. Buffering end, and on
                // API 17 and later rendering start, restart the timer and show the playing state.
                // Every info code is still forwarded to videoStats.
                case 304: {
                    int what = msg.arg1;
                    int extra = msg.arg2;
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        if (playStartTime > 0) {
                            playedTime += System.currentTimeMillis() - playStartTime;
                            playStartTime = 0;
                        }
                        controlLayout.showLoading();
                    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        if (playStartTime <= 0) {
                            playStartTime = System.currentTimeMillis();
                        }
                        controlLayout.hideLoading();
                        scheduleHideControls();
                        controlLayout.updatePlayingState();
                    } else if (isApi17 && what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        if (playStartTime <= 0) {
                            playStartTime = System.currentTimeMillis();
                        }
                        controlLayout.hideLoading();
                        scheduleHideControls();
                        controlLayout.updatePlayingState();
                    }
                    if (videoStats != null) {
                        videoStats.onPlayerInfo(what, extra);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    // Show mobile play dialog
    final void showMobileDialog() {
        // Builds a non-cancelable dialog whose buttons go to MobileConfirmListener and
        // MobileCancelListener. If the window is not visible, the dialog is built but not shown,
        // and mobileDialog still holds it so pauseAtList and releaseMedia can dismiss it.
        if (hasContext()) {
            Context context = contextRef.get();
            if (context != null) {
                AlertDialogs.Builder builder = ArticleAppData.getInstance().createDialogBuilder(context);
                builder.setMessage(R.string.video_mobile_play_dlg_content);
                builder.setPositiveButton(R.string.video_mobile_play, new MobileConfirmListener(this));
                builder.setNegativeButton(R.string.video_mobile_stop, new MobileCancelListener(this));
                builder.setCancelable(false);
                try {
                    mobileDialog = builder.create();
                    if (!isWindowVisible()) {
                        return;
                    }
                    mobileDialog.show();
                } catch (Exception e) {
                    // Do nothing
                }
            }
        }
    }

    /**
     * Registers for CONNECTIVITY_CHANGE on the application context, the same context
     * unregisterNetworkReceiver uses, so repeated play calls register only once.
     */
    private void registerNetworkReceiver() {
        if (networkReceiverRegistered) {
            return;
        }
        Context context = AppContext.getInstance();
        networkReceiverRegistered = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        try {
            context.registerReceiver(networkReceiver, filter);
        } catch (Exception e) {
            // Do nothing
        }
    }

    /**
     * Clears the flag and unregisters on the application context; a failed unregister is
     * swallowed.
     */
    private void unregisterNetworkReceiver() {
        if (!networkReceiverRegistered) {
            return;
        }
        Context context = AppContext.getInstance();
        networkReceiverRegistered = false;
        try {
            context.unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            // Do nothing
        }
    }

    /**
     * Returns f for the __all__ category in feed mode, c for any other feed category, and d in
     * detail mode.
     */
    private String impressionSource() {
        String source = "d";
        if (!isFeedMode) {
            source =
                    "d";
        } else {
            source = "__all__".equals(category) ? "f" : "c";
        }
        return source;
    }

    /**
     * Label for video_play and video_over events. A detail play from a related or album click uses
     * sourceTag as it is. Otherwise __all__ gives prefix_headline, another category gives
     * prefix_category, and no category gives the bare prefix; for example, click with category
     * sports gives click_sports.
     */
    private String buildEventName(String prefix) {
        String eventName;
        if (!isFeedMode && !StringUtils.isEmpty(sourceTag)
                && ("click_related".equals(sourceTag) || "click_album".equals(sourceTag))) {
            eventName = sourceTag;
        } else if ("__all__".equals(category)) {
            eventName = prefix + "_headline";
        } else if (!StringUtils.isEmpty(category)) {
            eventName = prefix + "_" + category;
        } else {
            eventName = prefix;
        }
        return eventName;
    }

    /**
     * Hands the URL to the player and clears the surface flags. It toggles the surface view GONE
     * and then VISIBLE, after which onSurfaceCreated binds the display and runs ShowProgressTask.
     * An empty URL skips all surface work. The host's PlayPositionProvider value is then applied
     * as an orientation.
     */
    private void playUrl(String title, String video) {
        if (hasContext()) {
            Context context = contextRef.get();
            if (context != null) {
                restartPending = false;
                sourceUrl = video;
                if (player != null) {
                    player.setDataSource(video);
                }
                controlLayout.showPlayButton(false);
                controlLayout.setFeedStyle(isFeedMode);
                controlLayout.clearProgress();
                if (!StringUtils.isEmpty(video)) {
                    Logger.d(TAG, "Get Video Source: " + sourceUrl);
                    surfaceHasCreated = false;
                    surfaceReady = false;
                    controlLayout.setSurfaceVisibility(View.GONE);
                    controlLayout.setSurfaceVisibility(View.VISIBLE);
                    controlLayout.setPlayIcon(R.drawable.stop_movebar_textpage);
                    runWhenReady(new ShowProgressTask(this));
                    if (videoStats != null) {
                        videoStats.setUrl(video);
                    }
                }
                if (context instanceof PlayPositionProvider) {
                    int position = ((PlayPositionProvider) context).getPlayPosition();
                    onOrientationChanged(position);
                }
            }
        }
    }

    /**
     * Restarts the 800 ms timer that hides the controls; cancelling first leaves at most one
     * pending hide.
     */
    final void scheduleHideControls() {
        cancelHideControls();
        handler.postDelayed(hideControlsTask, 800L);
    }

    final void cancelHideControls() {
        handler.removeCallbacks(hideControlsTask);
    }

    /**
     * append true logs smallWin_play and starts the small-window clock. false logs smallWin_over
     * and adds the finished stretch to smallWinTotalTime. play_time counts the running stretch
     * without storing it; for example, playedTime 20000 with a stretch started 5000 ms ago gives
     * 25000. Nothing is logged without an article or a label.
     */
    private void reportSmallWindowEvent(boolean append, String label, long value) {
        if (article != null && !StringUtils.isEmpty(label)) {
            String eventName = append ? "smallWin_play" : "smallWin_over";
            if (append) {
                smallWinStartTime = System.currentTimeMillis();
            } else {
                if (smallWinStartTime > 0) {
                    smallWinElapsed = System.currentTimeMillis() - smallWinStartTime;
                    smallWinTotalTime += smallWinElapsed;
                    smallWinStartTime = 0;
                }
            }
            JSONObject json = new JSONObject();
            try {
                if (duration != 0) {
                    json.put("pct", ProgressCalc.percent(currentPosition,
                            duration));

                }
                long playTime = playStartTime > 0 ? playedTime + System.currentTimeMillis()
                        - playStartTime : playedTime;
                json.put("play_time", playTime);
                if (!append && smallWinElapsed > 0) {
                    json.put("small_play_time", smallWinElapsed);
                }
                json.put("impr_source", impressionSource());
                json.put("item_id", article.itemId);
            } catch (JSONException e) {

            }
            EventLogger.onEventWithExtra(AppContext.getInstance(), eventName, label, article.groupId, value, json);
        }
    }

    /**
     * Iterates over a copy, so tasks that queue more work do not change the list during the loop.
     * Everything is cleared afterwards, including tasks added during the run.
     */
    private void runPendingTasks() {
        if (runningPending) {
            return;
        }
        if (pendingTasks == null || pendingTasks.isEmpty()) {
            return;
        }
        runningPending = true;
        for (Runnable task : new ArrayList<Runnable>(pendingTasks)) {
            task.run();
        }
        pendingTasks.clear();
        runningPending = false;
    }

    /**
     * Common teardown. With byUser false, feed mode returns early while there is no payload or a
     * related video was opened. With checkMode false, a playing small window is kept. Past these
     * checks it stops the player, leaves fullscreen, detaches the overlay, logs break events if
     * playback did not complete, notifies the detail dismiss listener and resets the session
     * fields.
     */
    void releaseMedia(boolean byUser, boolean checkMode) {
        if (!hasContext() || controlLayout == null || player == null) {
            return;
        }
        if (!byUser) {
            if (isFeedMode && payload == null) {
                return;
            }
            if (isFeedMode && skipResume) {
                return;
            }
        }
        if (controlLayout != null && controlLayout.isSmallWindow() && !checkMode) {
            if (isVideoPlaying()) {
                return;
            }
        }
        Logger.d(TAG, "releaseMedia");
        // Release all
        if (preloader != null) {
            preloader.cancel();
        }
        if (player != null) {
            player.stop();
        }
        if (mobileDialog != null && mobileDialog.isShowing()) {
            mobileDialog.dismiss();
        }
        if (fullscreen) {
            fullscreen = !fullscreen;
            controlLayout.exitFullscreen(container);
            setFullscreenMode(false);
            FullscreenListener listener = fullscreenListenerRef != null ? fullscreenListenerRef
                    .get() : null;
            if (isFeedMode && listener != null) {
                listener.onFullscreenChanged(fullscreen);
            }
        }
        if (isFeedMode && progressReporter != null) {
            progressReporter.stop();
        }
        controlLayout.detach();

        cancelHideControls();

        handler.removeCallbacks(autoPlayTask);
        pendingPlay = null;

        if (itemViewRef != null) {
            itemViewRef.clear();
        }
        if (anchorViewRef != null) {
            View view = anchorViewRef.get();
            if (view != null && view instanceof RelativeLayout) {
                ((RelativeLayout) view).removeAllViews();
                view.setVisibility(View.GONE);
            }
            anchorViewRef.clear();
        }
        payload = null;

        // Report video stats
        if (videoStats != null && !StringUtils.isEmpty(videoId)) {
            videoStats.finishPlay(playCompleted);
        }
        if (!playCompleted) {
            if (!StringUtils.isEmpty(videoId)) {
                statsTracker.onEvent(isFeedMode ? "feed_break" : "detail_break");
            }
        }
        // Adds the running stretch to playedTime and logs the duration without small-window time,
        // in the same payload format as the completion and error messages.
        JSONObject json = new JSONObject();
        try {
            if (playStartTime > 0) {
                playedTime += System.currentTimeMillis() - playStartTime;
                playStartTime = 0;
            }
            json.put("duration", playedTime - smallWinTotalTime);
            json.put("percent", ProgressCalc
                    .percent(currentPosition, duration));
            json.put("small_play_time", smallWinTotalTime);
        } catch (JSONException e) {
        }
        if (!playCompleted && embeddedAdId > 0) {
            EventLogger.onEventWithExtra(AppContext.getInstance(), "embeded_ad",
                    (isFeedMode ? "feed_break" : "detail_break"),
                    embeddedAdId, 0, json);
        }

        String position;
        if (!playCompleted && article != null) {
            try {
                if (!inSmallWindow) {
                    position = isFeedMode ? "list" : "detail";
                    json.put("position", position);
                } else {
                    json.put("position", "smallWin");
                }

                json.put("item_id", article.itemId);
                json.put("aggr_type", article.aggrType);
            } catch (JSONException e) {
            }
            EventLogger.onEventWithExtra(AppContext.getInstance(), "video_over", buildEventName("click"),
                    article.groupId, embeddedAdId,
                    json);
        }

        // Dismiss
        VideoDismissListener dismissListener = dismissListenerRef != null ? dismissListenerRef
                .get() : null;
        if (!isFeedMode && dismissListener != null) {
            dismissListener.onDismiss(closedBySmallWin);
        }
        // Resets the session so the next play call starts clean; resumePosition returns to -1, the
        // same value onPlayStarted leaves after using it.
        category = null;
        playedTime = 0;
        playStartTime = 0;
        currentPosition = 0;
        duration = 0;
        playCompleted = false;
        prepared = false;
        hasError = false;
        seekProgress = 0;
        sourceUrl = null;
        retryCount = 0;
        firstFrameReported = false;
        resumePosition = -1;
        videoHeight = 0;
        videoWidth = 0;
        videoId = null;
        closedBySmallWin = false;
        inSmallWindow = false;
        smallWinTotalTime = 0;
        article = null;

        unregisterNetworkReceiver();
        clearPendingTasks();
        clearViewRefs();
    }

    /**
     * True only when the view has a window token whose binder is alive and answers a ping; any
     * exception counts as not attached.
     */
    private static final boolean isViewAttached(View view) {
        if (view != null && view.getWindowToken() != null) {
            try {
                if (!view.getWindowToken().isBinderAlive()) {
                    return false;
                }
                if (view.getWindowToken().pingBinder()) {
                    return true;
                }
            } catch (Exception e) {
                // Do nothing
            }
        }
        return false;
    }

    /**
     * Requires a live, non-finishing Activity with a window. The dialog code shows dialogs only
     * when this returns true.
     */
    private boolean isWindowVisible() {
        if (!hasContext()) {
            return false;
        }
        Context context = contextRef.get();
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return false;
            }
            if (activity.getWindow() != null) {
                if (!activity.getWindow().isActive()) {
                    return true;
                }
            }
            if (activity.getWindow() != null) {
                if (isViewAttached(activity.getWindow().getDecorView())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Drops the dialog and view references so that the next gesture or mobile-network prompt
     * builds them anew.
     */
    private void clearViewRefs() {
        volumeDialog = null;
        volumeProgress = null;
        durationDialog = null;
        durationProgress = null;
        durationTipImage = null;
        currentTimeText = null;
        durationText = null;
        mobileDialog = null;
    }

    /**
     * Writes the time text and the percent that ProgressCalc derives from position and duration,
     * for example 30000 of 120000 giving 25.
     */
    private void updateProgressBar(int position, int duration) {
        controlLayout.setTime((long) position, (long) duration);
        int progress = ProgressCalc.percent(position, duration);
        controlLayout.setProgress(progress);
    }

    private void queueRunnable(Runnable task) {
        if (pendingTasks == null) {
            pendingTasks = new ArrayList<Runnable>();
        }
        pendingTasks.add(task);
    }

    void reportPlayState(boolean start, int position) {
        player.play(start, resumePosition);
    }

    /**
     * Builds the volume overlay lazily, or again after attachTo marks it stale. The window is not
     * focusable or touchable, so touches keep reaching the video, and it sits on the left edge.
     * The bar is updated on every call, but the dialog is shown and the drag event logged only
     * while it is hidden.
     */
    private void showVolumeDialog(int volumePercent) {
        if (hasContext()) {
            Context context = contextRef.get();
            if (context != null) {
                if (volumeDialog == null || volumeDialogStale) {
                    volumeDialogStale = false;
                    View view = LayoutInflater.from(context).inflate(R.layout.video_volume_dialog,
                            null);
                    volumeProgress = (ProgressBar) view
                            .findViewById(R.id.volume_progressbar);
                    volumeDialog = new Dialog(context, R.style.volume_dialog);
                    volumeDialog.setContentView(view);
                    volumeDialog.getWindow().addFlags(
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    volumeDialog.getWindow().addFlags(
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                    volumeDialog.getWindow().addFlags(
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    volumeDialog.getWindow().setLayout(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    WindowManager.LayoutParams params = volumeDialog.getWindow()
                            .getAttributes();
                    params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                    params.x = context.getResources().getDimensionPixelOffset(
                            R.dimen.volume_dlg_margin_left);
                    volumeDialog.getWindow().setAttributes(params);
                }
                if (volumeProgress != null) {
                    volumeProgress.setProgress(volumePercent);
                }
                try {
                    if (isWindowVisible()) {
                        if (!volumeDialog.isShowing()) {
                            statsTracker.onEvent("fullscreen_drag_volume");
                            volumeDialog.show();
                        }
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Builds the progress overlay the same way as the volume one, centred at the top. The bar
     * shows dragPosition as a percent of duration; for example, 30000 of 120000 ms gives 25. It
     * does nothing until a positive duration is known.
     */
    private void showProgressDialog(boolean increase) {
        if (duration <= 0) {
            return;
        }
        if (!hasContext()) {
            return;
        }
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        if (durationDialog == null || durationDialogStale) {
            durationDialogStale = false;
            View view = LayoutInflater.from(context).inflate(R.layout.video_progress_dialog, null);
            durationProgress = (ProgressBar) view
                    .findViewById(R.id.duration_progressbar);
            currentTimeText = (TextView) view.findViewById(R.id.tv_current);
            durationText = (TextView) view.findViewById(R.id.tv_duration);
            durationTipImage = (ImageView) view.findViewById(R.id.duration_image_tip);
            durationDialog = new Dialog(context, R.style.volume_dialog);
            durationDialog.setContentView(view);
            durationDialog.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            durationDialog.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            durationDialog.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            durationDialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams params = durationDialog.getWindow().getAttributes();
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            params.y = context.getResources().getDimensionPixelOffset(
                    R.dimen.duration_dlg_margin_top);
            durationDialog.getWindow().setAttributes(params);
        }
        if (durationProgress != null) {
            durationProgress.setProgress(dragPosition * 100 / duration);
        }

        if (currentTimeText != null) {
            currentTimeText.setText(MediaViewLayout.formatTime((long) dragPosition));
        }

        if (durationText != null) {
            durationText.setText(" / " + MediaViewLayout.formatTime(
                    (long) duration));
        }

        if (durationTipImage != null) {
            if (increase) {
                durationTipImage.setBackgroundResource(R.drawable.forardicon_video);
            } else {
                durationTipImage.setBackgroundResource(R.drawable.rewindicon_video);
            }
        }

        try {
            // Opening the dialog sets dragPosition from currentPosition, so drag offsets are
            // measured from the playback position. onTouchRelease later compares the two to decide
            // whether to seek.
            if (isWindowVisible()) {
                if (!durationDialog.isShowing()) {
                    dragPosition = currentPosition;
                    statsTracker.onEvent("fullscreen_drag_process");
                    durationDialog.show();
                }
            }
        } catch (Exception e) {

        }

    }

    private boolean canSeekTo(int percent) {
        return controlLayout.onSeekPercent(percent);
    }

    /**
     * Applies fullscreen to the Activity: landscape or portrait orientation, FLAG_FULLSCREEN set
     * or cleared, and any gesture dialogs dismissed. Leaving also clears fullscreenByUser and
     * records lastFullscreenExitTime for the cool-down.
     */
    private void setFullscreenMode(boolean enabled) {
        if (!hasContext()) {
            return;
        }
        if (!enabled) {
            fullscreenByUser = false;
        }
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        if (context instanceof Activity) {
            Activity mainActivity = (Activity) context;

            try {
                mainActivity
                        .setRequestedOrientation(enabled ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } catch (Throwable t) {
            }
            try {
                if (durationDialog != null && durationDialog.isShowing()) {
                    durationDialog.dismiss();
                }
                if (volumeDialog != null && volumeDialog.isShowing()) {
                    volumeDialog.dismiss();
                }
            } catch (Exception e) {
                // Do nothing
            }
            if (enabled) {
                mainActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                lastFullscreenExitTime = System.currentTimeMillis();
                mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    /**
     * True within FULLSCREEN_COOL_DOWN ms of the last fullscreen exit.
     */
    private boolean isRecentlyExited() {
        long now = System.currentTimeMillis();
        return now - lastFullscreenExitTime < FULLSCREEN_COOL_DOWN;
    }

    /**
     * firstStart true is the first start: if auto-play is enabled it posts autoPlayTask after the
     * configured delay in seconds. false is a user resume and starts the play timer at once. A
     * fresh start waits for the prepared or rendering-start message before the timer runs. In feed
     * mode it also clears the related list and starts a new progress reporter.
     */
    final void onPlayStarted(boolean firstStart) {
        controlLayout.setPlayIcon(R.drawable.stop_movebar_textpage);

        if (player != null) {
            reportPlayState(firstStart, resumePosition);
            resumePosition = -1;
        }
        playCompleted = false;

        if (isFeedMode) {
            if (article != null && article.groupId > 0) {
                relatedList = null;
                progressReporter = new VideoProgressReporter(this, article, embeddedAdId);
                progressReporter.start();
            }
        }
        if (!firstStart) {
            if (playStartTime <= 0) {
                playStartTime = System.currentTimeMillis();
            }
        }
        if (firstStart) {
            if (ArticleAppData.getInstance().getAutoPlayFlag() > 0) {
                handler.postDelayed(autoPlayTask,
                        ArticleAppData.getInstance().getAutoPlayDelaySeconds() * 1000);
            }
        }
    }

    /**
     * Creates the shared instance on first use with the application-level constructor; the second
     * check inside the lock stops two threads both building one.
     */
    public static VideoController getInstance() {
        if (instance == null) {
            synchronized (VideoController.class) {
                if (instance == null) {
                    instance = new VideoController();
                }
            }
        }
        return instance;
    }

    /**
     * Stops the shared instance's video, releases its overlay and drops the reference.
     */
    public static void release() {
        if (instance != null) {
            instance.stopVideo();
            if (instance.controlLayout != null) {
                instance.controlLayout.release();
            }
        }
        instance = null;
    }

    /**
     * Ends a touch gesture and closes whichever gesture dialog is showing. A fullscreen progress
     * drag that moved the target seeks there. If the overlay accepts the seek percent computed
     * from currentPosition, loading is shown, the play timer pauses and first-frame tracking
     * restarts so stats measure the rebuffer.
     */
    @Override
    public void onTouchRelease() {
        if (volumeDialog != null && volumeDialog.isShowing()) {
            volumeDialog.dismiss();
        }
        if (durationDialog != null && durationDialog.isShowing()) {
            durationDialog.dismiss();
            if (dragPosition != currentPosition && fullscreen) {
                seekProgress = dragPosition;
                cancelHideControls();
                seekTo(seekProgress);
                scheduleHideControls();
                controlLayout.updatePlayingState();

                statsTracker.onEvent(isFeedMode ? "feed_move_bar" : "detail_move_bar");
                if (canSeekTo(currentPosition * 100 / duration)) {
                    controlLayout.showLoading();
                    if (playStartTime > 0) {
                        playedTime += System.currentTimeMillis() - playStartTime;
                        playStartTime = 0;
                    }
                    firstFrameReported = false;
                    if (videoStats != null) {
                        videoStats.restartWithUrl(videoId, sourceUrl);
                    }
                }
            }
        }
    }

    /**
     * Turns horizontal finger movement into a seek offset that is proportional to screen width:
     * offset = xoffset / widthPixels * duration. For example, 270 px on a 1080 px screen with
     * duration 120000 moves dragPosition by 30000, clamped to 0..duration. Acts only while the
     * player is started and a duration is known.
     */
    @Override
    public void onHorizontalDrag(float xoffset, boolean isToRight) {
        if (player == null) {
            return;
        }
        if (!hasContext()) {
            return;
        }
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        if (player.getState() != VideoPlayer.STATE_STARTED) {
            return;
        }
        if (duration == 0) {
            return;
        }
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        float xc = xoffset / screenWidth;
        int xd = (int) (xc * duration);
        if (isToRight) {
            dragPosition += xd;
        } else {
            dragPosition -= xd;
        }
        if (dragPosition > duration) {
            dragPosition = duration;
        }
        if (dragPosition < 0) {
            dragPosition = 0;
        }
        showProgressDialog(isToRight);
    }

    /**
     * Fullscreen driven by the sensor. Landscape enters fullscreen when the player is preparing,
     * prepared, started, paused or completed; portrait leaves it. The orientation is still
     * recorded when the overlay is hidden or fullscreen was chosen with the button.
     */
    @Override
    public void onOrientationChanged(int orientation) {
        lastOrientation = orientation;
        if (!isVideoVisible() || fullscreenByUser || player == null) {
            return;
        }
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            int state = player.getState();
            if ((state == VideoPlayer.STATE_PAUSED
                    || state == VideoPlayer.STATE_STARTED
                    || state == VideoPlayer.STATE_COMPLETED
                    || state == VideoPlayer.STATE_PREPARED
                    || state == VideoPlayer.STATE_PREPARING)
                    && !fullscreen) {
                onFullscreenClick(controlLayout, null);
            }
        }
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            if (fullscreen) {
                onFullscreenClick(controlLayout, null);
            }
        }
    }

    public void setContainerSize(int width, int height) {
        if (controlLayout != null) {
            controlLayout.setContainerSize(width, height);
        }
    }

    /**
     * Unregisters the network receiver from the given context, but only when it is registered.
     */
    @Override
    public void onDetachContext(Context context) {
        if (context != null && networkReceiverRegistered) {
            try {
                context.unregisterReceiver(networkReceiver);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reattaches to a recycled feed row. The overlay is shown again unless playback completed with
     * a related list of display type 1. A pending skipResume is used up by skipping this one
     * resume.
     */
    @Override
    public void resumeMedia(View itemView, View anchor) {
        Logger.d(TAG, "resumeMedia");
        if (isFeedMode && !skipResume) {
            itemViewRef = new WeakReference<View>(itemView);
            anchorViewRef = new WeakReference<View>(anchor);
            if (!playCompleted || relatedList == null || relatedList.displayType != 1) {
                controlLayout.setVisibility(View.VISIBLE);
            }
        }
        skipResume = false;
    }

    public void setDismissListener(VideoDismissListener listener) {
        dismissListenerRef = new WeakReference<VideoController.VideoDismissListener>(listener);
    }

    @Override
    public void setRelatedVideos(RelatedVideoList videos) {
        relatedList = videos;
    }

    /**
     * Binds the new surface to the player once per surface cycle. When a completed detail session
     * is being resumed it pauses; otherwise it runs the tasks queued by runWhenReady.
     */
    @Override
    public void onSurfaceCreated(VideoControlListener control, SurfaceHolder holder) {
        Logger.d(TAG, "surfaceCreated");
        if (surfaceHasCreated) {
            return;
        }
        surfaceReady = true;
        if (player == null) {
            return;
        }
        if (!hasContext()) {
            return;
        }
        player.setDisplay(holder);
        surfaceHasCreated = true;
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        if ((isVideoPaused() || isIdle())
                && (context instanceof PlayerHost)
                && ((PlayerHost) context).isActive()) {
            int position = isIdle() ? Math.max(duration, currentPosition)
                    : currentPosition;
        }
        if (restartPending) {
            pauseVideo();
        } else {
            runPendingTasks();
        }
    }

    @Override
    public void onSurfaceChanged(VideoControlListener control, SurfaceHolder holder, int format, int width,
            int height) {
        Logger.d(TAG, "surfaceChanged, format = " + format + ", width = " + width + ", height = "
                + height);
    }

    /**
     * Toggles playback. A resume logs play when the player is idle and continue otherwise, and
     * goes through onPlayStarted(false), which starts the play timer.
     */
    @Override
    public void onPlayPauseClick(VideoControlListener control, View v) {
        if (player == null) {
            return;
        }
        if (!hasContext()) {
            return;
        }
        if (player.isPlaying()) {
            pauseVideo();
            statsTracker.onEvent(isFeedMode ? "feed_pause" : "detail_pause");
            if (embeddedAdId > 0) {
                EventLogger.onEvent(AppContext.getInstance(), "embeded_ad",
                        (isFeedMode ? "feed_pause"
                                : "detail_pause"), embeddedAdId, 0);
            }
        } else {
            controlLayout.updatePlayingState();

            cancelHideControls();
            scheduleHideControls();

            if (player.getState() == VideoPlayer.STATE_IDLE) {
                statsTracker.onEvent(isFeedMode ? "feed_play" : "detail_play");
            } else {
                statsTracker.onEvent(isFeedMode ? "feed_continue" : "detail_continue");
            }
            onPlayStarted(false);
            if (embeddedAdId > 0) {
                if (player.getState() == VideoPlayer.STATE_IDLE) {
                    // Play
                    EventLogger.onEvent(AppContext.getInstance(), "embeded_ad",
                            (isFeedMode ? "feed_play" : "detail_play"),
                            embeddedAdId, 0);
                } else {
                    // continue
                    EventLogger.onEvent(AppContext.getInstance(), "embeded_ad",
                            (isFeedMode ? "feed_continue" : "detail_continue"), embeddedAdId, 0);
                }
            }
        }
    }

    /**
     * Shows the controls on a tap. The screen-click event is logged only when the tap landed on
     * the play button.
     */
    @Override
    public void onScreenClick(VideoControlListener control, View v, boolean isOnPlayButton) {
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            controlLayout.showControls();
            controlLayout.updatePlayingState();
        } else {
            controlLayout.showControls();
        }
        if (isOnPlayButton && statsTracker != null) {
            statsTracker.onEvent(isFeedMode ? "feed_click_screen" : "detail_click_screen");
        }
    }

    /**
     * Seeks to the seekProgress computed in onProgressChanged and restarts the hide timer. If the
     * overlay accepts the bar percent, loading is shown, the play timer pauses and the statistics
     * restart for the same URL.
     */
    @Override
    public void onStopTrackingTouch(VideoControlListener control, SeekBar seekBar) {
        cancelHideControls();
        seekTo(seekProgress);
        scheduleHideControls();
        controlLayout.updatePlayingState();

        statsTracker.onEvent(isFeedMode ? "feed_move_bar" : "detail_move_bar");

        if (canSeekTo(seekBar.getProgress())) {
            controlLayout.showLoading();
            if (playStartTime > 0) {
                playedTime += System.currentTimeMillis() - playStartTime;
                playStartTime = 0;
            }
            firstFrameReported = false;
            if (videoStats != null) {
                videoStats.restartWithUrl(videoId, sourceUrl);
            }
        }
    }

    /**
     * Maps the bar's progress to milliseconds using the video_progress_max resource as the scale.
     * For example, if the maximum were 1000, progress 250 on a 120000 ms video would give 30000.
     * Without a duration the target is 0.
     */
    @Override
    public void onProgressChanged(VideoControlListener control, SeekBar seekBar, int progress, boolean byUser) {
        if (!hasContext()) {
            return;
        }
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        if (duration > 0) {
            long newposition = (long) (duration * 1.0f * progress / context.getResources()
                    .getInteger(
                            R.integer.video_progress_max));
            seekProgress = (int) newposition;
        } else {
            seekProgress = 0;
        }
    }

    @Override
    public void setFullscreenListener(FullscreenListener listener) {
        fullscreenListenerRef = new WeakReference<FullscreenListener>(listener);
    }

    public void setPayload(Object obj) {
        payload = obj;
    }

    /**
     * Runs the task at once only when the overlay's surface is attached and a surface exists;
     * otherwise the task waits for onSurfaceCreated. releaseMedia and pauseAtList drop tasks still
     * waiting.
     */
    public void runWhenReady(Runnable task) {
        if (task == null) {
            return;
        }
        if (controlLayout.isSurfaceAttached() && surfaceReady) {
            task.run();
        } else {
            queueRunnable(task);
        }
    }

    /**
     * An empty URL starts a VideoPreloader with the handler, video id and type, and handleMsg
     * takes its result. A given URL is UTF-8 URL-decoded and played directly; if decoding fails,
     * loading stays on screen.
     */
    public void playVideo(String source_url, String videoId, int videoType) {
        this.videoId = videoId;
        sourceType = videoType;
        controlLayout.showLoading();
        if (StringUtils.isEmpty(source_url)) {
            preloader = new VideoPreloader(handler, videoType, videoId);
            preloader.start();
        } else {
            try {
                source_url = URLDecoder.decode(source_url, "UTF-8");
                playUrl("", source_url);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Hides the overlay and releases the media unless a related-video open is pending without
     * force. Fullscreen and the moments just after leaving it keep playback alive.
     */
    @Override
    public void dismiss(boolean force) {
        Logger.d(TAG, "dismiss");
        if (force || !skipResume) {
            if (itemViewRef != null) {
                itemViewRef.clear();
            }
            controlLayout.setVisibility(View.INVISIBLE);
            if (!isRecentlyExited() && !fullscreen) {
                releaseMedia(force, false);
            }
        }
    }

    /**
     * Logs smallWin_over with play_over or close as the label, releases unconditionally as a user
     * action and lets the overlay tidy up the small window.
     */
    @Override
    public void onSmallWindowClose(boolean reportStats, int extraData) {
        String label = reportStats ? "play_over" : "close";
        reportSmallWindowEvent(false, label, extraData);

        releaseMedia(true, true);
        if (controlLayout != null) {
            controlLayout.onSmallWindowClosed();
        }
    }

    /**
     * Ignored when already in the requested mode, when small windows are disabled, when idle, or
     * before the player is prepared. Otherwise it logs the switch, pauses, toggles the overlay
     * mode and rebuilds the surface so ResetPlayerTask can continue in the new layout.
     */
    @Override
    public void switchSmallWindow(boolean enabled, String source) {
        if (inSmallWindow == enabled) {
            return;
        }
        if (!ArticleAppData.getInstance().isVideoSmallWindowEnabled()) {
            return;
        }
        if (inSmallWindow == enabled) {
            return;
        }
        if (isIdle()) {
            return;
        }

        if (player == null || !player.isPrepared()) {
            return;
        }

        switchSource = source;
        reportPlayEnd(enabled, source);

        player.pause();
        if (controlLayout != null) {
            controlLayout.setSmallWindowMode(enabled);
        }
        inSmallWindow = enabled;
        resetPlayback();
    }

    /**
     * Shared by mode switches and detail resumes. It forces a new surface and clears the controls;
     * ResetPlayerTask is queued unless a completed session is being resumed.
     */
    private void resetPlayback() {
        surfaceHasCreated = false;
        surfaceReady = false;
        controlLayout.setSurfaceVisibility(View.GONE);
        controlLayout.setSurfaceVisibility(View.VISIBLE);
        controlLayout.hideLoading();
        controlLayout.resetControls();
        controlLayout.clearProgress();
        if (!restartPending) {
            runWhenReady(new ResetPlayerTask(this));
        }
    }

    private void resetSmallWindow() {
        inSmallWindow = false;
        if (controlLayout != null) {
            controlLayout.setSmallWindowMode(false);
        }
    }

    /**
     * Returns true when the back press is used here. It first leaves fullscreen. Otherwise, on a
     * DetailActivity in detail mode, it notifies the dismiss listener, and stops the video only
     * when small windows are disabled, so playback can carry on there. The main activity uses the
     * key only to leave fullscreen.
     */
    @Override
    public boolean onBackPressed(Activity activity) {
        if (!isVideoVisible()) {
            return false;
        }
        if (fullscreen) {
            fullscreen = !fullscreen;
            controlLayout.exitFullscreen(container);
            controlLayout.setFeedStyle(isFeedMode && playCompleted);
            setFullscreenMode(false);
            statsTracker.onEvent("fullscreen_exit_back_key");
            FullscreenListener listener = fullscreenListenerRef != null ? fullscreenListenerRef
                    .get() : null;
            if (listener != null) {
                listener.onFullscreenChanged(fullscreen);
            }
            return true;
        } else if (!(activity instanceof ArticleMainActivity)) {
            if (!isFeedMode && contextRef != null && contextRef.get() instanceof DetailActivity) {
                statsTracker.onEvent("detail_video_close_key");
                if (!ArticleAppData.getInstance().isVideoSmallWindowEnabled()) {
                    stopVideo();
                }

                VideoDismissListener listener = dismissListenerRef != null ? dismissListenerRef
                        .get() : null;
                if (listener != null) {
                    listener.onDismiss(false);
                } else {
                    Logger.e(TAG, "close listenerRef is null or empty");
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Starts playback for a feed row. A null item, or an article without a video id, releases and
     * returns false. The overlay is attached and placed over the row, then playVideo is called
     * with an empty URL so the preloader supplies the source.
     */
    @Override
    public boolean playVideoInList(FeedItem feedItem, int topLeftPosition, int mediaHeight, View trafficBar,
            View anchor) {
        if (!hasContext()) {
            return false;
        }

        pausedAtList = false;
        restartPending = false;

        sourceTag = null;
        closeRequested = false;

        if (feedItem == null) {
            releaseMedia(false, true);
            return false;
        }
        embeddedAdId = feedItem.getAdId();
        Article article = feedItem.article;
        if (article == null || StringUtils.isEmpty(article.videoId)) {
            releaseMedia(false, true);
            return false;
        }
        // Releases first when another video id is loaded or a small window is showing; leaving a
        // small window also logs its end.
        if (!StringUtils.isEmpty(videoId) && !videoId.equals(article.videoId) || isSmallWindow()) {
            if (isSmallWindow()) {
                reportPlayEnd(false, "other_list_play");
            }
            releaseMedia(true, true);
        }
        // The current player becomes prevPlayer and the one before it is released, so a new
        // handler and player serve this item.
        if (player != null) {
            if (prevPlayer != null) {
                prevPlayer.release();
            }
            prevPlayer = player;
        }
        if (ArticleAppData.getInstance().isVideoSmallWindowEnabled()) {
            resetSmallWindow();
        }
        handler = new MessageHandler(this);
        player = new VideoPlayer(handler);
        playedTime = 0;
        hasError = false;

        inSmallWindow = false;
        setPayload(article);
        this.itemViewRef = new WeakReference<View>(trafficBar);
        this.anchorViewRef = new WeakReference<View>(anchor);
        category = feedItem.category;
        this.article = article;

        isFeedMode = true;
        controlLayout.setCellType(feedItem.cellType);
        // Cell types 7, 8 and 9 select a title style; other cell types keep the overlay's current
        // style.
        if (feedItem.cellType == 7
                || feedItem.cellType == 8) {
            controlLayout.setTitleStyle(16);
        } else if (feedItem.cellType == 9) {
            controlLayout.setTitleStyle(15);
        }
        controlLayout.attachTo(container);
        controlLayout.setTitle(article.title);
        // Shows the article's duration in seconds times 1000 until the player reports its own;
        // duration is then -1 until that report.
        updateProgressBar(0, article.videoDuration * 1000);

        relatedList = null;
        duration = -1;

        setContainerSize(trafficBar.getWidth(), trafficBar.getHeight());
        syncPosition(false);
        playVideo("", article.videoId, article.getGroupFlagValue());
        if (this.article != null) {
            statsTracker.setData("video", this.article, embeddedAdId);
        }
        statsTracker.onEvent(isFeedMode ? "feed_play" : "detail_play");
        if (embeddedAdId > 0) {
            EventLogger.onEvent(AppContext.getInstance(), "embeded_ad",
                    (isFeedMode ? "feed_play" : "detail_play"), embeddedAdId, 0);
            ErrorHelper.sendAdTrackUrls(article.adTrackUrls, AppContext.getInstance());

        }

        videoStats = new VideoStatistics(AppContext.getInstance(), article.videoId);
        videoStats.markPlayStart();
        String position = isFeedMode ? "list" : "detail";

        if (this.article != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("position", position);
                json.put("item_id", this.article.itemId);
                json.put("aggr_type", this.article.aggrType);
            } catch (JSONException e) {
            }
            EventLogger.onEventWithExtra(AppContext.getInstance(), "video_play", buildEventName("click"),
                    this.article.groupId,
                    embeddedAdId, json);
        }
        registerNetworkReceiver();
        closedBySmallWin = false;

        return true;
    }

    /**
     * Needs a video id or a URL. A different visible video, or any small window, is released
     * first. Overlay size, title and category are set from the arguments.
     */
    @Override
    public boolean playVideoInDetail(String sourceUrl, String category, String title, long adId,
            Article article, String videoId, int videoType, int width, int height,
            List<String> adTrackUrls, int resumePos, String sourceTag) {
        if (!hasContext()) {
            return false;
        }
        if (StringUtils.isEmpty(videoId) && StringUtils.isEmpty(sourceUrl)) {
            Logger.e(TAG, "No video info");
            return false;
        }

        pausedAtList = false;
        restartPending = false;
        closeRequested = false;

        inSmallWindow = false;

        // && binds tighter than ||, so any active small window forces a release, whatever the
        // video id.
        if (!StringUtils.isEmpty(this.videoId) && !this.videoId.equals(videoId) && isVideoVisible()
                || isSmallWindow()) {
            if (isSmallWindow()) {
                reportPlayEnd(false, "enter_other_video_detail");
            }
            releaseMedia(true, true);
        }
        if (ArticleAppData.getInstance().isVideoSmallWindowEnabled()) {
            resetSmallWindow();
        }
        embeddedAdId = adId;
        this.article = article;
        hasError = false;

        this.category = category;
        resumePosition = resumePos;
        controlLayout.setVideoSize(width, height);
        controlLayout.attachTo(container);
        relatedList = null;
        isFeedMode = false;
        this.duration = -1;

        controlLayout.setTitle(title);

        this.sourceTag = sourceTag;
        setContainerSize(-1, height);
        // A fresh start (no resume position, last session not completed) plays like the list path,
        // with new statistics and play events.
        if (resumePos <= 0 && !playCompleted) {
            playedTime = 0;
            playVideo(sourceUrl, videoId, videoType);
            if (this.article != null) {
                statsTracker.setData("video", this.article, embeddedAdId);
            }
            statsTracker.onEvent(isFeedMode ? "feed_play" : "detail_play");
            if (embeddedAdId > 0) {
                EventLogger.onEvent(AppContext.getInstance(), "embeded_ad",
                        (isFeedMode ? "feed_play" : "detail_play"), embeddedAdId, 0);
                ErrorHelper.sendAdTrackUrls(adTrackUrls, AppContext.getInstance());

            }

            videoStats = new VideoStatistics(AppContext.getInstance(), videoId);
            videoStats.markPlayStart();
            String position = isFeedMode ? "list" : "detail";

            if (this.article != null) {
                JSONObject json = new JSONObject();
                try {
                    json.put("position", position);
                    json.put("item_id", this.article.itemId);
                    json.put("aggr_type", this.article.aggrType);
                } catch (JSONException e) {
                }
                EventLogger.onEventWithExtra(AppContext.getInstance(), "video_play", buildEventName("click"),
                        this.article.groupId,
                        embeddedAdId, json);
            }
            registerNetworkReceiver();
            closedBySmallWin = false;
            return true;
        }
        // Otherwise the current player is kept: the recorded size is restored and the surface
        // rebuilt. restartPending is set when the previous session completed, so onSurfaceCreated
        // pauses instead of replaying.
        controlLayout.setVideoSize(videoWidth, videoHeight);
        restartPending = playCompleted;
        resetPlayback();
        registerNetworkReceiver();
        return true;
    }

    /**
     * Logs the end of small-window viewing, pauses in place and opens the video detail page with
     * the current position so it can resume there.
     */
    @Override
    public void openVideoDetail() {
        reportPlayEnd(false, "click_former_detail");
        pauseAtList();
        if (article != null) {
            Intent intent = new Intent(AppContext.getInstance(), VideoDetailActivity.class);
            intent.putExtra("category", category);
            intent.putExtra("view_single_id", true);
            intent.putExtra("group_id", article.groupId);
            intent.putExtra("item_id", article.itemId);
            intent.putExtra("aggr_type", article.aggrType);
            intent.putExtra("group_flags", article.groupFlags);
            intent.putExtra("video_play_position", currentPosition);
            intent.putExtra("detail_source", buildEventName("click"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.getInstance().startActivity(intent);
        }
    }

    /**
     * Fullscreen only. Volume is handled as a percent, taken from the dialog's bar or from the
     * stream volume scaled to 100. A drag adds yoffset/3 percent; for example, 60 px from 50 gives
     * 70, which on a 15-step stream sets 15*70/100 = 10.
     */
    @Override
    public void onVerticalDrag(float yoffset, boolean isPlus) {
        if (!fullscreen) {
            return;
        }
        int streamType = AudioManager.STREAM_MUSIC;
        int maxVolume = audioManager.getStreamMaxVolume(streamType);

        int currentVolume = 0;
        if (volumeProgress == null) {
            currentVolume = audioManager.getStreamVolume(streamType) * 100 / maxVolume;
        } else {
            currentVolume = volumeProgress.getProgress();
        }
        int steps = 3;
        float yStep = (yoffset / (float) steps);

        int yd = isPlus ? (int) (currentVolume + yStep) : (int) (currentVolume - yStep);
        int nowVolume = maxVolume * yd / 100;
        audioManager.setStreamVolume(streamType, nowVolume, 0);
        showVolumeDialog(yd);
    }

    public void seekTo(int time) {
        if (player == null) {
            return;
        }
        player.seekTo(time);
    }

    /**
     * Marks the surface as gone so runWhenReady queues work until the next onSurfaceCreated.
     */
    @Override
    public void onSurfaceDestroyed(VideoControlListener control, SurfaceHolder holder) {
        surfaceReady = false;
        Logger.d(TAG, "surfaceDestroyed");
    }

    /**
     * Toggles fullscreen. A tap on the video_full_screen view marks the choice as the user's, so
     * sensor orientation changes stop overriding it. Fullscreen entry is logged, with an ad event
     * when an ad is playing.
     */
    @Override
    public void onFullscreenClick(VideoControlListener control, View v) {
        if (!hasContext()) {
            return;
        }
        fullscreen = !fullscreen;
        if (v != null && v.getId() == R.id.video_full_screen) {
            fullscreenByUser = true;
        }

        if (!(contextRef.get() instanceof Activity)) {
            Logger.d(TAG, "context is not activity, not support this function.");
            return;
        }

        if (fullscreen) {
            controlLayout.enterFullscreen(container);
            controlLayout.setFeedStyle(false);
            setFullscreenMode(true);
            statsTracker.onEvent(isFeedMode ? "feed_fullscreen" : "detail_fullscreen");
        } else {
            controlLayout.exitFullscreen(container);
            controlLayout.setFeedStyle(isFeedMode && playCompleted);
            setFullscreenMode(false);
            statsTracker.onEvent("fullscreen_exit_normal");
        }
        FullscreenListener listener = fullscreenListenerRef != null ? fullscreenListenerRef.get()
                : null;
        if (listener != null) {
            listener.onFullscreenChanged(fullscreen);
        }

        if (fullscreen && embeddedAdId > 0) {
            EventLogger.onEvent(AppContext.getInstance(), "embeded_ad",
                    (isFeedMode ? "feed_fullscreen" : "detail_fullscreen"), embeddedAdId, 0);
        }
    }

    /**
     * Keeps the controls visible while the seek bar is dragged; onStopTrackingTouch restarts the
     * hide timer.
     */
    @Override
    public void onStartTrackingTouch(VideoControlListener control, SeekBar seekBar) {
        cancelHideControls();

        controlLayout.showControls();
    }

    /**
     * Keeps the list overlay over its row. topMargin is the row's window y minus the container's,
     * and leftMargin is the row's window x; for example, a row at y 900 in a container at y 200
     * gives 700. postpone posts anchorUpdateTask instead of applying the margins now.
     */
    @Override
    public void syncPosition(boolean postpone) {
        if (!isFeedMode) {
            return;
        }
        if (fullscreen) {
            return;
        }
        if (inSmallWindow && ArticleAppData.getInstance().isVideoSmallWindowEnabled()) {
            return;
        }
        View view = itemViewRef != null ? itemViewRef.get() : null;
        if (view == null) {
            return;
        }
        view.getLocationInWindow(viewLocation);
        if (!(controlLayout.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return;
        }
        container.getLocationInWindow(parentLocation);
        if (postpone) {
            handler.post(anchorUpdateTask);
            return;
        }
        FrameLayout.LayoutParams params = controlLayout.getLayoutParams();
        if (params != null) {
            params.topMargin = viewLocation[1] - parentLocation[1];
            params.leftMargin = viewLocation[0];
            params.gravity = Gravity.TOP | Gravity.LEFT;
            controlLayout.setLayoutParams(params);
        }
    }

    /**
     * Logs a small-window event with value -1; append true starts the small-window clock and false
     * stops it.
     */
    public void reportPlayEnd(boolean append, String label) {
        reportSmallWindowEvent(append, label, -1);
    }

    @Override
    public int getMediaHeight() {
        if (controlLayout == null) {
            return 0;
        }
        return controlLayout.getMediaHeight();
    }

    /**
     * Detaches the overlay before stopping, logging a close event on detail pages.
     */
    @Override
    public void onCloseClick(VideoControlListener control, View v) {
        if (!isFeedMode) {
            statsTracker.onEvent("detail_video_close_button");
        }

        controlLayout.detach();
        stopVideo();
    }

    /**
     * Logs the end of small-window viewing when leaving for another detail page; byClose also
     * releases the session as a user action.
     */
    @Override
    public void onEnterOtherDetail(boolean byClose) {
        if (isSmallWindow()) {
            reportPlayEnd(false, "enter_other_video_detail");
        }
        if (byClose) {
            releaseMedia(true, true);
        }
    }

    /**
     * Overlay back button. In fullscreen it only leaves fullscreen. Otherwise it marks a close
     * request: small windows disabled stops the video, and nothing playing or already small
     * releases it. A detail page that is still playing is closed through the dismiss listener with
     * true.
     */
    @Override
    public void onBackClick(VideoControlListener control, View v) {
        if (fullscreen) {
            fullscreen = !fullscreen;
            controlLayout.exitFullscreen(container);
            setFullscreenMode(false);
        } else {
            closedBySmallWin = true;
            closeRequested = true;
            if (!ArticleAppData.getInstance().isVideoSmallWindowEnabled()) {
                stopVideo();
                return;
            }
            if (!isVideoPlaying()) {
                releaseMedia(false, true);
                return;
            }
            if (inSmallWindow) {
                releaseMedia(false, true);
                return;
            }
            VideoDismissListener listener = dismissListenerRef != null ? dismissListenerRef.get()
                    : null;
            if (!isFeedMode && listener != null) {
                listener.onDismiss(true);
            }
        }
    }

    @Override
    public void setCloseRequested(boolean requested) {
        closeRequested = requested;
    }

    @Override
    public boolean isVideoPlaying() {
        if (player != null) {
            return player.isPlaying();
        }
        return false;
    }

    /**
     * Leaves fullscreen from the exit button and logs fullscreen_exit_back_button with the article
     * ids.
     */
    @Override
    public void onExitFullscreenClick(VideoControlListener control, View v) {
        if (!hasContext()) {
            return;
        }
        fullscreen = !fullscreen;

        if (!(contextRef.get() instanceof Activity)) {
            Logger.d(TAG, "context is not activity, not support this function.");
            return;
        }
        controlLayout.exitFullscreen(container);
        controlLayout.setFeedStyle(isFeedMode && playCompleted);
        setFullscreenMode(false);
        FullscreenListener listener = fullscreenListenerRef != null ? fullscreenListenerRef.get()
                : null;
        if (listener != null) {
            listener.onFullscreenChanged(fullscreen);
        }

        if (article != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("item_id", article.itemId);
                json.put("aggr_type", article.aggrType);
            } catch (JSONException e) {
            }
            EventLogger.onEventWithExtra(AppContext.getInstance(), "video", "fullscreen_exit_back_button",
                    article.groupId,
                    embeddedAdId, json);
        }
    }

    @Override
    public boolean isVideoPaused() {
        if (player != null) {
            return player.isPaused();
        }
        return false;
    }

    /**
     * Adds the running stretch to playedTime before pausing, then shows the controls and the play
     * button.
     */
    @Override
    public void pauseVideo() {
        Logger.d(TAG, "pauseVideo");
        if (playStartTime > 0) {
            playedTime += System.currentTimeMillis() - playStartTime;
            playStartTime = 0;
        }
        if (player != null) {
            player.pause();
        }
        controlLayout.showControls();
        controlLayout.showPlayButton(true);
        controlLayout.setPlayIcon(R.drawable.play_movebar_textpage);
    }

    /**
     * Resets the player and resolves the source again through the preloader, with a new statistics
     * record.
     */
    @Override
    public void onRetryClick(VideoControlListener control, View v) {
        player.reset();
        videoStats = new VideoStatistics(AppContext.getInstance(), videoId);
        videoStats.markPlayStart();
        playVideo("", videoId, sourceType);
    }

    @Override
    public void replay() {
        runWhenReady(new ReplayTask(this));
    }

    /**
     * Logs a replay event, then takes the same path as a play tap.
     */
    @Override
    public void onReplayClick(VideoControlListener control, View v) {
        EventLogger.onEvent(v.getContext(), "video", "feed_replay", 0, 0);
        onPlayPauseClick(control, v);
    }

    /**
     * Clears the list-pause flags and releases; checkMode false keeps a playing small window
     * alive.
     */
    @Override
    public void stopVideo() {
        pausedAtList = false;
        restartPending = false;
        releaseMedia(false, false);
    }

    /**
     * Logs an ad click when an ad is playing and opens the article's detail page.
     */
    @Override
    public void onDetailClick(VideoControlListener control, View v) {
        if (!hasContext()) {
            return;
        }
        if (embeddedAdId > 0) {
            EventLogger.onEventWithExtra(AppContext.getInstance(), "embeded_ad", "click", embeddedAdId, 0, null);
        }
        if (article != null) {
            DetailActivity.start(AppContext.getInstance(), article);
        }
    }

    /**
     * Opens the tapped related video's URL, sets skipResume so the next resume and dismiss leave
     * this session alone, and flags the recent feed for refresh.
     */
    @Override
    public void onRelatedVideoClick(VideoControlListener control, View v) {
        Object obj = v.getTag();
        if (obj instanceof RelatedVideo) {
            RelatedVideo item = (RelatedVideo) obj;
            if (!StringUtils.isEmpty(item.openUrl)) {
                EventLogger.onEvent(v.getContext(), "video", "feed_click_related_video", 0, 0);
                UrlOpener.openUrl(v.getContext(), item.openUrl, null);
                skipResume = true;
                ArticleRecentFragment.sForceRefresh = true;
            }
        }
    }

    @Override
    public boolean isFullscreen() {
        return fullscreen;
    }

    /**
     * Hidden in fullscreen, so the related list is not anchored to the row while the overlay
     * covers the screen.
     */
    @Override
    public Object getPayload() {
        return fullscreen ? null : payload;
    }

    @Override
    public String getCategory() {
        return category;
    }

    @Override
    public boolean isVideoVisible() {
        if (controlLayout == null) {
            return false;
        }
        if (controlLayout.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    /**
     * Last reported position while playing or paused, else -1.
     */
    @Override
    public int getCurrentPosition() {
        if (isVideoPlaying() || isVideoPaused()) {
            return currentPosition;
        }
        return -1;
    }

    @Override
    public void releasePlayer() {
        if (player != null) {
            player.release();
        }
    }

    @Override
    public String getVideoId() {
        return videoId;
    }

    @Override
    public boolean isSmallWindow() {
        if (controlLayout != null) {
            return controlLayout.isSmallWindow();
        }
        return false;
    }

    @Override
    public boolean isCloseRequested() {
        return closeRequested;
    }

    @Override
    public String getSwitchSource() {
        return switchSource;
    }

    public Context getContext() {
        if (!hasContext()) {
            return null;
        }
        return contextRef.get();
    }

    /**
     * Pauses instead of releasing. Like releaseMedia it cancels loading, auto-play and queued
     * tasks and drops the row references, but it keeps the player and session fields such as
     * videoId and currentPosition. A small-window overlay is detached.
     */
    public void pauseAtList() {
        Logger.d(TAG, "pauseAtList");

        pausedAtList = true;

        if (preloader != null) {
            preloader.cancel();
        }
        if (player != null) {
            player.pause();
        }
        if (mobileDialog != null && mobileDialog.isShowing()) {
            mobileDialog.dismiss();
        }
        if (isFeedMode && progressReporter != null) {
            progressReporter.stop();
        }
        if (isSmallWindow()) {
            controlLayout.detach();
        }

        cancelHideControls();
        handler.removeCallbacks(autoPlayTask);
        pendingPlay = null;

        if (itemViewRef != null) {
            itemViewRef.clear();
        }
        if (anchorViewRef != null) {
            View view = anchorViewRef.get();
            if (view != null && view instanceof RelativeLayout) {
                ((RelativeLayout) view).removeAllViews();
                view.setVisibility(View.GONE);
            }
            anchorViewRef.clear();
        }
        payload = null;

        unregisterNetworkReceiver();
        clearPendingTasks();
    }

    /**
     * Empties the surface queue; a null or empty queue is left as it is.
     */
    private void clearPendingTasks() {
        if (pendingTasks == null || pendingTasks.isEmpty()) {
            return;
        }
        pendingTasks.clear();
    }

    public boolean isIdle() {
        if (player != null && player.getState() == VideoPlayer.STATE_IDLE) {
            return true;
        }
        return false;
    }

    public boolean isPausedAtList() {
        return pausedAtList;
    }

    /**
     * Stops the video unless pauseAtList parked it in the list.
     */
    public void stopIfNotPausedAtList() {
        if (pausedAtList) {
            return;
        }
        stopVideo();
    }

    public void clearDismissListener() {
        dismissListenerRef = null;
    }
}
