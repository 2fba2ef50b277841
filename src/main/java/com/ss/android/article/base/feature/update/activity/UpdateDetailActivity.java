/*
 * Opens the detail screen of an update. The start methods put the row's update into the shared
 * CommentUpdateManager cache and pass the id and options as intent extras. onCreate puts one
 * UpdateDetailFragment in a generated container, with those extras as its arguments. When the
 * cache lacks the id, loadUpdate fetches the update on a background thread. Back on the main
 * thread it stores the update, makes it the current result and has the fragment load and refresh.
 */
package com.ss.android.article.base.feature.update.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.article.base.feature.update.item.CommentUpdateManager;
import com.ss.android.article.base.feature.update.model.UpdateItem;
import com.ss.android.article.base.feature.update.model.UpdateWrapper;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.UrlBuilder;

import org.json.JSONObject;

/**
 * Shows one update with its comments ({@link UpdateDetailFragment}). The intent extras are the
 * fragment's arguments; an update not held by {@link CommentUpdateManager} is loaded first.
 */
public class UpdateDetailActivity extends FragmentActivity {
    /**
     * Endpoint that loadUpdate queries with the update id as the id parameter.
     */
    static final String UPDATE_DETAIL_URL = Constants.url("/2/data/update_detail/");

    /**
     * Brings the fetched result to the main thread, where the cache and the fragment are used.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private UpdateDetailFragment fragment;
    /**
     * Kept across recreation so the restored fragment is found in a container with the same id,
     * instead of a second one being added.
     */
    private int containerId;

    /** Opens an update from a list row; the row's update is shared with the detail screen. */
    public static void start(Activity activity, long updateId, long commentId, boolean viewComments,
            UpdateWrapper<UpdateItem> wrapper, int sourceType, int fromType, boolean showCommentDialog) {
        // A missing activity or a non-positive id opens nothing.
        if (activity == null || updateId <= 0) {
            return;
        }
        if (wrapper != null && wrapper.data != null) {
            // Caching the row's update lets the detail screen show it at once, without a load.
            CommentUpdateManager.getInstance(activity).updateItem(wrapper.data);
        }
        Intent intent = new Intent(activity, UpdateDetailActivity.class);
        intent.putExtra("id", updateId);
        intent.putExtra("comment_id", commentId);
        intent.putExtra("view_comments", viewComments);
        intent.putExtra("item_type", sourceType);
        intent.putExtra("update_item_source", fromType);
        intent.putExtra("show_comment_dialog", showCommentDialog);
        activity.startActivity(intent);
    }

    /** Opens an update of the updates list. */
    public static void start(Context context, long updateId, UpdateWrapper<UpdateItem> wrapper, int itemType,
            int fromType, boolean showCommentDialog) {
        if (context == null || updateId <= 0) {
            return;
        }
        if (wrapper != null && wrapper.data != null) {
            CommentUpdateManager.getInstance(context).updateItem(wrapper.data);
        }
        Intent intent = new Intent(context, UpdateDetailActivity.class);
        intent.putExtra("id", updateId);
        intent.putExtra("item_type", itemType);
        intent.putExtra("update_item_source", fromType);
        intent.putExtra("show_comment_dialog", showCommentDialog);
        // Starting an activity from a context that is not an Activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        containerId = savedInstanceState != null ? savedInstanceState.getInt("container_id", View.NO_ID) : View.NO_ID;
        if (containerId == View.NO_ID) {
            containerId = View.generateViewId();
        }
        container.setId(containerId);
        setContentView(container);
        // With no extras the fragment gets an empty bundle and the id reads as 0, which skips the
        // load.
        Bundle args = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        final long updateId = args.getLong("id", 0L);
        final CommentUpdateManager manager = CommentUpdateManager.getInstance(this);
        // getResult also makes a cached update the manager's current result; only a missing update
        // with a valid id is fetched.
        if (manager.getResult(updateId) == null && updateId > 0) {
            loadUpdate(updateId, manager);
        }
        // After recreation the framework has already restored the fragment, so it is reused rather
        // than added again.
        fragment = (UpdateDetailFragment) getSupportFragmentManager().findFragmentById(container.getId());
        if (fragment == null) {
            fragment = new UpdateDetailFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("container_id", containerId);
    }

    private void loadUpdate(final long updateId, final CommentUpdateManager manager) {
        new Thread("UpdateDetail") {
            @Override
            public void run() {
                UpdateItem item = null;
                try {
                    UrlBuilder builder = new UrlBuilder(UPDATE_DETAIL_URL);
                    builder.addParam("id", updateId);
                    JSONObject json = new JSONObject(NetworkUtils.executeGet(512 * 1024, builder.build()));
                    // Only a response whose message is success yields an update. Any other
                    // message, a parse error or a network failure leaves it null, and the screen
                    // is unchanged.
                    if ("success".equals(json.optString("message"))) {
                        item = UpdateItem.fromJson(json.optJSONObject("data"));
                    }
                } catch (Exception e) {
                    item = null;
                }
                final UpdateItem loaded = item;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The post runs only after onCreate has returned on this same thread, so
                        // fragment is set by then. A finishing activity ignores the result.
                        if (loaded == null || isFinishing()) {
                            return;
                        }
                        // Order matters: store the update, make it the current result, then have
                        // the fragment read and show it.
                        manager.updateItem(loaded);
                        manager.getResult(loaded.id);
                        fragment.loadUpdate(loaded.id);
                        fragment.refreshUpdate();
                        fragment.loadInitialData();
                    }
                });
            }
        }.start();
    }
}
