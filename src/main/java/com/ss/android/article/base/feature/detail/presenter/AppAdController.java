/*
 * Binds an app ad to a row of views and keeps its button text in step with whether the app is
 * installed. bindView must run first, since it finds the views that bindAd and refresh write to.
 * bindAd stores the ad and fills the texts and icon. Taps on the row or the button go to onClick,
 * which hands the ad to AppAdHelper.
 */
package com.ss.android.article.base.feature.detail.presenter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.article.AppAd;
import com.ss.android.common.util.NetworkMonitor;
import com.ss.android.common.util.PackageUtils;
import com.ss.android.newmedia.app.CoverImageLoader;
import com.ss.android.newmedia.data.AppAdHelper;

/**
 * The app ad at the foot of an article: icon, label, name, description and a button that downloads the
 * app, or opens it once installed.
 */
class AppAdController implements View.OnClickListener {
    private final Activity activity;
    private final CoverImageLoader imageLoader;
    private ImageView iconView;
    private TextView labelView;
    private TextView nameView;
    private TextView descView;
    private TextView actionButton;
    private AppAd ad;

    /**
     * The image loader may be null; bindAd then leaves the icon as it is.
     */
    AppAdController(Activity activity, NetworkMonitor clickHandler, CoverImageLoader imageLoader) {
        this.activity = activity;
        this.imageLoader = imageLoader;
    }

    void bindView(View layout) {
        iconView = (ImageView) layout.findViewById(R.id.app_ad_icon);
        labelView = (TextView) layout.findViewById(R.id.app_ad_label);
        nameView = (TextView) layout.findViewById(R.id.app_ad_name);
        descView = (TextView) layout.findViewById(R.id.app_ad_desc);
        actionButton = (TextView) layout.findViewById(R.id.app_ad_button);
        // The whole row and its button share one handler, so a tap anywhere acts the same.
        layout.setOnClickListener(this);
        actionButton.setOnClickListener(this);
    }

    void bindAd(AppAd ad) {
        this.ad = ad;
        labelView.setText(ad.label);
        nameView.setText(ad.appName);
        descView.setText(ad.description);
        // Without a loader or image info, the icon view keeps whatever it showed before.
        if (imageLoader != null && ad.imageInfo != null) {
            imageLoader.displayImage(iconView, ad.imageInfo, false);
        }
        refresh();
    }

    /** The button follows the app: open once it is installed, download before. */
    void refresh() {
        // Until bindAd has run there is no ad and nothing to label, so this returns early.
        if (ad == null) {
            return;
        }
        boolean installed = PackageUtils.isInstalled(activity, ad.packageName);
        actionButton.setText(installed ? R.string.detail_app_ad_open : R.string.detail_app_ad_download);
    }

    @Override
    public void onClick(View v) {
        if (ad == null) {
            return;
        }
        // Passes the ad's download, open url, package, id, source and log extra. The button is
        // then refreshed so its text follows any change in install state.
        AppAdHelper.handleDownloadAd(activity, ad.downloadUrl, ad.appName, ad.packageName, ad.openUrl, ad.id,
                ad.source, true, true, "detail_download_ad", null, "download_confirm", ad.source, "", null,
                true, ad.logExtra);
        refresh();
    }
}
