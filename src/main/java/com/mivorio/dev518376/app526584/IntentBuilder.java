package com.mivorio.dev518376.app526584;

import android.net.Uri;

/**
 * Both methods hand back the URI they are given, unchanged.
 */
public final class IntentBuilder {
    /**
     * The URI to launch for the link; the number is not read here.
     */
    public static Uri buildUri(Uri uri, int kind) {
        return uri;
    }

    /**
     * The URI that custom-scheme mode opens for a link.
     */
    public static Uri resolveUri(Uri uri) {
        return uri;
    }
}
