package com.ss.android.article.base.feature.update.model;

import android.content.Context;

import com.ss.android.article.base.app.ArticleAppData;

/**
 * A section header of the updates list: the user whose updates follow.
 */
public class UpdateSection {
    public long userId;
    public String name;
    public String avatarUrl;

    /** Opens the profile of the section's user, logging the source tag. */
    public static void open(Context context, UpdateSection section, String source, boolean fromUpdate) {
        if (context == null || section == null || section.userId <= 0) {
            return;
        }
        ArticleAppData.getInstance().openProfile(context, section.userId, section.name, section.avatarUrl, source, fromUpdate);
    }
}
