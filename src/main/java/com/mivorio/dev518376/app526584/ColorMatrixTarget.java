/*
 * Shows Glide drawables in an ImageView with a ColorMatrix colour filter, and lets the matrix be
 * changed after an image is already on screen. onResourceReady goes through setGifResource. That
 * method may wrap a nearly square static image in a SquaringDrawable, applies the filter, passes
 * the result to ImageViewTarget, keeps it in the drawable field and starts it with loopCount.
 * setColorMatrix refilters that stored drawable, and onStart and onStop start and stop it, so
 * these three do nothing until a resource has arrived.
 */
package com.mivorio.dev518376.app526584;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.SquaringDrawable;

public class ColorMatrixTarget extends ImageViewTarget<GlideDrawable> {
    private ColorMatrix colorMatrix;
    private GlideDrawable drawable;
    /**
     * Every resource is given this loop count, and nothing in this class changes it.
     */
    private int loopCount = -1;

    public ColorMatrixTarget(ImageView view, ColorMatrix matrix) {
        super(view);
        this.colorMatrix = matrix;
    }

    @Override
    public void onLoadStarted(Drawable drawable) {
        super.onLoadStarted(drawable);
    }

    private void setDrawableOnView(GlideDrawable res) {
        this.view.setImageDrawable(res);
    }

    @Override
    public final void setDrawable(Drawable res) {
        if (res != null && colorMatrix != null) {
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
            // mutate gives this drawable its own state, so the filter does not spread to other
            // drawables that share the same constant state.
            res.mutate();
            res.setColorFilter(filter);
        }
        this.view.setImageDrawable(res);
    }

    public final void setColorMatrix(ColorMatrix matrix) {
        colorMatrix = matrix;
        // A null matrix only clears the field. The filter already on the current drawable stays
        // until another resource replaces it.
        if (drawable != null && matrix != null) {
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
            drawable.mutate();
            drawable.setColorFilter(filter);
            drawable.setLoopCount(loopCount);
            setDrawableOnView(drawable);
        }
    }

    @Override
    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
        setGifResource(resource, glideAnimation);
    }

    public void setGifResource(GlideDrawable resource,
            GlideAnimation<? super GlideDrawable> animation) {
        if (!resource.isAnimated()) {
            // The view counts as square when its aspect ratio is within 5% of 1. For example,
            // 200x205 gives 0.976, a difference of 0.024, so it is square. A zero height gives
            // Infinity or NaN, and both fail the test.
            boolean isSquareView = Math.abs(this.view.getWidth() / (float) this.view.getHeight() - 1) <= 0.05f;
            boolean isSquareDrawable = Math.abs(resource.getIntrinsicWidth() / (float) resource.getIntrinsicHeight() - 1) <= 0.05f;
            if (isSquareView && isSquareDrawable)
                resource = new SquaringDrawable(resource, this.view.getWidth());
        }
        if (resource != null && colorMatrix != null) {
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
            resource.mutate();
            resource.setColorFilter(filter);
        }
        // The base class puts the resource on the view. setResource is overridden below to set it
        // directly, so the drawable must already carry its filter at this point.
        super.onResourceReady(resource, animation);
        // Kept for setColorMatrix, onStart and onStop.
        this.drawable = resource;
        resource.setLoopCount(this.loopCount);
        resource.start();
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        super.onLoadFailed(e, errorDrawable);
    }

    @Override
    public final void onStart() {
        if (this.drawable != null) {
            this.drawable.start();
        }
    }

    @Override
    public final void onStop() {
        if (this.drawable != null) {
            this.drawable.stop();
        }
    }

    @Override
    public final void setResource(GlideDrawable resource) {
        setDrawableOnView(resource);
    }

    @Override
    public final void onLoadCleared(Drawable error) {
        super.onLoadCleared(error);
    }
}
