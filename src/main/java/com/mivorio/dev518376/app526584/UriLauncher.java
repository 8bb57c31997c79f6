package com.mivorio.dev518376.app526584;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

public final class UriLauncher {
    /**
     * True when this device does not support or allow setting a wallpaper.
     */
    public static boolean isWallpaperDisabled() {
        // isSetWallpaperAllowed exists only from API 24, so on older releases the wallpaper counts
        // as allowed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(MivorioApplication.getAppContext());
        return !wallpaperManager.isWallpaperSupported() || !wallpaperManager.isSetWallpaperAllowed();
    }

    /**
     * Opens the app's own screen that an app link names by its host, the class name in the app
     * package; false when there is no such screen.
     */
    public static boolean open(Activity activity, Uri uri) {
        try {
            Class<?> activityClass = Class.forName(activity.getPackageName() + "." + uri.getHost());
            ActivityNavigator.startActivity(activity, new Intent(activity, activityClass));
            return true;
        } catch (ClassNotFoundException | ActivityNotFoundException e) {
            // A class that loads but is not a declared activity fails to start, and that also
            // gives false.
            return false;
        }
    }

    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * The intent that opens an sms: or smsto: link in a messaging app.
     */
    public static Intent createIntent(Uri uri, String scheme) {
        // The scheme argument is not read; the URI goes through as given.
        return new Intent(Intent.ACTION_SENDTO, uri);
    }
}
