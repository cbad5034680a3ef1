/*
 * Wallpaper helpers: a fixed answer for forcing the chooser, a check that some activity answers
 * ACTION_SET_WALLPAPER, and a launch of that intent.
 */
package com.mivorio.dev623845.app692430;

import android.app.Activity;
import android.content.Intent;

public final class WallpaperCompat {

    /**
     * The chooser path already runs on every release the app supports.
     */
    public static boolean forceChooser() {
        return false;
    }

    /**
     * True when an activity answers ACTION_SET_WALLPAPER.
     */
    public static boolean hasCustomSetter() {
        // Resolves through the application's package manager, so no activity is needed;
        // resolveActivity returns null when nothing matches.
        return MivorioApplication.getInstance().getPackageManager()
                .resolveActivity(new Intent(Intent.ACTION_SET_WALLPAPER), 0) != null;
    }

    /**
     * Starts the system's wallpaper picker.
     */
    public static void openCustomSetter(Activity activity) {
        // Nothing is resolved here, so call hasCustomSetter first; with no matching activity,
        // startActivity throws.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
