package com.ss.android.article.base.feature.user.social;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the list of blocked users ({@link SocialBlockListActivity}) from a "blocklist" link.
 */
public final class BlockUserActivity {

    private BlockUserActivity() {
    }

    public static void start(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.startActivity(new Intent(activity, SocialBlockListActivity.class));
    }
}
