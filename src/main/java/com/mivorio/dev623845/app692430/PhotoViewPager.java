/*
 * A ViewPager with the two standard constructors, so it can be built in code or inflated from
 * layout XML, plus one public field.
 */
package com.mivorio.dev623845.app692430;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The photo pager of photo_main.
 */
public class PhotoViewPager extends ViewPager {

    /**
     * Cleared by the content screen when a page is selected; nothing else reads it.
     */
    public Object e;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
