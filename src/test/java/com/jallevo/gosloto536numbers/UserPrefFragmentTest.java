/*
 * Robolectric tests of screen 10, the preferences screen: its saved options, the choice between
 * running with no draw data and loading initial data, and its version note. Each test launches the
 * activity, opens screen 10 and checks views, toasts, stored preferences and the drawsnumbers
 * table, which draws() counts by distinct draw_id.
 */
package com.jallevo.gosloto536numbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.jallevo.educatednumbers.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class UserPrefFragmentTest extends AppTestBase {

    /**
     * Gives the class of the fragment now in frameContainer, used to see which screen a save
     * returns to.
     */
    Class<?> shown() {
        return activity.getFragmentManager().findFragmentById(R.id.frameContainer).getClass();
    }

    long draws() {
        return DatabaseUtils.longForQuery(database(), "select count(distinct draw_id) from drawsnumbers", null);
    }

    @Test
    public void showsAndSavesThePreferences() {
        launch(new Intent());
        // These are stored before the screen opens, so it reads them: silent updates off and 30
        // draws.
        Utils.getPreferences(activity).edit().putString("silentUpdates", "0").putInt("hotColdNoOfDraws", 30).commit();
        open(10);
        CheckBox silent = activity.findViewById(R.id.cbSilentUpdates);
        Spinner draws = activity.findViewById(R.id.spinnerHotColdNoOfDraws);
        assertFalse(silent.isChecked());
        // The spinner's items compare as boxed integers, so 30 must be one of its entries.
        assertEquals(30, draws.getSelectedItem());

        // Saving unchanged values shows the done toast, moves to DrawListFragment and keeps the
        // activity alive.
        activity.findViewById(R.id.btnSaveUsrPref).performClick();
        idle();
        assertEquals(activity.getString(R.string.saveUsrPrefWasDone), ShadowToast.getTextOfLatestToast());
        assertEquals(DrawListFragment.class, shown());
        assertFalse(activity.isDestroyed());

        open(10);
        ((CheckBox) activity.findViewById(R.id.cbSilentUpdates)).setChecked(true);
        ((Spinner) activity.findViewById(R.id.spinnerHotColdNoOfDraws)).setSelection(0);
        activity.findViewById(R.id.btnSaveUsrPref).performClick();
        idle();
        assertEquals("1", Utils.getPreferences(activity).getString("silentUpdates", ""));
        // A change recreates the activity.
        assertEquals(10, Utils.getPreferences(activity).getInt("hotColdNoOfDraws", 0));
        assertTrue(activity.isDestroyed());
    }

    @Test
    public void useWithoutDataThenInsertInitialData() throws Exception {
        launch(new Intent());
        open(10);
        // Before any choice only the use-without-data button shows; after that choice, the insert
        // button shows instead.
        assertEquals(View.GONE, activity.findViewById(R.id.btnInsertInitialData).getVisibility());
        activity.findViewById(R.id.btnUseWithoutData).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // Confirming leaves drawsnumbers empty and clears usrChooseStats, so screen 3 then reports
        // that no data was chosen.
        assertEquals(0, draws());
        assertFalse(Utils.getPreferences(activity).getBoolean("usrChooseStats", true));
        open(3);
        assertEquals(activity.getString(R.string.noDataChosenMsg), latestMessage());

        open(10);
        assertEquals(View.GONE, activity.findViewById(R.id.btnUseWithoutData).getVisibility());
        activity.findViewById(R.id.btnInsertInitialData).performClick();
        // Inserting the initial data loads 30 distinct draws and sets usrChooseStats back to true.
        assertEquals(30, draws());
        assertTrue(Utils.getPreferences(activity).getBoolean("usrChooseStats", false));
    }

    @Test
    public void useWithoutDataGivesUpWhenTheDatabaseCannotBeCreated() {
        launch(new Intent());
        open(10);
        // A folder where the database file belongs makes every creation fail.
        activity.deleteDatabase(MainActivityFragment.databaseName);
        assertTrue(new java.io.File(activity.getDatabasePath(MainActivityFragment.databaseName), "in-the-way").mkdirs());
        activity.findViewById(R.id.btnUseWithoutData).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.databaseNotCreated), ShadowToast.getTextOfLatestToast());
        // The failure shows the databaseNotCreated toast and leaves usrChooseStats true.
        assertTrue(Utils.getPreferences(activity).getBoolean("usrChooseStats", false));
    }

    @Test
    public void showsTheVersionAndNotesANewOne() {
        launch(new Intent());
        open(10);
        // The first visit marks version 1 as new and stores it under storedVersionNumber. The next
        // visit finds it stored and shows only the version.
        assertEquals("Version 1\nThis version is new on this device.", ((TextView) activity.findViewById(R.id.tvVersionInfo)).getText().toString());
        assertEquals(1, Utils.getPreferences(activity).getInt("storedVersionNumber", 0));
        open(10);
        assertEquals("Version 1", ((TextView) activity.findViewById(R.id.tvVersionInfo)).getText().toString());
    }
}
