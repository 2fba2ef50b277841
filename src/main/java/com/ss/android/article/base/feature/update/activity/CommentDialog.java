/*
 * Holds a small input dialog that posts a comment or a reply on an update and reports the posted
 * comment. The caller first binds an UpdateAction with bindRequest or through
 * show/showWithRequest, which also sets the hint and may clear the text. The send button checks
 * the text and the network, posts on a worker thread and returns to the main thread in onSent. The
 * sending flag and the disabled button keep one post in flight at a time. On success the action is
 * filled in and passed to the Callback and the CommentListener, whichever are set.
 */
package com.ss.android.article.base.feature.update.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.article.base.feature.update.model.UpdateAction;
import com.ss.android.article.base.feature.update.model.UpdateComment;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.UrlBuilder;

import org.json.JSONObject;

/**
 * The dialog that writes a comment on an update, or a reply to one of its comments, and sends
 * it; the listeners hear about the comment posted.
 */
public class CommentDialog extends Dialog {
    static final String POST_COMMENT_URL = Constants.url("/2/data/update_post_comment/");

    /** Told by the updates list about a comment posted. */
    public interface Callback {
        void onCommentAdded(UpdateAction action);
    }

    /** Told by the detail screen about a comment posted, or the update deleted. */
    public interface CommentListener {
        void onShareCompleted(UpdateAction action);

        void onItemDeleted(long id);
    }

    /** Told when the comment bar of the detail screen is tapped. */
    public interface CommentSubmitListener {
        void onCommentClick();
    }

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final EditText input;
    private final Button sendButton;
    /**
     * The target of the next post; send reads it once into a local, so binding a new request
     * during a post does not change that post.
     */
    private UpdateAction request;
    private Callback callback;
    private CommentListener commentListener;
    /** Kept for the detail screen, which handles the comment bar tap itself. */
    private CommentSubmitListener submitListener;
    /**
     * True from the start of a post until onSent; blocks a second send while a request is pending.
     */
    private boolean sending;

    public CommentDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        input = new EditText(activity);
        input.setHint(R.string.update_comment);
        // Width 0 with weight 1 lets the input take all the width the send button leaves.
        layout.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        sendButton = new Button(activity);
        sendButton.setText(android.R.string.ok);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        layout.addView(sendButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
        setCanceledOnTouchOutside(true);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setCommentListener(CommentListener listener) {
        this.commentListener = listener;
    }

    public void setCommentSubmitListener(CommentSubmitListener listener) {
        this.submitListener = listener;
    }

    /** Sets the target of the next comment without showing the dialog. */
    public void bindRequest(UpdateAction request) {
        this.request = request;
        // A reply to a named user gets the reply hint followed by the name; a null request, a
        // missing reply user or an empty name falls back to the comment hint.
        if (request != null && request.replyUser != null && !TextUtils.isEmpty(request.replyUser.name)) {
            input.setHint(activity.getString(R.string.reply_comment) + request.replyUser.name);
        } else {
            input.setHint(R.string.update_comment);
        }
    }

    /** Shows the dialog for the request; a new comment (not a reply) starts with an empty text. */
    public void show(UpdateAction request, boolean newComment) {
        // newComment is passed on as clearText: true empties the input, false keeps text typed for
        // an earlier try.
        showWithRequest(request, newComment);
    }

    public void showWithRequest(UpdateAction request, boolean clearText) {
        // A null request or a finishing activity shows nothing and leaves the bound request
        // unchanged.
        if (request == null || activity.isFinishing()) {
            return;
        }
        bindRequest(request);
        if (clearText) {
            input.setText("");
        }
        show();
    }

    private void send() {
        final UpdateAction action = request;
        final String text = input.getText().toString().trim();
        // Checked in this order: no target or a post in flight drops the tap silently, while an
        // empty trimmed text or no network shows a toast and keeps the dialog open.
        if (action == null || sending) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(activity, R.string.update_comment, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            Toast.makeText(activity, R.string.ss_error_no_connections, Toast.LENGTH_SHORT).show();
            return;
        }
        sending = true;
        sendButton.setEnabled(false);
        // The params are sent as the POST body through builder.getParams(); reply_comment_id is
        // added only for a positive id, so 0 posts a top-level comment.
        final UrlBuilder builder = new UrlBuilder(POST_COMMENT_URL);
        builder.addParam("id", action.groupId);
        builder.addParam("text", text);
        if (action.replyCommentId > 0) {
            builder.addParam("reply_comment_id", action.replyCommentId);
        }
        new Thread("UpdateComment") {
            @Override
            public void run() {
                UpdateComment posted = null;
                try {
                    // A null or unparseable body throws inside the try and, like a message other
                    // than "success", leaves posted null, which onSent reports as an unknown
                    // error.
                    String body = NetworkUtils.executePost(8192, POST_COMMENT_URL, builder.getParams());
                    JSONObject json = new JSONObject(body);
                    if ("success".equals(json.optString("message"))) {
                        posted = UpdateComment.fromJson(json.optJSONObject("data"));
                    }
                } catch (Exception e) {
                    posted = null;
                }
                final UpdateComment comment = posted;
                // onSent touches views and listeners, so it is posted to the main thread through
                // the handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onSent(action, text, comment);
                    }
                });
            }
        }.start();
    }

    private void onSent(UpdateAction action, String text, UpdateComment comment) {
        sending = false;
        // The button is enabled again on failure as well, so the user can retry with the same text
        // still in the input.
        sendButton.setEnabled(true);
        if (comment == null) {
            Toast.makeText(activity, R.string.ss_error_unknown, Toast.LENGTH_SHORT).show();
            return;
        }
        // When the server's comment lacks text or a reply user, the sent text and the action's
        // reply user fill the gaps so the comment can be shown at once.
        if (comment.content == null || comment.content.length() == 0) {
            comment.content = text;
        }
        if (comment.replyUser == null) {
            comment.replyUser = action.replyUser;
        }
        action.text = text;
        action.comment = comment;
        // The input is cleared only on success, so a failed post keeps the text for another try.
        input.setText("");
        if (isShowing()) {
            dismiss();
        }
        if (callback != null) {
            callback.onCommentAdded(action);
        }
        if (commentListener != null) {
            commentListener.onShareCompleted(action);
        }
    }
}
