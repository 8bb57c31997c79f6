/*
 * A Glide Target that ignores every load callback and only passes the request slot through to a
 * RequestHolder, so a request can be stored and cleared without a view behind it. getSize first
 * reports Integer.MIN_VALUE for both dimensions to the callback and then throws, so this target
 * works only where Glide never needs a size from it.
 */
package com.mivorio.dev518376.app526584;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;

public final class ClearingTarget<Z> implements Target<Z> {
    /**
     * The holder keeps the request, and both getRequest and setRequest go through it.
     */
    private RequestHolder delegate;

    public ClearingTarget(RequestHolder delegate) {
        this.delegate = delegate;
    }

    @Override
    public Request getRequest() {
        return delegate.getRequest();
    }

    @Override
    public void onLoadStarted(Drawable drawable) {

    }

    @Override
    public void getSize(SizeReadyCallback cb) {
        cb.onSizeReady(Integer.MIN_VALUE, Integer.MIN_VALUE);
        // The callback has already received the size before this throw, so the exception still
        // reaches the caller after the callback has run.
        throw new IllegalArgumentException("May need to properly implement getSize() in ClearingTarget. (Didn't expect this to get called!)");
    }

    @Override
    public void setRequest(Request request) {
        delegate.setRequest(request);
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {

    }

    @Override
    public void onResourceReady(Z resource, GlideAnimation<? super Z> transition) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onLoadCleared(Drawable placeholder) {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }
}
