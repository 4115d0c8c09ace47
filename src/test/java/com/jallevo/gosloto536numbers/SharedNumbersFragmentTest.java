/*
 * Tests the shared numbers screen, which loads per-number counts from the server for a registered
 * token. Without a token, without an answer, offline, or with statistics off, it tells the user
 * and lists nothing. Each row is a 5-wide number column and three 8-wide columns: delay, total and
 * users. 36 main rows come first, then four bonus rows marked "+", and each group is sorted on its
 * own.
 */
package com.jallevo.gosloto536numbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.jallevo.educatednumbers.TokenRegistrar;
import com.jallevo.educatednumbers.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SharedNumbersFragmentTest extends AppTestBase {

    ListView list;

    void showShared(boolean registered) throws InterruptedException {
        launch(new Intent());
        if (registered) {
            // Registering token-7 first lets the server answer; without it the screen shows
            // unknownProblemText.
            TokenRegistrar.register(activity, MainActivityFragment.serviceUrl, false, "token-7");
        }
        open(7);
        list = activity.findViewById(R.id.numbers_stats_main_layout);
        waitFor(() -> list.getAdapter() != null);
    }

    String row(int position) {
        return list.getAdapter().getItem(position).toString();
    }

    void tap(int header) {
        activity.findViewById(header).performClick();
    }

    @Test
    public void loadsTheServiceCountsWithDelaysAndTotalsSortedByUsers() throws Exception {
        showShared(true);
        assertEquals(40, list.getAdapter().getCount());
        // The default order is users descending: 7 and 12 both have 4 users, then 25 has 3.
        assertEquals("    7       1       2       4", row(0));
        assertEquals("   12       2       5       4", row(1));
        assertEquals("   25      19       1       3", row(2));
        // Row 36 is the first bonus row, so the summary names 7 and +2 as the first of each group.
        assertEquals("   +2       1       4       3", row(36));
        assertEquals("Shared numbers - Draw ID: 10040", activity.getToolbar().getSubtitle().toString());
        assertEquals("Sorted by Users \u2193; first: 7, +2", ((TextView) activity.findViewById(R.id.tViewStatsSummary)).getText().toString());
        assertEquals(true, activity.findViewById(R.id.tViewStatsTotalHotCold).isEnabled());
    }

    @Test
    public void tappingAHeaderSortsByItAndAgainReverses() throws Exception {
        showShared(true);
        tap(R.id.tViewStatsNumber);
        // The first tap on a header sorts ascending, so 1 leads, and the second tap reverses it,
        // so 36 leads. Row 36 becomes +4 because the bonus group is sorted the same way.
        assertEquals("    1      13       2       1", row(0));
        tap(R.id.tViewStatsNumber);
        assertEquals("   36      18       1       1", row(0));
        assertEquals("   +4       7       4       1", row(36));
        tap(R.id.tViewStatsDelay);
        // The first 13 characters are the number and delay columns, and this ascending delay sort
        // puts a delay of 0 first.
        assertEquals("   14       0", row(0).substring(0, 13));
        tap(R.id.tViewStatsNumberUser);
        // From character 21 on is the users column, so after this tap the lowest user count, 0,
        // leads.
        assertEquals("       0", row(0).substring(21));
    }

    @Test
    public void refreshLoadsAgain() throws Exception {
        showShared(true);
        // The adapter is cleared so waitFor only passes once the refresh sets a new one.
        list.setAdapter(null);
        shadowOf(activity).clickMenuItem(R.id.actionBar_userSharedNumbersRefresh);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("    7       1       2       4", row(0));
    }

    @Test
    public void errorsAreToldAndNothingIsListed() throws Exception {
        showShared(false);
        assertEquals(activity.getString(R.string.unknownProblemText), ShadowToast.getTextOfLatestToast());

        TokenRegistrar.register(activity, MainActivityFragment.serviceUrl, false, "token-8");
        String server = System.getProperty("numbersServer");
        // An address where nothing answers makes the load fail with the problem dialog.
        System.setProperty("numbersServer", "http://127.0.0.1:1");
        try {
            open(7);
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals(activity.getString(R.string.unknownProblemText), latestMessage());
        } finally {
            System.setProperty("numbersServer", server);
        }

        // With no active network, the screen gives a toast before any request.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open(7);
        assertEquals(activity.getString(R.string.noInternetTitle), ShadowToast.getTextOfLatestToast());

        Utils.getPreferences(activity).edit().putBoolean("usrChooseStats", false).commit();
        open(7);
        assertEquals(activity.getString(R.string.noDataChosenMsg), ShadowToast.getTextOfLatestToast());
        // With statistics off, the list keeps its cleared adapter and no request fills it.
        assertNull(((ListView) activity.findViewById(R.id.numbers_stats_main_layout)).getAdapter());
    }
}
