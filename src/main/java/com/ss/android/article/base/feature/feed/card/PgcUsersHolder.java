/*
 * Builds the header of recommended users above a feed and fills it with one cell per user info,
 * each an avatar over a name. initView (or bindView) must run once before bindItem, since it
 * creates the root, the title and the row that later calls use. setListener and setAvatarLoader
 * should come before bindItem, because each cell takes the listener and loader set at bind time.
 * bindItem unbinds the previous cells, rebuilds them and re-applies the theme; unbind and
 * applyTheme rely on each cell holding the avatar at index 0 and the name at index 1.
 */
package com.ss.android.article.base.feature.feed.card;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.article.ArticleInfo;
import com.ss.android.article.base.feature.article.FeedItem;
import com.ss.android.newmedia.IconLoader;
import com.ss.android.sdk.app.ThemeResolver;

/**
 * The header of recommended media (PGC) users above a feed: a title and one avatar with name per
 * user of the item's infos. A tap on a user goes to the listener with the user's ArticleInfo as
 * the view's tag.
 */
public class PgcUsersHolder {

    private final Context context;
    private View.OnClickListener listener;
    private IconLoader avatarLoader;
    private ViewGroup root;
    private TextView titleText;
    private LinearLayout usersLayout;

    public PgcUsersHolder(Context context) {
        this.context = context;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public void setAvatarLoader(IconLoader avatarLoader) {
        this.avatarLoader = avatarLoader;
    }

    /** fills the (empty) users layout */
    public void initView(View view) {
        root = (ViewGroup) view;
        titleText = new TextView(context);
        titleText.setText(R.string.feed_pgc_users_title);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // At density 3, 15dp is 45px, so the title gets 45px at the sides and 22px at the top and
        // bottom after integer halving.
        int padding = dp(15);
        titleText.setPadding(padding, padding / 2, padding, padding / 2);
        usersLayout = new LinearLayout(context);
        usersLayout.setOrientation(LinearLayout.HORIZONTAL);
        usersLayout.setPadding(padding, 0, padding, padding / 2);
        root.addView(titleText);
        root.addView(usersLayout);
        applyTheme();
    }

    /** attaches the holder to a users view built outside the adapter */
    public void bindView(View view) {
        initView(view);
    }

    public void bindItem(FeedItem feedItem) {
        // The old cells are cleared first, including their listeners and avatars, so a rebind
        // never adds new users after old ones.
        unbind();
        if (feedItem == null || feedItem.infos == null) {
            // A null item or a null info list hides the whole header.
            root.setVisibility(View.GONE);
            return;
        }
        // An empty list hides the header too; the loop then adds no cells.
        root.setVisibility(feedItem.infos.isEmpty() ? View.GONE : View.VISIBLE);
        for (ArticleInfo info : feedItem.infos) {
            LinearLayout user = new LinearLayout(context);
            user.setOrientation(LinearLayout.VERTICAL);
            user.setGravity(Gravity.CENTER_HORIZONTAL);
            ImageView avatar = new ImageView(context);
            // The avatar is a 48dp square and goes in first, at index 0, where unbind looks for
            // it.
            user.addView(avatar, new LinearLayout.LayoutParams(dp(48), dp(48)));
            if (avatarLoader != null && info.avatarUrl != null) {
                avatarLoader.loadAvatar(avatar, info.avatarUrl);
            }
            TextView name = new TextView(context);
            name.setText(info.name);
            name.setSingleLine();
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            user.addView(name);
            // The tag carries the user's ArticleInfo, which the click listener reads to find the
            // media id.
            user.setTag(info);
            user.setOnClickListener(listener);
            // Zero width with weight 1 splits the row evenly; with 4 users each cell takes a
            // quarter of the width.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            usersLayout.addView(user, params);
        }
        applyTheme();
    }

    /** drops the bound users and their avatars */
    public void unbind() {
        // Before initView there is no row, so unbind is a no-op.
        if (usersLayout == null) {
            return;
        }
        for (int i = 0; i < usersLayout.getChildCount(); i++) {
            View user = usersLayout.getChildAt(i);
            user.setOnClickListener(null);
            // Only a child at index 0 that is an ImageView is cleared, matching the layout
            // bindItem builds.
            if (avatarLoader != null && user instanceof ViewGroup && ((ViewGroup) user).getChildAt(0) instanceof ImageView) {
                avatarLoader.clearAvatar((ImageView) ((ViewGroup) user).getChildAt(0));
            }
        }
        usersLayout.removeAllViews();
    }

    public void applyTheme() {
        // Before initView there are no views to color, so the call does nothing.
        if (root == null) {
            return;
        }
        boolean night = ArticleAppData.getInstance().isNightMode();
        int textColor = context.getResources().getColor(ThemeResolver.getThemedResId(R.color.ssxinzi1, night));
        titleText.setTextColor(textColor);
        for (int i = 0; i < usersLayout.getChildCount(); i++) {
            View user = usersLayout.getChildAt(i);
            // The name sits at index 1 of each cell, after the avatar.
            if (user instanceof ViewGroup && ((ViewGroup) user).getChildAt(1) instanceof TextView) {
                ((TextView) ((ViewGroup) user).getChildAt(1)).setTextColor(textColor);
            }
        }
        root.setBackgroundColor(context.getResources().getColor(
                ThemeResolver.getThemedResId(R.color.activity_bg_color, night)));
    }

    /**
     * Converts dp to whole pixels by truncation; for example 48dp at density 1.5 gives 72px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
