/*
 * Builds and sends WeChat share requests for several content types (articles, essays, forums,
 * media entries and updates) through one shared, process-wide instance. A caller sets per-share
 * options (share type, source id, listener, extra JSON, own-content flag) and then calls share,
 * which makes sure a registered WeChat API handle exists, lets a type-specific method fill the
 * instance fields (title, content, URL, thumbnail, deep-link JSON), and then sends from those
 * fields. Each type-specific method also leaves a ShareEvent in the static pendingShare. Because
 * those fields persist between calls, clearState resets them between shares.
 */
package com.ss.android.article.base.feature.share;

import android.content.Context;
import android.text.TextUtils;

import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.article.Article;
import com.ss.android.article.base.feature.article.Essay;
import com.ss.android.article.base.feature.forum.model.ForumItem;
import com.ss.android.article.base.feature.subscribe.model.EntryItem;
import com.ss.android.article.base.feature.update.model.UpdateItem;
import com.ss.android.article.base.utils.ImageConverter;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.ReflectUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.newmedia.ErrorHelper;
import com.ss.android.newmedia.data.ImageInfo;
import com.ss.android.sdk.app.DiggActionManager;
import com.ss.android.topic.share.ShareImageHelper;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinShareHelper {

    private static final String TAG = "WeixinShareHelper";
    /**
     * Filled lazily by loadWxApiClass; stays null if the class cannot be loaded, and each later
     * load attempt retries.
     */
    public static Class<?> wxApiClass = null;
    /**
     * Replaced by every type-specific share method just before sending; nothing in this class
     * reads it back.
     */
    public static ShareEvent pendingShare;

    private static WeixinShareHelper instance;
    private static final Object instanceLock = new Object();

    /**
     * Always the application context, taken from the first getInstance call.
     */
    private Context context;
    private IWXAPI wxApi;
    private ArticleAppData appConfig;
    private DiggActionManager listener;
    private long sourceId;
    private int shareType;
    private String shareUrl;
    private String thumbUrl = "";
    private String shareTitle;
    private String shareContent;
    /**
     * When false and the scene is not a chat session, buildMessage uses the description as the
     * title.
     */
    private boolean useArticleTitle;
    private String extInfo;
    private JSONObject extraJson;
    /**
     * Passed to ShareImageHelper when fetching thumbnail bytes; only shareArticle sets it to a
     * computed value.
     */
    private boolean hasMedia;
    private boolean isMyContent;

    // 时间间隔
    private static final long SHARE_TIME_INTERVAL = 30 * 60 * 1000;
    // 上次注册时间
    private long lastRegisterTime = 0;

    /**
     * Byte limits applied by truncateToBytes in buildMessage; they are public statics, so changes
     * affect all later shares.
     */
    public static int titleMaxBytes = 500;
    public static int descMaxBytes = 1000;
    public static int imageMaxBytes = 32 * 1024;

    private WeixinShareHelper(Context context) {
        appConfig = ArticleAppData.getInstance();
        useArticleTitle = true;
        // Keeping the application context means the singleton does not hold on to whichever
        // component first asked for it.
        this.context = context.getApplicationContext();
    }

    /**
     * Lazily creates the single instance under instanceLock. The context argument of later calls
     * is ignored once the instance exists.
     */
    public static WeixinShareHelper getInstance(Context context) {
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new WeixinShareHelper(context);
            }
        }
        return instance;
    }

    /**
     * Turns the current field values into a message. Title and description are cut to their byte
     * limits, and either one falls back to the app name when empty. For example, an essay shared
     * to a non-session scene ends up with its truncated content as both title and description.
     */
    private WXMediaMessage buildMessage(WXMediaMessage.IMediaObject mediaObject,
                                        int scene) {
        if (mediaObject == null) {
            Logger.w(TAG, "mediaObject is null");
            return null;
        }
        WXMediaMessage msg = new WXMediaMessage();
        // The thumbnail comes from thumbUrl and hasMedia, so the type-specific method must run
        // before this.
        attachThumbnail(msg);
        // 截断title和content长度, 需要按照字节截断
        String subtitle = truncateToBytes(shareTitle, titleMaxBytes);
        String subcontent = truncateToBytes(shareContent, descMaxBytes);

        msg.mediaObject = mediaObject;
        msg.title = TextUtils.isEmpty(subtitle) ? context.getString(R.string.app_name) : subtitle;
        msg.description = TextUtils.isEmpty(subcontent) ? context.getString(R.string.app_name) : subcontent;

        // Outside a chat session, non-article shares use the content as title
        if (scene != SendMessageToWX.Req.WXSceneSession && !useArticleTitle) {
            msg.title = msg.description;
        }
        return msg;
    }

    /**
     * Large image first, then middle image, then the first list image. Returns null when none
     * yields a URL.
     */
    private String getArticleThumbUrl(Article article) {
        String text = null;
        if (article != null) {
            if (article.largeImage != null)
                text = ImageConverter.getImageUrl(article.largeImage); // 取大图
            if (StringUtils.isEmpty(text) && article.middleImage != null)
                text = ImageConverter.getImageUrl(article.middleImage);
            if (StringUtils.isEmpty(text) && article.imageList != null && article.imageList.size() > 0)
                text = ImageConverter.getImageUrl(article.imageList.get(0));
        }
        return text;
    }

    /**
     * 按字节截断字符串
     */
    public static String truncateToBytes(String s, int bytes) {
        String subStr = "";
        if (!StringUtils.isEmpty(s) && bytes > 0) {
            int bLen = s.getBytes().length;
            if (bLen > bytes) {
                int len = s.length();
                while (bLen > bytes) {
                    len = len / 2;
                    bLen = s.substring(0, len).getBytes().length;
                }
                int i;
                // The empty loop body is intended; the loop only advances i to the first prefix
                // that no longer fits, or to len * 2.
                for (i = len; i < len * 2 && s.substring(0, i).getBytes().length <= bytes; i++) {
                }
                subStr = s.substring(0, i - 1);
            } else {
                subStr = s;
            }
        }
        return subStr;
    }

    /**
     * Fills all share fields from the article and marks it as media when it has a video id or
     * video. Unlike the other types, it keeps the article title in non-session scenes.
     */
    private void shareArticle(Article article, int scene, DiggActionManager diggListener) {
        if (article == null) {
            Logger.w(TAG, "shareArticle article is null");
            return;
        }
        this.hasMedia = !StringUtils.isEmpty(article.videoId) || article.hasVideo();
        this.useArticleTitle = true;

        // Fill basic info.
        shareTitle = article.title;
        if (!StringUtils.isEmpty(article.mediaName)) {
            // With a media name, the title becomes the name in brackets followed by the article
            // title.
            shareTitle = "\u3010" + article.mediaName + "\u3011" + shareTitle;
        }
        shareUrl = article.getShareUrl("weixin", "weixin");
        shareContent = article.abstractText;
        thumbUrl = getArticleThumbUrl(article);

        // extInfo carries a local detail deep link; it is only sent when buildMediaObject picks
        // the extended app object.
        JSONObject jsonObj = new JSONObject();
        try {
            UrlBuilder builder = new UrlBuilder("sslocal://detail");
            builder.addParam("groupid", article.groupId);
            builder.addParam("item_id", article.itemId);
            builder.addParam("aggr_type", article.aggrType);
            builder.addParam("gd_label", "weixin_app_message");
            jsonObj.put("localUrl", builder.build());

        } catch (JSONException e) {
            Logger.w(TAG, "create Json execption" + e.toString());
        }
        extInfo = jsonObj.toString();

        if (diggListener != null) {
            // Reports the share to the listener with action code 11 and the current sourceId.
            diggListener.onShareAction(11, article, sourceId);
        }
        long timeStamp = System.currentTimeMillis();
        // Uses the shareType field, so a value left by setShareType or by shareUpdate applies
        // here.
        ShareEvent s = new ShareEvent(shareType, scene);
        s.article = article;
        s.title = article.title;
        s.sourceId = sourceId;
        s.groupId = article.groupId;
        s.itemId = article.itemId;
        s.aggrType = article.aggrType;
        s.timestamp = String.valueOf(timeStamp);
        s.extraJson = extraJson;
        pendingShare = s;
    }

    /**
     * Uses the app name as the title and the essay text as the content. thumbUrl and hasMedia are
     * left as they were, so the thumbnail depends on earlier state unless clearState ran first.
     */
    private void shareEssay(Essay essay, int scene, DiggActionManager diggListener) {
        if (essay == null) {
            Logger.w(TAG, "shareEssay essay is null");
            return;
        }
        this.useArticleTitle = false;

        // Fill basic info.
        shareTitle = context.getString(R.string.app_name);
        shareContent = essay.content;
        shareUrl = essay.getShareUrl("weixin", "weixin");

        JSONObject jsonObj = new JSONObject();
        try {
            UrlBuilder builder = new UrlBuilder("sslocal://essay_detail");
            builder.addParam("groupid", essay.groupId);
            builder.addParam("gd_label", "weixin_app_message");
            jsonObj.put("localUrl", builder.build());

        } catch (JSONException e) {
            Logger.d(TAG, "essay exchange json err" + e.toString());
        }
        extInfo = jsonObj.toString();

        if (diggListener != null) {
            diggListener.onShareAction(11, essay);
        }
        ShareEvent s = new ShareEvent(shareType, scene);
        s.groupId = essay.groupId;
        s.extraJson = extraJson;
        pendingShare = s;
    }

    /**
     * Falls back to the app name when the forum has no name; the forum avatar becomes the
     * thumbnail.
     */
    private void shareForum(ForumItem forumItem, int scene) {
        if (forumItem == null) {
            Logger.w(TAG, "shareForum forumItem is null");
            return;
        }
        this.useArticleTitle = false;

        // Fill Basic info.
        shareTitle = StringUtils.isEmpty(forumItem.name) ? context.getString(R.string.app_name)
                : forumItem.name;
        shareContent = forumItem.description;
        shareUrl = forumItem.shareUrl;
        thumbUrl = forumItem.avatarUrl;

        JSONObject jsonObject = new JSONObject();
        try {
            UrlBuilder builder = new UrlBuilder("sslocal://forum");
            builder.addParam("id", forumItem.id);
            builder.addParam("gd_label", "weixin_app_message");
            jsonObject.put("localUrl", builder.build());

        } catch (Throwable e) {
            Logger.w(TAG, "forum exchange json err " + e);
        }
        extInfo = jsonObject.toString();

        // The event type is fixed at 202 for forums, regardless of the shareType field.
        ShareEvent s = new ShareEvent(202, scene);
        s.forumId = forumItem.id;
        s.extraJson = extraJson;

        pendingShare = s;
    }

    /**
     * The content is built from a format resource chosen by isMyContent, filled with the entry
     * name, description and share URL in that order; a null value is passed through to
     * String.format as is.
     */
    private void shareEntry(EntryItem entryItem, int scene) {
        if (entryItem == null) {
            Logger.w(TAG, "shareEntryItem entryItem is null");
            return;
        }
        this.useArticleTitle = false;

        // Fill Basic info.
        shareTitle = context.getString(R.string.app_name);
        String entryName = null;
        if (entryItem.mName != null) {
            entryName = entryItem.mName;
        }
        String entryDesc = null;
        if (entryItem.mDescription != null) {
            entryDesc = entryItem.mDescription;
        }
        String entryUrl = null;
        if (entryItem.mShareUrl != null) {
            entryUrl = entryItem.mShareUrl;
        }
        shareContent = String.format(isMyContent ?
                context.getString(R.string.pgc_share_my_content_fmt) : context.getString(R.string.pgc_share_other_content_fmt),
                entryName, entryDesc, entryUrl);
        shareUrl = entryItem.mShareUrl;
        thumbUrl = entryItem.mIconUrl;

        JSONObject jsonObject = new JSONObject();
        try {
            UrlBuilder builder = new UrlBuilder("sslocal://media_account");
            // The same entry id is sent under both entry_id and media_id.
            builder.addParam("entry_id", entryItem.mId);
            builder.addParam("media_id", entryItem.mId);
            builder.addParam("gd_label", "weixin_app_message");
            jsonObject.put("localUrl", builder.build());

        } catch (JSONException e) {
            if (Logger.debug()) {
                Logger.d(TAG, "entryItem exchange json err" + e.toString());
            }
        }
        extInfo = jsonObject.toString();

        // The event type is fixed at 205 for entries.
        ShareEvent s = new ShareEvent(205, scene);
        s.entryId = entryItem.mId;
        s.extraJson = extraJson;
        pendingShare = s;
    }

    /**
     * Updates of type 200 or 201 take the forum name as the title and prefix the content with the
     * poster's name; other types use the poster's name as the title. Either way, missing parts
     * fall back to the app name.
     */
    private void shareUpdate(UpdateItem updateItem, int scene) {
        if (updateItem == null) {
            Logger.w(TAG, "shareUpdateItem updateItem is null");
            return;
        }

        // Fill Basic info.
        if (updateItem.type == 200 || updateItem.type == 201) {
            shareTitle = updateItem.forum == null ? context.getString(R.string.app_name) : updateItem.forum.name;
            String sNameForComment = updateItem.user == null ? context.getString(R.string.app_name) : updateItem.user.name;
            shareContent = updateItem.content == null ? context.getString(R.string.app_name) :
                    (sNameForComment + ": " + updateItem.content);
            // This overwrites the shareType field itself, so the value carries over to later
            // shares until setShareType or clearState changes it.
            shareType = 204;
        } else {
            shareTitle = updateItem.user == null ? context.getString(R.string.app_name) : updateItem.user.name;
            shareContent = updateItem.content == null ? context.getString(R.string.app_name) : updateItem.content;
            shareType = 203;
        }
        shareUrl = updateItem.shareUrl;
        useArticleTitle = false;

        // Use the first cell image, then the group's thumbnail, last the user's avatar.
        ImageInfo imgInfo = null;
        if (updateItem.imageList != null && updateItem.imageList.size() > 0) {
            imgInfo = updateItem.imageList.get(0);
        }
        if (imgInfo == null && updateItem.group != null && !StringUtils.isEmpty(updateItem.group.thumbUrl)) {
            imgInfo = new ImageInfo(updateItem.group.thumbUrl, null);
        }
        if (imgInfo == null) {
            // With no user, this builds an ImageInfo with a null URL, and the resulting thumbUrl
            // comes from ImageConverter for that case.
            imgInfo = new ImageInfo(updateItem.user != null ? updateItem.user.avatarUrl : null, null);
        }
        thumbUrl = ImageConverter.getImageUrl(imgInfo);

        JSONObject jsonObj = new JSONObject();
        try {
            UrlBuilder builder = new UrlBuilder("sslocal://talk");
            builder.addParam("id", updateItem.id);
            builder.addParam("gd_label", "weixin_app_message");
            jsonObj.put("localUrl", builder.build());

        } catch (JSONException e) {
            Logger.w(TAG, "updateItem exchange json err" + e.toString());
        }
        extInfo = jsonObj.toString();

        ShareEvent s = new ShareEvent(shareType, scene);
        s.updateId = updateItem.id;
        s.extraJson = extraJson;
        if (updateItem.forum != null)
            s.forumId = updateItem.forum.id;
        pendingShare = s;
    }

    /**
     * Uses the bytes from ShareImageHelper when available. Otherwise it logs an event with the
     * failing URL and lets ErrorHelper set the bundled share icon.
     */
    private void attachThumbnail(WXMediaMessage msg) {
        if (msg == null) {
            Logger.w(TAG, "addImage msg is null");
            return;
        }
        byte[] imgContent = ShareImageHelper.getThumbBytes(thumbUrl, hasMedia);
        if (null == imgContent) {
            try {
                EventLogger.onEvent(context, "ImageUtils", "getCachedImageBytes", 0, 0, new JSONObject().put("image_url", thumbUrl));
            } catch (JSONException e) {}
            ErrorHelper.setDefaultThumb(context, msg, R.drawable.share_icon);
        } else {
            msg.thumbData = imgContent;
        }
    }

    /**
     * According to scene, return event tag.
     */
    public static String getEventTag(int scene) {
        // Any scene other than a chat session maps to the moments tag.
        return (scene == SendMessageToWX.Req.WXSceneSession ? "share_weixin" : "share_weixin_moments");
    }

    public static void loadWxApiClass() {
        // Locks on the class so concurrent callers load the class at most once; a load failure is
        // swallowed and leaves wxApiClass null.
        synchronized (WeixinShareHelper.class) {
            // load wechat api
            if (wxApiClass == null) {
                try {
                    wxApiClass = Class.forName("com.tencent.mm.sdk.openapi.WXApiImplComm");
                } catch (Throwable t) {
                }
            }
        }
    }

    /**
     * Requires wxApi to be non-null, which share checks before reaching here. The transaction is
     * the current time in milliseconds.
     */
    private void sendToWeixin(int scene) {
        WXMediaMessage message = null;

        WXMediaMessage.IMediaObject mediaObject = buildMediaObject(scene);
        if (mediaObject == null)
            return;
        message = buildMessage(mediaObject, scene);

        SendMessageToWX.Req req = new com.tencent.mm.sdk.modelmsg.SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.scene = scene;
        req.message = message;

        wxApi.sendReq(req);
    }

    private WXMediaMessage.IMediaObject buildMediaObject(int scene) {
        WXMediaMessage.IMediaObject mediaObject;
        // Chat sessions get the app-extension object carrying extInfo when the app setting allows
        // it. All other cases get a web page pointing at shareUrl.
        if (scene == SendMessageToWX.Req.WXSceneSession) {
            if(ArticleAppData.getInstance().isSharedExtendedObjectEnabled()){
                mediaObject = new WXAppExtendObject();
                ((WXAppExtendObject)mediaObject).extInfo = extInfo;
            }else{
                mediaObject = new WXWebpageObject();
                ((WXWebpageObject)mediaObject).webpageUrl = shareUrl;
            }
        } else {
            mediaObject = new WXWebpageObject();
            ((WXWebpageObject)mediaObject).webpageUrl = shareUrl;
        }
        return mediaObject;
    }

    /**
     * Returns true when nothing has been recorded yet or at least 30 minutes have passed since
     * lastRegisterTime. Otherwise it stamps the current time and returns false, which lets
     * isWeixinReady reuse the existing handle.
     */
    private boolean checkShareInterval() {
        if (lastRegisterTime == 0
                || (System.currentTimeMillis() - lastRegisterTime >= SHARE_TIME_INTERVAL)) {
            return true;
        }
        lastRegisterTime = System.currentTimeMillis();
        return false;
    }

    /**
     * Calls WXApiImplComm.validateAppSignatureForPackage by reflection for the WeChat package and
     * turns the outcome into one of four fixed messages, used only in the diagnostic event.
     */
    private String validateSignature() {
        loadWxApiClass();
        String result = "cannot get WXApiImplComm class";
        if (wxApiClass != null) {
            Object success = ReflectUtils.invokeMethod(wxApiClass, "validateAppSignatureForPackage", new Class[]{Context.class, String.class, boolean.class}, new Object[]{context, "com.tencent.mm", Boolean.valueOf(true)}, new Object[0]);
            if (success instanceof Boolean) {
                result = (Boolean)success ? "validateAppSignature success" : "validateAppSignature failure";
            } else {
                result = "validateAppSignatureForPackage doesnot return boolean type";
            }
        }
        return result;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setSourceId(long sourceId) {
        this.sourceId = sourceId;
    }

    public void setListener(DiggActionManager listener) {
        this.listener = listener;
    }

    /**
     * The order matters: isWeixinReady may create or drop wxApi, so the null checks come after it.
     * The matching type method fills the fields, and sendToWeixin then reads them. An object of
     * none of the handled types still reaches sendToWeixin with whatever fields are already set.
     */
    public void share(Object o, int scene) {
        if (context == null)
            return;
        if (!isWeixinReady()) {
            // Shows a toast and stops when no registered API handle could be obtained.
            ViewUtils.showToast(context, R.drawable.close_popup_textpage, R.string.toast_weixin_not_install);
            return;
        }
        if (o == null || wxApi == null || appConfig == null) {
            Logger.w(TAG, "share weixin init parameters is null");
            return;
        }

        if (o instanceof Article)
            shareArticle((Article)o, scene, listener);
        else if (o instanceof ForumItem)
            shareForum((ForumItem)o, scene);
        else if (o instanceof UpdateItem)
            shareUpdate((UpdateItem) o, scene);
        else if (o instanceof EntryItem)
            shareEntry((EntryItem) o, scene);
        else if (o instanceof Essay)
            shareEssay((Essay) o, scene, listener);

        this.sendToWeixin(scene);
    }

    public void setExtraJson(JSONObject extraJson) {
        this.extraJson = extraJson;
    }

    public void setMyContent(boolean myContent) {
        isMyContent = myContent;
    }

    /**
     * Reuses the current handle unless checkShareInterval asks for a refresh. Otherwise it creates
     * a new handle with the id from appConfig.keyHasFollowForum() and registers it; a failed
     * registration sets wxApi to null.
     */
    public boolean isWeixinReady() {
        if (wxApi != null && !checkShareInterval()) // 没有到时间间隔不需要刷新
            return true;

        boolean isRegisterOK = false;
        // An empty id skips creation entirely, so wxApi keeps its previous value, which may be
        // null.
        final String wx_app_id = appConfig.keyHasFollowForum();
        if (!StringUtils.isEmpty(wx_app_id)) {
            long t1 = System.currentTimeMillis();
            wxApi = WXAPIFactory.createWXAPI(context, wx_app_id, true);
            isRegisterOK = wxApi.registerApp(wx_app_id);
            if (!isRegisterOK) {
                wxApi = null;
            }
            long diff =  System.currentTimeMillis() - t1;
            Logger.d(TAG, "init Wx: " + diff);
        }

        // When no handle is available, it logs an event with the signature check result, the
        // register result, the signature hash and the app id to help diagnose the failure.
        boolean is_wx_avaliable = wxApi != null;
        // 微信不可用则进行监控
        if (!is_wx_avaliable) {
            String signature_hash = AppLog.getSignatureHash(context);
            String validateSignatureResult = validateSignature();
            String wx_signature = "signature_hash " + signature_hash;
            if (signature_hash == null) {
                wx_signature = "failed_to_get_signature_hash";
            }
            JSONObject json = new JSONObject();
            try {
                json.put("validateAppSignatureResult", validateSignatureResult);
                json.put("registerResult", isRegisterOK);
                json.put("signatureHash", wx_signature);
                json.put("wxAppId", wx_app_id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            EventLogger.onEvent(context, "weixin_share", "wei_share_check", 0, 0, json);
        }
        return is_wx_avaliable;
    }

    /**
     * Resets every per-share field and option, but not wxApi, lastRegisterTime or pendingShare.
     * useArticleTitle becomes false here, while the constructor starts it as true.
     */
    public void clearState() {
        this.sourceId = 0;
        this.shareType = 0;
        this.extraJson = null;
        this.listener = null;
        this.isMyContent = false;

        hasMedia = false;
        useArticleTitle = false;
        shareTitle = null;
        shareContent = null;
        shareUrl = null;
        thumbUrl = null;
        extInfo = null;
    }
}
