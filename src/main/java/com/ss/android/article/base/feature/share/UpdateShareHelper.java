/*
 * Offers the share dialog for one update and carries out the chosen action. share() opens a
 * BaseActionDialog with this object as its click listener. onActionClick maps the clicked item's
 * index onto BaseActionDialog.Action. WeChat session and timeline shares go to the
 * WeixinShareHelper singleton, and any other action goes to the system chooser as plain text. Each
 * handled click is logged with the event tag, the update's id and the paste type.
 */
package com.ss.android.article.base.feature.share;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.update.model.UpdateItem;
import com.ss.android.article.base.ui.ActionClickListener;
import com.ss.android.article.base.ui.BaseActionDialog;
import com.ss.android.common.event.EventLogger;

import java.util.EnumSet;

/**
 * Shares an update (a post of the updates list): WeChat session or timeline, or the system share
 * sheet with the update's page.
 */
public class UpdateShareHelper implements ActionClickListener {

    private final Activity activity;
    private final UpdateItem item;
    private final int sourceType;
    private final int pasteType;
    private final String eventTag;

    /**
     * shareFlags: 1 sharing is on, 2 the update belongs to a topic (the dialog is the same for
     * both); pasteType is the share type reported (203 update, 204 forum post).
     */
    public UpdateShareHelper(Activity activity, UpdateItem item, int sourceType, int shareFlags, int pasteType,
            String eventTag) {
        this.activity = activity;
        this.item = item;
        this.sourceType = sourceType;
        this.pasteType = pasteType;
        this.eventTag = eventTag;
    }

    /** Opens the share dialog of the update. */
    public void share() {
        // A null or finishing activity cannot host a dialog, and without an item there is nothing
        // to share, so the call does nothing.
        if (activity == null || item == null || activity.isFinishing()) {
            return;
        }
        new BaseActionDialog(activity, this, sourceType, eventTag, BaseActionDialog.DisplayMode.UPDATE_SHARE,
                EnumSet.of(BaseActionDialog.CtrlFlag.hasWeixin)).show();
    }

    /**
     * Returns true only when the click was handled and logged; false for a null item, an index
     * outside the Action enum, or a system share that no app can receive.
     */
    @Override
    public boolean onActionClick(BaseActionDialog.ShareItem shareItem, View view, BaseActionDialog dialog) {
        if (shareItem == null) {
            return false;
        }
        BaseActionDialog.Action[] actions = BaseActionDialog.Action.values();
        // actionIndex is used as an ordinal into Action.values(); checking the range keeps a stale
        // or foreign index from throwing ArrayIndexOutOfBoundsException.
        if (shareItem.actionIndex < 0 || shareItem.actionIndex >= actions.length) {
            return false;
        }
        BaseActionDialog.Action action = actions[shareItem.actionIndex];
        if (action == BaseActionDialog.Action.wx || action == BaseActionDialog.Action.wxtimeline) {
            WeixinShareHelper helper = WeixinShareHelper.getInstance(activity);
            // The WeChat helper is shared by the app, so its earlier state is cleared before this
            // share's type is set.
            helper.clearState();
            helper.setShareType(pasteType);
            // Scene 0 is the WeChat session and 1 the timeline, as in ShareEvent.scene.
            helper.share(item, action == BaseActionDialog.Action.wx ? 0 : 1);
        } else {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // A null content becomes an empty string and a null shareUrl is left out, so the extra
            // is the content, a space and the URL, or the content alone.
            String text = item.content == null ? "" : item.content;
            intent.putExtra(Intent.EXTRA_TEXT, item.shareUrl == null ? text : text + " " + item.shareUrl);
            // With no app to receive the intent, startActivity would throw
            // ActivityNotFoundException, so the click is reported as unhandled instead.
            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                return false;
            }
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.app_name)));
        }
        EventLogger.onEvent(activity, eventTag, action.name(), item.id, pasteType);
        return true;
    }
}
