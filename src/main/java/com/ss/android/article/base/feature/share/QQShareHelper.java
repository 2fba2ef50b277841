// Plain stand-in for the QQ SDK, which can't be had here: it shares through the system sheet.
package com.ss.android.article.base.feature.share;

import android.app.Activity;
import android.content.Intent;

import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.subscribe.model.EntryItem;
import com.ss.android.common.event.EventLogger;

/**
 * Shares a media page to QQ or QZone. Without the QQ SDK the share goes through the system share
 * sheet, with the text of the media page.
 */
public class QQShareHelper {

    private final Activity activity;
    private boolean myContent;

    public QQShareHelper(Activity activity) {
        this.activity = activity;
    }

    /** Whether the user shares the own media page (the text says so). */
    public void setMyContent(boolean myContent) {
        this.myContent = myContent;
    }

    public void shareEntry(EntryItem entry, boolean toQzone) {
        if (entry == null || activity == null) {
            return;
        }
        String name = entry.mName == null ? "" : entry.mName;
        String desc = entry.mDescription == null ? "" : entry.mDescription;
        String url = entry.mShareUrl == null ? "" : entry.mShareUrl;
        String text = String.format(activity.getString(myContent ? R.string.pgc_share_my_content_fmt
                : R.string.pgc_share_other_content_fmt), name, desc, url);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, name);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.app_name)));
        }
        EventLogger.onEvent(activity, myContent ? "my_pgc_profile" : "pgc_profile", toQzone ? "share_qzone_done" : "share_qq_done", entry.mId, 0L);
    }
}
