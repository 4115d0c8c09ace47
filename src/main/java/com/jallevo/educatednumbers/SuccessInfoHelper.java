package com.jallevo.educatednumbers;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The success screen: the user's level, and the user archive matched against the draws.
 */
public class SuccessInfoHelper {

    /** Told when the success statistics are ready; the screen may pass none. */
    public interface StatsListener {
    }

    /** The numbers of userNumbers that are in drawNumbers (both comma separated). */
    public static List<String> matchedNumbers(String drawNumbers, String userNumbers) {
        List<String> drawn = Arrays.asList(drawNumbers.split(","));
        List<String> matched = new ArrayList<>();
        for (String number : userNumbers.split(",")) {
            if (drawn.contains(number.trim())) {
                matched.add(number.trim());
            }
        }
        return matched;
    }

    /** The index of the highest rank that the matches reach, or -1 when they reach none. */
    static int rankOf(RankRule[] rules, int mainMatches, int bonusMatches) {
        int rank = rules.length - 1;
        while (rank >= 0 && (mainMatches < rules[rank].mainMatches || bonusMatches < rules[rank].bonusMatches)) {
            rank--;
        }
        return rank;
    }

    public static void showGeneralInfo(GeneratePack pack, View rootView, String title, Object unusedA, Object unusedB) {
        TextView info = rootView.findViewById(R.id.tvGeneralInfo);
        info.setText(title + "\n" + rootView.getContext().getString(R.string.userLevel,
                Utils.getPreferences(rootView.getContext()).getInt("savedUserLevel", 1)));
    }

    /**
     * Matches each user archive entry with the draw of the same date and time, and shows how many
     * entries reached each rank and, by date, the entries that won. Entries with no draw yet, or
     * below every rank, count as no win.
     */
    public static void loadSuccessInfo(int upgradeVersion, Activity activity, GeneratePack pack, String database, View rootView, StatsListener listener) {
        SQLiteDatabase db = Utils.openDatabase(activity, pack, database);
        Map<String, DrawListHelper.Draw> draws = new HashMap<>();
        for (DrawListHelper.Draw draw : DrawListHelper.readDraws(db, "drawsnumbers", "usernumbers", "", new String[0], 0, -1)) {
            draws.put(draw.date + " " + draw.time, draw);
        }
        RankRule[] rules = pack.settings.rankRules;
        int[] perRank = new int[rules.length];
        int noWin = 0;
        StringBuilder byDate = new StringBuilder();
        Cursor cursor = db.rawQuery("select draw_date, draw_time, numbers, bonus from usernumbers order by draw_date desc, draw_time desc;", null);
        while (cursor.moveToNext()) {
            DrawListHelper.Draw draw = draws.get(cursor.getString(0) + " " + cursor.getString(1));
            int rank = draw == null ? -1 : rankOf(rules, matchedNumbers(draw.numbers, cursor.getString(2)).size(),
                    draw.bonus.equals(cursor.getString(3)) ? 1 : 0);
            if (rank < 0) {
                noWin++;
                continue;
            }
            perRank[rank]++;
            byDate.append(draw.shownDate()).append("  ").append(cursor.getString(2).replace(",", " "))
                    .append(" + ").append(cursor.getString(3)).append("  ").append(rules[rank].name).append("\n");
        }
        cursor.close();
        db.close();
        StringBuilder byRank = new StringBuilder();
        for (int i = rules.length - 1; i >= 0; i--) {
            byRank.append(rules[i].name).append(": ").append(perRank[i]).append("\n");
        }
        byRank.append(activity.getString(R.string.successNoWin, noWin));
        ((TextView) rootView.findViewById(R.id.tvSuccessInfoBySuccessCat)).setText(byRank);
        ((TextView) rootView.findViewById(R.id.tvSuccessInfoByDate)).setText(byDate.toString().trim());
    }
}
