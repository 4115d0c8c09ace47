/*
 * Fills the preferences screen from SharedPreferences and writes the edited values back.
 * loadPreferences must run before savePreferences, because saving reads the spinner items that
 * loading put in. showVersionInfo also records the shown version.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows and stores the preferences that the user edits (silentUpdates, hotColdNoOfDraws), and the
 * app's version.
 */
public class UserPrefsHelper {

    public static void loadPreferences(Activity activity, GeneratePack pack, View rootView, SharedPreferences prefs, PreferenceOptions options) {
        ((CheckBox) rootView.findViewById(R.id.cbSilentUpdates)).setChecked(prefs.getString("silentUpdates", "1").equals("1"));
        // Collects the offered draw counts as Integers and finds the position of the stored value,
        // which defaults to 20.
        ArrayList<Integer> choices = new ArrayList<>();
        int selected = 0;
        for (int choice : options.hotColdNoOfDraws) {
            if (choice == prefs.getInt("hotColdNoOfDraws", 20)) {
                // For options {10, 20, 50} with 20 stored, selected becomes 1. When the stored
                // value is not offered, selected stays 0 and the first option is shown.
                selected = choices.size();
            }
            choices.add(choice);
        }
        Spinner spinner = rootView.findViewById(R.id.spinnerHotColdNoOfDraws);
        spinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, choices));
        spinner.setSelection(selected);
    }

    /** Stores the shown values; returns true when one of them changed. */
    public static boolean savePreferences(View rootView, SharedPreferences prefs) {
        String silent = ((CheckBox) rootView.findViewById(R.id.cbSilentUpdates)).isChecked() ? "1" : "0";
        // The cast holds because loadPreferences filled the spinner with Integer items.
        int draws = (Integer) ((Spinner) rootView.findViewById(R.id.spinnerHotColdNoOfDraws)).getSelectedItem();
        // Compares against the stored values before they are overwritten, using the same defaults
        // as loading, so an untouched screen reports no change.
        boolean changed = !silent.equals(prefs.getString("silentUpdates", "1")) || draws != prefs.getInt("hotColdNoOfDraws", 20);
        prefs.edit().putString("silentUpdates", silent).putInt("hotColdNoOfDraws", draws).apply();
        return changed;
    }

    /** Shows the version, with a note when it is newer than the stored one, and stores it. */
    public static void showVersionInfo(Activity activity, View rootView, int lastVersion, int currentVersion) {
        String text = activity.getString(R.string.versionInfo, currentVersion);
        // The "new version" note appears only when currentVersion is strictly greater than
        // lastVersion.
        if (currentVersion > lastVersion) {
            text += "\n" + activity.getString(R.string.versionNew);
        }
        ((TextView) rootView.findViewById(R.id.tvVersionInfo)).setText(text);
        // Stores currentVersion, so a later read of storedVersionNumber returns it.
        Utils.getPreferences(activity).edit().putInt("storedVersionNumber", currentVersion).apply();
    }
}
