/*
 * Writes one lottery draw into the SQLite tables drawsnumbers and drawsjokers, from either a
 * line-based server response or a JSON object, and returns the parsed draw as a DrawRecord. Both
 * save paths first delete any rows with the same draw_id and draw_date, so saving a draw again
 * replaces its rows instead of adding to them. The line-based path takes every per-number
 * statistic from its input. The JSON path derives delay order, delay average, appearance order and
 * percentage by querying rows already in drawsnumbers, so its results depend on earlier draws
 * having been saved first. The only state is the database handle given to the constructor.
 */
package com.jallevo.gosloto536numbers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

public class DrawRepository {

    /**
     * Every query and write in this class goes through this handle; the class never opens or
     * closes it.
     */
    private SQLiteDatabase database;

    DrawRepository(SQLiteDatabase database) {
        this.database = database;
    }

    DrawRecord saveDrawFromStrings(String[] drawLines) {

        DrawRecord record = new DrawRecord();
        record.drawId = drawLines[0];
        String[] dateAndTime = drawLines[1].split(",");
        record.drawDate = dateAndTime[0];
        record.drawTime = dateAndTime[1];
        record.drawNumbers = new String[drawLines.length - 3];
        record.stats = new DrawStats();
        // Every stats array is sized like drawNumbers, so index k refers to the same number in all
        // of them.
        record.stats.delayNumbers = new String[record.drawNumbers.length];
        record.stats.totalAppearNumbers = new String[record.drawNumbers.length];
        record.stats.delayOrders = new String[record.drawNumbers.length];
        record.stats.delayAverages = new String[record.drawNumbers.length];
        record.stats.totalAppearOrders = new String[record.drawNumbers.length];
        record.stats.totalPercents = new String[record.drawNumbers.length];

        // διαβάζω τους αριθμούς και στατιστικά τους

        int k = 0;

        // Fields of a number line by position: 0 number, 1 delay, 2 delay order, 3 delay average,
        // 4 total appearances, 5 appearance order, 6 percentage.
        while (k < record.drawNumbers.length) {

            // record
            String[] drawNumberLine = drawLines[k + 3].split(",");
            // the k+3 is because the lines are from the server are:
            // [0] drawID
            // [1] Draw date and time, comma separated
            // [2] comma separated bonus line: bonus number, delay, total appearances
            //     can be also empty
            // [3] will be the line which contains the first number
            // [4] ... the second etc etc etc
            record.drawNumbers[k] = drawNumberLine[0];
            // stats
            record.stats.delayNumbers[k] = drawNumberLine[1];
            record.stats.delayOrders[k] = drawNumberLine[2];
            record.stats.delayAverages[k] = drawNumberLine[3];
            record.stats.totalAppearNumbers[k] = drawNumberLine[4];
            record.stats.totalAppearOrders[k] = drawNumberLine[5];
            record.stats.totalPercents[k] = drawNumberLine[6];

            k++;
        }

        // A non-empty bonus line must hold three comma-separated fields: number, delay and total
        // appearances.
        if (drawLines[2].length() > 0) {

            String[] bonusNumberLine = drawLines[2].split(",");
            record.bonusNumber = bonusNumberLine[0];
            record.stats.jokerDelay = bonusNumberLine[1];
            record.stats.jokerTotalAppear = bonusNumberLine[2];
        }

        // Removing the rows for this draw_id and draw_date first means that saving the same draw
        // twice leaves one set of rows, not duplicates.
        database.execSQL("delete from drawsnumbers where draw_id=? and draw_date=?;",
                new Object[]{record.drawId, record.drawDate});
        database.execSQL("delete from drawsjokers where draw_id=? and draw_date=?;",
                new Object[]{record.drawId, record.drawDate});

        if (record.bonusNumber != null && record.bonusNumber.length() > 0) {

            database.execSQL("INSERT INTO drawsjokers " +
                    "(draw_id, draw_date, draw_number_joker, delay_number_joker, " +
                    "total_appear_number_joker, user_input) VALUES (?, ?, ?, ?, ?, 0);",
                    new Object[]{record.drawId, record.drawDate, record.bonusNumber,
                            record.stats.jokerDelay, record.stats.jokerTotalAppear});
        }

        k = 0;

        while (k < record.drawNumbers.length) {

            // One row per number; rows written by either save path have user_input fixed at 0.
            database.execSQL("INSERT INTO drawsnumbers (draw_id, draw_date, draw_time, draw_number, " +
                    "delay_number, delay_order, delay_avg, " +
                    "total_appear_number, total_appear_order, total_percent, user_input) " +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0);",
                    new Object[]{record.drawId,
                            record.drawDate,
                            record.drawTime,
                            record.drawNumbers[k],
                            record.stats.delayNumbers[k],
                            record.stats.delayOrders[k],
                            record.stats.delayAverages[k],
                            record.stats.totalAppearNumbers[k],
                            record.stats.totalAppearOrders[k],
                            record.stats.totalPercents[k]});
            k++;
        }

        return record;
    }

    /**
     * Expects drawDate to hold a date and a time separated by a space, because part [1] is read
     * directly. optString gives an empty string for a missing key, so a missing drawBonus skips
     * the drawsjokers insert. A missing drawNumbers array makes optJSONArray return null. The
     * returned record has no stats object, so the statistics computed here go only to the
     * database.
     */
    DrawRecord saveDrawFromJson(JSONObject jsonDraw) {

        DrawRecord record = new DrawRecord();

        record.drawId = jsonDraw.optString("drawID");
        String[] dateAndTime = jsonDraw.optString("drawDate").split(" ");
        record.drawDate = dateAndTime[0];
        record.drawTime = dateAndTime[1];

        JSONArray drawNumbersJSONArray = jsonDraw.optJSONArray("drawNumbers");
        record.drawNumbers = new String[drawNumbersJSONArray.length()];

        for (int k = 0; k < record.drawNumbers.length; k++) {
            record.drawNumbers[k] = drawNumbersJSONArray.optString(k);
        }

        record.bonusNumber = jsonDraw.optString("drawBonus");

        // The deletes and inserts are committed together only when setTransactionSuccessful is
        // reached; the transaction is ended either way.
        database.beginTransaction();
        try {
            database.execSQL("delete from drawsnumbers where draw_id=? and draw_date=?;",
                    new Object[]{record.drawId, record.drawDate});
            database.execSQL("delete from drawsjokers where draw_id=? and draw_date=?;",
                    new Object[]{record.drawId, record.drawDate});

            if (record.bonusNumber != null && record.bonusNumber.length() > 0) {

                database.execSQL("INSERT INTO drawsjokers " +
                        "(draw_id, draw_date, draw_number_joker, user_input) VALUES (?, ?, ?, 0);",
                        new Object[]{record.drawId, record.drawDate, record.bonusNumber});
            }

            // Gather the common stoixeia
            String delayOrder = "";
            String delayAvg = "";
            String totalAppearOrder = "";
            String totalAppearPerc = "";

            // For each number, the statistics are computed from the table and then its row is
            // inserted. The strict draw_date<? filter keeps the rows inserted earlier in this
            // loop, which share drawDate, out of the order and average queries. When a number is
            // not found in a ranking, its order keeps the value from the previous number, or the
            // empty string for the first number.
            for (int k = 0; k < record.drawNumbers.length; k++) {

                // delayOrder is the 0-based cursor position of this number among the distinct
                // earlier numbers ordered by delay_number; if it is the third row, delayOrder
                // becomes "2".
                Cursor cursor = database.rawQuery("select draw_number drawnumber from drawsnumbers a " +
                        "where draw_date<? group by draw_number order by delay_number;",
                        new String[]{record.drawDate});

                while (cursor.moveToNext()) {

                    if (cursor.getString(0).equals(record.drawNumbers[k]))
                        delayOrder = String.valueOf(cursor.getPosition());
                }

                cursor.close();

                // Averages delay_number over this number's rows dated before drawDate; with no
                // such rows, SQL avg yields NULL.
                cursor = database.rawQuery("select avg(delay_number) " +
                        "from drawsnumbers where draw_number = ? and draw_date<?;",
                        new String[]{record.drawNumbers[k], record.drawDate});
                cursor.moveToFirst();
                delayAvg = cursor.getString(0);
                cursor.close();

                // Same kind of ranking as the delay order, but by how many earlier rows each
                // number has, fewest first, so the rarest number gets "0".
                cursor = database.rawQuery("select draw_number from drawsnumbers " +
                        "where draw_date<? group by draw_number order by count(*);",
                        new String[]{record.drawDate});

                while (cursor.moveToNext()) {

                    if (cursor.getString(0).equals(record.drawNumbers[k]))
                        totalAppearOrder = String.valueOf(cursor.getPosition());
                }

                cursor.close();

                // Percentage of all drawsnumbers rows, of any date and including rows inserted
                // earlier in this loop, that hold this number, rounded to 7 places: 12 of 600 rows
                // gives 2.0. A number with no rows produces no group, so the else branch stores
                // "0".
                cursor = database.rawQuery("select round(CAST(count(*)*100 AS REAL)/CAST((select count(*) " +
                        "from drawsnumbers) AS REAL),7) from drawsnumbers where draw_number=? " +
                        "group by draw_number;", new String[]{record.drawNumbers[k]});

                if (cursor.moveToFirst())
                    totalAppearPerc = cursor.getString(0);

                else
                    totalAppearPerc = "0";

                cursor.close();

                // This insert leaves delay_number and total_appear_number unset, unlike the
                // line-based path.
                database.execSQL("INSERT INTO drawsnumbers (draw_id, " +
                        "draw_date, draw_time, draw_number, delay_order, " +
                        "delay_avg, total_appear_order, " +
                        "total_percent, user_input) VALUES (?, ?, ?, ?, ?, ?, ?, ?, 0);",
                        new Object[]{record.drawId, record.drawDate, record.drawTime,
                                record.drawNumbers[k], delayOrder, delayAvg, totalAppearOrder,
                                totalAppearPerc});
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        return record;
    }

    /**
     * Parsed form of one draw as returned by both save methods; drawDate and drawTime are the two
     * halves of the input timestamp, and stats is set only by saveDrawFromStrings.
     */
    public static class DrawRecord {

        String drawId;

        String drawDate;

        String drawTime;

        String[] drawNumbers;
        String bonusNumber;

        DrawStats stats;
    }

    /**
     * Per-number statistics held as parallel arrays indexed like DrawRecord.drawNumbers, plus the
     * bonus number's delay and total appearances, all kept as the strings read from the input.
     */
    private static class DrawStats {

        String[] delayNumbers;
        String[] totalAppearNumbers;

        String[] delayOrders;
        String[] delayAverages;
        String[] totalAppearOrders;
        String[] totalPercents;
        String jokerDelay;
        String jokerTotalAppear;

    }


}
