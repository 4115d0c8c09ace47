package com.jallevo.educatednumbers;

/** The helper package's array ids that NotificationHelper names. */
public class LibArrays {
    public static final int notificationActions = R.array.notificationActions;
}
