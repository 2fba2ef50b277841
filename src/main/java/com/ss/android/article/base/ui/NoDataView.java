/*
 * Empty-state view built in code as a vertical, centred column of an image, a title, a subtitle
 * and a button. applyConfigs sets what each part shows from the NoDataViewFactory configs and
 * keeps the image config. refreshTheme then colours everything for day or night mode and, when an
 * image kind is set but the image has no drawable, puts a plain colour block in its place. The
 * stop hooks only clear the view's running animation.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;

/**
 * The view shown instead of a list that has no data: an image by kind (no network, no article,
 * ...), a title, a subtitle and a button, built from the configs of NoDataViewFactory.
 */
public class NoDataView extends LinearLayout {

    private final ImageView imageView;
    private final TextView titleView;
    private final TextView subtitleView;
    private final Button button;
    /**
     * Kept from the last applyConfigs call because refreshTheme, which can also run on its own,
     * needs it to decide on the placeholder image.
     */
    private NoDataViewFactory.ImageConfig imageConfig;

    public NoDataView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        imageView = new ImageView(context);
        titleView = new TextView(context);
        subtitleView = new TextView(context);
        button = new Button(context);
        titleView.setGravity(Gravity.CENTER);
        subtitleView.setGravity(Gravity.CENTER);
        // Child order is the column's order from top to bottom; every child wraps its content, and
        // until applyConfigs runs all four are visible with no content.
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(subtitleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Shows what the configs give; a part without a config is hidden. */
    public void applyConfigs(NoDataViewFactory.ButtonConfig buttonConfig,
            NoDataViewFactory.ImageConfig imageConfig, NoDataViewFactory.TextConfig textConfig) {
        // Stored before anything else so the refreshTheme call at the end sees the new config.
        this.imageConfig = imageConfig;
        // An image config without an image kind hides the image just as a null config does.
        if (imageConfig != null && imageConfig.imageType != null) {
            imageView.setVisibility(VISIBLE);
            if (imageConfig.imageWidth > 0) {
                // The layout params made in the constructor are changed in place; a width of zero
                // or less keeps the current width, which is wrap content unless an earlier call
                // set one.
                imageView.getLayoutParams().width = imageConfig.imageWidth;
            }
        } else {
            imageView.setVisibility(GONE);
        }
        if (textConfig != null && textConfig.title != null) {
            titleView.setText(textConfig.title);
            titleView.setVisibility(VISIBLE);
        } else {
            titleView.setVisibility(GONE);
        }
        if (textConfig != null && textConfig.subtitle != null) {
            subtitleView.setText(textConfig.subtitle);
            subtitleView.setVisibility(VISIBLE);
        } else {
            subtitleView.setVisibility(GONE);
        }
        // Text and click listener come from the config's button entry; a config whose button entry
        // is null hides the button.
        if (buttonConfig != null && buttonConfig.button != null) {
            button.setText(buttonConfig.button.text);
            button.setOnClickListener(buttonConfig.button.clickListener);
            button.setVisibility(VISIBLE);
        } else {
            button.setVisibility(GONE);
        }
        // Colours are applied last so they also cover parts that were just made visible.
        refreshTheme();
    }

    /** Applies the day or night colors. */
    public void refreshTheme() {
        // The title switches between two text colours by mode, while the subtitle, the background
        // and the placeholder each use one resource; night mode also tints the image with the
        // app's night colour filter and day mode removes it.
        boolean night = ArticleAppData.getInstance().isNightModeToggled();
        int text = getResources().getColor(night ? R.color.ssxinzi3 : R.color.ssxinzi1);
        titleView.setTextColor(text);
        subtitleView.setTextColor(getResources().getColor(R.color.ssxinzi3));
        setBackgroundColor(getResources().getColor(R.color.ssxinmian4));
        imageView.setColorFilter(night ? ArticleAppData.getNightColorFilter() : null);
        // The placeholder is set only while the image has no drawable, so a drawable already
        // present is kept; once placed, its colour is not updated by later refreshes.
        if (imageConfig != null && imageConfig.imageType != null && imageView.getDrawable() == null) {
            imageView.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.ssxinxian1)));
        }
    }

    /** The button's text colors and background (a dark page styles it so). */
    public void setButtonStyle(ColorStateList textColors, int backgroundRes) {
        // A null colour list keeps the button's current text colours; the background resource is
        // always applied.
        if (textColors != null) {
            button.setTextColor(textColors);
        }
        button.setBackgroundResource(backgroundRes);
    }

    /** Applies the day or night style again (the same as {@link #refreshTheme()}). */
    public void refreshStyle() {
        refreshTheme();
    }

    /** The screen stopped: its animation stops. */
    public void onActivityStop() {
        // Stopping only clears this view's own animation; animations of the children and the
        // button's listener are left as they are.
        clearAnimation();
    }

    public void onStop() {
        onActivityStop();
    }
}
