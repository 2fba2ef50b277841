package com.ss.android.article.base.feature.app.share;

/** May take over a share before the page does it ("weixin", "weixin_moments"). */
public interface ShareInterceptor {
    /** True when the share to the platform was handled here. */
    boolean interceptShare(String platform);
}
