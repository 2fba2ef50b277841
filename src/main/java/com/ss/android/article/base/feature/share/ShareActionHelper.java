/*
 * Opens an action dialog for an item and carries out whichever action the user taps in it. share
 * and showPreferencesDialog open the dialog in different modes through showDialog, which stores
 * the item in currentItem. The dialog then calls onActionClick, which maps the tapped action's
 * index to a handler that works on that stored item. Each share handler ends in onShared, which
 * logs the platform with the item's group id and source and then notifies the callback. Subclasses
 * override showDialog, shareToWeixin and onShared to add their own steps. A favourite toggle
 * changes the item at once and posts the change on a background thread.
 */
package com.ss.android.article.base.feature.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.article.base.feature.article.Article;
import com.ss.android.article.base.feature.article.ArticleInfo;
import com.ss.android.article.base.feature.pgc.PgcActivity;
import com.ss.android.article.base.feature.user.social.ReportActivity;
import com.ss.android.article.base.ui.ActionClickListener;
import com.ss.android.article.base.ui.BaseActionDialog;
import com.ss.android.common.callback.AppEventLogger;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.http.legacy.params.RequestParam;
import com.ss.android.newmedia.BaseAppData;
import com.ss.android.sdk.ArticleItem;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Shares an item and runs the actions of its action dialog: WeChat (session and timeline), the
 * system share sheet for the other targets, copying the link, favourite, night mode and font size.
 */
public class ShareActionHelper implements ActionClickListener {

    /**
     * Endpoint that receives the repin and unrepin actions posted by toggleFavor.
     */
    static final String ITEM_ACTION_URL = Constants.url("/2/data/item_action/");

    protected final Activity activity;
    /**
     * Passed to each dialog and logged with each share event; subclasses change it through
     * setSource.
     */
    protected int source;
    protected String category;
    protected ShareEventCallback callback;
    /**
     * The item of the dialog opened last; onActionClick acts on this item, not on anything the
     * dialog passes back.
     */
    protected ArticleItem currentItem;

    public ShareActionHelper(Activity activity, int source) {
        this.activity = activity;
        this.source = source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setShareCallback(ShareEventCallback callback) {
        this.callback = callback;
    }

    /** Opens the share dialog of the item. */
    public void share(ArticleItem item) {
        showDialog(item, BaseActionDialog.DisplayMode.SHARE, "share");
    }

    /** Opens the dialog of the item's preferences (favourite, night mode, font, report, shares). */
    public void showPreferencesDialog(ArticleItem item) {
        showDialog(item, BaseActionDialog.DisplayMode.DETAIL_ALL, "detail_more");
    }

    protected BaseActionDialog showDialog(ArticleItem item, BaseActionDialog.DisplayMode mode, String eventTag) {
        // A finishing activity cannot show a dialog; returning null tells subclasses there is no
        // dialog to keep.
        if (item == null || activity == null || activity.isFinishing()) {
            return null;
        }
        currentItem = item;
        // WeChat and report are offered on every dialog; hasFavor is added only when one of the
        // item's three favourite flags is set.
        EnumSet<BaseActionDialog.CtrlFlag> flags = EnumSet.of(BaseActionDialog.CtrlFlag.hasWeixin,
                BaseActionDialog.CtrlFlag.hasReport);
        if (item.userFavorite || item.userRepin || item.favorited) {
            flags.add(BaseActionDialog.CtrlFlag.hasFavor);
        }
        BaseActionDialog dialog = new BaseActionDialog(activity, this, source, eventTag, mode, flags);
        // Only articles give the dialog their article data and media info; other items are shown
        // without them.
        if (item instanceof Article) {
            dialog.setArticle((Article) item);
            dialog.setExtraInfo(((Article) item).mediaInfo);
        }
        dialog.show();
        return dialog;
    }

    @Override
    public boolean onActionClick(BaseActionDialog.ShareItem shareItem, View view, BaseActionDialog dialog) {
        ArticleItem item = currentItem;
        if (shareItem == null || item == null) {
            return false;
        }
        // The tapped item carries the ordinal of an Action, and an index outside the enum is
        // rejected instead of indexing past the array.
        BaseActionDialog.Action[] actions = BaseActionDialog.Action.values();
        if (shareItem.actionIndex < 0 || shareItem.actionIndex >= actions.length) {
            return false;
        }
        // True marks the tap as handled; actions without a case here return false.
        switch (actions[shareItem.actionIndex]) {
            case wx:
                shareToWeixin(item, 0);
                return true;
            case wxtimeline:
                shareToWeixin(item, 1);
                return true;
            // These targets, QQ and Weibo among them, all go through the system share sheet.
            case qq:
            case qzone:
            case weibo:
            case txwb:
            case message:
            case mail:
            case link:
            case text:
                shareBySystem(item);
                return true;
            case copy_link:
                copyLink(item);
                return true;
            case favor:
                // Passing true makes the toggle log the change and notify the callback, as for a
                // direct user tap.
                toggleFavor(item, true);
                return true;
            case theme:
                ArticleAppData app = ArticleAppData.getInstance();
                // Flips night mode from its current state, so two taps bring back the original
                // mode.
                app.setNightMode(!app.isNightModeToggled());
                AppEventLogger.logEvent(BaseAppData.settingKey9);
                return true;
            case display:
                showFontSizeDialog();
                return true;
            case pgc:
                // The media id comes from the ArticleInfo carried in the tapped action's tag.
                PgcActivity.launchWithSource(activity, ((ArticleInfo) shareItem.tag).mediaId, "detail_more");
                return true;
            case report:
                // Video articles are reported with type 4, and every other item with 0.
                ReportActivity.startForPost(activity, item, 0L, item instanceof Article && ((Article) item).hasVideo() ? 4 : 0);
                return true;
            default:
                return false;
        }
    }

    /**
     * Offers the font sizes (R.array.fontsize_choices: small, middle, big, extra large, stored as
     * 1, 0, 2, 3, so the position of a stored size is sizes[size]); the chosen one is stored and
     * the open pages are told of the setting.
     */
    protected void showFontSizeDialog() {
        // The table works both ways: a stored size indexes its list position, and a list position
        // indexes its stored size. For example, stored 1 (small) gives position sizes[1] = 0, and
        // choosing position 0 stores sizes[0] = 1.
        final int[] sizes = {1, 0, 2, 3};
        new AlertDialog.Builder(activity).setTitle(R.string.setting_font_size)
                .setSingleChoiceItems(R.array.fontsize_choices, sizes[ArticleAppData.getInstance().getFontSizePref()],
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A choice applies at once and closes the dialog, so the only
                                // button is cancel.
                                dialog.dismiss();
                                ArticleAppData.getInstance().setFontSizePref(sizes[which]);
                                AppEventLogger.logEvent(BaseAppData.settingKey9);
                            }
                        })
                .setNegativeButton(R.string.cancel, null).show();
    }

    protected void shareToWeixin(ArticleItem item, int scene) {
        WeixinShareHelper helper = WeixinShareHelper.getInstance(activity);
        // The helper instance is shared, so state left from an earlier share is cleared first.
        helper.clearState();
        helper.share(item, scene);
        // Scene 0 is the chat session and 1 the timeline, and the logged platform name follows the
        // scene.
        onShared(item, scene == 0 ? "weixin" : "weixin_moments");
    }

    /** Shares the item's link through the system share sheet. */
    protected void shareBySystem(ArticleItem item) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        String title = item instanceof Article ? ((Article) item).title : null;
        String url = item.getShareUrl("system", "share_button");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // The text is the title followed by the link, or the link alone when the item is not an
        // article.
        intent.putExtra(Intent.EXTRA_TEXT, title == null ? url : title + " " + url);
        Intent chooser = Intent.createChooser(intent, activity.getString(R.string.app_name));
        // With no app to handle the share, the chooser is not started, but onShared still logs the
        // share.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(chooser);
        }
        onShared(item, "system");
    }

    protected void copyLink(ArticleItem item) {
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            // A missing clipboard service skips the copy, but the share is still logged.
            cm.setPrimaryClip(ClipData.newPlainText("url", item.getShareUrl("copy_link", "share_button")));
        }
        onShared(item, "copy_link");
    }

    protected void onShared(ArticleItem item, String platform) {
        EventLogger.onEvent(activity, "share", platform, item.groupId, source);
        if (callback != null) {
            callback.onShareStatChanged();
        }
    }

    /**
     * Turns the favourite of the item on or off and tells the API (on a worker thread); notify
     * logs it and tells the callback.
     */
    public void toggleFavor(final ArticleItem item, boolean notify) {
        if (item == null) {
            return;
        }
        // The new state is the opposite of the current one, and any of the three flags counts as
        // favourited.
        final boolean favor = !(item.userFavorite || item.userRepin || item.favorited);
        // The local item changes before the request, so the screen shows the new state at once,
        // whatever the server answers.
        item.setFavorite(favor);
        // The application context is captured so the thread does not hold the activity.
        final Context context = activity.getApplicationContext();
        new Thread("favor") {
            @Override
            public void run() {
                try {
                    List<RequestParam> params = new ArrayList<>();
                    params.add(new RequestParam("action", favor ? "repin" : "unrepin"));
                    params.add(new RequestParam("group_id", String.valueOf(item.groupId)));
                    params.add(new RequestParam("item_id", String.valueOf(item.itemId)));
                    params.add(new RequestParam("aggr_type", String.valueOf(item.aggrType)));
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        // The response is parsed but not used; a network or parse failure ends in
                        // the catch below.
                        new JSONObject(NetworkUtils.executePost(-1, ITEM_ACTION_URL, params));
                    }
                } catch (Exception e) {
                    // the local state stays; the next sync of favourites repairs it
                }
            }
        }.start();
        // With notify false, the favourite flips without an event or a callback.
        if (notify) {
            EventLogger.onEvent(activity, "detail", favor ? "favorite_button" : "unfavorite_button",
                    item.groupId, 0L);
            if (callback != null) {
                callback.onShareStatChanged();
            }
        }
    }
}
