/*
 * Offers the user a paid upgrade from their current level to the next one. showUpgradeDialog shows
 * a dialog with Cancel and Buy. Buy asks the billing object to purchase the product for the
 * current level. The stored savedUserLevel is raised by one only when that purchase reports paid.
 * A result message appears either way.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.android.vending.billing.BillingStandIn;

/**
 * Offers the upgrade to the next user level and buys it from the app store. The saved level
 * rises only when the store answers paid.
 */
public class PurchaseHelper {

    public static void showUpgradeDialog(final Activity activity, final BillingStandIn billing, final String billingKey,
                                         final String[] upgradeSkus, Object unused, final int level, View rootView) {
        new AlertDialog.Builder(activity).setTitle(R.string.upgradeTitle)
                .setMessage(activity.getString(R.string.upgradeOffer, level + 1))
                .setNegativeButton(R.string.Cancel, null)
                .setPositiveButton(R.string.upgradeBuy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Product index is level minus one, so a user at level 1 buys
                        // upgradeSkus[0].
                        boolean paid = billing.purchase(upgradeSkus[level - 1], billingKey);
                        if (paid) {
                            // Writes level + 1, not an increment of the stored value, so a
                            // repeated tap at the same level stores the same result.
                            Utils.getPreferences(activity).edit().putInt("savedUserLevel", level + 1).apply();
                        }
                        MessageDialogs.show(activity, activity.getString(paid ? R.string.upgradeDone : R.string.upgradeNotPaid));
                    }
                }).show();
    }
}
