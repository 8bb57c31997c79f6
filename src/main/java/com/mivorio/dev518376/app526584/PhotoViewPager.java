package com.mivorio.dev518376.app526584;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The photo pager of layout photo_main.
 */
public class PhotoViewPager extends ViewPager {
    /**
     * The view of the page last in focus; dropped when another page is selected.
     */
    View focusedPageView;

    /**
     * For building the pager in code; layout inflation uses the constructor with attrs.
     */
    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
