/*
 * MediaViewLayout drives a video player's view tree from player-side calls made through
 * VideoControlListener. That tree holds the surface, the top and bottom control bars, the seek and
 * progress bars, the loading and retry layer, and the end-of-play cover. User clicks, seek bar
 * drags, swipe gestures and surface lifecycle events go to a RelatedVideosHolder callback. The
 * driven view, mediaView, is either the default view given to the constructor or the view of a
 * shared floating MiniVideoWindow. Each switch between them runs bindViews and then setupViews, so
 * widget fields and listeners always point at the current view. enterFullScreen saves layout state
 * that exitFullScreen restores, so the two calls must be paired. Many methods do nothing while
 * mini-window mode is on and ArticleAppData reports useOkHttp.
 */
package com.ss.android.article.base.feature.video;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.app.AppContextHolder;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.app.image.AppImageLoader;
import com.ss.android.article.base.feature.article.Article;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.ImageCache;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.MessageHandler;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.newmedia.app.CoverImageLoader;
import com.ss.android.sdk.app.ThemeResolver;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;

public class MediaViewLayout implements SurfaceHolder.Callback,
        VideoControlListener, MessageHandler.SafeHandlerListener {
    /**
     * Widget references for one media view. bindViews stores this holder in that view's tag, so
     * switching back to a view it has already seen skips the findViewById lookups.
     */
    static class ViewHolder {
        SurfaceView surfaceView;
        TextView backButton;
        ImageView closeButton;
        View topLayout;
        ImageView fullScreenBackButton;
        TextView titleText;
        TextView topTitleText;
        View bottomLayout;
        ImageView playButton;
        SeekBar seekBar;
        ProgressBar progressBar;
        TextView leftTimeText;
        TextView playTimeText;
        View retryLayout;
        ImageView fullScreenButton;
        View loadingProgress;
        View retryView;
        ImageView retryButton;
        TextView retryDesText;
        RelativeLayout coverContainer;
        ImageView coverImage;
        TextView coverDetailText;
        ImageView coverReplayButton;
        ImageView closeMiniButton;
    }

    /**
     * Caller options passed to the constructor. hideCloseBtn keeps the close button hidden.
     * alwayShowBackBtn keeps the back button shown. alwayShowMediaView stops setVisibility and
     * release from hiding the media view or surface. fixedSize keeps the caller's container height
     * and surface height limit instead of the aspect-ratio values.
     */
    public static enum CtrlFlag {
        hideCloseBtn,
        alwayShowBackBtn,
        alwayShowMediaView,
        fixedSize
    }

    public interface OnValueListener {
        void onValue(int value);
    }

    /**
     * Set from AppContextHolder rather than from the constructor argument, and used for resources
     * and event logging.
     */
    Context context;
    
    private SurfaceView surfaceView;

    private TextView backButton;// top left corner back button
    private ImageView closeButton;
    private ImageView closeMiniButton;//in mini-mode, close button on topright
    
    private View topLayout;// video top relative layout
    private ImageView fullScreenBackButton;// full screen back button
    private TextView titleText;// video title text
    private TextView topTitleText;// video top title text
    private ImageView coverReplayButton;//video cover replay button
    
    private View bottomLayout;// video bottom relative layout
    private ImageView playButton;

    private SeekBar seekBar;
    private ProgressBar progressBar;
    private TextView leftTimeText;// video total time text
    private TextView playTimeText;// video played time text
    private ImageView fullScreenButton;// full screen button

    private View retryLayout;// video retry layout include loading and button retry
    private View loadingProgress;
    private View retryView;
    private ImageView retryButton;
    private TextView retryDesText;//retry description text
    
    private RelativeLayout coverContainer;
    private ImageView coverImage;
    private TextView coverDetailText;
    
    /**
     * Delivers delayed MESSAGE_HIDE_CONTROL messages back to handleMsg on this instance.
     */
    private MessageHandler handler = new MessageHandler(this);
    private static final int MESSAGE_HIDE_CONTROL = 1;

    private final int maxRetryCount = 3;
    
    /**
     * Receives every user action forwarded by this class; hasCallback guards most uses and logs
     * when it is missing.
     */
    RelatedVideosHolder videoCallback;
    CoverImageLoader coverImageLoader;
    
    boolean isFullScreen = false;
    boolean isCompact = true;// mode in list or detail
    private boolean isNightMode = false;
    
    /**
     * Width, height and margins of mediaView captured by enterFullScreen and written back by
     * exitFullScreen; they stay 0 until the first enterFullScreen.
     */
    private int savedTopMargin = 0;
    private int savedLeftMargin = 0;
    private int savedWidth = 0;
    private int savedHeight = 0;
    /**
     * Anchor id of the group's RelativeLayout BELOW rule, saved while full screen clears it.
     */
    private int savedBelowRule = 0;
    private Rect savedMargins = new Rect();
    
    /**
     * Display size read once in the constructor, so it reflects the orientation at construction
     * time; updateSurfaceSize swaps the two in full screen.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    
    /**
     * Last size applied through setContainerSize; the height also caps the surface height outside
     * full screen.
     */
    private int containerWidthPixels;
    private int containerHeightPixels;

    private int videoWidth;
    private int videoHeight;
    /**
     * Set only through setPlayState; showTitle compares it with 2 and 5 in compact mode.
     */
    private int playState = 3;// the current video play state
    
    /**
     * Last visibility requested through setVisibility, kept even when alwayShowMediaView leaves
     * the view itself unchanged.
     */
    private int visibility;

    private EnumSet<CtrlFlag> ctrlFlags;

    /**
     * Touch gesture state for defaultTouchListener. isTap is cleared by a drag and read by
     * onSingleTap on release.
     */
    float touchStartX;
    float touchStartY;
    int touchStartProgress;
    int touchStartVolume;
    boolean isTap = true;
    boolean isTouchSeeking = false;
    boolean isTouchVolume = false;

    private View mediaView;
    private View defaultMediaView;
    private boolean isMiniWindow = false;
    /**
     * Static, so every instance shares one floating window; it is created lazily in setMiniWindow
     * and cleared only by destroyMiniWindow.
     */
    private static MiniVideoWindow miniWindowManager;
    
    /**
     * Static list of every instance's surface callback reference; setupViews prunes entries whose
     * referent is gone.
     */
    private static ArrayList<SurfaceCallbackRef> surfaceCallbacks = new ArrayList<SurfaceCallbackRef>();

    private SurfaceCallbackRef surfaceCallback;

    /**
     * True between surfaceCreated and surfaceDestroyed for the currently bound surface only.
     */
    private boolean surfaceReady;

    /**
     * The context argument feeds only the cover image loader; everything else uses the application
     * context. ctrlFlags must be assigned before setVisibility runs, because setVisibility reads
     * it. A null flag set becomes an empty one. The surface callback is added to the shared list
     * before setupViews registers it on the holder.
     */
    public MediaViewLayout(Context context, View defaultView, boolean compactMode,
            EnumSet<CtrlFlag> ctrlFlags) {
        this.context = AppContextHolder.getContext();
        defaultMediaView = defaultView;
        mediaView = defaultMediaView;
        isCompact = compactMode;
        DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        coverImageLoader = new CoverImageLoader(context, new ImageCache(), 16, 20, 2,
                new AppImageLoader(context), screenWidth, screenHeight);
        this.ctrlFlags = ctrlFlags == null ? EnumSet.noneOf(CtrlFlag.class) : ctrlFlags;
        surfaceCallback = new SurfaceCallbackRef(this);
        surfaceCallbacks.add(surfaceCallback);
        setVisibility(View.GONE);
        bindViews(mediaView);
        setupViews();
    }

    /**
     * The parent's tag must be null or a ViewHolder; any other tag object would fail the cast. The
     * fields are then copied from the holder, so all later calls act on this parent's widgets.
     */
    private void bindViews(View parent) {
        ViewHolder vh = new ViewHolder();
        if (parent.getTag() == null) {
            vh.surfaceView = (SurfaceView) parent.findViewById(R.id.video);
            vh.backButton = (TextView) parent.findViewById(R.id.video_back);
            vh.closeButton = (ImageView) parent.findViewById(R.id.video_close);
            vh.topLayout = parent.findViewById(R.id.video_top_layout);
            vh.fullScreenBackButton = (ImageView) parent.findViewById(R.id.video_fullscreen_back);
            vh.titleText = (TextView) parent.findViewById(R.id.video_title);
            vh.topTitleText = (TextView) parent.findViewById(R.id.video_top_title);
            vh.bottomLayout = parent.findViewById(R.id.video_bottom_layout);
            vh.playButton = (ImageView) parent.findViewById(R.id.video_play);
            vh.seekBar = (SeekBar) parent.findViewById(R.id.video_seekbar);
            vh.progressBar = (ProgressBar) parent.findViewById(R.id.video_progress);
            vh.leftTimeText = (TextView) parent.findViewById(R.id.video_time_left_time);
            vh.playTimeText = (TextView) parent.findViewById(R.id.video_time_play);
            vh.retryLayout = parent.findViewById(R.id.video_loading_retry_layout);
            vh.fullScreenButton = (ImageView) parent.findViewById(R.id.video_full_screen);
            vh.loadingProgress = parent.findViewById(R.id.video_loading_progress);
            vh.retryView = parent.findViewById(R.id.video_loading_retry);
            vh.retryButton = (ImageView) parent.findViewById(R.id.video_retry);
            vh.retryDesText = (TextView) parent.findViewById(R.id.video_retry_des);
            vh.coverContainer = (RelativeLayout) parent.findViewById(R.id.video_cover_container);
            vh.coverImage = (ImageView) parent.findViewById(R.id.video_cover_image);
            vh.coverDetailText = (TextView) parent.findViewById(R.id.video_cover_godetail);
            vh.coverReplayButton = (ImageView) parent.findViewById(R.id.video_cover_replay);
            vh.closeMiniButton = (ImageView) parent.findViewById(R.id.close_mini_video);
            parent.setTag(vh);
        } else {
            vh = (ViewHolder) parent.getTag();
        }

        surfaceView = vh.surfaceView;
        backButton = vh.backButton;
        closeButton = vh.closeButton;
        topLayout = vh.topLayout;
        fullScreenBackButton = vh.fullScreenBackButton;
        titleText = vh.titleText;
        topTitleText = vh.topTitleText;
        bottomLayout = vh.bottomLayout;
        playButton = vh.playButton;
        seekBar = vh.seekBar;
        progressBar = vh.progressBar;
        leftTimeText = vh.leftTimeText;
        playTimeText = vh.playTimeText;
        retryLayout = vh.retryLayout;
        fullScreenButton = vh.fullScreenButton;
        loadingProgress = vh.loadingProgress;
        retryView = vh.retryView;
        retryButton = vh.retryButton;
        retryDesText = vh.retryDesText;
        coverContainer = vh.coverContainer;
        coverImage = vh.coverImage;
        coverDetailText = vh.coverDetailText;
        coverReplayButton = vh.coverReplayButton;
        closeMiniButton = vh.closeMiniButton;
    }

    /**
     * Derives a container height that keeps the video's aspect ratio at the given width, clamped
     * to the min and max dimensions. For example, width 720 with a 640x360 video gives 720 / 640 *
     * 360 = 405 before clamping. It returns 0 while the video size is unknown, and
     * updateContainerSize ignores a height of 0.
     */
    private int calcContainerHeight(int containerWidth) {
        if (videoWidth <= 0 || videoHeight <= 0)
            return 0;
        int maxHeight = context.getResources().getDimensionPixelSize(
                R.dimen.video_container_maxheight);
        int minHeight = context.getResources().getDimensionPixelSize(
                R.dimen.video_container_minheight);

        int containerHeight = (int) (1.0f * containerWidth / videoWidth * videoHeight);
        if (containerHeight > maxHeight) {
            return maxHeight;
        } else {
            if (containerHeight < minHeight) {
                return minHeight;
            }
            return containerHeight;
        }
    }

    /**
     * Builds an mm:ss string in which minutes are not wrapped into hours. For example, 3725000 ms
     * gives 3725 total seconds and 62 minutes. 3725000 % 3600000 % 60000 = 5000, so seconds are 5,
     * and the result is "62:05". Minutes or seconds at or below zero print as "00".
     */
    public static String formatTime(long timeMills) {
        long totalSeconds = timeMills / 1000;
        long seconds = timeMills % 3600000 % 60000 / 1000;
        long minutes = totalSeconds / 60;
        StringBuilder sb = new StringBuilder();
        if (minutes >= 10) {
            sb.append(minutes);
        } else {
            if (minutes > 0) {
                sb.append(0).append(minutes);
            } else {
                sb.append(0).append(0);
            }
        }
        sb.append(":");
        if (seconds >= 10) {
            sb.append(seconds);
        } else {
            if (seconds > 0) {
                sb.append(0).append(seconds);
            } else {
                sb.append(0).append(0);
            }
        }
        return sb.toString();
    }

    /**
     * Integer percent of the position, or 0 when the total is not positive. For example, 30000 of
     * 120000 gives 25.
     */
    private int calcPercent(long curPosition, long totalPosition) {
        return totalPosition > 0 ? (int) (1.0 * curPosition / totalPosition * 100) : 0;
    }

    /**
     * Logs and returns false when no callback is set, so forwarding calls become no-ops instead of
     * throwing.
     */
    final boolean hasCallback() {
        if (videoCallback == null) {
            Logger.e("MediaViewLayout", "callback is null");
            return false;
        }
        return true;
    }

    /***********************************************************/

    // VideoControlListener methods

    public boolean isCompactMode() {
        return isCompact;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setNightMode(boolean isNightMode) {
        this.isNightMode = isNightMode;
        titleText.setTextColor(context.getResources().getColor(
                ThemeResolver.getThemedResId(R.color.video_player_text, isNightMode)));
        playTimeText.setTextColor(context.getResources().getColor(
                ThemeResolver.getThemedResId(R.color.video_player_text, isNightMode)));
        leftTimeText.setTextColor(context.getResources().getColor(
                ThemeResolver.getThemedResId(R.color.video_player_text, isNightMode)));
        playButton.setImageResource(ThemeResolver.getThemedResId(R.drawable.play_movebar_textpage,
                isNightMode));
        fullScreenButton.setImageResource(ThemeResolver.getThemedResId(R.drawable.enlarge_video,
                isNightMode));
        retryButton.setImageResource(ThemeResolver.getThemedResId(R.drawable.refreshing_video_textpage,
                isNightMode));
        retryDesText.setTextColor(context.getResources().getColor(
                ThemeResolver.getThemedResId(R.color.video_time_color, isNightMode)));
        backButton.setCompoundDrawablesWithIntrinsicBounds(
                ThemeResolver.getThemedResId(R.drawable.shadow_btn_back,
                        isNightMode), 0, 0, 0);
        fullScreenBackButton.setImageResource(ThemeResolver.getThemedResId(R.drawable.leftbackbutton_titlebar_photo_preview,
                isNightMode));
        closeButton.setImageResource(ThemeResolver.getThemedResId(R.drawable.close_move_detail, isNightMode));
        closeMiniButton.setImageResource(ThemeResolver.getThemedResId(R.drawable.close_mini_video, isNightMode));
    }

    @Override
    public void setPlayProgress(int progress) {
        // The thin progress bar always follows the position. The seek bar is skipped in
        // mini-window OkHttp mode, the negation of the usual early-return test.
        this.progressBar.setVisibility(View.VISIBLE);
        if (!isMiniWindow || !ArticleAppData.getInstance().useOkHttp()) {
            this.seekBar.setProgress(progress);
        }
        this.progressBar.setProgress(progress);
    }

    @Override
    public void setBufferProgress(int progress) {
        this.progressBar.setVisibility(View.VISIBLE);
        if (!isMiniWindow || !ArticleAppData.getInstance().useOkHttp()) {
            this.seekBar.setSecondaryProgress(progress);
        }
        this.progressBar.setSecondaryProgress(progress);
    }

    @Override
    public void updateTime(long currentPosition, long totalDuration) {
        // Same mini-window OkHttp gate as most methods here: that view shows no time or seek
        // controls, so updates stop. The seek bar receives the 0 to 100 value from calcPercent.
        if (isMiniWindow && ArticleAppData.getInstance().useOkHttp()) {
            return;
        }
        this.leftTimeText.setText(formatTime(totalDuration));
        this.playTimeText.setText(formatTime(currentPosition));
        int percent = calcPercent(currentPosition, totalDuration);
        this.seekBar.setProgress(percent);
    }

    @Override
    public void setTitle(String title) {
        if (isMiniWindow && ArticleAppData.getInstance().useOkHttp()) {
            return;
        }
        if (titleText != null)
            titleText.setText(title);
        if (topTitleText != null)
            topTitleText.setText(title);
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    @Override
    public void setContainerSize(int cWidth, int cHeight) {
        if (isMiniWindow && ArticleAppData.getInstance().useOkHttp()) {
            return;
        }
        // A MATCH_PARENT width becomes the current display width so a real pixel value can feed
        // calcContainerHeight. Any other width at or below zero skips the update entirely.
        if (cWidth == ViewGroup.LayoutParams.MATCH_PARENT)
            cWidth = context.getResources().getDisplayMetrics().widthPixels;
        if (cWidth > 0) {
            containerWidthPixels = cWidth;
            // The aspect-ratio height applies only to the non-compact, non-full-screen layout
            // without fixedSize; otherwise the caller's height is used as given.
            if (!isCompactMode() && !isFixedFullScreen() && !ctrlFlags.contains(CtrlFlag.fixedSize))
                containerHeightPixels = calcContainerHeight(cWidth);
            else
                containerHeightPixels = cHeight;
            updateContainerSize(containerWidthPixels, containerHeightPixels);
        }
    }

    public void updateContainerSize(int width, int height) {
        // The instanceof test also rejects null layout parameters in the normal case. Sizes apply
        // outside mini-window mode, or in any mode when OkHttp is off.
        if ((!isMiniWindow && mediaView.getLayoutParams() instanceof ViewGroup.LayoutParams)
                || !ArticleAppData.getInstance().useOkHttp()) {
            ViewGroup.LayoutParams layoutParams = mediaView.getLayoutParams();
            // Accepts MATCH_PARENT, WRAP_CONTENT or a positive pixel size for each dimension; zero
            // or any other negative value leaves that dimension as it was.
            if (width == ViewGroup.LayoutParams.MATCH_PARENT
                    || width == ViewGroup.LayoutParams.WRAP_CONTENT || width > 0)
                layoutParams.width = width;
            if (height == ViewGroup.LayoutParams.MATCH_PARENT
                    || height == ViewGroup.LayoutParams.WRAP_CONTENT || height > 0)
                layoutParams.height = height;
            mediaView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public int getContainerHeight() {
        return containerHeightPixels;
    }

    @Override
    public void hideControls() {
        topLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);
        // In the detail layout (not compact and not full screen), close and back hide with the
        // controls unless alwayShowBackBtn pins the back button. Other layouts only honor
        // hideCloseBtn.
        if (!isCompact && !isFullScreen) {
            closeButton.setVisibility(View.GONE);
            if (!ctrlFlags.contains(CtrlFlag.alwayShowBackBtn))
                backButton.setVisibility(View.GONE);
        } else {
            if (ctrlFlags.contains(CtrlFlag.hideCloseBtn))
                ViewUtils.setViewVisibility(closeButton, View.GONE);
        }
        showTitle(false);
    }

    @Override
    public void showControls(boolean playing) {
        if (isMiniWindow && ArticleAppData.getInstance().useOkHttp()) {
            return;
        }
        // The top bar appears only in full screen; otherwise the bottom bar and the swap back from
        // the thin progress bar are the whole change.
        if (isFullScreen)
            topLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        // The play button shows only when the argument is true and the loading or retry layer is
        // not covering the view.
        playButton.setVisibility(playing && retryLayout.getVisibility() != View.VISIBLE ? View.VISIBLE
                : View.GONE);
        if (!isCompact && !isFullScreen) {
            if (!ctrlFlags.contains(CtrlFlag.hideCloseBtn))
                closeButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void scheduleHideControls() {
        if (isMiniWindow && ArticleAppData.getInstance().useOkHttp()) {
            return;
        }
        // Removing any pending message first restarts the timer, so repeated calls hide the
        // controls 2000 ms after the last call.
        handler.removeMessages(MESSAGE_HIDE_CONTROL);
        Message msg = handler.obtainMessage(MESSAGE_HIDE_CONTROL);
        handler.sendMessageDelayed(msg, 2000);
    }

    @Override
    public void cancelHideControls() {
        handler.removeMessages(MESSAGE_HIDE_CONTROL);
    }

    @Override
    public void setPlayIcon(int r) {
        if ((isMiniWindow && ArticleAppData.getInstance().useOkHttp())
                || playButton == null) {
            return;
        }
        playButton.setImageResource(ThemeResolver.getThemedResId(r, isNightMode));
    }

    /**
     * retryLayout is the shared container for the loading spinner and the retry view; only one of
     * the two is visible inside it at a time.
     */
    @Override
    public void showLoading() {
        if (isMiniWindow && ArticleAppData.getInstance().useOkHttp()) {
            return;
        }
        retryLayout.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.VISIBLE);
        retryView.setVisibility(View.GONE);
        if (playButton.getVisibility() == View.VISIBLE) {
            playButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideLoading() {
        retryLayout.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.GONE);
    }

    @Override
    public void showRetry() {
        if (isMiniWindow && ArticleAppData.getInstance().useOkHttp()) {
            return;
        }
        retryLayout.setVisibility(View.VISIBLE);
        retryView.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.GONE);
    }

    @Override
    public void setVisibility(int visible) {
        visibility = visible;
        // With alwayShowMediaView the visibility is still recorded for getVisibility but the view
        // is never hidden.
        if (!ctrlFlags.contains(CtrlFlag.alwayShowMediaView)) {
            ViewUtils.setViewVisibility(mediaView, visible);
        }
    }

    @Override
    public void updateSurfaceSize() {
        // In full screen the construction-time display size is swapped, so a view built in
        // portrait fills the landscape width. Outside full screen the surface is limited by the
        // container height.
        int sWidth = (isFixedFullScreen()) ? screenHeight : screenWidth;
        int sHeight = (isFixedFullScreen()) ? screenWidth : containerHeightPixels;
        if (videoHeight > 0 && videoWidth > 0 && sWidth > 0) {
            int maxHeight = sHeight;
            // The detail layout without fixedSize uses the max container dimension as the limit
            // instead of the current container height.
            if (!isCompactMode() && !isFixedFullScreen() && !ctrlFlags.contains(CtrlFlag.fixedSize))
                maxHeight = context.getResources().getDimensionPixelSize(
                        R.dimen.video_container_maxheight);
            // Fit to width first, then to height if too tall. For example, in full screen on a
            // 720x1280 display, sWidth is 1280 and maxHeight is 720. A 640x360 video gives
            // 1280x720. A 640x480 video gives a height of 960, which exceeds 720, so the width
            // becomes 720 / 480 * 640 = 960 and the result is 960x720.
            int demansionHeight = (int) (1.0f * sWidth / videoWidth * videoHeight);
            int demansionWidth = sWidth;
            if (demansionHeight > maxHeight) {
                demansionWidth = (int) (1.0f * maxHeight / videoHeight * videoWidth);
                demansionHeight = maxHeight;
            }
            ViewGroup.LayoutParams layoutParam = surfaceView.getLayoutParams();
            layoutParam.width = demansionWidth;
            layoutParam.height = demansionHeight;
            surfaceView.setLayoutParams(layoutParam);
        }
    }

    @Override
    public int getVisibility() {
        return visibility;
    }

    @Override
    public void enterFullScreen(ViewGroup group) {
        
        if(isMiniWindow && ArticleAppData.getInstance().useOkHttp())
            return;
        // The flag is set before the layout check, so it is on even when the method returns early
        // for non-margin layout parameters.
        isFullScreen = true;
        if (!(mediaView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams))
            return;
        ViewGroup.MarginLayoutParams rParam = (ViewGroup.MarginLayoutParams) mediaView
                .getLayoutParams();
        savedLeftMargin = rParam.leftMargin;
        savedTopMargin = rParam.topMargin;
        savedWidth = rParam.width;
        savedHeight = rParam.height;
        rParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
        rParam.height = ViewGroup.LayoutParams.MATCH_PARENT;
        rParam.topMargin = 0;
        rParam.leftMargin = 0;
        mediaView.setLayoutParams(rParam);

        ViewGroup.LayoutParams lParams = group.getLayoutParams();

        if (lParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams realParams = (RelativeLayout.LayoutParams) lParams;
            int[] rules = realParams.getRules();
            // Saves the BELOW anchor and then clears it, so the group is no longer placed under a
            // sibling while it fills the screen.
            savedBelowRule = rules.length > 0 ? rules[RelativeLayout.BELOW] : 0;
            realParams.addRule(RelativeLayout.BELOW, 0);
            group.setLayoutParams(realParams);
        }
        
        if (lParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams realParams = (ViewGroup.MarginLayoutParams) lParams;
            // exitFullScreen puts the group's margins back.
            savedMargins.set(realParams.leftMargin, realParams.topMargin,
                    realParams.rightMargin, realParams.bottomMargin);
            ViewUtils.setLayoutMargins(group, 0, 0, 0, 0);
        }
        // Resizes the surface for the swapped full-screen dimensions once the new flag and layout
        // are in place.
        updateSurfaceSize();
        fullScreenButton.setImageResource(ThemeResolver.getThemedResId(R.drawable.shrink_video, isNightMode));
        topLayout.setVisibility(View.GONE);
        if (!isCompact) {
            closeButton.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
        } else {
            if (ctrlFlags.contains(CtrlFlag.hideCloseBtn))
                ViewUtils.setViewVisibility(closeButton, View.GONE);
        }
    }

    @Override
    public void exitFullScreen(ViewGroup group) {
        if(isMiniWindow && ArticleAppData.getInstance().useOkHttp())
            return;
        isFullScreen = false;
        // Restores what enterFullScreen saved, so it needs the same group and a prior
        // enterFullScreen. Without one, the saved size and margins are still 0.
        ViewGroup.MarginLayoutParams rParam = (ViewGroup.MarginLayoutParams) mediaView
                .getLayoutParams();
        rParam.width = savedWidth;
        rParam.height = savedHeight;
        rParam.leftMargin = savedLeftMargin;
        rParam.topMargin = savedTopMargin;
        mediaView.setLayoutParams(rParam);
        
        ViewGroup.LayoutParams lParams = group.getLayoutParams();

        if (lParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams realParams = (RelativeLayout.LayoutParams) lParams;            
            // Puts back the BELOW anchor cleared on entry, or 0 if the group had none.
            realParams.addRule(RelativeLayout.BELOW, savedBelowRule);
            group.setLayoutParams(realParams);
        }
        
        if (lParams instanceof ViewGroup.MarginLayoutParams)
            ViewUtils.setLayoutMargins(group, savedMargins.left,
                    savedMargins.top, savedMargins.right, savedMargins.bottom);

        updateSurfaceSize();
        fullScreenButton.setImageResource(ThemeResolver.getThemedResId(R.drawable.enlarge_video, isNightMode));
        topLayout.setVisibility(View.GONE);
        // Close and back come back only in the detail layout and only if the controls are showing;
        // alwayShowBackBtn shows back in every case.
        if (!isCompact && bottomLayout != null && bottomLayout.getVisibility() == View.VISIBLE) {
            if (!ctrlFlags.contains(CtrlFlag.hideCloseBtn))
                closeButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
        }
        if(ctrlFlags.contains(CtrlFlag.alwayShowBackBtn))
            backButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void release() {
        // Resets bars, times and cover so the next video starts blank, stops cover loading, and
        // dismisses any shared mini window.
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        progressBar.setProgress(0);
        progressBar.setSecondaryProgress(0);
        setVisibility(View.GONE);
        if (!ctrlFlags.contains(CtrlFlag.alwayShowMediaView))
            surfaceView.setVisibility(View.GONE);
        coverContainer.setVisibility(View.GONE);
        coverImageLoader.stop();
        leftTimeText.setText("00:00");
        playTimeText.setText("00:00");
        if (coverImage != null)
            coverImage.setImageDrawable(null);
        if (miniWindowManager != null && miniWindowManager.isShowing()) {
            miniWindowManager.dismiss();
        }
        isMiniWindow = false;
        // Leaving the mini-window view rebinds the default one. The final setVisibility then hides
        // the default view, while the earlier call hid whichever view was bound at entry.
        if (mediaView != defaultMediaView) {
            mediaView = defaultMediaView;
            bindViews(mediaView);
            setupViews();
        }
        setVisibility(View.GONE);
    }

    @Override
    public FrameLayout.LayoutParams getFrameLayoutParams() {
        if (mediaView.getLayoutParams() instanceof FrameLayout.LayoutParams)
            return (FrameLayout.LayoutParams) mediaView.getLayoutParams();
        return null;
    }

    @Override
    public void setLayoutParams(FrameLayout.LayoutParams params) {
        if (isMiniWindow && ArticleAppData.getInstance().useOkHttp())
            return;
        mediaView.setLayoutParams(params);
    }

    @Override
    public void showPlayEnd(final VideoInfo.RelatedVideoList relatedVideoList, final Object data, View container) {
        if (isMiniWindow && ArticleAppData.getInstance().useOkHttp())
            return;
        // Type 1 with a non-empty list and a RelativeLayout container swaps the player for the
        // related-video container. The list is handed to the callback 500 ms later on the
        // container's queue. Type 0 shows the cover image when data is an Article. Any other input
        // changes nothing.
        if (relatedVideoList != null && relatedVideoList.type == 1
                && relatedVideoList.videos != null && !relatedVideoList.videos.isEmpty()
                && container instanceof RelativeLayout) {
            final RelativeLayout relatedContainer = (RelativeLayout) container;
            EventLogger.onEvent(context, "video", "feed_display_related_video", 0, 0);
            relatedContainer.setVisibility(View.VISIBLE);
            setVisibility(View.GONE);
            relatedContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (hasCallback())
                        videoCallback.onShowRelatedVideos(relatedContainer, relatedVideoList.videos, data);
                }
            }, 500);
        } else if (relatedVideoList != null && relatedVideoList.type == 0) {
            if (data instanceof Article) {
                coverContainer.setVisibility(View.VISIBLE);

                Article article = (Article) data;
                coverImageLoader.bindImage(coverImage, article.largeImage, false);
            }
        }

    }

    @Override
    public void setPlayState(int state) {
        playState = state;
    }

    @Override
    public void setCallback(RelatedVideosHolder callback) {
        videoCallback = callback;
    }

    @Override
    public void setTitleTextSize(int textSize) {
        if (titleText != null)
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    public boolean isFixedFullScreen() {
        return isFullScreen;
    }

    @Override
    public boolean isBeyondBuffer(int touchProgress) {
        if(seekBar != null && touchProgress > seekBar.getSecondaryProgress())
            return true;
        return false;
    }

    @Override
    public void setSurfaceVisibility(int surfaceVisibility) {
        // Shows mediaView directly instead of through setVisibility, so neither alwayShowMediaView
        // nor the recorded visibility is consulted.
        mediaView.setVisibility(View.VISIBLE);
        if (surfaceView != null)
            surfaceView.setVisibility(surfaceVisibility);
    }

    @Override
    public void setMiniWindow(boolean isMiniWindow) {
        // Acts only on a real change, so repeated calls with the same value keep the current
        // binding and listeners.
        if (this.isMiniWindow != isMiniWindow) {
            this.isMiniWindow = isMiniWindow;
            if (isMiniWindow) {
                mediaView.setVisibility(View.GONE);
                // The default view is hidden before mediaView is switched to the shared window's
                // view, since later visibility calls reach only the new view.
                if (miniWindowManager == null)
                    miniWindowManager = new MiniVideoWindow();
                mediaView = miniWindowManager.getView();
            } else {
                mediaView = defaultMediaView;
                if (miniWindowManager != null)
                    miniWindowManager.dismiss();
            }
            // After rebinding, the new view starts with loading, cover and controls hidden and the
            // view itself shown; the floating window is sized or shown last.
            bindViews(mediaView);
            setupViews();
            hideLoading();
            coverContainer.setVisibility(View.GONE);
            setVisibility(View.VISIBLE);
            hideControls();
            if (this.isMiniWindow)
                updateMiniWindow();
        }
    }

    private void updateMiniWindow() {
        // Does nothing unless a shared window exists, mini-window mode is on and OkHttp is in use.
        if (miniWindowManager == null || !isMiniWindow || !ArticleAppData.getInstance().useOkHttp())
            return;
        int miniWindowWidth = context.getResources().getDimensionPixelSize(
                R.dimen.video_mini_window_width);
        int miniWindowHeight = context.getResources().getDimensionPixelSize(
                R.dimen.video_mini_window_height);
        // A window already on screen only gets its size updated; the drag listener is attached
        // only when the window is first shown.
        if (miniWindowManager.isShowing()) {
            WindowManager.LayoutParams miniLayoutParams = miniWindowManager.getFloatWindow().getLayoutParams();
            miniLayoutParams.width = miniWindowWidth;
            miniLayoutParams.height = miniWindowHeight;
            miniWindowManager.updateLayoutParams(miniLayoutParams);
        } else { 
            miniWindowManager.show(miniWindowWidth, miniWindowHeight);
            // The drag bounds are the full screen. A plain click goes to the callback, and long
            // press and double click are ignored.
            if (miniWindowManager.getFloatWindow() != null && miniWindowManager.getWindowManager() != null)
                mediaView.setOnTouchListener(new DragTouchListener(AppContextHolder.getContext(),
                        new Rect(0, 0, ViewUtils.getScreenWidth(AppContextHolder.getContext()),
                                ViewUtils.getScreenHeight(AppContextHolder.getContext())),
                        mediaView, miniWindowManager.getFloatWindow().getLayoutParams(),
                        miniWindowManager.getWindowManager(), new DragTouchListener.TouchHandler() {

                        @Override
                        public void onLongPress() {
                        }
                        
                        @Override
                        public void onDoubleClick() {
                        }
                        
                        @Override
                        public void onClick() {
                            if (hasCallback())
                                videoCallback.onMiniWindowClick(mediaView);
                        }
                    }));
        }
    }

    @Override
    public void attachTo(ViewGroup window) {
        // mediaView is detached from its current parent before being added to the new one, since
        // Android refuses to add a view that still has a parent. This is skipped in mini-window
        // OkHttp mode.
        if((!isMiniWindow || !ArticleAppData.getInstance().useOkHttp()) && mediaView.getParent() != null)
            ((ViewGroup) mediaView.getParent()).removeView(mediaView);
        window.addView(mediaView);
        setVisibility(View.VISIBLE);
        coverContainer.setVisibility(View.GONE);
        coverImageLoader.resume();
    }

    @Override
    public void dismissMiniWindow() {
        // Hides the shared window but keeps the instance, so setMiniWindow can show it again.
        if (miniWindowManager != null && miniWindowManager.isShowing()) {
            miniWindowManager.dismiss();
        }
    }

    @Override
    public boolean isMiniWindowShowing() {
        if (miniWindowManager != null && miniWindowManager.isShowing()) {
            return true;
        }
        return false;
    }

    @Override
    public void detachDefaultView() {
        // Removes the default view from its parent, if it has one.
        if (defaultMediaView != null && defaultMediaView.getParent() != null)
            ((ViewGroup) defaultMediaView.getParent()).removeView(defaultMediaView);
    }

    /**
     * The four gesture forwarders act only in full screen with a callback set. Each passes the
     * pixel distance moved since the previous move event together with a direction flag.
     */
    private void seekForward(float delta) {
        if (isMiniWindow && ArticleAppData.getInstance().useOkHttp())
            return;
        if (!isFullScreen || !hasCallback())
            return;
        videoCallback.onSeekGesture(delta, false);
    }

    private void seekBackward(float delta) {
        if (isMiniWindow && ArticleAppData.getInstance().useOkHttp())
            return;
        if (!isFullScreen || !hasCallback())
            return;
        videoCallback.onSeekGesture(delta, true);
    }

    private void volumeUp(float delta) {
        if (isMiniWindow && ArticleAppData.getInstance().useOkHttp())
            return;
        if (!isFullScreen || !hasCallback())
            return;
        videoCallback.onVolumeGesture(delta, true);
    }

    private void volumeDown(float offsetY) {
        if (isMiniWindow && ArticleAppData.getInstance().useOkHttp())
            return;
        if (!isFullScreen || !hasCallback())
            return;
        videoCallback.onVolumeGesture(offsetY, false);
    }

    private void onSingleTap(View view) {
        // isTap is false when the gesture was a drag, so a release after seeking or a volume swipe
        // does not toggle the controls. It is reset afterward for the next gesture.
        if (isTap) {
            boolean isShowController = false;
            if (bottomLayout.getVisibility() == View.VISIBLE) {
                hideControls();
                showTitle(false);
            } else {
                isShowController = true;
                showControls(retryLayout.getVisibility() != View.VISIBLE);
                // Controls show with the play button only when the retry layer is hidden. The
                // title shows only in compact mode outside full screen.
                showTitle(isCompact && (!isFullScreen) ? true : false);
            }
            // The callback is told whether this tap revealed the controls.
            if (hasCallback())
                videoCallback.onMediaViewClick(this, view, isShowController);
        }

        isTap = true;
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
        // Runs the delayed hide posted by scheduleHideControls.
        case MESSAGE_HIDE_CONTROL:
            hideControls();
            break;
        }
    }

    @Override
    public void showTitle(boolean show) {
        if ((isMiniWindow && ArticleAppData.getInstance().useOkHttp()) || titleText == null)
            return;
        // In compact mode, play states 2 and 5 keep the title hidden whatever the argument says.
        if (isCompact && (playState == 2 || playState == 5)) 
            titleText.setVisibility(View.GONE);
        else
            titleText.setVisibility(show ? View.VISIBLE : View.GONE);

    }

    /**
     * Hides the retry layer and view, except in mini-window OkHttp mode.
     */
    public void hideRetry() {
        if (isMiniWindow && ArticleAppData.getInstance().useOkHttp()) {
            return;
        }
        retryLayout.setVisibility(View.GONE);
        retryView.setVisibility(View.GONE);
    }
    
    @Override
    public void destroyMiniWindow() {
        if (miniWindowManager != null && miniWindowManager.isShowing()) {
            miniWindowManager.dismiss();
        }
        // Clearing the static reference makes the next setMiniWindow(true) create a fresh window.
        miniWindowManager = null;
    }

    @SuppressWarnings("deprecation")
    public void setupViews() {
        // Runs after every bindViews so the newly bound surface and widgets get this instance's
        // callbacks and listeners.
        SurfaceHolder holder = surfaceView.getHolder();
        holder.setFormat(PixelFormat.TRANSLUCENT);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // drop callbacks whose layout has been collected
        Iterator<SurfaceCallbackRef> ite = surfaceCallbacks.iterator();
        // Stale references are removed from the shared list and from this holder.
        while(ite.hasNext()) { 
            SurfaceCallbackRef callbackRef = ite.next();
            if(callbackRef.get() == null) {
                holder.removeCallback(callbackRef);
                ite.remove();
            }
        }
        holder.addCallback(surfaceCallback);
        // The OkHttp mini view uses a click that toggles the close-mini button; every other case
        // uses the drag and tap gesture listener.
        if (isMiniWindow && ArticleAppData.getInstance().useOkHttp()) {
            backButton.setVisibility(View.GONE);
            closeMiniButton.setVisibility(View.VISIBLE);
            mediaView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if(closeMiniButton.getVisibility() == View.GONE)
                        closeMiniButton.setVisibility(View.VISIBLE);
                    else
                        closeMiniButton.setVisibility(View.GONE);
                }
            });
        } else {
            mediaView.setOnTouchListener(defaultTouchListener);
            closeMiniButton.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
        }
        bottomLayout.setClickable(true);
        // Later assignments override the ones in the branch above. Close is hidden in compact mode
        // or with hideCloseBtn. Back shows in the detail layout or with alwayShowBackBtn, but
        // never in a mini window. Close-mini shows only in a mini window.
        closeButton.setVisibility((isCompact || ctrlFlags.contains(CtrlFlag.hideCloseBtn)) ? View.GONE
                : View.VISIBLE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasCallback())
                    videoCallback.onCloseClick(v);
            }
        });
        closeMiniButton.setVisibility(isMiniWindow ? View.VISIBLE : View.GONE);
        closeMiniButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (videoCallback != null)
                    videoCallback.onCloseMiniClick(v);
            }
        });
        backButton.setVisibility((!isCompact || ctrlFlags.contains(CtrlFlag.alwayShowBackBtn)) ? View.VISIBLE
                : View.GONE);
        if (isMiniWindow)
            backButton.setVisibility(View.GONE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasCallback())
                    videoCallback.onBackClick(v);
            }
        });
        fullScreenBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasCallback())
                    videoCallback.onFullScreenBackClick(view);
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasCallback())
                    videoCallback.onPlayClick(view);
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasCallback())
                    videoCallback.onRetryClick(view);
            }
        });
        fullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isMiniWindow && ArticleAppData.getInstance().useOkHttp())
                    return;
                // Asks the callback for the opposite of the current state; isFullScreen changes
                // only when enterFullScreen or exitFullScreen runs.
                boolean enterFullScreen = !isFixedFullScreen();
                if (hasCallback())
                    videoCallback.onFullScreenClick(enterFullScreen);
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are forwarded, so setProgress from updateTime does not feed back
                // into a seek.
                if (fromUser && hasCallback()) {
                    videoCallback.onSeekBarChanged(progress);
                }

            }
        });
        coverDetailText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (hasCallback())
                    videoCallback.onDetailClick(v);
            }
        });
        coverReplayButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (hasCallback())
                    videoCallback.onReplayClick(v);
            }
        });
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // This instance's callback can stay registered on the holder of a view it no longer
        // drives, so events from any other holder are ignored.
        if (holder != surfaceView.getHolder() || !hasCallback())
            return;
        videoCallback.onSurfaceChanged(this, holder, format, width, height);
    }

    @Override
    public boolean isSurfaceReady() {
        return surfaceReady;
    }
    
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // surfaceReady is only tracked for the currently bound surface.
        if (holder != surfaceView.getHolder())
            return;
        surfaceReady = true;
        if (hasCallback())
            videoCallback.onSurfaceCreated(this, holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (holder != surfaceView.getHolder())
            return;
        surfaceReady = false;

        if (hasCallback())
            videoCallback.onSurfaceDestroyed(this, holder);
    }
    
    // horizontal drags seek, vertical drags change the volume, a plain tap toggles the controls
    private View.OnTouchListener defaultTouchListener = new View.OnTouchListener() {

        // Consumes every event by returning true, so this gesture listener handles all touches on
        // the media view.
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // ACTION_DOWN records the start point and clears the gesture direction; isTap is left
            // as onSingleTap last reset it.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchStartX = event.getX();
                    touchStartY = event.getY();
                    isTouchSeeking = false;
                    isTouchVolume = false;
                    break;
                case MotionEvent.ACTION_MOVE: {
                    float dx = event.getX() - touchStartX;
                    float dy = event.getY() - touchStartY;
                    int touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                    // The direction is locked once movement passes the touch slop, with horizontal
                    // winning when |dx| >= |dy|. For example, with a slop of 16, a first move of
                    // dx = 20 and dy = 5 starts seeking.
                    if (!isTouchSeeking && !isTouchVolume) {
                        if (Math.abs(dx) > touchSlop && Math.abs(dx) >= Math.abs(dy)) {
                            isTouchSeeking = true;
                        } else if (Math.abs(dy) > touchSlop) {
                            isTouchVolume = true;
                        }
                    }
                    if (isTouchSeeking) {
                        // a drag must not be taken as a tap on release
                        isTap = false;
                        if (dx > 0)
                            seekForward(dx);
                        else
                            seekBackward(-dx);
                    } else if (isTouchVolume) {
                        isTap = false;
                        if (dy < 0)
                            volumeUp(-dy);
                        else
                            volumeDown(dy);
                    }
                    // Moving the start point after each move makes the deltas incremental. In the
                    // example above, a further move of 8 pixels calls seekForward(8), not
                    // seekForward(28).
                    if (isTouchSeeking || isTouchVolume) {
                        touchStartX = event.getX();
                        touchStartY = event.getY();
                    }
                    break;
                }
                // Release goes through onSingleTap, which toggles the controls only when no drag
                // cleared isTap.
                case MotionEvent.ACTION_UP:
                    onSingleTap(view);
                    isTouchSeeking = false;
                    isTouchVolume = false;
                    break;
            }
            return true;
        }

    };
}
