/*
 * Checks the grid screen Gallery111073 under Robolectric, with each test on a fresh activity that
 * the field initializers build and lay out. The tests cover the thumbnail loader and its cache,
 * and the tag check in ImageLoadTask that keeps a late bitmap off a rebound cell. They also cover
 * power-of-two sampling in BitmapUtils.decodeStream, the intent a tap starts, the long-press menu,
 * and the grid's decoration and ad slot. Cells are read by child index, which matches adapter
 * position only because every cell is laid out at once, as the first test asserts.
 */
package com.mivorio.dev623845.app692430;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    private static final String PHOTOS = "Gallery111073/gallery_692430_623845_111073/";

    /**
     * JUnit makes a new instance for each test method, so every test gets its own activity;
     * setup() runs it through create, start and resume so the grid has its children.
     */
    private final Gallery111073 activity = Robolectric.buildActivity(Gallery111073.class).setup().get();
    private final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler);

    private ImageView thumbnail(int cell) {
        return (ImageView) grid.getChildAt(cell).findViewById(R.id.thumbnail);
    }

    @Test
    public void gridShowsEachThumbnailFromTheLoaderAndServesCachedOnesAtOnce() throws Exception {
        String[] thumbnails = activity.getResources().getStringArray(R.array.Gallery111073_photo_index_files);
        assertEquals(thumbnails.length, grid.getAdapter().getItemCount());
        assertEquals(thumbnails.length, grid.getChildCount());
        // Thumbnails arrive from the loader's worker thread through the main looper, so the test
        // polls instead of checking at once.
        Screens.idleUntil(() -> thumbnail(0).getDrawable() != null && thumbnail(1).getDrawable() != null
                && thumbnail(2).getDrawable() != null);
        // A delivered bitmap clears the cell's tag, so a null tag means no load is pending for
        // that cell.
        assertNull(thumbnail(0).getTag());
        // Loading sets the static bitmap limit from DeviceInfo.getMaxBitmapSize().
        assertTrue(BitmapUtils.isMaxSizeSet());
        assertEquals(DeviceInfo.getMaxBitmapSize(), BitmapUtils.getMaxWidth());

        // Clearing the drawable and binding again with no idling shows the second bind is served
        // from the cache synchronously: the drawable is back at once and no tag marks a pending
        // load.
        thumbnail(1).setImageDrawable(null);
        grid.getAdapter().onBindViewHolder(grid.getChildViewHolder(grid.getChildAt(1)), 1);
        assertNotNull(thumbnail(1).getDrawable());
        assertNull(thumbnail(1).getTag());
    }

    @Test
    public void loadedBitmapLeavesARecycledCellAlone() throws Exception {
        ImageView cell = new ImageView(activity);
        cell.setTag(PHOTOS + "thumb_blue.jpg");
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);

        // The tag names the path the cell now waits for; a task for another path, here red against
        // blue, finds the cell rebound and sets nothing, leaving the tag as it was.
        new ImageLoadTask(cell, PHOTOS + "thumb_red.jpg").onBitmapLoaded(new BitmapDrawable(bitmap));
        assertNull(cell.getDrawable());
        assertEquals(PHOTOS + "thumb_blue.jpg", cell.getTag());

        // A task whose path matches the tag sets the drawable and clears the tag.
        new ImageLoadTask(cell, PHOTOS + "thumb_blue.jpg").onBitmapLoaded(new BitmapDrawable(bitmap));
        assertNotNull(cell.getDrawable());
        assertNull(cell.getTag());
    }

    @Test
    public void decodeSamplesDownByPowersOfTwoOnlyBeyondTheLimits() throws Exception {
        // The photos are 120 x 200.
        try (InputStream in = activity.getAssets().open(PHOTOS + "photo_red.jpg")) {
            // Halving 120 x 200 once gives 60 x 100, which the limits of 100 and 60 still reject;
            // halving again gives 30 x 50, so the sample size is 4.
            Bitmap bitmap = BitmapUtils.decodeStream(in, 100, 60);
            assertEquals(30, bitmap.getWidth());
            assertEquals(50, bitmap.getHeight());
        }
        try (InputStream in = activity.getAssets().open(PHOTOS + "photo_red.jpg")) {
            // Limits equal to the size leave the photo whole, so sampling starts only when a side
            // is strictly larger.
            Bitmap bitmap = BitmapUtils.decodeStream(in, 120, 200);
            assertEquals(120, bitmap.getWidth());
            assertEquals(200, bitmap.getHeight());
        }
    }

    @Test
    public void tapOpensThePagerOnThatPhoto() {
        grid.getChildAt(1).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery111073_Content.class.getName(), started.getComponent().getClassName());
        // The pager reads the position from the "index_position" extra, which Screens.openPager
        // also uses; the default of -1 would show a missing extra.
        assertEquals(1, started.getIntExtra("index_position", -1));
        // With CLEAR_TOP, a pager already in the task is brought forward with the screens above it
        // closed, instead of a second one stacking up.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void longPressOffersWallpaperAndShareForThatCellUnlessSwitchedOff() {
        ContextMenuBuilder menu = Screens.contextMenu(grid.getChildAt(2));
        assertEquals(activity.getString(R.string.photo_context_menu_title), menu.getHeaderTitle());
        assertEquals(2, menu.size());
        // Group 1 is the wallpaper action and group 3 is share; both items carry item id 2, the
        // long-pressed cell's position, and the handlers in ShareTest and WallpaperTest pick the
        // photo by it.
        assertEquals(1, menu.getItem(0).getGroupId());
        assertEquals(2, menu.getItem(0).getItemId());
        assertEquals(activity.getString(R.string.photo_context_menu_wallpaper), menu.getItem(0).getTitle());
        assertEquals(3, menu.getItem(1).getGroupId());
        assertEquals(2, menu.getItem(1).getItemId());

        // wallpaperEnabled is static, so it outlives this activity; the finally block restores it
        // so later tests still see the wallpaper item.
        ReflectionHelpers.setStaticField(Gallery111073.class, "wallpaperEnabled", false);
        try {
            // The menu is built anew, since the flag is read when the menu is created.
            menu = Screens.contextMenu(grid.getChildAt(2));
            assertEquals(1, menu.size());
            assertEquals(3, menu.getItem(0).getGroupId());
        } finally {
            ReflectionHelpers.setStaticField(Gallery111073.class, "wallpaperEnabled", true);
        }
    }

    @Test
    public void gridIsADetachingRecyclerSpacedBy4dpWithNoAd() {
        assertTrue(grid instanceof DetachingRecyclerView);
        assertTrue(grid.getItemDecorationAt(0) instanceof GridSpacingDecoration);
        Rect offsets = new Rect();
        grid.getItemDecorationAt(0).getItemOffsets(offsets, grid.getChildAt(0), grid, new RecyclerView.State());
        // 4 dp is converted to pixels with the screen density and rounded, for example 4 px at
        // density 1 or 12 px at density 3; all four sides get the same spacing.
        int spacing = Math.round(4 * activity.getResources().getDisplayMetrics().density);
        assertEquals(new Rect(spacing, spacing, spacing, spacing), offsets);

        // With no ad to show, nothing is added to the ad layout.
        assertFalse(activity.shouldShowAd());
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.contentAdLayout)).getChildCount());
    }
}
