package com.ss.android.article.base.feature.article;

import com.ss.android.newmedia.data.ImageInfo;

/**
 * An app ad: an app to open or download, with its description and image.
 */
public class AppAd extends DownloadAd {

    public String slotId;
    public String description;
    public ImageInfo imageInfo;
    /** Download state: -1 unknown, else the state of the download manager. */
    public int status = -1;

    public AppAd(int displayType) {
        this.displayType = displayType;
        this.type = TYPE_APP;
    }

    /** An app ad needs an id, a name and a package or a page. */
    @Override
    public boolean isValid() {
        return id > 0L && notEmpty(appName) && (notEmpty(packageName) || notEmpty(webUrl));
    }
}
