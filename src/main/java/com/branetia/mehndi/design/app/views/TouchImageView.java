/*
 * Zooms and pans an image. A ScaleGestureDetector scales mMatrix around the pinch focus, a
 * GestureDetector pans it while zoomed, and each step ends in fit, which clamps the image and
 * applies the matrix. mScale tracks the zoom and picks the mode: FIT_CENTER at 1 and MATRIX above
 * 1. canScrollHorizontally reports whether there is room left to pan, so a parent such as a
 * ViewPager can leave a drag to the image until its edge is reached.
 */
package com.branetia.mehndi.design.app.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that zooms with a pinch (up to 4x) and pans while zoomed. Taps go to the listener
 * given with setOnDoubleTapListener.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_SCALE = 4f;
    private final Matrix mMatrix = new Matrix();
    /**
     * 1 means fitted. The clamp in onScale and the reset in fit keep the value between 1 and
     * MAX_SCALE.
     */
    private float mScale = 1f;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (getDrawable() == null) {
                    return false;
                }
                if (mScale == 1f) {
                    // Zooming starts from the fitted image.
                    mMatrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                // Clamps the factor so the new scale stays between 1 and 4. For example, at mScale
                // 2 a factor of 3 is cut to 2, giving 4, and a factor of 0.25 is raised to 0.5,
                // giving 1.
                float factor = Math.max(1f / mScale, Math.min(detector.getScaleFactor(), MAX_SCALE / mScale));
                mScale *= factor;
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                fit();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At 1x a drag is ignored but still consumed. Zoomed, the image follows the
                // finger: the detector's distance is the previous position minus the current one,
                // hence the negation.
                if (mScale > 1f) {
                    mMatrix.postTranslate(-distanceX, -distanceY);
                    fit();
                }
                return true;
            }
        });
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        mGestureDetector.setOnDoubleTapListener(listener);
    }

    private RectF imageBounds() {
        // The drawable's bounds mapped through the matrix give where the image lies in view
        // pixels.
        RectF bounds = new RectF(getDrawable().getBounds());
        mMatrix.mapRect(bounds);
        return bounds;
    }

    /**
     * Back at 1x the image is fitted again; zoomed, it is kept over the view, centred on an axis
     * where it is smaller than the view.
     */
    private void fit() {
        // Back at 1, mMatrix is left as it is and the view returns to FIT_CENTER. The next pinch
        // then copies the fitted image matrix again.
        if (mScale <= 1f) {
            mScale = 1f;
            setScaleType(ScaleType.FIT_CENTER);
            return;
        }
        RectF bounds = imageBounds();
        mMatrix.postTranslate(correction(bounds.left, bounds.right, getWidth()),
                correction(bounds.top, bounds.bottom, getHeight()));
        setImageMatrix(mMatrix);
    }

    /**
     * Returns the offset to apply along one axis. An image smaller than the view is centred: an
     * image spanning 0..60 in a view of 100 gives (100-60)/2-0 = 20. A larger image only closes a
     * gap at an edge: 10..210 gives -10, -120..80 gives 20, and 0..150 gives 0.
     */
    private static float correction(float start, float end, float size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        }
        return start > 0 ? -start : end < size ? size - end : 0;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (mScale <= 1f || getDrawable() == null) {
            return false;
        }
        RectF bounds = imageBounds();
        // A negative direction asks about scrolling left, which is possible while the image's left
        // edge is off-screen. A positive direction needs the right edge to lie past the view
        // width.
        return direction < 0 ? bounds.left < 0 : bounds.right > getWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, and returning true keeps the whole gesture coming to
        // this view from ACTION_DOWN on.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }
}
