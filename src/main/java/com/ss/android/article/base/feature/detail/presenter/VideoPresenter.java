/*
 * Fills a video article's detail header: title, abstract behind an expand arrow, watch count, digg
 * and bury counters, a praise button, an author row with a subscribe button, and an optional cover
 * card. The constructor looks up the header views and sends all their clicks to one shared
 * listener. It also registers with the SubscribeTimer singleton, so subscription changes reach
 * onEvent. bindCover must run before bindData, because bindData ends by filling the cover card.
 * bindData stores the article and its info, which the vote handling, the subscribe row refresh and
 * onEvent read later. applyTheme restyles views only when the app's night mode differs from the
 * last mode it applied.
 */
package com.ss.android.article.base.feature.detail.presenter;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.animation.ObjectAnimator;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.article.Article;
import com.ss.android.article.base.feature.feed.card.FeedItemHolder2;
import com.ss.android.article.base.feature.subscribe.model.EntryItem;
import com.ss.android.article.base.feature.subscribe.model.SubscribeEvent;
import com.ss.android.article.base.ui.DiggAnimationListener;
import com.ss.android.article.base.ui.DiggLayout;
import com.ss.android.article.base.ui.DrawableButton;
import com.ss.android.article.base.ui.VerticalCenterImageSpan;
import com.ss.android.article.base.utils.NumberFormatUtils;
import com.ss.android.common.app.BaseActivity;
import com.ss.android.common.callback.AppEventLogger;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.UIUtils;
import com.ss.android.newmedia.AvatarLoader;
import com.ss.android.newmedia.BaseAppData;
import com.ss.android.newmedia.app.ActionHost;
import com.ss.android.newmedia.app.CoverImageLoader;
import com.ss.android.sdk.ArticleItem;
import com.ss.android.sdk.app.DiggActionManager;
import com.ss.android.sdk.app.ThemeResolver;

public class VideoPresenter
    implements com.ss.android.article.base.feature.subscribe.manager.SubscribeTimer.SubscribeListener
{
    /**
     * Passed in through bindData and kept in callback; the three methods mirror this presenter's
     * own release, cover binding and reset steps.
     */
    public static interface DetailPresenterCallback
    {

        public abstract void release();

        public abstract void bindCover(View view);

        public abstract void reset();
    }


    /**
     * Set by bindData. While it is null, handleDigg and updateDiggCounts do nothing.
     */
    Article article;
    /**
     * Taken from the ArticleDetail in bindData. It stays unchanged when bindData gets a null
     * article, and updateSubscribeViews and onEvent need both it and its entry to be non-null.
     */
    com.ss.android.article.base.feature.article.ArticleInfo articleInfo;
    private com.ss.android.article.base.app.ArticleAppData appData;
    private com.ss.android.newmedia.app.CoverImageLoader coverImageLoader;
    DetailPresenterCallback callback;
    public TextView content;
    Context context;
    public TextView coverBackBtn;
    public DrawableButton coverDuration;
    public View coverLayout;
    public ImageView coverPlayIcon;
    public TextView coverSource;
    public TextView coverTitle;
    /**
     * A single instance handles clicks from the title, expand arrow, vote layouts, praise button,
     * avatar, name, subscribe button and cover buttons.
     */
    private View.OnClickListener clickListener;
    boolean expanded;
    public ImageView expandBtn;
    private DiggActionManager diggActionManager;
    public ImageView pgcAvatar;
    public View pgcBottomDivider;
    public View pgcInfoLayout;
    public TextView pgcName;
    public View pgcTopDivider;
    /**
     * Night mode last applied by applyTheme. It starts false, so in day mode applyTheme leaves
     * views as inflated until the mode first changes.
     */
    private boolean nightMode;
    private AvatarLoader avatarLoader;
    public TextView praiseBtn;
    public DiggAnimationListener diggAnimationListener;
    public DiggLayout diggLayout;
    public DiggLayout buryLayout;
    public ProgressBar subscribeProgress;
    public TextView subscribeBtn;
    public TextView title;
    public View rootView;
    public ImageView coverImage;
    public TextView watchCount;

    public VideoPresenter(Context context, View rootView, CoverImageLoader coverImageLoader, AvatarLoader avatarLoader, DiggActionManager diggActionManager, DiggAnimationListener diggAnimationListener)
    {
        // Created first so that it exists before any view lookup attaches it.
        clickListener = new VideoPresenterClickListener(this);

        // init receives the application context before getInstance is used. After addListener,
        // every subscription event reaches onEvent.
        com.ss.android.article.base.feature.subscribe.manager.SubscribeTimer.init(context.getApplicationContext());
        com.ss.android.article.base.feature.subscribe.manager.SubscribeTimer.getInstance().addListener(this);
        this.context = context;
        appData = com.ss.android.article.base.app.ArticleAppData.getInstance();
        this.coverImageLoader = coverImageLoader;
        this.avatarLoader = avatarLoader;
        this.diggActionManager = diggActionManager;
        this.diggAnimationListener = diggAnimationListener;
        this.rootView = rootView;

        title = (TextView)rootView.findViewById(R.id.video_title);
        title.setOnClickListener(clickListener);
        content = (TextView)rootView.findViewById(R.id.video_content);
        expandBtn = (ImageView)rootView.findViewById(R.id.expand_btn);
        expandBtn.setOnClickListener(clickListener);
        watchCount = (TextView)rootView.findViewById(R.id.watch_count);
        diggLayout = (DiggLayout)rootView.findViewById(R.id.digg_layout);
        diggLayout.setOnClickListener(clickListener);
        buryLayout = (DiggLayout)rootView.findViewById(R.id.bury_layout);
        buryLayout.setOnClickListener(clickListener);
        diggLayout.setDiggAnimationView(diggAnimationListener);
        buryLayout.setDiggAnimationView(diggAnimationListener);
        // Switches the bury layout to the video-specific drawables for the current night mode; the
        // digg layout keeps its own.
        buryLayout.updateAnimation(R.drawable.digdown_video_pressed, R.drawable.digdown_video_normal, appData.isNightMode());
        praiseBtn = (TextView)rootView.findViewById(R.id.praise_btn);
        praiseBtn.setOnClickListener(clickListener);
        pgcTopDivider = rootView.findViewById(R.id.pgc_info_top_divider);
        pgcBottomDivider = rootView.findViewById(R.id.pgc_info_bottom_divider);
        pgcInfoLayout = rootView.findViewById(R.id.pgc_info_layout);
        pgcAvatar = (ImageView)rootView.findViewById(R.id.pgc_avatar);
        pgcAvatar.setOnClickListener(clickListener);
        pgcName = (TextView)rootView.findViewById(R.id.pgc_name);
        pgcName.setOnClickListener(clickListener);
        subscribeBtn = (TextView)rootView.findViewById(R.id.subscribe_btn);
        subscribeBtn.setOnClickListener(clickListener);
        subscribeProgress = (ProgressBar)rootView.findViewById(R.id.subscribe_progress);
    }

    /**
     * Appends the four placeholder characters "icon" and covers them with an image span 6 dp to
     * the right of the text. For example, "Hi" becomes "Hiicon" with the span over indices 2 to 6.
     * Empty input returns null, and if creating the span throws, the plain text is returned
     * without an icon.
     */
    private SpannableString buildTitleWithIcon(String s, int iconRes)
    {
        if (StringUtils.isEmpty(s))
        {
            return null;
        }
        SpannableString spannablestring = new SpannableString((new StringBuilder()).append(s).append("icon").toString());
        try
        {
            VerticalCenterImageSpan verticalcenterimagespan = new VerticalCenterImageSpan(context, iconRes);
            verticalcenterimagespan.setMarginLeft((int)UIUtils.dip2Px(context, 6F));
            // The span replaces the four "icon" placeholder characters
            spannablestring.setSpan(verticalcenterimagespan, s.length(), s.length() + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        catch (Exception exception)
        {
            return new SpannableString(s);
        }
        return spannablestring;
    }

    /**
     * A context implementing ActionHost shows both the icon and the text itself. Otherwise a short
     * system Toast shows the text only, and iconRes is not used.
     */
    private void notifyHostOrToast(int iconRes, int textRes)
    {
        ActionHost actionhost;
        if (context instanceof ActionHost)
        {
            actionhost = (ActionHost)context;
        } else
        {
            actionhost = null;
        }
        if (actionhost != null)
        {
            actionhost.showToast(iconRes, textRes);
            return;
        } else
        {
            Toast.makeText(context, context.getText(textRes), Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * A null article hides the whole cover. coverDuration and coverPlayIcon are dereferenced
     * directly, so bindCover must have run before a non-null article reaches this method.
     */
    private void bindCoverCard(Article article)
    {
        if (article == null)
        {
            UIUtils.setViewVisibility(coverLayout, View.GONE);
            return;
        }
        UIUtils.setViewVisibility(coverLayout, View.VISIBLE);
        UIUtils.setText(coverTitle, article.title);
        String s = FeedItemHolder2.formatDuration(article.videoDuration);
        // A zero duration hides the badge instead of showing a formatted zero.
        if (article.videoDuration == 0)
        {
            coverDuration.setVisibility(View.GONE);
        } else
        {
            coverDuration.setVisibility(View.VISIBLE);
            coverDuration.setText(s, true);
        }
        UIUtils.setText(coverSource, article.source);
        coverPlayIcon.setOnClickListener(clickListener);
        coverBackBtn.setOnClickListener(clickListener);
        coverImageLoader.bindImage(coverImage, article.largeImage, false);
    }

    /**
     * Redraws both counters and their selected states from article. The digg flag only chooses
     * which layout plays the animation, and only when animate is true. Nothing happens if article
     * or either layout is null.
     */
    private void updateDiggCounts(boolean digg, DiggLayout diggLayout1, DiggLayout buryLayout1, boolean animate)
    {
        DiggLayout view;
        if (digg)
        {
            view = diggLayout1;
        } else
        {
            view = buryLayout1;
        }
        if (article != null && diggLayout1 != null && buryLayout1 != null && view != null)
        {
            diggLayout1.setText(NumberFormatUtils.formatCount(article.diggCount));
            buryLayout1.setText(NumberFormatUtils.formatCount(article.buryCount));
            if (animate)
            {
                view.playAnimation();
            }
            if (diggLayout1 != null)
            {
                diggLayout1.setSelected(article.userDigg);
            }
            if (buryLayout1 != null)
            {
                buryLayout1.setSelected(article.userBury);
                return;
            }
        }
    }

    /**
     * Records the vote on the item, then broadcasts it and sends it. Example: a digg on diggCount
     * 10 makes it 11, sets userDigg and uses action 1; a bury changes buryCount and uses action 2.
     * DiggStats carries both flags as 1 or 0 with both current counts, keyed by groupId. The
     * action is sent only when a DiggActionManager was supplied.
     */
    private void updateDiggStats(ArticleItem articleitem, long adId, boolean digg)
    {
        int action;
        if (digg)
        {
            articleitem.userDigg = true;
            articleitem.diggCount++;
            action = 1;
        } else
        {
            articleitem.userBury = true;
            articleitem.buryCount++;
            action = 2;
        }
        ArticleItem.DiggStats diggstats = new ArticleItem.DiggStats();
        int state;
        if (articleitem.userDigg)
        {
            state = 1;
        } else
        {
            state = 0;
        }
        diggstats.userDigg = state;
        diggstats.diggCount = articleitem.diggCount;
        if (articleitem.userBury)
        {
            state = 1;
        } else
        {
            state = 0;
        }
        diggstats.userBury = state;
        diggstats.buryCount = articleitem.buryCount;
        AppEventLogger.notifyCallback(BaseAppData.DIGG_STATS_EVENT, BaseAppData.DIGG_STATS_EVENT, Long.valueOf(articleitem.groupId), diggstats);
        if (diggActionManager != null)
        {
            diggActionManager.sendAction(action, articleitem, adId);
        }
    }

    /**
     * Each call adds another TitlePreDrawListener to the title's view tree observer.
     */
    private void registerPreDraw()
    {
        title.getViewTreeObserver().addOnPreDrawListener(new TitlePreDrawListener(this));
    }

    /**
     * Allows one vote per article. If userDigg or userBury is already set, the counters are
     * redrawn without animation and a hint names the existing vote, so a bury after a digg is
     * refused too. Otherwise the stats change before the redraw, so the animation shows the
     * incremented count.
     */
    void handleDigg(boolean digg)
    {
        if (article == null)
        {
            return;
        }
        if (article.userDigg)
        {
            updateDiggCounts(digg, diggLayout, buryLayout, false);
            notifyHostOrToast(R.drawable.close_popup_textpage, R.string.ss_hint_digg);
            return;
        }
        if (article.userBury)
        {
            updateDiggCounts(digg, diggLayout, buryLayout, false);
            notifyHostOrToast(R.drawable.close_popup_textpage, R.string.ss_hint_bury);
            return;
        }
        updateDiggStats(article, 0L, digg);
        String s;
        if (digg)
        {
            s = "video_detail_digg";
        } else
        {
            s = "video_detail_bury";
        }
        // Logged under the "xiangping" tag with a label naming digg or bury.
        EventLogger.onEvent(context, "xiangping", s);
        updateDiggCounts(digg, diggLayout, buryLayout, true);
    }

    /**
     * Shows or hides the abstract and rotates the arrow from 0 to 180 degrees on expand, or from
     * 180 to 0 on collapse, over 200 ms. The start angle is fixed rather than read from the
     * arrow's current rotation.
     */
    final void setExpanded(boolean expand)
    {
        int visibility = View.GONE;
        expanded = expand;
        if (expand)
        {
            visibility = View.VISIBLE;
        }
        UIUtils.setViewVisibility(content, visibility);
        float from;
        float to;
        if (expand)
        {
            from = 0.0F;
        } else
        {
            from = 180F;
        }
        if (expand)
        {
            to = 180F;
        } else
        {
            to = 0.0F;
        }
        ObjectAnimator.ofFloat(expandBtn, "rotation", new float[] {
            from, to
        }).setDuration(200L).start();
    }

    /**
     * The author row and its two dividers appear only when articleInfo, its entry and the article
     * exist and the article has showPgcInfo set. While articleInfo reports loading, the progress
     * bar replaces the button. Otherwise the text, color and left drawable follow isSubscribed;
     * for example, a subscribed entry shows pgc_unsubscribe_short with the pressed drawable.
     */
    final void updateSubscribeViews()
    {
        if (articleInfo != null && articleInfo.entry != null && article != null && article.showPgcInfo)
        {
            UIUtils.setViewVisibility(pgcInfoLayout, View.VISIBLE);
            UIUtils.setViewVisibility(pgcTopDivider, View.VISIBLE);
            UIUtils.setViewVisibility(pgcBottomDivider, View.VISIBLE);
            boolean loading = articleInfo.isLoading();
            int visibility;
            if (loading)
            {
                visibility = View.VISIBLE;
            } else
            {
                visibility = View.GONE;
            }
            UIUtils.setViewVisibility(subscribeProgress, visibility);
            if (loading)
            {
                visibility = View.GONE;
            } else
            {
                visibility = View.VISIBLE;
            }
            UIUtils.setViewVisibility(subscribeBtn, visibility);
            if (!loading)
            {
                boolean subscribed = articleInfo.isSubscribed();
                int colorRes = R.color.zi5;
                int drawableRes = R.drawable.subscibe_video_details;
                if (subscribed)
                {
                    colorRes = R.color.ssxinzi3_selector;
                    drawableRes = R.drawable.subscibe_video_details_press;
                }
                int textRes;
                if (subscribed)
                {
                    textRes = R.string.pgc_unsubscribe_short;
                } else
                {
                    textRes = R.string.subscribe;
                }
                subscribeBtn.setText(textRes);
                subscribeBtn.setTextColor(ThemeResolver.getColorStateList(context, colorRes, nightMode));
                subscribeBtn.setCompoundDrawablesWithIntrinsicBounds(ThemeResolver.getResId(drawableRes, nightMode), 0, 0, 0);
            }
            return;
        } else
        {
            UIUtils.setViewVisibility(pgcInfoLayout, View.GONE);
            UIUtils.setViewVisibility(pgcTopDivider, View.GONE);
            UIUtils.setViewVisibility(pgcBottomDivider, View.GONE);
        }
    }

    /**
     * When the mode is unchanged, the method returns early, including before the cover block. The
     * subscribe button always gets the unsubscribed color and drawable here, whatever its state.
     */
    public void applyTheme()
    {
        boolean night = appData.isNightMode();
        if (nightMode != night)
        {
            nightMode = night;
            int dividerColor = ThemeResolver.getColor(context, R.color.ssxinxian1, nightMode);
            title.setTextColor(ThemeResolver.getColor(context, R.color.ssxinzi1, nightMode));
            content.setTextColor(ThemeResolver.getColor(context, R.color.ssxinzi3, nightMode));
            expandBtn.setImageResource(ThemeResolver.getResId(R.drawable.unfold_video, nightMode));
            watchCount.setTextColor(ThemeResolver.getColor(context, R.color.ssxinzi3, nightMode));
            pgcTopDivider.setBackgroundColor(dividerColor);
            pgcBottomDivider.setBackgroundColor(dividerColor);
            ColorFilter filter;
            if (nightMode)
            {
                filter = ArticleAppData.getNightColorFilter();
            } else
            {
                filter = null;
            }
            pgcAvatar.setColorFilter(filter);
            pgcName.setTextColor(ThemeResolver.getColorStateList(context, R.color.ssxinzi2_selector, nightMode));
            subscribeBtn.setTextColor(ThemeResolver.getColorStateList(context, R.color.zi5, nightMode));
            subscribeBtn.setCompoundDrawablesWithIntrinsicBounds(ThemeResolver.getResId(R.drawable.subscibe_video_details, nightMode), 0, 0, 0);
            praiseBtn.setCompoundDrawablesWithIntrinsicBounds(ThemeResolver.getResId(R.drawable.money_video_details, nightMode), 0, 0, 0);
            praiseBtn.setTextColor(ThemeResolver.getColorStateList(context, R.color.zi3, nightMode));
            diggLayout.applyTheme(nightMode);
            buryLayout.applyTheme(nightMode);
            Drawable drawable = ThemeResolver.getDrawable(context, R.drawable.ss_loading_progress, nightMode);
            subscribeProgress.setIndeterminateDrawable(drawable);
        } else
        {
            return;
        }
        // Cover views exist only after bindCover has set coverLayout.
        if (coverLayout != null)
        {
            coverTitle.setTextColor(ThemeResolver.getColor(context, R.color.article_video_cover_txt_color, nightMode));
            coverSource.setTextColor(ThemeResolver.getColor(context, R.color.article_video_cover_txt_color, nightMode));
            coverDuration.setTextColor(ThemeResolver.getColorStateList(context, R.color.ssxinzi12, nightMode), false);
            coverDuration.setBackgroundResource(ThemeResolver.getResId(R.drawable.video_time_length_bg, nightMode));
            coverPlayIcon.setImageResource(ThemeResolver.getResId(R.drawable.playicon_video_selector, nightMode));
            ColorFilter filter1;
            if (nightMode)
            {
                filter1 = ArticleAppData.getNightColorFilter();
            } else
            {
                filter1 = null;
            }
            coverImage.setColorFilter(filter1);
            coverBackBtn.setCompoundDrawablesWithIntrinsicBounds(ThemeResolver.getResId(R.drawable.shadow_btn_back, nightMode), 0, 0, 0);
        }
    }

    /**
     * Looks up the cover card's views inside view and hides the card until bindCoverCard shows it
     * for a non-null article.
     */
    public void bindCover(View view)
    {
        coverLayout = view;
        coverTitle = (TextView)view.findViewById(R.id.cover_title);
        coverPlayIcon = (ImageView)view.findViewById(R.id.cover_play_icon);
        coverDuration = (DrawableButton)view.findViewById(R.id.cover_duration);
        coverSource = (TextView)view.findViewById(R.id.cover_source);
        coverImage = (ImageView)view.findViewById(R.id.cover_image);
        coverBackBtn = (TextView)view.findViewById(R.id.cover_back_btn);
        view.setVisibility(View.GONE);
    }

    /**
     * article and callback are assigned before the null check, so a null article clears article
     * and hides the whole header.
     */
    public void bindData(Article article, com.ss.android.article.base.feature.detail.model.ArticleDetail articledetail, com.ss.android.article.base.feature.detail.model.ArticleExtra articleextra, DetailPresenterCallback detailpresentercallback)
    {
        int visible = View.VISIBLE;
        this.article = article;
        callback = detailpresentercallback;
        if (article == null)
        {
            UIUtils.setViewVisibility(rootView, View.GONE);
            return;
        }
        UIUtils.setViewVisibility(rootView, View.VISIBLE);
        title.setText(article.title);
        String s = context.getString(R.string.video_watch_count, new Object[] {
            Integer.valueOf(article.watchCount)
        });
        UIUtils.setText(watchCount, s);
        s = article.abstractText;
        // An abstract that is only "..." after trimming counts as empty.
        if (!StringUtils.isEmpty(s) && "...".equals(s.trim()))
        {
            s = "";
        }
        boolean empty;
        if (StringUtils.isEmpty(s))
        {
            empty = true;
        } else
        {
            empty = false;
        }
        content.setText(s);
        int i;
        // With no abstract, the expand arrow is hidden, and the title's third margin argument
        // becomes detail_info_padding instead of 0.
        if (empty)
        {
            i = View.GONE;
        } else
        {
            i = View.VISIBLE;
        }
        UIUtils.setViewVisibility(expandBtn, i);
        if (empty)
        {
            i = context.getResources().getDimensionPixelOffset(R.dimen.detail_info_padding);
        } else
        {
            i = 0;
        }
        UIUtils.updateLayoutMargin(title, -3, -3, i, -3);
        diggLayout.setText(NumberFormatUtils.formatCount(article.diggCount));
        buryLayout.setText(NumberFormatUtils.formatCount(article.buryCount));
        com.ss.android.article.base.feature.article.ArticleInfo info;
        if (articledetail != null)
        {
            info = articledetail.articleInfo;
        } else
        {
            info = null;
        }
        articleInfo = info;
        // Avatar and name are set only when info is present; otherwise the views keep whatever
        // they showed before.
        if (articleInfo != null)
        {
            avatarLoader.bindAvatar(pgcAvatar, articleInfo.avatarUrl);
            pgcName.setText(articleInfo.name);
        }
        // With digg and animate both false, this only redraws the counts and the selected states.
        updateDiggCounts(false, diggLayout, buryLayout, false);
        updateSubscribeViews();
        // The praise button shows only when an ArticleExtra is given and its showPraise is set.
        if (articleextra == null || !articleextra.showPraise)
        {
            i = View.GONE;
        } else
        {
            i = visible;
        }
        UIUtils.setViewVisibility(praiseBtn, i);
        bindCoverCard(article);
    }

    @Override
    public void onEvent(SubscribeEvent subscribeevent)
    {
        // Ignores null events, events of any type other than 1 or 3, and events that arrive while
        // the hosting BaseActivity is not active.
        if (subscribeevent == null || subscribeevent.type != 3 && subscribeevent.type != 1 || (context instanceof BaseActivity) && !((BaseActivity)context).isActive())
        {
            return;
        }

        EntryItem entryitem;
        if (subscribeevent.data instanceof EntryItem)
        {
            entryitem = (EntryItem)subscribeevent.data;
        } else
        {
            entryitem = null;
        }
        // Continues only when the event's entry has the same id as this article's entry.
        if (articleInfo == null || articleInfo.entry == null || entryitem == null || entryitem.mId != articleInfo.entry.mId)
        {
            return;
        }
        // A toast is only shown when the event carries this view's own entry instance
        boolean ownEntry;
        // A different instance with the same id has its subscribed state copied onto this entry.
        // If the state already matches, the method returns without a redraw.
        if (articleInfo.entry != entryitem)
        {
            if (articleInfo.entry.isSubscribed() == entryitem.isSubscribed())
            {
                return;
            }
            articleInfo.entry.setSubscribed(entryitem.isSubscribed());
            ownEntry = false;
        } else
        {
            ownEntry = true;
        }
        updateSubscribeViews();
        if (!ownEntry)
        {
            return;
        }
        // A non-zero errorCode shows the failure hint and skips the subscribe callback.
        if (subscribeevent.errorCode != 0)
        {
            notifyHostOrToast(R.drawable.close_popup_textpage, R.string.social_toast_fail_action);
            return;
        }
        // Fires SUBSCRIBE_CALLBACK with true or false and the entry id, then shows the matching
        // success hint.
        if (entryitem.isSubscribed())
        {
            AppEventLogger.notifyCallback(BaseAppData.SUBSCRIBE_CALLBACK, BaseAppData.SUBSCRIBE_CALLBACK, Boolean.valueOf(true), Long.valueOf(entryitem.mId));
            notifyHostOrToast(ThemeResolver.getResId(R.drawable.doneicon_popup_textpage, nightMode), R.string.subscribe_success);
            return;
        }
        AppEventLogger.notifyCallback(BaseAppData.SUBSCRIBE_CALLBACK, BaseAppData.SUBSCRIBE_CALLBACK, Boolean.valueOf(false), Long.valueOf(entryitem.mId));
        notifyHostOrToast(R.drawable.close_popup_textpage, R.string.unsubscribe_success);
    }

    /**
     * Logs s under the "video" category.
     */
    void reportEvent(String s)
    {
        EventLogger.onEvent(context, "video", s);
    }

    /** Shows the media (PGC) area of the video page, or hides it. */
    public void setExtraEnabled(boolean enabled)
    {
        // Changes only the layout, not its dividers. A later updateSubscribeViews sets the
        // visibility again by its own rules.
        if (pgcInfoLayout != null)
        {
            pgcInfoLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Collapses the abstract, which also plays the arrow animation, and clears the cover image if
     * bindCover has run.
     */
    public void reset()
    {
        expanded = false;
        setExpanded(false);
        if (coverImage != null)
        {
            coverImage.setImageBitmap(null);
        }
    }

    /**
     * Passing true adds another listener on every call. Passing false removes none that were added
     * earlier.
     */
    public void setPreDrawEnabled(boolean enabled)
    {
        if (enabled)
        {
            registerPreDraw();
        }
    }

}
