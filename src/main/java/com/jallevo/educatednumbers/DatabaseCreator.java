/*
 * Deletes the database file so that the open that follows starts empty, and closes the returned
 * handle at once.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.database.sqlite.SQLiteException;

/**
 * Drops the database and creates it again, empty.
 */
public class DatabaseCreator {

    public static void createDatabase(Activity activity, String database, GeneratePack pack, Object unused) throws SQLiteException {
        activity.deleteDatabase(database);
        Utils.openDatabase(activity, pack, database).close();
    }
}
