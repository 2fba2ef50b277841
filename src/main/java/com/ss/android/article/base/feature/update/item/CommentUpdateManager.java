package com.ss.android.article.base.feature.update.item;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.counter.BadgeCounter;
import com.ss.android.article.base.feature.update.model.UpdateCell;
import com.ss.android.article.base.feature.update.model.UpdateComment;
import com.ss.android.article.base.feature.update.model.UpdateItem;
import com.ss.android.article.base.feature.update.model.UpdateResult;
import com.ss.android.sdk.app.AccountManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps the updates shown by the lists and the detail screen in one place, so a digg, comment or
 * delete in one screen shows in the others; also deletes updates and own comments, and holds the
 * unread counters of updates.
 */
public class CommentUpdateManager {
    private static CommentUpdateManager instance;

    private final Context context;
    private final Map<Long, UpdateItem> items = new HashMap<Long, UpdateItem>();
    private final Map<Integer, BadgeCounter> counters = new HashMap<Integer, BadgeCounter>();
    private final List<ItemChangeListener> changeListeners = new ArrayList<ItemChangeListener>();
    private final List<ItemDeleteListener> deleteListeners = new ArrayList<ItemDeleteListener>();
    private UpdateResult<UpdateItem> currentResult;
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 10001 && msg.obj instanceof DeleteCommentThread.DeleteResult) {
                onDeleted((DeleteCommentThread.DeleteResult) msg.obj);
            }
        }
    };

    /** Hears about changed updates. */
    public interface ItemChangeListener {
        void onItemUpdated(long id);

        void onItemChanged(long id, UpdateCell<UpdateItem> cell);

        void onBlockStateChanged(long userId, boolean block);
    }

    /** Hears about deleted updates. */
    public interface ItemDeleteListener {
        void onItemDeleted(long id);
    }

    private CommentUpdateManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized CommentUpdateManager getInstance(Context context) {
        if (instance == null) {
            instance = new CommentUpdateManager(context);
        }
        return instance;
    }

    public static CommentUpdateManager getDefault(Context context) {
        return getInstance(context);
    }

    /** The unread counter of updates of a type: 0 updates, 1 comments, 2 friend updates. */
    public static BadgeCounter getInstance(Context context, int type) {
        return getInstance(context).counterOf(type);
    }

    public static BadgeCounter getCounter(Context context, int type) {
        return getInstance(context, type);
    }

    private BadgeCounter counterOf(int type) {
        BadgeCounter counter = counters.get(type);
        if (counter == null) {
            counter = new BadgeCounter(context, type);
            counters.put(type, counter);
        }
        return counter;
    }

    public void addListener(ItemChangeListener listener) {
        if (listener != null && !changeListeners.contains(listener)) {
            changeListeners.add(listener);
        }
    }

    public void addListener(ItemDeleteListener listener) {
        if (listener != null && !deleteListeners.contains(listener)) {
            deleteListeners.add(listener);
        }
    }

    public void removeListener(ItemChangeListener listener) {
        changeListeners.remove(listener);
    }

    public void removeListener(ItemDeleteListener listener) {
        deleteListeners.remove(listener);
    }

    public UpdateItem getItem(long id) {
        return items.get(id);
    }

    /**
     * The cached update with this id, which becomes the detail screen's current result; null
     * (and no current result) when it is not cached.
     */
    public UpdateResult<UpdateItem> getResult(long id) {
        UpdateItem item = items.get(id);
        if (item == null) {
            currentResult = null;
        } else if (currentResult == null || currentResult.item != item) {
            currentResult = new UpdateResult<UpdateItem>(item);
        }
        return currentResult;
    }

    public UpdateResult<UpdateItem> getCurrentResult() {
        return currentResult;
    }

    /** Stores the update (merging into a cached copy) and tells the listeners. */
    public void updateItem(UpdateItem item) {
        if (item == null) {
            return;
        }
        UpdateItem cached = items.get(item.id);
        if (cached != null && cached != item) {
            cached.updateFrom(item);
            item = cached;
        } else {
            items.put(item.id, item);
        }
        for (ItemChangeListener listener : new ArrayList<ItemChangeListener>(changeListeners)) {
            listener.onItemUpdated(item.id);
        }
    }

    public void notifyItemChanged(UpdateItem item) {
        if (item == null) {
            return;
        }
        items.put(item.id, item);
        UpdateCell<UpdateItem> cell = new UpdateCell<UpdateItem>(UpdateCell.TYPE_UPDATE, item);
        for (ItemChangeListener listener : new ArrayList<ItemChangeListener>(changeListeners)) {
            listener.onItemChanged(item.id, cell);
        }
    }

    /** Whether an update with this id (a comment's) is held, so a screen showing it may ask for it. */
    public boolean hasPendingUpdate(long id) {
        return items.containsKey(id);
    }

    /** The listener hears about the held updates from now on (see {@link #updateItem}). */
    public void requestUpdate(Context context, ItemChangeListener listener) {
        addListener(listener);
    }

    /** Forgets the cached update of an article. */
    public void removeGroup(long groupId) {
        items.remove(groupId);
    }

    /**
     * The user deleted his comment of an article on a comment screen: it is deleted on the server,
     * then leaves every cached update's comments.
     */
    public void onCommentDeleted(long groupId, long commentId) {
        new DeleteCommentThread(context, handler, commentId, 5, true).start();
    }

    /** Only the logged-in user may delete his comments. */
    public boolean canDelete(long userId) {
        AccountManager account = AccountManager.getInstance();
        return userId > 0 && account.isLogin() && account.getUserId() == userId;
    }

    /** Asks to confirm a delete; the listener runs on confirm. */
    public void showDeleteDialog(Activity activity, final View.OnClickListener onConfirm) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.mine_confirm_delete_comment)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onConfirm != null) {
                            onConfirm.onClick(null);
                        }
                    }
                })
                .show();
    }

    /** The user tapped his own comment: he may delete it. */
    public void handleOwnComment(Activity activity, final UpdateItem item, final UpdateComment comment, int sourceType) {
        if (item == null || comment == null) {
            return;
        }
        showDeleteDialog(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DeleteCommentThread(context, handler, comment.id, 5, true).start();
                item.social.comments.remove(comment);
                if (item.commentCount > 0) {
                    item.commentCount--;
                }
                notifyItemChanged(item);
            }
        });
    }

    /** Deletes the update on the server; the delete listeners hear about it when it is done. */
    public void deleteItem(Context context, UpdateItem item, int itemType) {
        if (item == null) {
            return;
        }
        new DeleteCommentThread(context, handler, item.id, 4, true).start();
    }

    private void onDeleted(DeleteCommentThread.DeleteResult result) {
        if (result.errorCode != 0) {
            return;
        }
        if (result.type == 4) {
            items.remove(result.itemId);
            if (currentResult != null && currentResult.item != null && currentResult.item.id == result.itemId) {
                currentResult = null;
            }
            for (ItemDeleteListener listener : new ArrayList<ItemDeleteListener>(deleteListeners)) {
                listener.onItemDeleted(result.itemId);
            }
            for (FeedModel model : ArticleAppData.getInstance().getFeedModels()) {
                model.removeItem(result.itemId);
            }
        } else {
            removeComment(result.itemId);
        }
    }

    private void removeComment(long commentId) {
        if (commentId <= 0) {
            return;
        }
        for (UpdateItem item : new ArrayList<UpdateItem>(items.values())) {
            boolean removed = false;
            Iterator<UpdateComment> it = item.social.comments.iterator();
            while (it.hasNext()) {
                if (it.next().id == commentId) {
                    it.remove();
                    removed = true;
                }
            }
            if (removed) {
                if (item.commentCount > 0) {
                    item.commentCount--;
                }
                notifyItemChanged(item);
            }
        }
    }
}
