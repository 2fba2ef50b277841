/*
 * A TextView that tracks a selected state and switches both its background drawable and its text
 * colour between selected and unselected ids. Each id is kept as a day id and mapped through
 * ThemeResUtils. setResIds stores the day ids, setNightMode derives the themed ids, and
 * updateResources picks the current pair, which is then applied. A tap plays a fade-and-shrink
 * animation whose end listener applies the selected look. Disabling forces the selected
 * appearance, and setSelected is ignored while an animation runs.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.ss.android.sdk.app.ThemeResUtils;

public class AnimationTextView extends TextView {

	AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);

	AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);

	ScaleAnimation scaleUp = new ScaleAnimation(0.6f, 1f, 0.6f, 1f,
			Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

	ScaleAnimation scaleDown = new ScaleAnimation(1f, 0.6f, 1f, 0.6f,
			Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

	OvershootInterpolator interpolator = new OvershootInterpolator(2);

	AnimationSet selectAnimation = new AnimationSet(false);

	AnimationSet unselectAnimation = new AnimationSet(false);

	/**
	 * The short duration is used for fade-out and shrink, the long one for fade-in and grow.
	 */
	int durationShort = 100;

	int durationLong = 200;

	public int selectedBgDay;

	public int unselectedBgDay;

	public int selectedTextColorDay;

	public int unselectedTextColorDay;

	public int selectedBg;

	public int unselectedBg;

	public int currentBg;

	public int otherBg;

	public int selectedTextColor;

	public int unselectedTextColor;

	public int currentTextColor;

	public int otherTextColor;

	boolean selected = false;

	boolean animating = false;

	private boolean nightMode = false;

	/**
	 * Cached in init so that colour ids can be resolved later. init runs from every constructor,
	 * so this is set before setResIds or setNightMode can use it.
	 */
	Resources resources;

	public AnimationTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AnimationTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	/**
	 * Recomputes the four current and other values from the selected flag. Callers then apply
	 * currentBg and currentTextColor.
	 */
	private void updateResources(boolean selected) {
		this.currentBg = selected ? this.selectedBg : this.unselectedBg;
		this.otherBg = selected ? this.unselectedBg : this.selectedBg;
		this.currentTextColor = selected ? this.selectedTextColor
				: this.unselectedTextColor;
		this.otherTextColor = selected ? this.unselectedTextColor
				: this.selectedTextColor;
	}

	public void setResIds(int selectedBgRes, int unselectedBgRes,
			int selectedTextColor, int unselectedTextColor, boolean nightMode) {
		this.selectedBgDay = selectedBgRes;
		this.unselectedBgDay = unselectedBgRes;
		this.selectedTextColorDay = selectedTextColor;
		this.unselectedTextColorDay = unselectedTextColor;

		// These direct assignments are replaced right away, because setNightMode recomputes all
		// four ids from the day ids.
		this.selectedBg = selectedBgRes;
		this.unselectedBg = unselectedBgRes;

		this.selectedTextColor = selectedTextColor;
		this.unselectedTextColor = unselectedTextColor;

		this.setNightMode(nightMode);
	}

	/**
	 * Initialization.
	 */
	public void init(Context context, AttributeSet attrs, int defStyle) {
		resources = context.getResources();

		fadeOut.setDuration(durationShort);
		fadeIn.setDuration(durationLong);

		scaleDown.setDuration(durationShort);
		scaleUp.setDuration(durationLong);

		scaleDown.setInterpolator(interpolator);
		scaleUp.setInterpolator(interpolator);

		selectAnimation.addAnimation(fadeOut);
		selectAnimation.addAnimation(scaleDown);

		unselectAnimation.addAnimation(fadeIn);
		unselectAnimation.addAnimation(scaleUp);
		// The shrink and fade are not kept after the end. The end listener sets the final
		// background and colour instead.
		selectAnimation.setFillAfter(false);
		unselectAnimation.setFillAfter(false);
		selectAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				animating = true;
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				animating = false;
				selected = true;
				updateResources(true);

				setBackgroundResource(currentBg);
				// A colour id of 0 or less leaves the existing text colour in place.
				if (currentTextColor > 0) {
					setTextColor(resources.getColor(currentTextColor));
				}
			}
		});

		unselectAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				animating = true;
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				animating = false;
				selected = false;
				updateResources(false);

				setBackgroundResource(currentBg);
				if (currentTextColor > 0) {
					setTextColor(resources.getColor(currentTextColor));
				}
			}
		});

		// At construction every id is still 0, so the background is cleared (resource 0) and the
		// text colour is left unchanged.
		this.setBackgroundResource(currentBg);
		if (currentTextColor > 0) {
			setTextColor(resources.getColor(currentTextColor));
		}

	}

	/**
	 * Call after setResIds. It rederives every themed id from the day ids and immediately
	 * reapplies the look for the current selected flag.
	 */
	public void setNightMode(boolean nightMode) {
		this.nightMode = nightMode;

		this.selectedBg = ThemeResUtils.getThemeResId(
				this.selectedBgDay, this.nightMode);
		this.unselectedBg = ThemeResUtils.getThemeResId(
				this.unselectedBgDay, this.nightMode);

		this.selectedTextColor = ThemeResUtils.getThemeResId(
				this.selectedTextColorDay, this.nightMode);
		this.unselectedTextColor = ThemeResUtils.getThemeResId(
				this.unselectedTextColorDay, this.nightMode);

		updateResources(this.selected);

		this.setBackgroundResource(currentBg);
		if (currentTextColor > 0) {
			setTextColor(resources.getColor(currentTextColor));
		}
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Disabling stores selected = true, so re-enabling later keeps the selected look until
		// setSelected(false) is called. Both branches do nothing while an animation is running.
		if (!enabled) {
			setSelected(true);
		} else {
			setSelected(this.selected);
		}
	}

	@Override
	public void setOnClickListener(final OnClickListener listener) {
		if (listener == null) {
			return;
		}
		super.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Taps on an already selected view do nothing, and the caller's listener is
				// skipped.
				if (selected)
					return;
				// animating is set before the caller's listener runs, so any setSelected it makes
				// is ignored until the animation ends.
				animating = true;
				selected = true;
				startAnimation(selectAnimation);
				listener.onClick(view);
			}
		});
	}

	@Override
	public void setSelected(boolean selected) {
		// Ignored mid-animation, because the end listener decides the final state.
		if (animating)
			return;
		this.selected = selected;

		this.updateResources(selected);

		this.setBackgroundResource(currentBg);
		if (currentTextColor > 0) {
			setTextColor(resources.getColor(currentTextColor));
		}
	}

}
