package com.jallevo.educatednumbers;

import java.util.Map;

/**
 * What the draw list's statistics report back to the screen that shows them.
 */
public interface DrawStatsCallback {

    void showUserData(Map<Integer, String> dataArray, String year, String month, String day, String statsDateTitle, boolean isDownloadedLazily);

    DrawListHelper.DrawStatistics getDrawStatistics();

    void setDrawStatistics(DrawListHelper.DrawStatistics drawStatistics);

    void runStatistics();
}
