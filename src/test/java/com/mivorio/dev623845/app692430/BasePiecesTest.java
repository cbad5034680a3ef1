/*
 * Robolectric tests of shared pieces. A minimal DashboardActivity subclass checks the share menu,
 * the up arrow and hiding the action bar. A helper grid checks how ColumnGridLayoutManager picks
 * its column count on each screen, and one test reads Glide's decode format. The dashboard's
 * action-bar choice comes from a static flag, so each test sets it before building the activity.
 */
package com.mivorio.dev623845.app692430;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BasePiecesTest {

    /**
     * The smallest dashboard screen: the grid's layout, no banner, its bar hidden on demand.
     */
    public static class Dashboard extends DashboardActivity {
        /**
         * Static so a test can set it before Robolectric builds the activity by class: true hides
         * the bar, false keeps it.
         */
        static boolean hideActionBar;

        protected boolean showsContentAd() {
            return true;
        }

        protected boolean shouldHideActionBar() {
            return hideActionBar;
        }

        protected String getScreenTitle() {
            return "Dashboard";
        }

        /**
         * No banner, so onCreate never calls loadBannerAd.
         */
        protected boolean shouldShowAd() {
            return false;
        }

        protected void setLayout() {
            setContentView(R.layout.photo_index_main);
        }

        public String[] getActivityClasses() {
            return getResources().getStringArray(R.array.activity_000_classes);
        }

        protected boolean isBackEnabled() {
            return true;
        }

        protected String getScreenName() {
            return "Dashboard";
        }
    }

    @Test
    public void dashboardSharesTheAppAndHandsOtherItemsOn() {
        Dashboard.hideActionBar = false;
        Dashboard activity = Robolectric.buildActivity(Dashboard.class).setup().get();
        assertTrue(activity.getSupportActionBar().isShowing());
        // The value classIndex holds after a plain launch with no intent extras.
        assertEquals(-1, activity.classIndex);

        MenuItem share = shadowOf(activity).getOptionsMenu().findItem(R.id.share);
        assertEquals("Share", share.getTitle());
        assertNotNull(share.getIcon());
        // The chooser from ShareIntentFactory is recorded as the next started activity. Its
        // EXTRA_INTENT holds the plain-text send.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.share));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.share_using), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains(activity.getString(R.string.app_name)));
        assertTrue(text.endsWith("details?id=" + activity.getPackageName()));

        // Reports false because the dashboard does not take the captions item.
        assertFalse(shadowOf(activity).clickMenuItem(R.id.captions));
        // The up arrow goes through OptionsMenuHandler to onBackPressed, which finishes this
        // single activity.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dashboardHidesItsActionBarWhenAsked() {
        Dashboard.hideActionBar = true;
        Dashboard activity = Robolectric.buildActivity(Dashboard.class).setup().get();
        assertFalse(activity.getSupportActionBar().isShowing());
    }

    /**
     * A 1800 px wide grid of 3 columns, attached, then laid out.
     */
    private static RecyclerView grid() {
        // A bare Activity hosts the grid, so no screen's own setup affects the layout manager.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recycler = new RecyclerView(activity);
        recycler.setLayoutManager(new ColumnGridLayoutManager(activity, 3));
        FrameLayout frame = new FrameLayout(activity);
        // The fixed 1800 px width is what the column count is worked out from after layout.
        frame.addView(recycler, new FrameLayout.LayoutParams(1800, ViewGroup.LayoutParams.MATCH_PARENT));
        activity.setContentView(frame);
        // Before layout, the count is still the 3 given to the constructor.
        assertEquals(3, ((ColumnGridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        // Running the main looper performs the layout that fixes the width and, on a large screen,
        // the new column count.
        ShadowLooper.idleMainLooper();
        assertEquals(1800, recycler.getWidth());
        return recycler;
    }

    @Test
    @Config(qualifiers = "sw600dp-w720dp-h960dp-hdpi")
    public void onALargeScreenColumnsKeepTheirWholeScreenWidth() {
        // The screen is 1080 px wide: 3 columns of 360; 1800 / 5 = 360.
        RecyclerView grid = grid();
        assertEquals(5, ((ColumnGridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Attached again, it still starts from 3 columns.
        ViewGroup frame = (ViewGroup) grid.getParent();
        frame.removeView(grid);
        frame.addView(grid);
        assertEquals(5, ((ColumnGridLayoutManager) grid.getLayoutManager()).getSpanCount());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void elsewhereTheColumnCountStays() {
        // 360dp at xhdpi is 720 px, but the smallest width is under 600dp, so the columns are not
        // rescaled and the constructor's 3 stays.
        assertEquals(3, ((ColumnGridLayoutManager) grid().getLayoutManager()).getSpanCount());
    }

    @Test
    public void glideReadsGlideConfigurationFromTheManifest() {
        Glide glide = Glide.get(RuntimeEnvironment.getApplication());
        // Read by reflection; the expected format is the one the configuration named in the
        // manifest sets.
        assertEquals(DecodeFormat.PREFER_ARGB_8888, ReflectionHelpers.callInstanceMethod(glide, "getDecodeFormat"));
    }
}
