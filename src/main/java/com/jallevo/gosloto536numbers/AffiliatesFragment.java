/*
 * Shows the affiliates screen. It registers itself as screen 16 with the host activity, inflates
 * and styles the layout, and hands it to AffiliatesHelper with the service base URL and app info.
 */
package com.jallevo.gosloto536numbers;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jallevo.educatednumbers.AffiliatesHelper;

public class AffiliatesFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ((MainActivityFragment)getActivity()).setCurrentScreen(16, false);

        // Inflated with attachToRoot false; the returned view is attached by the fragment
        // framework.
        View layout = inflater.inflate(R.layout.affiliates, container, false);

        // Do not keep the screen always on
        getActivity().getWindow().clearFlags(
                android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        GenerateSettings.applyViewStyle(MainActivityFragment.generatePack, MainActivityFragment.screenStyler, layout, 16);
        AffiliatesHelper.setup(getActivity(), layout, "https://numbers-service.example", MainActivityFragment.getAppInfo());

        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the title is restored when the user comes back to this screen.
        MainActivityFragment.setScreenTitle(getActivity(), getResources().getString(R.string.affiliatesTitle));
    }

}
