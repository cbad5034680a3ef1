/*
 * Robolectric tests of the photo pager screen, opened by Screens.openPager at a chosen position.
 * They cover the first page shown, its title, caption, theme and up arrow, how caption state
 * spreads on swipes, menu clicks and recreation, the long-press context menu, and pager callbacks
 * outside the pages. The two helpers here read caption visibility and whether a photo drawable is
 * set on the view that Screens.page returns.
 */
package com.mivorio.dev623845.app692430;

import static com.mivorio.dev623845.app692430.Screens.openPager;
import static com.mivorio.dev623845.app692430.Screens.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ContentTest {

    private static boolean captionShown(Gallery111073_Content activity, int position) {
        return page(activity, position).findViewById(R.id.captionLayout).getVisibility() == View.VISIBLE;
    }

    private static boolean photoShown(Gallery111073_Content activity, int position) {
        return ((ImageView) page(activity, position).findViewById(R.id.photo)).getDrawable() != null;
    }

    @Test
    public void opensOnTheChosenPhotoWithItsTitleCaptionThemeAndUpArrow() throws Exception {
        Gallery111073_Content activity = openPager(2).get();

        assertEquals(2, activity.pager.getCurrentItem());
        assertEquals("Blue", ((TextView) page(activity, 2).findViewById(R.id.title)).getText().toString());
        assertEquals("A plain blue photo", ((TextView) page(activity, 2).findViewById(R.id.caption)).getText().toString());
        assertTrue(captionShown(activity, 2));
        // The photo arrives from the loader's worker thread, so the check waits instead of
        // asserting at once.
        Screens.idleUntil(() -> photoShown(activity, 2));

        // Read from the framework's private field. The screen's theme is the pinned variant, not
        // the unpinned one the base class returns.
        assertEquals(R.style.DetailOverrides_PinnedNoImage,
                (int) ReflectionHelpers.getField(activity, "mThemeResource"));
        int upArrow = ActionBar.DISPLAY_HOME_AS_UP;
        // Masks the display options down to the up flag alone.
        assertEquals(upArrow, activity.getSupportActionBar().getDisplayOptions() & upArrow);
        assertEquals(activity.getString(R.string.Gallery111073_activity_title), activity.getTitle());

        // Built with no position extra, it falls back to page 0.
        Gallery111073_Content noExtra = Robolectric.buildActivity(Gallery111073_Content.class).setup().get();
        assertEquals(0, noExtra.pager.getCurrentItem());
    }

    @Test
    public void swipingGivesThePageAndItsNeighbourTheCaptionState() {
        Gallery111073_Content activity = openPager(0).get();
        // Turns captions off from the shown start state.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.captions));
        // A page can hold a stale state (here set by hand); the swipe brings it in line.
        PhotoViewerFragment next = (PhotoViewerFragment) activity.pagerAdapter.fragmentRefs.get(1).get();
        next.applyCaptionState(true, false);
        // A fake drag of -100 px moves toward page 1 and fires scroll callbacks before any page is
        // selected, so the neighbour must already be corrected mid-drag.
        activity.pager.beginFakeDrag();
        activity.pager.fakeDragBy(-100);
        assertEquals(View.GONE, page(activity, 1).findViewById(R.id.captionLayout).getVisibility());
        activity.pager.endFakeDrag();

        // Made stale again; a jump with no animation must correct it too.
        next.applyCaptionState(true, false);
        activity.pager.setCurrentItem(1, false);
        assertEquals(View.GONE, page(activity, 1).findViewById(R.id.captionLayout).getVisibility());
    }

    @Test
    public void captionsMenuHidesAndShowsThemOnEveryLivePage() {
        Gallery111073_Content activity = openPager(1).get();
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertEquals("Captions", menu.findItem(R.id.captions).getTitle());
        assertEquals("Set as wallpaper", menu.findItem(R.id.set_as_wallpaper).getTitle());
        assertEquals("Share", menu.findItem(R.id.share).getTitle());

        // Opened on page 1, pages 0 to 2 are all live, so every one of them changes.
        shadowOf(activity).clickMenuItem(R.id.captions);
        for (int position = 0; position < 3; position++) {
            assertEquals(View.GONE, page(activity, position).findViewById(R.id.captionLayout).getVisibility());
        }
        // The change on the current page is animated.
        assertNotNull(page(activity, 1).findViewById(R.id.captionLayout).getAnimation());

        shadowOf(activity).clickMenuItem(R.id.captions);
        for (int position = 0; position < 3; position++) {
            assertTrue(captionShown(activity, position));
        }
    }

    @Test
    public void captionStateSurvivesARotationAndTheRecreatedPagesLoadTheirPhotos() throws Exception {
        ActivityController<Gallery111073_Content> controller = openPager(1);
        shadowOf(controller.get()).clickMenuItem(R.id.captions);

        // recreate rebuilds the activity. The pages come back from saved state with their argument
        // bundles but without a loader, so each one makes its own.
        Gallery111073_Content rotated = controller.recreate().get();
        assertEquals(1, rotated.pager.getCurrentItem());
        assertEquals(View.GONE, page(rotated, 1).findViewById(R.id.captionLayout).getVisibility());
        // All three pages must load, which needs every recreated fragment to have built a working
        // loader.
        Screens.idleUntil(() -> photoShown(rotated, 0) && photoShown(rotated, 1) && photoShown(rotated, 2));
    }

    @Test
    public void upArrowReturnsToTheGrid() {
        Gallery111073_Content activity = openPager(0).get();
        // Handled by OptionsMenuHandler's home branch, which ends in finish.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void longPressOnThePhotoOpensTheContextMenu() {
        Gallery111073_Content activity = openPager(0).get();
        // The photo was registered with registerForContextMenu in onCreateView, so it has a
        // context menu to build.
        ContextMenuBuilder menu = Screens.contextMenu(page(activity, 0).findViewById(R.id.photo));

        assertEquals(activity.getString(R.string.photo_context_menu_title), menu.getHeaderTitle());
        // Group ids 1 and 3 are asserted for the wallpaper and share items.
        assertEquals(2, menu.size());
        assertEquals(activity.getString(R.string.photo_context_menu_wallpaper), menu.getItem(0).getTitle());
        assertEquals(1, menu.getItem(0).getGroupId());
        assertEquals(activity.getString(R.string.photo_context_menu_share), menu.getItem(1).getTitle());
        assertEquals(3, menu.getItem(1).getGroupId());
    }

    @Test
    public void positionsOutsideThePagerAreIgnored() {
        Gallery111073_Content activity = openPager(2).get();
        // Scrolling from the last page would reach a neighbour at 3, and -1 lies before the first
        // page. Neither call may throw or hide page 2's caption.
        activity.onPageScrolled(2, 0f, 0);
        activity.onPageSelected(-1);
        assertTrue(captionShown(activity, 2));
    }
}
