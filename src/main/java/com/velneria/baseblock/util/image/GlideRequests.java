/*
 * Wraps one RequestManager and hands out its request builders re-typed as GlideRequest. Each
 * as-method copies the manager's builder for that resource class, and every load overload starts
 * from a fresh Drawable builder and sets its model on it.
 */
package com.velneria.baseblock.util.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.io.File;

/**
 * Hand-written stand-in for the generated GlideRequests: the requests of a {@link RequestManager},
 * typed as {@link GlideRequest}.
 */
public class GlideRequests {
    private final RequestManager requestManager;

    /**
     * Package-private, so instances come from GlideApp's with methods, which pass the manager that
     * Glide.with returned.
     */
    GlideRequests(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    /**
     * The copy keeps the options and manager of the builder that asBitmap produced; each call
     * makes a new request.
     */
    public GlideRequest<Bitmap> asBitmap() {
        return new GlideRequest<>(Bitmap.class, requestManager.asBitmap());
    }

    public GlideRequest<GifDrawable> asGif() {
        return new GlideRequest<>(GifDrawable.class, requestManager.asGif());
    }

    public GlideRequest<Drawable> asDrawable() {
        return new GlideRequest<>(Drawable.class, requestManager.asDrawable());
    }

    // RequestBuilder.load returns the builder it was called on, so the casts below always hold.
    public GlideRequest<Drawable> load(Bitmap bitmap) {
        return (GlideRequest<Drawable>) asDrawable().load(bitmap);
    }

    public GlideRequest<Drawable> load(Drawable drawable) {
        return (GlideRequest<Drawable>) asDrawable().load(drawable);
    }

    public GlideRequest<Drawable> load(String string) {
        return (GlideRequest<Drawable>) asDrawable().load(string);
    }

    public GlideRequest<Drawable> load(Uri uri) {
        return (GlideRequest<Drawable>) asDrawable().load(uri);
    }

    public GlideRequest<Drawable> load(File file) {
        return (GlideRequest<Drawable>) asDrawable().load(file);
    }

    public GlideRequest<Drawable> load(Integer resourceId) {
        return (GlideRequest<Drawable>) asDrawable().load(resourceId);
    }

    public GlideRequest<Drawable> load(byte[] model) {
        return (GlideRequest<Drawable>) asDrawable().load(model);
    }

    /**
     * Java picks this overload only when none of the typed ones above fits the argument's static
     * type.
     */
    public GlideRequest<Drawable> load(Object model) {
        return (GlideRequest<Drawable>) asDrawable().load(model);
    }
}
