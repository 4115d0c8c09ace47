/*
 * Robolectric tests of screen 8. One test fills the usernumbers table and checks the rank counts
 * and the dated list of wins it shows. The other walks the level-2 upgrade through an unpaid and
 * then a paid purchase, and checks that a level-4 user sees no upgrade offer.
 */
package com.jallevo.gosloto536numbers;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jallevo.educatednumbers.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class SuccessInfoFragmentTest extends AppTestBase {

    /**
     * Reads the current text of a TextView in the launched activity; a view of another type fails
     * the cast.
     */
    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void countsTheUserArchiveByRankAndListsTheWinsByDate() {
        launch(new Intent());
        // Each row is date, time, five main numbers and a bonus, in the table's column order. The
        // expected texts below need three rows to rank and two not to: the counts add up to five,
        // and the dated list shows only the three ranked rows, written day.month.year with the
        // bonus after a plus.
        String[][] entries = {{"2026-12-13", "23:59", "14,16,19,21,26", "3"}, {"2026-12-13", "23:59", "14,16,19,21,1", "2"},
                {"2026-12-13", "21:00", "7,10,1,2,3", "2"}, {"2027-01-01", "12:00", "7,10,24,26,27", "2"},
                {"2026-12-13", "21:00", "1,2,3,4,5", "1"}};
        for (String[] entry : entries) {
            database().execSQL("insert into usernumbers values (?, ?, ?, ?)", entry);
        }
        open(8);
        assertEquals("Your progress\nUser level: 1", text(R.id.tvGeneralInfo));
        assertEquals("Rang 1: 1\nRang 2: 0\nRang 3: 1\nRang 4: 0\nRang 5: 1\nNo win: 2", text(R.id.tvSuccessInfoBySuccessCat));
        assertEquals("13.12.2026 23:59  14 16 19 21 26 + 3  Rang 1\n13.12.2026 23:59  14 16 19 21 1 + 2  Rang 3\n"
                + "13.12.2026 21:00  7 10 1 2 3 + 2  Rang 5", text(R.id.tvSuccessInfoByDate));
    }

    @Test
    public void upgradeIsOfferedAndTheStoreAnswersUnpaid() {
        launch(new Intent());
        open(8);
        assertEquals("Upgrade to level 2 for more statistics.", text(R.id.popupWindowTvUpgrade));
        activity.findViewById(R.id.popupWindowBtnUpgrade).performClick();
        // The positive button of the newest dialog confirms the purchase. With nothing marked paid
        // the billing helper answers unpaid, so the stored level stays at its default of 1.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.upgradeNotPaid), latestMessage());
        assertEquals(1, Utils.getPreferences(activity).getInt("savedUserLevel", 1));

        // After markPaid the same flow answers paid, and the saved level rises to 2.
        activity.getBillingHelper().markPaid("upgrade_level_2");
        activity.findViewById(R.id.popupWindowBtnUpgrade).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.upgradeDone), latestMessage());
        assertEquals(2, Utils.getPreferences(activity).getInt("savedUserLevel", 1));

        Utils.getPreferences(activity).edit().putInt("savedUserLevel", 4).commit();
        // Relaunching with GCMselectedScreen 8 opens screen 8 directly, now read with level 4
        // stored, for which both upgrade views are hidden.
        launch(new Intent().putExtra("GCMselectedScreen", 8));
        assertEquals(View.GONE, activity.findViewById(R.id.upgradeMsgContainer).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.upgradeButtonSeperator).getVisibility());
    }
}
