package com.ss.android.article.base.feature.detail.presenter;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.widget.Toast;

import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.detail.activity.CommentInputDialog;
import com.ss.android.article.base.feature.user.social.ReportActivity;
import com.ss.android.common.event.EventLogger;
import com.ss.android.sdk.ArticleItem;
import com.ss.android.sdk.ItemType;
import com.ss.android.sdk.app.DiggActionManager;

/**
 * The actions of an item page (article, essay): dislike, report, report as garbage, with the
 * options menu that offers them in debug builds, and the page's reading time.
 */
public class DetailPresenter {
    /** Debug builds show the item actions in an options menu instead of the toolbar. */
    public static final boolean DEBUG = false;
    public static final boolean DEBUG_FLAG = DEBUG;

    /** Item action codes sent through the action manager. */
    static final int ACTION_DISLIKE = 9;
    static final int ACTION_REPORT_GARBAGE = 12;

    /** Posted to the page's handler when an action was sent; the presenter consumes it. */
    static final int MSG_ACTION_SENT = 1101;

    /** Told when the page's reading stats start again; a page that keeps none ignores it. */
    public interface DetailPresenterListener {
        default void onStatsReset() {
        }
    }

    /** The article page's listener: the same as DetailPresenterListener. */
    public interface DetailLoadListener extends DetailPresenterListener {
    }

    private final Activity activity;
    private final ItemType itemType;
    private final Handler handler;
    private final DiggActionManager actionManager;
    private final String eventTag;
    private DetailPresenterCallback callback;
    private DetailPresenterListener listener;
    private CommentInputDialog inputDialog;
    private boolean repost;
    /** The page shows its comments hot-style (digg first) / ordered by hotness. */
    private boolean displayMode;
    private boolean hotMode;

    public DetailPresenter(Activity activity, ItemType itemType, Handler handler, DiggActionManager actionManager,
            String eventTag) {
        this.activity = activity;
        this.itemType = itemType;
        this.handler = handler;
        this.actionManager = actionManager;
        this.eventTag = eventTag;
    }

    /** Finds the page's callback and listener: the activity itself when it is one. */
    public void initialize() {
        if (activity instanceof DetailPresenterCallback) {
            callback = (DetailPresenterCallback) activity;
        }
        if (activity instanceof DetailPresenterListener) {
            listener = (DetailPresenterListener) activity;
        }
    }

    /** The page is shown: the listener resets its statistics. */
    public void start() {
        if (listener != null) {
            listener.onStatsReset();
        }
    }

    public void createMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.menu_write, 0, R.string.detail_menu_write);
        menu.add(Menu.NONE, R.id.menu_comment, 1, R.string.detail_menu_comment);
        menu.add(Menu.NONE, R.id.menu_repost, 2, R.string.detail_menu_repost);
        menu.add(Menu.NONE, R.id.menu_favor, 3, R.string.detail_menu_favor);
        menu.add(Menu.NONE, R.id.menu_dislike, 4, R.string.detail_menu_dislike);
        menu.add(Menu.NONE, R.id.menu_report, 5, R.string.detail_menu_report);
        menu.add(Menu.NONE, R.id.menu_garbage, 6, R.string.detail_menu_garbage);
    }

    private ArticleItem currentItem() {
        return callback != null ? callback.getCurrentItem() : null;
    }

    /** The user does not want items like this one. */
    public void dislike() {
        sendAction(ACTION_DISLIKE, "dislike");
    }

    public void reportGarbage() {
        sendAction(ACTION_REPORT_GARBAGE, "report_garbage");
    }

    private void sendAction(int action, String label) {
        ArticleItem item = currentItem();
        if (item == null || actionManager == null) {
            return;
        }
        EventLogger.onEvent(activity, eventTag, label);
        actionManager.sendAction(action, item, 0L);
        handler.obtainMessage(MSG_ACTION_SENT, action, 0).sendToTarget();
    }

    /** Opens the report form of the item (of the current one when item is null). */
    public void report(ArticleItem item, String source) {
        if (item == null) {
            item = currentItem();
        }
        if (item == null) {
            return;
        }
        EventLogger.onEvent(activity, eventTag, source != null ? "report_" + source : "report");
        int reportType;
        if (itemType == ItemType.ESSAY) {
            reportType = 2;
        } else if (itemType == ItemType.VIDEO) {
            reportType = 4;
        } else {
            reportType = 0;
        }
        ReportActivity.startForPost(activity, item, 0L, reportType);
    }

    public void hideActionBar() {
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    /** The favourite state changed: the menu shows it again. */
    public void onFavorChanged() {
        activity.invalidateOptionsMenu();
    }

    /** A new article is shown: its reading time starts again. */
    public void loadArticle(ArticleItem item, Object extra, long groupId) {
        start();
    }

    public void setDisplayMode(boolean displayMode) {
        this.displayMode = displayMode;
    }

    public void setHotMode(boolean hotMode) {
        this.hotMode = hotMode;
    }

    /** The next comment written is also reposted to the user's platforms. */
    public void setRepost(boolean repost) {
        this.repost = repost;
    }

    /** Opens the comment input on the current item with the text, replying to the comment id. */
    public void showInput(String text, long commentId, boolean focus) {
        ArticleItem item = currentItem();
        if (item == null || activity.isFinishing()) {
            return;
        }
        ensureInputDialog();
        inputDialog.setRepost(repost);
        inputDialog.showInput(item, text, commentId);
        repost = false;
    }

    /** Opens the comment input with a text or on a comment (content), or empty when null. */
    public void showCommentDialog(Object content, int source, boolean focus) {
        if (content instanceof String || content == null) {
            showInput((String) content, 0L, focus);
            return;
        }
        ArticleItem item = currentItem();
        if (item == null || activity.isFinishing()) {
            return;
        }
        ensureInputDialog();
        inputDialog.show(item, content, 0L);
    }

    /** The input dialog, telling the page (when it listens) what was posted. */
    private void ensureInputDialog() {
        if (inputDialog == null) {
            inputDialog = new CommentInputDialog(activity);
            if (activity instanceof com.ss.android.sdk.comment.InputDialogListener) {
                inputDialog.setListener((com.ss.android.sdk.comment.InputDialogListener) activity);
            }
        }
    }

    /** The theme changed: the next input is built in the new theme. */
    public void onThemeChanged() {
        if (inputDialog != null && !inputDialog.isShowing()) {
            inputDialog = null;
        }
    }

    /** The user logged in or out: the menu shows the actions again. */
    public void refreshUser() {
        activity.invalidateOptionsMenu();
    }

    /** Consumes the presenter's own messages. */
    public boolean handleMessage(Message msg) {
        if (msg == null || msg.what != MSG_ACTION_SENT) {
            return false;
        }
        int text = msg.arg1 == ACTION_DISLIKE ? R.string.detail_toast_dislike : R.string.detail_toast_reported;
        if (!activity.isFinishing()) {
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
        }
        return true;
    }
}
