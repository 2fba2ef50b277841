/*
 * Builds a share-and-actions dialog that shows two horizontal rows of icons, the first for share
 * channels and the second for extra actions. The constructor reads which channels are enabled and
 * the control flags. onCreate sizes the window, finds the views and creates the image loader, then
 * calls populateLists. populateLists picks action lists for the display mode, filters them through
 * isActionVisible into ShareItems, and binds each row with spacing computed from the screen width.
 * Icon taps go through onActionClick to the caller's listener and close the dialog unless
 * markHandled was called, and dismiss logs a cancel event when no action was handled.
 */
package com.ss.android.article.base.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.app.image.AppImageLoader;
import com.ss.android.article.base.feature.article.Article;
import com.ss.android.article.base.feature.article.ArticleInfo;
import com.ss.android.article.base.feature.share.ShareAdapter;
import com.ss.android.article.base.feature.share.ShareConfig;
import com.ss.android.article.base.utils.CountFormatter;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.DisplayUtil;
import com.ss.android.common.util.ImageCache;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.newmedia.AvatarLoader;
import com.ss.android.sdk.prefs.SdkPrefs;
import com.ss.android.sdk.app.ThemeResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import org.json.JSONObject;

/**
 * The dialog passes itself as the ActionClickListener to every ShareAdapter it creates, so each
 * icon tap enters onActionClick here before it reaches the caller's listener.
 */
public class BaseActionDialog extends AppDialog implements ActionClickListener{

    /**
     * The four durations are read only when dismiss logs a cancel event; sourceType picks which of
     * them are sent, and any that were never set stay 0.
     */
    private long durationA;
    private long durationB;
    private long durationC;
    private long durationD;
    /**
     * Theme last applied through applyTheme; it starts false, and refreshNightMode compares it
     * against the app-wide setting.
     */
    private boolean nightMode;
    protected RecyclerView firstRecycler;
    protected RecyclerView secondRecycler;
    protected View contentDivider;
    protected View divider;
    protected ActionClickListener itemClickListener;
    /**
     * Supplies the digg and bury counts and states for the digup and digdown items; while it is
     * null those items show 0 and are unchecked.
     */
    private Article article;

    private ImageCache imageCache;

    /**
     * Drives both the visibility filter in isActionVisible and the choice of durations in the
     * cancel log.
     */
    private int sourceType;
    private JSONObject logExtra;


    private String eventTag;
    /**
     * Set once a click reaches the caller's listener; while it is false, dismiss logs a cancel
     * event.
     */
    protected boolean handled = false;

    /**
     * Set by markHandled and cleared after every click, so it keeps the dialog open only for the
     * click during which it was set.
     */
    private boolean keepOpen;

    /**
     * qq and qzone come from SdkPrefs and the two alipay switches from ShareConfig; all four are
     * read once in the constructor.
     */
    private boolean qqEnabled;
    private boolean qzoneEnabled;
    private boolean alipayEnabled;
    private boolean alishqEnabled;

    /**
     * Width used for icon spacing: the display width, or the fixed dialog width on large screens;
     * it stays 0 until onCreate runs.
     */
    private int screenWidth;
    protected Resources resources;

    /**
     * isActionVisible and buildShareItems test actions by ordinal (update 0, qq 3, text 11, pgc
     * 12, display 15, report 16, alipay 18, digup 33). Inserting, removing or reordering constants
     * therefore changes which actions those checks apply to.
     */
    public enum Action {
        update(R.string.action_my_update, R.drawable.topic_allshare_icon_new),
    	wxtimeline(R.string.action_weixin_timeline, R.drawable.weixinpyq_allshare),
        wx(R.string.action_weixin_share,R.drawable.weixin_allshare),
        qq(R.string.action_qq_share, R.drawable.qq_allshare),
        qzone(R.string.action_qzone_share, R.drawable.qqkj_allshare),
        weibo(R.string.action_weibo_share, R.drawable.sina_allshare),
        txwb(R.string.action_tecent_share,R.drawable.qqwb_allshare),
        @Deprecated
        renren(R.string.action_renren_share, R.drawable.renren_allshare),
        message(R.string.action_message_share, R.drawable.message_allshare),
        mail(R.string.action_mail_share, R.drawable.mail_allshare),
        link(R.string.action_system_share,R.drawable.link_allshare),
        text(R.string.action_html_share, R.drawable.text_allshare),
        pgc(R.string.action_view_pgc,0),
        favor(R.string.action_favor,R.drawable.favor_allshare),
        theme(R.string.action_night_mode,R.drawable.theme_allshare),
        display(R.string.action_font_setting,R.drawable.type_allshare_normal),
        report(R.string.action_report,R.drawable.report_allshare),
        copy_link(R.string.action_copy_url,R.drawable.link_allshare),
        alipay(R.string.action_alipay_share,R.drawable.alipay_allshare),
        alishq(R.string.action_alishq_share, R.drawable.alipaytimeline_allshare),
        follow_user(R.string.follow_user,R.drawable.follow_allshare), // 关注
        unfollow_user(R.string.unfollow_user,R.drawable.follow_allshare_selected), // 已关注
        block_user(R.string.block_user, R.drawable.shield_allshare), // 屏蔽
        unblock_user(R.string.cancel_block_user, R.drawable.shield_allshare_selected), // 取消屏蔽

        delete_self_post(R.string.thread_set_delete,R.drawable.delete_allshare), // 删除

        thread_set_rate(R.string.thread_set_rate,R.drawable.hot_allshare), // 加精
        thread_cancel_rate(R.string.thread_cancel_rate, R.drawable.hot_allshare_selected), // 取消加精
        thread_set_star(R.string.thread_set_star, R.drawable.boutique_allshare), // 加精
        thread_cancel_star(R.string.thread_cancel_star, R.drawable.boutique_allshare_selected), // 取消加精
        thread_set_top(R.string.thread_set_top, R.drawable.stick_allshare), // 置顶
        thread_cancel_top(R.string.thread_cancel_top, R.drawable.stick_allshare_seleced), // 取消置顶

        thread_delete(R.string.thread_set_delete,R.drawable.delete_allshare), // 删除
        digdown(0,R.drawable.digdown_allshare), // 踩
        digup(0,R.drawable.digup_allshare); // 赞

        /**
         * These fields are public, mutable and shared by every dialog, as initDefaultText shows.
         * digdown and digup carry a text id of 0 and get their labels in buildShareItems, and pgc
         * carries no icon.
         */
        public int iconId;
        public int textId;

        private Action(int textId, int iconId) {
            this.textId = textId;
            this.iconId = iconId;
        }

        /**
         * Maps an ordinal back to its constant, or returns null when the index is negative or not
         * below the 34 constants. For example, indexOf(3) is qq and indexOf(34) is null.
         */
        public static Action indexOf(int index) {
            Action[] actions = values();
            if (actions == null || index < 0 || index >= actions.length) {
                return null;
            } else {
                return actions[index];
            }
        }
    }
    
    /**
     * One icon cell. actionIndex is the Action ordinal, and text, checked and tag are filled per
     * action in buildShareItems, where tag carries the ArticleInfo for pgc.
     */
    public static class ShareItem {
        public int actionIndex;
        public int iconId;
        public int textId;
        public String text;
        public boolean checked;
        public Object tag;
    }
    
    /**
     * setupActionsByMode assigns lists only for DETAIL_MENU, SHARE, SHARE_VIDEO_DETAIL,
     * DETAIL_ALL, the three VIDEO_MORE modes and UPDATE_SHARE; every other mode leaves the lists
     * unchanged.
     */
    public static enum DisplayMode {
    	DETAIL_MENU,
    	SHARE,
    	SHARE_VIDEO_DETAIL,
    	DETAIL_ALL,
    	VIDEO_MORE,
    	VIDEO_MORE_NO_PGC,
    	POST_MENU,
    	POST_SHARE, //帖子分享页
    	FORUM_SHARE, // 版块分享页
    	VIDEO_MORE_WITH_DIGG, // 含赞／踩
    	UPDATE_SHARE,
    	CONCERN_SHARE,
    	ANSWER_SHARE,
    	ANSWER_LIST_SHARE,
    }
    
    /**
     * hasWeixin, hasHtmlShare and hasReport are copied into fields. hasFavor and hasDisplaySetting
     * are read from the set on each build, and disableAlipay is checked only in the constructor.
     */
    public static enum CtrlFlag {
        hasFavor, hasWeixin, hasHtmlShare, hasReport, hasDisplaySetting, disableAlipay;
    }
    
    public ArticleAppData appConfig;

    /**
     * With a null flag set, the cached has* fields stay false, so the text and report actions are
     * filtered out.
     */
    public BaseActionDialog(Activity context, ActionClickListener itemClickListener, int sourceType, String eventTag, DisplayMode displayMode
            , EnumSet<CtrlFlag> ctrlFlags) {
        super(context, R.style.detail_more_dlg);
        qqEnabled = SdkPrefs.isQqEnabled(context);
        qzoneEnabled = SdkPrefs.isQzoneEnabled(context);
        ShareConfig shareConfig = new ShareConfig(context);
        alipayEnabled = shareConfig.isAlipayEnabled(false);
        alishqEnabled = shareConfig.isAlishqEnabled();
        activity = context;
        resources = activity.getResources();

        appConfig = ArticleAppData.getInstance();

        this.itemClickListener = itemClickListener;
        
        this.sourceType = sourceType;
        this.eventTag = eventTag;
        this.displayMode = displayMode;
        // Runs before ctrlFlags is stored, so an override cannot depend on the flags.
        initDefaultText();

        this.ctrlFlags = ctrlFlags;

        if(ctrlFlags!=null){
        hasWeixin = ctrlFlags.contains(CtrlFlag.hasWeixin);
        hasHtmlShare = ctrlFlags.contains(CtrlFlag.hasHtmlShare);
        hasReport = ctrlFlags.contains(CtrlFlag.hasReport);
        // Overrides ShareConfig for both alipay actions; updateFlags does not re-check this flag,
        // so the override lasts for the dialog's lifetime.
        if (ctrlFlags.contains(CtrlFlag.disableAlipay)) {
            alipayEnabled = false;
            alishqEnabled = false;
        }
        }
    }

    /**
     * An action is shown only if every clause passes. It must be a valid ordinal; display (15) is
     * hidden when the hasDisplaySetting flag is present; text (11) needs hasHtmlShare; report (16)
     * needs hasReport; and qq (3), qzone (4), alipay (18) and alishq (19) each need their enabled
     * switch.
     */
    private boolean isActionVisible(int i) {

        // The remaining clauses work as follows. forceMode admits only ordinals 1 to 5. sourceType
        // 201 drops theme (14) and text (11). Types 202, 203, 204, 209 and 210 admit only ordinals
        // 0 to 5. update (0) appears only for types 203, 204 and 207, and pgc (12) needs
        // extraInfo. For example, qq under sourceType 209 passes only if qqEnabled is true.
        return i >= 0 && i < Action.values().length && (ctrlFlags == null || !ctrlFlags.contains(CtrlFlag.hasDisplaySetting) || i != 15)
                    && ((hasHtmlShare || i != 11)&& (hasReport || i != 16) && (qqEnabled || i != 3) && (qzoneEnabled|| i != 4)
                    && (alipayEnabled || i != 18) && (alishqEnabled || i != 19)
                    && (!forceMode || i == 2 || i == 1 || i == 3 || i == 4 || i == 5)
                    && (sourceType != 201 || (i != 14 && i != 11))
                    && ((sourceType != 202 && sourceType !=203 && sourceType != 204 && sourceType != 209 && sourceType != 210) || (i == 2 || i == 1 || i == 3 || i == 4 || i == 0 || i==5))
                    && (sourceType == 207 || sourceType == 203 || (sourceType == 204) || (i != 0)) && (i != 12 || extraInfo != null));
    }
    
    /*
     * When force mode is on, only the main share actions are shown.
     */
    private static boolean forceMode = false;
    /**
     * Static, so the setting applies to every dialog built afterwards until it is reset; it takes
     * effect at the next populateLists or updateFlags call, because the filter reads it each time.
     */
    public static void setForceMode(boolean isForce) {
        forceMode = isForce;
    }

    /**
     * Source types 200, 201 and 208 send durationA, 203 and 204 send durationC, 205 sends
     * durationD, and any other type sends 0.
     */
    private long getPrimaryDuration() {
        long duration = 0;
        switch(sourceType) {
        case 200:
        case 201:
        case 208:
            duration = durationA;
            break;
        case 203:
        case 204:
            duration = durationC;
            break;
        case 205:
            duration = durationD;
            break;
        }
        return duration;
    }

    /**
     * Only source types 200, 201 and 208 send a second duration (durationB); every other type
     * sends 0.
     */
    private long getSecondaryDuration() {
        long duration = 0;
        switch(sourceType) {
        case 200:
        case 201:
        case 208:
            duration = durationB;
            break;
        }
        return duration;
    }
    
    /**
     * Returns null for a null or empty input list, but an empty list when every action is filtered
     * out; callers treat both as an empty row. Items keep the order of the input list.
     */
    protected List<ShareItem> buildShareItems(List<Action> allActions) {
        List<ShareItem> shares = null;

        if (allActions != null && !allActions.isEmpty()) {
            shares = new ArrayList<BaseActionDialog.ShareItem>();
            for (Action action : allActions) {
                int i = action.ordinal();
                if (!isActionVisible(i)) {
                    continue;
                }
                ShareItem item = new ShareItem();
                item.actionIndex = i;
                item.iconId = action.iconId;
                item.textId = action.textId;
                item.checked = false;
                item.tag = null;
                // pgc carries extraInfo as its tag, favor may flip to its checked state, and the
                // two digg actions get a counted label; all other actions keep their enum text and
                // icon.
                switch (i) {
                case 12: // pgc
                    item.tag = extraInfo;
                    break;
                case 13: // favor/unfavor
                    // hasFavor marks content as already favored, so the label switches to the
                    // unfavor string and the item is shown checked.
                    if (ctrlFlags != null && ctrlFlags.contains(CtrlFlag.hasFavor)) {
                        item.textId = R.string.action_mz_unfavor;
                        item.checked = true;
                    }
                    break;
                default:
                    if (Action.digdown.ordinal() == i) {
                        item.textId = 0;
                        // The label is the bury format string filled with the formatted count, or
                        // with 0 when no article was set; checked mirrors the article's buried
                        // state.
                        item.text = activity.getString(R.string.ss_bury_ok_fmt, article == null ? 0 : CountFormatter.format(article.buryCount));
                        item.checked = article == null ? false : article.isBuried;
                        break;
                    }
                    
                    if (Action.digup.ordinal() == i) {
                        item.textId = 0;
                        // Same as digdown but with the digg count and digged state.
                        item.text = activity.getString(R.string.ss_digg_ok_fmt, article == null ? 0 : CountFormatter.format(article.diggCount));
                        item.checked = article == null ? false : article.isDigged;
                        break;
                    }
                }
                shares.add(item);
            }
        }
        
        return shares;
    }
    
    /**
     * Depends on onCreate having set cancelButton, screenWidth and imageLoader first, because
     * setupActionsByMode and setupRecycler read them.
     */
    protected void populateLists() {
        setupActionsByMode();
        List<ShareItem> firstShares = buildShareItems(primaryActions);
        setupRecycler(firstRecycler, firstShares, false, false);
        List<ShareItem> secondShares = buildShareItems(secondaryActions);
        // The second row is laid out as scrollable when the first row has more than four icons,
        // and centered as the last row when the first row is empty.
        setupRecycler(secondRecycler, secondShares, firstShares != null && firstShares.size() > 4,
                firstShares == null || firstShares.isEmpty());
        // The divider between rows is hidden when either row is empty; populateLists never makes
        // it visible again.
        if (firstShares == null || firstShares.isEmpty() || secondShares == null || secondShares.isEmpty()) {
        	ViewUtils.setVisibility(contentDivider, View.GONE);
        }
    }

    public void setDurationA(long time) {
        durationA = time;
    }

    /**
     * Adds horizontal padding around each icon: the edge gap before the first icon and after the
     * last one, and the normal gap after every other icon.
     */
    private class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int gap;
        private int edgeGap;

        public SpacingDecoration(int gap, int edgeGap) {
            this.gap = gap;
            this.edgeGap = edgeGap;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                RecyclerView.State state) {
            Object obj = view.getTag();
            // Views whose tag is not a ShareViewHolder get no offsets at all.
            if (!(obj instanceof ShareAdapter.ShareViewHolder)) {
                return;
            }
            final ShareAdapter.ShareViewHolder holder = (ShareAdapter.ShareViewHolder) obj;
            // With three icons, position 0 gets a left edge gap and a right gap, position 1 a
            // right gap, and position 2 a right edge gap. A single icon gets the edge gap on both
            // sides.
            final int position = holder.getPosition();
            if (position == 0) {
                outRect.left = edgeGap;
            }

            if (position == state.getItemCount() - 1) {
                outRect.right = edgeGap;
            } else {
                outRect.right = gap;
            }
        }
    }

    /**
     * Utility class which prevents the RecyclerView form measuring more than the range of items shown, enables
     * wrap_content option
     */
    public class ShareLayoutManager extends LinearLayoutManager {
        /**
         * Single-slot buffer that measureChild writes the child height into, reused across
         * measures.
         */
        private int[] tempHeights = new int[1];
        public ShareLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        /**
         * Measures one child against the parent's padding, stores its height plus vertical margins
         * in measuredDimension[0], and returns the view to the recycler.
         */
        private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec,
                int heightSpec, int[] measuredDimension) {
            View view = recycler.getViewForPosition(position);
            if (view != null) {
                RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
                int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                        getPaddingLeft() + getPaddingRight(), p.width);
                int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                        getPaddingTop() + getPaddingBottom(), p.height);
                view.measure(childWidthSpec, childHeightSpec);
                measuredDimension[0] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
                recycler.recycleView(view);
            }
        }

        /**
         * Lets the row wrap its content vertically. Width takes the given size for EXACTLY and
         * AT_MOST and the minimum width otherwise, and an empty adapter falls back to the default
         * measure.
         */
        @Override
        public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec,
                int heightSpec) {
            int itemCount = state.getItemCount();
            // Only the first child is measured, so the row height is taken from that one icon
            // cell.
            itemCount = Math.min(itemCount, 1);
            if (itemCount < 1) {
                super.onMeasure(recycler, state, widthSpec, heightSpec);
                return;
            }

            int widthMode = MeasureSpec.getMode(widthSpec);
            int heightMode = MeasureSpec.getMode(heightSpec);
            int widthSize = MeasureSpec.getSize(widthSpec);
            int heightSize = MeasureSpec.getSize(heightSpec);
            int width = 0;
            int height = 0;
            for (int i = 0; i < itemCount; i++) {
                measureChild(recycler, i, MeasureSpec.makeMeasureSpec(i, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(i, MeasureSpec.UNSPECIFIED), tempHeights);
                height = tempHeights[0];
            }

            switch (widthMode) {
                case MeasureSpec.EXACTLY:
                case MeasureSpec.AT_MOST:
                    width = widthSize;
                    break;
                default:
                    width = getMinimumWidth();
                    break;
            }

            // Only an exact height from the parent wins; under AT_MOST or UNSPECIFIED the row
            // takes the first child's height.
            switch (heightMode) {
                case MeasureSpec.EXACTLY:
                    height = heightSize;
                    break;
            }
            setMeasuredDimension(width, height);
        }
    }

    /**
     * Installs a new layout manager and adapter on each call. An empty or null list hides the row
     * but still swaps the layout manager, and the row is made visible again when items return.
     */
    protected void setupRecycler(RecyclerView recycler, List<ShareItem> shares, boolean scrollable,
            boolean isLast) {
        if (recycler == null) {
            return;
        }
        recycler.setLayoutManager(new ShareLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        recycler.setHasFixedSize(true);

        if (shares == null || shares.isEmpty()) {
            ViewUtils.setVisibility(recycler, View.GONE);
            return;
        }

        ViewUtils.setVisibility(recycler, View.VISIBLE);
        ShareAdapter adapter = new ShareAdapter(activity, shares, this, imageLoader);
        recycler.setAdapter(adapter);

        int numIcons = shares.size();
        int gap;
        int edgeGap;
        // The last row centers its icons. For example, with screenWidth 1080, icon 120, space 30
        // and 3 icons, edgeGap = (1080 − 360 − 60) / 2 = 330.
        if (isLast) {
            gap = resources.getDimensionPixelOffset(R.dimen.share_icon_space);
            edgeGap = (screenWidth - resources.getDimensionPixelOffset(R.dimen.share_icon_height) * numIcons -
                    (numIcons - 1) * gap) / 2;
        } else {
            // A scrollable row spaces four icons across the width left after the right offset and
            // one padding, so a fifth icon starts partly off screen. For example, (1080 − 60 − 30
            // − 480) / 4 = 127 with integer division.
            if (scrollable || shares.size() > 4) {
                gap = (screenWidth - resources.getDimensionPixelOffset(R.dimen.share_right_offset)
                        - resources.getDimensionPixelOffset(R.dimen.share_dialog_padding)
                        - resources.getDimensionPixelOffset(R.dimen.share_icon_height) * 4) / 4;
            } else {
                // A row with up to four icons spreads four icon widths evenly between two
                // paddings. For example, (1080 − 60 − 480) / 3 = 180.
                gap = (screenWidth - resources.getDimensionPixelOffset(R.dimen.share_dialog_padding) * 2
                    - resources.getDimensionPixelOffset(R.dimen.share_icon_height) * 4) / 3;
            }
            edgeGap = resources.getDimensionPixelOffset(R.dimen.share_dialog_padding);
        }
        // When the computed gap is not positive, for example before onCreate sets screenWidth, no
        // decoration is added. Otherwise the row's previous decoration is removed first, so
        // repeated calls from updateFlags do not stack spacing.
        if (gap > 0 && edgeGap >= 0) {
            SpacingDecoration decor = new SpacingDecoration(gap, edgeGap);
            if (recycler == firstRecycler) {
                if (firstDecoration != null) {
                    firstRecycler.removeItemDecoration(firstDecoration);
                }
                firstDecoration = decor;
            } else if (recycler == secondRecycler) {
                if (secondDecoration != null) {
                    secondRecycler.removeItemDecoration(secondDecoration);
                }
                secondDecoration = decor;
            }
            recycler.addItemDecoration(decor);
        }
    }

    public void setDurationB(long time) {
    	durationB = time;
	}

	public void setDurationD(long time) {
        durationD = time;
	}
    
    private boolean hasWeixin;
    private boolean hasHtmlShare;
    private boolean hasReport;
    protected DisplayMode displayMode = DisplayMode.SHARE;
    protected List<Action> primaryActions;
    protected List<Action> secondaryActions;
    private EnumSet<CtrlFlag> ctrlFlags;
    private ArticleInfo extraInfo;


    protected RecyclerView.ItemDecoration firstDecoration;
    protected RecyclerView.ItemDecoration secondDecoration;
    
    /**
     * Writes into the shared enum constant, so an override in a subclass also changes the label
     * for every dialog built afterwards.
     */
    protected void initDefaultText() {
        Action.text.textId = R.string.action_html_share;
    }
    
    public void setArticle(Article article) {
        this.article = article;
    }

    public void setExtraInfo(ArticleInfo info) {
        this.extraInfo = info;
    }

    /**
     * Rebuilds both rows from the action lists chosen at creation, so it should run only after
     * onCreate. A null flag set keeps the previous has* values, and the contentDivider visibility
     * is left as it was.
     */
    public void updateFlags(EnumSet<CtrlFlag> ctrlFlags, boolean needRefreshFirst, boolean needRefreshSecond) {
        this.ctrlFlags = ctrlFlags;
        if(ctrlFlags != null){
            hasWeixin = ctrlFlags.contains(CtrlFlag.hasWeixin);
            hasHtmlShare = ctrlFlags.contains(CtrlFlag.hasHtmlShare);
            hasReport = ctrlFlags.contains(CtrlFlag.hasReport);
        }
        List<ShareItem> firstActions = buildShareItems(primaryActions);
        List<ShareItem> secondActions = buildShareItems(secondaryActions);
        if (needRefreshFirst) {
            setupRecycler(firstRecycler, firstActions, false, false);
        }
        if (needRefreshSecond) {
            setupRecycler(secondRecycler, secondActions,
                    firstActions != null && firstActions.size() > 4, firstActions == null || firstActions.isEmpty());
        }
    }

    public void setLogExtra(JSONObject log) {
        logExtra = log;
    }

    /**
     * Recolors the background, the cancel button and both dividers for the given mode, then asks
     * each row's ShareAdapter to refresh so the icons follow the theme too.
     */
    protected void applyTheme(boolean nightMode) {
        this.nightMode = nightMode;
        ViewUtils.setBackgroundColor(findViewById(R.id.detail_bg), resources, ThemeResolver.resolve(R.color.detail_more_bg, nightMode));

        cancelButton.setTextColor(resources.getColorStateList(ThemeResolver.resolve(R.color.zi1, nightMode)));
        ViewUtils.setBackground(cancelButton, ThemeResolver.resolve(R.drawable.action_dialog_cancel_btn_bg, nightMode));

        ViewUtils.setBackgroundColor(contentDivider, resources, ThemeResolver.resolve(R.color.ssxinxian1, nightMode));
        ViewUtils.setBackgroundColor(divider, resources, ThemeResolver.resolve(R.color.ssxinxian1, nightMode));

        if (firstRecycler != null) {
            RecyclerView.Adapter adapter = firstRecycler.getAdapter();
            if (adapter != null && adapter instanceof ShareAdapter) {
                ((ShareAdapter) adapter).refresh();
            }
        }
        if (secondRecycler != null) {
            RecyclerView.Adapter adapter = secondRecycler.getAdapter();
            if (adapter != null && adapter instanceof ShareAdapter) {
                ((ShareAdapter) adapter).refresh();
            }
        }
    }

    /**
     * A click is forwarded only while isActive() is true and a listener exists; otherwise the
     * result is false. The listener may call markHandled during its callback to keep the dialog
     * open, and keepOpen is cleared in both cases.
     */
    @Override
    public boolean onActionClick(ShareItem item, View view, BaseActionDialog actionDialog) {
        boolean result;
        if (isActive() && itemClickListener != null) {
            result = itemClickListener.onActionClick(item, view, this);
            handled = true;
            if (!keepOpen) {
                dismiss();
            }
        } else {
            result = false;
        }
        keepOpen = false;
        return result;
    }

    protected int getLayoutId() {
        return R.layout.base_action_dialog;
    }

    public void setDurationC(long time) {
        durationC = time;
	}

    /**
     * Also stops the image loader and clears the icon cache before the base dismiss, so loads
     * still in flight do not outlive the dialog.
     */
    @Override
    public void dismiss() {
        // closing without handling any action counts as a cancel
        if (!handled && activity != null && !StringUtils.isEmpty(eventTag)) {
            // The cancel event also needs an activity and a non-empty eventTag; its two durations
            // come from the sourceType mappings.
            EventLogger.onEvent(activity, eventTag, "share_cancel_button", getPrimaryDuration(),
                    getSecondaryDuration(), logExtra);
        }
        if (imageLoader != null) {
            imageLoader.stop();
        }
        if (imageCache != null) {
            imageCache.clear();
        }
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        setCanceledOnTouchOutside(true);

        int maxWidth = resources.getDimensionPixelSize(R.dimen.share_dialog_width);
        int minHeight = resources.getDimensionPixelSize(R.dimen.share_dialog_height);

        Display display = getWindow().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        DisplayUtil.getDisplaySize(display, size);
        screenWidth = size.x;

        Window window = getWindow();
        // On a large screen that exceeds both dialog dimensions, the window gets a fixed width and
        // is centered, and screenWidth shrinks to that width so the icon spacing fits the dialog.
        if (size.x > maxWidth && size.y > minHeight && ArticleAppData.isLargeScreen(activity, size.x, size.y)) {
            window.setLayout(maxWidth, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            screenWidth = maxWidth;
        } else {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }

        // Reads the gravity back from the window attributes, so the slide animation is used only
        // for the bottom-anchored layout.
        if (window.getAttributes().gravity == Gravity.BOTTOM) {
            window.setWindowAnimations(R.style.bottom_dialog_animation);
        }

        cancelButton = (TextView) findViewById(R.id.cancel_btn);
        firstRecycler = (RecyclerView) findViewById(R.id.recycler_view);
        secondRecycler = (RecyclerView) findViewById(R.id.recycler_view2);
        contentDivider = findViewById(R.id.content_divider);
        divider = findViewById(R.id.divider);
        cancelButton.setOnClickListener(cancelListener);

        // The loader is created before populateLists because setupRecycler hands it to every
        // ShareAdapter; the icon size from the dimen is used for the loaded images.
        imageCache = new ImageCache();
        int imgSize = resources.getDimensionPixelSize(R.dimen.share_icon_height);
        imageLoader = new AvatarLoader(R.drawable.user_subscribe, imageCache,
                new AppImageLoader(activity.getApplicationContext()), imgSize, false,
                new AvatarCallback(this, imgSize, true, imgSize));
        populateLists();
        refreshNightMode();
    }

    /**
     * Valid only during the current onActionClick call, because keepOpen is reset after each
     * click.
     */
    public void markHandled() {
        keepOpen = true;
    }

    private AvatarLoader imageLoader;

    /**
     * Dismisses only while isActive() reports true, so dismiss and its cancel logging run only for
     * an active dialog.
     */
    protected void dismissIfShowing() {
        if (isActive()) {
            dismiss();
        }
    }
    
    protected TextView cancelButton;
    private final View.OnClickListener cancelListener = new CancelClickListener(this);

    /**
     * Needs cancelButton, which onCreate assigns before calling this. Modes not listed here leave
     * primaryActions and secondaryActions as they were, which starts as null and hides both rows
     * unless a subclass fills them.
     */
    protected void setupActionsByMode() {
        switch (displayMode) {
            case DETAIL_MENU:
                primaryActions =  Arrays.asList(
                        Action.update,
                        Action.wxtimeline,
                        Action.wx,
                        Action.qq,
                        Action.qzone,
                        Action.weibo,
                        Action.txwb,
                        Action.alipay,
                        Action.alishq,
                        Action.message,
                        Action.mail,
                        Action.link,
                        Action.text);

                secondaryActions = Arrays.asList(
                        Action.pgc,
                        Action.theme,
                        Action.display,
                        Action.report);
                // The cancel button text is changed only in DETAIL_MENU and DETAIL_ALL; the other
                // modes keep the layout's text.
                cancelButton.setText(R.string.favorite_btn_cancel);
                break;
            case VIDEO_MORE_WITH_DIGG:
                primaryActions =  Arrays.asList(
                        Action.update,
                        Action.wxtimeline,
                        Action.wx,
                        Action.qq,
                        Action.qzone,
                        Action.weibo,
                        Action.txwb,
                        Action.alipay,
                        Action.alishq);
                secondaryActions = Arrays.asList(
                        Action.digup,
                        Action.digdown,
                        Action.favor,
                        Action.report,
                        Action.copy_link);
                break;
            case VIDEO_MORE_NO_PGC:
                primaryActions =  Arrays.asList(
                        Action.update,
                        Action.wxtimeline,
                        Action.wx,
                        Action.qq,
                        Action.qzone,
                        Action.weibo,
                        Action.txwb,
                        Action.alipay,
                        Action.alishq);
                secondaryActions = Arrays.asList(
                        Action.favor,
                        Action.copy_link,
                        Action.report);
                break;
            case VIDEO_MORE:
                primaryActions =  Arrays.asList(
                        Action.update,
                        Action.wxtimeline,
                        Action.wx,
                        Action.qq,
                        Action.qzone,
                        Action.weibo,
                        Action.txwb,
                        Action.alipay,
                        Action.alishq);
                secondaryActions = Arrays.asList(
                        Action.pgc,
                        Action.favor,
                        Action.copy_link,
                        Action.report);
                break;
            case SHARE:
                primaryActions =  Arrays.asList(
                        Action.update,
                        Action.wxtimeline,
                        Action.wx,
                        Action.qq,
                        Action.qzone,
                        Action.weibo,
                        Action.txwb,
                        Action.alipay,
                        Action.alishq);
                secondaryActions = Arrays.asList(
                        Action.message,
                        Action.mail,
                        Action.link,
                        Action.text);
                break;
            case SHARE_VIDEO_DETAIL:
                primaryActions =  Arrays.asList(
                        Action.update,
                        Action.wxtimeline,
                        Action.wx,
                        Action.qq,
                        Action.qzone,
                        Action.weibo,
                        Action.txwb,
                        Action.alipay,
                        Action.alishq);
                secondaryActions = Arrays.asList(
                        Action.report,
                        Action.message,
                        Action.mail,
                        Action.link,
                        Action.text);
                break;
            // Leaves secondaryActions unchanged, so on a first build the second row is hidden and
            // the first row is built from five share channels.
            case UPDATE_SHARE:
                primaryActions =  Arrays.asList(
                        Action.update,
                        Action.wxtimeline,
                        Action.wx,
                        Action.qq,
                        Action.qzone);
                break;
            case DETAIL_ALL:
                primaryActions =  Arrays.asList(
                        Action.update,
                        Action.wxtimeline,
                        Action.wx,
                        Action.qq,
                        Action.qzone,
                        Action.weibo,
                        Action.txwb,
                        Action.alipay,
                        Action.alishq,
                        Action.message,
                        Action.mail,
                        Action.link,
                        Action.text);
                secondaryActions = Arrays.asList(
                        Action.pgc,
                        Action.favor,
                        Action.theme,
                        Action.display,
                        Action.report);
                cancelButton.setText(R.string.favorite_btn_cancel);
                break;
            default:
                break;
        }
    }
    
    /**
     * Applies the theme only when the app setting differs from the last applied value. Because
     * nightMode starts false, a dialog created in day mode keeps the colors from its layout
     * without calling applyTheme.
     */
    public void refreshNightMode() {
        boolean userInterfaceNightModeOn = appConfig.isNightMode();

        if (userInterfaceNightModeOn == nightMode) {
            return;
        }

        applyTheme(userInterfaceNightModeOn);
    }
}
