package com.jallevo.educatednumbers;

import android.app.Activity;

/**
 * Whether the user keeps data and statistics (the usrChooseStats preference).
 */
public class StatsPreferences {

    public static boolean isEnabled(Activity activity) {
        return Utils.getPreferences(activity).getBoolean("usrChooseStats", true);
    }
}
