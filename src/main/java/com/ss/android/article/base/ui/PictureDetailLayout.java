/*
 * Full-screen picture gallery view that inflates its own layout, pages through an article's
 * pictures in a ViewPager and shows a caption, page index, toolbar and title bar over them.
 * bindArticle must run first: it stores the article, builds or refreshes the PictureAdapter and
 * fills the caption, favorite and comment count. setBindArticleInfo then adds one extra page of
 * related articles after the last picture. When the current page changes, setPageVisibility swaps
 * the chrome for that page. toggleContent fades the overlays in and out with shared animations.
 * Clicks on the chrome and retry views go through a single listener, and actions are passed to the
 * host through PictureCallback.
 */
package com.ss.android.article.base.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.interfaces.DraweeController;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.article.Article;
import com.ss.android.article.base.feature.detail.model.ArticleInfo;
import com.ss.android.article.base.feature.detail.model.PictureItem;
import com.ss.android.article.base.feature.detail.presenter.RelatedPresenter;
import com.ss.android.article.base.utils.CountFormatter;
import com.ss.android.article.base.utils.ImageConverter;
import com.ss.android.article.base.utils.RelatedUtils;
import com.ss.android.common.activity.LifecycleActivity;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.image.Image;
import com.ss.android.image.ImageRequestFactory;
import com.ss.android.newmedia.data.ImageInfo;
import com.ss.android.topic.view.NightModeAsyncImageView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page positions run from 0 to pageCount - 1 for pictures, and position pageCount is the
 * related-pictures page when one exists.
 */
public class PictureDetailLayout extends LinearLayout {
    private static final float SPAN_URL_TEXT_SIZE = 12.0F;
    AnimationImageView favoriteIcon;
    RelativeLayout topLayout;
    ImageView backIcon;
    ImageView shareIcon;
    ImageView moreIcon;
    /**
     * Stays null if a constructor got a null context, because init returns before doing anything.
     */
    Context mContext;
    ImageView saveIcon;
    ImageView commentIcon;
    TextView commentIconTag;
    TextView writeCommentText;
    RelativeLayout contentContainer;
    RelativeLayout toolBar;
    RelativeLayout titleBar;
    TextView contentText;
    LinearLayout pictureContentLayout;
    ViewPager viewPager;
    PictureAdapter pagerAdapter;
    ProgressBar progressBar;
    /**
     * Set by the adapter to the number of pictures in the bound article, not counting the related
     * page.
     */
    int pendingIndex;
    boolean nightMode = false;
    PictureCallback callback;
    /**
     * Holds a filter only in night mode and null otherwise; it is stored here and not applied in
     * this class.
     */
    ColorFilter colorFilter;
    /**
     * True while the top and bottom overlays are shown; toggleContent flips it after starting the
     * fade.
     */
    boolean contentVisible = true;
    Animation showAnimation;
    Animation hideAnimation;
    /**
     * The highest picture index reached so far, raised in setPrimaryItem and reported by
     * reportSlideOver.
     */
    int highestPage = 0;
    NightModeAsyncImageView originalAuthorAvatar;
    LinearLayout retryLayout;
    TouchViewGroup bottomTouchGroup;
    TouchViewGroup topTouchGroup;
    /**
     * One listener instance is shared by every chrome button and by each page's retry layout.
     */
    private OnClickListener clickListener = new PictureClickListener(this);
    private AnimationListener fadeInListener = new FadeInListener(this);
    private AnimationListener fadeOutListener = new FadeOutListener(this);
    Resources resources;
    LayoutInflater inflater;
    TextView titleName;
    Article article;
    ArticleInfo detailInfo;
    private boolean original = false;
    public int pageCount;
    /**
     * Read by getReadPct as a zero-based page index; it is not written anywhere in this class.
     */
    int readIndex;
    /**
     * A non-empty list here makes the adapter add the related page.
     */
    List<Article> relatedPictures;
    RelatedPresenter relatedPresenter;
    private boolean isShowing = false;
    String goDetailLabel;

    /**
     * Looks up every child view by id right after inflating, so all later methods assume these
     * fields are non-null. The content text scrolls by itself, and its size comes from the screen
     * density.
     */
    private void init(Context context) {
        if (context == null)
            return;
        this.mContext = context;
        this.isShowing = true;
        this.inflater = LayoutInflater.from(context);
        View.inflate(context, R.layout.picture_detail_layout, this);
        this.backIcon = ((ImageView) findViewById(R.id.back_icon));
        this.originalAuthorAvatar = ((NightModeAsyncImageView) findViewById(R.id.original_author_avatar));
        this.favoriteIcon = ((AnimationImageView) findViewById(R.id.favorite_icon));
        this.shareIcon = ((ImageView) findViewById(R.id.share_icon));
        this.saveIcon = ((ImageView) findViewById(R.id.save_icon));
        this.commentIcon = ((ImageView) findViewById(R.id.comment_icon));
        this.moreIcon = ((ImageView) findViewById(R.id.picture_detail_titlebar_more));
        this.retryLayout = ((LinearLayout) findViewById(R.id.retry_layout));
        this.commentIconTag = ((TextView) findViewById(R.id.comment_icon_tag));
        this.titleName = ((TextView) findViewById(R.id.title_name));
        this.contentText = ((TextView) findViewById(R.id.picture_content_tv));
        this.writeCommentText = ((TextView) findViewById(R.id.write_comment_tv));
        this.viewPager = ((ViewPager) findViewById(R.id.view_pager));
        this.progressBar = ((ProgressBar) findViewById(R.id.progress_bar));
        this.contentContainer = ((RelativeLayout) findViewById(R.id.content_layout));
        this.topLayout = ((RelativeLayout) findViewById(R.id.top_layout));
        this.toolBar = ((RelativeLayout) findViewById(R.id.picture_article_tool_bar));
        this.titleBar = ((RelativeLayout) findViewById(R.id.picture_article_title_bar));
        this.topTouchGroup = ((TouchViewGroup) findViewById(R.id.top_touch_viewgroup));
        this.bottomTouchGroup = ((TouchViewGroup) findViewById(R.id.bottom_touch_viewgroup));
        this.pictureContentLayout = ((LinearLayout) findViewById(R.id.picture_content_layout));
        this.resources = context.getResources();
        this.contentVisible = true;
        this.contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
        ViewUtils.setTextSize(this.contentText, getTextSizeForDensity(context));
        this.viewPager.setPageMargin(20);
        bindClickListeners();
    }

    /**
     * Returns null when no article has been bound yet, and also on the related page, because
     * getItem bounds-checks the index.
     */
    PictureItem getCurrentItem() {
        PictureItem item = null;
        if ((this.viewPager == null) || (this.pagerAdapter == null))
            return item;
        item = this.pagerAdapter.getItem(this.viewPager.getCurrentItem());
        return item;
    }

    /**
     * Counts the related page too, so this can be pageCount + 1, unlike the pageCount field.
     */
    public int getPageCount() {
        if (this.pagerAdapter == null) {
            return 0;
        }
        return this.pagerAdapter.getCount();
    }

    /**
     * Maps density buckets to a text size: 120 or below gives 7, up to 160 gives 8, up to 240
     * gives 10, up to 320 gives 11, and anything higher gives 12. For example 480 dpi gives 12 and
     * 160 dpi gives 8. A null context gives 0.
     */
    private int getTextSizeForDensity(Context context) {
        int i = 0;
        if (context != null) {
            i = ViewUtils.getDensityDpi(context);
            if (i <= 120)
                return 7;
            if (i <= 160)
                return 8;
            if (i <= 240)
                return 10;
            if (i <= 320)
                return 11;
            i = 12;
        }
        return i;
    }

    /**
     * The network check comes first, so with no connection the user gets a toast even if there is
     * no page to retry. Only the current page is retried, using the controller that loadImage
     * already attached.
     */
    void onRetryClick(View view) {
        if (!NetworkUtils.isNetworkAvailable(this.mContext)) {
            ViewUtils.showToast(this.mContext, R.drawable.close_popup_textpage, R.string.network_unavailable);
            return;
        }
        if ((view == null) || (this.pagerAdapter == null))
            return;
        PageHolder holder = this.pagerAdapter.getPrimaryHolder();
        if ((holder == null) || (holder.zoomImage == null))
            return;
        DraweeController controller = holder.zoomImage.getController();
        if (controller == null)
            return;
        // Re-attach the existing controller so the image request runs again
        holder.zoomImage.setController(controller);
        // setLoading(true) makes the image visible, hides the retry layout and clears loaded, and
        // the progress bar is then shown while the request runs.
        holder.setLoading(true);
        ViewUtils.setViewVisibility(holder.progressBar, View.VISIBLE);
    }

    private void bindClickListeners() {
        this.backIcon.setOnClickListener(this.clickListener);
        this.favoriteIcon.setOnClickListener(this.clickListener);
        this.shareIcon.setOnClickListener(this.clickListener);
        this.saveIcon.setOnClickListener(this.clickListener);
        this.commentIcon.setOnClickListener(this.clickListener);
        this.writeCommentText.setOnClickListener(this.clickListener);
        this.retryLayout.setOnClickListener(this.clickListener);
        this.moreIcon.setOnClickListener(this.clickListener);
        this.originalAuthorAvatar.setOnClickListener(this.clickListener);
    }

    /**
     * The selected state is read before it is flipped. That means an already favorited icon logs
     * "unfavorite_button" and becomes unselected, and only then is the callback told.
     */
    final void toggleFavorite() {
        if (favoriteIcon == null) return;
        boolean bUnfavorite = this.favoriteIcon.isSelected();

        this.reportEvent(bUnfavorite ? "unfavorite_button" : "favorite_button");

        this.favoriteIcon.setSelected(!bUnfavorite);

        if (this.callback != null) {
            this.callback.onFavoriteClick();
        }
    }


    /**
     * Starts the same Animation object on the three bottom views. The caller must load
     * showAnimation or hideAnimation first, or null is passed to startAnimation.
     */
    private void startFade(boolean show) {
        Animation animation;
        if (show)
            animation = this.showAnimation;
        else
            animation = this.hideAnimation;
        this.bottomTouchGroup.startAnimation(animation);
        this.pictureContentLayout.startAnimation(animation);
        this.toolBar.startAnimation(animation);
    }

    /**
     * Changes the bottom views only; the top layout is handled separately by each caller.
     */
    final void setBottomLayoutVisibility(int visibility) {
        this.bottomTouchGroup.setVisibility(visibility);
        this.pictureContentLayout.setVisibility(visibility);
        this.toolBar.setVisibility(visibility);
    }

    /**
     * Appends the placeholder text "icon" and covers exactly those four characters with the image
     * span, so the drawable replaces them in the caption. The span is offset by 8dp.
     */
    private void setOriginalIcon(SpannableStringBuilder builder) {
        if (builder == null)
            return;
        int start = builder.length();
        builder.append("icon");
        VerticalCenterImageSpan imageSpan = new VerticalCenterImageSpan(this.mContext, R.drawable.pgc_original_all);
        float size = ViewUtils.dip2Px(this.mContext, 8.0F);
        imageSpan.setOffset((int) size);
        builder.setSpan(imageSpan, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public PictureDetailLayout(Context context) {
        super(context);
        init(context);
    }

    public PictureDetailLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }


    /**
     * One-based progress through the pictures, for example readIndex 4 of 10 pages gives 0.5. With
     * no pages it returns 0 instead of dividing by zero.
     */
    public float getReadPct() {

        if (this.pageCount > 0) {
            return (float) (this.readIndex + 1) / this.pageCount;
        } else {
            return 0.0F;
        }
    }

    public void onClose() {
    }

    /**
     * articleInfo must be non-null. The related list is dropped unless bindArticle has already set
     * article.
     */
    public void setBindArticleInfo(ArticleInfo articleInfo) {
        this.detailInfo = articleInfo;
        setRelatedPictureList(articleInfo.relatedPictures);
    }

    public void setCallback(PictureCallback pictureCallback) {
        this.callback = pictureCallback;
    }

    /**
     * Non-zero counts are shown through CountFormatter.
     */
    public void setCommentIconTag(int count) {
        if (this.commentIconTag == null)
            return;
        // INVISIBLE keeps the tag's space when there are no comments. Counts of zero or below hide
        // it.
        int visibility = count <= 0 ? View.INVISIBLE : View.VISIBLE;
        ViewUtils.setViewVisibility(this.commentIconTag, visibility);
        if (count > 0) {
            this.commentIconTag.setText(CountFormatter.formatCount(count));
        }
    }

    public void setFavoriteIcon(boolean favorited) {
        if (this.favoriteIcon == null)
            return;
        this.favoriteIcon.setSelected(favorited);
    }

    public void setGoDetailLabel(String label) {
        this.goDetailLabel = label;
    }

    public void setOriginal(boolean original) {
        this.original = original;
    }

    /**
     * Empty event names are dropped; all events go under the "slide_detail" category.
     */
    public void reportEvent(String event) {
        if (StringUtils.isEmpty(event)) {
            return;
        }
        EventLogger.onEvent(this.mContext, "slide_detail", event);
    }

    /**
     * Clears isShowing even when nothing is logged. For example, with highestPage 3 and pageCount
     * 10 the extras are show_pic 4 and all_pic 10.
     */
    public void reportSlideOver() {
        this.isShowing = false;
        if ((this.mContext == null) || (this.article == null))
            return;
        JSONObject extra = new JSONObject();
        try {
            extra.put("show_pic", 1 + this.highestPage);
            extra.put("all_pic", this.pageCount);
        } catch (JSONException ignored) {
        }
        EventLogger.onEventWithExtra(this.mContext, "slide_over", this.goDetailLabel,
                this.article.groupId, 0L, extra);
    }

    /**
     * Expects article to be non-null. For example, current item 2 of 10 builds "3/10". The 12sp
     * span covers "/10", from the slash to the end, and the trailing space separates the index
     * from the caption.
     */
    public void setPageIndex(SpannableStringBuilder builder) {
        if ((this.pagerAdapter == null) || (this.viewPager == null) ||
                (this.article.relatedItems == null)) {
            return;
        }
        int total = this.article.relatedItems.size();
        int current = this.viewPager.getCurrentItem();
        String index = current + 1 + "/" + total;
        int slash = index.indexOf("/");
        int end = index.length();
        builder.append(index);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan((int) TypedValue.
                applyDimension(TypedValue.COMPLEX_UNIT_SP, SPAN_URL_TEXT_SIZE, this.resources.getDisplayMetrics()), false);
        builder.setSpan(sizeSpan, slash, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(" ");
    }

    /**
     * Acts only on the last picture and the related page. For example, with pageCount 5, positions
     * 4 and 5 change the chrome and 0 to 3 return at once. That means moving from page 5 back to
     * page 4 restores the picture chrome.
     */
    public void setPageVisibility(int position) {
        if ((position != -1 + this.pageCount) && (position != this.pageCount)) {
            return;
        }
        // The page after the last picture shows the related pictures
        boolean isRelated = false;
        if (position == this.pageCount) {
            isRelated = true;
        }

        if (isRelated) {
            // On the related page the title shows and the bottom bar is removed, whatever
            // contentVisible says.
            this.topLayout.setVisibility(View.VISIBLE);
            ViewUtils.setViewVisibility(this.titleName, View.VISIBLE);
            ViewUtils.setViewVisibility(this.backIcon, View.VISIBLE);
            ViewUtils.setViewVisibility(this.moreIcon, View.INVISIBLE);
            ViewUtils.setViewVisibility(this.originalAuthorAvatar, View.INVISIBLE);
            setBottomLayoutVisibility(View.GONE);
        } else {
            ViewUtils.setViewVisibility(this.titleName, View.INVISIBLE);
            ViewUtils.setViewVisibility(this.backIcon, View.VISIBLE);
            ViewUtils.setViewVisibility(this.moreIcon, View.VISIBLE);
            ViewUtils.setViewVisibility(this.originalAuthorAvatar, View.VISIBLE);
            // Going back to the last picture keeps the overlays hidden if the user had hidden
            // them.
            if (this.contentVisible) {
                this.topLayout.setVisibility(View.VISIBLE);
                setBottomLayoutVisibility(View.VISIBLE);
            } else {
                this.topLayout.setVisibility(View.GONE);
            }
        }
        // The presenter is resumed only while its page is current and paused otherwise.
        if (this.relatedPresenter != null) {
            this.relatedPresenter.setShowing(isRelated);
            if (isRelated) {
                this.relatedPresenter.onResume();
            } else {
                this.relatedPresenter.onPause();
            }
        }
    }

    /**
     * An empty URL removes the avatar with GONE, so it takes no space in the title bar.
     */
    public void setPgcUserAvatar(String avatarUrl) {
        if (!StringUtils.isEmpty(avatarUrl)) {
            ViewUtils.setViewVisibility(this.originalAuthorAvatar, View.VISIBLE);
            Image image = new Image();
            image.url = avatarUrl;
            image.type = 0;
            this.originalAuthorAvatar.setImage(image);
        } else {
            ViewUtils.setViewVisibility(this.originalAuthorAvatar, View.GONE);
        }
    }

    public void setProgressVisible(boolean visible) {
        int visibility = View.VISIBLE;
        if (!visible) visibility = View.GONE;
        ViewUtils.setViewVisibility(this.progressBar, visibility);
    }

    /**
     * Uses INVISIBLE, unlike setProgressVisible, so the retry layout keeps its space when hidden.
     */
    public void setRetryVisible(boolean visible) {
        int visibility = View.VISIBLE;
        if (!visible) visibility = View.INVISIBLE;
        ViewUtils.setViewVisibility(this.retryLayout, visibility);
    }

    /**
     * Null or empty lists are ignored and the earlier list is kept. The adapter is notified first
     * so getCount adds the related page. The presenter is created once and after that only given
     * the new list.
     */
    public void setRelatedPictureList(List<Article> list) {
        if ((this.mContext == null) || (this.article == null) || (list == null) || (list.size() == 0)) {
            return;
        }
        this.relatedPictures = list;
        if (this.pagerAdapter != null) {
            this.pagerAdapter.notifyDataSetChanged();
        }
        if (this.relatedPresenter == null) {
            this.relatedPresenter = new RelatedPresenter(this.mContext, list, this.article, 2);
        } else {
            this.relatedPresenter.setRelatedList(list);
        }
        refreshPageText();
    }

    /**
     * Rebuilds the caption as "index/total ", then the optional original icon, then the picture
     * text. For example page 3 of 10 gives "3/10 " plus the caption. On the related page the
     * position equals the list size, so the caption is left as it was.
     */
    public void refreshPageText() {
        if ((this.article != null) && (this.article.relatedItems != null) &&
                (this.article.relatedItems.size() != 0)) {
            int position = this.viewPager.getCurrentItem();
            if (position < this.article.relatedItems.size()) {
                PictureItem pictureItem = this.article.relatedItems.get(position);
                SpannableStringBuilder builder = new SpannableStringBuilder();
                setPageIndex(builder);
                if (this.original) {
                    setOriginalIcon(builder);
                }
                builder.append(pictureItem.text);
                this.contentText.setText(builder, TextView.BufferType.SPANNABLE);
                // Resets vertical scroll so a long caption from the previous page does not open
                // part-way down.
                this.contentText.scrollTo(this.contentText.getScrollX(), 0);
            }
        }
    }

    /**
     * A null article is ignored and all earlier state is kept.
     */
    public void bindArticle(Article article, boolean nightMode) {
        if (article == null) {
            return;
        }
        this.nightMode = nightMode;
        ColorFilter colorFilter = null;
        if (nightMode) {
            colorFilter = ArticleAppData.getMobileRegexPairs();
        }
        this.colorFilter = colorFilter;
        this.article = article;

        // The adapter and page listener are created only on the first bind; later binds swap the
        // data in place, so the listener keeps the article from the first bind.
        if (pagerAdapter == null) {
            pagerAdapter = new PictureAdapter(this.mContext, article);
            this.viewPager.setAdapter(this.pagerAdapter);
            this.viewPager.setOnPageChangeListener(new PageChangeListener(this, article));
        } else {
            pagerAdapter.updateData(article);
        }
        refreshPageText();
        setFavoriteIcon(article.favorited);
        setCommentIconTag(article.commentCount);
        // Calls toggleContent to fade the overlays back in when they were hidden, which also sets
        // contentVisible to true.
        if (!this.contentVisible) {
            this.toggleContent();
        }
        setBottomLayoutVisibility(View.VISIBLE);
        ViewUtils.setViewVisibility(this.topLayout, View.VISIBLE);
        ViewUtils.setViewVisibility(this.toolBar, View.VISIBLE);
        ViewUtils.setViewVisibility(this.titleBar, View.VISIBLE);
    }

    public void applyNightMode(boolean nightMode) {
        if (this.nightMode == nightMode) {

        }
    }

    /**
     * Each animation is loaded on first use and then reused. The listener is set before the top
     * layout starts, and startFade reuses the same loaded object for the bottom views.
     */
    public void toggleContent() {
        if (this.contentVisible) {
            if (this.hideAnimation == null) {
                this.hideAnimation = AnimationUtils.loadAnimation(
                        this.mContext, R.anim.picture_fade_out);
            }
            if (this.hideAnimation != null) {
                this.hideAnimation.setAnimationListener(this.fadeOutListener);
                this.topLayout.startAnimation(this.hideAnimation);
            }
            startFade(false);
        } else {
            if (this.showAnimation == null)
                this.showAnimation = AnimationUtils.loadAnimation(
                        this.mContext, R.anim.picture_fade_in);
            if (this.showAnimation != null) {
                this.showAnimation.setAnimationListener(this.fadeInListener);
                this.topLayout.startAnimation(this.showAnimation);
            }
            startFade(true);
        }
        boolean contentVisible = this.contentVisible;
        // The event reflects the state before the flip: a visible overlay logs "hide_content" and
        // a hidden one logs "show_content".
        reportEvent(contentVisible ? "hide_content" : "show_content");
        if (!this.contentVisible) {
            contentVisible = true;
        } else {
            contentVisible = false;
        }
        this.contentVisible = contentVisible;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Skip drawing children while this layout is not visible
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        super.dispatchDraw(canvas);
    }

    /**
     * Needs an Activity context for the dialog; any other context, or an empty message, does
     * nothing.
     */
    public void showDialog(String message) {
        if ((this.mContext == null) || (StringUtils.isEmpty(message))) {
            return;
        }
        if (!(this.mContext instanceof Activity))
            return;
        MessageDialog messageDialog = new MessageDialog((Activity) this.mContext, message);
        messageDialog.show();
    }

    /**
     * Caches the related grid on the single related page view through its plain view tag.
     */
    private class RelatedHolder {
        public GridViewWithHeaderAndFooter relatedGrid;

        private RelatedHolder() {
        }
    }

    /**
     * Per-page view holder, stored on the page view under picture_detail_holder_tag so recycled
     * views and getPrimaryHolder can find it again.
     */
    class PageHolder {
        public LinearLayout retryLayout;
        public ProgressBar progressBar;
        public ZoomImageView zoomImage;
        public boolean loaded;

        private PageHolder() {
        }

        /**
         * Passing true shows the image, hides the retry layout and sets loaded false. Passing
         * false hides the image, shows the retry layout and sets loaded true.
         */
        public void setLoading(boolean loading) {
            this.loaded = !loading;
            ViewUtils.setViewVisibility(this.zoomImage, loading ? View.VISIBLE : View.GONE);
            ViewUtils.setViewVisibility(this.retryLayout, loading ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Views for picture pages go into recycledViews when destroyed and are reused by
     * instantiateItem. The related page uses one cached view that is never put into that list.
     */
    class PictureAdapter extends PagerAdapter {
        LayoutInflater inflater;
        private LinkedList<View> recycledViews = new LinkedList<>();
        private View primaryView;
        private List<PictureItem> items = new ArrayList<>();
        private int primaryPosition = -1;
        private View relatedView;

        /**
         * pageCount is set only when the article has pictures; otherwise it keeps its earlier
         * value.
         */
        public PictureAdapter(Context context, Article article) {
            if ((context == null) || (article == null)) {
                return;
            }
            this.inflater = LayoutInflater.from(context);
            if ((article.relatedItems != null) && (article.relatedItems.size() > 0)) {
                this.items.addAll(article.relatedItems);
                PictureDetailLayout.this.pageCount = this.items.size();
            }
        }

        /**
         * A new view gets its holder, position tag and retry click listener once. A reused view
         * reads its holder back from the tag. Every bind hides the retry layout and shows the
         * progress bar.
         */
        private View getItemView(View convertView, int position) {
            PageHolder holder;
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.picture_detail_item, null, false);

                holder = new PageHolder();
                holder.zoomImage = (ZoomImageView) convertView.findViewById(R.id.zoomimageview);
                holder.retryLayout = ((LinearLayout) convertView.findViewById(R.id.picture_item_retry_layout));
                holder.progressBar = ((ProgressBar) convertView.findViewById(R.id.picture_item_progress_bar));
                convertView.setTag(R.id.picture_detail_holder_tag, holder);
                convertView.setTag(R.id.picture_detail_item_position, Integer.valueOf(position));
                holder.retryLayout.setOnClickListener(clickListener);
            } else {
                Object obj = convertView.getTag(R.id.picture_detail_holder_tag);
                if ((obj instanceof PageHolder))
                    holder = (PageHolder) obj;
                else
                    holder = null;
            }
            if (holder == null) {
                return convertView;
            }
            ViewUtils.setViewVisibility(holder.retryLayout, View.GONE);
            ViewUtils.setViewVisibility(holder.progressBar, View.VISIBLE);
            PictureItem item = getItem(position);

            ImageInfo imageInfo = null;
            if (item != null) {
                imageInfo = item.image;
            }

            // Without a valid image the page is left with the progress bar showing and no request
            // is made.
            if ((holder.zoomImage == null) || (imageInfo == null) ||
                    (imageInfo.isValid() == false)) {
                return convertView;
            }

            loadImage(holder, imageInfo);
            // The click listeners are created again on every bind, so a recycled view gets the
            // position it is now showing.
            holder.zoomImage.setMyOnClickListener(new ZoomClickListener(this));
            holder.zoomImage.setOnLongClickListener(new ZoomLongClickListener(this, position));

            return convertView;
        }

        /**
         * The container argument is not used; position pageCount always gets the shared related
         * view.
         */
        private View getViewForPosition(View convertView, int position, ViewGroup container) {
            if (position == PictureDetailLayout.this.pageCount) {
                return createRelatedView();
            }
            return getItemView(convertView, position);
        }

        /**
         * Builds a Fresco controller that shows the first image request that is available, plays
         * animations and retries when tapped. Passing the old controller lets Fresco reuse it when
         * the view is recycled. A new PageHierarchy is set on every load.
         */
        private void loadImage(PageHolder holder, ImageInfo imageInfo) {
            if (imageInfo == null) {
                return;
            }
            Image image = ImageConverter.toImage(imageInfo);
            if (image == null) {
                return;
            }
            com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder builder = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                    .setAutoPlayAnimations(true).setTapToRetryEnabled(true).setFirstAvailableImageRequests(ImageRequestFactory.createRequests(image));
            if (holder.zoomImage.getController() != null)
                builder.setOldController(holder.zoomImage.getController());
            holder.zoomImage.setController(builder.build());
            holder.zoomImage.setFitToScreen(true);

            PageHierarchy pageHierarchy = new PageHierarchy(this, holder);
            holder.zoomImage.setHierarchy(pageHierarchy);
        }

        /**
         * The view is inflated once. The header and footer spacers are the title bar height minus
         * the related gap, so the first and last grid rows clear the title bar.
         */
        private View createRelatedView() {
            RelatedHolder relatedHolder;
            if (this.relatedView == null) {
                this.relatedView = this.inflater.inflate(R.layout.picture_detail_related_image_layout, null, false);
                relatedHolder = new RelatedHolder();
                relatedHolder.relatedGrid = ((GridViewWithHeaderAndFooter) this.relatedView.findViewById(R.id.related_picture_gridview));
                View spacerView1 = new View(PictureDetailLayout.this.mContext);
                View spacerView2 = new View(PictureDetailLayout.this.mContext);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PictureDetailLayout.this.resources.getDimensionPixelOffset(R.dimen.pic_detail_title_bar_height) - PictureDetailLayout.this.resources.getDimensionPixelOffset(R.dimen.pic_detail_related_picture_vertical_gap));
                spacerView1.setLayoutParams(layoutParams);
                spacerView2.setLayoutParams(layoutParams);
                relatedHolder.relatedGrid.addHeaderView(spacerView1);
                relatedHolder.relatedGrid.addFooterView(spacerView2);
                this.relatedView.setTag(relatedHolder);
            } else {
                relatedHolder = (RelatedHolder) this.relatedView.getTag();
            }
            // The presenter is attached again each time the page is built, so it follows any new
            // grid or list.
            if ((relatedHolder != null) && (PictureDetailLayout.this.relatedPresenter != null)) {
                relatedHolder.relatedGrid.setAdapter(PictureDetailLayout.this.relatedPresenter);
                if ((PictureDetailLayout.this.article != null) && ((PictureDetailLayout.this.mContext instanceof LifecycleActivity))) {
                    PictureDetailLayout.this.relatedPresenter.setItemId(RelatedUtils.createItemId(PictureDetailLayout.this.article.groupId, PictureDetailLayout.this.article.itemId));
                    PictureDetailLayout.this.relatedPresenter.setGridView(relatedHolder.relatedGrid);
                    relatedHolder.relatedGrid.setRecyclerListener(PictureDetailLayout.this.relatedPresenter);
                    LifecycleActivity activity = (LifecycleActivity) PictureDetailLayout.this.mContext;
                    // Removing before adding means rebuilding this page leaves the presenter
                    // registered once rather than twice.
                    activity.removeLifecycleMonitor(PictureDetailLayout.this.relatedPresenter);
                    activity.addLifecycleMonitor(PictureDetailLayout.this.relatedPresenter);
                }
            }
            return this.relatedView;
        }

        /**
         * Returns null for indexes outside the picture list, including the related page at
         * pageCount.
         */
        public PictureItem getItem(int position) {
            if ((this.items == null) || (position >= this.items.size()) ||
                    (position < 0)) {
                return null;
            }
            return this.items.get(position);
        }

        /**
         * Returns null when no page is current yet or when the current page is the related page,
         * whose view has no PageHolder tag.
         */
        PageHolder getPrimaryHolder() {
            if (this.primaryView == null)
                return null;
            Object obj = this.primaryView.getTag(R.id.picture_detail_holder_tag);
            if ((obj instanceof PageHolder))
                return (PageHolder) obj;
            return null;
        }

        /**
         * Pictures are replaced only when the new article has them; the adapter is notified in
         * every case so getCount is read again.
         */
        public void updateData(Article article) {
            if (article == null) {
                return;
            }
            if (article.hasRelatedItems()) {
                this.items.clear();
                this.items.addAll(article.relatedItems);
                PictureDetailLayout.this.pageCount = this.items.size();
            }
            notifyDataSetChanged();
        }


        /**
         * The related page view is kept as relatedView rather than recycled, because
         * instantiateItem never takes a recycled view for that position.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                View view = (View) object;
                container.removeView(view);
                if (position != PictureDetailLayout.this.pageCount) {
                    this.recycledViews.add(view);
                }
            }
        }

        /**
         * For example, 5 pictures with related articles give 6 pages, and the related page is at
         * index 5.
         */
        @Override
        public int getCount() {
            int count = 0;
            if (this.items != null) {
                // One extra page for the related pictures
                if ((PictureDetailLayout.this.relatedPictures != null) && (PictureDetailLayout.this.relatedPictures.size() > 0)) {
                    count = 1 + this.items.size();
                } else {
                    count = this.items.size();
                }
            }
            return count;
        }

        /**
         * Returns the stored position tag so notifyDataSetChanged keeps existing pages in place.
         * Views without a tag report POSITION_NONE and are rebuilt.
         */
        @Override
        public int getItemPosition(Object object) {
            Object realObject = null;
            if ((object instanceof View)) {
                realObject = ((View) object).getTag(R.id.picture_detail_item_position);
            }
            if ((realObject instanceof Integer)) {
                return ((Integer) realObject).intValue();
            }
            return PagerAdapter.POSITION_NONE;
        }

        /**
         * The position tag is written on every instantiation, so a recycled view stops carrying
         * its old index.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View convertView = null;
            if ((position != PictureDetailLayout.this.pageCount) && (!this.recycledViews.isEmpty())) {
                convertView = this.recycledViews.removeFirst();
            }
            View view = getViewForPosition(convertView, position, container);
            container.addView(view);
            view.setTag(R.id.picture_detail_item_position, Integer.valueOf(position));
            return view;
        }

        /**
         * Pages are keyed by their own view, because instantiateItem returns the view itself.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            if (view == object) {
                return true;
            }
            return false;
        }

        /**
         * ViewPager calls this again and again for the same page, and the early return makes the
         * work happen only when the page changes.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if ((this.primaryPosition == position) ||
                    (!(object instanceof View))) {
                return;
            }
            this.primaryPosition = position;
            // highestPage only grows, skips the related page, and later gives
            // show_pic = highestPage + 1 in reportSlideOver. For example, visiting pages 0, 1, 2
            // and then 1 leaves it at 2, so show_pic is 3.
            int page = PictureDetailLayout.this.highestPage;
            if ((position <= page) || (position >= PictureDetailLayout.this.pageCount)) {
                position = page;
            }
            PictureDetailLayout.this.highestPage = position;
            this.primaryView = ((View) object);
            PictureDetailLayout.PageHolder holder = getPrimaryHolder();
            // Only a page whose loaded flag is set, which setLoading(false) sets while showing the
            // retry layout, gets a new request, and only while online.
            if ((holder == null) || (holder.loaded == false) || (!NetworkUtils.isNetworkAvailable(PictureDetailLayout.this.mContext))) {
                return;
            }
            PictureDetailLayout.this.onRetryClick(holder.retryLayout);
        }
    }

    /**
     * The host supplies this through setCallback; in this class toggleFavorite calls
     * onFavoriteClick after flipping the icon.
     */
    public static abstract interface PictureCallback {
        public abstract void onUrlClick(String url);

        public abstract void onBackClick();

        public abstract void onCommentClick();

        public abstract void onFavoriteClick();

        public abstract void onDetailClick();

        public abstract void onShareClick();

        public abstract void onSaveClick();

        public abstract void onMoreClick();
    }
}
