package com.ss.android.sdk.app;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.lang.ref.WeakReference;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter whose content rows are grouped into sections, each with a header row, and
 * that records the impressions of the rows it shows.
 * <p>
 * Subclasses give the content (count, views, view types) and, in {@link #generateSections()},
 * call {@link #addSection} for each run of content rows in order. Without sections the list
 * is the content alone. Header rows come after the content view types.
 */
public abstract class ImpressionSectionAdapter<T> extends BaseAdapter implements AbsListView.RecyclerListener {

    private static final class Section<T> {
        final int start;
        final int count;
        final T key;

        Section(int start, int count, T key) {
            this.start = start;
            this.count = count;
            this.key = key;
        }
    }

    protected final Context mContext;
    private final List<Section<T>> sections = new ArrayList<Section<T>>();
    private int sectionedCount;
    private boolean impressionsPaused = true;
    /** The group of this list, made by {@link #getImpressionGroup()} on first use. */
    protected ImpressionGroup impressionGroup;
    /** Whether the list's screen is resumed; set by the subclass. */
    protected boolean resumed;
    protected WeakReference<ListView> listViewRef;

    public ImpressionSectionAdapter(Context context) {
        this.mContext = context;
    }

    protected abstract int getContentCount();

    protected abstract View getItemView(int position, View convertView, ViewGroup parent, boolean isFirst, boolean isLast);

    protected abstract Object getListItem(int position);

    protected abstract int getContentItemViewType(int position);

    protected abstract int getContentViewTypeCount();

    protected abstract boolean isContentEnabled(int position);

    /** Calls {@link #addSection} for the runs of the content. */
    protected abstract void generateSections();

    protected abstract View newSectionView(Context context, ViewGroup parent);

    /** Binds a header; pinned is false for the headers of the list. */
    protected abstract void bindSectionView(boolean pinned, int position, View view, T key);

    /** The group the impressions of this list go to. */
    public abstract ImpressionGroup getImpressionGroup();

    /** Adds a section over the next count content rows. */
    protected void addSection(int count, T key) {
        if (count <= 0) {
            return;
        }
        sections.add(new Section<T>(sectionedCount, count, key));
        sectionedCount += count;
    }

    @Override
    public void notifyDataSetChanged() {
        sections.clear();
        sectionedCount = 0;
        generateSections();
        super.notifyDataSetChanged();
    }

    /** The section header at the list position, or -1 for a content row. */
    private int sectionAt(int position) {
        int offset = 0;
        for (int i = 0; i < sections.size(); i++) {
            Section<T> section = sections.get(i);
            int header = section.start + offset;
            if (position == header) {
                return i;
            }
            if (position <= header + section.count) {
                return -1;
            }
            offset++;
        }
        return -1;
    }

    /** The content position of a list position that is no header. */
    private int contentPosition(int position) {
        int headers = 0;
        for (Section<T> section : sections) {
            if (section.start + headers < position) {
                headers++;
            } else {
                break;
            }
        }
        return position - headers;
    }

    private Section<T> sectionOf(int contentPosition) {
        for (Section<T> section : sections) {
            if (contentPosition >= section.start && contentPosition < section.start + section.count) {
                return section;
            }
        }
        return null;
    }

    /** The list the adapter is shown in. */
    public void bindListView(ListView listView) {
        listViewRef = listView != null ? new WeakReference<ListView>(listView) : null;
    }

    public ListView getListView() {
        return listViewRef != null ? listViewRef.get() : null;
    }

    /** The item at a list position, null for a header. */
    public Object getItemAt(int listPosition) {
        return listPosition >= 0 && listPosition < getCount() ? getItem(listPosition) : null;
    }

    /** The item at a data index (headers not counted). */
    public Object getDataItem(int dataIndex) {
        return dataIndex >= 0 && dataIndex < getContentCount() ? getListItem(dataIndex) : null;
    }

    /** The data index of a list position, -1 for a header or out of range. */
    public int toDataPosition(int listPosition) {
        if (listPosition < 0 || listPosition >= getCount() || sectionAt(listPosition) >= 0) {
            return -1;
        }
        return contentPosition(listPosition);
    }

    /** The list position of a data index. */
    public int getViewPosition(int dataIndex) {
        int headers = 0;
        for (Section<T> section : sections) {
            if (section.start <= dataIndex) {
                headers++;
            } else {
                break;
            }
        }
        return dataIndex + headers;
    }

    /** The data index of the item, -1 when it is not in the list. */
    public int indexOf(Object item) {
        int count = getContentCount();
        for (int i = 0; i < count; i++) {
            if (getListItem(i) == item) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return getContentCount() + sections.size();
    }

    @Override
    public Object getItem(int position) {
        return sectionAt(position) >= 0 ? null : getListItem(contentPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return getContentViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return sectionAt(position) >= 0 ? getContentViewTypeCount() : getContentItemViewType(contentPosition(position));
    }

    @Override
    public boolean isEnabled(int position) {
        return sectionAt(position) < 0 && isContentEnabled(contentPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int section = sectionAt(position);
        if (section >= 0) {
            View view = convertView != null ? convertView : newSectionView(mContext, parent);
            bindSectionView(false, section, view, sections.get(section).key);
            return view;
        }
        int content = contentPosition(position);
        Section<T> owner = sectionOf(content);
        boolean isFirst = owner == null ? content == 0 : content == owner.start;
        boolean isLast = owner == null ? content == getContentCount() - 1 : content == owner.start + owner.count - 1;
        return getItemView(content, convertView, parent, isFirst, isLast);
    }

    @Override
    public void onMovedToScrapHeap(View view) {
    }

    /** Whether impressions are recorded now. */
    public boolean isImpressionEnabled() {
        return !impressionsPaused;
    }

    /** Whether the shown row's impression is recorded; by default while enabled. */
    public boolean shouldRecordImpression(int position, ImpressionItem item) {
        return isImpressionEnabled();
    }

    /** Records that the row of the item is shown. */
    protected void bindImpression(ImpressionItem item) {
        ImpressionGroup group = getImpressionGroup();
        if (group != null && item != null && shouldRecordImpression(-1, item)) {
            group.onShow(item);
        }
    }

    /** Forgets the group, so that the next {@link #getImpressionGroup()} makes it again. */
    protected void resetImpressionGroup() {
        if (impressionGroup != null) {
            impressionGroup.flush();
        }
        impressionGroup = null;
    }

    public void resumeImpressions() {
        impressionsPaused = false;
    }

    /** Stops recording and sends what was recorded. */
    public void pauseImpressions() {
        impressionsPaused = true;
        ImpressionGroup group = getImpressionGroup();
        if (group != null) {
            group.flush();
        }
    }
}
