package com.ss.android.common.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter whose content rows are split into sections, each led by a header row. The
 * subclass says how many content rows there are, builds the sections (in order, each with its
 * number of rows and header data) and makes the row and header views.
 */
public abstract class SectionListAdapter<T> extends BaseAdapter {

    private static final int TYPE_SECTION = 0;
    private static final int TYPE_CONTENT = 1;

    protected final Context context;
    /** Start (content index) of each section, its size and header data. */
    private final List<Integer> sectionStarts = new ArrayList<Integer>();
    private final List<Integer> sectionSizes = new ArrayList<Integer>();
    private final List<T> sectionData = new ArrayList<T>();
    private int nextStart;
    private boolean dirty = true;

    public SectionListAdapter(Context context) {
        this.context = context;
        registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                dirty = true;
            }

            @Override
            public void onInvalidated() {
                dirty = true;
            }
        });
    }

    /** Builds the sections again when the data changed since the last build. */
    private void ensureBuilt() {
        if (!dirty) {
            return;
        }
        dirty = false;
        sectionStarts.clear();
        sectionSizes.clear();
        sectionData.clear();
        nextStart = 0;
        buildSections();
    }

    /** The number of content rows. */
    protected abstract int getContentCount();

    /** The most sections the list can have. */
    protected abstract int getMaxSectionCount();

    /** The item of the content row. */
    public abstract Object getContentItem(int position);

    protected abstract View createSectionView(Context context, ViewGroup parent);

    protected abstract void bindSectionView(boolean isSeparator, int position, View view, T data);

    protected abstract View getContentView(int position, View convertView, ViewGroup parent,
                                           boolean isPinned, boolean isSeparator);

    /** Builds the sections with {@link #addSection}; called whenever the data changes. */
    protected void buildSections() {
    }

    /** Adds the next section: count content rows after the previous sections, led by data. */
    protected void addSection(int count, T data) {
        if (count <= 0 || sectionStarts.size() >= getMaxSectionCount()) {
            return;
        }
        sectionStarts.add(nextStart);
        sectionSizes.add(count);
        sectionData.add(data);
        nextStart += count;
    }

    /** The list position of section i's header row. */
    private int headerPosition(int section) {
        ensureBuilt();
        return sectionStarts.get(section) + section;
    }

    /** The section whose header is at position, or -1. */
    private int sectionAtHeader(int position) {
        ensureBuilt();
        for (int i = 0; i < sectionStarts.size(); i++) {
            if (headerPosition(i) == position) {
                return i;
            }
        }
        return -1;
    }

    /** The content index of the row at position (which is no header). */
    private int contentIndex(int position) {
        ensureBuilt();
        int headers = 0;
        for (int i = 0; i < sectionStarts.size(); i++) {
            if (headerPosition(i) < position) {
                headers++;
            }
        }
        return position - headers;
    }

    /** The section the list position belongs to, or -1 before the first section. */
    int sectionOf(int position) {
        ensureBuilt();
        int section = -1;
        for (int i = 0; i < sectionStarts.size(); i++) {
            if (headerPosition(i) <= position) {
                section = i;
            }
        }
        return section;
    }

    /** A header view of the section for the pinned header of a {@link PinnedHeaderListView}. */
    View getPinnedHeaderView(int section, View convertView, ViewGroup parent) {
        ensureBuilt();
        View view = convertView != null ? convertView : createSectionView(context, parent);
        bindSectionView(false, headerPosition(section), view, sectionData.get(section));
        return view;
    }

    @Override
    public int getCount() {
        ensureBuilt();
        return getContentCount() + sectionStarts.size();
    }

    @Override
    public Object getItem(int position) {
        int section = sectionAtHeader(position);
        return section >= 0 ? sectionData.get(section) : getContentItem(contentIndex(position));
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return sectionAtHeader(position) >= 0 ? TYPE_SECTION : TYPE_CONTENT;
    }

    @Override
    public boolean isEnabled(int position) {
        return sectionAtHeader(position) < 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int section = sectionAtHeader(position);
        if (section >= 0) {
            View view = convertView != null ? convertView : createSectionView(context, parent);
            bindSectionView(true, position, view, sectionData.get(section));
            return view;
        }
        return getContentView(contentIndex(position), convertView, parent, false, false);
    }
}
