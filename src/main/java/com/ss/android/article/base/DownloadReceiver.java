package com.ss.android.article.base;

public class DownloadReceiver {
}
