package com.ss.android.article.base.feature.app.impression;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Times how long each position of a list section is visible. start() opens the section,
 * onVisibleRangeChanged() follows the visible positions and flush() closes every open stretch and
 * hands the results to {@link #onReport(int, List)}.
 */
public class ImpressionTracker {

    /** One shown position: first time visible and total visible milliseconds. */
    public static class Impression {
        public final int position;
        public long firstShown;
        public long duration;

        Impression(int position, long firstShown) {
            this.position = position;
            this.firstShown = firstShown;
        }
    }

    private int itemCount;
    private int listType;
    private int first = -1;
    private int last = -1;
    private final Map<Integer, Long> visibleSince = new LinkedHashMap<>();
    private final Map<Integer, Impression> impressions = new LinkedHashMap<>();

    /** Opens a section of itemCount positions of the given list type. */
    public void start(int itemCount, int listType) {
        this.itemCount = itemCount;
        this.listType = listType;
        this.first = -1;
        this.last = -1;
        visibleSince.clear();
        impressions.clear();
    }

    /** The positions first..last (inclusive) are visible now; -1 and -1: none. */
    public void onVisibleRangeChanged(int first, int last) {
        long now = System.currentTimeMillis();
        for (int pos = this.first; pos >= 0 && pos <= this.last; pos++) {
            if (pos < first || pos > last) {
                close(pos, now);
            }
        }
        for (int pos = Math.max(first, 0); pos <= last && pos < itemCount; pos++) {
            if (!visibleSince.containsKey(pos)) {
                visibleSince.put(pos, now);
                if (!impressions.containsKey(pos)) {
                    impressions.put(pos, new Impression(pos, now));
                }
            }
        }
        this.first = first;
        this.last = last;
    }

    private void close(int pos, long now) {
        Long since = visibleSince.remove(pos);
        Impression impression = impressions.get(pos);
        if (since != null && impression != null) {
            impression.duration += now - since;
        }
    }

    /** Closes the open stretches and reports the impressions of the section. */
    public void flush() {
        long now = System.currentTimeMillis();
        for (Integer pos : new ArrayList<>(visibleSince.keySet())) {
            close(pos, now);
        }
        List<Impression> result = new ArrayList<>(impressions.values());
        impressions.clear();
        first = -1;
        last = -1;
        if (!result.isEmpty()) {
            onReport(listType, result);
        }
    }

    /** Gets the impressions of a flushed section; subclasses send them. */
    protected void onReport(int listType, List<Impression> impressions) {
    }
}
