/*
 * Builds the chooser that shares the app, and checks through the application-wide WallpaperManager
 * whether a wallpaper may be set.
 */
package com.mivorio.dev623845.app692430;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public final class ShareIntentFactory {

    /**
     * True where the device can't take a wallpaper, or its user may not set one.
     */
    public static boolean isWallpaperDisabled() {
        // Uses the static application, so it must not be called before
        // MivorioApplication.onCreate.
        WallpaperManager manager = WallpaperManager.getInstance(MivorioApplication.getInstance());
        // Each check runs only on releases that have its method: isWallpaperSupported from M and
        // isSetWallpaperAllowed from N. Older releases count as enabled.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !manager.isWallpaperSupported())
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !manager.isSetWallpaperAllowed());
    }

    /**
     * A chooser that shares the app itself: its name and its store page.
     */
    public static Intent create(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The text is the app name, a space, and the store link for this package.
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name)
                + " https://play.google.com/store/apps/details?id=" + context.getPackageName());
        return Intent.createChooser(intent, context.getString(R.string.share_using));
    }
}
