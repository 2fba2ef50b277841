package com.ss.android.sdk.app;

import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.lang.ref.WeakReference;

/**
 * A list adapter that records the impressions of the rows it shows in its session while it is
 * active (between {@link #resumeImpressions()} and {@link #pauseImpressions()}).
 */
public abstract class ImpressionListAdapter<T> extends BaseAdapter implements AbsListView.RecyclerListener {
    /** The session of the list, made by the subclass in {@link #getSession()}. */
    protected ImpressionSession session;
    /** Whether the list's screen is resumed; set by the subclass. */
    protected boolean resumed;
    protected WeakReference<ListView> listViewRef;
    /** Where the list was opened from; sent with the impressions. */
    private String source;
    private boolean impressionActive;

    /** The session the impressions go to. */
    public abstract ImpressionSession getSession();

    public void setListView(ListView listView) {
        listViewRef = listView != null ? new WeakReference<ListView>(listView) : null;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public boolean isImpressionActive() {
        return impressionActive;
    }

    /** Records that the row is shown. */
    protected void notifyHolderShown(ImpressionItem holder) {
        ImpressionSession current = getSession();
        if (impressionActive && current != null && holder != null) {
            current.setSource(source);
            current.onShow(holder);
        }
    }

    @Override
    public void onMovedToScrapHeap(View view) {
    }

    public void resumeImpressions() {
        impressionActive = true;
    }

    /** Stops recording and sends what was recorded. */
    public void pauseImpressions() {
        impressionActive = false;
        ImpressionSession current = getSession();
        if (current != null) {
            current.flush();
        }
    }
}
