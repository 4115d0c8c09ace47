/*
 * Shows statistics for numbers shared by users, fetched from a remote service, in a sortable list.
 * onCreateView sets up empty stat arrays and a default sort. Then, when the usrChooseStats
 * preference is on (default true) and local data exists, it calls loadRemoteStats, which posts the
 * registration id on a background task and parses the JSON reply into mainStats and
 * secondaryStats. refreshStats sorts those arrays by statsFilter and rebinds the list, and header
 * taps change statsFilter and call it again. These fields are shared by the async callback, the
 * click handler and refreshStats, all of which run on the main thread.
 */
package com.jallevo.gosloto536numbers;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallevo.educatednumbers.ActionBarHelper;
import com.jallevo.educatednumbers.Utils;
import com.jallevo.educatednumbers.NetworkChecker;
import com.jallevo.educatednumbers.JsonHttpClient;
import com.jallevo.educatednumbers.NumberStatsAdapter;
import com.jallevo.educatednumbers.NumberStatsRow;
import com.jallevo.educatednumbers.NumbersStats;
import com.jallevo.educatednumbers.TitleFormatter;
import com.jallevo.educatednumbers.UiHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharedNumbersFragment extends Fragment implements View.OnClickListener {


    /**
     * Rows bound to the list. The field stays null until the first successful remote load, and
     * onClick checks for that before re-sorting.
     */
    ArrayList<NumberStatsRow> statsRows;

    /**
     * Main and bonus number stats, sized from the game settings in onCreateView and replaced by
     * parsed results after each load; secondaryStats is replaced only for games with a bonus.
     */
    NumbersStats.NumberStat[] mainStats;
    NumbersStats.NumberStat[] secondaryStats;
    /**
     * Current sort, rebuilt in onClick with a single column set to 1 or 2.
     */
    NumbersStats.SortOrder statsFilter;

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Array lengths follow the game's main and bonus counts; the elements start null until
        // parseSharedNumbers supplies new arrays.
        mainStats = new NumbersStats.NumberStat[MainActivityFragment.generatePack.settings.mainCount];
        secondaryStats = new NumbersStats.NumberStat[MainActivityFragment.generatePack.settings.bonusCount];

        statsFilter = new NumbersStats.SortOrder();
        // Because the user column starts at 2, the first tap on that header sets it to 1.
        statsFilter.byUser = 2; // for the shared numbers

        ((MainActivityFragment) getActivity()).setCurrentScreen(7,false);

        this.rootView = inflater.inflate(R.layout.numbers_stats_main_3, container, false);

        // διαμορφώνω το τίτλο της εφαρμογής
        GenerateSettings.applyViewStyle(MainActivityFragment.generatePack, MainActivityFragment.screenStyler, this.rootView,7);

        SharedPreferences appPrefs = Utils.getPreferences(getActivity());
        // With the preference off, no data is loaded, no header listeners or options menu are set,
        // and only a toast is shown; the header is still set up below.
        if (appPrefs.getBoolean("usrChooseStats",true))
        {
            // Remote stats are requested only when the local database already has data.
            if (NumbersStats.hasData(getActivity(),"jallevo.gosloto536numbers.db",  MainActivityFragment.generatePack))
                loadRemoteStats();

            TextView tViewDelayStats = this.rootView.findViewById(R.id.tViewStatsDelay);
            tViewDelayStats.setOnClickListener(this);

            TextView tViewNumberOrderStats = this.rootView.findViewById(R.id.tViewStatsNumber);
            tViewNumberOrderStats.setOnClickListener(this);

            TextView tViewTotalAppearStats = this.rootView.findViewById(R.id.tViewStatsTotal);
            tViewTotalAppearStats.setOnClickListener(this);

            TextView tViewCalcType = this.rootView.findViewById(R.id.tViewStatsNumberUser);
            tViewCalcType.setOnClickListener(this);

            this.setHasOptionsMenu(true);
        }
        else
        {
            Toast.makeText(getActivity(), getString(R.string.noDataChosenMsg), Toast.LENGTH_LONG).show();
        }
        NumbersStats.setupHeader(this.rootView);
        return this.rootView;
    }

    public void onStart(){

        super.onStart();

        MainActivityFragment.setScreenTitle(getActivity(),
                this.getResources().getString(R.string.screenUserSharedNumbers));

    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        // δομώ το Menu Bar
        NumbersStats.createOptionsMenu(menu, inflater, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the refresh action is handled, but true is returned for every item, including items
        // not matched here.
        switch (item.getItemId()) {

            case R.id.actionBar_userSharedNumbersRefresh:
                if (NumbersStats.hasData(getActivity(),"jallevo.gosloto536numbers.db",  MainActivityFragment.generatePack))
                    loadRemoteStats();
            break;
        }

        return true;

    }


    /**
     * Sorts the main stats, and the bonus stats only for games with a bonus, by the given filter.
     * It then rebuilds statsRows, updates the summary and sets a new adapter on the list. It works
     * on mainStats and secondaryStats as last parsed, so it is meant to run after a successful
     * load.
     */
    private void refreshStats(NumbersStats.SortOrder statsFilter){

          NumbersStats  statsRepository = new NumbersStats(getActivity(), MainActivityFragment.generatePack);

        mainStats = statsRepository.sort(mainStats, statsFilter);

        if (MainActivityFragment.generatePack.settings.hasBonus){

            secondaryStats = statsRepository.sort(secondaryStats, statsFilter);

        }

        statsRows = statsRepository.buildRows(mainStats, secondaryStats,
                null, true);

        // εμφάνισε την άμεση σύνοψη
        statsRepository.showSummary(this.rootView, statsFilter);

        ListView statsListView = this.rootView.findViewById(R.id.numbers_stats_main_layout);
        statsListView.setAdapter(new NumberStatsAdapter(getActivity(), statsRows));
    }

    private void loadRemoteStats(){


        // ΕΛΕΓΟΣ:
        // 1. internet connection
        // αν όχι -> Α. Τερμάτισε
        //           Β. Εμφάνισε σχετικό μήνυμα
        // 2. υπάρχει το registration id του χρήστη
        // αν όχι ->Α. Τερμάτισε
        //          Β. Εμφάνισε σχετικό μήνυμα
        // 3. υποβολή αίτησης στον server για την απόκτιση των στατιστικών των αριθμών
        // αν αποτυχία -> Χ. Εμφάνισε μήνυμα λάθους

        NetworkChecker networkChecker = new NetworkChecker(getActivity());

        // Both a connection and a registration id are required; the else branches below report
        // whichever is missing, checking the connection first.
        if (networkChecker.isConnected() && MainActivityFragment.hasRegistrationId()){

            // Created on the main thread and dismissed in both outcomes of onPostExecute.
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());

            new AsyncTask<Void, Void, JSONObject>() {

                @Override
                protected JSONObject doInBackground(Void... voids) {

                    // The request body is a URL-style parameter string: regID, plus plusplus set
                    // to 1 or 0 from AppInfo.plusPlus.
                    String urlparams = "regID=" + MainActivityFragment.getRegistrationId() +
                            "&plusplus=" + (AppInfo.plusPlus?"1":"0");

                    return JsonHttpClient.postForJson(getActivity(),
                            "https://gosloto536.example/getusrnumsstat.php", urlparams);

                }


                // Runs on the main thread after the request. A null result is treated as failure
                // and shows an error dialog. In both cases, the UI that onPreExecute disabled is
                // enabled again at the end.
                protected void onPostExecute(JSONObject json) {

                    // υλοποίησε την μεταφορά δεδομένου στον αρχικό πρότυπο πίνακα
                    if (json != null){

                        // If the response lacks "JsonRespDrawID" or its first entry, drawId stays
                        // empty and the subtitle shows no draw id.
                        String drawId = "";

                        try {
                            // Getting JSON Array
                            JSONArray jsonArrayDrawId = json.getJSONArray("JsonRespDrawID");
                            drawId = jsonArrayDrawId.getJSONObject(0).getString("drawID");
                        }
                        catch (JSONException e) {
                            Utils.log("Shared numbers remote data JSONException", e.toString());
                        }

                        try {
                            // The subtitle combines the entry at index 7 of nav_drawer_items with
                            // the draw id. A NullPointerException while building it is logged, and
                            // the stats are still parsed and shown.
                            ActionBarHelper.setSubtitle((((MainActivityFragment)getActivity()).getToolbar()), TitleFormatter.format(getActivity().getResources().getStringArray(R.array.nav_drawer_items)[7],
                                    getActivity().getString(R.string.addUserColumnDrawIDTitle), drawId, null, true, false, null));
                        } catch (NullPointerException e) {
                            Utils.log("Shared numbers remote data NullPointerException", e.toString());
                        }

                        NumbersStats statsRepository = new NumbersStats(getActivity(),"jallevo.gosloto536numbers.db",  MainActivityFragment.generatePack);

                        SharedPreferences appPrefs = Utils.getPreferences(getActivity());

                        // Number of draws passed to parseSharedNumbers, taken from the
                        // hotColdNoOfDraws preference, or 20 when it is unset.
                        int noOfDraws = appPrefs.getInt("hotColdNoOfDraws", 20);

                        // καθορισμός του πίνακα
                        mainStats = statsRepository.parseSharedNumbers(false, json, noOfDraws);

                        if (MainActivityFragment.generatePack.settings.hasBonus){

                            secondaryStats = statsRepository.parseSharedNumbers(true,json, noOfDraws);
                        }

                        // This first refresh fills statsRows, and only after that do header taps
                        // in onClick take effect.
                        refreshStats(statsFilter);

                        // έκανε το κουμπί ενεργό
                        TextView hotColdButton = SharedNumbersFragment.this.rootView.findViewById(R.id.tViewStatsTotalHotCold);
                        // The hot/cold button is enabled only after a successful load.
                        UiHelper.setButtonEnabled(hotColdButton, true);

                        progressDialog.dismiss();
                    }
                    else
                    {
                        progressDialog.dismiss();
                        UiHelper.showMessageDialog(getActivity(), getString(R.string.unknownProblemTitle),
                                getString(R.string.unknownProblemText),
                                R.drawable.warning, getActivity().getResources().getString(R.string.wordAcceptValueWindowButton));
                    }
                    UiHelper.setUiEnabled(getActivity(), true);

                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // The UI stays disabled, and the non-cancelable dialog stays up, until
                    // onPostExecute runs.
                    UiHelper.setUiEnabled(getActivity(), false);
                    progressDialog.setTitle(getString(R.string.genMsgReadData));
                    progressDialog.setMessage(getString(R.string.readingDataPleaseWait));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
        else // no internet connection
        if (!networkChecker.isConnected())
            Toast.makeText(getActivity(), getResources().getString(R.string.noInternetTitle), Toast.LENGTH_LONG).show();
        else
        if (!MainActivityFragment.hasRegistrationId())
            Toast.makeText(getActivity(), getResources().getString(R.string.unknownProblemText), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View v) {

        SharedPreferences appPrefs = Utils.getPreferences(getActivity());

        // μόνο αν η εγγραφή υπάρχει... δηλ αν υπάρχει η ανάγκη να γίνουν αλλαγές...
        if (appPrefs.getBoolean("usrChooseStats",true) && statsRows != null) {

            switch (v.getId()) {
                // Order Number view
                case R.id.tViewStatsNumber: {

                    // A column sorted at 1 flips to 2, and any other value becomes 1. Building a
                    // new SortOrder drops the previous column's setting.
                    int direction = (statsFilter.byNumber == 1 ? 2 : 1);

                    statsFilter = new NumbersStats.SortOrder();
                    statsFilter.byNumber = direction;

                }

                break;

                //  Delays
                case R.id.tViewStatsDelay: {

                    int direction = (statsFilter.byDelay == 1 ? 2 : 1);

                    statsFilter = new NumbersStats.SortOrder();
                    statsFilter.byDelay = direction;
                }
                break;

                // Total hits
                case R.id.tViewStatsTotal: {

                    int direction = (statsFilter.byTotal == 1 ? 2 : 1);

                    statsFilter = new NumbersStats.SortOrder();
                    statsFilter.byTotal = direction;

                }
                    break;

                case R.id.tViewStatsNumberUser: {

                    int direction = (statsFilter.byUser == 1 ? 2 : 1);

                    statsFilter = new NumbersStats.SortOrder();
                    statsFilter.byUser = direction;

                }
                break;
            }

            // εμφάνισε το πίνακα με τα τρεχούμενα στατιστικά οργανωμένα βάση του φίλτρου
            refreshStats(statsFilter);
        }
    }
}
