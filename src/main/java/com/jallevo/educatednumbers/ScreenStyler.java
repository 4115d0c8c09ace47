package com.jallevo.educatednumbers;

import android.view.View;

/**
 * The look shared by the app's screens.
 */
public class ScreenStyler {

    int backgroundColor;

    public static ScreenStyler create() {
        ScreenStyler styler = new ScreenStyler();
        styler.backgroundColor = 0xFFF4F7FB;
        return styler;
    }

    /** Without a styler the view keeps its own look. */
    public static void applyStyle(boolean enabled, ScreenStyler styler, View view) {
        if (styler != null) {
            view.setBackgroundColor(styler.backgroundColor);
        }
    }
}
