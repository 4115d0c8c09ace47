/*
 * Drives the data info screen: initButtons counts the user archive and the draw tables, fills the
 * info text and enables the buttons to match. backup writes the user archive to a fixed file in
 * the app's files. restore reads a chosen document and replaces the user archive with it, all at
 * once. deleteUserArchive asks first, then empties the table. After each change, refresh or
 * initButtons counts again, so the info text and the buttons always reflect the new state.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jallevo.gosloto536numbers.AppInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.ArrayList;

/**
 * The data info screen: what the database holds, and the user archive's backup, restore and
 * deletion. A backup file is a header line, then one "date;time;numbers;bonus" line per entry.
 */
public class BackupHelper {

    /**
     * This must be the first line of any file that restore accepts, so backup writes it and
     * restore compares it exactly.
     */
    static final String backupHeader = "user archive backup v1";

    private final Activity activity;
    private final String database;
    private final View rootView;

    public BackupHelper(Activity activity, String database, GeneratePack pack, View rootView, boolean enabled) {
        this.activity = activity;
        this.database = database;
        this.rootView = rootView;
    }

    /**
     * Each backup overwrites this single file, and Restore is enabled only while the file exists.
     */
    static File backupFile(Activity activity) {
        return new File(activity.getFilesDir(), "usernumbers_backup.txt");
    }

    /** Backup and Delete need entries, Restore a backup file; the info shows the counts. */
    public void initButtons(Button backup, Button restore, Button delete) {
        SQLiteDatabase db = Utils.openDatabase(activity, null, database);
        long entries = DatabaseUtils.queryNumEntries(db, "usernumbers");
        // This reads the number of distinct draws, the highest id compared as a number (so "100"
        // beats "99") and the latest date. On an empty table both maxima are null and show as "-".
        Cursor cursor = db.rawQuery("select count(distinct draw_id), max(CAST(draw_id AS INTEGER)), max(draw_date) from drawsnumbers;", null);
        cursor.moveToFirst();
        ((TextView) rootView.findViewById(R.id.tvDataInfo)).setText(activity.getString(R.string.dataInfo,
                cursor.getInt(0), cursor.isNull(1) ? "-" : cursor.getString(1), cursor.isNull(2) ? "-" : cursor.getString(2), entries));
        cursor.close();
        db.close();
        // With no entries there is nothing to back up or delete.
        backup.setEnabled(entries > 0);
        restore.setEnabled(backupFile(activity).exists());
        delete.setEnabled(entries > 0);
    }

    /**
     * A fresh helper is built so that the static paths can reach initButtons, which counts again
     * and updates the buttons after a change.
     */
    private static void refresh(Activity activity, String database, View rootView) {
        new BackupHelper(activity, database, null, rootView, false).initButtons(rootView.findViewById(R.id.btnBackup),
                rootView.findViewById(R.id.btnRestore), rootView.findViewById(R.id.btnDeleteUserArchive));
    }

    public void backup(Button backup, Button restore, Button delete) {
        File file = backupFile(activity);
        SQLiteDatabase db = Utils.openDatabase(activity, null, database);
        Cursor cursor = db.rawQuery("select draw_date, draw_time, numbers, bonus from usernumbers;", null);
        // FileWriter truncates the file, so only the newest backup is kept. An IOException is only
        // logged, and no toast is shown.
        try (Writer out = new FileWriter(file)) {
            out.write(backupHeader + "\n");
            while (cursor.moveToNext()) {
                out.write(cursor.getString(0) + ";" + cursor.getString(1) + ";" + cursor.getString(2) + ";" + cursor.getString(3) + "\n");
            }
            Toast.makeText(activity, activity.getString(R.string.backupDone, file.getAbsolutePath()), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Utils.log("BackupHelper IOException", e.toString());
        } finally {
            cursor.close();
            db.close();
        }
        // Runs after the write so that Restore becomes enabled once the file exists.
        initButtons(backup, restore, delete);
    }

    /** Replaces the user archive with the chosen backup; a file that is no backup changes nothing. */
    public static void restore(Activity activity, GeneratePack pack, String database, View rootView, boolean enabled,
                               String drawsTable, String userTable, Intent data) {
        ArrayList<String[]> entries = new ArrayList<>();
        boolean valid;
        try (InputStream in = activity.getContentResolver().openInputStream(data.getData())) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            // A missing or different first line marks the file invalid before any entry is read.
            valid = backupHeader.equals(reader.readLine());
            // The loop stops at the first line that does not split into exactly four fields.
            // String.split drops trailing empty parts, so "a;b;c;" gives three fields and is
            // refused.
            for (String line; valid && (line = reader.readLine()) != null; ) {
                String[] entry = line.split(";");
                valid = entry.length == 4;
                entries.add(entry);
            }
        } catch (IOException | RuntimeException e) {
            Utils.log("BackupHelper restore", e.toString());
            valid = false;
        }
        // Nothing has touched the database yet, so a rejected file leaves the archive as it was.
        if (!valid) {
            MessageDialogs.show(activity, activity.getString(R.string.restoreInvalid));
            return;
        }
        SQLiteDatabase db = Utils.openDatabase(activity, pack, database);
        // The delete and every insert sit in one transaction, so a reader never sees the archive
        // half replaced.
        db.beginTransaction();
        db.execSQL("delete from " + userTable + ";");
        for (String[] entry : entries) {
            db.execSQL("insert into " + userTable + " (draw_date, draw_time, numbers, bonus) values (?, ?, ?, ?);", entry);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
        Toast.makeText(activity, activity.getString(R.string.restoreDone, entries.size()), Toast.LENGTH_LONG).show();
        refresh(activity, database, rootView);
    }

    public static void deleteUserArchive(final Activity activity, final GeneratePack pack, final String database, final View rootView,
                                         boolean enabled, String drawsTable, final String userTable) {
        // Only the Yes button deletes, and No just closes the dialog.
        new AlertDialog.Builder(activity).setMessage(R.string.deleteUserArchiveQuestion)
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SQLiteDatabase db = Utils.openDatabase(activity, pack, database);
                        db.execSQL("delete from " + userTable + ";");
                        db.close();
                        refresh(activity, database, rootView);
                    }
                }).show();
    }

    /** Updating the draws makes sense only while the user keeps data. */
    public static void setupUpdateButton(Activity activity, Button button, View rootView) {
        // The button state follows StatsPreferences, not the contents of the database.
        button.setEnabled(StatsPreferences.isEnabled(activity));
    }

    /** The app's package and version, and the service it talks to. */
    public static void showInfo(Activity activity, View rootView, String url, AppInfo appInfo) {
        ((TextView) rootView.findViewById(R.id.tvAppInfo)).setText(activity.getString(R.string.appInfo,
                appInfo.packageName, appInfo.versionNumber, url));
    }
}
