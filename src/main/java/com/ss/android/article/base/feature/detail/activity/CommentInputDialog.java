/*
 * Shows a dialog at the bottom of the screen in which text is typed and posted as a comment, reply
 * or repost of an item. show stores the item and comment id and builds the dialog lazily, on first
 * use. The send button checks the text and a sending flag, and post then builds the request params
 * and runs the HTTP call on a new thread. The result comes back on the UI thread to onPosted.
 * onPosted clears the sending and repost flags and re-enables sending, and on success it closes
 * the dialog and tells the listener.
 */
package com.ss.android.article.base.feature.detail.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.article.base.feature.detail.model.CommentItem;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.http.legacy.params.RequestParam;
import com.ss.android.newmedia.R;
import com.ss.android.sdk.ArticleItem;
import com.ss.android.sdk.app.AccountManager;
import com.ss.android.sdk.comment.PostedComment;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The dialog in which the user writes a comment on an item (or a reply to a comment, or a
 * repost) and sends it to the API. The listener is told the posted comment.
 */
public class CommentInputDialog {
    static final String POST_URL = Constants.url("/2/data/post_message/");
    /**
     * Upper bound on the trimmed text's length in chars; longer text is refused with a toast, not
     * cut.
     */
    private static final int MAX_LENGTH = 2000;

    /** The listener of the dialog. */
    public interface InputDialogListener extends com.ss.android.sdk.comment.InputDialogListener {
    }

    private final Activity activity;
    private final boolean asReply;
    private Dialog dialog;
    private EditText input;
    private Button sendButton;
    /**
     * May stay null; onPosted then only closes the dialog.
     */
    private com.ss.android.sdk.comment.InputDialogListener listener;
    private ArticleItem item;
    /**
     * Zero or less means a plain comment; a positive id is sent as the reply or repost target.
     */
    private long replyCommentId;
    private boolean repost;
    /**
     * Set on send and cleared only in onPosted, so taps while a post runs are dropped.
     */
    private boolean sending;

    public CommentInputDialog(Activity activity) {
        this(activity, false);
    }

    /** With asReply, a comment given to show is answered rather than quoted. */
    public CommentInputDialog(Activity activity, boolean asReply) {
        this.activity = activity;
        this.asReply = asReply;
    }

    public void setListener(com.ss.android.sdk.comment.InputDialogListener listener) {
        this.listener = listener;
    }

    public void setInputDialogListener(com.ss.android.sdk.comment.InputDialogListener listener) {
        setListener(listener);
    }

    public void setCallback(com.ss.android.sdk.comment.InputDialogListener listener) {
        setListener(listener);
    }

    /** The next text is sent as a repost of the comment shown with it. */
    public void setRepost(boolean repost) {
        this.repost = repost;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void showInput(ArticleItem item, String text, long commentId) {
        show(item, text, commentId);
    }

    /**
     * Opens the dialog for the item. content is the text to start with (a String), or the
     * comment (a CommentItem) to answer; commentId is the comment replied to or reposted, 0 for
     * none.
     */
    public void show(ArticleItem item, Object content, long commentId) {
        // A null item or a finishing activity leaves the dialog and the stored item untouched.
        if (item == null || activity.isFinishing()) {
            return;
        }
        this.item = item;
        this.replyCommentId = commentId;
        // The dialog and its views are built on the first show and reused afterwards, so input and
        // sendButton are non-null only after this.
        if (dialog == null) {
            create();
        }
        // Text and hint are reset on each show, so a previous draft never carries over to another
        // item.
        input.setText("");
        input.setHint(R.string.sdk_comment_hint);
        if (content instanceof CommentItem) {
            CommentItem replyTo = (CommentItem) content;
            if (asReply) {
                input.setHint(activity.getString(R.string.sdk_comment_reply_hint, replyTo.userName));
            } else {
                input.setText(replyTo.buildShareText(AccountManager.getInstance()));
            }
        } else if (content != null) {
            input.setText(content.toString());
            input.setSelection(0);
        }
        // Re-enabled on each show; a post still running keeps sending set, so onSendClick ignores
        // taps until that post ends.
        sendButton.setEnabled(true);
        dialog.show();
        input.requestFocus();
    }

    private void create() {
        dialog = new Dialog(activity, R.style.sdk_comment_dialog);
        dialog.setContentView(R.layout.sdk_comment_input);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        input = (EditText) dialog.findViewById(R.id.sdk_comment_input);
        sendButton = (Button) dialog.findViewById(R.id.sdk_comment_send);
        sendButton.setOnClickListener(this::onSendClick);
    }

    void onSendClick(View v) {
        // Both checks use the trimmed text, so whitespace alone counts as empty, and a text still
        // 2001 chars long after trimming is too long.
        String text = input.getText().toString().trim();
        if (text.length() == 0) {
            Toast.makeText(activity, R.string.sdk_comment_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (text.length() > MAX_LENGTH) {
            Toast.makeText(activity, R.string.sdk_comment_too_long, Toast.LENGTH_SHORT).show();
            return;
        }
        // This check comes after the text checks, so an empty or overlong text still shows its
        // toast while a post runs.
        if (sending) {
            return;
        }
        sending = true;
        sendButton.setEnabled(false);
        post(item, text, replyCommentId, repost);
    }

    /**
     * The params list is filled on the calling thread before the worker starts and is only read by
     * the worker afterwards.
     */
    private void post(final ArticleItem item, final String text, final long commentId, final boolean isRepost) {
        final List<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new RequestParam("session_key", AccountManager.getInstance().getSessionKey()));
        params.add(new RequestParam("group_id", String.valueOf(item.groupId)));
        params.add(new RequestParam("item_id", String.valueOf(item.itemId)));
        params.add(new RequestParam("aggr_type", String.valueOf(item.aggrType)));
        params.add(new RequestParam("text", text));
        // A positive id picks the param name by isRepost: repost_id for a repost,
        // reply_to_comment_id otherwise; a commentId of 0 adds neither.
        if (commentId > 0) {
            params.add(new RequestParam(isRepost ? "repost_id" : "reply_to_comment_id", String.valueOf(commentId)));
        }
        new Thread("comment-post") {
            @Override
            public void run() {
                PostedComment posted = null;
                try {
                    // Only a JSON reply whose message is "success" and which holds a data object
                    // yields a comment; any exception, including a missing data object, leaves the
                    // result null.
                    JSONObject json = new JSONObject(NetworkUtils.executePost(204800, POST_URL, params));
                    if ("success".equals(json.optString("message"))) {
                        posted = CommentItem.fromJson(json.getJSONObject("data"), new PostedComment());
                        if (posted != null) {
                            posted.itemKey = item.getItemKey();
                            // A posted comment without a positive group id takes both the group id
                            // and the item id from the item.
                            if (posted.groupId <= 0) {
                                posted.groupId = item.groupId;
                                posted.itemId = item.itemId;
                            }
                        }
                    }
                } catch (Exception e) {
                    posted = null;
                }
                final PostedComment result = posted;
                // onPosted touches views, so it is handed to the UI thread.
                activity.runOnUiThread(() -> onPosted(result));
            }
        }.start();
    }

    void onPosted(PostedComment comment) {
        // The flags are reset on failure too, so the user can retry; a repost flag applies to one
        // post only.
        sending = false;
        repost = false;
        if (sendButton != null) {
            sendButton.setEnabled(true);
        }
        if (comment == null) {
            Toast.makeText(activity, R.string.sdk_comment_post_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (listener != null) {
            listener.onCommentPosted((CommentItem) comment);
        }
    }
}
