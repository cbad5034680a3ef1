/*
 * Reads the system display metrics to give the longer screen side in pixels, which the loader uses
 * as its decode limit.
 */
package com.mivorio.dev623845.app692430;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class DeviceInfo {

    /**
     * The longer side of the screen in pixels.
     */
    public static int getMaxBitmapSize() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return Math.max(metrics.widthPixels, metrics.heightPixels);
    }
}
