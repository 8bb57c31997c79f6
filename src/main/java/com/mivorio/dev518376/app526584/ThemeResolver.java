package com.mivorio.dev518376.app526584;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public final class ThemeResolver {
    /**
     * The theme that the manifest gives this activity, or the application's where it has none.
     */
    public static int resolveThemeId(Context context) {
        try {
            // getThemeResource itself falls back to the application theme when the activity
            // declares none.
            return context.getPackageManager().getActivityInfo(new ComponentName(context, context.getClass()), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            // Reached when the context's class is not a declared activity.
            return context.getApplicationInfo().theme;
        }
    }
}
