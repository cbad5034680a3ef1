/*
 * Shared options-menu logic: names the menu resource and turns the home item into a back press,
 * reporting whether it took the item.
 */
package com.mivorio.dev623845.app692430;

import android.app.Activity;
import android.view.MenuItem;

public final class OptionsMenuHandler {

    public static int getMenuId(Activity activity) {
        return R.menu.dashboard_options_menu;
    }

    /**
     * The up arrow goes back. Returns false for items it does not handle.
     */
    public static boolean handle(Activity activity, MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Goes back as the back key would, which finishes an activity that has nothing else to
            // pop.
            activity.onBackPressed();
            return true;
        }
        return false;
    }
}
