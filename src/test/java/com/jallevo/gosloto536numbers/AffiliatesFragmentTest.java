/*
 * Checks the affiliates screen: with the local numbers server it lists the other apps and opens
 * the tapped one's link, and with no server answering it shows the unavailable message.
 */
package com.jallevo.gosloto536numbers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class AffiliatesFragmentTest extends AppTestBase {

    @Test
    public void listsTheOtherAppsAndOpensTheTappedOne() throws Exception {
        launch(new Intent());
        open(16);
        ListView list = activity.findViewById(R.id.affiliatesList);
        // The list fills from a background request, so the test runs the looper until an adapter
        // appears.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Keno Numbers", list.getAdapter().getItem(0));
        assertEquals("Rapido Numbers", list.getAdapter().getItem(2));
        // Position 1 is the middle entry, so its link, not the first or last one's, must be the
        // one opened.
        list.performItemClick(null, 1, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://play.example/bingo75", opened.getDataString());
    }

    @Test
    public void noAnswerShowsAMessage() throws Exception {
        launch(new Intent());
        String server = System.getProperty("numbersServer");
        // Nothing is expected to answer on port 1 of the loopback address, so the request fails.
        System.setProperty("numbersServer", "http://127.0.0.1:1");
        try {
            open(16);
            TextView message = activity.findViewById(R.id.tvAffiliatesMessage);
            waitFor(() -> message.getText().length() > 0);
            assertEquals(activity.getString(R.string.affiliatesUnavailable), message.getText().toString());
        } finally {
            // Restored in finally so later tests in the class still reach the running server.
            System.setProperty("numbersServer", server);
        }
    }
}
