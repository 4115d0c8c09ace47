package com.jallevo.educatednumbers;

/** The helper package's drawable ids that NotificationHelper names. */
public class LibDrawables {
    public static final int userArchiveIcon = R.drawable.user_archive_icon;
    public static final int drawArchiveIcon = R.drawable.draw_archive_icon;
    public static final int mainIcon = R.drawable.main_icon;
}
