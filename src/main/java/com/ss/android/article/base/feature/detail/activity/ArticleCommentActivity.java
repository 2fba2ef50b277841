package com.ss.android.article.base.feature.detail.activity;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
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
    private final View.OnClickListener buryClickListener = new BuryClickListener(this);
    private final View.OnClickListener closeClickListener = new CloseClickListener(this);
    private final View.OnClickListener commentClickListener = new CommentClickListener(this);
    private final View.OnClickListener diggClickListener = new DiggClickListener(this);
    private WeakReference<PopupWindow> popupWindowRef;
    private Animation slideInAnimation;

    final void dismissPopup()
    {
        if (this.popupWindowRef == null)
            return;
        PopupWindow localPopupWindow = this.popupWindowRef.get();
        if ((localPopupWindow != null) && (localPopupWindow.isShowing()))
            localPopupWindow.dismiss();
        this.popupWindowRef = null;
    }

    @Override
    protected void init()
    {
        // If no app data exists, init returns before super.init(). showCommentMenu reads
        // appSettings without a null check.
        this.appSettings = ArticleAppData.getInstance();
        if (this.appSettings == null)
            return;
        setTrackMoreEnabled(false);
        super.init();
        // This runs after super.init() so it clears any item click listener the base set.
        if (this.listView != null)
            this.listView.setOnItemClickListener(null);
    }

    @Override
    public void showCommentMenu(CommentItem paramCommentItem, View paramView, int paramInt)
    {
        if ((!isViewValid()) || (paramCommentItem == null) || (paramView == null) || (paramInt < 0))
            return;
        EventLogger.onEvent(this, "comment", "click_comment");
        LayoutInflater localLayoutInflater = LayoutInflater.from(this);
        View localView1;
        if (this.appSettings.isNightMode())
            localView1 = localLayoutInflater.inflate(R.layout.update_comment_dialog_night, null);
        else
            localView1 = localLayoutInflater.inflate(R.layout.update_comment_dialog, null);
        // -2 is WRAP_CONTENT for both sizes. Focusable is true, so the popup takes key input such
        // as Back while shown. The transparent background is set so the window can be dismissed by
        // an outside touch.
        PopupWindow localPopupWindow = new PopupWindow(localView1, -2, -2, true);
        localPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        View localView2 = localView1.findViewById(R.id.digg_layout);
        View localView3 = localView1.findViewById(R.id.bury_layout);
        View localView4 = localView1.findViewById(R.id.comment_layout);
        View localView5 = localView1.findViewById(R.id.close_btn);
        localView2.setOnClickListener(this.diggClickListener);
        localView3.setOnClickListener(this.buryClickListener);
        localView4.setOnClickListener(this.commentClickListener);
        localView5.setOnClickListener(this.closeClickListener);
        TextView localTextView1 = (TextView)localView1.findViewById(R.id.digg);
        TextView localTextView2 = (TextView)localView1.findViewById(R.id.bury);
        localView2.setSelected(paramCommentItem.userDigg);
        localView3.setSelected(paramCommentItem.userBury);
        localTextView1.setText(String.valueOf(paramCommentItem.diggCount));
        localTextView2.setText(String.valueOf(paramCommentItem.buryCount));
        // The popup is measured before it is shown because its width is needed to place it left of
        // the anchor.
        localView1.measure(-2, -2);
        int i = localView1.getMeasuredWidth();
        int[] arrayOfInt = new int[2];
        paramView.getLocationOnScreen(arrayOfInt);
        // Place the popup to the left of the anchor view, clamped to the screen
        int j = (int)ViewUtils.dipToPx(this, 2.0F) + (arrayOfInt[0] - i);
        int k = arrayOfInt[1];
        if (j < 0)
            j = 0;
        int m = k;
        if (k < 0)
            m = 0;
        if (this.slideInAnimation == null)
            this.slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.dislike_pop_slide_in);
        // Gravity 0 with screen coordinates from getLocationOnScreen puts the popup at an absolute
        // position.
        localPopupWindow.showAtLocation(paramView, 0, j, m);
        if (this.slideInAnimation != null)
            localView1.startAnimation(this.slideInAnimation);
        // This is the handle dismissPopup uses. dismissPopup clears it afterwards, so a second
        // call does nothing.
        this.popupWindowRef = new WeakReference<>(localPopupWindow);
        this.currentItem = paramCommentItem;
    }
}
