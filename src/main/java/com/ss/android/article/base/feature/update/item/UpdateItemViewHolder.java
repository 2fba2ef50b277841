/*
 * Binds one social update (an UpdateWrapper holding an UpdateItem) into a prebuilt row: avatar and
 * badges, name, link-parsed text, thumbnail grids, the linked article group, the reposted
 * original, digg/comment/forward counters and, in detail mode, a line of digg users plus an inline
 * comment list. The constructor caches shared services and runs initView, which finds the views
 * and attaches the listener fields; bindUpdate then fills everything per item, calling
 * applyNightMode first, then bindRepost, bindDiggUsers and bindComments, and applyTextSizes last.
 * As an UpdateClickableSpan.Callback, it receives clicks on spans in comment and digg-user text
 * through onReply, onUserClick and onViewAllComments. State carried between binds includes the
 * last applied theme, pooled comment rows and the pendingRefresh flag, and unbind hands comment
 * rows back to the shared pool.
 */
package com.ss.android.article.base.feature.update.item;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.app.constant.TextSizeConfig;
import com.ss.android.common.util.ViewPool;
import com.ss.android.article.base.feature.share.UpdateShareHelper;
import com.ss.android.article.base.feature.update.activity.ProfileUpdateActivity;
import com.ss.android.article.base.feature.update.activity.ThumbGridLayout;
import com.ss.android.article.base.feature.update.activity.UpdateClickableSpan;
import com.ss.android.article.base.feature.update.activity.UpdateDetailActivity;
import com.ss.android.article.base.feature.update.model.UpdateAction;
import com.ss.android.article.base.feature.update.model.UpdateComment;
import com.ss.android.article.base.feature.update.model.UpdateGroup;
import com.ss.android.article.base.feature.update.model.UpdateItem;
import com.ss.android.article.base.feature.update.model.UpdateUser;
import com.ss.android.article.base.feature.update.model.UpdateWrapper;
import com.ss.android.article.base.feature.user.social.SocialMyProfileActivity;
import com.ss.android.article.base.feature.user.social.SocialOtherProfileActivity;
import com.ss.android.article.base.ui.DiggAnimationListener;
import com.ss.android.article.base.ui.DiggLayout;
import com.ss.android.article.base.ui.EllipsisTextView;
import com.ss.android.article.base.ui.PriorityLinearLayout;
import com.ss.android.article.base.ui.WatermarkImageView;
import com.ss.android.article.base.utils.ImageConverter;
import com.ss.android.article.base.utils.UserBadgeHelper;
import com.ss.android.article.base.utils.link.LinkClickListener;
import com.ss.android.article.base.utils.link.LinkTextHelper;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.Pools;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.image.AsyncImageView;
import com.ss.android.image.Image;
import com.ss.android.newmedia.app.CoverImageLoader;
import com.ss.android.newmedia.data.ImageInfo;
import com.ss.android.sdk.activity.UpdateActivity;
import com.ss.android.sdk.app.AccountManager;
import com.ss.android.sdk.app.BaseViewHolder;
import com.ss.android.sdk.app.ThemeResolver;
import com.ss.android.sdk.app.TimeFormatter;
import com.ss.android.topic.forumdetail.ForumDetailActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ViewHolder of an Update Item
 *
 */
public class UpdateItemViewHolder extends BaseViewHolder implements UpdateClickableSpan.Callback {
    /**
     * Receives onCardClicked when a reply is added and onCardDismissed when a digg state changes;
     * updateDiggState returns early if this is null.
     */
    UpdateAdapter.ActionListener listener;
    AccountManager accountManager;
    ArticleAppData articleApp;
    public UpdateItem updateItem;
    public UpdateWrapper<UpdateItem> updateWrapper;
    TimeFormatter timeFormatter;
    Activity activity;
    boolean detailMode;
    int sourceType;
    String pageName;
    /**
     * Read once at the start of each bindUpdate. When it is false, thumbnails are loaded at the
     * end of that bind; when it is true, loading is left for a later recycleAllThumbs call and
     * pendingRefresh is set.
     */
    AtomicBoolean readyFlag;
    boolean shareEnabled;
    boolean topicMode;
    /**
     * Per-holder pool with capacity 9, created in initViewHelpers; obtainThumbView tries it before
     * inflating a new thumbnail.
     */
    Pools.Pool<WatermarkImageView> imagePool;
    LayoutInflater inflater;
    /**
     * Index into contentTextSizes and actionTextSizes, read from the app font setting only in the
     * constructor, so later font changes are not picked up by this holder.
     */
    int textSizeLevel;
    /**
     * Theme last applied to this holder's views. It starts false, so a fresh holder in day mode
     * skips the restyle in applyNightMode and keeps the layout's own colors.
     */
    boolean nightMode;
    int avatarSize;
    Resources resources;
    CommentUpdateManager diggHelper;
    /**
     * Shared pool of comment rows; may be null, in which case createCommentItem always builds new
     * rows and unbind releases nothing.
     */
    Pools.Pool<RelativeLayout> commentViewPool;
    DiggAnimationListener diggAnimationView;

    /**
     * Passed to the ClickableMovementMethod used for the main content text in bindUpdate.
     */
    boolean clickableLinks = false;

    private final int[] locationBuffer = new int[2];

    View rootView;

    AsyncImageView avatar;

    ImageView markV;

    TextView reason;

    View marginStub;

    ImageView moreButton;

    View nameLayout;

    TextView username;

    PriorityLinearLayout nameInnerLayout;

    TextView actionDesc;

    View deviceLayout;

    TextView time;

    TextView device;

    View contentLayout;

    EllipsisTextView content;

    TextView viewAllButton;

    ThumbGridLayout contentGrid;

    View forwardLayout;

    TextView forwardContent;

    TextView forwardForumEntry;

    TextView forumEntry;

    /**
     * Set by setGroupTitle; when non-empty it replaces the group's own title on the next
     * bindUpdate. The forwarded group always shows its own title.
     */
    private String groupTitleOverride;

    View groupLayout;

    AsyncImageView groupImage;

    ImageView groupImageVideoMask;

    /**
     * Handed to UserBadgeHelper both when badges are added and when they are cleared.
     */
    private CoverImageLoader badgeLoader;

    TextView groupTitle;

    View infoLayout;

    DiggLayout diggLayout;

    View commentDiggLayout;

    View dynamicLayout;

    TextView diggUsers;

    View divider;

    LinearLayout commentLayout;

    View itemDivider;

    TextView commentButton;

    TextView writeCommentButton;

    TextView commentMore;

    TextView forwardButton;

    /**
     * View pool handed to UserBadgeHelper for badge views inside nameInnerLayout.
     */
    private ViewPool<View> viewPool;

    ThumbGridLayout forwardGrid;

    View forwardGroupLayout;

    AsyncImageView forwardGroupImage;

    ImageView forwardGroupVideoMask;

    TextView forwardGroupTitle;

    /**
     * Appends the text and then spans the whole builder from index 0, not just the appended part,
     * so the reply span covers the entire comment line, including the name spans already added by
     * buildDiggUserText. Returns the same builder it was given.
     */
    private CharSequence appendClickableText(SpannableStringBuilder builder,
            long updateId, UpdateUser user, UpdateComment comment, String text) {
        builder.append(text);
        int end = builder.length();
        builder.setSpan(new UpdateClickableSpan(activity, callback, updateId, user, comment, nightMode), 0, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Logged-out users get a logoff event and a login redirect instead of the comment list.
     * fromType is 3 from a forum detail screen, 4 from a profile update screen and -1 otherwise,
     * and the current updateWrapper is passed along so the detail screen can show this same item.
     */
    private void openCommentList(long updateId) {
        if (!accountManager.isLogin()) {
            logClickEvent("logoff_click_all_comments");
            accountManager.gotoLogin(activity);
            return;
        }
        logClickEvent("click_all_comments");
        int fromType = -1;
        if (activity instanceof ForumDetailActivity) {
            fromType = 3;
        } else if (activity instanceof ProfileUpdateActivity) {
            fromType = 4;
        }
        UpdateDetailActivity.start(activity, updateId, 0L, true, updateWrapper,
                sourceType, fromType, false);
    }

    /**
     * The listener fields are created by their initializers before this body runs, so
     * setClickListeners can attach them. diggAnimationView has to be stored before initView,
     * because findViews hands it to diggLayout.
     */
    public UpdateItemViewHolder(Activity activity, View root,
            UpdateAdapter.ActionListener listener, DiggAnimationListener diggAnimationView, int sourceType, boolean detailMode, String pageName,
            AtomicBoolean readyFlag, boolean shareEnabled,
            Pools.Pool<RelativeLayout> commentViewPool, boolean topicMode) {
        this.listener = listener;
        accountManager = AccountManager.getInstance();
        articleApp = ArticleAppData.getInstance();
        this.activity = activity;
        resources = this.activity.getResources();
        timeFormatter = new TimeFormatter(activity);
        textSizeLevel = articleApp.getFontSize();
        // callback is final and points to this holder; every UpdateClickableSpan built here
        // reports back through it.
        callback = this;
        this.detailMode = detailMode;
        this.sourceType = sourceType;
        this.pageName = pageName;
        textSizeLevel = articleApp.getFontSize();
        this.readyFlag = readyFlag;
        this.shareEnabled = shareEnabled;
        diggHelper = CommentUpdateManager.getInstance(this.activity);
        this.commentViewPool = commentViewPool;
        this.topicMode = topicMode;
        this.diggAnimationView = diggAnimationView;
        initView(root);
    }

    /**
     * findViews must run before setClickListeners, which dereferences every found view; detailMode
     * must already be set, because it decides whether the ellipsis and view-all listeners are
     * attached.
     */
    private void initView(View root) {
        initViewHelpers();
        findViews(root);
        setClickListeners();
    }

    private void initViewHelpers() {
        imagePool = new Pools.SimplePool<WatermarkImageView>(9);
        inflater = LayoutInflater.from(activity);
        // Used as the badge width when the moderator badge is shown in bindUpdate.
        avatarSize = activity.getResources().getDimensionPixelSize(R.dimen.update_avatar_size);
    }

    private void findViews(View view) {
        rootView = view.findViewById(R.id.root);
        avatar = (AsyncImageView) view.findViewById(R.id.avatar);
        markV = (ImageView) view.findViewById(R.id.mark_v);
        reason = (TextView) view.findViewById(R.id.reason);
        moreButton = (ImageView) view.findViewById(R.id.morebtn);
        nameLayout = view.findViewById(R.id.name_layout);
        username = (TextView) view.findViewById(R.id.username);
        nameInnerLayout = (PriorityLinearLayout) view
                .findViewById(R.id.name_inner_layout);
        actionDesc = (TextView) view.findViewById(R.id.action_desc);
        deviceLayout = view.findViewById(R.id.device_layout);
        time = (TextView) view.findViewById(R.id.time);
        device = (TextView) view.findViewById(R.id.device);
        contentLayout = view.findViewById(R.id.content_layout);
        content = (EllipsisTextView) view.findViewById(R.id.content);
        viewAllButton = (TextView) view.findViewById(R.id.btn_view_all);
        contentGrid = (ThumbGridLayout) view.findViewById(R.id.content_grid);
        forumEntry = (TextView) view.findViewById(R.id.forum_entry);
        groupLayout = view.findViewById(R.id.group_layout);
        groupImage = (AsyncImageView) view.findViewById(R.id.group_image);
        groupImageVideoMask = (ImageView) view.findViewById(R.id.group_image_video_mask);
        groupTitle = (TextView) view.findViewById(R.id.group_title);
        forwardLayout = view.findViewById(R.id.forward_layout);
        forwardContent = (TextView) view.findViewById(R.id.forward_content);
        forwardGrid = (ThumbGridLayout) view.findViewById(R.id.forward_grid);

        forwardGroupLayout = view.findViewById(R.id.forward_group_layout);
        forwardGroupImage = (AsyncImageView) view.findViewById(R.id.forward_group_image);
        forwardGroupVideoMask = (ImageView) view.findViewById(R.id.forward_group_image_video_mask);
        forwardGroupTitle = (TextView) view.findViewById(R.id.forward_group_title);

        infoLayout = view.findViewById(R.id.info_layout);
        commentButton = (TextView) view.findViewById(R.id.comment_btn);
        forwardButton = (TextView) view.findViewById(R.id.forward_btn);
        diggLayout = (DiggLayout) view.findViewById(R.id.update_item_digg_layout);
        // The animation listener is passed in once here; diggLayout keeps it for the life of the
        // holder.
        diggLayout.setDiggAnimationView(diggAnimationView);
        commentDiggLayout = view.findViewById(R.id.comment_digg_layout);
        dynamicLayout = view.findViewById(R.id.dynamic_layout);
        diggUsers = (TextView) view.findViewById(R.id.digg_users);
        divider = view.findViewById(R.id.divider);
        commentLayout = (LinearLayout) view.findViewById(R.id.comment_layout);
        commentMore = (TextView) view.findViewById(R.id.comment_more);
        writeCommentButton = (TextView) view.findViewById(R.id.write_comment_btn);
        itemDivider = view.findViewById(R.id.item_divider);
        forwardForumEntry = (TextView) view.findViewById(R.id.forward_forum_entry);
        marginStub = view.findViewById(R.id.margin_stub);
    }

    /**
     * Tag of each comment row built in createCommentItem. nightApplied records which theme the
     * text color was set for, so bindComments only recolors a row when the theme has changed,
     * including rows reused from the pool.
     */
    private class CommentHolder {
        TextView textView;
        UpdateComment comment;
        boolean nightApplied;
    }

    /**
     * A null image leaves the thumbnail INVISIBLE, so it keeps its place in the grid. Otherwise
     * the Image and its index are stored as tags, which the thumb click listeners and
     * getTaggedImage read. The themed placeholder background is applied and reset to level 0, and
     * the listener is chosen by isForward so clicks on the reposted grid are told apart.
     */
    private void bindThumb(WatermarkImageView item, Image img, int index, boolean isForward) {
        item.setImageDrawable(null);
        if (img == null) {
            item.setTag(null);
            ViewUtils.setViewVisibility(item, View.INVISIBLE);
            return;
        }
        ViewUtils.setViewVisibility(item, View.VISIBLE);
        item.setEnabled(true);
        item.setTag(R.id.tag_image_info, img);
        item.setTag(R.id.tag_image_index, index);
        int imgPlaceholder = ThemeResolver.getResId(R.drawable.small_image_holder_listpage,
                articleApp.isNightModeToggled());
        ViewUtils.setViewBackgroundWithPadding(item, imgPlaceholder);
        Drawable backgroundDrawable = item.getBackground();
        if (null != backgroundDrawable) {
            backgroundDrawable.setLevel(0);
        }
        item.setOnClickListener(isForward ? forwardThumbClickListener : thumbClickListener);
    }

    /**
     * The context argument is not used. The view is inflated with attachToRoot false, so the
     * caller decides when to add it to the grid.
     */
    private WatermarkImageView obtainThumbView(Context context, ViewGroup parent) {
        WatermarkImageView view = imagePool.acquire();
        if (view == null) {
            view = (WatermarkImageView) inflater.inflate(R.layout.update_thumb, parent, false);
        }
        return view;
    }

    /**
     * Returns the stored Image only for a visible thumbnail whose info tag really holds an Image;
     * invisible or untagged thumbnails yield null.
     */
    private Image getTaggedImage(ImageView thumb) {
        if (thumb != null && thumb.getVisibility() == View.VISIBLE) {
            Object tag = thumb.getTag(R.id.tag_image_info);
            if (tag instanceof Image) {
                return (Image) tag;
            }
            return null;
        }
        return null;
    } 

    /**
     * Out-of-range levels fall back to index 0. For example, level 2 gives 18 sp, while level -1
     * or 7 gives 16 sp.
     */
    private int getContentTextSize(int textSizeLevel) {
        if (textSizeLevel < 0 || textSizeLevel >= contentTextSizes.length) {
            return contentTextSizes[0];
        }
        return contentTextSizes[textSizeLevel];
    }

    /**
     * Same fallback rule as getContentTextSize. For example, level 1 gives 12 sp, and
     * forwardForumEntry then uses 10 sp because applyTextSizes subtracts 2.
     */
    private int getActionTextSize(int textSizeLevel) {
        if (textSizeLevel < 0 || textSizeLevel >= actionTextSizes.length) {
            return actionTextSizes[0];
        }
        return actionTextSizes[textSizeLevel];
    }

    /**
     * Indexed by font-size level rather than sorted by size: index 0 (16 sp) lies between indices
     * 1 and 2 and is also the fallback for bad levels.
     */
    private static int[] contentTextSizes = { // sp
            16, 14, 18, 20
    };

    private static int[] actionTextSizes = { // sp
            14, 12, 16, 18
    };

    /**
     * Creates the link click helper lazily, once per holder, on the first bind that has content
     * text; later binds reuse it.
     */
    private void initLinkHelper() {
        if (spanClickHelper != null) {
            return;
        }
        spanClickHelper = new UpdateLinkClickListener(this, activity);
    }

    /**
     * Runs at the end of every bindUpdate with the level captured at construction. In list mode,
     * content and forwarded content are allowed unlimited lines with no ellipsis; in detail mode,
     * those limits are left to the layout and the view-all button is sized like the content.
     */
    private void applyTextSizes() {
        diggUsers.setTextSize(TypedValue.COMPLEX_UNIT_SP, getActionTextSize(textSizeLevel));
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, getContentTextSize(textSizeLevel));
        commentMore.setTextSize(TypedValue.COMPLEX_UNIT_SP, getActionTextSize(textSizeLevel));
        writeCommentButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, getActionTextSize(textSizeLevel));
        forumEntry.setTextSize(TypedValue.COMPLEX_UNIT_SP, getActionTextSize(textSizeLevel));
        forwardForumEntry.setTextSize(TypedValue.COMPLEX_UNIT_SP, getActionTextSize(textSizeLevel) - 2);
        if (!detailMode) {
            content.setMaxLines(Integer.MAX_VALUE);
            content.setEllipsize(null);
            forwardContent.setMaxLines(Integer.MAX_VALUE);
            forwardContent.setEllipsize(null);
        } else {
            viewAllButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, getContentTextSize(textSizeLevel));
        }
    }

    /**
     * Restyles only when the app's night toggle differs from the cached nightMode, so repeated
     * binds under one theme cost nothing. It runs first in bindUpdate, so later steps that pick
     * resources by nightMode see the current theme.
     */
    private void applyNightMode() {
        boolean nightMode = this.articleApp.isNightModeToggled();
        if (nightMode != this.nightMode) {
            this.nightMode = nightMode;
            reason.setTextColor(resources.getColor(ThemeResolver.getResId(R.color.update_reason_text, nightMode)));
            username.setTextColor(resources.getColor(ThemeResolver.getResId(R.color.update_username_text, nightMode)));
            ViewUtils.setViewBackgroundWithPadding(username, ThemeResolver.getResId(R.drawable.bg_update_user_name, nightMode));
            content.setTextColor(resources.getColor(ThemeResolver.getResId(R.color.update_content_text, nightMode)));
            groupTitle.setTextColor(resources.getColor(ThemeResolver.getResId(R.color.update_group_title_text, nightMode)));
            ViewUtils.setViewBackgroundWithPadding(groupLayout, ThemeResolver.getResId(R.drawable.update_group_bg, nightMode));
            time.setTextColor(resources.getColor(ThemeResolver.getResId(R.color.update_info_text, nightMode)));
            device.setTextColor(resources.getColor(ThemeResolver.getResId(R.color.update_info_text, nightMode)));
            commentButton.setTextColor(resources.getColorStateList(ThemeResolver.getResId(
                    R.color.update_info_action_text, nightMode)));
            commentButton.setCompoundDrawablesWithIntrinsicBounds(ThemeResolver.getResId(
                    R.drawable.comment_video, nightMode ), 0, 0, 0);
            forwardButton.setTextColor(resources.getColorStateList(ThemeResolver.getResId(
                    R.color.update_info_action_text, nightMode)));
            forwardButton.setCompoundDrawablesWithIntrinsicBounds(ThemeResolver.getResId(
                    R.drawable.repost_video, nightMode), 0, 0, 0);
            diggLayout.applyTheme(nightMode);
            diggUsers.setTextColor(resources.getColor(ThemeResolver.getResId(R.color.video_comments_info, nightMode)));
            diggUsers.setCompoundDrawablesWithIntrinsicBounds(ThemeResolver.getResId(
                    R.drawable.video_cover_comm_dig, nightMode), 0, 0, 0);
            ViewUtils.setViewBackgroundWithPadding(divider, ThemeResolver.getResId(R.drawable.update_divider, nightMode));
            ViewUtils.setViewBackgroundWithPadding(itemDivider, ThemeResolver.getResId(R.drawable.update_divider, nightMode));
            actionDesc.setTextColor(resources.getColor(ThemeResolver.getResId(R.color.update_action_desc_text, nightMode)));
            avatar.setColorFilter(nightMode ? ArticleAppData.getNightColorFilter() : null);
            avatar.setBackgroundResource(ThemeResolver.getResId(R.drawable.update_user_head_bg, nightMode));
            groupImage.setColorFilter(nightMode ? ArticleAppData.getNightColorFilter() : null);
            ViewUtils.setViewBackgroundWithPadding(forwardLayout, ThemeResolver.getResId(R.drawable.update_group_bg, nightMode));
            forwardContent.setTextColor(resources.getColorStateList(ThemeResolver.getResId(R.color.update_normal_text, nightMode)));
            commentMore.setTextColor(resources.getColorStateList(ThemeResolver.getResId(R.color.update_comment_more_text_selector, nightMode)));
            writeCommentButton.setBackgroundResource(ThemeResolver.getResId(R.drawable.update_write_comment_btn, nightMode));
            // Unlike its neighbours, this picks a fixed color per theme directly instead of going
            // through ThemeResolver.
            writeCommentButton.setTextColor(resources.getColor(nightMode ? R.color.yejianlanse1 : R.color.lanseshense2));
            writeCommentButton.setCompoundDrawablesWithIntrinsicBounds(ThemeResolver.getResId(
                    R.drawable.writeicon_review_dynamic, nightMode), 0, 0, 0);
            contentGrid.setNightMode(nightMode);
            forwardGrid.setNightMode(nightMode);
            ViewUtils.setViewBackgroundWithPadding(forwardGroupLayout, ThemeResolver.getResId(R.drawable.update_forward_group_title_layout_bg, nightMode));
            forwardGroupTitle.setTextColor(resources.getColorStateList(ThemeResolver.getResId(R.color.update_normal_text, nightMode)));
            forwardGroupImage.setColorFilter(nightMode ? ArticleAppData.getNightColorFilter() : null);
            forumEntry.setTextColor(resources.getColorStateList(ThemeResolver.getResId(R.color.update_comment_more_text_selector, nightMode)));
            ViewUtils.setViewBackgroundWithPadding(forumEntry, ThemeResolver.getResId(R.drawable.bg_forum_entrance, nightMode));
            dynamicLayout.setBackgroundColor(resources.getColor(ThemeResolver.getResId(R.color.update_item_comment_digg_layout_bg_color, nightMode)));
            forwardForumEntry.setTextColor(resources.getColorStateList(ThemeResolver.getResId(R.color.update_comment_more_text_selector, nightMode)));
            forwardGroupImage.setColorFilter(nightMode ? ArticleAppData.getNightColorFilter() : null);
            if (detailMode) {
                viewAllButton.setTextColor(resources.getColorStateList(ThemeResolver.getResId(R.color.update_comment_more_text_selector, nightMode)));
            }
        }
    }

    /**
     * Several views share one listener: rootView and content both open the content, commentButton
     * and writeCommentButton share the comment action, and forwardLayout and forwardContent share
     * the forwarded-content action. The ellipsis and view-all listeners are attached only in
     * detail mode.
     */
    public void setClickListeners() {
        rootView.setOnClickListener(contentClickListener);
        groupLayout.setOnClickListener(groupClickListener);
        username.setOnClickListener(nameClickListener);
        avatar.setOnClickListener(avatarClickListener);

        commentButton.setOnClickListener(commentClickListener);

        forwardButton.setOnClickListener(forwardClickListener);
        diggLayout.setOnClickListener(diggClickListener);
        moreButton.setOnClickListener(moreClickListener);

        forumEntry.setOnClickListener(forumEntryClickListener);
        forwardLayout.setOnClickListener(forwardContentClickListener);
        forwardContent.setOnClickListener(forwardContentClickListener);
        forwardGroupLayout.setOnClickListener(forwardGroupClickListener);
        forwardForumEntry.setOnClickListener(forwardForumClickListener);

        content.setOnLongClickListener(contentLongClickListener);
        content.setOnClickListener(contentClickListener);
        commentMore.setOnClickListener(commentMoreClickListener);
        writeCommentButton.setOnClickListener(commentClickListener);

        if (detailMode) {
            content.setOnEllipsisStatusChangeListener(ellipsisChangeListener);
            viewAllButton.setOnClickListener(contentClickListener);
        }
    }

    /**
     * Each listener receives this holder and so reads whatever updateItem is bound when the click
     * happens.
     */
    final View.OnClickListener moreClickListener = new MoreClickListener(this);

    final View.OnClickListener contentClickListener = new ContentClickListener(this);

    final View.OnClickListener forwardContentClickListener = new ForwardContentClickListener(this);

    final View.OnClickListener forwardGroupClickListener = new ForwardGroupClickListener(this);

    final View.OnClickListener groupClickListener = new GroupClickListener(this);

    final View.OnClickListener avatarClickListener = new AvatarClickListener(this);

    final View.OnClickListener nameClickListener = new NameClickListener(this);

    final View.OnClickListener commentClickListener = new CommentClickListener(this);

    final View.OnClickListener forwardClickListener = new ForwardClickListener(this);

    final View.OnClickListener diggClickListener = new DiggClickListener(this);

    final View.OnClickListener thumbClickListener = new ThumbClickListener(this);

    final View.OnClickListener forwardThumbClickListener = new ForwardThumbClickListener(this);

    final View.OnClickListener forumEntryClickListener = new ForumEntryClickListener(this);

    final View.OnClickListener forwardForumClickListener = new ForwardForumClickListener(this);

    final View.OnClickListener commentMoreClickListener = new CommentMoreClickListener(this);

    final View.OnClickListener replyClickListener = new ReplyClickListener(this);

    final View.OnClickListener commentItemClickListener = new CommentItemClickListener(this);

    final View.OnLongClickListener contentLongClickListener = new ContentLongClickListener(this);

    final EllipsisTextView.EllipsisChangeListener ellipsisChangeListener = new EllipsisStatusChangeListener(this);

    /**
     * The topic event is chosen in topic mode or when the forwarded forum entry is visible; that
     * visibility is set by bindRepost, so the result depends on the last bind.
     */
    private String getShareEvent() {
        String event = "share_update_post";
        if (topicMode || (forwardForumEntry != null && forwardForumEntry.getVisibility() == View.VISIBLE)) {
            event = "share_topic_post";
        }
        return event;
    }

    /**
     * A pooled row is returned unchanged, with its existing CommentHolder and text size. A new row
     * gets 4.5 dp top padding and a multi-line TextView whose movement method highlights
     * UpdateClickableSpan presses in the current theme's link color. nightApplied starts as the
     * opposite of nightMode, so bindComments always sets the text color on first use.
     */
    private RelativeLayout createCommentItem() {
        RelativeLayout rel = null;
        if (commentViewPool != null) {
            rel = commentViewPool.acquire();
            if (rel != null) {
                return rel;
            }
        }
        CommentHolder tag = new CommentHolder();
        rel = new RelativeLayout(activity);
        int pt = (int) ViewUtils.dip2Px(activity, 4.5F);
        rel.setPadding(0, pt, 0, 0);
        rel.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        tag.textView = new TextView(activity);
        tag.textView.setId(R.id.comment_content);
        tag.textView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        tag.textView.setSingleLine(false);
        tag.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getActionTextSize(textSizeLevel));
        tag.textView.setLineSpacing(0.0F, 1.0F);
        int linkColor = activity.getResources().getColor(
                ThemeResolver.getResId(R.color.bg_update_user_name_pressed,
                        articleApp.isNightModeToggled()));
        tag.textView.setMovementMethod(new UpdateClickableSpan.SpanMovementMethod<UpdateClickableSpan>(linkColor, UpdateClickableSpan.class));
        rel.addView(tag.textView);
        tag.nightApplied = !nightMode;
        rel.setTag(tag);
        return rel;
    }

    /**
     * Shows at most min(commentLimit, MAX_COMMENT_COUNT) loaded comments unless viewAllComments is
     * true. For example, with 5 loaded comments, a commentLimit of 3 and a constant of at least 3,
     * three slots are scanned and commentsExpanded becomes false. Entries that are null, empty or
     * authorless still use up a slot, so fewer rows can appear. Returns whether any row is shown.
     */
    public boolean bindComments(UpdateItem item, boolean viewAllComments) {
        if (item == null || item.social.comments == null) {
            commentLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            return false;
        }
        int replyCount = item.social.comments.size();
        int maxCommentHint = Math.min(item.social.commentLimit,
                TextSizeConfig.MAX_COMMENT_COUNT);
        int showCommentCount = viewAllComments ? replyCount
                : Math.min(replyCount, maxCommentHint);
        // Also true when there are no loaded comments; bindUpdate later passes this flag back in,
        // so an expanded list stays expanded on rebind.
        item.commentsExpanded = (showCommentCount >= replyCount);
        boolean hasValidComment  = false;
        // Rows from a previous bind are detached here; only unbind hands rows back to
        // commentViewPool.
        commentLayout.removeAllViewsInLayout();
        for (int i = 0; i < showCommentCount; i++) {
            UpdateComment comment = item.social.comments.get(i);
            if (comment == null || StringUtils.isEmpty(comment.content)
                    || comment.user == null) {
                continue;
            }
            hasValidComment = true;
            RelativeLayout rel = createCommentItem();
            CommentHolder tag = (CommentHolder) rel.getTag();
            tag.comment = comment;
            // The line reads commenter name, then, if there is a reply target, the localized reply
            // word and the target's name, then the comment text. Names carry user spans (fromType
            // 2) under the whole-line reply span.
            SpannableStringBuilder commentText = new SpannableStringBuilder();
            commentText.append(buildDiggUserText(comment.user, 2));
            if (comment.replyUser != null && !TextUtils.isEmpty(comment.replyUser.name)) {
                commentText.append(
                        " " + resources.getString(R.string.update_comment_reply) + " ");
                commentText.append(buildDiggUserText(comment.replyUser, 2));
            }
            commentText.append("");
            appendClickableText(commentText, item.id,
                    comment.user, comment, comment.content);

            tag.textView.setText(commentText, BufferType.SPANNABLE);

            if (tag.nightApplied != nightMode) {
                tag.nightApplied = nightMode;
                tag.textView.setTextColor(resources
                        .getColor(ThemeResolver.getResId(R.color.update_normal_text,
                                nightMode)));
            }
            commentLayout.addView(rel);
        }
        ViewUtils.setViewVisibility(commentLayout, hasValidComment ? View.VISIBLE : View.GONE);
        ViewUtils.setViewVisibility(writeCommentButton, hasValidComment ? View.VISIBLE : View.GONE);
        if (hasValidComment) {
            writeCommentButton.setTag(item);
        }
        // The more hint depends on the item's total commentCount, not on the loaded list. For
        // example, 3 rows shown with commentCount 10 shows the hint; commentsExpanded picks
        // between the all-comments and more-comments wording.
        if (hasValidComment && showCommentCount < item.commentCount) {
            String moreHint = resources
                    .getString(item.commentsExpanded ? R.string.update_comment_all_hint
                            : R.string.update_comment_more_hint);
            if(replyCount==0)
                moreHint = String.format(resources.getString(R.string.fmt_update_comment_all_more_hint), item.commentCount);
            commentMore.setText(moreHint);
            commentMore.setTag(item);
            ViewUtils.setViewVisibility(commentMore, View.VISIBLE);
        } else {
            commentMore.setTag(null);
            ViewUtils.setViewVisibility(commentMore, View.GONE);
        }
        return commentLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns an empty builder for a null or nameless user. fromType is 1 for digg users and 2 for
     * commenters, and onUserClick uses it to choose the logged event.
     */
    private CharSequence buildDiggUserText(UpdateUser user, int fromType) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (user != null && !TextUtils.isEmpty(user.name)) {
            int start = sb.length();
            sb.append(user.name);
            int end = sb.length();
            sb.setSpan(new UpdateClickableSpan(activity, callback, user, nightMode, fromType), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }

    /**
     * Lists up to diggUserLimit named users, separated by a comma and two spaces, and drops the
     * trailing separator. For example, with 4 users, a limit of 3 and a diggCount of 10, three
     * names are shown followed by the more hint, because 3 is less than 10; with a diggCount of 3,
     * the plain hint is used.
     */
    private boolean bindDiggUsers(UpdateItem item) {
        if (item == null || item.social.diggUsers == null || item.social.diggUserLimit <= 0) {
            diggUsers.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            return false;
        }
        SpannableStringBuilder sb = new SpannableStringBuilder();
        int numberDiggUsers = Math.min(item.social.diggUsers.size(), item.social.diggUserLimit);
        boolean showDiggUsers = false;
        for (int i = 0; i < numberDiggUsers; i++) {
            UpdateUser user = item.social.diggUsers.get(i);
            if (user == null || StringUtils.isEmpty(user.name)) {
                continue;
            }
            sb.append(buildDiggUserText(user, 1));
            sb.append(",  ");
            showDiggUsers = true;
        }
        if (sb.length() > 0) {
            // drop the trailing separator
            sb.delete(sb.length() - ",  ".length(), sb.length());
            if(numberDiggUsers<item.diggCount){
                sb.append(resources.getString(R.string.update_digg_user_more_hint));
            }else{
                sb.append(resources.getString(R.string.update_digg_user_hint));
            }
            diggUsers.setText(sb, BufferType.SPANNABLE);
            int linkColor = activity.getResources().getColor(
                    ThemeResolver.getResId(R.color.bg_update_user_name_pressed,
                            nightMode));
            diggUsers.setMovementMethod(new UpdateClickableSpan.SpanMovementMethod<UpdateClickableSpan>(linkColor, UpdateClickableSpan.class));
        }
        // When no user had a name, the old text is left in place but the view is hidden.
        diggUsers.setVisibility(showDiggUsers ? View.VISIBLE : View.GONE);
        return diggUsers.getVisibility() == View.VISIBLE;
    }

    /**
     * Builds a JSON string with enter_from and the update id; a JSONException is only printed, and
     * whatever was put so far is still returned.
     */
    private String buildUpdateExtras(UpdateItem updateItem) {
        String enterFrom = "";
        if (activity != null) {
            if (activity instanceof UpdateActivity) {
                enterFrom = "";
            } else if (activity instanceof SocialMyProfileActivity ||
                    activity instanceof SocialOtherProfileActivity) {
                enterFrom = "";
            } else if (activity instanceof UpdateDetailActivity) {
                enterFrom = "";
            }
        }
        JSONObject json = new JSONObject();
        try {
            json.put("enter_from",enterFrom);
            json.put("update_id",updateItem.id);
        }catch(JSONException e){
            e.printStackTrace();
        }
        return json.toString();
    }

    private void sendEvent(String label, String tag) {
        EventLogger.onEvent(activity, label, tag);
    }

    /**
     * Logs under pageName as the event label, with extTag as the tag.
     */
    private void logClickEvent(String extTag) {
        sendEvent(pageName, extTag);
    }

    public void setViewPool(ViewPool<View> viewPool) {
        this.viewPool = viewPool;
    }

    /**
     * Needs a bound item, because it writes into updateItem, which unbind sets to null.
     */
    public void addRelatedUpdate(UpdateItem relatedUpdate) {
        if (relatedUpdate == null)
            return;
        updateItem.addRelated(relatedUpdate);
    }

    public void bindUpdate(
            UpdateWrapper<UpdateItem> updateWrapper)
    {
        // A null wrapper or null data returns at once and leaves the previous item's content on
        // screen.
        if (updateWrapper == null || updateWrapper.data == null)
            return;
        applyNightMode();
        // Captured before any binding work, so a change to the shared flag during this bind does
        // not affect the thumbnail decision at the end.
        boolean ready = readyFlag.get();
        this.updateWrapper = updateWrapper;
        this.updateItem = updateWrapper.data;
        if (updateItem.user != null)
        {
            avatar.setUrl(updateItem.user.avatarUrl);
        }
        // The moderator badge needs topic mode and a user role of 1; otherwise a verified user
        // gets the verified mark. The moderator badge is as wide as the avatar and is pulled 5.5
        // dp downward, while the verified mark keeps its own width with -3 dp end and bottom
        // margins.
        final boolean isBanzhuBadge = topicMode && updateItem.user != null && updateItem.user.role == 1;
        final boolean hasBizExt = isBanzhuBadge || (updateItem.user != null && updateItem.user.verified);
        ViewUtils.setViewVisibility(markV, hasBizExt ? View.VISIBLE : View.GONE);
        if (hasBizExt) {
            if (isBanzhuBadge) {
                ViewUtils.updateLayout(markV, avatarSize, -3);
                ViewUtils.updateLayoutMargin(markV, -3, -3, 0, (int) ViewUtils.dip2Px(activity, -5.5f));
                markV.setImageResource(ThemeResolver.getResId(R.drawable.topic_head_banzhu, nightMode));
            } else {
                ViewUtils.updateLayout(markV, ViewGroup.LayoutParams.WRAP_CONTENT, -3);
                ViewUtils.updateLayoutMargin(markV, -3, -3, (int) ViewUtils.dip2Px(activity, -3), (int) ViewUtils.dip2Px(activity, -3));
                markV.setImageResource(ThemeResolver.getResId(R.drawable.profile_follow_vyellow, nightMode));
            }
        }

        // A recommendation reason replaces the device and time line. The moreButton visibility set
        // here is overwritten further down, where its final state is decided.
        if (!StringUtils.isEmpty(updateWrapper.reason)) {
            ViewUtils.setViewVisibility(reason, View.VISIBLE);
            reason.setText(updateWrapper.reason);
            ViewUtils.setViewVisibility(deviceLayout, View.GONE);
            ViewUtils.setViewVisibility(moreButton, View.VISIBLE);
        } else {
            ViewUtils.setViewVisibility(moreButton, View.GONE);
            ViewUtils.setViewVisibility(deviceLayout, View.VISIBLE);
            ViewUtils.setViewVisibility(reason, View.GONE);
            if (!StringUtils.isEmpty(updateItem.deviceName)) {
                ViewUtils.setViewVisibility(device, View.VISIBLE);
                device.setText(updateItem.deviceName);
            } else {
                ViewUtils.setViewVisibility(device, View.GONE);
            }
            // create time is in seconds
            time.setText(timeFormatter.format(updateWrapper.data.createTime * 1000L));
        }

        // Badges are cleared before every bind, even when the new item has no user, so badges from
        // a recycled row never linger.
        UserBadgeHelper.clearBadges(nameInnerLayout, 1, badgeLoader, viewPool);
        if(updateItem.user!=null){
            username.setText(updateItem.user.name);
            UserBadgeHelper.addBadges(activity, badgeLoader, updateItem.user.badges,
                    (int) ViewUtils.dip2Px(activity, 13f),nameInnerLayout, viewPool,activity.getResources()
                            .getDimensionPixelSize(R.dimen.author_badge_icon_gap));
        }
        if (!StringUtils.isEmpty(updateItem.actionDesc)) {
            ViewUtils.setViewVisibility(actionDesc, View.VISIBLE);
            actionDesc.setText(updateItem.actionDesc);
        } else {
            ViewUtils.setViewVisibility(actionDesc, View.GONE);
        }

        // The more button appears when the item has more actions, when there is a reason, or when
        // the logged-in user wrote the update.
        ViewUtils.setViewVisibility(moreButton, (updateItem.hasMoreAction
                || !StringUtils.isEmpty(updateWrapper.reason)
                || (accountManager.isLogin()
                && updateItem.user != null && accountManager
                .getUserId() == updateItem.user.id)) ? View.VISIBLE : View.GONE);

        // The content text is parsed for links that report to spanClickHelper, which is why
        // initLinkHelper must run first.
        if (!StringUtils.isEmpty(updateItem.content)) {
            initLinkHelper();
            content.setText(LinkTextHelper.parse(activity, updateItem.content, spanClickHelper), BufferType.SPANNABLE);
            content.setMovementMethod(new LinkTextHelper.ClickableMovementMethod(activity,
                    clickableLinks));
            ViewUtils.setViewVisibility(content, View.VISIBLE);
        } else {
            ViewUtils.setViewVisibility(content, View.GONE);
        }
        // The forum entry stays hidden whenever sourceType is 3, and otherwise needs a forum with
        // a non-empty name; bindRepost applies the same rule to the forwarded forum entry.
        if (sourceType != 3 && updateItem.forum != null
                && !StringUtils.isEmpty(updateItem.forum.name)) {
            ViewUtils.setViewVisibility(forumEntry, View.VISIBLE);
            forumEntry.setText(updateItem.forum.name);
        } else {
            ViewUtils.setViewVisibility(forumEntry, View.GONE);
        }
        // Old thumbnails are removed on each bind and views are obtained again. A null ImageInfo
        // is skipped, but later thumbnails keep their position in thumbImages as their index, so
        // clicks map to the right image. With exactly one image, the grid is given that image's
        // size (for example 400 by 300) and the loop stops.
        contentGrid.removeAllViews();
        boolean hasThumb = false;
        for (int index = 0, thumbCount = updateItem.thumbImages.size(); index < thumbCount; index++) {
            WatermarkImageView thumb = obtainThumbView(activity, contentGrid);
            if (thumb == null)
                continue;
            ImageInfo imageInfo = updateItem.thumbImages.get(index);
            if (imageInfo == null) {
                continue;
            }
            Image img = ImageConverter.convert(imageInfo);
            // GIFs get watermark flag 2 and all other images get 0.
            thumb.setWatermarkFlag(img.isGif() ? 2 : 0);
            contentGrid.addView(thumb);
            bindThumb(thumb, img, index, false);
            hasThumb = true;
            if (thumbCount == 1) {
                contentGrid.setImageSize(imageInfo.mWidth, imageInfo.mHeight);
                break;
            }
        }
        ViewUtils.setViewVisibility(contentGrid, hasThumb ? View.VISIBLE : View.GONE);

        // The loading placeholder is applied as the background before the URL is set. The video
        // mask uses INVISIBLE rather than GONE, so the layout keeps the same geometry whether or
        // not there is a video.
        if (updateItem.group != null) {
            ViewUtils.setViewVisibility(groupLayout, View.VISIBLE);
            groupImage.setBackgroundResource(ThemeResolver.getResId(R.drawable.urlicon_loadingpicture_dynamic, nightMode));
            if (!StringUtils.isEmpty(updateItem.group.thumbUrl)) {
                groupImage.setUrl(updateItem.group.thumbUrl);
            }
            ViewUtils.setViewVisibility(groupImageVideoMask, updateItem.group.hasVideo() ? View.VISIBLE : View.INVISIBLE);
            if (!StringUtils.isEmpty(groupTitleOverride))
                groupTitle.setText(groupTitleOverride);
            else
                groupTitle.setText(updateItem.group.title);
        }
        else
        {
            ViewUtils.setViewVisibility(groupLayout, View.GONE);
        }
        
        bindRepost();

        // Each counter shows a label string at zero and a display-formatted count otherwise.
        diggLayout.setSelected(updateItem.userDigg);
        if (updateItem.diggCount == 0) {
            diggLayout.setText(R.string.update_digg);
        } else {
            diggLayout.setText(ViewUtils.getDisplayCount(updateItem.diggCount));
        }

        if (updateItem.commentCount == 0) {
            commentButton.setText(R.string.update_comment);
        } else {
            commentButton.setText(ViewUtils.getDisplayCount(updateItem.commentCount));
        }

        if (updateItem.forwardCount == 0) {
            forwardButton.setText(R.string.detail_menu_share);
        } else {
            forwardButton.setText(ViewUtils.getDisplayCount(updateItem.forwardCount));
        }

        // In detail mode, dynamicLayout shows when either the digg users or the comments produced
        // content, and infoLayout gets a 12 dp bottom margin only in that case, so the action bar
        // sits flush when nothing follows. divider is hidden after both bind calls, whatever they
        // set.
        if (detailMode) {
            itemDivider.setVisibility(View.VISIBLE);
            boolean hasDiggInfo = bindDiggUsers(updateItem);
            boolean hasCommentInfo = bindComments(updateItem,
                    updateItem.commentsExpanded);
            divider.setVisibility(View.GONE);
            dynamicLayout.setVisibility((hasDiggInfo || hasCommentInfo) ? View.VISIBLE : View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) infoLayout
                    .getLayoutParams();
            if (dynamicLayout.getVisibility() == View.VISIBLE) {
                params.setMargins(params.leftMargin, params.topMargin,
                        params.rightMargin,
                        (int) ViewUtils.dip2Px(activity, 12));
            } else {
                params.setMargins(params.leftMargin, params.topMargin,
                        params.rightMargin,
                        0);
            }
            infoLayout.setLayoutParams(params);

        } else {
            // In list mode, the item divider is hidden when there are digg users and otherwise
            // indented by update_detail_left_margin. This branch reads social.diggUsers without a
            // null check.
            if (updateItem.social.diggUsers.size() > 0) {
                itemDivider.setVisibility(View.GONE);
            } else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) itemDivider
                        .getLayoutParams();
                params.setMargins(activity.getResources().getDimensionPixelOffset(
                        R.dimen.update_detail_left_margin), 0,
                        params.rightMargin, params.bottomMargin);
                itemDivider.setLayoutParams(params);
                itemDivider.setVisibility(View.VISIBLE);
            }
            dynamicLayout.setVisibility(View.GONE);
        }

        // When the shared flag is false, thumbnails load right away via recycleAllThumbs; when it
        // is true, loading is deferred and pendingRefresh records that the thumbnails still need
        // it.
        if (!ready) {
            recycleAllThumbs();
            pendingRefresh = false;
        } else {
            pendingRefresh = true;
        }

        applyTextSizes();
    }

    /**
     * Set at the end of each bindUpdate: true means the thumbnails were bound but recycleAllThumbs
     * has not yet loaded them.
     */
    public boolean pendingRefresh = false;

    /**
     * Clears the item reference, image tags and drawables, and the tags that point the comment
     * buttons at the item. Rows go back to commentViewPool in order until release returns false,
     * and then all rows are removed from the layout whether pooled or not.
     */
    public void unbind() {
        updateItem = null;
        avatar.setTag(null);
        avatar.setImageDrawable(null);
        groupImage.setTag(null);
        groupImage.setImageDrawable(null);
        commentMore.setTag(null);
        writeCommentButton.setTag(null);
        if(commentViewPool!=null){
            int count = commentLayout.getChildCount();
            for(int i=0; i< count; i++){
                RelativeLayout rel = (RelativeLayout)commentLayout.getChildAt(i);
                if(!commentViewPool.release(rel)){
                    break;
                }
            }
        }
        commentLayout.removeAllViewsInLayout();
        UserBadgeHelper.clearBadges(nameInnerLayout, 1, badgeLoader, viewPool);
    }

    public void setBadgeLoader(CoverImageLoader badgeLoader) {
        this.badgeLoader = badgeLoader;
    }

    /**
     * Only stored here; it takes effect on the next bindUpdate of an item that has a group.
     */
    public void setGroupTitle(String groupTitle) {
        this.groupTitleOverride = groupTitle;
    }

    /**
     * Requires a bound updateItem. A deleted original shows the deletion notice and hides the
     * forwarded grid and group, returning before the content, forum entry and thumbnails are
     * rebound.
     */
    protected void bindRepost() {
        if (updateItem.originUpdate == null) {
            ViewUtils.setViewVisibility(forwardLayout, View.GONE);
            return;
        } else {
            ViewUtils.setViewVisibility(forwardLayout, View.VISIBLE);
        }
        UpdateItem forwardedUpdate = updateItem.originUpdate;
        if (forwardedUpdate.deleted) {
            forwardContent.setText(R.string.origin_delete);
            ViewUtils.setViewVisibility(forwardGroupLayout, View.GONE);
            ViewUtils.setViewVisibility(forwardGrid, View.GONE);
            return;
        }
        String contentPrefix = "";
        if (forwardedUpdate.user != null) {
            contentPrefix = "" + forwardedUpdate.user.name + "";
        }
        // The author's name is placed directly before the forwarded text, and the view is hidden
        // only when the combined string is empty.
        String contentText = contentPrefix + forwardedUpdate.content;
        if (!StringUtils.isEmpty(contentText)) {
            forwardContent.setText(contentText);
            ViewUtils.setViewVisibility(forwardContent, View.VISIBLE);
        } else {
            ViewUtils.setViewVisibility(forwardContent, View.GONE);
        }

        forwardGrid.removeAllViews();
        boolean hasThumb = false;
        for (int index = 0, thumbCount = forwardedUpdate.thumbImages.size(); index < thumbCount; index++) {
            WatermarkImageView thumb = obtainThumbView(activity, forwardGrid);
            if (thumb == null)
                continue;
            ImageInfo imageInfo = forwardedUpdate.thumbImages.get(index);
            if (imageInfo == null) {
                continue;
            }

            Image img = ImageConverter.convert(imageInfo);
            thumb.setWatermarkFlag(img.isGif() ? 2 : 0);
            // Forwarded thumbnails get the night color filter one by one, while the main grid
            // relies on contentGrid.setNightMode.
            thumb.setColorFilter(nightMode ? ArticleAppData.getNightColorFilter() : null);
            forwardGrid.addView(thumb);
            bindThumb(thumb, img, index, true);
            hasThumb = true;
            if (thumbCount == 1) {
                forwardGrid.setImageSize(imageInfo.mWidth, imageInfo.mHeight);
                break;
            }
        }
        ViewUtils.setViewVisibility(forwardGrid, hasThumb ? View.VISIBLE : View.GONE);

        UpdateGroup group = forwardedUpdate.group;
        if (group != null) {
            ViewUtils.setViewVisibility(forwardGroupLayout, View.VISIBLE);
            forwardGroupImage.setBackgroundResource(ThemeResolver.getResId(R.drawable.urlicon_loadingpicture_dynamic, nightMode));
            if (!StringUtils.isEmpty(group.thumbUrl)) {
                forwardGroupImage.setUrl(group.thumbUrl);
            }
            ViewUtils.setViewVisibility(forwardGroupVideoMask, group.hasVideo() ? View.VISIBLE : View.INVISIBLE);

            forwardGroupTitle.setText(group.title);
        } else {
            ViewUtils.setViewVisibility(forwardGroupLayout, View.GONE);
        }

        if (sourceType != 3 && forwardedUpdate.forum != null
                && !StringUtils.isEmpty(forwardedUpdate.forum.name)) {
            ViewUtils.setViewVisibility(forwardForumEntry, View.VISIBLE);
            forwardForumEntry.setText(forwardedUpdate.forum.name);
        } else {
            ViewUtils.setViewVisibility(forwardForumEntry, View.GONE);
        }
    }

    /**
     * Records the new digg state, shows the new count, plays the animation only when the item ends
     * up un-digged, and then reports the item through onCardDismissed. Returns early when there is
     * no item or no listener.
     */
    private void updateDiggState(UpdateAction item, boolean selected, int newDiggCount) {
        if (item == null || listener == null)
        {
            return;
        }

        item.digged = selected;
        diggLayout.setText(ViewUtils.getDisplayCount(newDiggCount));
        if(!item.digged) {
            diggLayout.playAnimation();
        }
        
        listener.onCardDismissed(item);
    }

    /**
     * If the logged-in user wrote the comment, it goes to diggHelper.handleOwnComment. Otherwise a
     * reply action is sent to the listener and the button shows the count before the
     * post-increment: with commentCount at 5, the button shows 5 and the field becomes 6. This
     * requires comment.user to be non-null.
     */
    private void addComment(long updateId, UpdateUser user, UpdateComment comment) {
        if (accountManager != null && accountManager.isLogin()
                && accountManager.getUserId() == comment.user.userId) {
            // the user's own comment
            diggHelper.handleOwnComment(activity, updateItem, comment, sourceType);
            return;
        }
        UpdateAction item = new UpdateAction(updateId, user, comment, "", 0);
        listener.onCardClicked(item);
        commentButton.setText(ViewUtils.getDisplayCount(updateItem.commentCount++));
    }

    @Override
    public void onReply(long updateId, UpdateUser user, UpdateComment comment) {
        addComment(updateId, user, comment);
    }

    @Override
    public void onUserClick(UpdateUser user, int fromType) {
        if (activity == null || user == null || user.id <= 0L) {
            return;
        }
        String source = "";
        if (fromType == 1) {
            source = "";
            if (accountManager.isLogin()) {
                logClickEvent("click_digger");
            } else {
                logClickEvent("logoff_click_digger");
            }
        } else if (fromType == 2) {
            source = "";
            if (accountManager.isLogin()) {
                logClickEvent("click_replier");
            } else {
                logClickEvent("logoff_click_replier");
            }
        }
        articleApp.openUserProfile(activity, user.id, user.name, user.avatarUrl, source, true);
    }

    @Override
    public void onViewAllComments(long updateId) {
        openCommentList(updateId);
    }

    /**
     * Expects the view to sit directly inside a comment row built by createCommentItem, whose tag
     * is a CommentHolder; the cast has no type check.
     */
    private UpdateComment getCommentFromView(View view)
    {
        if (view == null || !ViewGroup.class.isInstance(view.getParent()))
        {
            return null;
        }
        else
        {
            return ((CommentHolder)((ViewGroup) view.getParent()).getTag()).comment;
        }
    }

    public void share()
    {
        // The paste type is 204 when the forwarded forum entry is visible and 203 otherwise.
        int pasteType = (forwardForumEntry != null && forwardForumEntry.getVisibility() == View.VISIBLE) ? 204
                : 203;
        // Bit 1 marks sharing enabled and bit 2 marks topic mode. For example, shareEnabled alone
        // gives 1, and both give 3.
        int shareFlags = (shareEnabled ? 1 : 0)
                | (topicMode ? 2 : 0);
        UpdateShareHelper shareAction = new UpdateShareHelper(activity, updateItem, sourceType, shareFlags, pasteType, getShareEvent());
        shareAction.share();
    }

    /**
     * Each child is cast to WatermarkImageView. A visible, tagged thumbnail is given its stored
     * Image to load, and the info tag is then cleared on every child. A second call therefore
     * finds no tagged images and loads nothing.
     */
    private void recycleThumbGrid(ThumbGridLayout grid)
    {
        if (grid != null && grid.getChildCount() > 0)
        {
            int childCount = grid.getChildCount();
            WatermarkImageView thumb;
            Image image;
            for (int i = 0; i < childCount; i++)
            {
                thumb = (WatermarkImageView)grid.getChildAt(i);
                image = getTaggedImage(thumb);
                if (image != null)
                {
                    thumb.setImage(image);
                }
                thumb.setTag(R.id.tag_image_info, null);
            }
        }
    }

    /**
     * Handles the main grid and the forwarded grid; bindUpdate calls it when the ready flag is
     * false, and otherwise it is left to a later call while pendingRefresh is true.
     */
    public void recycleAllThumbs()
    {
        recycleThumbGrid(contentGrid);
        recycleThumbGrid(forwardGrid);
    }

    /**
     * Assigned to this holder in the constructor and passed to every UpdateClickableSpan built
     * here.
     */
    final UpdateClickableSpan.Callback callback;

    /**
     * Created once by initLinkHelper and reused for all link spans in the content text.
     */
    private LinkClickListener spanClickHelper;
}
