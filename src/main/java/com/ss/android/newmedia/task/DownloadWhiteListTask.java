package com.ss.android.newmedia.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;

/**
 * Downloads the file of hosts allowed to start app downloads; tells the handler 106 with the
 * file's text, or 107 on failure.
 */
public class DownloadWhiteListTask extends Thread {
    public static final int MSG_OK = 106;
    public static final int MSG_ERROR = 107;

    private final Handler handler;
    private final String url;

    public DownloadWhiteListTask(Context context, Handler handler, String url) {
        super("DownloadWhiteList");
        this.handler = handler;
        this.url = url;
    }

    @Override
    public void run() {
        try {
            String text = NetworkUtils.executeGet(256 * 1024, url);
            handler.sendMessage(Message.obtain(handler, MSG_OK, text));
        } catch (Exception e) {
            Logger.w("DownloadWhiteList", "failed: " + e);
            handler.sendEmptyMessage(MSG_ERROR);
        }
    }
}
