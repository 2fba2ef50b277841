/*
 * View holder for one card in the article feed list. It binds the fixed views of the card layout
 * and inflates optional sections from ViewStubs the first time each is needed. It colours every
 * section for day or night mode. The expected order is: construct with the sizes, call bindViews,
 * then bindItem for each item and recycle before the row is reused. The fields nightMode and
 * nightColorFilter are shared by every apply method; updateNightMode re-themes every inflated
 * section when the app-wide toggle changes, and runs at bind time and again before each draw.
 * Static helpers cover keyword highlighting, read timestamps and image-info tags, and the nested
 * MoreCommentsHolder keeps a shared pool of comment TextViews.
 */
package com.ss.android.article.base.feature.feed.card;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils.TruncateAt;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewStub;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.app.constant.TextSizeConfig;
import com.ss.android.article.base.feature.app.db.CityManager;
import com.ss.android.article.base.feature.article.Article;
import com.ss.android.article.base.feature.article.Article2;
import com.ss.android.article.base.feature.article.FeedItem;
import com.ss.android.article.base.feature.feed.activity.InfoLayout;
import com.ss.android.article.base.ui.DiggLayout;
import com.ss.android.article.base.ui.DrawableButton;
import com.ss.android.article.base.ui.DuplicatePressedRelativeLayout;
import com.ss.android.article.base.ui.ForeGroundImageView;
import com.ss.android.article.base.ui.GridImageLayout;
import com.ss.android.article.base.utils.CountFormatter;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkMonitor;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewPool;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.image.AsyncImageView;
import com.ss.android.newmedia.data.ImageInfo;
import com.ss.android.sdk.app.AccountManager;
import com.ss.android.sdk.app.BaseViewHolder;
import com.ss.android.sdk.app.DiggActionManager;
import com.ss.android.sdk.app.ShareHelper;
import com.ss.android.sdk.app.ThemeResolver;
import com.ss.android.theme.ThemeUtils;
import com.ss.android.topic.view.NightModeAsyncImageView;

import java.util.ArrayList;

/**
 * Most view fields stay null until the matching inflate method runs. Every theme method first
 * tests its section's layout field for null, so theming an item that never showed that section
 * does nothing.
 */
public class FeedItemHolder extends BaseViewHolder implements ArticleListAdapter.Recyclable {
    /**
     * Set by bindItem and read by the fill and flag helpers, which dereference it without a null
     * check; they may only run while an item is bound.
     */
    public FeedItem feedItem;
    /**
     * These sizes go to each multi-image view in inflateMultiImage and to the grid sub-images in
     * inflateGridImage.
     */
    protected final int imageWidth;
    protected final int imageHeight;
    /**
     * Both source-icon limits are read from dimension resources in the constructor and handed to
     * each InfoLayout when it is bound or inflated.
     */
    protected final int sourceIconHeight;
    protected final int sourceIconMaxWidth;
    protected final int itemSpacing;
    protected final int imageMargin;
    protected ArticleAppData appConfig;
    protected final NetworkMonitor networkMonitor;
    protected AccountManager accountManager;
    /**
     * Used only by fillFormattedTime, which passes it a millisecond value.
     */
    protected ShareHelper dateFormatter;
    /**
     * Holds -1 until bindItem stores the adapter position of the bound item.
     */
    public int position = -1;

    protected final Resources resources;
    /**
     * The current theme of this holder's views. updateNightMode compares it with the app toggle,
     * so a mismatch is what triggers a full re-theme.
     */
    public boolean nightMode = false;
    /**
     * Chosen at construction and tested by shouldShowExtra and the is...Cell predicates; only
     * values 1 and 3 are treated specially.
     */
    protected int cellType;
    /**
     * Both insets are only stored here, through setInsets.
     */
    protected int topInset;
    protected int bottomInset;
    protected final ArticleListAdapter.ItemEventListener itemListener;
    protected final DiggActionManager diggActionManager;
    /**
     * Applied to avatars and ad images. In night mode it holds the filter from
     * ArticleAppData.getMobileRegexPairs(), and in day mode it is null, which removes any filter.
     */
    ColorFilter nightColorFilter;
    protected Context context;
    /**
     * True between bindItem and recycle. bindItem uses it to catch a second bind without a recycle
     * in between.
     */
    protected boolean bound;
    public DuplicatePressedRelativeLayout rootLayout;
    public ViewGroup contentsWrapper;
    public TextView titleText;
    public View deleteButton;
    public ImageView dividerView;
    public LinearLayout topSourceLayout;
    public ForeGroundImageView topSourceIcon;
    public TextView topSourceIconText;
    public TextView topSourceText;
    public ViewGroup rightTitleLayout;
    public TextView rightTitle;
    public AsyncImageView rightPic;
    public DrawableButton rightVideoTime;
    public ViewGroup relatedVideoContainer;
    public InfoLayout infoLayout;
    public InfoLayout rightInfoLayout;
    public ViewGroup abstractCommentLayout;
    public TextView abstractText;
    public TextView commentContent;
    public ViewGroup gridImageLayout;
    public TextView gridLayoutTitle;
    public GridImageLayout gridImage;
    public ViewGroup entityLayout;
    public TextView entityDesc;
    public View entityDivider;
    public TextView entityLike;
    public ImageView entityArrow;
    public ViewGroup largeImageLayout;
    public AsyncImageView largeImage;
    public ImageView largeVideoPlay;
    public DrawableButton largeVideoTime;
    public View multiImageLayout;
    public AsyncImageView multiImage0;
    public AsyncImageView multiImage1;
    public AsyncImageView multiImage2;
    /**
     * Holds the same three views as multiImage0 to multiImage2, in that order, so they can be
     * handled in a loop.
     */
    public AsyncImageView[] multiImages;
    public ViewGroup largeImageAdLayout;
    public ViewGroup rightImageAdLayout;
    public TextView rightImageAdTitle;
    public AsyncImageView rightImageAdImage;
    public RelativeLayout rightImageAdImageLayout;
    public TextView rightImageAdTagIcon;
    public ViewGroup largeAdInfoLayout;
    public ViewGroup rightAdInfoLayout;
    /**
     * One AdViews per ad location (right image and large image). They are created empty when the
     * ad layout inflates, and the inflate...Ad methods fill them.
     */
    public AdViews largeAdViews;
    public AdViews rightAdViews;
    public View diggInfoLayout;
    public DiggLayout coverDiggLayout;
    public DiggLayout coverBuryLayout;
    public TextView coverCommentCount;
    public ImageView coverRepost;
    public View noDiggInfoLayout;
    public TextView noDiggVideoSource;
    public TextView noDiggVideoDuration;
    public ImageButton noDiggVideoRepost;
    public TextView noDiggVideoComment;
    public ViewGroup videoCoverLayout;
    public ImageView coverPlayIcon;
    public TextView coverTitle;
    public TextView coverSource;
    public DrawableButton coverDuration;
    public View coverTopShadow;
    public View coverBottomShadow;
    public ViewGroup authorVideoLayout;
    public ViewGroup authorInfoWrapper;
    public ImageView authorAvatar;
    public TextView authorName;
    public DiggLayout authorDiggLayout;
    public DiggLayout authorBuryLayout;
    public TextView authorCommentCount;
    public View authorDivider;
    public ImageView authorAction;
    public ViewGroup videoSwitchInfoLayout;
    public ViewGroup headNameInfos;
    public ImageView switchAvatar;
    public TextView switchName;
    public DiggLayout switchDiggLayout;
    public DiggLayout switchBuryLayout;
    public DrawableButton switchCommentButton;
    public DrawableButton switchActionButton;
    public ViewGroup switchSourceInfoLayout;
    public TextView switchSourceText;
    public TextView switchCommentCount;
    public TextView switchVideoDuration;
    public TextView actionAdText;
    public TextView actionAdInfoText;
    public ViewGroup appAdInfoLayout;
    public TextView appAdName;
    public TextView appAdDetail;
    public ViewGroup adDownloadLayout;
    public TextView adDownloadSize;
    public TextView adDownloadStatus;
    public ProgressBar adDownloadProgress;
    public ViewGroup lbsAdInfoLayout;
    public TextView lbsAdAddress;
    public TextView lbsAdCurrentPrice;
    public TextView lbsAdOriginPrice;
    public TextView lbsAdSoldNumber;
    public LinearLayout actionAdButtonLayout;
    public ImageView actionAdIcon;

    /**
     * The title's typeface, captured in bindViews and given to both info layouts so their text
     * matches the title.
     */
    private Typeface titleTypeface;

    /**
     * Holds the views of the more-comments digg section. inflateMoreComments creates one, calls
     * bindViews on the inflated stub, and themes it in night mode.
     */
    public static class MoreCommentsHolder {
        public TextView titleText;
        public ViewGroup actionsLayout;
        public DiggLayout diggLayout;
        public DiggLayout buryLayout;
        public ViewGroup commentWrapper;
        public TextView commentCountText;
        public ImageView moreButton;
        public View dividerSpace;
        public View dividerLine;
        public LinearLayout commentsWrapper;
        /**
         * Starts empty with capacity zero and is cleared whenever pooled comment views are
         * returned.
         */
        public ArrayList<TextView> commentViews = new ArrayList<TextView>(0);
        public ViewGroup rootLayout;
        public MoreCommentsHolder() {
            super();
        }

        /**
         * Static, so comment TextViews released by any holder can be reused by any other.
         */
        private static final ViewPool<TextView> viewPool = new ViewPool<TextView>();

        /**
         * Takes a TextView from the pool, or builds and styles a new one when the pool is empty.
         * The text colour is set in both branches, so a reused view matches the current night-mode
         * toggle.
         */
        public static TextView obtainCommentView(Context context) {
            TextView view = viewPool.acquire();
            if (view == null) {
                // The application context is used because the view outlives any one row through
                // the pool.
                view = new TextView(context.getApplicationContext());
                view.setTextSize(12f);
                view.setLineSpacing(ViewUtils.dip2Px(context, 5f), 1f);
                view.setMaxLines(3);
                view.setEllipsize(TruncateAt.END);
                view.setTextColor(ThemeResolver.getColorStateList(context, R.color.ssxinzi3, ArticleAppData.getInstance().isNightModeToggled()));
                view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            } else {
                // A pooled view keeps its size, line and ellipsize settings, but its colour may
                // belong to the other theme, so only the colour is reset.
                view.setTextColor(ThemeResolver.getColorStateList(context, R.color.ssxinzi3, ArticleAppData.getInstance().isNightModeToggled()));
            }

            return view;
        }

        /**
         * Moves every child of commentsWrapper back into the pool. The cast assumes the wrapper
         * holds only TextViews, as obtainCommentView supplies.
         */
        public static void recycleComments(MoreCommentsHolder viewHolder) {
            final int count = viewHolder.commentsWrapper.getChildCount();
            if (count > 0) {
                // Removes children from the last index down, so each removeViewAt leaves the lower
                // indices still valid. With three children it removes index 2, then 1, then 0.
                for (int i = count - 1; i >= 0; i--) {
                    TextView view =
                            (TextView) viewHolder.commentsWrapper.getChildAt(i);
                    viewHolder.commentsWrapper.removeViewAt(i);
                    viewPool.release(view);
                }

                // The list is cleared only when there were children; an empty wrapper leaves it as
                // it is.
                viewHolder.commentViews.clear();
            }
        }

        /**
         * Puts the section back into its unbound state: click listeners are cleared, both dividers
         * are shown again, and the comment views go back to the pool.
         */
        public void reset() {
            diggLayout.setOnClickListener(null);
            commentWrapper.setOnClickListener(null);
            moreButton.setOnClickListener(null);
            buryLayout.setOnClickListener(null);
            dividerSpace.setVisibility(View.VISIBLE);
            dividerLine.setVisibility(View.VISIBLE);
            recycleComments(this);
        }

        /**
         * Colours the background, title, dividers, digg and bury layouts, comment count and more
         * button for the given mode. The resource ids are chosen through ThemeResolver.getResId.
         */
        public void applyTheme(Context context, boolean nightMode) {
            rootLayout.setBackgroundColor(ThemeResolver.getColor(context, R.color.ssxinmian4, nightMode));
            titleText.setTextColor(ThemeResolver.getColorStateList(context, R.color.item_text, nightMode));
            dividerLine.setBackgroundColor(ThemeResolver.getColor(context, R.color.ssxinxian7, nightMode));
            dividerSpace.setBackgroundColor(ThemeResolver.getColor(context, R.color.ssxinmian2, nightMode));

            int diggIcon = ThemeResolver.getResId(R.drawable.video_cover_comm_dig, nightMode);
            diggLayout.applyTheme(nightMode);
            buryLayout.applyTheme(nightMode);

            int buryIcon = ThemeResolver.getResId(R.drawable.video_cover_comm_bury, nightMode);

            int coverCommentCountDrawableId = ThemeResolver.getResId(R.drawable.video_cover_comm_count, nightMode);
            // The count icon sits on the left of the text, so only the first compound drawable is
            // given.
            commentCountText.setCompoundDrawablesWithIntrinsicBounds(coverCommentCountDrawableId, 0, 0, 0);
            int colorId = ThemeResolver.getResId(R.color.video_comments_info, nightMode);
            ColorStateList coverCommentStateList = context.getResources().getColorStateList(colorId);
            commentCountText.setTextColor(coverCommentStateList);
            moreButton.setImageResource(ThemeResolver.getResId(R.drawable.more_video_selector, nightMode));
        }

        /**
         * Looks up the section's views in the inflated layout; the given view itself becomes
         * rootLayout.
         */
        public void bindViews(View view) {
            rootLayout = (ViewGroup) view;
            titleText = (TextView) view.findViewById(R.id.video_title);
            actionsLayout = (ViewGroup) view.findViewById(R.id.actions);

            diggLayout = (DiggLayout) view.findViewById(R.id.multi_video_digg_layout);
            buryLayout = (DiggLayout) view.findViewById(R.id.multi_video_bury_layout);
            // Digg and bury get the same width from ViewUtils.getDiggLayoutWidth, written straight
            // into their existing layout params.
            final int defaultDiggLayoutWith = ViewUtils.getDiggLayoutWidth(view.getContext());
            diggLayout.getLayoutParams().width = defaultDiggLayoutWith;
            buryLayout.getLayoutParams().width = defaultDiggLayoutWith;

            commentWrapper = (ViewGroup) view.findViewById(R.id.comment_wrapper);
            commentCountText = (TextView) view.findViewById(R.id.comment);

            moreButton = (ImageView) view.findViewById(R.id.more);

            dividerLine = view.findViewById(R.id.divider_line);
            dividerSpace = view.findViewById(R.id.divider_space);

            commentsWrapper = (LinearLayout) view.findViewById(R.id.comments_wrapper);
        }

    }

    /**
     * Display mode 0 enables the 0x80 flag check and the extra bit in fillFlags; modes 1 and 2
     * skip the extra bit.
     */
    protected int displayMode = 0;
    /**
     * Per-location references to the ad sub-views. The holder's own fields appAdName,
     * adDownloadSize and the rest point at whichever location was inflated most recently.
     */
    public class AdViews {
        public ViewGroup appAdLayout;
        public TextView appAdName;
        public TextView appAdDetail;
        public ViewGroup downloadLayout;
        public TextView downloadSize;
        public TextView downloadStatus;
        public ProgressBar downloadProgress;
        public ViewGroup lbsLayout;
        public TextView lbsAddress;
        public TextView lbsCurrentPrice;
        public TextView lbsOriginPrice;
        public TextView lbsSoldNumber;
        public LinearLayout actionLayout;
        public ImageView actionIcon;
        public TextView actionAdText;
        public TextView actionInfoText;
    }

    /**
     * Stays null until inflateMoreComments runs; applyMoreCommentsTheme skips it while null.
     */
    MoreCommentsHolder moreCommentsDigg;

    /**
     * Stores the collaborators and sizes. AccountManager and ArticleAppData come from their
     * singletons. No views are touched here, so bindViews must run before any bind or theme call.
     */
    public FeedItemHolder(Context context, NetworkMonitor networkMonitor, ArticleListAdapter.ItemEventListener listener, DiggActionManager diggActionManager, int cellType, ShareHelper timeFormatter, int imageWidth, int imageHeight, int imageMargin, int itemSpacing, int displayMode) {
        this.context = context;
        this.itemListener = listener;
        this.cellType = cellType;
        this.networkMonitor = networkMonitor;
        this.accountManager = AccountManager.getInstance();
        this.appConfig = ArticleAppData.getInstance();
        this.resources = this.context.getResources();
        this.diggActionManager = diggActionManager;
        this.dateFormatter = timeFormatter;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.imageMargin = imageMargin;
        // Read once here from resources, then reused for every InfoLayout this holder configures.
        this.sourceIconHeight = context.getResources().getDimensionPixelSize(R.dimen.source_icon_height);
        this.sourceIconMaxWidth = context.getResources().getDimensionPixelSize(R.dimen.source_icon_max_width);
        this.itemSpacing = itemSpacing;
        this.displayMode = displayMode;
    }

    /**
     * Themes the no-digg info bar. One ColorStateList, chosen by night mode, is shared by the
     * source, duration and comment texts.
     */
    private void applyNoDiggTheme() {
        if (noDiggInfoLayout != null) {
            Resources res = this.context.getResources();
            noDiggInfoLayout.setBackgroundColor(ThemeResolver.getColor(this.context, R.color.ssxinmian4, nightMode));
            int iconId = ThemeResolver.getResId(R.drawable.video_cover_comm_count, this.nightMode);
            this.noDiggVideoComment.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
            iconId = ThemeResolver.getResId(R.drawable.video_cover_comm_repost, this.nightMode);
            this.noDiggVideoRepost.setImageResource(iconId);
            iconId = ThemeResolver.getResId(R.color.video_comments_info, this.nightMode);
            ColorStateList colorStateList = res.getColorStateList(iconId);
            this.noDiggVideoSource.setTextColor(colorStateList);
            this.noDiggVideoDuration.setTextColor(colorStateList);
            this.noDiggVideoComment.setTextColor(colorStateList);
        }
    }

    /**
     * Themes the right-title section. It casts rightPic to NightModeAsyncImageView, so the layout
     * must supply that class there.
     */
    private void applyRightTitleTheme() {
        if (rightTitleLayout != null) {
            rightTitle.setTextColor(resources.getColorStateList(ThemeResolver.getResId(R.color.item_text, nightMode)));
            ViewUtils.setBackgroundRes(this.rightVideoTime, ThemeResolver.getResId(R.drawable.video_time_length_bg, this.nightMode));
            this.rightVideoTime.setTextColorList(ThemeResolver.getColorStateList(this.context, R.color.ssxinzi12, this.nightMode), false);
            this.rightVideoTime.setIconDrawable(ThemeResolver.getDrawable(this.context, R.drawable.palyicon_video_textpage, this.nightMode), false);
            this.rightVideoTime.setBackgroundResource(ThemeResolver.getResId(R.drawable.video_time_length_bg, this.nightMode));
            ((NightModeAsyncImageView)this.rightPic).applyNightMode(this.nightMode);
            // The right info layout refreshes its own colours, as infoLayout does in
            // updateNightMode.
            this.rightInfoLayout.refreshTheme();
        }
    }

    /**
     * Themes the abstract and comment text. The comment gets its own background drawable for the
     * current mode.
     */
    private void applyAbstractTheme() {
        if (this.abstractCommentLayout != null) {
            abstractText.setTextColor(ThemeResolver.getColor(context, R.color.ssxinzi3, nightMode));
            commentContent.setTextColor(ThemeResolver.getColor(context, R.color.ssxinzi2, nightMode));
            commentContent.setBackgroundResource(ThemeResolver.getResId(R.drawable.comment_content_bg, nightMode));
        }
    }

    /**
     * Themes the video cover overlay: title and source share one colour, and the duration, play
     * icon and shadows use mode-specific resources.
     */
    private void applyVideoCoverTheme() {
        if (this.videoCoverLayout != null) {
            this.coverTitle.setTextColor(ThemeResolver.getColor(this.context, R.color.article_video_cover_txt_color, this.nightMode));
            this.coverSource.setTextColor(ThemeResolver.getColor(this.context, R.color.article_video_cover_txt_color, this.nightMode));
            this.coverDuration.setTextColorList(ThemeResolver.getColorStateList(this.context, R.color.ssxinzi12, this.nightMode), false);
            this.coverDuration.setBackgroundResource(ThemeResolver.getResId(R.drawable.video_time_length_bg, this.nightMode));
            this.coverPlayIcon.setImageResource(ThemeResolver.getResId(R.drawable.playicon_video_selector, this.nightMode));
            this.coverTopShadow.setBackgroundResource(ThemeResolver.getResId(R.drawable.thr_shadow_video, this.nightMode));
            this.coverBottomShadow.setBackgroundResource(ThemeResolver.getResId(R.drawable.two_shadow_video, this.nightMode));
            this.videoCoverLayout.setBackgroundColor(ThemeResolver.getColor(this.context, R.color.video_cover_layout_background, this.nightMode));
        }
    }

    /**
     * Shared by all holders. updateNightMode creates it once, with the colour of the mode active
     * at that moment, and never replaces it afterwards.
     */
    protected static ForegroundColorSpan highlightSpan;

    /**
     * Colours ranges of text given as start and end index pairs in highlight. Anything invalid
     * returns the plain string, even if some spans were already set.
     */
    public static CharSequence highlightKeywords(Context context, String text, int[] highlight, int color, boolean nightMode) {
        // Null or empty text, a null or empty array, or an odd number of indexes each leave the
        // text unhighlighted. For example, {0, 5, 6} returns the text as given.
        if (text != null && text.length() > 0 && highlight != null && highlight.length > 0 && (highlight.length % 2 == 0)) {
            int maxCount = 20;
            int length = text.length();
            int valueCount = highlight.length;
            // At most 20 indexes, that is 10 pairs, are read; any beyond that are ignored.
            if (valueCount > maxCount) {
                valueCount = maxCount;
            }
            int prevRhs = 0;
            SpannableString spannableString = new SpannableString(text);
            // i points at each pair's end index. For text "hello world" (length 11) and {0, 5, 6,
            // 11}: i=1 colours 0 to 5, then i=3 colours 6 to 11.
            for (int i = 1; i < valueCount; i += 2) {
                int lhs = highlight[i - 1];
                int rhs = highlight[i];
                // A pair must start at or after the previous end, start inside the text, end after
                // its start, and end at or before the length. Pairs may touch, as 5 then 5 does,
                // but not overlap.
                if (lhs >= prevRhs && lhs < length && rhs > lhs && rhs <= length) {
                    spannableString.setSpan(new ForegroundColorSpan(ThemeResolver.getColor(context, color, nightMode)), lhs, rhs, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    // For example, {3, 5, 4, 8} fails on the second pair (4 is less than 5), so
                    // the whole call returns the plain string.
                    return text;
                }

                prevRhs = rhs;
            }

            return spannableString;
        } else {
            return text;
        }
    }

    /**
     * Same as highlightKeywords, with the search-highlight colour resource.
     */
    public static CharSequence highlightKeywordsDefault(Context context, String text, int[] highlight, boolean nightMode) {
        return highlightKeywords(context, text, highlight, R.color.search_keyword_highlight, nightMode);
    }

    /**
     * Records the current time as the item's read time and saves it through CityManager. A null
     * context, item or manager returns before any timestamp is set.
     */
    public static void markItemRead(Context context, FeedItem item) {
        if (context == null) {
            return;
        }
        if (item == null) {
            return;
        }
        CityManager manager = CityManager.getInstance(context);
        if (manager == null) {
            return;
        }
        // The same millisecond value is stored on the item and on whichever article object is
        // saved, so they agree.
        long timeStamp = System.currentTimeMillis();
        item.setReadTimestamp(timeStamp);

        // Type 0 saves the embedded Article, and only when it is present.
        if (item.itemType == 0) {
            Article article = item.article;
            if (article != null) {
                article.readTimestamp = timeStamp;
                manager.saveArticleReadTime(article);
            }
        } else if (item.itemType != 3) {
            manager.saveItemReadTime(item);
        } else {
            Article2 article2 = item.groupArticle;
            if (article2 != null) {
                article2.readTimestamp = timeStamp;
                manager.saveArticle2ReadTime(article2);
            }
        }

    }

    /**
     * Changes only the dimensions that are positive. For example, (v, 0, 200) keeps the width and
     * sets the height to 200. A view without layout params is left unchanged.
     */
    protected static void setViewSize(View view, int width, int height) {
        LayoutParams params = view.getLayoutParams();

        if (params != null) {
            if (width > 0) {
                params.width = width;
            }

            if (height > 0) {
                params.height = height;
            }

            view.setLayoutParams(params);
        }
    }

    /**
     * Calls CountFormatter.clearImage on the view, then showImageInfo to set its visibility and
     * info tag.
     */
    public static void bindImage(ImageView imageView, ImageInfo info) {
        CountFormatter.clearImage(imageView);
        showImageInfo(imageView, info);
    }

    /**
     * Returns the ImageInfo stored under tag_image_info, but only for a visible view. An invisible
     * or gone view yields null whatever its tag holds.
     */
    public static ImageInfo getImageInfo(ImageView imageView) {
        if (imageView != null && imageView.getVisibility() == View.VISIBLE) {
            Object infoObj = imageView.getTag(R.id.tag_image_info);

            if (infoObj instanceof ImageInfo) {
                return (ImageInfo) infoObj;
            }
        }

        return null;
    }

    /**
     * With no info, or info whose mKey is null, the view is made INVISIBLE, so it keeps its layout
     * space and getImageInfo returns null for it.
     */
    public static void showImageInfo(ImageView imageView, ImageInfo info) {
        if (info == null || info.mKey == null) {
            imageView.setTag(null);
            // INVISIBLE rather than GONE, so the card layout does not shift when an image is
            // missing.
            ViewUtils.setViewVisibility(imageView, View.INVISIBLE);
        } else {
            ViewUtils.setViewVisibility(imageView, View.VISIBLE);
            imageView.setEnabled(true);
            imageView.setTag(R.id.tag_image_info, info);
        }
    }

    /**
     * Runs before each draw of contentsWrapper's view tree while an item is bound. A night-mode
     * toggle made elsewhere is therefore applied before the next frame.
     */
    private OnPreDrawListener preDrawListener = new OnPreDrawListener() {

        @SuppressWarnings("synthetic-access")
        public boolean onPreDraw() {
            updateNightMode();
            // Returning true lets the pending draw go ahead.
            return true;
        }
    };

    /**
     * Re-themes every inflated section when the app toggle differs from nightMode. When they match
     * it returns after one comparison, which is why it can run on every draw.
     */
    private void updateNightMode() {
        boolean oldNightMode = this.nightMode;
        // nightMode is written only after this check, so an unchanged mode skips all the theme
        // calls below.
        if (oldNightMode == appConfig.isNightModeToggled()) {
            return;
        }
        this.nightMode = appConfig.isNightModeToggled();
        // Created once for all holders; later mode changes do not recolour it.
        if (highlightSpan == null) {
            highlightSpan = new ForegroundColorSpan(ThemeResolver.getColor(context, R.color.ssxinzi5, nightMode));
        }

        // The filter is set before the apply calls below, because several of them read
        // nightColorFilter.
        nightColorFilter = nightMode ? ArticleAppData.getMobileRegexPairs() : null;
        titleText.setTextColor(resources.getColorStateList(ThemeResolver.getResId(R.color.item_text, nightMode)));
        ThemeUtils.applyNightBackground(rootLayout, nightMode);
        dividerView.setBackgroundColor(ThemeResolver.getColor(context, R.color.divider, nightMode));
        infoLayout.refreshTheme();
        // Each of these returns at once if its section was never inflated, so the order only
        // matters for visible effects.
        applyAbstractTheme();
        applyRightTitleTheme();
        applyDiggTheme();
        applyNoDiggTheme();
        applyMultiImageTheme();
        applyLargeVideoTheme();
        applyVideoCoverTheme();
        applyLargeAdTheme();
        applyRightAdTheme();
        applyMoreCommentsTheme();
        applyAuthorVideoTheme();
        applyGridTheme();
        applyEntityTheme();
        applyVideoSwitchTheme();
        applySwitchSourceTheme();
        applyTopSourceTheme();
    }

    /**
     * Casts largeImage to NightModeAsyncImageView, so the large image layout must supply that
     * class.
     */
    private void applyLargeVideoTheme() {
        if (largeImageLayout != null) {
            ((NightModeAsyncImageView)largeImage).applyNightMode(nightMode);
            largeVideoPlay.setImageResource(ThemeResolver.getResId(R.drawable.playicon_video_selector, nightMode));
            ViewUtils.setBackgroundRes(largeVideoTime, ThemeResolver.getResId(R.drawable.video_time_length_bg, nightMode));
            largeVideoTime.setTextColorList(ThemeResolver.getColorStateList(context, R.color.ssxinzi12, nightMode), false);
            largeVideoTime.setIconDrawable(ThemeResolver.getDrawable(context, R.drawable.palyicon_video_textpage, nightMode), false);
            largeVideoTime.setBackgroundResource(ThemeResolver.getResId(R.drawable.video_time_length_bg, nightMode));
        }
    }

    /**
     * All three multi images must be NightModeAsyncImageView for these casts.
     */
    private void applyMultiImageTheme() {
        if (this.multiImageLayout != null) {
            ((NightModeAsyncImageView)this.multiImage0).applyNightMode(nightMode);
            ((NightModeAsyncImageView)this.multiImage1).applyNightMode(nightMode);
            ((NightModeAsyncImageView)this.multiImage2).applyNightMode(nightMode);
        }
    }

    /**
     * Themes the digg info bar: background, digg and bury layouts, comment count icon and colour,
     * and repost icon.
     */
    private void applyDiggTheme() {
        if (this.diggInfoLayout != null) {
            this.diggInfoLayout.setBackgroundColor(ThemeResolver.getColor(this.context, R.color.ssxinmian4, this.nightMode));
            this.coverDiggLayout.applyTheme(this.nightMode);
            this.coverBuryLayout.applyTheme(this.nightMode);
            int res = ThemeResolver.getResId(R.drawable.video_cover_comm_count, nightMode);
            this.coverCommentCount.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
            res = ThemeResolver.getResId(R.color.video_comments_info, nightMode);
            ColorStateList csl = this.context.getResources().getColorStateList(res);
            this.coverCommentCount.setTextColor(csl);
            res = ThemeResolver.getResId(R.drawable.video_cover_comm_repost, nightMode);
            this.coverRepost.setImageResource(res);
        }
    }

    /**
     * Themes the location ad texts: address, original price and sold count share one colour, and
     * the current price has another.
     */
    protected void applyLbsTheme() {
        if (lbsAdInfoLayout != null) {
            int color = ThemeResolver.getColor(context, R.color.ssxinzi3, nightMode);
            lbsAdAddress.setTextColor(color);
            lbsAdOriginPrice.setTextColor(color);
            lbsAdSoldNumber.setTextColor(color);
            color = ThemeResolver.getColor(context, R.color.ssxinzi4, nightMode);
            lbsAdCurrentPrice.setTextColor(color);
        }
    }

    /**
     * Colours the download texts and swaps in the progress drawable for the current mode.
     */
    protected void applyDownloadTheme() {
        if (adDownloadLayout != null) {
            int color = ThemeResolver.getColor(context, R.color.ssxinzi3, nightMode);
            adDownloadSize.setTextColor(color);
            adDownloadStatus.setTextColor(color);
            // A fresh drawable is loaded for each call, so both modes use their own progress
            // drawable.
            Drawable icon = resources.getDrawable(ThemeResolver.getResId(R.drawable.ad_download_progress_bar_horizontal, nightMode));
            adDownloadProgress.setProgressDrawable(icon);
            Rect rc = adDownloadProgress.getProgressDrawable().getBounds();
            adDownloadProgress.getProgressDrawable().setBounds(rc);
        }
    }

    /**
     * Inflates the large image ad once. The large image section is inflated first, so the image
     * that applyLargeAdTheme filters exists.
     */
    protected void inflateLargeImageAd() {
        if (largeImageAdLayout == null) {
            // Does nothing when the large image section is already inflated.
            inflateLargeImage();
            ViewStub adViewStub = (ViewStub) rootLayout.findViewById(R.id.large_image_ad_info_layout_stub);
            largeImageAdLayout = (ViewGroup) adViewStub.inflate();
            largeAdInfoLayout = (ViewGroup) largeImageAdLayout.findViewById(R.id.ad_info_layout);
            // Starts empty; the inflate...Ad methods fill it when called with location 2.
            largeAdViews = new AdViews();
            applyLargeAdTheme();
        }
    }

    /**
     * Inflates the right image ad once and stores its title, image, image container, tag icon and
     * info layout. Its AdViews serves location 1.
     */
    protected void inflateRightImageAd() {
        if (rightImageAdLayout == null) {
            ViewStub adViewStub = (ViewStub) rootLayout.findViewById(R.id.right_image_ad_layout_stub);
            rightImageAdLayout = (ViewGroup) adViewStub.inflate();
            rightImageAdTitle = (TextView) rightImageAdLayout.findViewById(R.id.right_image_ad_title);
            rightImageAdImage = (AsyncImageView) rightImageAdLayout.findViewById(R.id.right_image_ad_image);
            rightImageAdImageLayout = (RelativeLayout) rightImageAdLayout.findViewById(R.id.right_image_ad_image_layout);
            rightImageAdTagIcon = (TextView) rightImageAdLayout.findViewById(R.id.right_image_ad_image_tag_icon);
            rightAdInfoLayout = (ViewGroup) rightImageAdLayout.findViewById(R.id.ad_info_layout);
            rightAdViews = new AdViews();
            applyRightAdTheme();
        }
    }

    /**
     * Inflates the grid section once and sets each sub-image to imageWidth by imageHeight, with
     * both dividers hidden.
     */
    protected void inflateGridImage() {
        if (this.gridImageLayout == null) {
            ViewStub gridImageViewStub = (ViewStub) this.rootLayout.findViewById(R.id.grid_image_layout_stub);
            this.gridImageLayout = (ViewGroup) gridImageViewStub.inflate();
            this.gridLayoutTitle = (TextView) this.gridImageLayout.findViewById(R.id.grid_layout_title);
            this.gridImage = (GridImageLayout) this.gridImageLayout.findViewById(R.id.grid_image);
            // Both dividers are hidden before the grid is first shown.
            this.gridImage.setDividersVisible(false, false);
            this.gridImage.setSubImageSize(this.imageWidth, this.imageHeight);
            // Only night mode needs an explicit theme here; in day mode the views keep the look
            // their layout defines. The other inflate methods follow the same rule.
            if (nightMode) {
                applyGridTheme();
            }
        }
    }

    /**
     * Colours the grid title and has the grid refresh its own night-mode state.
     */
    protected void applyGridTheme() {
        if (this.gridImageLayout != null) {
            this.gridLayoutTitle.setTextColor(resources.getColorStateList(ThemeResolver.getResId(R.color.item_text, nightMode)));
            this.gridImage.updateNightMode();
        }
    }

    /**
     * Inflates the digg info bar once and gives digg and bury the shared width from
     * ViewUtils.getDiggLayoutWidth.
     */
    protected void inflateDiggInfo() {
        if (this.diggInfoLayout == null) {
            ViewStub adViewStub = (ViewStub) this.rootLayout.findViewById(R.id.digg_info_layout_stub);
            this.diggInfoLayout = adViewStub.inflate();
            this.coverDiggLayout = (DiggLayout) this.diggInfoLayout.findViewById(R.id.digg_layout);
            this.coverBuryLayout = (DiggLayout) this.diggInfoLayout.findViewById(R.id.bury_layout);
            // Uses the same width source as MoreCommentsHolder.bindViews, so digg widths match
            // across sections.
            final int defaultDiggLayoutWith = ViewUtils.getDiggLayoutWidth(this.rootLayout.getContext());
            this.coverDiggLayout.getLayoutParams().width = defaultDiggLayoutWith;
            this.coverBuryLayout.getLayoutParams().width = defaultDiggLayoutWith;
            this.coverCommentCount = (TextView) this.diggInfoLayout.findViewById(R.id.cover_action_comment_count);
            this.coverRepost = (ImageView) this.diggInfoLayout.findViewById(R.id.cover_action_repost);
            // In day mode the inflated bar keeps the look its layout defines.
            if (nightMode) {
                applyDiggTheme();
            }
        }
    }

    /**
     * Inflates the abstract and comment section once.
     */
    protected void inflateAbstractComment() {
        if (this.abstractCommentLayout == null) {
            ViewStub abstractCommentStub = (ViewStub) this.rootLayout.findViewById(R.id.abstract_comment_stub);
            this.abstractCommentLayout = (ViewGroup) abstractCommentStub.inflate();
            this.abstractText = (TextView) this.abstractCommentLayout.findViewById(R.id.item_abstract);

            this.commentContent = (TextView) this.abstractCommentLayout.findViewById(R.id.comment_content);
            // The comment view is registered with the root through addDuplicateView.
            this.rootLayout.addDuplicateView(this.commentContent);
            if (this.nightMode) {
                applyAbstractTheme();
            }
        }
    }

    /**
     * Inflates the entity section once: description, divider, like count and arrow.
     */
    protected void inflateEntityLayout() {
        if (this.entityLayout == null) {
            ViewStub entityViewStub = (ViewStub) this.rootLayout.findViewById(R.id.entity_layout_stub);
            this.entityLayout = (ViewGroup) entityViewStub.inflate();
            this.entityDesc = (TextView) this.entityLayout.findViewById(R.id.desc);
            this.entityDivider = this.entityLayout.findViewById(R.id.divider);
            this.entityLike = (TextView) this.entityLayout.findViewById(R.id.like);
            this.entityArrow = (ImageView) this.entityLayout.findViewById(R.id.arrow);
            if (nightMode) {
                applyEntityTheme();
            }
        }
    }

    /**
     * Themes the entity card using selector resources, so pressed states follow the mode.
     */
    protected void applyEntityTheme() {
        if (this.entityLayout == null) {
            return;
        }
        this.entityLayout.setBackgroundResource(ThemeResolver.getResId(R.drawable.rect_mian3xian1_selector, this.nightMode));
        this.entityDesc.setTextColor(ThemeResolver.getColorStateList(this.context, R.color.ssxinzi2_selector, this.nightMode));
        this.entityDivider.setBackgroundResource(ThemeResolver.getResId(R.color.ssxinxian10, this.nightMode));
        this.entityLike.setTextColor(ThemeResolver.getColorStateList(this.context, R.color.ssxinzi3_selector, this.nightMode));
        this.entityLike.setCompoundDrawablesWithIntrinsicBounds(ThemeResolver.getResId(R.drawable.like_heart_textpage_selector, this.nightMode), 0, 0, 0);
        this.entityArrow.setImageResource(ThemeResolver.getResId(R.drawable.like_arrow_textpage_selector, this.nightMode));
    }

    /**
     * Inflates the three-image row once and sizes each image to imageWidth by imageHeight.
     */
    protected void inflateMultiImage() {
        if (this.multiImageLayout == null) {
            ViewStub multiImageStub = (ViewStub) this.rootLayout.findViewById(R.id.multi_image_layout_stub);
            this.multiImageLayout = multiImageStub.inflate();
            this.multiImage0 = (AsyncImageView) this.multiImageLayout.findViewById(R.id.item_image_0);
            this.multiImage1 = (AsyncImageView) this.multiImageLayout.findViewById(R.id.item_image_1);
            this.multiImage2 = (AsyncImageView) this.multiImageLayout.findViewById(R.id.item_image_2);
            this.multiImages = new AsyncImageView[] {
                    this.multiImage0, this.multiImage1, this.multiImage2
            };

            // The existing layout params are changed in place; the layout pass of the newly
            // inflated row applies them.
            for (AsyncImageView imageView : multiImages) {
                LayoutParams params = imageView.getLayoutParams();

                params.width = imageWidth;
                params.height = imageHeight;
            }
            // In night mode the images pick up the night state at once.
            if (nightMode) {
                applyMultiImageTheme();
            }
        }
    }

    /**
     * Inflates the video switch bar once and spaces its four controls evenly.
     */
    protected void inflateVideoSwitch() {
        if (videoSwitchInfoLayout == null) {
            ViewStub videoSwitchViewStub = (ViewStub) rootLayout.findViewById(R.id.video_switch_infos_stub);
            videoSwitchInfoLayout = (ViewGroup) videoSwitchViewStub.inflate();
            headNameInfos = (ViewGroup) videoSwitchInfoLayout.findViewById(R.id.head_name_infos);
            switchAvatar = (ImageView)headNameInfos.findViewById(R.id.switch_avatar);
            switchName = (TextView) headNameInfos.findViewById(R.id.switch_name);

            switchDiggLayout = (DiggLayout) videoSwitchInfoLayout.findViewById(R.id.switch_video_digg);
            switchBuryLayout = (DiggLayout) videoSwitchInfoLayout.findViewById(R.id.switch_video_bury);
            switchCommentButton = (DrawableButton) videoSwitchInfoLayout.findViewById(R.id.switch_video_comment_count);
            switchActionButton = (DrawableButton) videoSwitchInfoLayout.findViewById(R.id.switch_video_action);


            // The inner gap is the 0.0427 part from ViewUtils.getScreenWidthPart; the outer edges
            // use a 15 dip margin.
            int spacing = ViewUtils.getScreenWidthPart(context, 0.0427f);
            int margin = (int) ViewUtils.dip2Px(context, 15);
            // Digg gets the outer margin on the left and the action button gets it on the right,
            // so the gaps between controls are all the same spacing.
            switchDiggLayout.setPadding(margin, 0, spacing, 0);
            switchBuryLayout.setPadding(spacing, 0, spacing, 0);
            switchCommentButton.setPadding(spacing, 0, spacing, 0);
            switchActionButton.setPadding(spacing, 0, margin, 0);

            if (nightMode) {
                applyVideoSwitchTheme();
            }
        }
    }

    /**
     * Inflates the switch source bar once. Its stub is inside videoCoverLayout, so
     * inflateVideoCover, and before it inflateLargeImage, must have run first.
     */
    protected void inflateSwitchSource() {
        if (switchSourceInfoLayout == null) {
            // Looked up in videoCoverLayout, not rootLayout; a null cover layout throws here.
            ViewStub switchSourceViewStub = (ViewStub) videoCoverLayout.findViewById(R.id.video_switch_source_infos_stub);
            switchSourceInfoLayout = (ViewGroup) switchSourceViewStub.inflate();
            switchSourceText = (TextView)switchSourceInfoLayout.findViewById(R.id.switch_source);
            switchCommentCount = (TextView)switchSourceInfoLayout.findViewById(R.id.comment_count);
            switchVideoDuration = (TextView)switchSourceInfoLayout.findViewById(R.id.video_duration);
            if (nightMode) {
                applySwitchSourceTheme();
            }
        }
    }

    /**
     * Colours the switch source background, and gives the source, comment count and duration one
     * shared text colour.
     */
    protected void applySwitchSourceTheme() {

        if (switchSourceInfoLayout != null) {
            switchSourceInfoLayout.setBackgroundResource(ThemeResolver.getResId(R.color.switch_source_infos_bg, nightMode));
            int color = ThemeResolver.getColor(context, R.color.ssxinzi3, nightMode);
            switchSourceText.setTextColor(color);
            switchCommentCount.setTextColor(color);
            switchVideoDuration.setTextColor(color);
        }
    }

    /**
     * Themes the switch bar. The avatar gets nightColorFilter, which is null in day mode. The
     * comment and action buttons share one ColorStateList.
     */
    protected void applyVideoSwitchTheme() {
        if (videoSwitchInfoLayout != null) {
            videoSwitchInfoLayout.setBackgroundResource(ThemeResolver.getResId(R.color.ssxinmian4, nightMode));
            // A null filter clears any previous tint when switching back to day mode.
            switchAvatar.setColorFilter(nightColorFilter);
            switchName.setTextColor(ThemeResolver.getColorStateList(context, R.color.ssxinzi1, nightMode));
            ColorStateList textColor = ThemeResolver.getColorStateList(context, R.color.ssxinzi3, nightMode);
            switchDiggLayout.applyTheme(nightMode);
            switchBuryLayout.applyTheme(nightMode);
            switchCommentButton.setButtonDrawable(ThemeResolver.getDrawable(context, R.drawable.video_cover_comm_count, nightMode), true);
            switchActionButton.setButtonDrawable(ThemeResolver.getDrawable(context, R.drawable.video_cover_comm_repost, nightMode), true);
            switchCommentButton.setTextColorList(textColor, true);
            switchActionButton.setTextColorList(textColor, true);
        }
    }

    /**
     * Inflates the top source row once.
     */
    protected void inflateTopSource() {
        if (topSourceLayout == null) {
            ViewStub topSourceStub = (ViewStub) rootLayout.findViewById(R.id.top_source_layout_stub);
            topSourceLayout = (LinearLayout) topSourceStub.inflate();

            topSourceIcon = (ForeGroundImageView) topSourceLayout.findViewById(R.id.top_source_icon);
            topSourceIconText = (TextView) topSourceLayout.findViewById(R.id.top_source_icon_tv);
            // The icon's text is drawn with fake bold on its paint.
            TextPaint tp = topSourceIconText.getPaint();
            tp.setFakeBoldText(true);
            topSourceText = (TextView) topSourceLayout.findViewById(R.id.top_source_text);
            if (nightMode) {
                applyTopSourceTheme();
            }
        }
    }

    /**
     * Themes the top source icon, its foreground ring, its colour filter and both texts.
     */
    protected void applyTopSourceTheme() {
        if (topSourceLayout != null) {
            topSourceIcon.setBackgroundResource(ThemeResolver.getResId(R.drawable.circle_mian3_solid, nightMode));
            topSourceIcon.setForeGroundDrawable(ThemeResolver.getDrawable(context, R.drawable.circle_xian1, nightMode));
            topSourceIcon.setColorFilter(nightColorFilter);
            topSourceIconText.setBackgroundResource(ThemeResolver.getResId(R.drawable.circle_solid_mian7, nightMode));
            topSourceIconText.setTextColor(ThemeResolver.getColor(context, R.color.ssxinzi7, nightMode));
            topSourceText.setTextColor(ThemeResolver.getColor(context, R.color.ssxinzi3, nightMode));
        }

    }

    /**
     * True only while an item is bound, displayMode is 0 and bit 0x80 of feedItem.flags is set.
     * For example, flags 0x81 gives 0x80, which is true.
     */
    protected boolean isFlag80Shown() {
        return feedItem != null &&
                displayMode == 0 &&
                (feedItem.flags & 0x80) == 128;
    }

    /**
     * Marks the holder unbound and detaches the listener added by bindItem, so a recycled row
     * stops re-theming on draw.
     */
    @Override
    public void recycle() {
        bound = false;
        // The touch delegate is cleared as well.
        this.contentsWrapper.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        this.contentsWrapper.setTouchDelegate(null);
    }

    /**
     * Only stores the insets; nothing in this code reads them back.
     */
    public void setInsets(int top, int bottom) {
        topInset = top;
        bottomInset = bottom;
    }

    /**
     * A null view or a null listener does nothing. To clear a listener, call
     * setOnClickListener(null) on the view directly.
     */
    public void setClickListener(View view, View.OnClickListener listener) {
        if (view == null || listener == null) {
            return;
        }

        view.setOnClickListener(listener);
    }

    /**
     * Binds an item to the views bound earlier. A null item is ignored and leaves the previous
     * state in place. bindViews must have run first, since titleText and contentsWrapper are used
     * here.
     */
    public void bindItem(FeedItem feedItem, int pos) {
        if (feedItem == null) {
            return;
        }
        // A second bind without recycle is logged, then recycled, so the pre-draw listener is
        // removed before it is added again.
        if (bound) {
            Logger.alertErrorInfo("status dirty ! This should not occur !");
            recycle();
        }
        bound = true;
        this.feedItem = feedItem;
        this.position = pos;

        // Brings the theme up to date before bind state and text sizes are applied.
        updateNightMode();
        applyBindState();
        applyTextSizes();
        // Attached last, after the views are themed, and removed again in recycle.
        contentsWrapper.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    /**
     * Makes this holder point at the same view objects as the other one, not copies. Theme or data
     * changes through either holder affect the same views.
     */
    protected void copyViewsFrom(FeedItemHolder from) {
        rootLayout = from.rootLayout;
        contentsWrapper = from.contentsWrapper;
        deleteButton = from.deleteButton;
        dividerView = from.dividerView;

        titleText = from.titleText;

        infoLayout = from.infoLayout;
        rightInfoLayout = from.rightInfoLayout;

        rightTitleLayout = from.rightTitleLayout;
        rightTitle = from.rightTitle;
        rightPic = from.rightPic;
        rightVideoTime = from.rightVideoTime;
        relatedVideoContainer = from.relatedVideoContainer;

        abstractCommentLayout = from.abstractCommentLayout;
        abstractText = from.abstractText;
        commentContent = from.commentContent;

        largeImageLayout = from.largeImageLayout;
        largeImage = from.largeImage;
        largeVideoPlay = from.largeVideoPlay;
        largeVideoTime = from.largeVideoTime;

        multiImageLayout = from.multiImageLayout;
        multiImage0 = from.multiImage0;
        multiImage1 = from.multiImage1;
        multiImage2 = from.multiImage2;
        multiImages = from.multiImages;

        largeImageAdLayout = from.largeImageAdLayout;
        rightImageAdLayout = from.rightImageAdLayout;
        rightImageAdTitle = from.rightImageAdTitle;
        rightImageAdImage = from.rightImageAdImage;
        rightImageAdImageLayout = from.rightImageAdImageLayout;
        rightImageAdTagIcon = from.rightImageAdTagIcon;

        rightAdInfoLayout = from.rightAdInfoLayout;
        largeAdInfoLayout = from.largeAdInfoLayout;
        rightAdViews = from.rightAdViews;
        largeAdViews = from.largeAdViews;

        videoCoverLayout = from.videoCoverLayout;
        coverDuration = from.coverDuration;
        coverPlayIcon = from.coverPlayIcon;
        coverSource = from.coverSource;
        coverTitle = from.coverTitle;
        coverTopShadow = from.coverTopShadow;
        coverBottomShadow = from.coverBottomShadow;

        moreCommentsDigg = from.moreCommentsDigg;

        gridImage = from.gridImage;
        gridImageLayout = from.gridImageLayout;
        gridLayoutTitle = from.gridLayoutTitle;

        coverDiggLayout = from.coverDiggLayout;
        coverBuryLayout = from.coverBuryLayout;
        coverCommentCount = from.coverCommentCount;
        coverRepost = from.coverRepost;

        noDiggVideoSource = from.noDiggVideoSource;
        noDiggVideoDuration = from.noDiggVideoDuration;
        noDiggVideoComment = from.noDiggVideoComment;
        noDiggVideoRepost = from.noDiggVideoRepost;

        diggInfoLayout = from.diggInfoLayout;
        noDiggInfoLayout = from.noDiggInfoLayout;

        authorVideoLayout = from.authorVideoLayout;
        authorInfoWrapper = from.authorInfoWrapper;
        authorAvatar = from.authorAvatar;
        authorName = from.authorName;
        authorDiggLayout = from.authorDiggLayout;
        authorBuryLayout = from.authorBuryLayout;
        authorCommentCount = from.authorCommentCount;
        authorDivider = from.authorDivider;
        authorAction = from.authorAction;

        videoSwitchInfoLayout = from.videoSwitchInfoLayout;
        headNameInfos = from.headNameInfos;
        switchAvatar = from.switchAvatar;
        switchName = from.switchName;
        switchDiggLayout = from.switchDiggLayout;
        switchBuryLayout = from.switchBuryLayout;

        switchCommentButton = from.switchCommentButton;
        switchActionButton = from.switchActionButton;

        switchSourceInfoLayout = from.switchSourceInfoLayout;
        switchSourceText = from.switchSourceText;
        switchCommentCount = from.switchCommentCount;
        switchVideoDuration = from.switchVideoDuration;

        topSourceLayout = from.topSourceLayout;
        topSourceIcon = from.topSourceIcon;
        topSourceIconText = from.topSourceIconText;
        topSourceText = from.topSourceText;

        entityLayout = from.entityLayout;
        entityDesc = from.entityDesc;
        entityDivider = from.entityDivider;
        entityLike = from.entityLike;
        entityArrow = from.entityArrow;
    }

    /**
     * Chooses the source text for the info line, or leaves data unchanged when the item hides its
     * source.
     */
    protected void fillSourceInfo(InfoLayout.InfoData data) {
        String source = null;

        if (feedItem.isSourceHidden()) {
            return;
        }

        // Priority order: labelText when labelStyle is positive, then sourceName, then source. For
        // example, labelStyle 0 with a sourceName uses the sourceName even if labelText is set.
        if (feedItem.labelStyle > 0 && !StringUtils.isEmpty(feedItem.labelText)) {
            source = feedItem.labelText;
        } else if (!StringUtils.isEmpty(feedItem.sourceName)) {
            source = feedItem.sourceName;
        } else if (!StringUtils.isEmpty(feedItem.source)) {
            source = feedItem.source;
        }

        // When every candidate is empty, no bit is set and no source is written.
        if (!StringUtils.isEmpty(source)) {
            int type = feedItem.sourceIconStyle;
            // Bit 32 is set together with the source text and icon style.
            data.flags |= 32;
            data.source = source;
            data.sourceIconStyle = type;
        }

    }

    /**
     * Inflates the app ad info into the ad location (1 = right image ad, 2 = large image ad), and
     * the download part when asked. Any other location skips inflation but still themes.
     */
    protected void inflateAppAd(boolean hasDownloadAd, int adLocation) {
        AdViews adViews = null;
        ViewGroup adLayout = null;
        // Location 1 uses the right image ad views, 2 the large image ad views; any other value
        // leaves both null.
        switch (adLocation) {
            case 1:
                adLayout = rightAdInfoLayout;
                adViews = rightAdViews;
                break;
            case 2:
                adLayout = largeAdInfoLayout;
                adViews = largeAdViews;
                break;
            default:
        }

        // The ad layout must already be inflated; otherwise nothing is added.
        if (adLayout != null && adViews != null) {
            ViewStub viewStub = (ViewStub) adLayout.findViewById(R.id.app_ad_info_layout_viewstub);
            // After the first inflation the ViewStub has replaced itself, so this lookup returns
            // null and the existing views are kept.
            if (viewStub != null) {
                appAdInfoLayout = (ViewGroup) viewStub.inflate();
                appAdName = (TextView) appAdInfoLayout.findViewById(R.id.ad_name_tv);
                appAdDetail = (TextView) appAdInfoLayout.findViewById(R.id.ad_detail_info_tv);
                adViews.appAdLayout = appAdInfoLayout;
                adViews.appAdName = appAdName;
                adViews.appAdDetail = appAdDetail;
            }
            // Download views are only set up for the same valid location.
            if (hasDownloadAd) {
                inflateDownloadAd(adLocation);
            }
        }
        // Runs even when nothing was inflated, and themes whatever app ad views the holder fields
        // point at.
        applyAppAdTheme(hasDownloadAd);
    }

    /**
     * Shows or hides the divider for the bound item and re-reads the night toggle and its colour
     * filter.
     */
    protected void applyBindState() {
        dividerView.setVisibility(feedItem.hideDivider ? View.GONE : View.VISIBLE);
        // Set straight from the app toggle, after updateNightMode has already themed for the same
        // value.
        nightMode = appConfig.isNightModeToggled();
        this.nightColorFilter = nightMode ? ArticleAppData.getMobileRegexPairs() : null;
    }

    /**
     * Changes which flags fillFlags and isFlag80Shown produce from the next fill on.
     */
    public void setDisplayMode(int mode) {
        this.displayMode = mode;
    }

    /**
     * Binds the fixed views of the card layout. The InfoLayout gets the icon limits and title
     * typeface here, so this must run before bindItem or any inflate method.
     */
    public void bindViews(View view) {
        rootLayout = (DuplicatePressedRelativeLayout) view.findViewById(R.id.root);

        contentsWrapper = (ViewGroup) view.findViewById(R.id.contents_wrapper);

        dividerView = (ImageView) view.findViewById(R.id.divider);

        titleText = (TextView) view.findViewById(R.id.title);
        // Captured before any theme or size change, then shared with both info layouts.
        this.titleTypeface = titleText.getTypeface();

        deleteButton = view.findViewById(R.id.delete);

        infoLayout = (InfoLayout) view.findViewById(R.id.info_layout_group);
        infoLayout.setSourceIconHeight(sourceIconHeight);
        infoLayout.setSourceIconMaxWidth(sourceIconMaxWidth);
        infoLayout.setCommonTxtPaintTypeFace(titleTypeface);
        // The root starts with no long-click handler.
        rootLayout.setOnLongClickListener(null);
    }

    /**
     * The night state is copied with the view references, so the next updateNightMode compares
     * against the theme those shared views already have.
     */
    public void copyFrom(FeedItemHolder from) {
        nightMode = from.nightMode;
        copyViewsFrom(from);
    }

    /**
     * A non-null label takes the extra slot with bit 16, and the source is then left out entirely.
     */
    protected void fillExtraInfo(InfoLayout.InfoData data) {
        if (feedItem.label != null) {
            data.flags |= 16;
            data.label = feedItem.label;
        } else {
            this.fillSourceInfo(data);
        }
    }

    /**
     * Inflates the action ad info text into location 1 or 2, and keeps it in that location's
     * AdViews.
     */
    protected void inflateActionAd(int adLocation) {
        AdViews adViews = null;
        ViewGroup adLayout = null;
        switch (adLocation) {
            case 1:
                adLayout = rightAdInfoLayout;
                adViews = rightAdViews;
                break;
            case 2:
                adLayout = largeAdInfoLayout;
                adViews = largeAdViews;
                break;
        }
        // An ad layout that is not inflated, or an unknown location, skips inflation; the text
        // theme is still applied.
        if (adLayout != null && adViews != null) {
            ViewStub viewStub = (ViewStub) adLayout.findViewById(R.id.action_ad_info_layout_viewstub);
            if (viewStub != null) {
                actionAdInfoText = (TextView) viewStub.inflate();
                adViews.actionInfoText = actionAdInfoText;
            }
        }
        applyActionAdTextTheme();
    }

    /**
     * Colours the app ad name and detail. The download views are themed only when hasDownload is
     * true.
     */
    protected void applyAppAdTheme(boolean hasDownload) {
        if (appAdInfoLayout != null) {
            int color = ThemeResolver.getColor(context, R.color.ssxinzi3, nightMode);
            appAdName.setTextColor(color);
            appAdDetail.setTextColor(color);
            if (hasDownload) {
                applyDownloadTheme();
            }
        }
    }

    /**
     * Inflates the download progress views for location 1 or 2, once per location, and stores them
     * both in AdViews and in the holder's ad fields.
     */
    protected void inflateDownloadAd(int adLocation) {
        AdViews adViews = null;
        ViewGroup adLayout = null;
        switch (adLocation) {
            case 1:
                adLayout = rightAdInfoLayout;
                adViews = rightAdViews;
                break;
            case 2:
                adLayout = largeAdInfoLayout;
                adViews = largeAdViews;
                break;
            default:
        }
        if (adLayout != null && adViews != null) {
            ViewStub progressViewStub = (ViewStub) adLayout.findViewById(R.id.ad_download_progress_layout_viewstub);
            if (progressViewStub != null) {
                adDownloadLayout = (ViewGroup) progressViewStub.inflate();
                adDownloadSize = (TextView) adDownloadLayout.findViewById(R.id.ad_download_size);
                adDownloadStatus = (TextView) adDownloadLayout.findViewById(R.id.ad_download_status);
                adDownloadProgress = (ProgressBar) adDownloadLayout.findViewById(R.id.ad_download_progress);
                adViews.downloadLayout = adDownloadLayout;
                adViews.downloadSize = adDownloadSize;
                adViews.downloadStatus = adDownloadStatus;
                adViews.downloadProgress = adDownloadProgress;
            }
        }
    }

    /**
     * Inflates the location ad info for location 1 or 2, then themes it. Later calls find no stub
     * and only re-theme.
     */
    protected void inflateLbsAd(int adLocation) {
        AdViews adViews = null;
        ViewGroup adLayout = null;
        switch (adLocation) {
            case 1:
                adLayout = rightAdInfoLayout;
                adViews = rightAdViews;
                break;
            case 2:
                adLayout = largeAdInfoLayout;
                adViews = largeAdViews;
                break;
        }
        if (adLayout != null && adViews != null) {
            ViewStub lbsAdViewStub = (ViewStub) adLayout.findViewById(R.id.lbs_ad_info_layout_viewstub);
            if (lbsAdViewStub != null) {
                lbsAdInfoLayout = (ViewGroup) lbsAdViewStub.inflate();
                lbsAdAddress = (TextView) lbsAdInfoLayout.findViewById(R.id.lbs_ad_address_info_tv);
                lbsAdOriginPrice = (TextView) lbsAdInfoLayout.findViewById(R.id.lbs_ad_origin_price_tv);
                lbsAdSoldNumber = (TextView) lbsAdInfoLayout.findViewById(R.id.lbs_ad_sold_number_tv);
                lbsAdCurrentPrice = (TextView) lbsAdInfoLayout.findViewById(R.id.lbs_ad_current_price_tv);
                adViews.lbsLayout = lbsAdInfoLayout;
                adViews.lbsAddress = lbsAdAddress;
                adViews.lbsOriginPrice = lbsAdOriginPrice;
                adViews.lbsSoldNumber = lbsAdSoldNumber;
                adViews.lbsCurrentPrice = lbsAdCurrentPrice;
            }
        }
        // Themed even when nothing was inflated; applyLbsTheme checks for null itself.
        applyLbsTheme();
    }

    /**
     * Display modes 1 and 2 add nothing. Any other mode sets bit 64 when shouldShowExtra is true,
     * that is for cellType 1 or 3.
     */
    protected void fillFlags(InfoLayout.InfoData data) {
        switch (this.displayMode) {
            case 1:
            case 2:
                break;
            default:
                if (shouldShowExtra()) {
                    data.flags |= 64;
                }
                break;
        }
    }

    /**
     * Binds the action button views of location 1 or 2 directly from the ad layout, with no stub.
     * The actionLayout check makes it run once per location.
     */
    protected void inflateActionAdButton(int adLocation) {
        ViewGroup adLayout = null;
        AdViews adViews = null;
        switch (adLocation) {
            case 1:
                adLayout = rightAdInfoLayout;
                adViews = rightAdViews;
                break;
            case 2:
                adLayout = largeAdInfoLayout;
                adViews = largeAdViews;
                break;
        }
        // A location whose buttons are already bound is not looked up again, but is still themed
        // below.
        if (adLayout != null && adViews != null && adViews.actionLayout == null) {
            actionAdButtonLayout = (LinearLayout) adLayout.findViewById(R.id.ad_action_btn_layout);
            adViews.actionLayout = actionAdButtonLayout;
            actionAdText = (TextView) adLayout.findViewById(R.id.action_ad_tv);
            adViews.actionAdText = actionAdText;
            actionAdIcon = (ImageView) adLayout.findViewById(R.id.action_ad_icon);
            adViews.actionIcon = actionAdIcon;
        }
        applyActionAdTheme();
    }

    /**
     * Sets bit 0x08 and the formatted time only when the item has a publish time.
     */
    protected void fillFormattedTime(InfoLayout.InfoData data) {
        if (feedItem.hasPublishTime()) {
            data.flags |= 0x08;
            // publishTime is multiplied as a long to get milliseconds. For example, 1,600,000,000
            // becomes 1,600,000,000,000.
            data.time = dateFormatter.formatTime(feedItem.publishTime * 1000L);
        }
    }

    /**
     * Themes the action button background, and its text and icon when present.
     */
    protected void applyActionAdTheme() {
        if (actionAdButtonLayout != null) {
            actionAdButtonLayout.setBackgroundResource(ThemeResolver.getResId(R.drawable.ad_action_btn_begin_bg, nightMode));
            if (actionAdText != null) {
                actionAdText.setTextColor(resources.getColorStateList(ThemeResolver.getResId(R.color.ad_action_btn_begin_text_color, nightMode)));
            }
            if (actionAdIcon != null){
                actionAdIcon.setImageResource(ThemeResolver.getResId(R.drawable.callicon_ad_textpage, nightMode));
            }
        }
    }

    /**
     * Filters the large image with nightColorFilter and sets the ad info background, then
     * re-themes the shared ad sub-views.
     */
    protected final void applyLargeAdTheme() {
        if (largeImageAdLayout != null) {
            if (this.largeImage != null) {
                this.largeImage.setColorFilter(nightColorFilter);
            }
            ViewUtils.setBackgroundRes(this.largeImageAdLayout, ThemeResolver.getResId(R.drawable.large_image_ad_info_layout_bg, nightMode));
            refreshAdTheme();
        }
    }

    /**
     * Filters the ad image, colours the title, then re-themes the shared ad sub-views.
     */
    protected void applyRightAdTheme() {
        if (this.rightImageAdLayout != null) {
            this.rightImageAdImage.setColorFilter(this.nightColorFilter);
            this.rightImageAdTitle.setTextColor(this.resources.getColorStateList(ThemeResolver.getResId(R.color.item_text, this.nightMode)));
            refreshAdTheme();
        }
    }

    /**
     * Themes the four ad sub-view groups. Each one checks its own views for null, so calling this
     * before they are inflated does nothing.
     */
    protected void refreshAdTheme() {
        applyActionAdTextTheme();
        applyAppAdTheme(true);
        applyLbsTheme();
        applyActionAdTheme();
    }

    /**
     * Delegates to the nested holder once it exists.
     */
    protected final void applyMoreCommentsTheme() {
        if (this.moreCommentsDigg != null) {
            moreCommentsDigg.applyTheme(this.context, this.nightMode);
        }
    }

    /**
     * Sets title, abstract, comment and ad title sizes from the user's font preference. Optional
     * views that are not inflated are skipped.
     */
    protected void applyTextSizes() {
        int fontSize = appConfig.getFontSizePref();
        // Anything outside 0 to 3 falls back to 0, so the TextSizeConfig arrays need at least four
        // entries. For example, a stored 5 uses index 0.
        if (fontSize < 0 || fontSize > 3)
            fontSize = 0;

        titleText.setTextSize(TextSizeConfig.titleSizes[fontSize]);

        if (rightTitle != null) {
            rightTitle.setTextSize(TextSizeConfig.titleSizes[fontSize]);
        }
        if (abstractText != null)
            abstractText.setTextSize(TextSizeConfig.abstractSizes[fontSize]);
        if (commentContent != null)
            commentContent.setTextSize(TextSizeConfig.commentSizes[fontSize]);
        if (rightImageAdTitle != null)
            rightImageAdTitle.setTextSize(TextSizeConfig.titleSizes[fontSize]);
    }

    /**
     * True for cellType 1 and 3; fillFlags uses it.
     */
    protected boolean shouldShowExtra() {
        switch (cellType) {
            case 1:
            case 3:
                return true;
            default:
                return false;
        }
    }

    /**
     * True only for cellType 1.
     */
    protected boolean isSingleImageCell() {
        switch (cellType) {
            case 1:
                return true;
            default:
                return false;
        }

    }

    /**
     * Inflates the right-title section once and sets up its info layout like the main one, with
     * the same icon limits and typeface.
     */
    protected void inflateRightTitle() {
        if (this.rightTitleLayout == null) {
            ViewStub rightTitleStub = (ViewStub) this.rootLayout.findViewById(R.id.right_title_layout_stub);
            this.rightTitleLayout = (ViewGroup) rightTitleStub.inflate();
            this.rightTitle = (TextView) this.rightTitleLayout.findViewById(R.id.right_title);
            this.rightPic = (AsyncImageView) this.rightTitleLayout.findViewById(R.id.right_pic);
            this.rightVideoTime = (DrawableButton) this.rightTitleLayout.findViewById(R.id.right_video_time);
            this.rightVideoTime.setContentGravity(Gravity.CENTER, false);

            this.rightInfoLayout = (InfoLayout) this.rightTitleLayout.findViewById(R.id.right_info_layout_group);
            this.rightInfoLayout.setSourceIconHeight(sourceIconHeight);
            this.rightInfoLayout.setSourceIconMaxWidth(sourceIconMaxWidth);
            this.rightInfoLayout.setCommonTxtPaintTypeFace(titleTypeface);
            // The right info layout's popIcon is given the id R.id.right_popicon.
            this.rightInfoLayout.popIcon.setId(R.id.right_popicon);
            if (nightMode) {
                applyRightTitleTheme();
            }
        }
    }

    /**
     * True only for cellType 1.
     */
    protected boolean isTitleCell() {
        switch (cellType) {
            case 1:
                return true;
            default:
                return false;
        }
    }

    /**
     * True only for cellType 1.
     */
    protected boolean isCardCell() {
        switch (cellType) {
            case 1:
                return true;
            default:
                return false;
        }

    }

    /**
     * Inflates the no-digg info bar once and stores its source, duration, repost and comment
     * views.
     */
    protected void inflateNoDiggInfo() {
        if (noDiggInfoLayout == null) {
            ViewStub noDiggInfoViewStub = (ViewStub) rootLayout.findViewById(R.id.no_digg_info_layout_stub);
            noDiggInfoLayout = noDiggInfoViewStub.inflate();
            noDiggVideoSource = (TextView) noDiggInfoLayout.findViewById(R.id.video_source_in_no_digg);
            noDiggVideoDuration = (TextView) noDiggInfoLayout.findViewById(R.id.video_duration_in_no_digg);
            noDiggVideoRepost = (ImageButton) noDiggInfoLayout.findViewById(R.id.video_repost_in_no_digg);
            noDiggVideoComment = (TextView) noDiggInfoLayout.findViewById(R.id.video_comment_in_no_digg);
            if (nightMode) {
                applyNoDiggTheme();
            }
        }

    }

    /**
     * Inflates the cover overlay once. Its stub lives inside largeImageLayout, so
     * inflateLargeImage must run first.
     */
    protected void inflateVideoCover() {
        if (videoCoverLayout == null) {
            // Looked up in the large image section, not the root.
            ViewStub videoCoverStub = (ViewStub) largeImageLayout.findViewById(R.id.video_cover_layout_stub);
            videoCoverLayout = (ViewGroup) videoCoverStub.inflate();
            coverDuration = (DrawableButton) videoCoverLayout.findViewById(R.id.cover_duration);
            coverDuration.setContentGravity(Gravity.CENTER, false);
            coverPlayIcon = (ImageView) videoCoverLayout.findViewById(R.id.cover_play_icon);
            coverSource = (TextView) videoCoverLayout.findViewById(R.id.cover_source);
            coverTitle = (TextView) videoCoverLayout.findViewById(R.id.cover_title);
            coverTopShadow = videoCoverLayout.findViewById(R.id.cover_top_shaow);
            coverBottomShadow = videoCoverLayout.findViewById(R.id.cover_bottom_shaow);

            if (nightMode) {
                applyVideoCoverTheme();
            }
        }

    }

    /**
     * Inflates the author video bar once. Comment width and digg and bury right margins are set
     * from parts of the screen width.
     */
    protected void inflateAuthorVideo() {
        if (this.authorVideoLayout == null) {
            ViewStub viewStub = (ViewStub) this.rootLayout.findViewById(R.id.digg_author_video_layout_stub);
            this.authorVideoLayout = (ViewGroup) viewStub.inflate();
            this.authorAvatar = (ImageView) this.authorVideoLayout.findViewById(R.id.author_avatar);
            this.authorName = (TextView) this.authorVideoLayout.findViewById(R.id.author_name);

            this.authorDiggLayout = (DiggLayout) this.authorVideoLayout.findViewById(R.id.author_video_digg_layout);
            this.authorInfoWrapper = (ViewGroup) this.authorVideoLayout.findViewById(R.id.author_info_wrapper);
            this.authorBuryLayout = (DiggLayout) this.authorVideoLayout.findViewById(R.id.author_video_bury_layout);
            this.authorCommentCount = (TextView) this.authorVideoLayout.findViewById(R.id.author_video_comment_count);
            this.authorDivider = this.authorVideoLayout.findViewById(R.id.divider);
            this.authorAction = (ImageView) this.authorVideoLayout.findViewById(R.id.author_video_action);

            // The comment count width is the 0.1875 part from ViewUtils.getScreenWidthPart; the
            // other dimension is passed as -3.
            final int commentIconWidth = ViewUtils.getScreenWidthPart(context, 0.1875f);
            ViewUtils.updateLayout(authorCommentCount, commentIconWidth, -3);

            // The 0.0625 part becomes the right margin of both digg and bury; the other margins
            // are passed as -3.
            final int compatMaxDiggLayoutWidthForLowResolution = ViewUtils.getScreenWidthPart(context, 0.0625f);
            ViewUtils.updateLayoutMargin(authorDiggLayout, -3, -3, compatMaxDiggLayoutWidthForLowResolution, -3);
            ViewUtils.updateLayoutMargin(authorBuryLayout, -3, -3, compatMaxDiggLayoutWidthForLowResolution, -3);

            if (nightMode) {
                applyAuthorVideoTheme();
            }
        }
    }

    /**
     * Themes the author bar background, avatar filter, digg and bury layouts, comment count text
     * and icon, and divider.
     */
    protected void applyAuthorVideoTheme() {
        if (authorVideoLayout != null) {
            authorVideoLayout.setBackgroundResource(ThemeResolver.getResId(R.color.ssxinmian4, nightMode));
            authorAvatar.setColorFilter(nightColorFilter);
            authorDiggLayout.applyTheme(nightMode);
            authorBuryLayout.applyTheme(nightMode);
            authorCommentCount.setTextColor(ThemeResolver.getColorStateList(context, R.color.video_comments_info, nightMode));
            authorCommentCount.setCompoundDrawablesWithIntrinsicBounds(ThemeResolver.getResId(R.drawable.video_cover_comm_count, nightMode), 0, 0, 0);
            authorDivider.setBackgroundResource(ThemeResolver.getResId(R.color.ssxinxian1, nightMode));
        }
    }

    /**
     * Inflates the large image section once, with its play icon, centred duration and
     * related-video container. The cover, switch source and large image ad sections all rely on
     * it.
     */
    protected void inflateLargeImage() {
        if (largeImageLayout == null) {
            ViewStub largeImageStub = (ViewStub) rootLayout.findViewById(R.id.large_image_layout_stub);
            largeImageLayout = (ViewGroup) largeImageStub.inflate();
            largeImage = (AsyncImageView) largeImageLayout.findViewById(R.id.large_image);
            largeVideoPlay = (ImageView) largeImageLayout.findViewById(R.id.large_image_video_play);
            largeVideoTime = (DrawableButton) largeImageLayout.findViewById(R.id.large_video_time);
            largeVideoTime.setContentGravity(Gravity.CENTER, false);
            relatedVideoContainer = (ViewGroup) largeImageLayout.findViewById(R.id.related_video_container);
            if (nightMode) {
                applyLargeVideoTheme();
            }
        }

    }

    /**
     * Creates the nested holder and binds it to the inflated stub in one step, so moreCommentsDigg
     * is never left with unbound views.
     */
    protected final void inflateMoreComments() {
        if (moreCommentsDigg == null) {
            ViewStub stub = (ViewStub) rootLayout.findViewById(R.id.more_comments_digg_info_layout_stub);

            // Created only here, so applyMoreCommentsTheme's null check tells whether the section
            // exists.
            moreCommentsDigg = new MoreCommentsHolder();
            moreCommentsDigg.bindViews(stub.inflate());

            if (nightMode) {
                applyMoreCommentsTheme();
            }

        }

    }

    /**
     * Colours the action ad info text once it has been inflated.
     */
    protected void applyActionAdTextTheme() {
        if (actionAdInfoText != null) {
            int color = ThemeResolver.getColor(context, R.color.ssxinzi3, nightMode);
            actionAdInfoText.setTextColor(color);
        }
    }
}
