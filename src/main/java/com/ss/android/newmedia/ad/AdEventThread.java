/*
 * Subclass of AdEventTask with the same two constructors; startTask() only calls send() on the
 * calling thread.
 */
package com.ss.android.newmedia.ad;

import android.content.Context;

import com.ss.android.article.base.feature.article.Article;

/**
 * The feed adapter's name for {@link AdEventTask}; startTask() sends the event.
 */
public class AdEventThread extends AdEventTask {
    public AdEventThread(Context context, long adId, long groupId, String promoter, String label) {
        super(context, adId, groupId, promoter, label);
    }

    public AdEventThread(Context context, long adId, Article article, String promoter, String label) {
        super(context, adId, article, promoter, label);
    }

    public void startTask() {
        send();
    }
}
