package com.ss.android.newmedia.data;

/**
 * The answer to a plain page download: status, the url asked and the url reached, its type and
 * its text.
 */
public class MediaInfo {
    public int statusCode;
    public String url;
    public String finalUrl;
    public String contentType;
    public String content;
}
