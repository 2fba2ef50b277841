/*
 * Shows one essay (its text, picture and vote counts) above its comment list, with a bottom tool
 * bar for favoriting, writing a comment, jumping to the comments and sharing. A static launch call
 * stores the essay, or only its group id, in the shared app data. initialize reads that back and
 * clears it, builds two list headers and the tool bar, and fetches the full essay through
 * mCommentLoader when the content is empty. The fetched copy is merged into mArticle by
 * setArticle, which rebinds the header and the vote labels. Tapping a comment opens a popup whose
 * digg, bury and reply actions work on selectedComment, the comment last tapped.
 */
package com.ss.android.article.base.feature.detail.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.article.base.feature.app.constant.TextSizeConfig;
import com.ss.android.article.base.feature.app.db.CityManager;
import com.ss.android.article.base.feature.app.image.AppImageLoader;
import com.ss.android.article.base.feature.app.image.ArticleImageLoader;
import com.ss.android.article.base.feature.detail.presenter.CommentRequest;
import com.ss.android.article.base.feature.detail.presenter.DetailPresenter;
import com.ss.android.article.base.feature.detail.presenter.DetailPresenterCallback;
import com.ss.android.article.base.feature.detail.presenter.EssayCommentHelper;
import com.ss.android.article.base.feature.detail.presenter.EssayHeaderPresenter;
import com.ss.android.article.base.feature.article.Article2;
import com.ss.android.article.base.feature.share.ShareEventCallback;
import com.ss.android.article.base.feature.share.ShareHelper;
import com.ss.android.article.base.feature.update.item.CommentUpdateManager;
import com.ss.android.article.base.ui.AnimationImageView;
import com.ss.android.article.base.ui.DiggLayout;
import com.ss.android.article.base.utils.ImageConverter;
import com.ss.android.common.event.EventLogger;
import com.ss.android.article.base.feature.detail.presenter.CommentLoader;
import com.ss.android.common.util.ImageCache;
import com.ss.android.common.util.NetworkMonitor;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.image.Image;
import com.ss.android.newmedia.app.LoadImagePolicy;
import com.ss.android.newmedia.data.ImageInfo;
import com.ss.android.sdk.ArticleItem;
import com.ss.android.sdk.ItemType;
import com.ss.android.sdk.activity.LoginActivity;
import com.ss.android.sdk.model.Comment;
import com.ss.android.sdk.app.AccountManager;
import com.ss.android.sdk.app.DiggActionManager;
import com.ss.android.sdk.app.ThemeResolver;
import com.ss.android.article.base.feature.detail.model.CommentItem;
import com.ss.android.topic.activity.ThumbPreviewActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Fields used here but not declared in this class, such as adapter, inputDialog, selectedComment,
 * commentCache, commentList and app, are inherited from the CommentActivity hierarchy. The
 * activity also serves as the header picture's click listener and as the detail presenter's
 * callback.
 */
public class EssayDetailActivity extends CommentActivity implements ArticleImageLoader.ImageClickListener, 
        DetailPresenterCallback, DetailPresenter.DetailPresenterListener {
    
    /**
     * Gates the debug options menu, the hiding of the tool bar in onPrepareOptionsMenu, and the
     * presenter's favor notification in toggleFavor.
     */
    static final boolean DEBUG_ENABLED = DetailPresenter.DEBUG;
    
    private AppImageLoader mImageLoaderHelper;
    private ArticleImageLoader mImageLoader;
    /**
     * Held weakly, so a dismissed popup is not kept alive. Null means no popup is showing, and
     * dismissPopup resets it to null after closing.
     */
    private WeakReference<PopupWindow> mPopupWindowRef;
    ShareHelper mShareHelper;
    /**
     * Loaded the first time a popup opens, then reused for every later popup.
     */
    private Animation mPopupAnimation; 
    /**
     * Screen width minus the essay padding. It sets the image loader's target width, and
     * adjustLayerType compares the picture's width against it.
     */
    private int mImageWidth;
    private EssayHeaderPresenter mEssayHeaderPresenter;
    private ImageCache mImageCache;
    private NetworkMonitor mNetworkMonitor;
    private AnimationImageView mFavorButton;
    private ImageView mRepostButton;
    private View mToolBar;
    private TextView mCommentCountView;
    private TextView mWriteCommentView;
    private View mViewCommentLayout;
    private ImageView mViewCommentButton;
    DetailPresenter mPresenter;
    private String mCategory;
    CommentLoader<Long, ItemType, Void, Void, Article2> mCommentLoader;
    /**
     * Taken from the view_comments extra. scrollToCommentsIfPending clears it, so only the first
     * comment load scrolls the list.
     */
    private boolean mOpenCommentsOnLoad=false;
    private DiggActionManager mDiggActionManager;
    private TextView mMoreTitleView;
    Article2 mArticle;
    private View mFirstHeaderView;
    private View mSecondHeaderView;
    private DiggLayout mDiggLayout;
    private View mDiggView;
    private View mBuryView;
    private DiggLayout mBuryLayout;
    Context mContext;
    /**
     * List position that toggleCommentList last selected. Zero means the top of the list, and mode
     * 1 flips between zero and one.
     */
    private int mCommentScrollPosition = 0;

    
    private ImageView mSofaImageView;
    private TextView mSofaTextView;
    
    private final OnClickListener mCloseClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Closes the popup without acting on the selected comment.
            dismissPopup();
        }
        
    };
    
    /**
     * Each comment takes one vote: if the user already dugg or buried it, the tap only closes the
     * popup. Otherwise the count is raised locally before action 1 is sent, and the adapter
     * redraws the row.
     */
    private final OnClickListener mDiggClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissPopup();
            CommentItem comment = selectedComment;
            if (destroyed || comment == null || comment.userDigg || comment.userBury
                    || mDiggActionManager == null) {
                return;
            }
            comment.userDigg = true;
            comment.diggCount++;
            mDiggActionManager.sendAction(1, mArticle, comment.id);
            adapter.notifyDataSetChanged();
        }
    };
    
    /**
     * Same one-vote rule as the digg listener, but it marks a bury and sends action 2 for the
     * selected comment.
     */
    private final OnClickListener mBuryClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissPopup();
            CommentItem comment = selectedComment;
            if (destroyed || comment == null || comment.userDigg || comment.userBury
                    || mDiggActionManager == null) {
                return;
            }
            comment.userBury = true;
            comment.buryCount++;
            mDiggActionManager.sendAction(2, mArticle, comment.id);
            adapter.notifyDataSetChanged();
        }
    };
    
    /**
     * Opens the input dialog as a reply to the comment last tapped. It needs both that comment and
     * a loaded article.
     */
    private final OnClickListener mCommentClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            dismissPopup();
            CommentItem comment = selectedComment;
            if (destroyed || comment == null || mArticle == null) {
                return;
            }
            inputDialog.show(mArticle, comment, comment.id);
        }
        
    };
    
    /**
     * mCommentLoader runs this callback to fetch the essay, not its comments. Whatever
     * doInBackground returns goes to onLoaded, which hands it to setArticle.
     */
    CommentLoader.CommentLoaderCallback<Long, ItemType, Void, Void, Article2> mCommentLoaderCallback = 
            new CommentLoader.CommentLoaderCallback<Long, ItemType, Void, Void, Article2>() {
        @Override
        public void onLoadStart(Long id, ItemType type, Void extra, Void extra2) {
        }

        /** Fetches the essay: its text and picture, its counts and the user's digg and bury. */
        @Override
        public Article2 doInBackground(Long id, ItemType type, Void extra, Void extra2) {
            // Both requests must succeed. A network failure, bad JSON or a missing data object in
            // either reply jumps to the catch block.
            try {
                // The group id is passed as both the group and the item id in the query for both
                // endpoints.
                String query = "?group_id=" + id + "&item_id=" + id;
                org.json.JSONObject data = new org.json.JSONObject(NetworkUtils.executeGet(204800,
                        Constants.url("/2/article/v1/content/") + query)).getJSONObject("data");
                org.json.JSONObject info = new org.json.JSONObject(NetworkUtils.executeGet(204800,
                        Constants.url("/2/article/information/v2/") + query)).getJSONObject("data");
                Article2 essay = new Article2(id);
                essay.content = data.optString("content");
                org.json.JSONArray images = data.optJSONArray("image_detail");
                // Only the first entry of image_detail becomes the picture. When the array is
                // absent, the essay has no large image.
                essay.largeImage = images != null ? ImageInfo.fromJson(images.optJSONObject(0), true) : null;
                // Missing keys fall back to the opt defaults, so counts become 0 and flags become
                // false, not failing.
                essay.diggCount = info.optInt("digg_count");
                essay.buryCount = info.optInt("bury_count");
                essay.userDigg = info.optBoolean("user_digg");
                essay.userBury = info.optBoolean("user_bury");
                essay.banComment = info.optBoolean("ban_comment");
                return essay;
            } catch (Exception e) {
                // A null result is ignored by setArticle, so a failed fetch leaves the screen
                // showing whatever it already had.
                return null;
            }
        }

        @Override
        public void onLoaded(Long id, ItemType type, Void extra, Void extra2, Article2 result) {
            setArticle(result);
        }
    };

    /**
     * Opens the screen from a group id alone. Ids of zero or less and a null context do nothing.
     */
    public static void launch(Context context, long groupId, boolean viewComments) {
        if (groupId > 0L && context != null) {
            ArticleAppData appData = ArticleAppData.getInstance();
            boolean allowNetworkImage = appData.isNetworkImageAllowed(context);
            appData.setCurrentGroupId(groupId);
            // Clearing the stored article makes initialize build a fresh Article2 from the group
            // id, which has empty content and so triggers the fetch.
            appData.setCurrentArticle((Article2) null);
            AccountManager.getInstance().setCurrentItem((ArticleItem) null);
            Intent intent = new Intent(context, EssayDetailActivity.class);
            intent.putExtra("allow_network_image", allowNetworkImage);
            intent.putExtra("use_swipe", true);
            intent.putExtra("use_anim", true);
            intent.putExtra("view_comments", viewComments);
            context.startActivity(intent);
        }
    }

    /**
     * Opens the screen from an article already loaded. Deleted articles and a null context are
     * ignored, and the category is passed on for sharing and the adapter.
     */
    public static void launch(Context context, Article2 article, boolean viewComments, String category) {
        if (article != null && !article.deleted && context != null) {
            ArticleAppData appData = ArticleAppData.getInstance();
            boolean allowNetworkImage = appData.isNetworkImageAllowed(context);
            appData.setCurrentGroupId(article.groupId);
            appData.setCurrentArticle(article);
            AccountManager.getInstance().setCurrentItem(article);
            Intent intent = new Intent(context, EssayDetailActivity.class);
            intent.putExtra("allow_network_image", allowNetworkImage);
            intent.putExtra("use_swipe", true);
            intent.putExtra("use_anim", true);
            intent.putExtra("view_comments", viewComments);
            intent.putExtra("category", category);
            context.startActivity(intent);
        }
    }
    
    /**
     * Stamps the current time as the read time and saves a read record. This runs once at startup
     * and again after each merge in setArticle.
     */
    void markArticleRead(Article2 article) {
        if (article == null) {
            return;
        }
        article.readTimestamp = System.currentTimeMillis();
        CityManager cityManager = CityManager.getInstance(mContext);
        if (cityManager != null) {
            cityManager.saveReadRecord(article);
        }
    }
    
    /**
     * Returns the layout for this screen.
     */
    @Override
    protected int getLayoutResId() {
        return R.layout.essay_detail_activity;
    }

    @Override
    protected String getSourceTag() {
        return "essay_detail";
    }

    @Override
    protected CommentActivity.CommentFactory createFactory() {
        return new EssayCommentHelper(true, emptyView);
    }

    @Override
    public long getCurrentItemId() {
        return 0;
    }

    @Override
    public ArticleItem getCurrentItem() {
        return getArticle();
    }

    @Override
    public int getExtraHeaderCount() {
        return 0;
    }

    /**
     * Runs the setup once; the order of these steps matters. The launch data is read and cleared
     * first, then the headers are built, then super.initialize creates the list pieces. After that
     * the adapter is configured, and the tool bar is wired last.
     */
    @Override
    protected void initialize() {
        mContext = this;
        mImageCache = new ImageCache();
        mImageLoaderHelper = new AppImageLoader(mContext);
        mNetworkMonitor = new NetworkMonitor(mContext);
        
        Intent intent = getIntent();
        if (intent != null) {
            mOpenCommentsOnLoad = intent.getBooleanExtra("view_comments",false);
            mCategory = intent.getStringExtra("category");
        }
        // Prefers the article stored by launch. Without one it falls back to the group id, and
        // when that is zero or less the activity finishes and nothing below runs.
        mArticle = app.getCurrentArticle();
        if (mArticle == null) {
            if (app.getCurrentGroupId() <= 0) {
                finish();
                return;
            }
            mArticle = new Article2(app.getCurrentGroupId());
            AccountManager.getInstance().setCurrentItem(mArticle);
        }
        markArticleRead(mArticle);
        // reset to default value
        app.setCurrentArticle((Article2) null);
        // The shared launch values are cleared once read, so a later launch never reuses this
        // essay by mistake.
        app.setCurrentItemType((ItemType) null);
        app.setCurrentGroupId(0);

        // mPresenter is created in initDependencies, so that method must have run before this one.
        mPresenter.start();


        commentList = (ListView) findViewById(R.id.ss_list);

        Resources res = getResources();
        // For example, a 1080-pixel-wide screen with 60 pixels of essay padding leaves 1020 pixels
        // for the picture.
        mImageWidth = res.getDisplayMetrics().widthPixels -
                res.getDimensionPixelOffset(R.dimen.essay_image_item_total_padding);

        
    
        mFirstHeaderView = LayoutInflater.from(mContext).inflate(R.layout.essay_detail_first_header, commentList, false);
        
        mSecondHeaderView = LayoutInflater.from(mContext).inflate(R.layout.detail_info_second_header_essay, commentList, false);
        
        // emptyView is sofa_layout itself. View.findViewById returns the view when its own id
        // matches, so sofaLayout below is the same view.
        emptyView = mSecondHeaderView.findViewById(R.id.sofa_layout);
        
        // sofaLayout is emptyView itself, so the sofa image and text are looked up inside the
        // empty-state view.
        View sofaLayout = emptyView.findViewById(R.id.sofa_layout);
        mSofaImageView = (ImageView)sofaLayout.findViewById(R.id.sofa_image);
        mSofaTextView = (TextView)sofaLayout.findViewById(R.id.sofa_text);
        
        commentModeHot = (TextView)mSecondHeaderView.findViewById(R.id.comment_mode_hot);
        commentModeTime = (TextView)mSecondHeaderView.findViewById(R.id.comment_mode_time);
        
        commentTitleText = (TextView)mSecondHeaderView.findViewById(R.id.comment_title_text);
        
        commentModeLayout = (ViewGroup)mSecondHeaderView.findViewById(R.id.comment_mode_layout);
        commentModeDivider = mSecondHeaderView.findViewById(R.id.comment_mode_devider);
        commentTitleBottomLine = mSecondHeaderView.findViewById(R.id.comment_title_bottom_line);
        
        mImageLoader = new ArticleImageLoader(mContext,
                mImageCache, 4, 8, 2, mImageLoaderHelper, mImageWidth,
                    -1, R.drawable.clip_progress_listpage);
        mShareHelper = new ShareHelper(this, this, 0, false, true);
        mShareHelper.setCategory(mCategory);
        mShareHelper.setShareCallback(new ShareEventCallback() {
            
            @Override
            public void onShareStatChanged() {
            }
        });
        // The load policy is set before the header presenter receives mImageLoader and the
        // article.
        updateImageLoadPolicy();
        mEssayHeaderPresenter = new EssayHeaderPresenter(mContext,
                mNetworkMonitor, (ArticleImageLoader.ImageClickListener) mContext, mShareHelper, mImageLoader, mImageLoader, 0);
        mEssayHeaderPresenter.bindView(mFirstHeaderView);
        mEssayHeaderPresenter.bindArticle(mArticle);
        // Needs mEssayHeaderPresenter to be bound first, because it sets that presenter's text
        // view.
        applyTextSize();
        
        mDiggView = mSecondHeaderView.findViewById(R.id.detail_digg);
        mBuryView = mSecondHeaderView.findViewById(R.id.detail_bury);
        mDiggLayout = (DiggLayout) mSecondHeaderView.findViewById(R.id.detail_digg_text);
        mBuryLayout = (DiggLayout) mSecondHeaderView.findViewById(R.id.detail_bury_text);
        mBuryLayout.updateAnimation(R.drawable.digdown_video_pressed, R.drawable.digdown_video_normal,app.isNightModeToggled());
        // The bury button sits a sixth-and-a-bit of the screen from its neighbour. For example, a
        // width of 1080 gives 1080 / 6.4 = 168.75, truncated to 168 pixels.
        int buryMarginLeft = (int)(ViewUtils.getScreenWidth(mContext) / 6.4f);
        ViewUtils.setLayoutMargins(mBuryView, buryMarginLeft, 0, 0, 0);
        mDiggView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                performDiggOrBury(true);
            }
        });
        mBuryView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                performDiggOrBury(false);
            }
        });
        
        // Shows the counts from the launch article right away. setArticle refreshes them again
        // after the fetch.
        refreshDiggState();

        
        // Must come after the headers and emptyView are built and before the adapter or
        // diggAnimationView is used below.
        super.initialize();
        
        // diggAnimationView and adapter are never assigned in this class; they are used only after
        // super.initialize().
        mDiggLayout.setDiggAnimationView(diggAnimationView);
        mBuryLayout.setDiggAnimationView(diggAnimationView);
        adapter.setCategory(mCategory);
        // Comment taps reach onCommentClick through the adapter, because list item clicks are
        // turned off further down.
        adapter.setCommentClickListener(this);
        
        mMoreTitleView = (TextView) findViewById(R.id.top_more_title);
        mMoreTitleView.setVisibility(View.VISIBLE);
        mMoreTitleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openPreferences();
            }
        });
        
        if (titleView != null) {
            titleView.setText(res.getString(R.string.essayiamge_title));
        }
        
        // Both the inherited sofaView and the sofa image in the second header respond to taps.
        setSofaClickListener(sofaView);
        setSofaClickListener(mSofaImageView);
        
        commentList.setOnItemClickListener(null);
        
        inputDialog = new CommentInputDialog(this,true);
        inputDialog.setCallback(this);
        mCommentLoader = new CommentLoader<Long, ItemType, Void, Void, Article2>(6,
                2, mCommentLoaderCallback);

        // tool bar
        mToolBar = findViewById(R.id.tool_bar);
        mCommentCountView = (TextView) mToolBar.findViewById(R.id.action_comment_count);
        mFavorButton = (AnimationImageView) mToolBar.findViewById(R.id.action_favor);
        // mArticle is never null here, because a missing article ended initialize early with
        // finish and return.
        mFavorButton.setSelected(mArticle.userFavorite);
        mFavorButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isActivityInvalid()) {
                    return;
                }
                toggleFavor();
            }
        });
        mFavorButton.setResIds(R.drawable.new_love_tabbar_selected, R.drawable.new_love_tabbar,nightMode);
        mWriteCommentView = (TextView) mToolBar.findViewById(R.id.write_comment_layout);
        mWriteCommentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onWriteCommentClick();
            }
        });
        mViewCommentLayout = mToolBar.findViewById(R.id.view_comment_layout);
        mViewCommentButton = (ImageView) mToolBar.findViewById(R.id.action_view_comment);
        mViewCommentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isActivityInvalid()) {
                    return;
                }
                toggleCommentsView();
            }
        });
        mRepostButton = (ImageView) mToolBar.findViewById(R.id.action_repost);
        mRepostButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isActivityInvalid()) {
                    return;
                }
                onRepostClick();
            }
        });
        // The badge is hidden for zero comments, so no "0" is ever shown.
        int commentCount = mArticle.commentCount;
        if (commentCount > 0) {
            mCommentCountView.setVisibility(View.VISIBLE);
            mCommentCountView.setText(String.valueOf(commentCount));
        } else {
            mCommentCountView.setVisibility(View.INVISIBLE);
        }
        
        setTrackEvents(false);
        
        adjustLayerType();
        
        // An essay opened by group id has no content yet, so this fetch fills it. An article
        // passed in with text skips the request.
        if (StringUtils.isEmpty(mArticle.content)) {
            requestCommentLoad();
        }
    }

    /**
     * Switches the comment list to software layers when the scaled picture would be too tall. The
     * width is halved while it is at least twice the view width and at least 4000. For example,
     * with a view width of 1020 and a 9000x6000 picture, the width becomes 4500, then 2250, and
     * the height becomes 2250*6000/9000 = 1500, so hardware layers stay. A 1000x3000 picture is
     * not halved and reaches 3000, so software is used.
     */
    public void adjustLayerType() {
        boolean canUseHWLayer = true;
        if (mArticle != null && mArticle.largeImage != null) {
            int viewWidth = mImageWidth;
            final ImageInfo imageInfo = mArticle.largeImage;
            int targetWidth = imageInfo.mWidth;
            int fakeWidth = targetWidth;
            while (fakeWidth >= 2 * viewWidth && fakeWidth >= 4000) {
                fakeWidth /= 2;
            }
            int fakeHeight = fakeWidth * imageInfo.mHeight / imageInfo.mWidth;
            if (fakeHeight > 2000) {
                canUseHWLayer = false;
            }
        }
        if (!canUseHWLayer) {
            ViewCompat.setLayerType(commentList, ViewCompat.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Closes the comment popup if it is still on screen and the reference still holds it. The
     * reference is always cleared afterwards.
     */
    final void dismissPopup() {
        if (mPopupWindowRef == null) { // popwindow为空表示没显示，不需要销毁
            return;    
        }
        PopupWindow window = mPopupWindowRef.get();
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
        mPopupWindowRef = null;
    }

    /**
     * Opens a preview of the tapped picture as a one-item list starting at index 0. The event is
     * logged even when the picture cannot be converted.
     */
    @Override
    public void onImageClick(ImageInfo info, ArticleImageLoader.ImageClickCallback callback) {
        if (info == null || isActivityInvalid()) {
            return;
        }
        Image image = ImageConverter.toImage(info);
        if (image != null) {
            List<Image> list = new ArrayList<Image>();
            list.add(image);
            ThumbPreviewActivity.start(this, list, 0);
        }
        EventLogger.onEvent(this, "image", "enter_essay_detail");
    }

    @Override
    public void onStatsReset() {
        // 不处理
    }

    /**
     * Opens the vote and reply popup beside the tapped comment. It fills the popup with that
     * comment's vote state, places it, and records the comment for the popup's listeners.
     */
    @SuppressLint("InflateParams")
    @Override
    public void onCommentClick(CommentItem comment, View view, int position) {
        if (!isViewValid() || comment == null || view == null || position < 0)
            return;
        EventLogger.onEvent(this, "comment", "click_comment");
        LayoutInflater inflater = LayoutInflater.from(this);
        View actionView = null;
        // Night mode uses a separate popup layout, not a recoloured one.
        if (app.isNightModeToggled()) {
            actionView = inflater.inflate(R.layout.update_comment_dialog_night, null);
        } else {
            actionView = inflater.inflate(R.layout.update_comment_dialog, null);
        }
        // The fourth argument makes the popup focusable. A background drawable is needed for
        // touches outside it and the back key to dismiss it, and Color.TRANSPARENT keeps that
        // background transparent.
        final PopupWindow window = new PopupWindow(actionView,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
        View diggLayout = actionView.findViewById(R.id.digg_layout);
        View buryLayout = actionView.findViewById(R.id.bury_layout);
        View commentLayout = actionView.findViewById(R.id.comment_layout);
        View close = actionView.findViewById(R.id.close_btn);
        diggLayout.setOnClickListener(mDiggClickListener);
        buryLayout.setOnClickListener(mBuryClickListener);
        commentLayout.setOnClickListener(mCommentClickListener);
        close.setOnClickListener(mCloseClickListener);
        TextView digg = ((TextView)actionView.findViewById(R.id.digg));
        TextView bury = ((TextView)actionView.findViewById(R.id.bury));
        
        diggLayout.setSelected(comment.userDigg);
        buryLayout.setSelected(comment.userBury);
        digg.setText(String.valueOf(comment.diggCount));
        bury.setText(String.valueOf(comment.buryCount));
        
        // Measured before showing, because the popup's width is needed to place it left of the
        // tapped view.
        actionView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int actionViewWidth = actionView.getMeasuredWidth();
        int actionViewPadding = (int) ViewUtils.dip2Px(this, 2);
        int[] wrapperPosition = new int[2];
        view.getLocationOnScreen(wrapperPosition);
        // The popup's right edge lines up with the view's left edge, overlapping by 2dp. For
        // example, a view at x=700, a popup 400 pixels wide and 2dp of 6 pixels give 700-400+6 =
        // 306. Negative values are clamped to 0 so the popup stays on screen.
        int xOffset = wrapperPosition[0] - actionViewWidth + actionViewPadding;
        int yOffset = wrapperPosition[1];
        xOffset = xOffset < 0 ? 0 : xOffset;
        yOffset = yOffset < 0 ? 0 : yOffset;
        
        if (mPopupAnimation == null) {
            mPopupAnimation = AnimationUtils.loadAnimation(this,
                    R.anim.dislike_pop_slide_in);
        }
        
        window.showAtLocation(view, Gravity.NO_GRAVITY, xOffset, yOffset);
        if (mPopupAnimation != null) {
            actionView.startAnimation(mPopupAnimation);
        }
        
        // selectedComment is set only after the popup is shown, and the popup listeners read it
        // when tapped.
        mPopupWindowRef = new WeakReference<PopupWindow>(window);
        selectedComment = (Comment) comment;

    }
    
    /**
     * Selects the comment and goes straight to reposting, with no popup.
     */
    @Override
    public void onCommentClick(CommentItem comment) {
        if (!isViewValid() || comment == null) {
            return;
        }
        selectedComment = (Comment) comment;
        onRepostClick();
    }

    /**
     * Sets app before building the DiggActionManager. One manager instance is shared by the
     * presenter, the essay votes and the comment votes.
     */
    @Override
    protected void initDependencies() {
        super.initDependencies();
        app = ArticleAppData.getInstance();
        mDiggActionManager = new DiggActionManager(this, app, null, null);
        mPresenter = new DetailPresenter(this, ItemType.ESSAY, handler,
                mDiggActionManager, "essay_detail");
        mPresenter.initialize();
    }

    /**
     * The essay header is added first, so it sits above the header that holds the votes, comment
     * tabs and sofa view.
     */
    @Override
    public void setupHeader() {
        commentList.addHeaderView(mFirstHeaderView);
        commentList.addHeaderView(mSecondHeaderView);
    }

    /**
     * The tab position is not used; it only reapplies the text size and redraws the comment rows.
     */
    public void selectCommentTab(int position) {
        applyTextSize();
        adapter.notifyDataSetChanged();
    }
    
    /**
     * Font preferences outside 0..3 fall back to 0 before indexing TEXT_SIZES. For example, a
     * stored 5 uses TEXT_SIZES[0], and a stored 2 uses TEXT_SIZES[2].
     */
    private void applyTextSize() {
        final int savedTextSize = app.getFontSizePref();
        int currentTextsizePref;
        if (savedTextSize < 0 || savedTextSize > 3) {
            currentTextsizePref = 0;
        } else {
            currentTextsizePref = savedTextSize;
        }
        int fontsize = TextSizeConfig.TEXT_SIZES[currentTextsizePref]; 
        mEssayHeaderPresenter.textView.setTextSize(fontsize);
    }

    /**
     * Recolours every view this class owns for the current mode. The mode is read once before the
     * superclass update and used for all resource lookups.
     */
    @Override
    protected void onNightModeChanged() {
        boolean night = app.isNightModeToggled();
        super.onNightModeChanged();
        
        rootView.setBackgroundResource
        (com.ss.android.sdk.app.ThemeResolver.getResId(R.color.detail_activity_bg_color,night));
        Resources res = getResources();

        mMoreTitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.ss.android.sdk.app.ThemeResolver.getResId(
                R.drawable.btn_more_title_detail,night), 0);
        ViewUtils.setBackground(mToolBar, com.ss.android.sdk.app.ThemeResolver.getResId(R.drawable.detail_tool_bar_bg,night));
        ViewUtils.setBackground(mCommentCountView, com.ss.android.sdk.app.ThemeResolver.getResId(R.drawable.main_tab_badge_bg,night));
        mCommentCountView.setTextColor(res.getColor(ThemeResolver.getResId(R.color.action_comment_text,night)));
        mWriteCommentView.setTextColor(res.getColorStateList(ThemeResolver.getResId(R.color.detail_action_write_comment_text,night)));
        ViewUtils.setBackground(mWriteCommentView, ThemeResolver.getResId(R.drawable.bg_detail_comment_btn,night));
        mViewCommentButton.setImageResource(ThemeResolver.getResId(R.drawable.ic_action_comment,night));
        mFavorButton.setNightMode(night);
        mRepostButton.setImageResource(ThemeResolver.getResId(R.drawable.ic_action_repost,night));
        int bg_detail_action_like = ThemeResolver.getResId(R.drawable.bg_detail_action_like,night);
        mDiggView.setBackgroundResource(bg_detail_action_like);
        mBuryView.setBackgroundResource(bg_detail_action_like);
        getResources().getColorStateList
                (ThemeResolver.getResId(R.color.detail_action_count_text,night));
        mDiggLayout.applyTheme(night);
        mBuryLayout.applyTheme(night);
        ColorFilter cf = ArticleAppData.getMobileRegexPairs();

        // The colour filter dims the essay picture only in night mode; day mode removes it.
        mEssayHeaderPresenter.imageView.setColorFilter(night ? cf : null);
        ViewUtils.setBackground(mFirstHeaderView,
                ThemeResolver.getResId(R.color.view_bg_color,night));
        mEssayHeaderPresenter.textView.setTextColor(res.getColor
                (ThemeResolver.getResId(R.color.essay_content,night)));
        ViewUtils.setBackground(mEssayHeaderPresenter.cropMarkView,
                ThemeResolver.getResId(R.drawable.crop_mark, night));
        
        int essayDetailbg = ThemeResolver.getResId(R.color.detail_activity_bg_color, night);
        mEssayHeaderPresenter.textView.setBackgroundResource(essayDetailbg);
        mEssayHeaderPresenter.contentLayout.setBackgroundResource(essayDetailbg);
        
        mSecondHeaderView.setBackgroundResource(essayDetailbg);
        ViewUtils.setBackground(mEssayHeaderPresenter.imageView,
                ThemeResolver.getResId(R.drawable.image_holder_listpage, night));
        commentList.setBackgroundResource
                (com.ss.android.sdk.app.ThemeResolver.getResId(R.color.article_detail_color, night));
        if (mSofaImageView != null) {
            mSofaImageView.setImageResource(com.ss.android.sdk.app.ThemeResolver.getResId(
                    R.drawable.soft_details, night));
        }
        if (mSofaTextView != null) {
            mSofaTextView.setTextColor(res.getColorStateList(ThemeResolver.getResId(R.color.sofa_view_hint, night)));
            ViewUtils.setBackground(mSofaTextView, ThemeResolver.getResId(R.drawable.sofa_layout_text_bg, night));
        }
        commentTitleText.setTextColor(ThemeResolver.getColor(mContext, R.color.ssxinzi2, night));
        commentModeLayout.setBackgroundResource(ThemeResolver.getResId(R.drawable.detail_comment_mode_bg, night));
        commentModeHot.setTextColor(ThemeResolver.getColor(mContext, R.color.detail_comment_mode_text, night));
        commentModeDivider.setBackgroundResource(ThemeResolver.getResId(R.color.ssxinxian1, night));
        commentModeTime.setTextColor(ThemeResolver.getColor(mContext, R.color.detail_comment_mode_text, night));
        commentTitleBottomLine.setBackgroundResource(ThemeResolver.getResId(R.drawable.comment_title_line_bg, night));
    }
    
    /**
     * After a new comment is published, it jumps to the first comment row and fetches the essay
     * again.
     */
    @Override
    public void onCommentPublished(final CommentItem comment) {
        super.onCommentPublished(comment);
        toggleCommentList(2);
        requestCommentLoad();
    }

    /**
     * Clearing selectedComment makes the dialog post a top-level comment, not a reply. Logged-out
     * users are sent to the login screen for a result instead.
     */
    @Override
    protected void onWriteCommentClick() {
        selectedComment = null;
        
        if (mArticle == null || destroyed) {
            return;
        }
        if (accountData.isLogin()) {
            logEvent("write_button");
            inputDialog.show(mArticle, null, 0);
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("use_swipe", useSwipe);
            intent.putExtra("use_anim", useAnim);
            startActivityForResult(intent, 12);
        }
    }
    
    /**
     * Releases the monitor, header presenter, image cache and both loaders. Each is null-checked,
     * because initialize can end early through finish.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mNetworkMonitor != null) {
            mNetworkMonitor.onDestroy();
        }
        if (mEssayHeaderPresenter != null) {
            mEssayHeaderPresenter.destroy();
        }
        if (mImageCache != null) {
            mImageCache.clear();
        }
        if (mImageLoader != null) {
            mImageLoader.destroy();
        }
        if (mCommentLoader != null) {
            mCommentLoader.destroy();
        }
    }

    /**
     * The presenter adds its menu only in debug builds. Otherwise the superclass decides.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (DEBUG_ENABLED && mPresenter != null) {
            mPresenter.createMenu(menu);
            super.onCreateOptionsMenu(menu);
            return true;
        } else {
            return super.onCreateOptionsMenu(menu);
        }
    }
    
    /**
     * Outside debug builds every item goes to the superclass. In debug builds the known ids run
     * tool bar actions or presenter reports, and unknown ids still fall through.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!DEBUG_ENABLED) {
            return super.onOptionsItemSelected(item);
        }
        Article2 article = mArticle;
        int itemId = item.getItemId();
        if (itemId == R.id.menu_write) {
            onWriteCommentClick();
        } else if (itemId == R.id.menu_comment) {
            toggleCommentsView();
        } else if (itemId == R.id.menu_repost) {
            if (article != null) {
                mShareHelper.share(article);
            }
        } else if (itemId == R.id.menu_dislike) {
            if (mPresenter != null) {
                mPresenter.dislike();
            }
        } else if (itemId == R.id.menu_report) {
            if (mPresenter != null) {
                mPresenter.report(getArticle(), null);
            }
        } else if (itemId == R.id.menu_garbage) {
            if (mPresenter != null) {
                mPresenter.reportGarbage();
            }
        } else if (itemId == R.id.menu_favor) {
            toggleFavor();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
    
    /**
     * In debug builds, preparing the menu hides the bottom tool bar and the presenter's action
     * bar.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);

        if (DEBUG_ENABLED && mPresenter != null && mArticle != null) {
            hideToolbar();
            return true;
        }
        return result;
    }
    
    /**
     * The network type may have changed while paused, so the image load policy is recomputed
     * before the loaders resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mNetworkMonitor != null) {
            mNetworkMonitor.onResume();
        }
        updateImageLoadPolicy();
        if (mCommentLoader != null) {
            mCommentLoader.resume();
        }
        if (mImageLoader != null) {
            mImageLoader.resume();
        }
    }
    
    /**
     * Pauses the essay fetch and stops image loading while hidden. onResume restarts both.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mCommentLoader != null) {
            mCommentLoader.pause();
        }
        if (mImageLoader != null) {
            mImageLoader.stop();
        }
    }
    
    /**
     * Mode 1 flips the list between its top and position 1.
     */
    public void toggleCommentsView() {
        toggleCommentList(1);
    }

    public void hideToolbar() {
        if (mPresenter != null) {
            mPresenter.hideActionBar();
        }
        mToolBar.setVisibility(View.GONE);
    }
    
    /**
     * The presenter gets first chance at each message, and only unhandled ones reach the
     * superclass.
     */
    @Override
    public void handleMessage(Message msg) {
        if (mPresenter != null && mPresenter.handleMessage(msg)) {
            return;
        }
        super.handleMessage(msg);
    }
    
    public Article2 getArticle() {
        return mArticle;
    }
    
    /**
     * Cases: Wi-Fi or no connection gives ALWAYS. Another network type with load preference 2
     * gives NEVER, and with any other preference gives ALWAYS. Without a network monitor the
     * loader's policy is left unchanged.
     */
    private void updateImageLoadPolicy() {
        if (mNetworkMonitor != null) {
            NetworkUtils.NetworkType networkType = mNetworkMonitor.getNetworkType();
            int mode = app.getLoadImagePref();
            LoadImagePolicy selectedPolicy = LoadImagePolicy.ALWAYS;
            // only a mobile connection honours the "never load images" preference
            if (networkType != NetworkUtils.NetworkType.NONE
                    && networkType != NetworkUtils.NetworkType.WIFI
                    && mode == 2) {
                selectedPolicy = LoadImagePolicy.NEVER;
            }
            if (mImageLoader != null) {
                mImageLoader.setLoadImagePolicy(selectedPolicy);
            }
        }
    }
    
    /**
     * The essay takes one vote. If the user already dugg or buried it, the labels are redrawn and
     * a hint is shown instead. The button animation plays only when enabled and when the inherited
     * diggAnimationView exists.
     */
    void performDiggOrBury(boolean isDigg) {
        Article2 article = mArticle;
        if (article == null) {
            return;
        }
        if (article.userDigg) {
            refreshDiggState();
            showTip(R.drawable.close_popup_textpage, R.string.ss_hint_digg);
            return;
        }
        if (article.userBury) {
            refreshDiggState();
            showTip(R.drawable.close_popup_textpage, R.string.ss_hint_bury);
            return;
        }
        if (isDigg) {
            if (app.isDiggAnimationEnabled() && diggAnimationView != null) {
                mDiggLayout.onDiggClick(mDiggView,0f,3f);
            }
            EventLogger.onEvent(this, "xiangping", "digg");
        } else {
            if (app.isDiggAnimationEnabled() && diggAnimationView != null) {
                mBuryLayout.onDiggClick(mBuryView,0f, 3f);
            }
            EventLogger.onEvent(this, "xiangping", "bury");
        }
        // Comment id 0 marks the vote as being for the essay itself, not a comment.
        sendDiggOrBury(article,0,isDigg);
        refreshDiggState();
    }
    
    /**
     * Updates the flag and count locally before sending, so the labels change at once. The local
     * change is kept even when no DiggActionManager exists.
     */
    private void sendDiggOrBury(ArticleItem item, long commentId, boolean isDigg) {
        if (isDigg) {
            item.userDigg = true;
            item.diggCount++;
        } else {
            item.userBury = true;
            item.buryCount++;
        }
        int action = isDigg ? 1 : 2;
        if (mDiggActionManager != null) {
            mDiggActionManager.sendAction(action, item, commentId);
        }
    }
    
    /**
     * @param mode 1 toggles between the top and the comments, 2 jumps to the comments
     */
    private void toggleCommentList(int mode) {
        // Does nothing once the activity is invalid. The local position only feeds
        // mCommentScrollPosition.
        if (isActivityInvalid()) {
            return;
        }
        int position = 0;
        int headerViewCount = commentList.getHeaderViewsCount();
        // Mode 1: 0 becomes 1, and any non-zero value becomes 0. Mode 2 selects the first row
        // after the headers; with two headers that is 2. Other modes keep the last position.
        switch (mode) {
        case 1: //select 0/1 item
            position = mCommentScrollPosition != 0 ? 0 
                    : 1;
            mCommentScrollPosition = position;
            break;
        case 2:
            position = 0;
            mCommentScrollPosition = position + headerViewCount;
            break;
        default :break;
        }
        // Errors while redrawing or selecting are ignored, so a failed scroll leaves the list
        // where it was.
        try {
            adapter.notifyDataSetChanged();
            commentList.setSelection(mCommentScrollPosition);
            // Any position above zero is logged as opening the comments, and zero as closing them.
            EventLogger.onEvent(mContext, "detail", mCommentScrollPosition > 0 ? "handle_open_drawer" : "handle_close_drawer");
        } catch (Exception e) {}
    }

    
    /**
     * After the superclass handles the loaded comments, a pending view_comments request scrolls
     * once using mode 1.
     */
    @Override
    public void onCommentLoaded(boolean success,
            CommentRequest request) {
        if (isActivityInvalid()) {
            return;
        }
        super.onCommentLoaded(success, request);
        
        scrollToCommentsIfPending(1);
    }
    
    /**
     * Clears the flag before scrolling, so later comment loads never move the list again.
     */
    private void scrollToCommentsIfPending(int mode) {
        if (mOpenCommentsOnLoad) {
            mOpenCommentsOnLoad = false;
            toggleCommentList(mode);
        }
    }

    /**
     * Reads the old mArticle's count before merging into it. The badge shows the larger of the two
     * counts, so a reload never lowers the number already shown.
     */
    private void setArticle(Article2 article) {
        if (article == null) {
            return;
        }
        // For example, if 12 comments were shown and the loaded copy reports 5, the badge keeps
        // 12.
        mCommentCountView.setText(String.valueOf(Math.max(mArticle.commentCount, article.commentCount)));
        
        // The loaded essay fills only the content and vote fields, so they are copied into the
        // current article, which keeps its other state.
        Article2 current = mArticle;
        current.content = article.content;
        current.largeImage = article.largeImage;
        current.diggCount = article.diggCount;
        current.buryCount = article.buryCount;
        current.userDigg = article.userDigg;
        current.userBury = article.userBury;
        current.banComment = article.banComment;
        // From here on, mArticle is the same object as before, now holding the merged fields.
        article = current;
        this.mArticle = article;
        if (mEssayHeaderPresenter != null) {
            mEssayHeaderPresenter.bindArticle(article);
        }
        refreshDiggState();
        markArticleRead(article); // 文章读取记录
    }
    
    /**
     * Copies the essay's vote flags and counts onto the two vote buttons. This runs after every
     * local vote and every merge.
     */
    private void refreshDiggState() {
        Article2 article = mArticle;
        if (article == null) {
            return;
        }
        mDiggLayout.setSelected(article.userDigg);
        mBuryLayout.setSelected(article.userBury);
        mDiggLayout.setText(String.valueOf(article.diggCount));
        mBuryLayout.setText(String.valueOf(article.buryCount));
    }

    /**
     * Removes the comment from the cached comments and, on success, rebinds the adapter to the
     * current tab's list. The update manager is told of the deletion either way, with group id 0
     * when no article is loaded.
     */
    final void deleteComment(CommentItem commentItem) {
        if (commentItem == null || commentCache == null) {
            return;
        }
        
        if (commentCache.removeComment(1, commentItem.id)) {
            adapter.setComments(commentCache.tabs[commentCache.currentTab].comments);
            adapter.notifyDataSetChanged();
        }
        
        long articleId = mArticle != null ? mArticle.groupId : 0;
        CommentUpdateManager.getInstance(this).onCommentDeleted(articleId, commentItem.id);
    }

    /**
     * Opens the share helper's preferences dialog for the loaded essay and logs the tap.
     */
    void openPreferences() {
        if (mArticle != null) {
            logEvent("preferences");
            if (mShareHelper != null) {
                mShareHelper.showPreferencesDialog(mArticle);
            }
        }
    }

    /**
     * The share helper flips the favorite, then the button mirrors article.userFavorite, so it
     * shows the result rather than assuming the flip worked.
     */
    final void toggleFavor() {
        Article2 article = mArticle;
        if (article != null) {
            mShareHelper.toggleFavor(article, true);
            mFavorButton.setSelected(article.userFavorite);
            if (DEBUG_ENABLED && mPresenter != null) {
                mPresenter.onFavorChanged();
            }
        }
    }
    
    /**
     * Fetches the essay itself through mCommentLoader, keyed by its group id and item type. Calls
     * made before the loader exists are ignored.
     */
    private void requestCommentLoad() {
        if (mCommentLoader == null) {
            return;
        }
        Article2 article = mArticle;
        mCommentLoader.load(Long.valueOf(article.groupId), article.itemType, null, null);
    }

    /**
     * Shows the delete confirmation only when the update manager allows deleting comments by this
     * comment's author. Confirming calls deleteComment.
     */
    @Override
    public void confirmDeleteComment(final CommentItem comment) {
        if (comment != null) {
            CommentUpdateManager updateManager = CommentUpdateManager.getInstance(this);
            if (updateManager.canDelete(comment.userId)) {
                updateManager.showDeleteDialog(this, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteComment(comment);
                    }
                });
            }
        }
    }
}
