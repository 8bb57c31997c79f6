package com.mivorio.dev518376.app526584;

import android.net.Uri;

public final class UriUtils {
    /**
     * A link to one of the app's own screens, in its mivorio: scheme.
     */
    public static boolean isAppLink(Uri uri) {
        return "mivorio".equals(uri.getScheme());
    }

    public static boolean isWebLink(Uri uri) {
        String scheme = uri.getScheme();
        return "http".equals(scheme) || "https".equals(scheme);
    }

    public static Uri normalizeUri(Uri uri) {
        // Lowercases the scheme; isAppLink and isWebLink compare case-sensitively, so normalize
        // first.
        return uri.normalizeScheme();
    }

    /**
     * The URI as a person reads it, decoded.
     */
    public static String toDisplayString(Uri uri) {
        // Percent escapes are decoded: %20 shows as a space.
        return Uri.decode(uri.toString());
    }

    public static String formatForDisplay(String text) {
        return text.trim();
    }
}
