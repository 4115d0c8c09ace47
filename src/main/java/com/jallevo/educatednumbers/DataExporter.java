/*
 * Exports every stored draw, read through DrawListHelper.readDraws, into draws.csv in the app's
 * files, then shows the file's path or a generic problem message.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Writes the stored draws to a CSV file in the app's files and says where.
 */
public class DataExporter {

    public static void export(Activity activity, GeneratePack pack, String database) {
        SQLiteDatabase db = Utils.openDatabase(activity, pack, database);
        File file = new File(activity.getFilesDir(), "draws.csv");
        try (Writer out = new FileWriter(file)) {
            out.write("draw_id,draw_date,draw_time,numbers,bonus\n");
            // An empty filter with offset 0 and limit -1 reads all draws, newest first.
            for (DrawListHelper.Draw draw : DrawListHelper.readDraws(db, "drawsnumbers", "usernumbers", "", new String[0], 0, -1)) {
                // The numbers are quoted because they are themselves comma separated.
                out.write(draw.id + "," + draw.date + "," + draw.time + ",\"" + draw.numbers + "\"," + draw.bonus + "\n");
            }
            MessageDialogs.show(activity, activity.getString(R.string.exportDone, file.getAbsolutePath()));
        } catch (IOException e) {
            Utils.log("DataExporter IOException", e.toString());
            MessageDialogs.show(activity, activity.getString(R.string.unknownProblemText));
        } finally {
            // The database closes whether or not the write succeeded.
            db.close();
        }
    }
}
