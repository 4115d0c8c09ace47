/*
 * Tests the data info screen: the summary of draws and user archive entries, backing up, deleting
 * and restoring the user archive, reloading the bundled draws, and updating from the server online
 * and offline. showDataInfo inserts archive rows before opening screen 9, so the summary counts
 * them.
 */
package com.jallevo.gosloto536numbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DataInfoFragmentTest extends AppTestBase {

    DataInfoFragment screen;

    void showDataInfo(String... entries) {
        launch(new Intent());
        for (String entry : entries) {
            // Each entry is "date;time;numbers;bonus", split into the four usernumbers columns.
            database().execSQL("insert into usernumbers values (?, ?, ?, ?)", entry.split(";"));
        }
        open(9);
        // The fragment is kept so restore can hand it a picker result directly.
        screen = (DataInfoFragment) activity.getFragmentManager().findFragmentById(R.id.frameContainer);
    }

    void click(int button) {
        activity.findViewById(button).performClick();
        idle();
    }

    String info() {
        return ((TextView) activity.findViewById(R.id.tvDataInfo)).getText().toString();
    }

    long entries() {
        return DatabaseUtils.queryNumEntries(database(), "usernumbers");
    }

    void restore(File file) {
        // Request code 9 with a file Uri acts as the document picker's answer.
        screen.onActivityResult(9, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    @Test
    public void showsWhatTheDatabaseHolds() {
        showDataInfo("2026-12-13;23:59;14,16,5,6,7;3");
        // The bundled data holds 30 draws with newest 10030; the one inserted entry makes the
        // archive count 1.
        assertEquals("Draws: 30\nNewest draw: 10030 (2026-12-13)\nUser archive entries: 1", info());
        assertTrue(((TextView) activity.findViewById(R.id.tvAppInfo)).getText().toString().startsWith("com.jallevo.gosloto536numbers, version 1"));
    }

    @Test
    public void backupRestoreAndDeleteTheUserArchive() throws Exception {
        showDataInfo("2026-12-13;23:59;14,16,5,6,7;3", "2026-12-13;21:00;1,2,3,4,5;1", "2026-12-12;12:00;7,8,9,10,11;2");
        assertFalse(activity.findViewById(R.id.btnRestore).isEnabled());
        click(R.id.btnBackup);
        File backup = new File(activity.getFilesDir(), "usernumbers_backup.txt");
        // Three entries give four lines, so the backup holds one line beyond the entries, matching
        // the header line of the hand-written file below.
        assertEquals(4, Files.readAllLines(backup.toPath()).size());
        assertTrue(activity.findViewById(R.id.btnRestore).isEnabled());

        click(R.id.btnDeleteUserArchive);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, entries());
        assertTrue(info().endsWith("User archive entries: 0"));
        assertFalse(activity.findViewById(R.id.btnDeleteUserArchive).isEnabled());

        click(R.id.btnRestore);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // After the delete, restoring the backup brings back all three entries.
        restore(backup);
        assertEquals(3, entries());
        assertTrue(info().endsWith("User archive entries: 3"));

        File byHand = new File(activity.getFilesDir(), "by_hand.txt");
        // A hand-written file with the same header line is accepted. The count then drops from 3
        // to 1, so restoring replaces the archive rather than adding to it.
        Files.write(byHand.toPath(), "user archive backup v1\n2026-12-10;15:00;1,12,13,14,15;4\n".getBytes());
        restore(byHand);
        assertEquals(1, DatabaseUtils.longForQuery(database(), "select count(*) from usernumbers where numbers = '1,12,13,14,15'", null));
        assertEquals(1, entries());

        File notBackup = new File(activity.getFilesDir(), "draws.txt");
        // A file without that header is refused with restoreInvalid, and the archive keeps its one
        // entry.
        Files.write(notBackup.toPath(), "10001\n2026-12-08,12:00\n".getBytes());
        restore(notBackup);
        assertEquals(activity.getString(R.string.restoreInvalid), latestMessage());
        assertEquals(1, entries());
    }

    @Test
    public void reinsertLoadsTheBundledDrawsAgain() {
        showDataInfo();
        database().execSQL("delete from drawsnumbers where draw_id = '10030'");
        database().execSQL("insert into drawsnumbers (draw_id, draw_date, draw_time, draw_number) values ('99999', '2030-01-01', '12:00', '1')");
        click(R.id.btnReInsertDrawData);
        // Distinct count 30 shows 10030 came back and 99999 is gone. 150 rows are 30 draws times
        // five numbers.
        assertEquals(30, DatabaseUtils.longForQuery(database(), "select count(distinct draw_id) from drawsnumbers", null));
        assertEquals(150, DatabaseUtils.longForQuery(database(), "select count(*) from drawsnumbers where draw_id between '10001' and '10030'", null));
    }

    @Test
    public void updateFromInternetSavesNewDrawsOnlineAndSaysWhenOffline() throws Exception {
        showDataInfo();
        click(R.id.doInternetUpdate);
        // The server holds ten draws past the bundled ones, up to 10040.
        waitFor(() -> info().startsWith("Draws: 40"));
        assertEquals("Draws: 40\nNewest draw: 10040 (2026-12-15)\nUser archive entries: 0", info());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the update only shows a toast joining the offline title and
        // message with a newline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(R.id.doInternetUpdate);
        assertEquals(activity.getString(R.string.noInternetTitle) + "\n" + activity.getString(R.string.noInternetMsg), ShadowToast.getTextOfLatestToast());
    }
}
