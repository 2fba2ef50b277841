package com.ss.android.article.base.feature.detail.activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.android.article.base.ImageProvider;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.app.data.ItemInfo;
import com.ss.android.article.base.feature.article.Article;
import com.ss.android.article.base.feature.detail.model.DetailInfo;
import com.ss.android.article.base.feature.detail.presenter.CommentAdapter;
import com.ss.android.article.base.feature.detail.presenter.CommentLoader;
import com.ss.android.article.base.feature.detail.presenter.CommentRequest;
import com.ss.android.article.base.feature.detail.presenter.DetailPresenter;
import com.ss.android.article.base.feature.detail.presenter.DetailPresenter2;
import com.ss.android.article.base.feature.detail.presenter.DetailPresenterCallback;
import com.ss.android.article.base.feature.share.WeixinShareHelper;
import com.ss.android.article.base.feature.video.MediaViewLayout;
import com.ss.android.article.base.feature.video.VideoController;
import com.ss.android.article.base.feature.video.VideoController2;
import com.ss.android.article.base.feature.video.VideoHostListener;
import com.ss.android.article.base.ui.AnimationImageView;
import com.ss.android.article.base.ui.DetailViewHelper;
import com.ss.android.article.base.ui.NoDataView;
import com.ss.android.article.base.ui.NoDataViewFactory;
import com.ss.android.article.base.ui.PictureDetailLayout;
import com.ss.android.common.ui.view.FullscreenVideoFrame;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.MessageHandler;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.UIUtils;
import com.ss.android.common.util.WebViewUtils;
import com.ss.android.newmedia.ErrorHelper;
import com.ss.android.newmedia.app.ActionHost;
import com.ss.android.newmedia.app.JsHelper;
import com.ss.android.newmedia.app.PopupHelper;
import com.ss.android.newmedia.app.PopupHost;
import com.ss.android.newmedia.app.WebViewHost;
import com.ss.android.common.app.BaseActivity;
import com.ss.android.sdk.app.AdItem;
import com.ss.android.sdk.app.AdItemManager;
import com.ss.android.sdk.app.DiggActionManager;
import com.ss.android.sdk.app.FooterViewHolder;
import com.ss.android.sdk.app.ShareHelper;
import com.ss.android.sdk.app.ThemeResolver;
import com.ss.android.sdk.app.UserManager;
import com.ss.android.sdk.callback.InputDialogListener;

import java.lang.ref.WeakReference;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class DetailActivity extends BaseActivity implements ImageProvider.ImageListener,
        DetailPresenterCallback, DetailPresenter.DetailPresenterListener,
        CommentLoader.DetailLoadListener, CommentAdapter.CommentAdapterListener, VideoController.PlayPositionProvider,
        VideoHostListener, PictureDetailLayout.PictureCallback,
        MessageHandler.SafeHandlerListener, WebViewHost, PopupHost, ActionHost, InputDialogListener
{
    final long groupId;
    final long itemId;

    protected Context appContext;

    ArticleAppData appData;

    protected String enterFrom;
    protected long startTime;
    int newsType;
    int articleType;
    int articleLayout;
    String categoryId;
    int currentTab;
    boolean needScrollBottom;


    int fontSizeLevel;
    boolean nightMode;
    int mArticleIndex;
    Resources resources;
    long groupId2;
    int themeIndex;

    private boolean isLoading;

    private WeixinShareHelper shareManager;

    private NoDataView emptyView2;
    private NoDataView leftPopupMenu;

    DetailPresenter presenter;

    DetailPresenter2 presenterState;

    ViewGroup container;

    View headerView;
    TextView titleView;
    TextView moreButton;
    AnimationImageView animImage;

    View headerView2;
    TextView titleBarBackText;
    TextView infoView;

    View bottomBar;
    ImageView commentIcon;
    TextView actionText;

    ImageView actionIcon;

    View actionLayout;

    TextView titleView2;

    ProgressBar progressBar;
    ProgressBar secondaryProgressBar;

    View contentContainer;

    FrameLayout frameLayout;

    DetailViewHelper viewHelper;

    protected WeakReference<Dialog> dialogRef;

    boolean hasCommentShown;

    /** Retry listener of the no-network view. */
    final View.OnClickListener actionClickListener;

    DiggActionManager actionHelper;

    PopupHelper abTestHelper;
    ShareHelper shareHelper;
    UserManager userManager;

    private final Map<String, ArticleSlot> adRequests;

    Article article;

    DetailInfo detailInfo;

    protected VideoController2 videoController;

    final VideoController.VideoDismissListener videoListener;

    FullscreenVideoFrame fullscreenFrame;

    WebChromeClient.CustomViewCallback customViewCallback;

    View customView;

    JsHelper jsHelper;

    String appJsBridgeName;

    String fallbackUserAgent;

    ImageView topHintImage;

    private boolean commentModeApplied;

    private static class ScrollStats {
        public String url;

        public int screenCount;

        public float percentage;

        public int maxScrollHeight;

        public int consumed = 0;

        @Override
        public String toString() {
            return "url = " + url + ", screencount = " + screenCount + ", precentage = " + percentage
                    + ", maxscrollheight = " + maxScrollHeight;
        }
    }

    private class DetailViewHolder extends FooterViewHolder {

        public DetailViewHolder(View view) {
            super(view);
        }

        @Override
        protected void bindAll() {
            // Binding does nothing until presenterState exists.
            if(presenterState != null ){
                getArticleState(groupId2,presenterState);
                setFontSize2(presenterState.pageInfo.currentPage);
            }
        }

        @Override
        public void onDetached() {
            super.onDetached();
            // Leaving the window also hides the comment no-network view.
            hideEmptyView();
        }
    }

    void applyTheme() {
        if (!isActive())
            return;

        // Nothing is restyled when the theme has not changed, or while the activity is inactive.
        // nightMode is updated before the presenter is notified.
        final boolean night = appData.isNightMode();
        if (night == nightMode) {
            return;
        }
        nightMode = night;
        presenter.onThemeChanged();

        Resources res = getResources();

        // Refresh-enabled layouts keep a black container in both themes.
        if (isRefreshEnabled()) {
            container.setBackgroundResource(R.color.black);
        } else {
            container.setBackgroundResource(ThemeResolver.getResId(R.color.detail_activity_bg_color, night));
        }

        UIUtils.setViewBackground(bottomBar, ThemeResolver.getResId(R.drawable.detail_tool_bar_bg, night));

        UIUtils.setViewBackground(titleView2, ThemeResolver.getResId(R.drawable.main_tab_badge_bg, night));
        titleView2.setTextColor(res.getColor(ThemeResolver.getResId(R.color.action_comment_text, night)));

        actionText.setTextColor(res.getColorStateList(
                ThemeResolver.getResId(R.color.detail_action_write_comment_text, night)));
        UIUtils.setViewBackground(actionText,
                ThemeResolver.getResId(R.drawable.bg_detail_comment_btn, night));
        commentIcon.setImageResource(ThemeResolver.getResId(R.drawable.ic_action_comment, night));
        animImage.setNightMode(night);
        actionIcon.setImageResource(ThemeResolver.getResId(R.drawable.ic_action_repost, night));

        int colorResId = ThemeResolver.getResId(R.color.detail_title_bar_url, night);
        infoView.setTextColor(res.getColor(colorResId));

        titleBarBackText.setTextColor(res.getColorStateList(
                ThemeResolver.getResId(R.drawable.btn_detail_title_bar_back, night)));
        headerView2.setBackgroundResource(
                ThemeResolver.getResId(R.drawable.detail_bg_titlebar, night));
        contentContainer.setBackgroundResource(
                ThemeResolver.getResId(R.color.detail_divider, night));

        int rid = ThemeResolver.getResId(R.drawable.btn_back, night);
        titleView.setCompoundDrawablesWithIntrinsicBounds(rid, 0, 0, 0);
        int rid2 = ThemeResolver.getResId(R.drawable.btn_more_title_detail, night);
        moreButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, rid2, 0);
        int rid4 = ThemeResolver.getResId(R.drawable.detail_bg_titlebar, night);
        headerView.setBackgroundResource(rid4);

        applyDayMode(night);
    }

    void showDetailPage() {
        if (presenterState == null || presenterState.tipView == null) {
            return;
        }

        // Until the page is ready the tip is kept INVISIBLE rather than GONE, so it keeps its
        // layout space.
        if (!presenterState.pageReady) {
            presenterState.tipView.setVisibility(View.INVISIBLE);
            return;
        }

        Article a = article;
        // The tip is hidden when an article exists and it is either not a web article or a web
        // video type. With no article the tip is shown.
        boolean hidden = a != null && (!a.isWebArticle()
                || (presenterState.webMode ? a.isWebVideoType() : a.isWebVideoType()));

        presenterState.tipView.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void showCommentModeTip() {
        Article a = this.getCurrentItem();

        // The special mode is logged at most once per activity. The flag is set even when the type
        // is neither 1 nor 2, in which case nothing is logged.
        if (!commentModeApplied) {
            commentModeApplied = true;
            String label = "";
            switch (a.getSpecialType()) {
            case 1:
                label = "no_comments_mode";
                break;
            case 2:
                label = "hide_mode";
                break;

            default:
                break;
            }
            if (!StringUtils.isEmpty(label)) {
                logSpecialMode(label, a);
            }
        }
    }

    public String getFromSource() {
        // A non-empty enterFrom always wins. On tab 1, "__all__" maps to "headline" and any other
        // non-empty category is returned as is. An empty category returns enterFrom unchanged.
        // Unknown tabs give "".
        String s = enterFrom;
        if (StringUtils.isEmpty(s)) {
            if (currentTab == 1) {
                if ("__all__".equals(categoryId)) {
                    s = "headline";
                } else if (!StringUtils.isEmpty(categoryId)) {
                    s = categoryId;
                }
            } else if (currentTab == 3) {
                s = "search";
            } else if (currentTab == 4) {
                s = "pgc_list";
            } else if (currentTab == 2) {
                s = "favorite";
            } else {
                s = "";
            }
        }
        return s;
    }

    public String getClickEventName() {
        // Same rules as getFromSource with a "click_" prefix. Tab 1 with category "x" gives
        // "click_x". Unknown tabs return enterFrom unchanged, so the result may be empty or null.
        String s = enterFrom;
        if (StringUtils.isEmpty(s)) {
            if (currentTab == 1) {
                if ("__all__".equals(categoryId)) {
                    s = "click_headline";
                } else if (!StringUtils.isEmpty(categoryId)) {
                    s = "click_" + categoryId;
                }
            } else if (currentTab == 3) {
                s = "click_search";
            } else if (currentTab == 4) {
                s = "click_pgc_list";
            } else if (currentTab == 2) {
                s = "click_favorite";
            }
        }
        return s;
    }


    class ArticleSlot {
        int index;
        ItemInfo commentItem;
    }

    @Override
    public VideoController2 getVideoController() {
        // The controller is created lazily and only once frameLayout exists, so this returns null
        // before that. The shared instance is reused when it is already in use or reuse is
        // enabled. Otherwise a private one is made. Offline mode fixes the player size and keeps
        // the back button and media view visible. The dismiss listener is set in both cases.
        if (videoController == null && frameLayout != null) {
            if (VideoController.inst().isInUse() || appData.isVideoReuseEnabled()) {
                videoController = VideoController.inst();
                VideoController.inst().attach(this,
                        frameLayout, false,
                        isOfflineMode() ? EnumSet.of(MediaViewLayout.CtrlFlag.hideCloseBtn,
                                MediaViewLayout.CtrlFlag.alwayShowBackBtn,
                                MediaViewLayout.CtrlFlag.alwayShowMediaView,
                                MediaViewLayout.CtrlFlag.fixedSize)
                        : null);
            } else {
                videoController = new VideoController(this,
                        frameLayout, false,
                        isOfflineMode() ? EnumSet.of(MediaViewLayout.CtrlFlag.hideCloseBtn,
                                MediaViewLayout.CtrlFlag.alwayShowBackBtn,
                                MediaViewLayout.CtrlFlag.alwayShowMediaView,
                                MediaViewLayout.CtrlFlag.fixedSize)
                        : null);
            }
            ((VideoController) videoController).setDismissListener(videoListener);
        }
        return videoController;
    }

    @Override
    public void onPlayComplete() {

    }

    public void applyDisplayMode() {
        if (presenterState == null) {
            return;
        }

        // When refresh is enabled, content is hidden. The dark mode shows the WebView on black.
        // The light mode creates the renderer before the gallery helper is used. Otherwise the
        // gallery is reset only if a renderer already exists.
        if (isRefreshEnabled()) {
            setContentVisible(false);
            if (isDarkDisplayMode()) {

                UIUtils.setViewVisibility(presenterState.webView, View.VISIBLE);
                container.setBackgroundResource(R.color.black);

                isInfoViewReady(presenterState);

                presenterState.galleryHelper.setMode(true, true);
            } else if (isLightDisplayMode()) {
                ensureRenderer(presenterState);
                presenterState.galleryHelper.setMode(true, false);
            }
        } else {
            if (hasRenderer(presenterState)) {
                presenterState.galleryHelper.setMode(false, false);
            }
        }
    }



    boolean isLightDisplayMode() {
        return (articleLayout & 0x20000) > 0 && articleType == 0;
    }

    boolean isDarkDisplayMode() {
        return (articleLayout & 0x20000) > 0 && articleType == 1;
    }

    /**
     * True exactly when bit 0x20000 of articleLayout is set and articleType is 0 or 1. That is,
     * whenever the light or dark display mode applies. Example: layout 0x20001 with type 1 is the
     * dark mode.
     */
    boolean isRefreshEnabled() {
        if ((articleLayout & 0x20000) > 0
                && (articleType == 1 || articleType == 0)) {
            return true;
        }
        return false;
    }

    public void hideNoNetworkView() {
        if (leftPopupMenu != null) {
            leftPopupMenu.setVisibility(View.GONE);
        }
    }

    public void showNoNetworkView() {
        if (presenterState == null) {
            return;
        }
        if(NetworkUtils.isNetworkAvailable(this)){
            return;
        }

        // The no-network view is attached once and reused on later calls. It is never shown while
        // a network is available.
        if (leftPopupMenu == null) {
            leftPopupMenu = NoDataViewFactory.attach(this, presenterState.noDataContainer,
                    NoDataViewFactory.ImageConfig.create(NoDataViewFactory.ImgType.NOT_NETWORK, 0),
                    NoDataViewFactory.TextConfig.create(getString(R.string.not_network_tip)),
                    NoDataViewFactory.ButtonConfig
                            .create(new NoDataViewFactory.ButtonInfo(
                                    getString(R.string.label_retry),
                                    actionClickListener)));

        }

        UIUtils.setViewVisibility(presenterState.noDataContainer, View.VISIBLE);

        // The dark display mode needs the night button style and a black background whatever the
        // app theme. Other modes restyle from the current theme.
        if (isDarkDisplayMode()) {
            ColorStateList csl = getResources().getColorStateList(
                    R.color.tv_no_data_action_night);
            leftPopupMenu.setButtonStyle(csl, R.drawable.btn_no_data_action_night);
            container.setBackgroundResource(R.color.black);

        } else {
            leftPopupMenu.refreshStyle();
        }
        leftPopupMenu.setVisibility(View.VISIBLE);

        // The article content and bottom area are hidden so only the no-network view remains.
        presenterState.contentView.setVisibility(View.GONE);
        presenterState.bottomView.setVisibility(View.GONE);
    }

    public void hideEmptyView() {
        if (emptyView2 != null) {
            emptyView2.setVisibility(View.GONE);
        }
    }

    public void showEmptyView() {
        if (presenterState == null || presenterState.commentHelper == null ||
                presenterState.commentHelper.getContainer() == null){
            return;
        }

        if (NetworkUtils.isNetworkAvailable(this)) {
            return;
        }

        // Attached once to the comment container. Retry goes through CommentRetryClickListener
        // rather than actionClickListener.
        if (emptyView2 == null) {
            emptyView2 = NoDataViewFactory.attach(this, presenterState.commentHelper.getContainer(),
                    NoDataViewFactory.ImageConfig.create(NoDataViewFactory.ImgType.NOT_NETWORK, 0),
                    NoDataViewFactory.TextConfig.create(getString(R.string.not_network_tip)),
                    NoDataViewFactory.ButtonConfig
                            .create(new NoDataViewFactory.ButtonInfo(
                                    getString(R.string.label_retry),
                                    new CommentRetryClickListener(this))));

        }

        emptyView2.refreshStyle();

        emptyView2.setVisibility(View.VISIBLE);
        // The comment loading indicator is hidden so it does not show alongside the no-network
        // view.
        presenterState.commentHelper.hideLoading();
    }

    void hideLoadingAnimation() {
        if (isViewDestroyed()) {
            return;
        }
        try {
            Animation anim = AnimationUtils.loadAnimation(appContext,
                    android.R.anim.fade_out);
            // The fade-out starts before the view becomes GONE so the animation can play.
            // isLoading is cleared even if loading the animation throws, but not when the view is
            // already destroyed.
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.startAnimation(anim);
                progressBar.setVisibility(View.GONE);
            }
        } catch (Throwable t) {
            // a failed fade-out is ignored
        }

        isLoading = false;
    }

    void hideCustomView() {
        // With no custom view showing, only the stale callback is dropped.
        if (customView == null) {
            customViewCallback = null;
            return;
        }

        try {
            // The frame is hidden and emptied and full screen is left before the WebView callback
            // is told. If any step throws, the remaining steps are skipped and only a log entry is
            // written.
            fullscreenFrame.setVisibility(View.GONE);
            fullscreenFrame.removeView(customView);
            UIUtils.setFullScreen(this, false);
            customView = null;
            customViewCallback.onCustomViewHidden();
        } catch (Throwable t) {
            Logger.e("DetailActivity", "exception in : client_onHideCustomView : "
                    + t.toString());
        }
    }

    void cancelPendingAdRequests() {
        Set<Entry<String, ArticleSlot>> set = adRequests.entrySet();
        Iterator<Entry<String, ArticleSlot>> it = set.iterator();
        while (it.hasNext()) {
            Entry<String, ArticleSlot> s = it.next();
            ArticleSlot slot = s.getValue();
            // Null slots and slots with a negative index are skipped, and only items carrying an
            // ad are cancelled. Entries stay in the map.
            if (slot == null || slot.index < 0) {
                continue;
            }
            ItemInfo item = slot.commentItem;
            if (item != null) {
                AdItem ad = item.adItem;
                if (ad != null) {
                    AdItemManager.getInstance().cancel(ad, item.tag);
                }
            }
        }
    }

    int getNextPageIndex(final DetailPresenter2 state) {
        if (state == null) {
            return -1;
        }
        if (state.pageInfo == null) {
            return -1;
        }
        if (canLoad()) {
            return -1;
        }
        // currentPage must be a valid index into both pageLoaded and pages. A page index is
        // returned only for a page that has content and is not loaded yet. Every other case,
        // including canLoad() being true, yields -1.
        int pageIndex = state.pageInfo.currentPage;
        boolean loaded = state.pageInfo.pageLoaded[pageIndex];
        boolean hasContent = state.pageInfo.pages[pageIndex].hasContent;
        if (!loaded && hasContent) {
            return pageIndex;
        }
        return -1;
    }

    String loadPageUrl(final DetailPresenter2 state, String url, boolean reload) {
        if (state == null) {
            return "";
        }
        // With no network, the no-network view is shown and "" is returned before the WebView is
        // touched. Callers get "" for a null state too, so "" means nothing was loaded.
        if (!NetworkUtils.isNetworkAvailable(appContext)) {
            showNoNetworkView();
            return "";
        }

        logEnterOnce();
        UIUtils.setViewVisibility(state.scrollLayout, View.VISIBLE);
        UIUtils.setViewVisibility(state.webView, View.VISIBLE);
        // Only a reload rewrites the URL and resets the page background. The dark display mode
        // always uses black. A plain load applies the font size directly to the WebView instead.
        if (reload) {
            final boolean isNight = appData.isNightMode();
            final Resources res = this.resources;
            final int color =
                    isDarkDisplayMode() ? R.color.black
                            : ThemeResolver
                            .getResId(themeIndex, isNight);
            state.webView.setBackgroundColor(res.getColor(color));
        }

        // Content, bottom and no-data views are hidden before showDetailPage runs, so the tip
        // visibility is decided against the web page alone.
        state.noDataContainer.setVisibility(View.GONE);
        state.contentView.setVisibility(View.GONE);
        state.bottomView.setVisibility(View.GONE);
        hideNoNetworkView();
        showDetailPage();

        state.webView.setTag(R.id.webview_history_key, null);
        state.webMode = true;

        // Append font size, day mode and image mode to the url.
        if (reload) {
            String font_size = "m";
            if (fontSizeLevel == 1) {
                font_size = "s";
            } else if (fontSizeLevel == 2) {
                font_size = "l";
            } else if (fontSizeLevel == 3) {
                font_size = "xl";
            }

            int loadImages = 1;
            int loadImageMode = appData.getLoadImageMode();
            NetworkUtils.NetworkType type = NetworkUtils.getNetworkType(appContext);
            // Images are turned off when there is no network, or when loadImageMode is 2 and the
            // connection is not Wi-Fi. In every other case tt_image stays 1.
            if (type == NetworkUtils.NetworkType.NONE
                    || (type != NetworkUtils.NetworkType.WIFI && loadImageMode == 2)) {
                loadImages = 0;
            }

            boolean isNightTheme = appData.isNightMode();

            // tt_daymode is the inverse of isNightMode: 1 for the day theme, 0 for night.
            int dayMode = 0;
            if (!isNightTheme) {
                dayMode = 1;
            }

            StringBuilder tempUrl = new StringBuilder(url);
            if (url != null && url.indexOf('#') > 0) {
                tempUrl.append("&");
            } else {
                tempUrl.append("#");
            }
            tempUrl.append("tt_font=").append(font_size);
            tempUrl.append("&tt_daymode=").append(dayMode);
            tempUrl.append("&tt_image=").append(loadImages);
            tempUrl.append("&tt_from=app");
            if (isDarkDisplayMode()) {
                tempUrl.append("&support_gallery=true");
            }

            url = tempUrl.toString();
        } else {
            applyWebViewFontSize(state.webView, fontSizeLevel);
        }
        // The JS-support tag is TRUE only for reloads. A plain load clears it, as it clears both
        // transform tags.
        state.webView.setTag(R.id.webview_support_js, reload ? Boolean.TRUE : null);
        state.webView.setTag(R.id.webview_client_transform_key, null);
        state.webView.setTag(R.id.webview_transform_key, null);
        Map<String, String> headerMap = new HashMap<>();
        // The header value defaults to appJsBridgeName. A web article with hasGroupFlag80 uses
        // fallbackUserAgent instead. Without an article no headers are added and the map stays
        // empty.
        String bc = this.appJsBridgeName;

        if (article != null) {
            if (article.isWebArticle() && article.hasGroupFlag80()) {
                bc = this.fallbackUserAgent;
            }
            ErrorHelper
                    .addHeaders(headerMap, bc, article.wapHeaders);
        }
        ErrorHelper.loadUrl(url, state.webView, headerMap);

        recordVisit(url);
        if (article != null) {
            logArticleView(article);
        }

        onPresenterReady(state);
        // Content-size detection is enabled only after the load has been issued and
        // onPresenterReady has run.
        state.scrollLayout.setEnableDetectContentSizeChange(true);
        return url;
    }

    void setFontSize(int newFontSize) {
        String font = "m";
        if (newFontSize == 1) {
            font = "s";
        } else if (newFontSize == 2) {
            font = "l";
        } else if (newFontSize == 3) {
            font = "xl";
        }
        applyFontSize(font, newFontSize);
    }

    @Override
    public void showMenuPopup(int iconId, int textId) {
        if (isViewDestroyed()) {
            return;
        }
        // A dismissed popup is replaced by a new one. Nothing is shown without a container.
        if (abTestHelper == null || abTestHelper.isDismissed()) {
            abTestHelper = new PopupHelper(this);
        }
        ViewGroup group = container;
        if (group != null) {
            abTestHelper.show(group, iconId, textId);
        }
    }

    @Override
    public void imageBind(long groupId, int index, boolean succeed, boolean fromCache) {
        if(isViewDestroyed()){
            return;
        }
        // Events with a non-positive group id or a negative index are dropped.
        if(groupId > 0 && index >= 0){
            if(Logger.debug()){
                Logger.v("DetailActivity", "onRemoteImageLoaded "+groupId+" "+index+" "+succeed+" "+fromCache);
            }
            DetailPresenter2 state = presenterState;
            if(state != null){
                long currentGroupId = article != null ? article.groupId : groupId2;
                if(Logger.debug()){
                    Logger.v("DetailActivity", "== check image_load_cb " +groupId+" "+index+" "+currentGroupId+" "+state.loadedGroupId);
                }
                // The callback reaches the page only in web mode and only for the group on screen.
                // That is the article's groupId, or groupId2 when there is no article. Image index
                // 3 loaded from network becomes "javascript:image_load_cb(3, true, false)".
                if(currentGroupId == groupId && state.webMode){
                    StringBuilder sb = new StringBuilder();
                    sb.append("javascript:image_load_cb(");
                    sb.append(index);
                    sb.append(", ");
                    sb.append(succeed?"true":"false");
                    sb.append(", ");
                    sb.append(fromCache?"true":"false");
                    sb.append(")");
                    String js = sb.toString();
                    WebViewUtils.loadUrl(state.webView,js);
                }
            }
        }
    }

    public void onPictureEvent(Context context, String prefix) {
        if (hasRenderer(presenterState)) {
            presenterState.galleryHelper.onEvent(prefix);
        }
    }

    @Override
    public void handleMsg(final Message msg) {
        if (!isViewValid()) {
            return;
        }
        // The presenter gets the first chance at every message. Only messages it does not consume
        // reach the switch below.
        if (presenter != null) {
            if(presenter.handleMsg(msg)){
                return;
            }
        }

        final boolean night = appData.isNightMode();
        boolean isTrue = false;
        switch (msg.what) {
            case 14:
                hideLoadingAnimation();
                return;

            case 15:
                resetForArticle((Article) msg.obj);
                return;

            case 16:
                // An arg1 of 0 is ignored, so a page is bound only for a non-zero value.
                if (msg.arg1 != 0) {
                    bindWebPage(msg.arg1,presenterState);
                }
                return;

            // 1003 and 1004 are the only codes that fall through to comment handling. 1003 passes
            // true and 1004 passes false. Every other code returns inside the switch.
            case 1003:
                isTrue = true;
                break;
            case 1004:
                break;

            case 10001:
                showMenuPopup(ThemeResolver.getResId(R.drawable.doneicon_popup_textpage, night),
                        R.string.toast_report_ok);
                return;
            case 10002:
                showMenuPopup(ThemeResolver.getResId(R.drawable.close_popup_textpage, night),
                        R.string.toast_report_fail);
                return;

            case 10011:
                // Network loads of the page are blocked only while the activity is not active. A
                // failure to change the setting is ignored.
                if (!isActive() && presenterState != null) {
                    try {
                        presenterState.webView.getSettings().setBlockNetworkLoads(true);
                    } catch (Exception e) {
                    }
                }
                return;

            default:
                return;
        }
        if (msg.obj instanceof CommentRequest) {
            onCommentLoaded((CommentRequest) msg.obj, isTrue);
        }
    }

}
