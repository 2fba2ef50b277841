package com.ss.android.article.base.feature.share;

import android.app.Activity;
import android.app.Dialog;

import com.ss.android.article.base.feature.app.jsbridge.JsBridge;
import com.ss.android.article.base.feature.article.Article;
import com.ss.android.article.base.feature.detail.model.ArticleInfo;
import com.ss.android.article.base.feature.detail.presenter.DetailPresenterCallback;
import com.ss.android.article.base.ui.BaseActionDialog;
import com.ss.android.sdk.ArticleItem;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * The share actions of the detail page and of the feed's rows: like {@link ShareActionHelper},
 * and it keeps the dialog it opened last so that the page can close it.
 */
public class ShareDispatcher extends ShareActionHelper {

    protected final Object actionHelper;
    protected final Object authHelper;
    protected final Object presenter;
    private WeakReference<Dialog> dialogRef;
    private long adId;
    private String categoryId;
    private String eventTag = "detail_share";
    private JSONObject extra;
    private JsBridge pageBridge;
    private Object commentLoader;

    /**
     * actionHelper runs the item actions, authHelper the logins a share needs, presenter is the
     * page's presenter; source tells where the shares come from (200 detail, 201 feed).
     */
    public ShareDispatcher(Activity activity, Object actionHelper, Object authHelper, Object presenter, int source) {
        super(activity, source);
        this.actionHelper = actionHelper;
        this.authHelper = authHelper;
        this.presenter = presenter;
    }

    @Override
    protected BaseActionDialog showDialog(ArticleItem item, BaseActionDialog.DisplayMode mode, String eventTag) {
        BaseActionDialog dialog = super.showDialog(item, mode, eventTag);
        if (dialog != null) {
            dialogRef = new WeakReference<Dialog>(dialog);
        }
        return dialog;
    }

    /** The share mode of the page (200 article, 208 light page): the dialog's source. */
    public void setShareMode(int shareMode) {
        setSource(shareMode);
    }

    /** The bridge of the page's web view: the page is told of each share. */
    public void setWeixinHelper(JsBridge bridge) {
        pageBridge = bridge;
    }

    /** The page's comment loader (a share may also post a comment through it). */
    public void setCommentLoader(Object loader) {
        commentLoader = loader;
    }

    /** Told when a share changed what the page shows. */
    public void setShareListener(ShareEventCallback listener) {
        setShareCallback(listener);
    }

    /** The event tag the shares are logged under. */
    public void setLogger(String eventTag) {
        if (eventTag != null) {
            this.eventTag = eventTag;
        }
    }

    /** Extra data logged with the shares. */
    public void setExtra(JSONObject extra) {
        this.extra = extra;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
        setCategory(categoryId);
    }

    /** Opens the share dialog of the article; adId is the ad the page came from (0: none). */
    public void shareArticle(Article article, long adId, boolean withFavor) {
        this.adId = adId;
        showDialog(article, withFavor ? BaseActionDialog.DisplayMode.SHARE
                : BaseActionDialog.DisplayMode.SHARE_VIDEO_DETAIL, eventTag);
    }

    /** The same, for a page whose detail info (info) is loaded. */
    public void shareArticle(Article article, ArticleInfo info, long adId) {
        shareArticle(article, adId, true);
    }

    /** The same; withFavor false for videos (their dialog has no favourite). */
    public void shareArticle(Article article, ArticleInfo info, long adId, boolean withFavor) {
        this.adId = adId;
        showDialog(article, withFavor ? BaseActionDialog.DisplayMode.SHARE
                : BaseActionDialog.DisplayMode.SHARE_VIDEO_DETAIL, eventTag);
    }

    /** The same, logged with the page's category. */
    public void shareArticleWithCategory(Article article, ArticleInfo info, long adId) {
        setCategory(categoryId);
        shareArticle(article, info, adId);
    }

    /** Opens the more dialog (all actions) for the page's article, or for the one shared last. */
    public void showMoreDialog(String eventTag) {
        ArticleItem item = activity instanceof DetailPresenterCallback
                ? ((DetailPresenterCallback) activity).getCurrentItem() : null;
        showDialog(item != null ? item : currentItem, BaseActionDialog.DisplayMode.DETAIL_ALL, eventTag);
    }

    @Override
    protected void shareToWeixin(ArticleItem item, int scene) {
        WeixinShareHelper helper = WeixinShareHelper.getInstance(activity);
        helper.clearState();
        if (extra != null) {
            helper.setExtraJson(extra);
        }
        if (adId > 0) {
            helper.setSourceId(adId);
        }
        helper.share(item, scene);
        onShared(item, scene == 0 ? "weixin" : "weixin_moments");
    }

    @Override
    protected void onShared(ArticleItem item, String platform) {
        super.onShared(item, platform);
        if (pageBridge != null) {
            JSONObject params = new JSONObject();
            try {
                params.put("platform", platform);
                params.put("group_id", item.groupId);
            } catch (Exception e) {
                params = null;
            }
            pageBridge.sendEvent("share", params);
        }
    }

    /** The dialog opened last, held weakly (null before any). */
    public WeakReference<Dialog> getDialogRef() {
        return dialogRef;
    }
}
