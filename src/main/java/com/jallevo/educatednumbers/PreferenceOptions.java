package com.jallevo.educatednumbers;

import android.app.Activity;

/**
 * The choices that the preferences screen offers.
 */
public class PreferenceOptions {

    /** How many recent draws the hot/cold totals count. */
    public int[] hotColdNoOfDraws;

    public static PreferenceOptions get(Activity activity) {
        PreferenceOptions options = new PreferenceOptions();
        options.hotColdNoOfDraws = activity.getResources().getIntArray(R.array.hotColdNoOfDrawsOptions);
        return options;
    }
}
