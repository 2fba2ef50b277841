package com.ss.android.article.base.feature.video;

import android.util.Base64;

/**
 * Small helpers of the player: play percentage and the decoding of the video API's urls.
 */
final class ProgressCalc {

    private ProgressCalc() {
    }

    /** position as a percentage of duration, 0 when the duration is not known. */
    static int percent(int position, int duration) {
        if (duration <= 0 || position <= 0) {
            return 0;
        }
        long percent = (long) position * 100 / duration;
        return (int) Math.min(100, percent);
    }

    /** The video API gives urls in base64; a plain url is returned as it is. */
    static String decodeUrl(String url) {
        if (url == null || url.length() == 0 || url.contains("://")) {
            return url;
        }
        try {
            return new String(Base64.decode(url, Base64.DEFAULT), "UTF-8");
        } catch (Exception e) {
            return url;
        }
    }
}
