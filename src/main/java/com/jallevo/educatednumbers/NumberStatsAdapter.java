/*
 * Feeds NumberStatsRow items to a list through the number_stats_row layout, so each row shows its
 * toString text.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Lists the numbers' statistics rows.
 */
public class NumberStatsAdapter extends ArrayAdapter<NumberStatsRow> {

    public NumberStatsAdapter(Activity activity, ArrayList<NumberStatsRow> rows) {
        super(activity, R.layout.number_stats_row, rows);
    }
}
