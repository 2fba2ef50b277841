/*
 * Zoomable image for one picture page. setController takes the controller's image requests and
 * loads them one after another through AppImageLoader until one yields a bitmap; a result counts
 * only if the controller has not been replaced meanwhile, and the page hierarchy then hears of
 * success or failure. Pinch and double tap zoom between 1x and 4x around the touch point by
 * switching to a matrix scale type, while a new image or a return to 1x restores fit-centre or
 * centre. Single taps go to a separate click listener and long presses to the view's long click.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ss.android.article.base.feature.app.image.AppImageLoader;
import com.ss.android.newmedia.ImageLoader;
import com.ss.android.newmedia.data.ImageInfo;

/**
 * A picture page's image: loads the image of its controller (the first request that can be had),
 * fits it to the screen, zooms with two fingers and double taps, and tells its hierarchy when
 * the image loaded or failed.
 */
public class ZoomImageView extends ImageView {

    private DraweeController controller;
    private PageHierarchy hierarchy;
    private OnClickListener myClickListener;
    private boolean fitToScreen;
    /**
     * Current zoom relative to the reset scale type; 1 means not zoomed, and setZoom keeps it
     * between 1 and 4.
     */
    private float scale = 1f;
    /**
     * Holds the zoomed transform; it is seeded from the image matrix when zooming leaves the reset
     * scale type, so zoom starts from what is on screen.
     */
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // A pinch multiplies the current zoom by the gesture's step factor, around the
                // fingers' focus point.
                setZoom(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (myClickListener != null) {
                    myClickListener.onClick(ZoomImageView.this);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap toggles: a zoomed image goes back to 1x, an unzoomed one to 2x around
                // the tap.
                setZoom(scale > 1f ? 1f : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Turned into the view's ordinary long click so long-click listeners still fire,
                // since this view consumes every touch itself.
                performLongClick();
            }
        });
    }

    /** The click of a single tap (a tap that is not part of a double tap). */
    public void setMyOnClickListener(OnClickListener listener) {
        myClickListener = listener;
    }

    public DraweeController getController() {
        return controller;
    }

    /** Loads the first image of the controller that can be had (again, when it is the same one). */
    public void setController(DraweeController controller) {
        this.controller = controller;
        // With a null controller or no requests the controller is still stored, so late results of
        // an older load are dropped, but nothing new loads.
        ImageRequest[] requests = controller == null ? null : controller.getImageRequests();
        if (requests == null || requests.length == 0) {
            return;
        }
        load(requests, 0);
    }

    private void load(final ImageRequest[] requests, final int index) {
        Uri uri = requests[index].getSourceUri();
        // The controller of the time of the request travels with it, so onResult can tell whether
        // it is still current.
        final DraweeController current = controller;
        String url = uri == null ? null : uri.toString();
        // A request without a source URI counts as a failed load, so the next request is tried at
        // once.
        if (url == null) {
            onResult(null, requests, index, current);
            return;
        }
        ImageInfo info = new ImageInfo(url, null);
        // The screen's longer side is passed as both the maximum width and height, so a 1080x1920
        // screen asks for 1920 by 1920.
        int max = Math.max(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
        new AppImageLoader(getContext()).loadAsync(url, info.mKey, max, max, new ImageLoader.Callback() {
            @Override
            public void onLoaded(String loadedUrl, Bitmap bitmap) {
                onResult(bitmap, requests, index, current);
            }
        });
    }

    private void onResult(Bitmap bitmap, ImageRequest[] requests, int index, DraweeController from) {
        // Results for a controller that has since been replaced are ignored, which also ends their
        // fallback chain.
        if (from != controller) {
            return;
        }
        // A failure moves on to the next request, so with three requests of which the first two
        // fail the third's bitmap is shown; the hierarchy hears of failure only when the last
        // request fails.
        if (bitmap == null && index + 1 < requests.length) {
            load(requests, index + 1);
            return;
        }
        if (bitmap != null) {
            setImageBitmap(bitmap);
            // A new bitmap always starts unzoomed.
            resetZoom();
        }
        if (hierarchy != null) {
            if (bitmap != null) {
                hierarchy.onImageLoaded();
            } else {
                hierarchy.onImageFailed();
            }
        }
    }

    public void setHierarchy(PageHierarchy hierarchy) {
        this.hierarchy = hierarchy;
    }

    /** Whether the image is scaled to fit the view (else shown at its size). */
    public void setFitToScreen(boolean fit) {
        fitToScreen = fit;
        resetZoom();
    }

    private void resetZoom() {
        scale = 1f;
        // Changing the scale type drops any matrix zoom; the stored matrix is seeded again on the
        // next zoom.
        if (fitToScreen) {
            setScaleType(ScaleType.FIT_CENTER);
        } else {
            setScaleType(ScaleType.CENTER);
        }
    }

    private void setZoom(float newScale, float focusX, float focusY) {
        // Clamped to 1..4: a pinch that would give 0.8 ends at 1, which resets instead of scaling
        // the matrix.
        newScale = Math.max(1f, Math.min(newScale, 4f));
        if (newScale == 1f) {
            resetZoom();
            return;
        }
        if (getScaleType() != ScaleType.MATRIX) {
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        // The matrix already holds the old zoom, so only the ratio is applied: going from 2x to 3x
        // posts a factor of 1.5.
        float factor = newScale / scale;
        matrix.postScale(factor, factor, focusX, focusY);
        setImageMatrix(matrix);
        scale = newScale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed, ancestors are asked not to intercept the touch stream, so moves are not
        // taken over by a parent.
        if (scale > 1f) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Every touch is consumed so both detectors see each gesture from its down event onwards.
        return true;
    }
}
