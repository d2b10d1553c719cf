package com.velneria.baseblock.util.image;

import com.bumptech.glide.RequestBuilder;

/**
 * Hand-written stand-in for the generated GlideRequest: a {@link RequestBuilder} copied from the
 * one a RequestManager made, so it keeps that manager, its lifecycle and its options.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> {

    GlideRequest(Class<TranscodeType> transcodeClass, RequestBuilder<?> other) {
        super(transcodeClass, other);
    }
}
