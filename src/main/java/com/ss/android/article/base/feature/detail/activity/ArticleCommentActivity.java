/*
 * Adds a per-comment action popup to the comment screen. showCommentMenu picks a day or night
 * layout and fills the digg and bury state and counts from the comment item. It places the popup
 * left of the tapped anchor and plays a slide-in animation. The four shared click listeners are
 * wired to the popup's digg, bury, comment and close views. The popup is held only through a weak
 * reference, which dismissPopup clears. init must run first, since it sets appSettings, which
 * showCommentMenu reads for night mode.
 */
package com.ss.android.article.base.feature.detail.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.sdk.activity.CommentActivity;
import com.ss.android.article.base.feature.detail.model.CommentItem;

import java.lang.ref.WeakReference;

public class ArticleCommentActivity extends CommentActivity
{
    private ArticleAppData appSettings;
    /**
     * Each listener is created once per activity, and every popup opened afterwards reuses the
     * same instance.
     */
    private final View.OnClickListener buryClickListener = new BuryClickListener(this);
    private final View.OnClickListener closeClickListener = new CloseClickListener(this);
    private final View.OnClickListener commentClickListener = new CommentClickListener(this);
    private final View.OnClickListener diggClickListener = new DiggClickListener(this);
    /**
     * Held weakly, so the popup may already be gone when dismissPopup reads it; the null check
     * there covers that case.
     */
    private WeakReference<PopupWindow> popupWindowRef;
    /**
     * Loaded the first time a menu is shown, then reused for every later popup.
     */
    private Animation slideInAnimation;

    /**
     * Dismisses the popup only if it is still reachable and showing, and clears the reference in
     * every case, so a repeated call returns at once.
     */
    final void dismissPopup()
    {
        if (this.popupWindowRef == null)
            return;
        PopupWindow popupWindow = this.popupWindowRef.get();
        if ((popupWindow != null) && (popupWindow.isShowing()))
            popupWindow.dismiss();
        this.popupWindowRef = null;
    }

    @Override
    protected void init()
    {
        this.appSettings = ArticleAppData.getInstance();
        // With no app data instance, init returns before super.init runs, and appSettings stays
        // null.
        if (this.appSettings == null)
            return;
        setTrackMoreEnabled(false);
        super.init();
        // Removes the item click listener from the list after the base setup has run.
        if (this.listView != null)
            this.listView.setOnItemClickListener(null);
    }

    @Override
    public void showCommentMenu(CommentItem commentItem, View anchor, int position)
    {
        // Any invalid input returns before the click event is logged, so nothing is shown or
        // counted.
        if ((!isViewValid()) || (commentItem == null) || (anchor == null) || (position < 0))
            return;
        EventLogger.onEvent(this, "comment", "click_comment");
        LayoutInflater inflater = LayoutInflater.from(this);
        View popupView;
        if (this.appSettings.isNightMode())
            popupView = inflater.inflate(R.layout.update_comment_dialog_night, null);
        else
            popupView = inflater.inflate(R.layout.update_comment_dialog, null);
        // Focusable is true, so the popup takes key input such
        // as Back while shown. The transparent background is set so the window can be dismissed by
        // an outside touch.
        PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View diggLayout = popupView.findViewById(R.id.digg_layout);
        View buryLayout = popupView.findViewById(R.id.bury_layout);
        View commentLayout = popupView.findViewById(R.id.comment_layout);
        View closeButton = popupView.findViewById(R.id.close_btn);
        diggLayout.setOnClickListener(this.diggClickListener);
        buryLayout.setOnClickListener(this.buryClickListener);
        commentLayout.setOnClickListener(this.commentClickListener);
        closeButton.setOnClickListener(this.closeClickListener);
        TextView diggText = (TextView)popupView.findViewById(R.id.digg);
        TextView buryText = (TextView)popupView.findViewById(R.id.bury);
        diggLayout.setSelected(commentItem.userDigg);
        buryLayout.setSelected(commentItem.userBury);
        diggText.setText(String.valueOf(commentItem.diggCount));
        buryText.setText(String.valueOf(commentItem.buryCount));
        // The view is measured before it is shown, so its width is known when placing it.
        popupView.measure(-2, -2);
        int popupWidth = popupView.getMeasuredWidth();
        int[] anchorLocation = new int[2];
        anchor.getLocationOnScreen(anchorLocation);
        // Place the popup to the left of the anchor view, clamped to the screen
        int x = (int)ViewUtils.dipToPx(this, 2.0F) + (anchorLocation[0] - popupWidth);
        int anchorY = anchorLocation[1];
        if (x < 0)
            x = 0;
        // The popup's top lines up with the anchor's top, clamped at 0 when the anchor is above
        // the screen.
        int y = anchorY;
        if (anchorY < 0)
            y = 0;
        if (this.slideInAnimation == null)
            this.slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.dislike_pop_slide_in);
        // NO_GRAVITY with screen coordinates from getLocationOnScreen puts the popup at an absolute
        // position.
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
        if (this.slideInAnimation != null)
            popupView.startAnimation(this.slideInAnimation);
        // Records the comment this popup was opened for in the inherited currentItem field.
        this.popupWindowRef = new WeakReference<>(popupWindow);
        this.currentItem = commentItem;
    }
}
