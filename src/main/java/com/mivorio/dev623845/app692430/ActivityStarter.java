/*
 * Passes the intent straight to the given activity's startActivity, adding no flags or checks.
 */
package com.mivorio.dev623845.app692430;

import android.app.Activity;
import android.content.Intent;

public final class ActivityStarter {

    public static void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
