/*
 * Shows one of two drawables for a selected or unselected state and plays a fade-and-shrink
 * animation when tapped. Day resource ids come from XML attributes or setResIds. setNightMode maps
 * them through ThemeResUtils, and updateResources then picks currentRes from the selected flag
 * before it is displayed. The click wrapper marks the view selected and starts selectAnimation,
 * whose end listener shows the selected drawable. setSelected does nothing while the animating
 * flag is set, so outside calls cannot change the image mid-animation.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.ss.android.article.base.R;
import com.ss.android.sdk.app.ThemeResUtils;

public class AnimationImageView extends ImageView {
	
	AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
	
	AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
	
	/**
	 * Grows from 60% to full size around the view's centre (both pivots at 0.5 of its own size).
	 */
	ScaleAnimation scaleUp = new ScaleAnimation(0.6f, 1f, 0.6f, 1f,
			Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

	ScaleAnimation scaleDown = new ScaleAnimation(1f, 0.6f, 1f, 0.6f,
			Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	
	/**
	 * Tension 2 makes the scale pass its target before settling.
	 */
	OvershootInterpolator interpolator = new OvershootInterpolator(2);
	
	/**
	 * false means each child keeps its own interpolator, so the overshoot applies only to the
	 * scale and not to the fade.
	 */
	AnimationSet selectAnimation = new AnimationSet(false);
	
	AnimationSet unselectAnimation = new AnimationSet(false);
	
	public int selectedResDay;
	
	public int unselectedResDay;
	
	public int selectedRes;
	
	public int unselectedRes;
	
	/**
	 * currentRes is the drawable displayed. otherRes is its opposite. Both are set only by
	 * updateResources.
	 */
	public int currentRes;
	
	public int otherRes;
	
	boolean selected = false;
	
	/**
	 * Set true on click or playAnimation, and false in either end listener.
	 */
	boolean animating = false;
	
	private boolean nightMode = false;
	
	public AnimationImageView(Context context) {
        this(context, null);
    }

    public AnimationImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimationImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Must run after selectedRes and unselectedRes change, or the displayed id stays stale.
     */
    private void updateResources(boolean selected) {
    	this.currentRes = selected ? this.selectedRes : this.unselectedRes;
    	this.otherRes = selected ? this.unselectedRes : this.selectedRes;
    }
    
    public void setResIds(int selectedResDay, int unselectedResDay, boolean nightMode) {
    	this.selectedResDay = selectedResDay;
    	this.unselectedResDay = unselectedResDay;
    	
        this.setNightMode(nightMode);
    }
    
    /**
     * Initialization.
     */
    public void init(Context context, AttributeSet attrs, int defStyle) {
        if (attrs != null) {
        	TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AnimationImageView,
                defStyle, 0);

	        this.selectedResDay = a.getResourceId(R.styleable.AnimationImageView_selectedResDay, 0);
	        this.unselectedResDay = a.getResourceId(R.styleable.AnimationImageView_unselectedResDay, 0);
	        
	        // The field still holds false here, so XML-configured views start with the day
	        // mapping.
	        this.setNightMode(nightMode);
	
	        a.recycle();
        }
        
        // Leaving takes 100 ms and entering takes 200 ms.
        fadeOut.setDuration(100);
        fadeIn.setDuration(200);
        
        scaleDown.setDuration(100);
        scaleUp.setDuration(200);
        
        scaleDown.setInterpolator(interpolator);
        scaleUp.setInterpolator(interpolator);
        
        // Select animation: fade out while shrinking to 60%.
        selectAnimation.addAnimation(fadeOut);
        selectAnimation.addAnimation(scaleDown);
        
        unselectAnimation.addAnimation(fadeIn);
        unselectAnimation.addAnimation(scaleUp);
        
        selectAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				animating = true;
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			
			// The selected drawable is applied only once the fade has finished.
			@Override
			public void onAnimationEnd(Animation arg0) {
				animating = false;
				selected = true;
				updateResources(true);
				setImageResource(currentRes);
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
				setImageResource(currentRes);
			}
		});
        
        // Without attrs, currentRes is still 0 at this point.
        this.setImageResource(this.currentRes);
    }
    
	public void setNightMode(boolean nightMode) {
		this.nightMode  = nightMode;
		
		this.selectedRes = ThemeResUtils
				.getThemeResId(this.selectedResDay, this.nightMode);
		this.unselectedRes = ThemeResUtils
				.getThemeResId(this.unselectedResDay, this.nightMode);

		updateResources(this.selected);
		this.setImageResource(this.currentRes);
	}

	public boolean isAnimating() {
		return animating;
	}
	
	/**
	 * The selected flag is not touched here. It becomes true only when the end listener runs.
	 */
	public void playAnimation() {
		this.animating = true;
		this.startAnimation(selectAnimation);
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public void setOnClickListener(final OnClickListener listener){
    	// A null listener returns early, so any wrapper installed earlier stays active.
    	if (listener == null) {
    		return;
    	}
		super.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Taps on an already selected view are swallowed, and the caller's listener is not
				// notified.
				if (selected) return;
				// The flags are set before the animation starts, so repeat taps and setSelected
				// calls made by the listener are ignored.
				selected = true;
				animating = true;
				startAnimation(selectAnimation);
				listener.onClick(view);
			}
		});    	
    }

	@Override
	public void setSelected(boolean selected) {
		if (animating) return;
		this.selected = selected;
		this.updateResources(selected);
		this.setImageResource(this.currentRes);
	}
	
}
