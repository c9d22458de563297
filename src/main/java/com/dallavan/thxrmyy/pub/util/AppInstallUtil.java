/*
 * Checks whether any installed activity can handle a given intent.
 */
package com.dallavan.thxrmyy.pub.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class AppInstallUtil {
    /**
     * Whether an installed app answers the intent.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY counts only activities that accept the default category, as
        // startActivity needs for implicit intents.
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
