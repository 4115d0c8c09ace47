/*
 * Tests the draw list screen: rows for the newest draws with a star where user entries exist, the
 * user entries shown for a tapped draw, adding a draw by hand, fetching new draws from the server,
 * exporting to CSV, and searching by number. With statistics turned off, the message replaces the
 * list and the search item is gone.
 */
package com.jallevo.gosloto536numbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.jallevo.educatednumbers.Utils;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DrawListFragmentTest extends AppTestBase {

    ListView list;

    void showList() throws InterruptedException {
        launch(new Intent());
        list = activity.findViewById(R.id.drawListView);
        waitFor(() -> list.getAdapter() != null);
    }

    String row(int position) {
        return (String) list.getAdapter().getItem(position);
    }

    @Test
    public void listsNewestDrawsAndShowsTheUserEntriesOfAMarkedDraw() throws Exception {
        launch(new Intent());
        // Both entries share the newest draw's date and time, so the tapped row 10030 shows both.
        database().execSQL("insert into usernumbers values ('2026-12-13', '23:59', '14,16,5,6,7', '3'), ('2026-12-13', '23:59', '1,2,19,6,7', '4')");
        open(3);
        list = activity.findViewById(R.id.drawListView);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(30, list.getAdapter().getCount());
        // A row is "id  dd.MM.yyyy time", a star when user entries exist, then the numbers with "+
        // bonus" and a Delay/total line. The date 2026-12-13 becomes 13.12.2026.
        assertTrue(row(0), row(0).startsWith("10030  13.12.2026 23:59 ★\n14 16 19 21 26  + 3\nDelay/total: "));
        assertTrue(row(1), row(1).startsWith("10029  13.12.2026 21:00\n"));
        list.performItemClick(null, 0, 0);
        String shown = ((TextView) activity.findViewById(R.id.tvUserData)).getText().toString();
        assertTrue(shown, shown.contains("14 16 5 6 7  + 3  matched: 14 16 + 3"));
        // Bonus 4 differs from the draw's 3, so only 19 is listed as matched.
        assertTrue(shown, shown.contains("1 2 19 6 7  + 4  matched: 19"));
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.actionBar_search));
    }

    @Test
    public void withoutDataShowsTheMessageAndNoMenu() {
        launch(new Intent());
        Utils.getPreferences(activity).edit().putBoolean("usrChooseStats", false).commit();
        open(3);
        assertEquals(activity.getString(R.string.noDataChosenMsg), latestMessage());
        assertNull(((ListView) activity.findViewById(R.id.drawListView)).getAdapter());
        assertNull(shadowOf(activity).getOptionsMenu().findItem(R.id.actionBar_search));
    }

    @Test
    public void addDrawRefusesOutOfRangeAndSavesAValidOne() throws Exception {
        showList();
        shadowOf(activity).clickMenuItem(R.id.actionBar_addNewDraw);
        // Fields go in order: id, date, time, five numbers, bonus. This bonus of 5 is refused with
        // the Bonus message.
        fillAndConfirm("10031", "2026-12-14", "12:00", "1", "2", "3", "4", "5", "5");
        assertEquals(activity.getString(R.string.addDrawInvalid, "Bonus"), latestMessage());
        shadowOf(activity).clickMenuItem(R.id.actionBar_addNewDraw);
        fillAndConfirm("10031", "2026-12-14", "", "1", "2", "3", "4", "5", "4");
        // An empty time saves nothing for 10031.
        assertEquals(0, DatabaseUtils.longForQuery(database(), "select count(*) from drawsnumbers where draw_id = '10031'", null));
        shadowOf(activity).clickMenuItem(R.id.actionBar_addNewDraw);
        fillAndConfirm("10031", "2026-12-14", "12:00", "1", "2", "3", "4", "36", "4");
        // 36 is accepted, and the draw is stored as five rows, one per number, each with
        // user_input = 1.
        assertEquals(5, DatabaseUtils.longForQuery(database(), "select count(*) from drawsnumbers where draw_id = '10031' and user_input = 1", null));
        waitFor(() -> row(0).startsWith("10031"));
        assertTrue(row(0), row(0).startsWith("10031  14.12.2026 12:00\n1 2 3 4 36  + 4"));
    }

    @Test
    public void checkForNewDrawsSavesThemAndSaysWhenNoneAreNew() throws Exception {
        showList();
        shadowOf(activity).clickMenuItem(R.id.actionBar_checkRemoteForNewDraw);
        // The server adds ten draws, 10031 to 10040, and the toast gives that count.
        waitFor(() -> activity.getString(R.string.newDrawsSaved, 10).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(40, DatabaseUtils.longForQuery(database(), "select count(distinct draw_id) from drawsnumbers", null));
        list = activity.findViewById(R.id.drawListView);
        waitFor(() -> list.getAdapter() != null && row(0).startsWith("10040"));
        assertTrue(row(0).startsWith("10040  15.12.2026 23:59\n11 20 30 31 34  + 4"));
        shadowOf(activity).clickMenuItem(R.id.actionBar_checkRemoteForNewDraw);
        // A second check finds nothing newer and says so.
        waitFor(() -> activity.getString(R.string.noNewDraws).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(activity.getString(R.string.noNewDraws), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exportWritesTheDrawsToCsv() throws Exception {
        showList();
        shadowOf(activity).clickMenuItem(R.id.actionBar_exportData);
        File file = new File(activity.getFilesDir(), "draws.csv");
        List<String> lines = Files.readAllLines(file.toPath());
        // 31 lines are a header line plus one line per bundled draw. The numbers are quoted
        // because they contain commas.
        assertEquals(31, lines.size());
        assertEquals("10030,2026-12-13,23:59,\"14,16,19,21,26\",3", lines.get(1));
        assertEquals(activity.getString(R.string.exportDone, file.getAbsolutePath()), latestMessage());
    }

    @Test
    public void searchListsTheDrawsHoldingTheNumber() throws Exception {
        showList();
        shadowOf(activity).clickMenuItem(R.id.actionBar_search);
        // An empty query is refused with searchEmpty.
        fillAndConfirm("");
        assertEquals(activity.getString(R.string.searchEmpty), latestMessage());
        shadowOf(activity).clickMenuItem(R.id.actionBar_search);
        fillAndConfirm("14");
        long expected = DatabaseUtils.longForQuery(database(), "select count(*) from drawsnumbers where draw_number = '14'", null);
        String found = latestMessage();
        // Results are separated by blank lines, one block per draw holding 14, so the block count
        // must equal the count of rows with that number.
        assertEquals(expected, found.split("\n\n").length);
        assertTrue(found.startsWith("10030  13.12.2026 23:59\n14 16 19 21 26  + 3"));
    }
}
