/*
 * Resizes the view's layout params to the shown bitmap's aspect ratio, fitting both sides within
 * the screen width. setImageBitmap stores the bitmap, then updateBitmapSize records its dimensions
 * and adjustLayoutSize turns them into the layout size. The constructors run init, which sets the
 * attached flag that updateBitmapSize checks first.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 按照图片的宽高比例缩放，宽高都不超过屏幕宽度
 */
public class AdjustImageView extends ImageView {

	private Bitmap bitmap;

	private int bitmapHeight;
	private int bitmapWidth;
	private boolean attached;
	private boolean pendingUpdate;

	public AdjustImageView(Context context) {
		super(context);
		init();
	}

	public AdjustImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AdjustImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		attached = true;
		if (this.pendingUpdate) {
			this.updateBitmapSize();
			this.pendingUpdate = false;
		}
	}


	/**
	 * 根据bitmap的宽高比例，调整view的大小
	 */
	private void adjustLayoutSize() {
		// layout的合适尺寸，先确定好宽度，然后再根据原图比例的得到高度
		int parentMaxWidth = this.getResources().getDisplayMetrics().widthPixels;
		if (parentMaxWidth <= 0) {
			return;
		}

		int width, height;

		double scale = 1d;
		// If either dimension is zero, scale stays 1 and the raw dimensions are used. Example with
		// a screen width of 1080 and a 540x2160 bitmap: scale = 2, but 2160*2 > 1080, so scale =
		// 0.5 and the size becomes 270x1080.
		if (this.bitmapHeight != 0 && this.bitmapWidth != 0) {
			scale = parentMaxWidth * 1d / this.bitmapWidth;
			if (this.bitmapHeight * scale > parentMaxWidth) {
				scale = parentMaxWidth * 1d / this.bitmapHeight;
			}
		}

		width = (int) (this.bitmapWidth * scale);
		height = (int) (this.bitmapHeight * scale);

		// Layout params are created here when the view has none yet.
		ViewGroup.LayoutParams userParams = this.getLayoutParams();
		// Existing params keep their type and other fields, and only width and height are
		// overwritten.
		if (userParams == null) {
			userParams = new ViewGroup.LayoutParams(width, height);
		}
		userParams.width = width;
		userParams.height = height;
		this.setLayoutParams(userParams);

	}

	private void updateBitmapSize() {
		if (!this.attached) {
			this.pendingUpdate = true;
			return;
		}
		// With a null bitmap the previous dimensions stay, so the following adjustLayoutSize
		// reapplies the last size.
		if (this.bitmap == null) {
			return;
		}
		this.bitmapHeight = this.bitmap.getHeight();
		this.bitmapWidth = this.bitmap.getWidth();
		this.invalidate();
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		this.bitmap = bitmap;
		this.updateBitmapSize();
		adjustLayoutSize();
	}
}
