package com.mivorio.dev518376.app526584;

import android.app.Activity;
import android.content.Intent;

public final class ShareHelper {
    /**
     * True when some app takes ATTACH_DATA for an image.
     */
    public static boolean supportsAttachData() {
        // Sets the image type so handlers that filter on type can match.
        return isHandled(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"));
    }

    /**
     * True when the system wallpaper picker is there.
     */
    public static boolean hasWallpaperFallback() {
        return isHandled(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    public static void showWallpaperFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    private static boolean isHandled(Intent intent) {
        // Needs MivorioApplication created first; an empty list means no activity answers the
        // intent.
        return !MivorioApplication.getAppContext().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
