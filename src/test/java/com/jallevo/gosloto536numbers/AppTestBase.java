/*
 * Base for the app's Robolectric tests: before each test it makes sure one local NumbersServer
 * runs and publishes its address in the numbersServer system property, and after the class it
 * stops it. Helpers launch MainActivityFragment, switch screens through the drawer, fill and
 * confirm dialogs, and run the main looper. Background work only shows its result after the looper
 * runs, so tests call idle or waitFor after each action.
 */
package com.jallevo.gosloto536numbers;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.jallevo.educatednumbers.Utils;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import numbersserver.NumbersServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the numbers service stand-in and the app as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static NumbersServer server;
    MainActivityFragment activity;
    ActivityController<MainActivityFragment> controller;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = new NumbersServer(Paths.get("stubs/server"));
            // start(0) returns the port the server listens on, and that port goes into the URL the
            // app reads.
            System.setProperty("numbersServer", "http://127.0.0.1:" + server.start(0));
        }
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Launches the activity with the privacy question already answered. */
    MainActivityFragment launch(Intent intent) {
        // commit writes synchronously, so the flag is stored before the activity is created.
        Utils.getPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
                .putBoolean("hasDecidedAboutPrivacyPolicy", true).commit();
        controller = Robolectric.buildActivity(MainActivityFragment.class, intent).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Opens the screen from the drawer. */
    void open(int screen) {
        ListView drawer = activity.findViewById(R.id.drawerList);
        // drawerScreens maps drawer positions to screen numbers, so the position whose entry
        // equals screen is clicked. If no entry matches, nothing is clicked and the current screen
        // stays.
        for (int i = 0; i < MainActivityFragment.drawerScreens.length; i++) {
            if (MainActivityFragment.drawerScreens[i] == screen) {
                drawer.performItemClick(null, i, i);
            }
        }
        idle();
    }

    /** Fills the latest dialog's fields in order and presses its positive button. */
    static void fillAndConfirm(String... values) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup form = (ViewGroup) shadowOf(dialog).getView();
        // Values go to the form's children by index, so they must come in the form's field order,
        // and each of those children must be an EditText.
        for (int i = 0; i < values.length; i++) {
            ((EditText) form.getChildAt(i)).setText(values[i]);
        }
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    static String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background tasks post their results). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds. On timeout it returns without failing,
        // and the assertion that follows reports the problem.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    SQLiteDatabase database() {
        return Utils.openDatabase(activity, null, MainActivityFragment.databaseName);
    }
}
