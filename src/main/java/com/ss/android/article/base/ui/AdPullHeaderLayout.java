package com.ss.android.article.base.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.a.c;
import com.ss.android.article.base.feature.feed.presenter.PullAdManager;
import com.ss.android.common.event.EventLogger;

/**
 * The pull-to-refresh header of the feed that shows an ad (its title) under the label while the
 * list is pulled, and reports how far the ad was seen.
 */
public class AdPullHeaderLayout extends c {

    /** The view of the ad, in the header's extra layout. */
    public final TextView adView;
    private PullAdManager.PullAd currentAd;
    private String category;
    private boolean shownReported;
    private boolean fullReported;

    public AdPullHeaderLayout(Context context) {
        super(context);
        adView = new TextView(context);
        getExtraLayout().addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Shows the ad of the category. */
    public void setAd(PullAdManager.PullAd ad, String category) {
        currentAd = ad;
        this.category = category;
        shownReported = false;
        fullReported = false;
        adView.setText(ad == null ? "" : ad.title);
        adView.setVisibility(ad == null ? INVISIBLE : VISIBLE);
        getExtraLayout().setVisibility(ad == null ? GONE : VISIBLE);
    }

    public void clearAd() {
        setAd(null, null);
    }

    public boolean hasAd() {
        return currentAd != null;
    }

    public PullAdManager.PullAd getCurrentAd() {
        return currentAd;
    }

    /** The height of the ad part. */
    public int getAdHeight() {
        int h = adView.getHeight();
        if (h <= 0) {
            adView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            h = adView.getMeasuredHeight();
        }
        return h;
    }

    /** The pull ended with percent (0..100) of the ad seen. */
    public void onAdScrollEnd(Context context, int percent) {
        if (currentAd != null) {
            EventLogger.onEvent(context, "refresh_ad", "show_percent", currentAd.id, percent);
        }
    }

    /** The ad was seen whole (once per ad). */
    public void onAdFullShown(Context context) {
        if (currentAd != null && !fullReported) {
            fullReported = true;
            EventLogger.onEvent(context, "refresh_ad", "show_full", currentAd.id, 0L);
        }
    }

    /** The ad began to show (once per ad). */
    public void onAdShown(Context context) {
        if (currentAd != null && !shownReported) {
            shownReported = true;
            EventLogger.onEvent(context, "refresh_ad", "show", currentAd.id, 0L);
        }
    }
}
