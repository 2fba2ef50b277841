/*
 * Shows up to three feed images as a grid, with an image-count label pinned to the bottom right.
 * The grid is either one large image, or one large image beside a column of two small ones on the
 * right (mode 2) or on the left (mode 3). setImageData copies the list, checks the mode and binds
 * image info to the child views through FeedItemHolder; loadImages and unbindImages later act on
 * whatever info is bound, choosing views by the same displayMode. onMeasure sizes the children
 * from the width and the ratio fields, onLayout places them and stores two gap rectangles, and
 * onDraw fills those rectangles with fillPaint. Night mode is cached and reapplied to the paint,
 * the label and the images only when updateNightMode sees it change.
 */
package com.ss.android.article.base.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.base.app.ArticleAppData;
import com.ss.android.article.base.feature.feed.card.FeedImageRecycler;
import com.ss.android.article.base.feature.feed.card.FeedItemHolder;
import com.ss.android.article.base.utils.ImageConverter;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.newmedia.data.ImageInfo;
import com.ss.android.sdk.app.ThemeResolver;
import com.ss.android.topic.view.NightModeAsyncImageView;

import java.util.ArrayList;
import java.util.List;

public class GridImageLayout extends ViewGroup {

    // Constant
    private static float SINGLE_IMAGE_RATIO = 0.5625f;
    /**
     * The view's height is its width times imageRatio, so 360 px wide gives (int) 202.5 = 202 px
     * tall. secondaryImageRatio turns a small image's height into its width in layout mode 0.
     */
    private static float MULTI_IMAGE_RATIO = 1.5280899f;

    // Image sub views
    private NightModeAsyncImageView firstImage;
    /**
     * firstImage is always the large image; secondImage and thirdImage are the small ones and are
     * shown only in modes 2 and 3.
     */
    private NightModeAsyncImageView secondImage;
    private NightModeAsyncImageView thirdImage;
    private TextView countView;

    // Rect for drawing gaps between images
    private Rect horizontalGapRect = new Rect();
    /**
     * These rectangles are recomputed in onLayout and filled in onDraw, so they always reflect the
     * last layout pass.
     */
    private Rect verticalGapRect = new Rect();

    // Resources and configurations
    private String countFormat;
    private ArticleAppData appConfig;
    private boolean dividersVisible = true;
    private Paint fillPaint;
    /**
     * imageSpacing is the 3 dp gap between images; countPadding is the 4 dp inset of the count
     * label from the bottom and right edges.
     */
    private int imageSpacing;
    private int countPadding;

    // Configurations related to night mode
    private boolean nightMode;
    /**
     * The resource id is kept so that updateNightMode can resolve the gap color again when the
     * theme changes.
     */
    private int colorResource;

    // Settings for image layout and layout mode
    private float imageRatio = SINGLE_IMAGE_RATIO;
    private float secondaryImageRatio = MULTI_IMAGE_RATIO;
    /**
     * In layout mode 0 the small image size comes from the view height. In layout mode 1 it comes
     * from setSubImageSize, and the view height is recomputed from it.
     */
    private int layoutMode;
    private int subImageWidth;
    private int subImageHeight;

    // Member variables
    private boolean initialized;
    /**
     * imageList holds a private copy; while it is empty the view measures to 0x0 and draws
     * nothing.
     */
    private ArrayList<ImageInfo> imageList = new ArrayList<>();
    /**
     * displayMode is only ever 1, 2 or 3 after setImageData validates it.
     */
    private int displayMode = 1;


    /**
     * Releases the image info bound to the given view.
     */
    private static void unbindImageView(NightModeAsyncImageView image, boolean nightMode) {
        // When no info is bound there is nothing to release; clearing the tag afterwards means a
        // repeated call releases nothing twice.
        ImageInfo img = FeedItemHolder.getImageInfo(image);
        if (img != null) {
            ImageConverter.releaseImage(image, img);
            image.setTag(R.id.tag_image_info, null);
        }
    }


    public GridImageLayout(Context context) {
        super(context);
        // All four constructors run the same setup, and the guard in initViews keeps it to once
        // per instance.
        initViews();
    }

    public GridImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public GridImageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GridImageLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }


    private void initViews() {
        if (initialized) {
            return;
        } else {
            initialized = true;
        }

        // A ViewGroup skips onDraw by default; without this the gap rectangles would never be
        // filled.
        setWillNotDraw(false);
        appConfig = ArticleAppData.getInstance();

        // Inflating with attachToRoot set to true makes the inflated views children of this
        // layout, so the findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.grid_image_layout, this, true);
        firstImage = (NightModeAsyncImageView) findViewById(R.id.item_image_0);
        secondImage = (NightModeAsyncImageView) findViewById(R.id.item_image_1);
        thirdImage = (NightModeAsyncImageView) findViewById(R.id.item_image_2);
        countView = (TextView) findViewById(R.id.image_count);

        // initialize paint for filling the gaps between images
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);

        // apply the gap color and night mode settings to views
        setColorResource(R.color.ssxinmian4, false);
        // fillPaint must exist before setColorResource runs. nightMode is still false at this
        // point, so the day color is set, and updateNightMode switches it only if night mode is
        // on.
        updateNightMode();

        // initialize resources and configurations, as well as related data member
        countFormat = getResources().getString(R.string.image_count);
        // The dp values are converted once to pixels for the current screen density.
        imageSpacing = (int) ViewUtils.dipToPx(getContext(), 3f);
        countPadding = (int) ViewUtils.dipToPx(getContext(), 4f);
    }

    /**
     * Releases the image info bound to the image views in use.
     */
    public void unbindImages() {
        // The views chosen must match those bound by setImageData for the same displayMode; in
        // mode 1 only firstImage was bound.
        switch (displayMode) {
            case 1:
                // only the first image is bound in single image mode
                unbindImageView(firstImage, nightMode);
                break;
            default: {
                unbindImageView(firstImage, nightMode);
                unbindImageView(secondImage, nightMode);
                unbindImageView(thirdImage, nightMode);
                break;
            }
        }
    }

    /**
     * Loads the images bound to the image views in use (the image info in their tag) and clears
     * the tag, so a second call loads nothing again.
     */
    public void loadImages() {
        // firstImage is loaded in every mode; the small images are loaded only when the validated
        // mode is 2 or 3.
        loadImageView(firstImage);
        if (displayMode != 1) {
            loadImageView(secondImage);
            loadImageView(thirdImage);
        }
    }

    private static void loadImageView(NightModeAsyncImageView image) {
        ImageInfo img = FeedItemHolder.getImageInfo(image);
        if (img != null) {
            ImageConverter.loadImage(image, img);
            image.setTag(R.id.tag_image_info, null);
        }
    }

    /**
     * Sets the size of the small images, used in layout mode 1.
     */
    public void setSubImageSize(int width, int height) {
        // These values are read only by onMeasure in layout mode 1, so they must be set before the
        // next measure pass.
        subImageWidth = width;
        subImageHeight = height;
    }

    /**
     * Sets the color resource used to fill the gaps between images.
     */
    public void setColorResource(int color, boolean updateUI) {
        colorResource = color;
        // resolve the color for the current day or night mode
        fillPaint.setColor(ThemeResolver.getThemedColor(getContext(), colorResource, nightMode));
        // Passing false, as initViews does, only updates the paint and leaves the repaint to the
        // next draw.
        if (updateUI) {
            invalidate();
        }
    }

    /**
     * Update subviews according display mode
     * @param mode <li>1: display one large image only</li>
     *             <li>2: display 1 large image on the left and 2 small images on the right</li>
     *             <li>3: display 2 small images on the left and 1 large image on the right</li>
     */
    public void setImageData(List<ImageInfo> imageList, int totalCount, int mode, int layout) {
        // update data
        this.imageList.clear();
        // A null or empty list leaves imageList empty, which hides the view through onMeasure and
        // the draw methods.
        if (imageList != null && imageList.size() > 0) {
            this.imageList.addAll(imageList);
        }

        // validate display mode
        displayMode = mode;
        layoutMode = layout;
        // Modes 2 and 3 index three images, so with fewer they fall back to 1. For example, mode 3
        // with two images becomes mode 1.
        if (this.imageList.size() < 3 && displayMode != 1) {
            displayMode = 1;
        }
        // An out-of-range mode such as 0 or 4 also falls back to the single-image mode.
        if (displayMode < 1 || displayMode > 3) {
            displayMode = 1;
        }

        // refresh view with new data
        String text = String.format(countFormat, totalCount);
        // The label shows totalCount, which can be larger than the number of images passed in.
        countView.setText(text);
        switch (displayMode) {
            case 1:
                secondImage.setVisibility(GONE);
                thirdImage.setVisibility(GONE);
                // With an empty list nothing is bound, and the view then measures to zero.
                if (!this.imageList.isEmpty()) {
                    FeedItemHolder.bindImage(firstImage, this.imageList.get(0));
                }
                break;
            case 2:
                secondImage.setVisibility(VISIBLE);
                thirdImage.setVisibility(VISIBLE);
                // Indexes 0 to 2 always exist here because the checks above force mode 1 whenever
                // there are fewer than three images.
                FeedItemHolder.bindImage(firstImage, this.imageList.get(0));
                FeedItemHolder.bindImage(secondImage, this.imageList.get(1));
                FeedItemHolder.bindImage(thirdImage, this.imageList.get(2));
                break;
            case 3:
                secondImage.setVisibility(VISIBLE);
                thirdImage.setVisibility(VISIBLE);
                // Mode 3 puts the first list image in the top-left small view and the second in
                // the large firstImage, which onLayout places on the right.
                FeedItemHolder.bindImage(secondImage, this.imageList.get(0));
                FeedItemHolder.bindImage(firstImage, this.imageList.get(1));
                FeedItemHolder.bindImage(thirdImage, this.imageList.get(2));
                break;
        }
    }

    /**
     * Shows or hides the filled gaps between images.
     */
    public void setDividersVisible(boolean visible, boolean updateUI) {
        dividersVisible = visible;
        if (updateUI) {
            invalidate();
        }
    }

    /**
     * For recycling nested images
     */
    public void recycleImages() {
        // All three views are cleared whatever the current mode.
        FeedImageRecycler.clearImage(firstImage);
        FeedImageRecycler.clearImage(secondImage);
        FeedImageRecycler.clearImage(thirdImage);
    }

    /**
     * Apply night mode settings to views
     */
    public void updateNightMode() {
        boolean newNightMode = appConfig.isNightModeEnabled();
        // This return skips all theme work when nothing changed. During initViews it returns at
        // once in day mode, which is why the paint color was resolved just before.
        if (newNightMode == nightMode) {
            return;
        } else {
            nightMode = newNightMode;
        }
        fillPaint.setColor(ThemeResolver.getThemedColor(getContext(), colorResource, nightMode));
        countView.setTextColor(
                ThemeResolver.getThemedTextColor(getContext(), R.color.ssxinzi12, nightMode));
        countView.setBackgroundResource(
                ThemeResolver.getThemedResource(R.drawable.video_time_length_bg, nightMode));
        // Every image view follows the theme, including hidden ones, so they are ready when a
        // later setImageData shows them.
        firstImage.setNightMode(nightMode);
        secondImage.setNightMode(nightMode);
        thirdImage.setNightMode(nightMode);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are not drawn while there are no images.
        if (imageList.size() == 0) {
            return;
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Gaps exist only in modes 2 and 3, and hiding the dividers or having no images skips them
        // entirely.
        if (imageList.size() == 0 || !dividersVisible) {
            return;
        }
        super.onDraw(canvas);

        switch (displayMode) {
            case 2:
            case 3: {
                canvas.drawRect(horizontalGapRect, fillPaint);
                canvas.drawRect(verticalGapRect, fillPaint);
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // nothing is shown without images
        if (imageList.size() == 0) {
            setMeasuredDimension(0, 0);
            return;
        }

        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The height comes from the width alone; the parent's height spec is applied only at the
        // end through resolveSize.
        int measuredHeight = (int) (measuredWidth * imageRatio);

        switch (displayMode) {
            case 2:
            case 3: {

                int majorWidth = 0;
                int majorHeight = measuredHeight;
                int minorWidth = 0;
                int minorHeight = 0;

                // measure children size depend on layout mode
                if (layoutMode == 0) {
                    // With 360x202 px and a 3 px spacing, minorHeight is (202 - 3) / 2 = 99,
                    // minorWidth is (int) (99 × 1.5280899) = 151, and majorWidth is 360 - 3 - 151
                    // = 206. Rounding leaves 99 + 3 + 99 = 201, one pixel short of the large
                    // image.
                    minorHeight = (measuredHeight - imageSpacing) / 2;
                    minorWidth = (int) (minorHeight * secondaryImageRatio);
                    majorWidth = measuredWidth - imageSpacing - minorWidth;
                } else if (layoutMode == 1) {
                    // With small images of 100x80 and a 3 px spacing at width 360, majorWidth is
                    // 257 and both majorHeight and the view height become 80 × 2 + 3 = 163. For
                    // any other layoutMode the widths stay 0.
                    majorWidth = measuredWidth - imageSpacing - subImageWidth;
                    majorHeight = subImageHeight * 2 + imageSpacing;
                    // the whole view takes the height of the two small images
                    measuredHeight = majorHeight;
                    minorWidth = subImageWidth;
                    minorHeight = subImageHeight;
                }

                // measure children views
                int majorWidthSpec = MeasureSpec.makeMeasureSpec(majorWidth, MeasureSpec.EXACTLY);
                int majorHeightSpec = MeasureSpec.makeMeasureSpec(majorHeight, MeasureSpec.EXACTLY);
                firstImage.measure(majorWidthSpec, majorHeightSpec);

                int minorWidthSpec = MeasureSpec.makeMeasureSpec(minorWidth, MeasureSpec.EXACTLY);
                int minorHeightSpec = MeasureSpec.makeMeasureSpec(minorHeight, MeasureSpec.EXACTLY);
                secondImage.measure(minorWidthSpec, minorHeightSpec);
                thirdImage.measure(minorWidthSpec, minorHeightSpec);

                // The label gets AT_MOST specs so it wraps its text but never exceeds the view.
                int textWidthSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.AT_MOST);
                int textHeightSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.AT_MOST);
                countView.measure(textWidthSpec, textHeightSpec);
                break;
            }
            case 1: {
                int childWidthSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
                int childHeightSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);
                firstImage.measure(childWidthSpec, childHeightSpec);

                int textWidthSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.AT_MOST);
                int textHeightSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.AT_MOST);
                countView.measure(textWidthSpec, textHeightSpec);
                break;
            }
            default:
                break;
        }
        // resolveSize keeps the computed size unless the parent's spec is EXACTLY, which imposes
        // its size, or AT_MOST with a smaller limit, which caps it.
        measuredWidth = resolveSize(measuredWidth, widthMeasureSpec);
        measuredHeight = resolveSize(measuredHeight, heightMeasureSpec);
        setMeasuredDimension(Math.max(measuredWidth, getSuggestedMinimumWidth()),
                Math.max(measuredHeight, getSuggestedMinimumHeight()));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (imageList.size() == 0) {
            return;
        }

        final int width = r - l;
        final int height = b - t;
        int majorSpace;
        int minorSpace;

        switch (displayMode) {
            case 2:
            case 3: {

                // layout children views
                if (displayMode == 2) {
                    // layout primary view
                    firstImage.layout(0, 0, firstImage.getMeasuredWidth(),
                            firstImage.getMeasuredHeight());

                    // layout first secondary view
                    majorSpace = firstImage.getMeasuredWidth() + imageSpacing;
                    // In mode 2, majorSpace is the x where the right column starts: with the mode
                    // 0 example, 206 + 3 = 209.
                    secondImage.layout(majorSpace, 0, majorSpace + secondImage.getMeasuredWidth(),
                            secondImage.getMeasuredHeight());

                    // layout second secondary view
                    minorSpace = secondImage.getMeasuredHeight() + imageSpacing;
                    // minorSpace is the top of the lower small image, 99 + 3 = 102. The horizontal
                    // gap below becomes (209, 99, 360, 102), and the vertical gap becomes (206, 0,
                    // 209, 202).
                    thirdImage.layout(
                            majorSpace, minorSpace,
                            majorSpace + thirdImage.getMeasuredWidth(),
                            minorSpace + thirdImage.getMeasuredHeight());

                    // calculate horizontal gap bounds for separating line (rect)
                    horizontalGapRect.set(majorSpace, secondImage.getMeasuredHeight(),
                            width, minorSpace);

                    // calculate vertical gap bounds
                    verticalGapRect.set(firstImage.getMeasuredWidth(), 0, majorSpace, height);
                } else {
                    // layout first secondary view at the top left
                    secondImage.layout(0, 0, secondImage.getMeasuredWidth(),
                            secondImage.getMeasuredHeight());

                    // layout second secondary view below it
                    majorSpace = secondImage.getMeasuredHeight() + imageSpacing;
                    // In mode 3 the column is on the left, and majorSpace here is the top of the
                    // lower small image, for example 99 + 3 = 102.
                    thirdImage.layout(0, majorSpace, thirdImage.getMeasuredWidth(),
                            majorSpace + thirdImage.getMeasuredHeight());

                    // layout primary view on the right
                    minorSpace = secondImage.getMeasuredWidth() + imageSpacing;
                    // minorSpace is the large image's left edge, 151 + 3 = 154, so it ends at 154
                    // + 206 = 360. The gaps become (0, 99, 151, 102) and (151, 0, 154, 202).
                    firstImage.layout(minorSpace, 0, minorSpace + firstImage.getMeasuredWidth(),
                            firstImage.getMeasuredHeight());

                    // calculate horizontal gap bounds for separating line (rect)
                    horizontalGapRect.set(0, secondImage.getMeasuredHeight(),
                            secondImage.getMeasuredWidth(), majorSpace);

                    // calculate vertical gap bounds
                    verticalGapRect.set(secondImage.getMeasuredWidth(), 0, minorSpace, height);
                }
                break;
            }
            case 1:
                firstImage.layout(0, 0, firstImage.getMeasuredWidth(), firstImage.getMeasuredHeight());
                // Zeroing the gap rectangles keeps bounds from an earlier mode 2 or 3 layout from
                // being kept.
                horizontalGapRect.set(0, 0, 0, 0);
                verticalGapRect.set(0, 0, 0, 0);
                break;
            default:
                break;
        }

        // layout image count text at the bottom right
        final int right = width - countPadding;
        final int bottom = height - countPadding;
        final int left = right - countView.getMeasuredWidth();
        final int top = bottom - countView.getMeasuredHeight();
        countView.layout(left, top, right, bottom);
    }
}
