package com.jallevo.educatednumbers;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The numbers' statistics table: each number's delay and total from the stored draws beside the
 * count that the service gives, sorted by one column.
 */
public class NumbersStats {

    /** One number's row: the draws since it last came, how often it came, how many users hold it. */
    public static class NumberStat {
        public int number, delay, total, users;
        public boolean bonus;
    }

    /** The column to sort by: 1 ascending, 2 descending, 0 not this column. */
    public static class SortOrder {
        public int byNumber, byDelay, byTotal, byUser;
    }

    private final Activity activity;
    private final String database;
    private final GeneratePack pack;
    /** The first number of each array sorted so far, bonus numbers marked with "+". */
    private String leaders = "";
    /** The stored draws, newest first, read once for the main and the bonus numbers. */
    private ArrayList<DrawListHelper.Draw> stored;

    public NumbersStats(Activity activity, GeneratePack pack) {
        this(activity, null, pack);
    }

    public NumbersStats(Activity activity, String database, GeneratePack pack) {
        this.activity = activity;
        this.database = database;
        this.pack = pack;
    }

    public static boolean hasData(Activity activity, String database, GeneratePack pack) {
        SQLiteDatabase db = Utils.openDatabase(activity, pack, database);
        long draws = DatabaseUtils.queryNumEntries(db, "drawsnumbers");
        db.close();
        return draws > 0;
    }

    /** The hot/cold total stays off until shared numbers are loaded. */
    public static void setupHeader(View rootView) {
        UiHelper.setButtonEnabled(rootView.findViewById(R.id.tViewStatsTotalHotCold), false);
    }

    public static void createOptionsMenu(Menu menu, MenuInflater inflater, boolean unused) {
        inflater.inflate(R.menu.numbers_stats, menu);
    }

    /**
     * One stat per main number (1..maxNumber) or bonus number (1..maxBonus): the users from the
     * service's answer, the delay over all stored draws and the total over the newest draws.
     */
    public NumberStat[] parseSharedNumbers(boolean bonus, JSONObject json, int draws) {
        NumberStat[] stats = new NumberStat[bonus ? pack.settings.maxBonus : pack.settings.maxNumber];
        JSONArray users = json.optJSONArray(bonus ? "JsonRespBonusNumbers" : "JsonRespMainNumbers");
        if (stored == null) {
            SQLiteDatabase db = Utils.openDatabase(activity, pack, database);
            stored = DrawListHelper.readDraws(db, "drawsnumbers", "usernumbers", "", new String[0], 0, -1);
            db.close();
        }
        for (int i = 0; i < stats.length; i++) {
            NumberStat stat = stats[i] = new NumberStat();
            stat.number = i + 1;
            stat.bonus = bonus;
            stat.delay = stored.size();
            for (int k = stored.size() - 1; k >= 0; k--) {
                DrawListHelper.Draw draw = stored.get(k);
                boolean drawn = bonus ? draw.bonus.equals(String.valueOf(stat.number))
                        : Arrays.asList(draw.numbers.split(",")).contains(String.valueOf(stat.number));
                if (drawn) {
                    stat.delay = k;
                    stat.total += k < draws ? 1 : 0;
                }
            }
            for (int k = 0; users != null && k < users.length(); k++) {
                JSONObject entry = users.optJSONObject(k);
                if (entry.optInt("number") == stat.number) {
                    stat.users = entry.optInt("users");
                }
            }
        }
        return stats;
    }

    private static int key(NumberStat stat, SortOrder order) {
        return order.byDelay > 0 ? stat.delay : order.byTotal > 0 ? stat.total : order.byUser > 0 ? stat.users : stat.number;
    }

    /** Sorts by the chosen column; ties keep the number order. */
    public NumberStat[] sort(NumberStat[] stats, final SortOrder order) {
        final int direction = (order.byNumber + order.byDelay + order.byTotal + order.byUser) == 2 ? -1 : 1;
        NumberStat[] sorted = stats.clone();
        Arrays.sort(sorted, new Comparator<NumberStat>() {
            @Override
            public int compare(NumberStat a, NumberStat b) {
                int byColumn = direction * Integer.compare(key(a, order), key(b, order));
                return byColumn != 0 ? byColumn : Integer.compare(a.number, b.number);
            }
        });
        if (sorted.length > 0 && sorted[0] != null) {
            leaders += (leaders.length() > 0 ? ", " : "") + (sorted[0].bonus ? "+" : "") + sorted[0].number;
        }
        return sorted;
    }

    public ArrayList<NumberStatsRow> buildRows(NumberStat[] mainStats, NumberStat[] bonusStats, Object unused, boolean unusedB) {
        ArrayList<NumberStatsRow> rows = new ArrayList<>();
        for (NumberStat[] stats : new NumberStat[][]{mainStats, bonusStats}) {
            for (NumberStat stat : stats) {
                if (stat != null) {
                    rows.add(new NumberStatsRow(stat));
                }
            }
        }
        return rows;
    }

    /** Names the sort and the numbers that lead it. */
    public void showSummary(View rootView, SortOrder order) {
        String[] columns = activity.getResources().getStringArray(R.array.statsColumns);
        int column = order.byDelay > 0 ? 1 : order.byTotal > 0 ? 2 : order.byUser > 0 ? 3 : 0;
        int direction = order.byNumber + order.byDelay + order.byTotal + order.byUser;
        ((TextView) rootView.findViewById(R.id.tViewStatsSummary)).setText(activity.getString(R.string.statsSummary,
                columns[column], direction == 2 ? "\u2193" : "\u2191", leaders));
    }
}
