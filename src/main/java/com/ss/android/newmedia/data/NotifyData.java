package com.ss.android.newmedia.data;

import java.util.List;

/**
 * A recommendation notice of the updates list: its text, how long it shows (s), where it leads
 * and the urls pinged when it shows.
 */
public class NotifyData {
    public long id;
    public String tip;
    public long duration;
    public String openUrl;
    public List<String> trackUrls;
}
