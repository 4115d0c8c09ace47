package com.jallevo.educatednumbers;

import android.widget.Toolbar;

/**
 * Sets the subtitle of the activity's toolbar.
 */
public class ActionBarHelper {

    public static void setSubtitle(Toolbar toolbar, CharSequence subtitle) {
        toolbar.setSubtitle(subtitle);
    }
}
