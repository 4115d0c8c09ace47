/*
 * Builds the success-statistics screen: general info for the user's current level, an upgrade
 * prompt when a higher version is offered, and success tables loaded by SuccessInfoHelper from the
 * app database. The upgrade section is filled and wired only when
 * generatePack.state.upgradeVersion is above zero; otherwise its separator and container are
 * hidden. onStart sets the screen title.
 */
package com.jallevo.gosloto536numbers;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallevo.educatednumbers.Utils;
import com.jallevo.educatednumbers.PurchaseHelper;
import com.jallevo.educatednumbers.SuccessInfoHelper;

import java.text.MessageFormat;

public class SuccessInfoFragment extends Fragment {

    /**
     * Listener handed as is to SuccessInfoHelper.loadSuccessInfo.
     */
    SuccessInfoHelper.StatsListener statsCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((MainActivityFragment) getActivity()).setCurrentScreen(8,false);

        final View rootView = inflater.inflate(R.layout.success_info_2, container, false);

        // κλήση για την παρουσίαση των γενικών τρεχόντων στοιχείων για τον χρήστη
        // για το ανάλογο επίπεδο ανάπτυξης του χρήστη
        SuccessInfoHelper.showGeneralInfo(MainActivityFragment.generatePack, rootView, getString(R.string.successCat1),null,null);

        // διαμορφώνω το τίτλο της εφαρμογής
        GenerateSettings.applyViewStyle(MainActivityFragment.generatePack, MainActivityFragment.screenStyler, rootView, 8);

        if (MainActivityFragment.generatePack.state.upgradeVersion > 0){
            // γεμίζω το μήνυμα για αναβάθμιση της έκδοσης της εφαρμογής
            MessageFormat upgradeMessageFormat = new MessageFormat(getActivity().getString(R.string.purchaseMsgToUpgradeVersion));
            // MessageFormat substitutes upgradeVersion into the pattern's placeholders and formats
            // it as a number by default, so 3 appears as "3".
            String upgradeMsg = upgradeMessageFormat.format(new Object[]{MainActivityFragment.generatePack.state.upgradeVersion});
            TextView tV = rootView.findViewById(R.id.popupWindowTvUpgrade);
            tV.setText(upgradeMsg);
            Button btn  = rootView.findViewById(R.id.popupWindowBtnUpgrade);

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the purchase dialog with the billing helper, billing key and SKUs from
                    // the activity, and the saved user level, or 1 when none is saved.
                    PurchaseHelper.showUpgradeDialog(getActivity(),
                            ((MainActivityFragment) getActivity()).getBillingHelper(),
                            MainActivityFragment.billingKey,
                            MainActivityFragment.upgradeSkus,
                            null,
                            Utils.getPreferences(getActivity()).getInt("savedUserLevel", 1), rootView);
                }
            });
        }
        else
        {
            ImageView imageVUpgradeSeparator = rootView.findViewById(R.id.upgradeButtonSeperator);
            imageVUpgradeSeparator.setVisibility(View.GONE);
            LinearLayout linLayoutContainer = rootView.findViewById(R.id.upgradeMsgContainer);
            linLayoutContainer.setVisibility(View.GONE);
        }

        TextView tViewTitle = rootView.findViewById(R.id.tvSuccessInfoBySuccessCatTitle);
        // Both titles come from HTML-formatted string resources, so they are rendered through
        // Html.fromHtml.
        tViewTitle.setText(Html.fromHtml(getString(R.string.successInfoBySuccessCatTitle)));

        tViewTitle = rootView.findViewById(R.id.tvSuccessInfoByDateTitle);
        tViewTitle.setText(Html.fromHtml(getString(R.string.successInfoByDateTitle)));

        // Loads the tables last, after the layout has been styled and the upgrade section has been
        // set up.
        SuccessInfoHelper.loadSuccessInfo(MainActivityFragment.generatePack.state.upgradeVersion, getActivity(),
                MainActivityFragment.generatePack, "jallevo.gosloto536numbers.db",rootView,statsCallback);

        return rootView;
    }

    @Override
    public void onStart(){
        super.onStart();
        MainActivityFragment.setScreenTitle(getActivity(),
                this.getResources().getString(R.string.screenSuccessStats));
    }
}
