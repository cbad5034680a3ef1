/*
 * Base activity for dashboard screens. Subclasses decide whether the action bar is hidden and
 * whether an ad is loaded into the contentAdLayout view during creation. When the action bar is
 * shown, creation records which entry of getActivityClasses() names this class. The options menu
 * adds a share item, which is handled here. Other menu items go first to OptionsMenuHandler and
 * then to the superclass.
 */
package com.mivorio.dev623845.app692430;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;

public abstract class DashboardActivity extends MivorioActivity {

    private ImageView backgroundImage;
    /**
     * Minus one means unresolved or not listed; it is only looked up while still -1 and the action
     * bar is shown.
     */
    int classIndex = -1;

    public void onBackPressed() {
        super.onBackPressed();
    }

    protected abstract boolean showsContentAd();

    protected abstract boolean shouldHideActionBar();

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (shouldHideActionBar()) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        } else if (this.classIndex == -1) {
            String[] classes = getActivityClasses();
            String qualifiedClassName = getClass().getName();
            String packagePrefix = getPackageName() + ".";
            int i = 0;
            int length = classes.length;
            // Linear search with a -1 sentinel. Example: package com.x, class com.x.Foo and
            // entries {"Bar", "Foo"} give index 1.
            while (true) {
                if (i >= length) {
                    i = -1;
                    break;
                } else if (qualifiedClassName.equals(packagePrefix + classes[i])) {
                    break;
                } else {
                    i++;
                }
            }
            this.classIndex = i;
        }
        if (showsContentAd()) {
            AdHelper.loadInto(this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
        }
        AdHelper.onDashboardCreated();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        if (menuInflater != null) {
            menuInflater.inflate(R.menu.dashboard_options_menu, menu);
        }
        // Added in code after the menu resource is inflated, and always shown in the action bar.
        MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
        if (shareItem != null) {
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            shareItem.setIcon(R.drawable.ic_share_black_24dp);
        }
        return super.onCreateOptionsMenu(menu);
    }

    protected void onDestroy() {
        super.onDestroy();
        if (this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    /**
     * Share and items consumed by OptionsMenuHandler return true; anything else returns the
     * superclass's answer.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.share) {
            startActivity(ShareIntentFactory.create(this));
        } else if (!OptionsMenuHandler.handle(this, menuItem)) {
            if (super.onOptionsItemSelected(menuItem)) {
                return true;
            }
            return false;
        }
        return true;
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }
}
