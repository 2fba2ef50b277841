/*
 * Backs the RecyclerView of an action dialog with one cell per ShareItem, built in code as a
 * vertical icon above a label. onBindViewHolder fills the cell from its item. It takes the icon
 * from a resource or, when there is none, passes a string tag to the avatar loader, and it tints
 * the icon in night mode. A tap hands the item to the listener, which is also passed as the dialog
 * when it is a BaseActionDialog. The list is held by reference, so the owner changes the items and
 * then calls refresh.
 */
package com.ss.android.article.base.feature.share;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.ui.ActionClickListener;
import com.ss.android.article.base.ui.BaseActionDialog;
import com.ss.android.newmedia.AvatarLoader;

import java.util.List;

/**
 * The row of share targets and actions of an action dialog: an icon with its label each; a tap
 * goes to the dialog's listener.
 */
public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ShareViewHolder> {

    /** One target: its icon and label; the view's tag is the holder. */
    public static class ShareViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView label;
        /**
         * Set on each bind, so code that reads the view's tag finds the item the cell shows now.
         */
        public BaseActionDialog.ShareItem item;

        ShareViewHolder(View view, ImageView icon, TextView label) {
            super(view);
            this.icon = icon;
            this.label = label;
            view.setTag(this);
        }
    }

    private final Activity activity;
    private final List<BaseActionDialog.ShareItem> items;
    private final ActionClickListener listener;
    private final AvatarLoader imageLoader;

    public ShareAdapter(Activity activity, List<BaseActionDialog.ShareItem> items, ActionClickListener listener,
            AvatarLoader imageLoader) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
        this.imageLoader = imageLoader;
    }

    @Override
    public ShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout cell = new LinearLayout(activity);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView icon = new ImageView(activity);
        TextView label = new TextView(activity);
        label.setGravity(Gravity.CENTER);
        label.setTextSize(12);
        cell.addView(icon);
        cell.addView(label);
        return new ShareViewHolder(cell, icon, label);
    }

    @Override
    public void onBindViewHolder(final ShareViewHolder holder, int position) {
        final BaseActionDialog.ShareItem item = items.get(position);
        holder.item = item;
        // A resource icon takes priority; a string tag is loaded only when iconId is 0 and a
        // loader was given.
        if (item.iconId != 0) {
            holder.icon.setImageResource(item.iconId);
        } else if (item.tag instanceof String && imageLoader != null) {
            imageLoader.bindAvatar(holder.icon, (String) item.tag);
        }
        holder.icon.setSelected(item.checked);
        // textId 0 means there is no string resource, so the plain text field is used.
        holder.label.setText(item.textId != 0 ? activity.getString(item.textId) : item.text);
        boolean night = ArticleAppData.getInstance().isNightModeToggled();
        // In day mode the filter is reset to null, so a recycled cell loses an earlier night tint.
        holder.icon.setColorFilter(night ? ArticleAppData.getNightColorFilter() : null);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Only a listener that is itself the dialog is passed as the dialog; for any
                    // other listener that argument is null.
                    listener.onActionClick(item, v,
                            listener instanceof BaseActionDialog ? (BaseActionDialog) listener : null);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    /** Shows the items again (their checked state or labels changed). */
    public void refresh() {
        notifyDataSetChanged();
    }
}
