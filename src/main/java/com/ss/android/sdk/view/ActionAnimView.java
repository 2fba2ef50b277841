/*
 * A TextView that plays the action_exit animation on request and hides itself when that animation
 * ends. Each constructor loads the animation and leaves it null if loading throws. Only the
 * one-argument constructor also starts the view invisible.
 */
package com.ss.android.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.ss.android.newmedia.R;

public class ActionAnimView extends TextView
{
	/**外层布局的动画*/
	private Animation exitAnimation;
	
	public ActionAnimView(Context context)
	{
		super(context);
		onAnimationEnd();
		
		try
		{
			exitAnimation = AnimationUtils.loadAnimation(context, R.anim.action_exit);
		}catch(Exception e)
		{
			exitAnimation = null;
		}
	}
	
	public ActionAnimView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		try
		{
			exitAnimation = AnimationUtils.loadAnimation(context, R.anim.action_exit);
		}catch(Exception e)
		{
			exitAnimation = null;
		}
	}
	
	public ActionAnimView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		try
		{
			exitAnimation = AnimationUtils.loadAnimation(context, R.anim.action_exit);
		}catch(Exception e)
		{
			exitAnimation = null;
		}
	}
	
	/**
	 * 启动外层布局的动画
	 * */
	public void startExitAnimation()
	{
		// Null means loading failed in the constructor, so the call does nothing.
		if(exitAnimation == null){
			return;
		}
		// Clearing and rewinding first makes a repeat call restart from the first frame. The view
		// is then made visible so the animation can be seen.
		clearAnimation();
		exitAnimation.reset();
		setVisibility(View.VISIBLE);
		startAnimation(exitAnimation);
	}

	
	/**
	 * 外层动画结束
	 * */
	protected void onAnimationEnd() {
		// This overrides View's callback for the end of an attached animation, so the view hides
		// once the exit animation finishes.
		setVisibility(View.INVISIBLE);
	}
}
