/*
 * Data-management screen for backing up, restoring and deleting the user archive, updating from
 * the internet and re-inserting draw data. onCreateView inflates the layout, makes this fragment
 * the listener of all five buttons and builds the BackupHelper. onClick and onActivityResult then
 * rely on rootView and backupHelper as set there. Restore takes two steps: onClick launches a
 * document picker with request code 9, and onActivityResult hands the result to
 * BackupHelper.restore.
 */
package com.jallevo.gosloto536numbers;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.jallevo.educatednumbers.BackupHelper;
import com.jallevo.educatednumbers.NetworkChecker;

public class DataInfoFragment extends Fragment implements View.OnClickListener{

    private View rootView;
    /**
     * Built in onCreateView. Backup and internet-update clicks use this instance, while restore
     * and delete go through static BackupHelper methods.
     */
    BackupHelper backupHelper;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 9 is the restore request
        if (requestCode == 9 && resultCode == Activity.RESULT_OK) {
            // Cancelled picks and other request codes never reach here. data is the picker's
            // result intent and is passed through as it is.
            BackupHelper.restore(getActivity(),MainActivityFragment.generatePack, "jallevo.gosloto536numbers.db",rootView,GenerateSettings.enabled,MainActivityFragment.getDrawsTable(),MainActivityFragment.getUserTable(),data);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by view id; an id that matches no branch does nothing.
        if(v.getId()==R.id.btnBackup)
        {
            // Back up the user archive
            backupHelper.backup(rootView.findViewById(R.id.btnBackup), rootView.findViewById(R.id.btnRestore),rootView.findViewById(R.id.btnDeleteUserArchive));
        }
        else if(v.getId()==R.id.btnRestore)
        {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            startActivityForResult(intent, 9);
        }
        else if(v.getId()==R.id.btnDeleteUserArchive)
        {
            // Delete the user archive
            BackupHelper.deleteUserArchive(getActivity(), MainActivityFragment.generatePack, "jallevo.gosloto536numbers.db",rootView,GenerateSettings.enabled,MainActivityFragment.getDrawsTable(),MainActivityFragment.getUserTable());
        }
        else if(v.getId()==R.id.doInternetUpdate)
        {
            // The update starts only with a network connection. Otherwise a long toast shows the
            // no-internet title and message on two lines.
            if (new NetworkChecker(getActivity()).isConnected())
            {
                ((MainActivityFragment)getActivity()).updateFromInternet(getActivity(), backupHelper,rootView.findViewById(R.id.btnBackup),rootView.findViewById(R.id.btnRestore),rootView.findViewById(R.id.btnDeleteUserArchive));
            }
            else
            {
                Toast.makeText(getActivity(),getResources().getString(R.string.noInternetTitle) +"\n"+ getResources().getString(R.string.noInternetMsg), Toast.LENGTH_LONG).show();
            }
        }
        else if (v.getId() == R.id.btnReInsertDrawData) {
            ((MainActivityFragment)getActivity()).reinsertDrawData(null,null, null, null);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivityFragment)getActivity()).setCurrentScreen(9, true);
        rootView = inflater.inflate(R.layout.data_info_main, container, false);

        GenerateSettings.applyViewStyle(MainActivityFragment.generatePack, MainActivityFragment.screenStyler, rootView, 9);

        Button btnBackup = rootView.findViewById(R.id.btnBackup);
        btnBackup.setOnClickListener(this);
        Button btnRestore = rootView.findViewById(R.id.btnRestore);
        btnRestore.setOnClickListener(this);
        Button btnInternetUpdate = rootView.findViewById(R.id.doInternetUpdate);
        btnInternetUpdate.setOnClickListener(this);
        Button btnDeleteUserArchive = rootView.findViewById(R.id.btnDeleteUserArchive);
        btnDeleteUserArchive.setOnClickListener(this);
        Button btnReInsertDrawData = rootView.findViewById(R.id.btnReInsertDrawData);
        btnReInsertDrawData.setOnClickListener(this);

        // The update button is set up before the helper exists. initButtons then gets the same
        // three buttons that onClick later passes to backup and updateFromInternet.
        BackupHelper.setupUpdateButton(getActivity(), btnInternetUpdate, rootView);
        backupHelper = new BackupHelper(getActivity(), "jallevo.gosloto536numbers.db", MainActivityFragment.generatePack, rootView,GenerateSettings.enabled);
        backupHelper.initButtons(btnBackup, btnRestore, btnDeleteUserArchive);

        BackupHelper.showInfo(getActivity(), rootView, "https://numbers-service.example", MainActivityFragment.getAppInfo());

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the title is set again when returning to this screen.
        MainActivityFragment.setScreenTitle(getActivity(), getResources().getString(R.string.screenDataInfo));
    }

}
