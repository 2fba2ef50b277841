/*
 * Builds an essay row in code and fills it per item. initView must run before bindItem: it creates
 * a vertical column inside the given root holding the content text, the image, the comment count
 * and a right-aligned dislike label, and makes this holder the click listener of both the root and
 * the label. bindItem stores the item and position that onClick later reports, sizes the image to
 * the screen width and reapplies day or night colors. Only the wide image loader is kept and used.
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
import com.ss.android.article.base.feature.app.image.loader.ImageManager;
import com.ss.android.article.base.feature.article.Essay;
import com.ss.android.article.base.feature.article.FeedItem;
import com.ss.android.article.base.feature.detail.activity.EssayDetailActivity;
import com.ss.android.article.base.feature.detail.presenter.EssayHolder;
import com.ss.android.article.base.feature.feed.presenter.FeedPresenterUtils;
import com.ss.android.article.base.feature.share.ShareActionHelper;
import com.ss.android.common.util.NetworkMonitor;
import com.ss.android.newmedia.app.ImageLoader;
import com.ss.android.newmedia.data.ImageInfo;
import com.ss.android.sdk.app.ThemeResolver;

/**
 * The row of an essay: its text, its image (when it has one), its comment count and the dislike
 * icon; a tap opens it.
 */
public class EssayViewHolder extends EssayHolder implements View.OnClickListener {

    protected final Context context;
    private final ArticleListAdapter.ItemEventListener listener;
    private final ImageLoader imageLoader;
    /**
     * Upper bound in pixels on the image's height; 0 or less means no bound.
     */
    private final int imageHeight;
    private final String category;
    protected LinearLayout column;
    private TextView contentText;
    private ImageView imageView;
    private TextView countText;
    private TextView dislikeView;
    private FeedItem item;
    private int position;

    public EssayViewHolder(Context context, NetworkMonitor networkMonitor,
            ArticleListAdapter.ItemEventListener listener, ImageManager imageManager, ShareActionHelper shareHelper,
            ImageLoader wideImageLoader, ImageLoader itemImageLoader, int displayMode, String category,
            int essayStyle, int imageHeight) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.imageLoader = wideImageLoader;
        this.imageHeight = imageHeight;
        this.category = category;
    }

    /** fills the (empty) essay layout */
    public void initView(View view) {
        rootView = view;
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        // 15dp in pixels, e.g. 45 at density 3; the bottom gets half of it.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                context.getResources().getDisplayMetrics());
        column.setPadding(padding, padding, padding, padding / 2);
        contentText = new TextView(context);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        column.addView(contentText);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Starts collapsed at height 0; bindItem gives it its real height or hides it.
        column.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        countText = new TextView(context);
        countText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        column.addView(countText);
        dislikeView = new TextView(context);
        dislikeView.setText("不感兴趣");
        dislikeView.setOnClickListener(this);
        LinearLayout.LayoutParams end = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        end.gravity = Gravity.END;
        column.addView(dislikeView, end);
        ((ViewGroup) view).addView(column);
        // The root and the dislike label share this listener; onClick tells them apart by view
        // identity.
        view.setOnClickListener(this);
    }

    public void bindItem(FeedItem feedItem, int pos) {
        item = feedItem;
        // Stored before the null check, so taps report the new item even when it has no essay to
        // show.
        position = pos;
        Essay essay = feedItem.groupArticle;
        if (essay == null) {
            return;
        }
        contentText.setText(essay.content);
        // The small image wins; the large one is only a fallback.
        ImageInfo image = essay.image != null ? essay.image : essay.largeImage;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        if (image != null && imageLoader != null) {
            int width = context.getResources().getDisplayMetrics().widthPixels - column.getPaddingLeft()
                    - column.getPaddingRight();
            // Keeps the image's aspect ratio at the available width: screen 1080 and paddings of
            // 45 each give width 990, and a 600x400 image gives 400*990/600 = 660; an image width
            // of 0 gives half the width, 495.
            int height = image.mWidth > 0 ? image.mHeight * width / image.mWidth : width / 2;
            // Caps at imageHeight when it is positive, so with imageHeight 500 the 660 above
            // becomes 500.
            params.height = Math.min(height, imageHeight > 0 ? imageHeight : height);
            imageView.setVisibility(View.VISIBLE);
            imageLoader.bindImage(imageView, image, true);
        } else {
            params.height = 0;
            imageView.setVisibility(View.GONE);
        }
        // Set back so the changed height takes effect; editing the params object alone does not
        // request a layout.
        imageView.setLayoutParams(params);
        FeedPresenterUtils.setCommentCount(countText, essay.commentCount);
        // Colors are resolved on each bind, so a day/night switch shows once rows rebind.
        boolean night = ArticleAppData.getInstance().isNightMode();
        contentText.setTextColor(context.getResources().getColor(ThemeResolver.getThemedResId(R.color.ssxinzi1, night)));
        countText.setTextColor(context.getResources().getColor(ThemeResolver.getThemedResId(R.color.ssxinzi3, night)));
        dislikeView.setTextColor(countText.getCurrentTextColor());
        dislikeView.setCompoundDrawablesWithIntrinsicBounds(ThemeResolver.getThemedResId(R.drawable.refresh_close, night), 0, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // A dislike tap only notifies the listener and never opens the essay.
        if (v == dislikeView) {
            if (listener != null && item != null) {
                listener.onDislikeClick(position, v, item.cellType);
            }
            return;
        }
        // A row tap notifies the listener, then opens the essay detail even when there is no
        // listener.
        if (listener != null && item != null) {
            listener.onItemClick(position, v, Boolean.FALSE);
        }
        if (item != null) {
            EssayDetailActivity.launch(context, item.groupArticle, false, category);
        }
    }
}
