/*
 * Runs the app's window. onCreate sets up the toolbar and a drawer whose items map to screen
 * numbers. It then loads the game's pack and upgrade state into static fields, seeds the database
 * on first run, and shows the screen the launching intent names. displayView swaps the fragment
 * shown for a screen number, and a broadcast received while resumed redraws currentScreen. Static
 * helpers give callers the shared context, table names and registration id. The download methods
 * fetch draws off the main thread, save them in one transaction and then refresh a screen.
 */
package com.jallevo.gosloto536numbers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.Toolbar;

import com.android.vending.billing.BillingStandIn;
import com.jallevo.educatednumbers.BackupHelper;
import com.jallevo.educatednumbers.DrawListHelper;
import com.jallevo.educatednumbers.GeneratePack;
import com.jallevo.educatednumbers.JsonHttpClient;
import com.jallevo.educatednumbers.NetworkChecker;
import com.jallevo.educatednumbers.ScreenStyler;
import com.jallevo.educatednumbers.TokenRegistrar;
import com.jallevo.educatednumbers.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * The launcher activity: the toolbar, the drawer of screens, and the screen shown in the fragment
 * container. It also holds what the screens share: the game's pack, the tables, the draw downloads.
 */
public class MainActivityFragment extends Activity {

    /**
     * One database file holds the draws, jokers and user archive tables. onCreate checks whether
     * the file exists to detect a first run.
     */
    static final String databaseName = "jallevo.gosloto536numbers.db";
    static final String serviceUrl = "https://numbers-service.example";
    /** The screens that the drawer opens, in its order. */
    static final int[] drawerScreens = {3, 7, 8, 9, 10, 16};

    /**
     * Set in onCreate. downloadNewDraws and the other static database helpers read it, so they
     * depend on onCreate having run.
     */
    public static GeneratePack generatePack;
    public static ScreenStyler screenStyler;
    /** The user archive's screen number. */
    public static int userArchive = 2;
    public static int statsStart = 0;
    public static int statsEnd = 30;
    public static int statsStep = 10;
    /** The app store's public key: none is held here. */
    public static String billingKey = "";
    /** The products that raise the user level 1, 2 and 3 by one. */
    public static String[] upgradeSkus = {"upgrade_level_2", "upgrade_level_3", "upgrade_level_4"};
    /**
     * Reported through getAppInfo together with the package name.
     */
    public static int versionNumber = 1;

    /**
     * The application context. getAppInfo, isOnline and getRegistrationId need onCreate to have
     * set it.
     */
    private static Context appContext;

    /**
     * The screen the broadcast redraws. Only setCurrentScreen changes it, and displayView leaves
     * it as it is.
     */
    private int currentScreen = 3;
    private Toolbar toolbar;
    private final BillingStandIn billingHelper = new BillingStandIn();

    /**
     * Registered only between onResume and onPause, so broadcasts sent while the activity is
     * paused do not redraw anything.
     */
    private final BroadcastReceiver displayMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            displayView(currentScreen);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so static helpers work as soon as anything else in onCreate runs.
        appContext = getApplicationContext();
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        setActionBar(toolbar);

        final ListView drawer = findViewById(R.id.drawerList);
        // The string array is indexed by screen number. Drawer position i shows
        // items[drawerScreens[i]], so position 1 shows items[7], and the array needs an entry at
        // index 16.
        String[] items = getResources().getStringArray(R.array.nav_drawer_items);
        String[] labels = new String[drawerScreens.length];
        for (int i = 0; i < drawerScreens.length; i++) {
            labels[i] = items[drawerScreens[i]];
        }
        drawer.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        drawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Hides the drawer before the screen swap, so the new screen is not covered.
                drawer.setVisibility(View.GONE);
                displayView(drawerScreens[position]);
            }
        });
        toolbar.setNavigationIcon(R.drawable.logo);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The logo acts as a toggle, showing the drawer when hidden and hiding it when
                // shown.
                drawer.setVisibility(drawer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        SharedPreferences prefs = Utils.getPreferences(this);
        generatePack = new GenerateSettings().createViewModel(1, this, null);
        int userLevel = prefs.getInt("savedUserLevel", 1);
        // The next purchasable level. Level 2 gives 3, and level 4 or higher gives 0.
        generatePack.state.upgradeVersion = userLevel < 4 ? userLevel + 1 : 0;
        screenStyler = generatePack.styler;

        // The database file is missing only before the first open. In that case the bundled draws
        // are loaded and usrChooseStats is set to true.
        if (!getDatabasePath(databaseName).exists()) {
            setupInitialData(true, true);
        }
        // Asked on every start until one of the two buttons has been pressed.
        if (!prefs.getBoolean("hasDecidedAboutPrivacyPolicy", false)) {
            askPrivacyPolicy(prefs);
        }
        // Without a GCMselectedScreen extra, the draw list (screen 3) is shown.
        displayView(getIntent().getIntExtra("GCMselectedScreen", 3));
    }

    private void askPrivacyPolicy(final SharedPreferences prefs) {
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both answers mark the question as decided; only the positive button records
                // acceptance.
                prefs.edit().putBoolean("hasDecidedAboutPrivacyPolicy", true)
                        .putBoolean("hasAcceptedPrivacyPolicy", which == DialogInterface.BUTTON_POSITIVE).apply();
            }
        };
        // Not cancelable, so the user must press yes or no for the decision to be stored.
        new AlertDialog.Builder(this).setTitle(R.string.privacyPolicyTitle).setMessage(R.string.privacyPolicyMsg)
                .setCancelable(false).setPositiveButton(R.string.yes, answer).setNegativeButton(R.string.no, answer).show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest intent, and the requested screen is shown right
        // away.
        setIntent(intent);
        displayView(intent.getIntExtra("GCMselectedScreen", 3));
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(displayMessageReceiver, new IntentFilter("com.jallevo.gosloto536numbers.DISPLAY_MESSAGE"));
    }

    @Override
    protected void onPause() {
        unregisterReceiver(displayMessageReceiver);
        super.onPause();
    }

    /** Shows screen n; a screen this app does not hold (0 main, 2 user archive) shows the draw list. */
    public void displayView(int screen) {
        Fragment fragment;
        switch (screen) {
            case 7: fragment = new SharedNumbersFragment(); break;
            case 8: fragment = new SuccessInfoFragment(); break;
            case 9: fragment = new DataInfoFragment(); break;
            case 10: fragment = new UserPrefFragment(); break;
            case 16: fragment = new AffiliatesFragment(); break;
            default: fragment = new DrawListFragment();
        }
        // replace removes the previous fragment, so the container holds one screen at a time.
        getFragmentManager().beginTransaction().replace(R.id.frameContainer, fragment).commit();
    }

    /**
     * Only the screen number is kept; the boolean is ignored.
     */
    public void setCurrentScreen(int screen, boolean unused) {
        currentScreen = screen;
    }

    public static void setScreenTitle(Activity activity, String title) {
        activity.setTitle(title);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public BillingStandIn getBillingHelper() {
        return billingHelper;
    }

    public static AppInfo getAppInfo() {
        // Builds a new AppInfo on every call from the package name and versionNumber.
        return new AppInfo(appContext.getPackageName(), versionNumber);
    }

    public static String getDrawsTable() {
        return "drawsnumbers";
    }

    public static String getUserTable() {
        return "usernumbers";
    }

    public static boolean isOnline() {
        return new NetworkChecker(appContext).isConnected();
    }

    public static boolean hasRegistrationId() {
        // True once a token has been stored under registrationIdKey, which TokenRegistrar.register
        // does only after the service accepts it.
        return getRegistrationId().length() > 0;
    }

    public static String getRegistrationId() {
        return Utils.getPreferences(appContext).getString(TokenRegistrar.registrationIdKey, "");
    }

    /**
     * Saves each draw of text (the lines of DrawRepository.saveDrawFromStrings, a blank line between
     * draws) and returns how many there were.
     */
    static int saveDraws(SQLiteDatabase db, String text) {
        DrawRepository repository = new DrawRepository(db);
        int count = 0;
        // Either every draw in the text is saved or, if any save throws, endTransaction without
        // the success mark rolls all of them back.
        db.beginTransaction();
        try {
            // Draws are separated by blank lines. "a\nb\n\nc\nd" yields two draws, each split into
            // its lines. Chunks of only whitespace are skipped and not counted.
            for (String draw : text.trim().split("\\r?\\n\\s*\\r?\\n")) {
                if (draw.trim().length() > 0) {
                    repository.saveDrawFromStrings(draw.trim().split("\\r?\\n"));
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    private int insertBundledDraws(SQLiteDatabase db) {
        try (InputStream in = getResources().openRawResource(R.raw.initial_draws)) {
            // The "\A" delimiter makes next() return the whole resource as one string.
            return saveDraws(db, new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (IOException e) {
            Utils.log("MainActivityFragment initial draws", e.toString());
            return 0;
        }
    }

    /** Stores whether the user keeps data (usrChooseStats), and loads the bundled draws when asked. */
    public void setupInitialData(boolean insert, boolean choose) {
        // The preference is written even when insert is false.
        Utils.getPreferences(this).edit().putBoolean("usrChooseStats", choose).apply();
        if (insert) {
            SQLiteDatabase db = Utils.openDatabase(this, generatePack, databaseName);
            insertBundledDraws(db);
            db.close();
        }
    }

    /** Deletes the draws and loads the bundled ones again. */
    public void reinsertDrawData(Object unusedA, Object unusedB, Object unusedC, Object unusedD) {
        SQLiteDatabase db = Utils.openDatabase(this, generatePack, databaseName);
        // Only the draw and joker tables are emptied; the user archive table is kept.
        db.execSQL("delete from drawsnumbers;");
        db.execSQL("delete from drawsjokers;");
        int count = insertBundledDraws(db);
        db.close();
        Toast.makeText(this, getString(R.string.drawsReinserted, count), Toast.LENGTH_LONG).show();
    }

    /** Fetches the draws newer than the newest stored one; returns how many were saved, -1 on failure. */
    static int downloadNewDraws(Context context) {
        SQLiteDatabase db = Utils.openDatabase(context, generatePack, databaseName);
        try {
            // Casting makes the maximum numeric, so ids "12" and "130" give 130 rather than the
            // text maximum "12". An empty table gives 0.
            Cursor cursor = db.rawQuery("select ifnull(max(CAST(draw_id AS INTEGER)), 0) from drawsnumbers;", null);
            cursor.moveToFirst();
            String newest = cursor.getString(0);
            cursor.close();
            String answer = JsonHttpClient.fetch(serviceUrl + "/draws?after=" + newest, null);
            // A null answer maps to -1. Otherwise the answer text is parsed with the same
            // blank-line format as the bundled draws.
            return answer == null ? -1 : saveDraws(db, answer);
        } finally {
            // The database is closed on every path, including when the fetch or the save throws.
            db.close();
        }
    }

    /** Downloads in the background, says what came, and runs afterwards when new draws were saved. */
    private void downloadDraws(final Runnable afterwards) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                // Runs on a pool thread, so the network fetch and the database writes stay off the
                // main thread.
                return downloadNewDraws(MainActivityFragment.this);
            }

            @Override
            protected void onPostExecute(Integer count) {
                // -1 shows the problem message, 0 shows that nothing is new, and a positive count
                // shows how many draws were saved.
                Toast.makeText(MainActivityFragment.this, count < 0 ? getString(R.string.unknownProblemText)
                        : count == 0 ? getString(R.string.noNewDraws) : getString(R.string.newDrawsSaved, count), Toast.LENGTH_LONG).show();
                // The follow-up runs on the main thread, and only when at least one draw was
                // saved.
                if (count > 0) {
                    afterwards.run();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void checkRemoteForNewDraw(Activity activity, DrawListHelper.DrawStatistics statistics, View rootView, boolean useStats) {
        downloadDraws(new Runnable() {
            @Override
            public void run() {
                // Redisplays the draw list so it picks up the newly saved draws.
                displayView(3);
            }
        });
    }

    public void updateFromInternet(Activity activity, final BackupHelper backupHelper, final Button backup, final Button restore, final Button delete) {
        downloadDraws(new Runnable() {
            @Override
            public void run() {
                // Re-initialises the backup, restore and delete buttons once new draws are stored.
                backupHelper.initButtons(backup, restore, delete);
            }
        });
    }
}
