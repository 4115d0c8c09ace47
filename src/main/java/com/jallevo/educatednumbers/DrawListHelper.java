/*
 * Reads stored draws from SQLite and shows them on the draw list screen, with dialogs to add a
 * draw by hand and to search by number. readDraws is the shared reader: StatsTask calls it off the
 * main thread for a page of newest draws, the search dialog calls it with a where filter, and
 * DataExporter calls it for all draws. StatsTask hands its result to the DrawStatsCallback and
 * also stores it as the root view's tag, which getStatistics reads back. Adding a draw writes both
 * tables in one transaction and then asks the callback to run the statistics again.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The draw list screen: its statistics task, menu, add and search dialogs, and the reading of the
 * stored draws that the other screens share.
 */
public class DrawListHelper {

    /** Keys of the draw map handed to DrawStatsCallback.showUserData. */
    public static final int keyTime = 0, keyNumbers = 1, keyBonus = 2;

    /** One stored draw: numbers comma separated, stats as "delay/total" per number. */
    public static class Draw {
        /**
         * bonus is "" when the draw has no joker row. userEntries counts the user archive rows
         * with the same date and time.
         */
        public String id, date, time, numbers, stats, bonus;
        public int userEntries;

        /** "dd.MM.yyyy HH:mm". */
        public String shownDate() {
            return DateFormatter.formatDate(date) + " " + DateFormatter.formatTime(time);
        }
    }

    /** The draws that the last statistics run read, newest first. */
    public static class DrawStatistics {
        public ArrayList<Draw> draws = new ArrayList<>();
    }

    /**
     * Reads the draws, newest first, that match filter (a where clause on drawsnumbers n, or "").
     * A limit of -1 reads them all.
     */
    public static ArrayList<Draw> readDraws(SQLiteDatabase db, String drawsTable, String userTable, String filter, String[] args, int offset, int limit) {
        // The caller's args come first because the filter's placeholders precede "limit ? offset
        // ?" in the SQL. A search for 5 gives {"5", "-1", "0"}.
        ArrayList<String> params = new ArrayList<>(Arrays.asList(args));
        params.add(String.valueOf(limit));
        params.add(String.valueOf(offset));
        // This returns one row per draw id and date. The numbers are joined with commas and the
        // per-number "delay/total" pairs with spaces, "-" standing in for a missing value. A
        // subquery picks the joker, and another counts the user rows that match the date and time.
        // Sorting casts the id to an integer, so "100" sorts above "99".
        Cursor cursor = db.rawQuery("select n.draw_id, n.draw_date, n.draw_time, group_concat(n.draw_number, ','), " +
                "group_concat(ifnull(n.delay_number, '-') || '/' || ifnull(n.total_appear_number, '-'), ' '), " +
                "(select draw_number_joker from drawsjokers j where j.draw_id = n.draw_id and j.draw_date = n.draw_date), " +
                "(select count(*) from " + userTable + " u where u.draw_date = n.draw_date and u.draw_time = n.draw_time) " +
                "from " + drawsTable + " n " + filter + " group by n.draw_id, n.draw_date " +
                "order by CAST(n.draw_id AS INTEGER) desc limit ? offset ?;", params.toArray(new String[0]));
        ArrayList<Draw> draws = new ArrayList<>();
        while (cursor.moveToNext()) {
            Draw draw = new Draw();
            draw.id = cursor.getString(0);
            draw.date = cursor.getString(1);
            draw.time = cursor.getString(2);
            draw.numbers = cursor.getString(3);
            draw.stats = cursor.getString(4);
            // A missing joker becomes "" so that describe can test its length.
            draw.bonus = cursor.isNull(5) ? "" : cursor.getString(5);
            draw.userEntries = cursor.getInt(6);
            draws.add(draw);
        }
        cursor.close();
        return draws;
    }

    /** One line per draw: id, date, numbers and bonus, and the statistics when shown. */
    static String describe(Activity activity, Draw draw, boolean withStats) {
        // For id "12", numbers "3,7,19" and bonus "5", the second line reads "3 7 19  + 5". The
        // mark is appended to the first line only when user entries exist.
        String text = draw.id + "  " + draw.shownDate() + (draw.userEntries > 0 ? " " + activity.getString(R.string.userDrawExists) : "")
                + "\n" + draw.numbers.replace(",", " ") + (draw.bonus.length() > 0 ? "  + " + draw.bonus : "");
        return withStats ? text + "\n" + activity.getString(R.string.drawStatsLine, draw.stats) : text;
    }

    /**
     * Reads the range of newest draws given first ({offset, count}) and lists them. A draw with
     * user archive entries is marked, and tapping it shows them.
     */
    public static class StatsTask extends AsyncTask<int[], Void, DrawStatistics> {

        private final Activity activity;
        private final String database, drawsTable, userTable;
        private final View rootView;
        private final DrawStatsCallback callback;
        private final boolean useStats;

        public StatsTask(Activity activity, GeneratePack pack, String database, String url, View rootView, DrawStatsCallback callback,
                         String drawsTable, String userTable, boolean online, int userArchive, int statsStart, int statsEnd,
                         boolean useStats, boolean enabled) {
            this.activity = activity;
            this.database = database;
            this.rootView = rootView;
            this.callback = callback;
            this.drawsTable = drawsTable;
            this.userTable = userTable;
            this.useStats = useStats;
        }

        @Override
        protected DrawStatistics doInBackground(int[]... ranges) {
            // ranges[0] holds {offset, count}, and a count of -1 reads every draw from the offset
            // on.
            DrawStatistics statistics = new DrawStatistics();
            SQLiteDatabase db = Utils.openDatabase(activity, null, database);
            statistics.draws = readDraws(db, drawsTable, userTable, "", new String[0], ranges[0][0], ranges[0][1]);
            db.close();
            return statistics;
        }

        @Override
        protected void onPostExecute(final DrawStatistics statistics) {
            callback.setDrawStatistics(statistics);
            // The tag is the copy that getStatistics returns later, so it must be set on this same
            // root view.
            rootView.setTag(statistics);
            ArrayList<String> lines = new ArrayList<>();
            for (Draw draw : statistics.draws) {
                lines.add(describe(activity, draw, useStats));
            }
            ListView list = rootView.findViewById(R.id.drawListView);
            list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, lines));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The list lines were built from statistics.draws in order, so position
                    // indexes it directly.
                    Draw draw = statistics.draws.get(position);
                    if (draw.userEntries > 0) {
                        Map<Integer, String> data = new HashMap<>();
                        data.put(keyTime, draw.time);
                        data.put(keyNumbers, draw.numbers);
                        data.put(keyBonus, draw.bonus);
                        // This expects a yyyy-MM-dd date, which splits into year, month and day.
                        // The user-draw mark is appended to the day.
                        String[] date = draw.date.split("-");
                        callback.showUserData(data, date[0], date[1], date[2] + activity.getString(R.string.userDrawExists),
                                draw.id + "  " + draw.shownDate(), false);
                    }
                }
            });
        }
    }

    public static void createOptionsMenu(Activity activity, Menu menu, GeneratePack pack, MenuInflater inflater) {
        inflater.inflate(R.menu.draw_list, menu);
    }

    public static void setupView(Activity activity, GeneratePack pack, View rootView, int statsEnd, int statsStep, boolean useStats) {
        ((TextView) rootView.findViewById(R.id.drawListTitle)).setText(activity.getString(R.string.drawListTitle, statsEnd));
    }

    /** The statistics that the last run left on the draw list. */
    public static DrawStatistics getStatistics(View rootView) {
        return (DrawStatistics) rootView.getTag();
    }

    /**
     * Builds one EditText per label in the given string array, stacked vertically in the dialog,
     * and returns them in label order.
     */
    private static EditText[] addFields(Activity activity, AlertDialog.Builder builder, int labelsId) {
        String[] labels = activity.getResources().getStringArray(labelsId);
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        EditText[] fields = new EditText[labels.length];
        for (int i = 0; i < labels.length; i++) {
            fields[i] = new EditText(activity);
            fields[i].setHint(labels[i]);
            // Fields 1 and 2 are the date and the time, and every other field takes digits only.
            fields[i].setInputType(i == 1 || i == 2 ? InputType.TYPE_CLASS_DATETIME : InputType.TYPE_CLASS_NUMBER);
            form.addView(fields[i]);
        }
        builder.setView(form);
        return fields;
    }

    /**
     * This returns -1 both for non-numeric text and for values outside 1..max. With max 36, "0"
     * and "x" give -1 and "36" gives 36.
     */
    private static int parseNumber(String text, int max) {
        try {
            int number = Integer.parseInt(text);
            return number >= 1 && number <= max ? number : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Fields: draw id, date, time, the main numbers, the bonus. The draw is saved (user_input 1)
     * only when every field is filled and each number is in range.
     */
    public static void showAddDrawDialog(final Activity activity, final GeneratePack pack, final String database, final String drawsTable,
                                         String userTable, String unusedDate, String unusedTime, View rootView,
                                         final DrawStatsCallback callback, boolean useStats) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.addDrawTitle);
        final EditText[] fields = addFields(activity, builder, R.array.addDrawFields);
        builder.setNegativeButton(R.string.Cancel, null);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String[] values = new String[fields.length];
                for (int i = 0; i < fields.length; i++) {
                    values[i] = fields[i].getText().toString().trim();
                    // The last field is the bonus and is checked against maxBonus; all the others
                    // use maxNumber.
                    int max = i == fields.length - 1 ? pack.settings.maxBonus : pack.settings.maxNumber;
                    // The id, date and time (fields 0 to 2) only need to be non-empty. The first
                    // failing field is named in the message, and nothing is written.
                    if (values[i].length() == 0 || (i > 2 && parseNumber(values[i], max) < 0)) {
                        MessageDialogs.show(activity, activity.getString(R.string.addDrawInvalid, fields[i].getHint()));
                        return;
                    }
                }
                SQLiteDatabase db = Utils.openDatabase(activity, pack, database);
                db.beginTransaction();
                // Rows with the same id and date are removed first, so adding a draw that already
                // exists replaces it instead of doubling its numbers.
                db.execSQL("delete from " + drawsTable + " where draw_id=? and draw_date=?;", new Object[]{values[0], values[1]});
                db.execSQL("delete from drawsjokers where draw_id=? and draw_date=?;", new Object[]{values[0], values[1]});
                // This runs over the main numbers only, from field 3 up to the one before the
                // bonus.
                for (int i = 3; i < fields.length - 1; i++) {
                    // parseInt followed by valueOf drops leading zeros, so "07" is stored as "7"
                    // and matches the search's normalised form.
                    db.execSQL("insert into " + drawsTable + " (draw_id, draw_date, draw_time, draw_number, user_input) values (?, ?, ?, ?, 1);",
                            new Object[]{values[0], values[1], values[2], String.valueOf(Integer.parseInt(values[i]))});
                }
                db.execSQL("insert into drawsjokers (draw_id, draw_date, draw_number_joker, user_input) values (?, ?, ?, 1);",
                        new Object[]{values[0], values[1], String.valueOf(Integer.parseInt(values[fields.length - 1]))});
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
                // The list is rebuilt only after the transaction has ended and the database is
                // closed, so the new draw appears in it.
                callback.runStatistics();
            }
        });
        builder.show();
    }

    /** Lists the draws that hold the number asked for; an empty field is refused. */
    public static void showSearchDialog(final Activity activity, final GeneratePack pack, final String database, View rootView, DrawStatsCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.searchTitle);
        final EditText[] fields = addFields(activity, builder, R.array.searchFields);
        builder.setNegativeButton(R.string.Cancel, null);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String number = fields[0].getText().toString().trim();
                if (number.length() == 0) {
                    MessageDialogs.show(activity, activity.getString(R.string.searchEmpty));
                    return;
                }
                // This normalises the input the same way the add dialog stores numbers, so "05"
                // matches the stored "5".
                number = String.valueOf(Integer.parseInt(number));
                SQLiteDatabase db = Utils.openDatabase(activity, pack, database);
                // The subquery selects the ids of draws containing the number, and the outer query
                // then keeps all the numbers of those draws, not only the matching one.
                ArrayList<Draw> draws = readDraws(db, "drawsnumbers", "usernumbers",
                        "where n.draw_id in (select draw_id from drawsnumbers where draw_number = ?)", new String[]{number}, 0, -1);
                db.close();
                StringBuilder text = new StringBuilder();
                for (Draw draw : draws) {
                    text.append(describe(activity, draw, false)).append("\n\n");
                }
                // The title shows the normalised number and the match count. The entries are
                // separated by blank lines, with the trailing ones trimmed.
                new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.searchResultTitle, number, draws.size()))
                        .setMessage(text.toString().trim()).setPositiveButton(android.R.string.ok, null).show();
            }
        });
        builder.show();
    }
}
