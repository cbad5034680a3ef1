/*
 * Finds the launcher activity by asking the package manager for MAIN/LAUNCHER within this package,
 * then loads that class by name. The activity is driven through setup, the run waits for the
 * loader to fill every visible thumbnail, and each cell's state is reported. The decor view is
 * then drawn into a bitmap. Whichever activity the manifest marks as launcher is the one that
 * runs.
 */
package com.mivorio.dev623845.app692430;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start under its host, Robolectric: launches the manifest's MAIN/LAUNCHER activity at a
 * phone's size, prints what the screen holds and writes a picture of it to target/start.png.
 * Not part of the test suite: run it with mvn -B test -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0).get(0);
        // Made explicit with the resolved component, so buildActivity gets the intent a real
        // launch would carry.
        intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), intent).setup().get();

        // The thumbnails are decoded on the loader's worker thread and delivered on the main one.
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler);
        // An empty grid keeps the wait going instead of passing at once, because the condition
        // requires at least one cell.
        Screens.idleUntil(() -> allThumbnailsShown(grid));

        System.out.println("Screen: " + activity.getClass().getSimpleName() + ", title: " + activity.getTitle());
        for (int i = 0; i < grid.getChildCount(); i++) {
            ImageView thumbnail = (ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail);
            System.out.println("  cell " + i + ": thumbnail " + (thumbnail.getDrawable() != null ? "drawn" : "missing"));
        }

        View root = activity.getWindow().getDecorView();
        // Sized from the laid-out decor view; a zero width or height would make createBitmap
        // throw.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File("target/start.png");
        // The stream is closed even if compress throws; the target directory must already exist,
        // or opening the file fails.
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: " + file.getAbsolutePath());
    }

    private static boolean allThumbnailsShown(RecyclerView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() == null) {
                return false;
            }
        }
        return grid.getChildCount() > 0;
    }
}
