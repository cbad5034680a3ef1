/*
 * An abstract base activity. Its onCreate sets the theme, runs the framework's creation, calls the
 * subclass's setLayout and then, when asked, loadBannerAd, in that order. Subclasses supply the
 * title, the back behaviour and the ad choice through the abstract methods, and options-menu
 * clicks go to OptionsMenuHandler before the framework sees them.
 */
package com.mivorio.dev623845.app692430;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens. The theme is applied before the views are made, and the layout is
 * set in onCreate, so subclasses can look their views up right after super.onCreate.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    protected abstract String getScreenTitle();

    protected abstract boolean shouldShowAd();

    protected abstract void setLayout();

    public abstract String[] getActivityClasses();

    protected abstract boolean isBackEnabled();

    protected abstract String getScreenName();

    /**
     * Public, as the framework's own (hidden) method of this name that it overrides on the host.
     * No background image in this app.
     */
    public int getThemeResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the window and every view made afterwards use this theme.
        setTheme(getThemeResId());
        super.onCreate(savedInstanceState);
        setLayout();
        if (shouldShowAd()) {
            loadBannerAd();
        }
    }

    /**
     * Subclasses load the banner into their own layout.
     */
    public void loadBannerAd() {
    }

    /**
     * Sets the title and, when the screen can go back, the action bar's up arrow.
     */
    protected void setupActivity() {
        setTitle(getScreenTitle());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The up arrow shown here is answered by OptionsMenuHandler, which calls
            // onBackPressed.
            actionBar.setDisplayHomeAsUpEnabled(isBackEnabled());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items the handler declines, returning false, fall through to the framework's handling.
        return OptionsMenuHandler.handle(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * The ad setting of a screen: "none" turns its ads off.
     */
    static class AdConfig {

        enum Placement {
            CONTENT
        }

        boolean isEnabled(Context context, String setting) {
            // Only the exact, lower-case string none disables ads; null or any other value enables
            // them.
            return !"none".equals(setting);
        }
    }
}
