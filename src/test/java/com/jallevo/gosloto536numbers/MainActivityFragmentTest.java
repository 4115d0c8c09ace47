/*
 * Tests the main activity: the first start loads the bundled draws and asks the privacy question,
 * the drawer opens each screen with its title, the GCMselectedScreen extra picks the screen at
 * launch and on a new intent, and the DISPLAY_MESSAGE broadcast rebuilds the current screen.
 */
package com.jallevo.gosloto536numbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;

import com.jallevo.educatednumbers.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityFragmentTest extends AppTestBase {

    Class<?> shown() {
        return activity.getFragmentManager().findFragmentById(R.id.frameContainer).getClass();
    }

    @Test
    public void firstStartLoadsBundledDrawsAndAsksThePrivacyQuestion() {
        // Built without launch, so the privacy flag is unset and the question dialog appears.
        activity = Robolectric.buildActivity(MainActivityFragment.class).setup().get();
        idle();
        assertEquals(30, DatabaseUtils.longForQuery(database(), "select count(distinct draw_id) from drawsnumbers", null));
        assertEquals(DrawListFragment.class, shown());
        // Answering yes stores the decision and acceptance and turns on usrChooseStats.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(Utils.getPreferences(activity).getBoolean("hasDecidedAboutPrivacyPolicy", false));
        assertTrue(Utils.getPreferences(activity).getBoolean("hasAcceptedPrivacyPolicy", false));
        assertTrue(Utils.getPreferences(activity).getBoolean("usrChooseStats", false));
    }

    @Test
    public void drawerOpensEachScreen() {
        launch(new Intent());
        Class<?>[] screens = {DrawListFragment.class, SharedNumbersFragment.class, SuccessInfoFragment.class,
                DataInfoFragment.class, UserPrefFragment.class, AffiliatesFragment.class};
        String[] titles = activity.getResources().getStringArray(R.array.nav_drawer_items);
        // Screens open from last to first, so the loop ends on the draw list.
        for (int i = screens.length - 1; i >= 0; i--) {
            open(MainActivityFragment.drawerScreens[i]);
            assertEquals(screens[i], shown());
            // The title array is indexed by screen number, not by drawer position.
            assertEquals(titles[MainActivityFragment.drawerScreens[i]], activity.getTitle().toString());
        }
    }

    @Test
    public void notificationActionPicksTheScreen() {
        launch(new Intent().putExtra("GCMselectedScreen", 9));
        assertEquals(DataInfoFragment.class, shown());
        // newIntent delivers to the running activity, and the extra switches it to screen 7.
        controller.newIntent(new Intent().putExtra("GCMselectedScreen", 7));
        idle();
        assertEquals(SharedNumbersFragment.class, shown());
        // Screens this part does not hold (0 main, 2 user archive) show the draw list.
        controller.newIntent(new Intent().putExtra("GCMselectedScreen", 2));
        idle();
        assertEquals(DrawListFragment.class, shown());
    }

    @Test
    public void displayMessageBroadcastShowsTheCurrentScreenAgain() {
        launch(new Intent().putExtra("GCMselectedScreen", 8));
        Object before = activity.getFragmentManager().findFragmentById(R.id.frameContainer);
        activity.sendBroadcast(new Intent("com.jallevo.gosloto536numbers.DISPLAY_MESSAGE"));
        idle();
        Object after = activity.getFragmentManager().findFragmentById(R.id.frameContainer);
        assertEquals(SuccessInfoFragment.class, after.getClass());
        // The same class under a new instance shows the screen was built again rather than kept.
        assertFalse(before == after);
    }
}
