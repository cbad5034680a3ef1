/*
 * Stand-in for the ad service, which is not rebuilt here: it loads no ad and leaves the ad layout
 * empty.
 */
package com.mivorio.dev623845.app692430;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdHelper {

    public static void loadInto(Activity activity, LinearLayout layout, MivorioActivity.AdConfig.Placement placement) {
    }

    public static void onDashboardCreated() {
    }
}
