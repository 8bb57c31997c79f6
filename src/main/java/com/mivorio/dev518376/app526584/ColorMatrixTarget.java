package com.mivorio.dev518376.app526584;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Image target that applies a color matrix to each drawable it shows and starts animated resources
 * with the stored loop count.
 */
public class ColorMatrixTarget extends com.bumptech.glide.f.b.c {
    private ColorMatrix colorMatrix;
    private com.bumptech.glide.load.resource.a.b drawable;
    private int loopCount = -1;

    public ColorMatrixTarget(ImageView view, ColorMatrix matrix) {
        super(view);
        this.colorMatrix = matrix;
    }

    @Override
    public void a(Drawable drawable) {
        super.a(drawable);
    }

    private void setDrawableOnView(com.bumptech.glide.load.resource.a.b res) {
        ((ImageView) this.h).setImageDrawable(res);
    }

    @Override
    public final void c(Drawable res) {
        if (res != null && colorMatrix != null) {
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
            // mutate() keeps the filter from spreading to other users of the same drawable state.
            res.mutate();
            res.setColorFilter(filter);
        }
        ((ImageView) this.h).setImageDrawable(res);
    }

    public final void setColorMatrix(ColorMatrix matrix) {
        colorMatrix = matrix;
        // Reapplies the matrix to the resource already shown; setting a new matrix before any
        // resource arrives only stores it.
        if (drawable != null && matrix != null) {
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
            drawable.mutate();
            drawable.setColorFilter(filter);
            drawable.a(loopCount);
            setDrawableOnView(drawable);
        }
    }

    @Override
    public void a(Object resource, com.bumptech.glide.f.a.c glideAnimation) {
        setGifResource((com.bumptech.glide.load.resource.a.b) resource, glideAnimation);
    }

    public void setGifResource(com.bumptech.glide.load.resource.a.b resource,
            com.bumptech.glide.f.a.c<? super com.bumptech.glide.load.resource.a.b> animation) {
        if (!resource.a()) {
            // Both the view and the drawable count as square when their width-to-height ratio is
            // within 5% of 1.
            boolean isSquareView = Math.abs(((ImageView) this.h).getWidth() / (float) ((ImageView) this.h).getHeight() - 1) <= 0.05f;
            boolean isSquareDrawable = Math.abs(resource.getIntrinsicWidth() / (float) resource.getIntrinsicHeight() - 1) <= 0.05f;
            if (isSquareView && isSquareDrawable)
                resource = new com.bumptech.glide.f.b.h(resource, ((ImageView) this.h).getWidth());
        }
        if (resource != null && colorMatrix != null) {
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
            resource.mutate();
            resource.setColorFilter(filter);
        }
        super.a(resource, animation);
        this.drawable = resource;
        resource.a(this.loopCount);
        resource.start();
    }

    @Override
    public void a(Exception e, Drawable errorDrawable) {
        super.a(e, errorDrawable);
    }

    @Override
    public final void b() {
        if (this.drawable != null) {
            this.drawable.start();
        }
    }

    @Override
    public final void c() {
        if (this.drawable != null) {
            this.drawable.stop();
        }
    }

    @Override
    public final void a(Object resource) {
        setDrawableOnView((com.bumptech.glide.load.resource.a.b) resource);
    }

    @Override
    public final void b(Drawable error) {
        super.b(error);
    }
}
