package com.ss.android.article.base.feature.update.item;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.update.model.UpdateCell;
import com.ss.android.article.base.feature.update.model.UpdateItem;

/**
 * The holder of a "recommended users" row of the updates list: a container of user rows.
 */
public class UserItemViewHolder {
    public ViewGroup userContainer;
    /** The cell last bound. */
    public UpdateCell<UpdateItem> entry;

    public UserItemViewHolder(Activity activity, int source) {
    }

    /** Takes the row's views; the view keeps this holder as its tag. */
    public void bindView(View view) {
        userContainer = (ViewGroup) view.findViewById(R.id.user_container);
        view.setTag(this);
    }

    public void bind(UpdateCell<UpdateItem> entry) {
        this.entry = entry;
    }

    /** Enables or disables the follow buttons of the rows. */
    public void setUserEnabled(boolean enabled) {
        if (userContainer == null) {
            return;
        }
        for (int i = 0; i < userContainer.getChildCount(); i++) {
            View follow = userContainer.getChildAt(i).findViewById(R.id.user_follow_btn);
            if (follow != null) {
                follow.setEnabled(enabled);
            }
        }
    }
}
