package com.jallevo.educatednumbers;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Preferences, logging, pauses, titles and the database shared by the app's parts.
 */
public class Utils {

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static void log(String tag, String message) {
        Log.e(tag, message);
    }

    public static void sleep(long millis, Object unusedA, Object unusedB) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static String getAppTitle(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getTitle(Context context) {
        return context == null ? "" : getAppTitle(context);
    }

    /**
     * Opens (or creates) the database and creates the tables that are missing. It needs no
     * activity, so the push service can use it before the app has started.
     */
    public static SQLiteDatabase openDatabase(Context context, GeneratePack pack, String name) {
        SQLiteDatabase db = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS drawsnumbers (draw_id TEXT, draw_date TEXT, draw_time TEXT, " +
                "draw_number TEXT, delay_number TEXT, delay_order TEXT, delay_avg TEXT, total_appear_number TEXT, " +
                "total_appear_order TEXT, total_percent TEXT, user_input INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS drawsjokers (draw_id TEXT, draw_date TEXT, draw_number_joker TEXT, " +
                "delay_number_joker TEXT, total_appear_number_joker TEXT, user_input INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS usernumbers (draw_date TEXT, draw_time TEXT, numbers TEXT, bonus TEXT);");
        return db;
    }
}
