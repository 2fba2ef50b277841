/*
 * Binds a forum post row of the updates list. bind keeps the cell's UpdateItem and fills the two
 * text views. The click listener, set once in the constructor, reads that kept item and opens the
 * forum through an in-app link restricted to this package.
 */
package com.ss.android.article.base.feature.forum.item;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.forum.model.ForumItem;
import com.ss.android.article.base.feature.update.model.UpdateCell;
import com.ss.android.article.base.feature.update.model.UpdateItem;

/**
 * A forum row of the updates list: the forum's name and the post's text; a tap opens the forum.
 */
public class ForumItemViewHolder implements View.OnClickListener {

    private final Activity activity;
    private final View root;
    private final TextView title;
    private final TextView desc;
    /**
     * The item from the last bind; it is null after binding a null cell, which makes clicks do
     * nothing.
     */
    private UpdateItem item;

    public ForumItemViewHolder(Activity activity, View view) {
        this.activity = activity;
        this.root = view;
        this.title = (TextView) view.findViewById(R.id.title);
        this.desc = (TextView) view.findViewById(R.id.desc);
        view.setOnClickListener(this);
    }

    public void bind(UpdateCell<UpdateItem> cell) {
        item = cell == null ? null : cell.item;
        ForumItem forum = item == null ? null : item.forum;
        // title and desc may be missing from the layout, so each one is set only when it was
        // found.
        if (title != null) {
            title.setText(forum != null ? forum.name : "");
        }
        if (desc != null) {
            desc.setText(item != null && item.content != null ? item.content : "");
        }
        // A row with no item is hidden with GONE, so it takes no space.
        root.setVisibility(item == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        ForumItem forum = item == null ? null : item.forum;
        // A forum with an id of 0 or less has no page to open.
        if (forum == null || forum.id <= 0L) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sslocal://forum?fid=" + forum.id));
        // Setting the package keeps the link inside this app. resolveActivity returns null when no
        // activity handles the link, and then nothing is started instead of startActivity
        // throwing.
        intent.setPackage(activity.getPackageName());
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }
}
