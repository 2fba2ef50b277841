/*
 * A ViewGroup that holds one AnimationImageView icon and a text label it paints itself in onDraw,
 * with a selected state that click handling toggles. init sets defaults, reads styled attributes,
 * adds the icon, measures it once with unspecified specs, and applies theme colors. onMeasure and
 * onLayout place the icon and text by drawableLocation and childGravity, using the textWidth and
 * textHeight cached by setText, so text should be set before measuring. onDiggClick plays the icon
 * animation, may notify the listener, flips selected, and reapplies the theme so the text color
 * follows the selection.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.common.util.Logger;
import com.ss.android.sdk.app.ThemeResolver;

public class DiggLayout extends ViewGroup{

    public static final int TYPE_SMALL = 1;
    public static final int TYPE_LARGE = 2;

    /**
     * 0 puts the icon left of the text. 1 puts the text first and the icon to its right, centring
     * the pair. 2 stacks the icon above the text, and 3 stacks it below.
     */
    public static final int DRAWABLE_VERTICAL_CENTER             = 0;
    public static final int DRAWABLE_HORIZONTAL_BOTHSIDE_CENTER  = 1;
    public static final int DRAWABLE_TEXT_BOTH_VERTICAL_CENTER_U = 2;
    public static final int DRAWABLE_TEXT_BOTH_VERTICAL_CENTER_D = 3;

    /**
     * These set vertical placement. ALL_CENTER also centres horizontally in the VERTICAL_CENTER
     * layout, and the other layouts treat it like VERTICAL_CENTER since they already centre
     * horizontally.
     */
    public static final int CHILDGRAVITY_TOP = 1;
    public static final int CHILDGRAVITY_VERTICAL_CENTER = 2;
    public static final int CHILDGRAVITY_BOTTOM = 3;
    public static final int CHILDGRAVITY_ALL_CENTER = 4;

    private int type = TYPE_LARGE;

    private int childGravity = CHILDGRAVITY_VERTICAL_CENTER;

    private boolean selected;

    /**
     * When false, a click can only move from unselected to selected. When true, a click on a
     * selected view unselects it.
     */
    private boolean allowDigg = false;

    private boolean nightMode;

    private ViewGroup.LayoutParams childLayoutParams;

    private int minWidth;

    private int minHeight;

    private AnimationImageView animationView;

    private int layoutWidth;
    private int layoutHeight;

    private float textWidth;
    private float textHeight;
    private float textY;
    private float textX;

    private int bgResDay;

    private int bgResolved;

    private DiggAnimationListener listener;

    private ArticleAppData appSettings;

    private Paint textPaint;
    private String text = "";
    private float textSize;
    private int textColor;
    private int selectedColorRes;
    private int normalColorRes;
    /**
     * Set once in init after the text size is applied. setText and onLayout read it.
     */
    FontMetrics fontMetrics;
    private float drawablePadding;

    private int drawableLocation;

    private Resources resources;

    private DisplayMetrics displayMetrics = new DisplayMetrics();

    public DiggLayout(Context context) {
        this(context, null);
    }

    public DiggLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiggLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public void playAnimation(){
        onDiggClick(animationView, 4.0f, 2.0f);
    }

    public void updateAnimation(int pressed,int normal,boolean nightMode){
        if(animationView == null)return;
        animationView.setResIds(pressed, normal, nightMode);
    }
    public void init(Context context, AttributeSet attrs, int defStyle) {
        appSettings = ArticleAppData.getInstance();
        resources = context.getResources();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // These metrics drive the sp and dip conversions below.
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        nightMode = appSettings.isNightMode();

        animationView = new AnimationImageView(context);
        setClipToPadding(false);
        // The icon animation may draw outside this view's bounds.
        setClipChildren(false);
        // ViewGroups skip onDraw by default, and the label is painted only there.
        setWillNotDraw(false);
        animationView.setResIds(R.drawable.digup_video_pressed, R.drawable.digup_video_normal,nightMode);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //设置默认值
        switch (type) {
        case TYPE_SMALL:
            textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, displayMetrics);
            drawablePadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics);
            break;
		
        case TYPE_LARGE:
			textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, displayMetrics);
			drawablePadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, displayMetrics);
			break;
        }

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DiggLayout, defStyle, 0);
            type = typedArray.getInt(R.styleable.DiggLayout_type, TYPE_LARGE);
            childGravity = typedArray.getInt(R.styleable.DiggLayout_childGravity, CHILDGRAVITY_VERTICAL_CENTER);
            minWidth = (int) typedArray.getDimension(R.styleable.DiggLayout_minimumWidth, 0);
            minHeight = (int) typedArray.getDimension(R.styleable.DiggLayout_minimumHeight, 0);
            bgResDay = typedArray.getResourceId(R.styleable.DiggLayout_bgResDay, 0);
            drawableLocation = typedArray.getInt(R.styleable.DiggLayout_drawableLocation, DRAWABLE_VERTICAL_CENTER);

            textSize = typedArray.getDimension(R.styleable.DiggLayout_dl_txtsize, type == TYPE_SMALL
                    ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, displayMetrics) : textSize);
            drawablePadding = typedArray.getDimension(R.styleable.DiggLayout_dl_drawablePadding, type == TYPE_SMALL
                    ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics) : drawablePadding);
            typedArray.recycle();
        }

        childLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(animationView, childLayoutParams);
        // The icon is measured only here, with UNSPECIFIED specs, so its natural size is used by
        // every later onMeasure and onLayout. onMeasure never measures it again.
        animationView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        textPaint.setTextSize(textSize);
        fontMetrics = textPaint.getFontMetrics();


        selectedColorRes = R.color.ssxinzi4;
        normalColorRes = R.color.ssxinzi3;
        applyTheme(nightMode);
    }

    /**
     * Example: with allowDigg false, a first click plays, notifies and selects, and a second click
     * does nothing. With allowDigg true, a click on a selected view plays and unselects without
     * notifying. Clicks during an animation are ignored.
     */
    public void onDiggClick(View view, float xFactor, float yFactor) {
        if (isAnimating()){
            return;
        }
        if(view == null ){
            return;
        }

        if(allowDigg || !selected){
            animationView.playAnimation();
            // The listener hears only about the move to selected. Other cases only write a debug
            // log.
            if(listener != null && !selected){
                listener.onDigg(view, xFactor, yFactor);
            }else{
                Logger.d("DiggLayout","onDiggClick, diggAnimationView is null");
            }
            selected = !selected;
            applyTheme(nightMode);
        }
    }

    public void setDiggEnabled(boolean diggEnabled){
        allowDigg = diggEnabled;
    }
    /**
     * The color resource is picked by selection and mapped through ThemeResolver for night mode.
     * The background is set only when bgResDay is positive, since the attribute default of 0 means
     * none.
     */
    public void applyTheme(boolean nightMode) {
        this.nightMode = nightMode;

        int txtColor = selected ? selectedColorRes : normalColorRes;
        textColor = ThemeResolver.resolve(txtColor, nightMode);

        textPaint.setColor(resources.getColor(textColor));
        if (bgResDay > 0) {
            bgResolved = ThemeResolver.resolve(bgResDay, nightMode);
            setBackgroundResource(bgResolved);
        }
        animationView.setNightMode(nightMode);
        if(listener != null){
            listener.onNightModeChanged(nightMode);
        }
        invalidate();
    }

    boolean isAnimating() {
        return animationView.isAnimating();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // text starts empty, and setText ignores empty input, so nothing is drawn until real text
        // arrives.
        if(TextUtils.isEmpty(text))return;

        canvas.drawText(text, textX, textY, textPaint);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left, top;
        layoutHeight = b - t;
        layoutWidth = r - l;

        // Example with height 40, no padding and a 20px icon under VERTICAL_CENTER: top = 10. With
        // ascent -11 and descent 3, textY = 20 - (-8)/2 = 24, which centres the glyphs on the
        // icon's midline.
        if(drawableLocation == DRAWABLE_VERTICAL_CENTER){
            left = getPaddingLeft();
            switch(childGravity){
            case CHILDGRAVITY_TOP:
                top = getPaddingTop();
                break;
            case CHILDGRAVITY_VERTICAL_CENTER:
                top = getPaddingTop() + (layoutHeight - getPaddingBottom() - getPaddingTop() - animationView.getMeasuredHeight())/2;
                break;
            case CHILDGRAVITY_BOTTOM:
                top = layoutHeight - getPaddingBottom() - animationView.getMeasuredHeight();
                break;
            case CHILDGRAVITY_ALL_CENTER:
                // Only this case centres the whole icon, gap and text row within the horizontal
                // padding.
                int width = (int)(animationView.getMeasuredWidth()+drawablePadding+textWidth);
                left = getPaddingLeft() + (layoutWidth - getPaddingLeft() - getPaddingRight()-width)/2;
                top = getPaddingTop() + (layoutHeight - getPaddingBottom() - getPaddingTop() - animationView.getMeasuredHeight())/2;
                break;
            default:
                // An unknown gravity pins the icon to the top edge.
                top = 0;
                break;
            }

            animationView.layout(left, top, left+animationView.getMeasuredWidth(),
                    top+animationView.getMeasuredHeight());

            textY = (top + animationView.getMeasuredHeight()/2) - (fontMetrics.ascent+fontMetrics.descent)/2.F;
            textX = left + animationView.getMeasuredWidth() + drawablePadding;

        }else if(drawableLocation == DRAWABLE_TEXT_BOTH_VERTICAL_CENTER_U || drawableLocation == DRAWABLE_TEXT_BOTH_VERTICAL_CENTER_D){
            switch(childGravity){
            case CHILDGRAVITY_TOP:
                top = getPaddingTop();
                break;
            case CHILDGRAVITY_VERTICAL_CENTER:
            case CHILDGRAVITY_ALL_CENTER:
                // The centred cases use the full height, without padding, for the stacked icon,
                // gap and text.
                top = (layoutHeight - (int)textHeight - (int)drawablePadding - animationView.getMeasuredHeight())/2;
                break;
            case CHILDGRAVITY_BOTTOM:
                top = layoutHeight - getPaddingBottom() - (int)textHeight - (int)drawablePadding - animationView.getMeasuredHeight();
                break;
            default:
                top = 0;
                break;
            }

            // Both icon and text are centred across the full width, and horizontal padding is
            // ignored.
            left = (layoutWidth - (animationView.getMeasuredWidth()))/2;
            textX = (layoutWidth - textWidth)/2.0f;

            if(drawableLocation == DRAWABLE_TEXT_BOTH_VERTICAL_CENTER_U){//图标在上
                animationView.layout(left, top, left + animationView.getMeasuredWidth(),
                        top+animationView.getMeasuredHeight());

                // Subtracting the negative ascent turns the text box's top into a baseline just
                // below the icon and gap.
                textY = top + drawablePadding + animationView.getMeasuredHeight() - fontMetrics.ascent;
            }
            else{//图标在下
                // The text comes first, and the icon is pushed down by the text height plus the
                // gap.
                textY = top - fontMetrics.ascent;
                top = top + (int)textHeight + (int)drawablePadding;

                animationView.layout(left, top, left + animationView.getMeasuredWidth(),
                        top+animationView.getMeasuredHeight());
            }

        }else if(drawableLocation == DRAWABLE_HORIZONTAL_BOTHSIDE_CENTER){
            // The group of text, gap and icon is centred across the full width, with the text on
            // the left.
            textX = (layoutWidth - textWidth - drawablePadding - animationView.getMeasuredWidth())/2.0f;

            // The row is as tall as the taller of text and icon, and each is centred inside that
            // row.
            int height = Math.max((int)textHeight, animationView.getMeasuredHeight());

            switch(childGravity){
            case CHILDGRAVITY_TOP:
                top = getPaddingTop();
                break;
            case CHILDGRAVITY_VERTICAL_CENTER:
            case CHILDGRAVITY_ALL_CENTER:
                top = (layoutHeight - height)/2;
                break;
            case CHILDGRAVITY_BOTTOM:
                top = layoutHeight - getPaddingBottom() - height;
                break;
            default:
                top = 0;
                break;
            }

            left = (int)(textX+textWidth+drawablePadding);
            int iconTop = (height - animationView.getMeasuredHeight())/2 + top;
            animationView.layout(left, iconTop, left + animationView.getMeasuredWidth(),
                    iconTop+animationView.getMeasuredHeight());

            textY = (height-textHeight)/2.0f + top - fontMetrics.ascent;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureWidth = 0, measureHeight = 0;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // In the side-by-side layouts the width adds the icon, gap and text. The height is the
        // padded icon height or the unpadded text height, whichever is larger.
        if(drawableLocation == DRAWABLE_VERTICAL_CENTER || drawableLocation == DRAWABLE_HORIZONTAL_BOTHSIDE_CENTER){
            measureWidth = (int)(getPaddingLeft()+animationView.getMeasuredWidth()+drawablePadding+textWidth
                    +getPaddingRight());

            measureHeight = (int) Math.max(animationView.getMeasuredHeight()
                    +getPaddingTop()+getPaddingBottom(), textHeight);

        }else if(drawableLocation == DRAWABLE_TEXT_BOTH_VERTICAL_CENTER_U || drawableLocation == DRAWABLE_TEXT_BOTH_VERTICAL_CENTER_D){
            // In the stacked layouts the width is the wider of icon and text, and the height sums
            // icon, gap and text.
            measureWidth = (int) (getPaddingLeft()+getPaddingRight()+Math.max(animationView.getMeasuredWidth(), textWidth));

            measureHeight = (int) (getPaddingBottom()+getPaddingTop()+drawablePadding+textHeight
                    +animationView.getMeasuredHeight());
        }

        // Under AT_MOST the content size is only raised to the minimum and is not limited to
        // heightSize. Otherwise the spec size also counts, so content 30 with min 40 and EXACTLY
        // 50 gives 50.
        if (heightMode == MeasureSpec.AT_MOST) {
            measureHeight = Math.max(measureHeight, minHeight);
        } else {
            measureHeight = Math.max(Math.max(measureHeight, minHeight), heightSize);
        }
        if (widthMode == MeasureSpec.AT_MOST) {
            measureWidth = Math.max(measureWidth, minWidth);
        } else {
            measureWidth = Math.max(Math.max(measureWidth, minWidth), widthSize);
        }

        setMeasuredDimension(measureWidth, measureHeight);
    }
    /**
     * Registers the click and theme listener.
     */
    public void setDiggAnimationView(DiggAnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSelected(boolean selected) {
        // Sets the state directly, without animation or a listener callback, and passes it to the
        // icon.
        this.selected = selected;
        animationView.setSelected(selected);
        applyTheme(nightMode);
    }

    public void setText(int res){
        setText(resources.getString(res));
    }

    /**
     * Empty or null text is ignored. Because nothing requests layout here, set text before
     * measuring or request layout afterwards.
     */
    public void setText(String text){
        if(TextUtils.isEmpty(text))return;

        this.text = text;
        textWidth = textPaint.measureText(text);
        textHeight = fontMetrics.descent - fontMetrics.ascent;
    }
}
