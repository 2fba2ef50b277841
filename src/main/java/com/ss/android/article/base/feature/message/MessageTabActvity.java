package com.ss.android.article.base.feature.message;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.sdk.activity.BrowserActivity;

/**
 * The user's messages, on a tab ("notify" or "reply"): the messages page of the API host.
 */
public class MessageTabActvity extends BrowserActivity {

    static final String MESSAGE_URL = Constants.url("/2/wap/messages/");

    /** The intent of the screen on a tab; unread is the count of unread messages shown. */
    public static Intent createIntent(Context context, boolean fromMine, String tab, int unread) {
        Intent intent = new Intent(context, MessageTabActvity.class);
        intent.setData(Uri.parse(MESSAGE_URL + "?tab=" + Uri.encode(tab == null ? "notify" : tab)));
        intent.putExtra("from_mine", fromMine);
        intent.putExtra("tab", tab);
        intent.putExtra("unread", unread);
        return intent;
    }

    public static void launch(Context context, boolean fromMine, String tab, int unread) {
        context.startActivity(createIntent(context, fromMine, tab, unread));
    }
}
