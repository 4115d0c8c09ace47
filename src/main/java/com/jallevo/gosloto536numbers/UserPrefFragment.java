/*
 * Shows and saves the user's preferences and offers one of two data setup actions, chosen by the
 * usrChooseStats preference. onCreateView loads the stored values into the layout and wires the
 * save button, plus whichever of the insert-initial-data and use-without-data buttons is shown.
 * onClick dispatches on the button id: saving may recreate the activity, inserting data calls
 * setupInitialData on the activity, and using without data asks for confirmation before recreating
 * the database.
 */
package com.jallevo.gosloto536numbers;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.jallevo.educatednumbers.Utils;
import com.jallevo.educatednumbers.DatabaseCreator;
import com.jallevo.educatednumbers.PreferenceOptions;
import com.jallevo.educatednumbers.UserPrefsHelper;

public class UserPrefFragment extends Fragment implements View.OnClickListener {

    private View rootView;

    @Override
    public void onClick(View v) {

        // After saving, the toast and the switch to screen 0 happen whether or not recreate was
        // called.
        if (v.getId() == R.id.btnSaveUsrPref) {

            // if touched value
            if (UserPrefsHelper.savePreferences(this.rootView, Utils.getPreferences(getActivity()))) {
                // A true result from savePreferences recreates the activity; a false result leaves
                // the activity as it is.
                getActivity().recreate();
            }
            
            Toast.makeText(getActivity(),getString(R.string.saveUsrPrefWasDone), Toast.LENGTH_LONG).show();
            ((MainActivityFragment)getActivity()).displayView(0);
        }
        else
        if (v.getId() == R.id.btnInsertInitialData ){

            ((MainActivityFragment)getActivity()).setupInitialData(true,true);
        }
        else
        if (v.getId() == R.id.btnUseWithoutData ) {

                // The title reuses the button label with its line breaks replaced by spaces.
                AlertDialog.Builder noDataBuilder = new AlertDialog.Builder(getActivity());
                noDataBuilder.setTitle(getString(R.string.btnUseWithoutData).replace("\n", " "));
                noDataBuilder.setMessage(getString(R.string.useWithoutDataMsg));
                noDataBuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        // try a few times to create the database
                        boolean databaseCreated = false;
                        // createDatabase is tried up to 5 times, with a 200 ms pause after each
                        // SQLiteException. setupInitialData runs only when a call returns without
                        // throwing; otherwise the user is told that the data could not be deleted.
                        for (int tries = 0; !databaseCreated && tries < 5; tries++)
                        try{
                            DatabaseCreator.createDatabase(getActivity(),
                                    "jallevo.gosloto536numbers.db",  MainActivityFragment.generatePack, null);
                            databaseCreated = true;
                            break;
                        } catch (SQLiteException e) {
                            e.printStackTrace();
                            Utils.sleep(200, null, null);
                        }

                        if (databaseCreated)
                            ((MainActivityFragment)getActivity()).setupInitialData(false,false);
                        else
                            Toast.makeText(getActivity(), getString(R.string.databaseNotCreated), Toast.LENGTH_LONG).show();
                    }
                });

                noDataBuilder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                noDataBuilder.show();
             }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((MainActivityFragment) getActivity()).setCurrentScreen(10, false);

        this.rootView  = inflater.inflate(R.layout.user_pref, container, false);

        // διαμορφώνω το τίτλο της εφαρμογής
        GenerateSettings.applyViewStyle(MainActivityFragment.generatePack, MainActivityFragment.screenStyler, this.rootView,10);

        // Clears the keep-screen-on flag on the activity window; nothing in this class sets it
        // again.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Button btnSave = this.rootView.findViewById(R.id.btnSaveUsrPref);
        Button btnInsertInitialData = this.rootView.findViewById(R.id.btnInsertInitialData);
        Button btnUseWithoutData = this.rootView.findViewById(R.id.btnUseWithoutData);

        btnSave.setOnClickListener(this);

        SharedPreferences appPrefs = Utils.getPreferences(getActivity());
        UserPrefsHelper.loadPreferences(getActivity(), MainActivityFragment.generatePack, this.rootView, appPrefs, PreferenceOptions.get(getActivity()));

        // Last stored version number, or 0 when none is stored, shown against the current
        // versionNumber.
        int lastVersion = appPrefs.getInt("storedVersionNumber", 0);

        // Only one of the two data buttons is shown and given a listener. With usrChooseStats on
        // (default true), that is use-without-data; otherwise it is insert-initial-data.
        if (appPrefs.getBoolean("usrChooseStats",true)){

            btnInsertInitialData.setVisibility(View.GONE);
            btnUseWithoutData.setOnClickListener(this);
        }
        else {
            btnInsertInitialData.setOnClickListener(this);
            btnUseWithoutData.setVisibility(View.GONE);
        }

        UserPrefsHelper.showVersionInfo(getActivity(), this.rootView, lastVersion, MainActivityFragment.versionNumber);

        return this.rootView;
    }

    public void onStart(){

        super.onStart();

        MainActivityFragment.setScreenTitle(getActivity(),
                this.getResources().getString(R.string.screenUserPreferences));

    }
}
