/*
 * Lists the user archive rows saved for the same date and time as one draw, each with the numbers
 * and bonus it shares with that draw, under a date title in the tvUserData view. showData opens
 * the database, reads the matching rows, closes it, and only then writes and shows the text.
 */
package com.jallevo.gosloto536numbers;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jallevo.educatednumbers.DrawListHelper;
import com.jallevo.educatednumbers.GeneratePack;
import com.jallevo.educatednumbers.SuccessInfoHelper;
import com.jallevo.educatednumbers.Utils;

import java.util.Map;

/**
 * Shows the user archive's entries for one draw, each with the numbers that matched the draw.
 */
public class UserDataView {

    private final Activity activity;
    private final String database;
    private final GeneratePack pack;
    private final View rootView;

    UserDataView(Activity activity, String database, GeneratePack pack, int userArchive, Object unused, View rootView) {
        this.activity = activity;
        this.database = database;
        this.pack = pack;
        this.rootView = rootView;
    }

    /**
     * The key is the draw's date from year, month and day (day trimmed) plus the draw's time from
     * dataArray. With no matching row the view still shows, holding only statsDateTitle.
     */
    void showData(Map<Integer, String> dataArray, String year, String month, String day, String statsDateTitle, boolean isDownloadedLazily) {
        StringBuilder text = new StringBuilder(statsDateTitle);
        SQLiteDatabase db = Utils.openDatabase(activity, pack, database);
        Cursor cursor = db.rawQuery("select numbers, bonus from " + MainActivityFragment.getUserTable() + " where draw_date=? and draw_time=?;",
                new String[]{year + "-" + month + "-" + day.trim(), dataArray.get(DrawListHelper.keyTime)});
        while (cursor.moveToNext()) {
            String bonus = cursor.getString(1);
            // Stored numbers are comma separated, so commas become spaces. The bonus part appears
            // only when the entry's bonus string equals the draw's. In the draw list test,
            // "14,16,5,6,7" with bonus 3 against draw 14 16 19 21 26 + 3 gives "14 16 5 6 7  + 3
            // matched: 14 16 + 3".
            text.append("\n").append(cursor.getString(0).replace(",", " ")).append("  + ").append(bonus).append("  ")
                    .append(activity.getString(R.string.userDataMatched,
                            TextUtils.join(" ", SuccessInfoHelper.matchedNumbers(dataArray.get(DrawListHelper.keyNumbers), cursor.getString(0))),
                            bonus.equals(dataArray.get(DrawListHelper.keyBonus)) ? "+ " + bonus : ""));
        }
        // Cursor and database are closed before the view is touched, so the database is never left
        // open on the way to the view.
        cursor.close();
        db.close();
        TextView view = rootView.findViewById(R.id.tvUserData);
        view.setText(text);
        view.setVisibility(View.VISIBLE);
    }
}
