// Stand-in for the app's own variant of PullToRefresh (com.handmark.pulltorefresh.library), whose
// members the served 2.1.1 lacks. a_2 keeps the app's compiled name: the listener of the list's
// scrolling, told the first visible item, the visible and total counts and the adapter's count.
package com.handmark.pulltorefresh.library.d;

public interface a_2 {
    void a(int firstVisibleItem, int visibleItemCount, int totalItemCount, int totalCount);
}
