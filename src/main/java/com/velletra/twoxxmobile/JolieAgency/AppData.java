/*
 * Keeps app-wide state in static fields and persists only the first-run flag to private shared
 * preferences, using one name for both the file and the key. loadAppData reads it, defaulting to
 * true when nothing is stored; saveAppData writes it back synchronously through commit.
 */
package com.velletra.twoxxmobile.JolieAgency;

import android.content.Context;
import android.content.SharedPreferences;

import com.velletra.twoxxmobile.JolieAgency.Models.Gallery;

public class AppData {

    public static Gallery gallery;

    public static boolean firstTimeRun;

    public static void saveAppData(Context context) {

        // shared preferences
        SharedPreferences prefs = context.getSharedPreferences(Constants.PREFS_FIRST_TIME_RUN, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(Constants.PREFS_FIRST_TIME_RUN, firstTimeRun);
        editor.commit();

    }

    public static void loadAppData(Context context) {
        firstTimeRun = context.getSharedPreferences(Constants.PREFS_FIRST_TIME_RUN, Context.MODE_PRIVATE)
                .getBoolean(Constants.PREFS_FIRST_TIME_RUN, true);

    }

}
