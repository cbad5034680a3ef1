/*
 * Static helpers shared by GalleryTest, ShareTest and WallpaperTest. openPager starts the pager
 * with the same "index_position" extra that a grid tap sends. page reaches a page's view through
 * the pager adapter's fragmentRefs, so it works only for a position whose fragment has already
 * been created. idleUntil polls for the loader's results, and contextItem builds the long-press
 * menu with contextMenu and picks the item of one group.
 */
package com.mivorio.dev623845.app692430;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * What the tests share: the pager opened on a photo as a tap on the grid opens it, its pages,
 * waiting on the bitmap loader, and the context menu a long press opens.
 */
final class Screens {

    static ActivityController<Gallery111073_Content> openPager(int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Gallery111073_Content.class)
                .putExtra("index_position", position);
        return Robolectric.buildActivity(Gallery111073_Content.class, intent).setup();
    }

    static View page(Gallery111073_Content activity, int position) {
        return activity.pagerAdapter.fragmentRefs.get(position).get().getView();
    }

    /**
     * The loader decodes on its worker thread and delivers through the main looper.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // This runs up to 250 rounds of 20 ms, about five seconds in all: the sleep gives the
        // worker thread time to decode, then idling the main looper runs the delivery it posted.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Checking once more after the loop makes a timeout fail the test, instead of letting it
        // go on with no bitmaps.
        assertTrue(done.getAsBoolean());
    }

    /**
     * The menu that a long press on the view builds, as the window builds it.
     */
    static ContextMenuBuilder contextMenu(View view) {
        ContextMenuBuilder menu = new ContextMenuBuilder(view.getContext());
        // createContextMenu calls the menu hooks of the view and of its registered listener, so no
        // long-press gesture or window is needed.
        view.createContextMenu(menu);
        return menu;
    }

    static MenuItem contextItem(View view, int group) {
        ContextMenuBuilder menu = contextMenu(view);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                return menu.getItem(i);
            }
        }
        // A missing group fails the test and names the group, for example group 1 when wallpaper
        // is switched off.
        throw new AssertionError("no item of group " + group);
    }
}
