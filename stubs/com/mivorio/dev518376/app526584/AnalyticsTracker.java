// Stand-in for the analytics service, which is not here: events go to the log.
package com.mivorio.dev518376.app526584;

import android.util.Log;

public final class AnalyticsTracker {
    private static final String TAG = "AnalyticsTracker";

    public static void trackEvent(String category, String action, String label) {
        Log.i(TAG, category + " / " + action + " / " + label);
    }

    public static void trackAction(String category, String action) {
        Log.i(TAG, category + " / " + action);
    }
}
