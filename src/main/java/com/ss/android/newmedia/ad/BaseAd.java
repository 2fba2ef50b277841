package com.ss.android.newmedia.ad;

/**
 * What every ad of the app has: its id and type (1: app download, 2: open a page), where it
 * leads and the log data sent with its events.
 */
public class BaseAd {
    public long id;
    public int type;
    public String openUrl;
    public String webUrl;
    public String webTitle;
    public String downloadUrl;
    public String appName;
    public String packageName;
    public String source;
    public String extraParam;
    public String logExtra;
}
