/*
 * Draw-archive screen that shows statistics over the draws and the user archive, with an options
 * menu to add, check, export and search draws. It implements DrawStatsCallback so DrawListHelper
 * can hand back computed statistics, request a rerun and ask it to show a user's data for a date.
 * onCreateView reads the stats preference and sets up the view. Only when "usrChooseStats" is on
 * does it enable the menu and start the statistics task. The menu handlers reuse rootView and
 * useStats from that call.
 */
package com.jallevo.gosloto536numbers;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.jallevo.educatednumbers.DataExporter;
import com.jallevo.educatednumbers.DrawListHelper;
import com.jallevo.educatednumbers.DrawStatsCallback;
import com.jallevo.educatednumbers.MessageDialogs;
import com.jallevo.educatednumbers.StatsPreferences;
import com.jallevo.educatednumbers.Utils;

import java.util.Map;

public class DrawListFragment extends Fragment implements DrawStatsCallback {

    ///////////////////////////////////////////////
    // class variables
    ///////////////////////////////////////////////
    private View rootView;

    /**
     * Filled only through setDrawStatistics, so it stays null until the helper calls it.
     */
    private DrawListHelper.DrawStatistics drawStats;

    /**
     * Overwritten from StatsPreferences in each onCreateView and passed to the view setup, the
     * stats task and the add-draw dialog.
     */
    boolean useStats = true;

    ///////////////////////////////////////////////
    // implemented interface
    ///////////////////////////////////////////////
    @Override public void showUserData(Map<Integer, String> dataArray, String year, String month, String day, String statsDateTitle, boolean isDownloadedLazily) {
        // A new UserDataView is built for each call, bound to the current rootView.
        UserDataView userData = new UserDataView(getActivity(), "jallevo.gosloto536numbers.db", MainActivityFragment.generatePack, MainActivityFragment.userArchive, null, rootView);
        // The day label may carry the userDrawExists marker text, which is removed before display;
        // for example "12" followed by the marker becomes "12".
        String dayTitle = day.replace(getActivity().getResources().getString(R.string.userDrawExists), "");
        userData.showData(dataArray, year, month, dayTitle, statsDateTitle, isDownloadedLazily);
    }
    @Override public DrawListHelper.DrawStatistics getDrawStatistics() { return drawStats; }
    @Override public void setDrawStatistics(DrawListHelper.DrawStatistics drawStatistics) {
        drawStats = drawStatistics;
    }



    ///////////////////////////////////////////////
    // methods
    ///////////////////////////////////////////////

    // run the database/user archive statistics
    @Override
    public void runStatistics() {
        // Runs on the shared thread pool so it can overlap other AsyncTasks. It gets the online
        // flag, the statsStart and statsEnd range from MainActivityFragment and useStats, and its
        // int[][] argument is passed as given.
        new DrawListHelper.StatsTask(getActivity(), MainActivityFragment.generatePack, "jallevo.gosloto536numbers.db",
                "https://numbers-service.example",rootView,this, MainActivityFragment.getDrawsTable(), MainActivityFragment.getUserTable(),MainActivityFragment.isOnline(), MainActivityFragment.userArchive, MainActivityFragment.statsStart, MainActivityFragment.statsEnd, useStats, GenerateSettings.enabled).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new int[][] {{0, 30},null,null});
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        DrawListHelper.createOptionsMenu(getActivity(), menu, MainActivityFragment.generatePack, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        ((MainActivityFragment)getActivity()).setCurrentScreen(3, false);
        rootView = inflater.inflate(R.layout.draw_list_main_stats, container, false);
        useStats = StatsPreferences.isEnabled(getActivity());

        GenerateSettings.applyViewStyle(MainActivityFragment.generatePack, MainActivityFragment.screenStyler, rootView, 3);

        DrawListHelper.setupView(getActivity(), MainActivityFragment.generatePack, rootView, MainActivityFragment.statsEnd, MainActivityFragment.statsStep, useStats);
        // "usrChooseStats" defaults to true. When it is off, no options menu is enabled and a
        // dialog shows noDataChosenMsg instead of statistics.
        if(Utils.getPreferences(getActivity()).getBoolean("usrChooseStats",true)) {
            //Make sure that we will get callbacks to our menu in this fragment
            setHasOptionsMenu(true);
            this.runStatistics();
        }else{
            MessageDialogs.show(getActivity(), getString(R.string.noDataChosenMsg));
        }

        return rootView;
    }


    ///////////////////////////////////////////////
    // Android-specific methods
    ///////////////////////////////////////////////
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true so the event stops here, and unknown ids go to super.
        switch (item.getItemId()) {
            case R.id.actionBar_addNewDraw:
                DrawListHelper.showAddDrawDialog(this.getActivity(), MainActivityFragment.generatePack, "jallevo.gosloto536numbers.db", MainActivityFragment.getDrawsTable(), MainActivityFragment.getUserTable(),"", "", this.rootView, this, useStats);
                return true;
            case R.id.actionBar_checkRemoteForNewDraw:
                // Offline, this item does nothing but is still consumed. The current statistics
                // are read from rootView through DrawListHelper.getStatistics, not from drawStats.
                if (MainActivityFragment.isOnline()) {
                    ((MainActivityFragment)getActivity()).checkRemoteForNewDraw(getActivity(), DrawListHelper.getStatistics(rootView), rootView, useStats);
                }
                return true;
            case R.id.actionBar_exportData:
                DataExporter.export(getActivity(), MainActivityFragment.generatePack, "jallevo.gosloto536numbers.db");
                return true;
            case R.id.actionBar_search:
                DrawListHelper.showSearchDialog(getActivity(), MainActivityFragment.generatePack, "jallevo.gosloto536numbers.db", rootView, this);
                return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set on every start so the title follows this screen when the user returns to it.
        MainActivityFragment.setScreenTitle(getActivity(), getResources().getString(R.string.screenDrawslist));
    }
}
