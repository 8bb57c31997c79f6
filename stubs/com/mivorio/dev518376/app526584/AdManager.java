// Stand-in for the ad network, which is not here: it shows no ad.
package com.mivorio.dev518376.app526584;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

public final class AdManager {
    /**
     * Shows no ad: the banner layout is left empty and gone.
     */
    public static void loadBannerAd(Activity activity, LinearLayout layout, AdConfig.Placement placement) {
        layout.removeAllViews();
        layout.setVisibility(View.GONE);
    }
}
