/*
 * Answers two questions from a context's resources: the current screen width in pixels and whether
 * the smallest width reaches 600dp.
 */
package com.mivorio.dev623845.app692430;

import android.content.Context;

public final class DisplayUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * True on a large screen: a smallest width of 600dp or more.
     */
    public static boolean shouldScaleColumns(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
