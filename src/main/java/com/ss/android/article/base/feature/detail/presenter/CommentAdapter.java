package com.ss.android.article.base.feature.detail.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.article.base.feature.detail.model.CommentItem;
import com.ss.android.article.base.ui.DiggAnimationListener;
import com.ss.android.common.util.NetworkMonitor;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.http.legacy.params.RequestParam;
import com.ss.android.newmedia.R;
import com.ss.android.sdk.ArticleItem;
import com.ss.android.sdk.activity.CommentActivity;
import com.ss.android.sdk.app.AccountManager;
import com.ss.android.sdk.app.CommentItemHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The rows of an item's comments. In NORMAL mode (and on the detail screens) one list; in
 * DUAL_SECTION mode a hot section above the list; in TRIPLE_SECTION mode a top, a hot and a
 * recent section, each top and hot with a row that loads more of it. A tap on a comment (its
 * menu), a long press (reply, or delete one's own) or a vote goes to the listeners; votes are also
 * sent to the API.
 */
public class CommentAdapter extends BaseAdapter implements AbsListView.RecyclerListener {
    static final String VOTE_URL = Constants.url("/2/comment/action/");

    private static final int TYPE_COMMENT = 0;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_MORE = 2;

    /** Told that the user wants more of a section (top or hot), or the menu of a comment. */
    public interface AdapterListener {
        void loadMoreComments(boolean top);

        void showCommentMenu(CommentItem item, View view, int position);
    }

    /** Told when a comment row is tapped. */
    public interface CommentListener extends CommentItemHolder.CommentListener {
        @Override
        void onCommentClick(CommentItem item, View view, int position);

        @Override
        default void onCommentClick(com.ss.android.sdk.model.Comment comment, View view, int position) {
            onCommentClick((CommentItem) comment, view, position);
        }
    }

    /** The detail comment screens: which comments the user liked, and taps. */
    public interface CommentAdapterListener {
        default void addLikedComment(CommentItem item, boolean liked) {
        }

        default boolean isLiked(CommentItem item) {
            return item.userDigg;
        }

        /** The user long-pressed a comment of another user. */
        default void onCommentClick(CommentItem item) {
        }

        /** The user long-pressed a comment of their own, which they may delete. */
        default void confirmDeleteComment(CommentItem item) {
        }
    }

    /** The listener of the article page's comments. */
    public interface Listener extends CommentAdapterListener {
    }

    /** A section row: a header, or the "more" row of a section. */
    private static final class Row {
        final int type;
        final boolean top;
        final CommentItem item;
        final String label;

        Row(int type, boolean top, CommentItem item, String label) {
            this.type = type;
            this.top = top;
            this.item = item;
            this.label = label;
        }
    }

    private final Context context;
    private final CommentActivity.CommentMode mode;
    private CommentItemHolder.CommentListener commentListener;
    private AdapterListener adapterListener;
    private CommentAdapterListener clickListener;
    private final DiggAnimationListener diggAnimation;
    private List<CommentItem> items = Collections.emptyList();
    private List<CommentItem> hotItems = Collections.emptyList();
    private List<CommentItem> topItems = Collections.emptyList();
    private final List<Row> rows = new ArrayList<Row>();
    /** Whether the rows must be built again from the lists and states set. */
    private boolean rowsDirty = true;
    private final boolean[] hasMore = new boolean[2];
    private final boolean[] loading = new boolean[2];
    private final int[] errors = new int[2];
    private ArticleItem article;
    private ListView listView;
    private int total;
    private int userCount;
    private String groupId;
    private String category;
    private String extraInfo;
    /** Whether the rows are on the comment page rather than under an article. */
    public boolean fromCommentPage;
    /** The detail page: the list is to be scrolled to the comments once they are set. */
    public boolean pendingSelection;
    /** The detail page: the rows are to be built again on the next change. */
    public boolean needReset;
    /** The item id of the article the rows are under (detail page). */
    public long itemId;
    /** The label the comments carry (detail page). */
    private String commentTag;
    /** How far the page holding the list is scrolled (detail page). */
    private int scrollY;
    private boolean paused;

    public CommentAdapter(Context context, CommentItemHolder.CommentListener listener, CommentActivity.CommentMode mode) {
        this.context = context;
        this.commentListener = listener;
        this.mode = mode != null ? mode : CommentActivity.CommentMode.NORMAL;
        this.diggAnimation = null;
    }

    public CommentAdapter(Context context, CommentItemHolder.CommentListener listener, boolean detailMode,
                          DiggAnimationListener diggAnimation, NetworkMonitor networkMonitor) {
        this.context = context;
        this.commentListener = listener;
        this.mode = CommentActivity.CommentMode.NORMAL;
        this.diggAnimation = diggAnimation;
    }

    public void setListener(AdapterListener listener) {
        this.adapterListener = listener;
        if (listener instanceof CommentItemHolder.CommentListener && commentListener == null) {
            commentListener = (CommentItemHolder.CommentListener) listener;
        }
    }

    public void setCommentClickListener(CommentAdapterListener listener) {
        this.clickListener = listener;
    }

    public void setArticle(ArticleItem article) {
        this.article = article;
    }

    public void setItem(ArticleItem item) {
        this.article = item;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    /** The rows look the same on the detail screens; nothing to change. */
    public void setDetailMode(boolean detailMode) {
    }

    /** The rows show no pictures, so there is nothing to allow. */
    public void setAllowNetworkImage(boolean allow) {
    }

    public void setItems(List<CommentItem> items) {
        this.items = items != null ? items : Collections.<CommentItem>emptyList();
        notifyDataSetChanged();
    }

    public void setComments(List<CommentItem> comments) {
        setItems(comments);
    }

    public void setHotItems(List<CommentItem> items) {
        this.hotItems = items != null ? items : Collections.<CommentItem>emptyList();
        rowsDirty = true;
    }

    public void setTopItems(List<CommentItem> items) {
        this.topItems = items != null ? items : Collections.<CommentItem>emptyList();
        rowsDirty = true;
    }

    public void setTotal(int total) {
        this.total = total;
        rowsDirty = true;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
        rowsDirty = true;
    }

    /**
     * The state of the top and hot sections: whether each has more, is loading, and its error
     * code (0 none, 12 no network).
     */
    public void setLoadState(boolean topHasMore, boolean topLoading, int topError,
                             boolean hotHasMore, boolean hotLoading, int hotError) {
        hasMore[0] = topHasMore;
        loading[0] = topLoading;
        errors[0] = topError;
        hasMore[1] = hotHasMore;
        loading[1] = hotLoading;
        errors[1] = hotError;
        rowsDirty = true;
    }

    public void bindListView(ListView listView) {
        this.listView = listView;
    }

    /** Whether the adapter is bound to an article and a list. */
    public boolean isBound() {
        return article != null && listView != null;
    }

    public void setCommentTag(String commentTag) {
        this.commentTag = commentTag;
    }

    public void onScrollChanged(int scrollY) {
        this.scrollY = scrollY;
    }

    public void onPause() {
        paused = true;
    }

    /** Lets go of the list and the comments. */
    public void onDestroy() {
        listView = null;
        items = Collections.emptyList();
        rowsDirty = true;
    }

    @Override
    public void notifyDataSetChanged() {
        buildRows();
        super.notifyDataSetChanged();
    }

    private void buildRows() {
        rowsDirty = false;
        rows.clear();
        if (mode == CommentActivity.CommentMode.TRIPLE_SECTION) {
            addSection(topItems, true, R.string.sdk_comment_section_top, true);
            addSection(hotItems, false, R.string.sdk_comment_section_hot, true);
            addSection(items, false, R.string.sdk_comment_section_recent, false);
        } else if (mode == CommentActivity.CommentMode.DUAL_SECTION) {
            addSection(hotItems, false, R.string.sdk_comment_section_hot, false);
            addSection(items, false, R.string.sdk_comment_section_recent, false);
        } else {
            for (CommentItem item : items) {
                rows.add(new Row(TYPE_COMMENT, false, item, null));
            }
        }
    }

    private void addSection(List<CommentItem> list, boolean top, int labelRes, boolean pageable) {
        if (list.isEmpty()) {
            return;
        }
        String label = context.getString(labelRes);
        if (labelRes == R.string.sdk_comment_section_recent && total > 0) {
            label = context.getString(R.string.sdk_comment_section_count, label, total);
            if (userCount > 0) {
                label = context.getString(R.string.sdk_comment_section_users, label, userCount);
            }
        }
        rows.add(new Row(TYPE_HEADER, top, null, label));
        for (CommentItem item : list) {
            rows.add(new Row(TYPE_COMMENT, top, item, null));
        }
        int index = top ? 0 : 1;
        if (pageable && (hasMore[index] || loading[index] || errors[index] != 0)) {
            int more = loading[index] ? R.string.sdk_footer_loading
                    : errors[index] == 12 ? R.string.ss_error_no_connections : R.string.sdk_comment_more;
            rows.add(new Row(TYPE_MORE, top, null, context.getString(more)));
        }
    }

    @Override
    public int getCount() {
        if (rowsDirty) {
            buildRows();
        }
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return getComment(position);
    }

    /** The comment of a row, or null for a header, a "more" row or a position out of range. */
    public CommentItem getComment(int position) {
        if (position < 0 || position >= getCount()) {
            return null;
        }
        return rows.get(position).item;
    }

    @Override
    public long getItemId(int position) {
        CommentItem item = getComment(position);
        return item != null ? item.id : -position - 1;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).type;
    }

    @Override
    public boolean isEnabled(int position) {
        return rows.get(position).type != TYPE_HEADER;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Row row = rows.get(position);
        boolean night = ArticleAppData.getInstance().isNightMode();
        if (row.type == TYPE_COMMENT) {
            CommentItemHolder holder = convertView != null ? (CommentItemHolder) convertView.getTag() : null;
            if (holder == null) {
                holder = CommentItemHolder.create(context, parent);
            }
            holder.bind(row.item, night);
            final View view = holder.getView();
            view.setOnClickListener(v -> {
                if (adapterListener != null) {
                    adapterListener.showCommentMenu(row.item, v, position);
                }
                if (commentListener != null) {
                    commentListener.onCommentClick(row.item, v, position);
                }
            });
            view.setOnLongClickListener(v -> {
                if (clickListener != null) {
                    AccountManager account = AccountManager.getInstance();
                    if (account.isLogin() && account.getUserId() == row.item.userId) {
                        clickListener.confirmDeleteComment(row.item);
                    } else {
                        clickListener.onCommentClick(row.item);
                    }
                }
                return clickListener != null;
            });
            return view;
        }
        TextView text = convertView instanceof TextView ? (TextView) convertView
                : (TextView) LayoutInflater.from(context).inflate(R.layout.sdk_comment_section, parent, false);
        text.setText(row.label);
        if (row.type == TYPE_MORE) {
            text.setOnClickListener(v -> {
                if (adapterListener != null && !loading[row.top ? 0 : 1]) {
                    adapterListener.loadMoreComments(row.top);
                }
            });
        } else {
            text.setOnClickListener(null);
            text.setClickable(false);
        }
        return text;
    }

    @Override
    public void onMovedToScrapHeap(View view) {
    }

    /** Diggs the comment, with the digg animation on its row when it is shown. */
    public void updateVote(CommentItem item, ListView listView) {
        boolean voted = item != null && !item.userDigg && !item.hasDigg && !item.userBury && !item.hasBury;
        updateVote(item, true);
        ListView list = listView != null ? listView : this.listView;
        if (voted && diggAnimation != null && list != null) {
            for (int i = 0; i < list.getChildCount(); i++) {
                Object tag = list.getChildAt(i).getTag();
                if (tag instanceof CommentItemHolder && ((CommentItemHolder) tag).getItem() == item) {
                    diggAnimation.onDigg(list.getChildAt(i), 0.5f, 0.5f);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Diggs (digg true) or buries the comment, once: a comment already dug or buried is left
     * alone. The vote is sent to the API.
     */
    public void updateVote(CommentItem item, boolean digg) {
        if (item == null || item.userDigg || item.hasDigg || item.userBury || item.hasBury) {
            return;
        }
        if (digg) {
            item.setDigg(true);
            item.diggCount++;
        } else {
            item.setBury(true);
            item.buryCount++;
        }
        if (clickListener != null && digg) {
            clickListener.addLikedComment(item, true);
        }
        sendVote(item.id, digg);
    }

    /** Sends the vote with the item (group), the category and extra info the screen gave. */
    private void sendVote(long commentId, boolean digg) {
        final List<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new RequestParam("comment_id", String.valueOf(commentId)));
        params.add(new RequestParam("action", digg ? "digg" : "bury"));
        params.add(new RequestParam("session_key", AccountManager.getInstance().getSessionKey()));
        String group = article != null ? String.valueOf(article.groupId) : groupId;
        if (group != null) {
            params.add(new RequestParam("group_id", group));
        }
        if (category != null) {
            params.add(new RequestParam("category", category));
        }
        if (extraInfo != null) {
            params.add(new RequestParam("extra", extraInfo));
        }
        new Thread("comment-vote") {
            @Override
            public void run() {
                try {
                    NetworkUtils.executePost(8192, VOTE_URL, params);
                } catch (Exception e) {
                    // the vote stays shown; the server has its own count
                }
            }
        }.start();
    }
}
