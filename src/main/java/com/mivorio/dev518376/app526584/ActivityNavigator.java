/*
 * Starts activities through one static method that hands the intent straight to the activity.
 */
package com.mivorio.dev518376.app526584;

import android.app.Activity;
import android.content.Intent;

public final class ActivityNavigator {
    public static void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
