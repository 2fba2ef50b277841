package com.ss.android.article.base.feature.video;

import android.view.SurfaceHolder;

import java.lang.ref.WeakReference;

/**
 * A surface callback that holds its layout weakly, so a holder that outlives the layout does not
 * keep it; MediaViewLayout drops the ones whose layout is gone.
 */
class SurfaceCallbackRef extends WeakReference<MediaViewLayout> implements SurfaceHolder.Callback {

    SurfaceCallbackRef(MediaViewLayout layout) {
        super(layout);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        MediaViewLayout layout = get();
        if (layout != null) {
            layout.surfaceCreated(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        MediaViewLayout layout = get();
        if (layout != null) {
            layout.surfaceChanged(holder, format, width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        MediaViewLayout layout = get();
        if (layout != null) {
            layout.surfaceDestroyed(holder);
        }
    }
}
