package com.jallevo.educatednumbers;

/** The helper package's string ids that NotificationHelper names. */
public class LibStrings {
    public static final int notificationHeader = R.string.notificationHeader;
    public static final int notificationSeparator = R.string.notificationSeparator;
}
