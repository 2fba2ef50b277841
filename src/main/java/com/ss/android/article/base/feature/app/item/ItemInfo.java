package com.ss.android.article.base.feature.app.item;

import com.ss.android.sdk.app.AdItem;

import java.util.ArrayList;
import java.util.List;

/**
 * An item whose showing is timed for the impression statistics: each stretch between bind (or
 * onResume) and onPause is one record {start, end} in milliseconds.
 */
public class ItemInfo {

    public final String key;
    public final int type;
    public final String extra;
    /** The ad shown with the item, cancelled with it (null: none). */
    public AdItem adItem;
    /** The tag the ad was requested under. */
    public String tag;
    private int screenProgress;
    private Object owner;
    private int listType;
    private long start;
    private final List<long[]> records = new ArrayList<>();

    public ItemInfo(String key, int type, String extra) {
        this.key = key;
        this.type = type;
        this.extra = extra;
    }

    /** Binds the item to the screen that shows it (list type as the statistics know it) and starts timing. */
    public void bind(Object owner, int listType) {
        this.owner = owner;
        this.listType = listType;
        onResume();
    }

    public void onResume() {
        if (start == 0L) {
            start = System.currentTimeMillis();
        }
    }

    public void onPause() {
        if (start > 0L) {
            records.add(new long[] {start, System.currentTimeMillis()});
            start = 0L;
        }
    }

    /** How far the item was read (screens scrolled); only growing values count. */
    public void setScreenProgress(int progress) {
        screenProgress = Math.max(screenProgress, progress);
    }

    public List<long[]> getRecords() {
        return records;
    }
}
