package com.jallevo.gosloto536numbers;

/**
 * This app's package and version, as the helpers show and send them.
 */
public class AppInfo {

    /** Sent to the shared numbers service as "plusplus". */
    public static boolean plusPlus;

    public final String packageName;
    public final int versionNumber;

    AppInfo(String packageName, int versionNumber) {
        this.packageName = packageName;
        this.versionNumber = versionNumber;
    }
}
