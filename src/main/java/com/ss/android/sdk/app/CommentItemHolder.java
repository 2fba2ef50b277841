/*
 * Inflates the comment row layout, looks up its four text views once and stores itself as the root
 * view's tag, so a recycled row view leads back to its holder. bind fills those views from one
 * comment item and colours the name and the text for day or night mode.
 */
package com.ss.android.sdk.app;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.article.base.feature.detail.model.CommentItem;
import com.ss.android.newmedia.R;
import com.ss.android.sdk.model.Comment;

/**
 * The views of one comment row (layout sdk_comment_item): name, time, text and digg count.
 */
public class CommentItemHolder {

    /** Told when a comment row is tapped. */
    public interface CommentListener {
        void onCommentClick(Comment comment, View view, int position);

        /**
         * The default overload passes on only items that are Comment instances; taps on any other
         * kind of item are dropped.
         */
        default void onCommentClick(CommentItem item, View view, int position) {
            if (item instanceof Comment) {
                onCommentClick((Comment) item, view, position);
            }
        }
    }

    final View root;
    final TextView nameView;
    final TextView timeView;
    final TextView textView;
    final TextView diggView;
    CommentItem item;

    CommentItemHolder(View root) {
        this.root = root;
        nameView = (TextView) root.findViewById(R.id.sdk_comment_name);
        timeView = (TextView) root.findViewById(R.id.sdk_comment_time);
        textView = (TextView) root.findViewById(R.id.sdk_comment_text);
        diggView = (TextView) root.findViewById(R.id.sdk_comment_digg);
        root.setTag(this);
    }

    public static CommentItemHolder create(Context context, ViewGroup parent) {
        // The row is inflated without attaching it to the parent, so the parent's layout params
        // apply while the list adds the view itself.
        return new CommentItemHolder(LayoutInflater.from(context).inflate(R.layout.sdk_comment_item, parent, false));
    }

    public View getView() {
        return root;
    }

    public CommentItem getItem() {
        return item;
    }

    public void bind(CommentItem item, boolean nightMode) {
        this.item = item;
        Context context = root.getContext();
        nameView.setText(item.userName);
        // createTime is in seconds and is turned into milliseconds, so 1,500 becomes 1,500,000 ms;
        // zero or a negative value leaves the time blank.
        timeView.setText(item.createTime > 0 ? DateUtils.getRelativeTimeSpanString(item.createTime * 1000L) : "");
        // The text field is preferred, and content is used only when text is null; an empty text
        // is still shown as it is.
        textView.setText(item.text != null ? item.text : item.content);
        diggView.setText(String.valueOf(item.diggCount));
        diggView.setSelected(item.userDigg || item.hasDigg);
        // This colour goes only to the comment text; the name gets its own colour.
        int textColor = ThemeResolver.getColor(context, R.color.sdk_title_text, nightMode);
        nameView.setTextColor(ThemeResolver.getColor(context, R.color.sdk_comment_name, nightMode));
        textView.setTextColor(textColor);
    }
}
