/*
 * Tests the Firebase message service. Draw messages are saved to the database and notified with
 * three screen actions and a DISPLAY_MESSAGE broadcast, and the silentUpdates and usrChooseStats
 * preferences decide sound and saving. Text messages open their URL or the app. New tokens are
 * registered only after the privacy question is answered yes. Each test builds its own service
 * instance through the field initialisers.
 */
package com.jallevo.gosloto536numbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.google.firebase.messaging.RemoteMessage;
import com.jallevo.educatednumbers.Utils;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class MyFcmListenerServiceTest extends AppTestBase {

    MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();
    Context context = RuntimeEnvironment.getApplication();
    NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    void receive(String json) {
        // The service reads the whole payload from the jsonMessage key.
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("jsonMessage", json)));
    }

    /**
     * Builds a draw payload; numbers is inserted as the body of a JSON array, such as "1,2,3,4,5".
     */
    String draw(String id, String date, String numbers, String bonus, boolean notify) {
        return "{\"isDraw\":true,\"drawID\":\"" + id + "\",\"drawDate\":\"" + date + "\",\"drawNumbers\":[" + numbers
                + "],\"drawBonus\":\"" + bonus + "\",\"generateNotification\":" + notify + "}";
    }

    String percent(SQLiteDatabase db, String id, String number) {
        return DatabaseUtils.stringForQuery(db, "select total_percent from drawsnumbers where draw_id = ? and draw_number = ?", new String[]{id, number});
    }

    @Test
    public void newDrawIsSavedAndNotifiedWithItsActions() {
        String first = draw("20001", "2026-12-16 12:00", "1,2,3,4,5", "2", true);
        receive(first);
        // Draw notifications use id 0, so each new one replaces the last.
        Notification shown = shadowOf(notifications).getNotification(0);
        assertEquals("New draw 16.12.2026, 12:00, 20001", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("New draw 16.12.2026, 12:00, 20001\nNumbers: 1,2,3,4,5\nBonus number: 2",
                shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("Gosloto 5/36 | Gosloto 5/36 Numbers", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // With silentUpdates unset, the first draw notification makes no sound.
        assertEquals(0, shown.defaults & Notification.DEFAULT_SOUND);
        // The three actions open screens 2, 3 and 0, in that order.
        int[] screens = {2, 3, 0};
        for (int i = 0; i < 3; i++) {
            assertEquals(screens[i], shadowOf(shown.actions[i].actionIntent).getSavedIntent().getIntExtra("GCMselectedScreen", -1));
        }
        Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.jallevo.gosloto536numbers.DISPLAY_MESSAGE", broadcast.getAction());
        // The broadcast carries the raw JSON unchanged.
        assertEquals(first, broadcast.getStringExtra("message"));

        Utils.getPreferences(context).edit().putString("silentUpdates", "0").commit();
        // generateNotification false still saves the draw, but the earlier notification stays the
        // only one.
        receive(draw("20002", "2026-12-17 12:00", "1,6,7,8,9", "3", false));
        assertEquals(1, shadowOf(notifications).size());
        assertEquals(shown, shadowOf(notifications).getNotification(0));
        SQLiteDatabase db = Utils.openDatabase(context, null, MainActivityFragment.databaseName);
        assertEquals("20", percent(db, "20002", "1"));
        assertEquals("0", percent(db, "20002", "6"));

        receive(draw("20003", "2026-12-17 15:00", "1,6,7,8,10", "3", true));
        // With silentUpdates at "0", the next notified draw plays the default sound.
        assertEquals(Notification.DEFAULT_SOUND, shadowOf(notifications).getNotification(0).defaults & Notification.DEFAULT_SOUND);

        Utils.getPreferences(context).edit().putBoolean("usrChooseStats", false).commit();
        receive(draw("20004", "2026-12-18 12:00", "1,2,3,4,5", "2", true));
        // With statistics off, an incoming draw is not stored.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "drawsnumbers", "draw_id = '20004'"));
    }

    @Test
    public void messageOpensItsUrlOrTheAppAndNeedsATitle() {
        receive("{\"isMessage\":true,\"messageTitle\":\"News\",\"messageBody\":\"Read this\",\"messageURL\":\"https://news.example/1\"}");
        // Text messages use id 1, apart from draw notifications.
        Intent opens = shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, opens.getAction());
        assertEquals("https://news.example/1", opens.getDataString());

        receive("{\"isMessage\":true,\"messageTitle\":\"News\",\"messageBody\":\"Read this\",\"messageURL\":\"\"}");
        opens = shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent();
        // An empty URL makes the notification open MainActivityFragment.
        assertEquals(MainActivityFragment.class.getName(), opens.getComponent().getClassName());

        notifications.cancelAll();
        // An empty title posts nothing, and unparsable JSON posts nothing and is logged under that
        // tag.
        receive("{\"isMessage\":true,\"messageTitle\":\"\",\"messageBody\":\"Read this\",\"messageURL\":\"\"}");
        receive("{not json");
        assertEquals(0, shadowOf(notifications).size());
        assertFalse(ShadowLog.getLogsForTag("MyFcmListenerService JSONException").isEmpty());
    }

    @Test
    public void tokenIsRegisteredOnceThePrivacyQuestionIsAnsweredYes() throws Exception {
        // Before the privacy question is answered, no registrationId is stored.
        service.onNewToken("token-before");
        Thread.sleep(300);
        assertFalse(Utils.getPreferences(context).contains("registrationId"));
        Utils.getPreferences(context).edit().putBoolean("hasDecidedAboutPrivacyPolicy", true).putBoolean("hasAcceptedPrivacyPolicy", true).commit();
        // Once the preferences say yes, the kept token is registered without another onNewToken
        // call.
        waitFor(() -> Utils.getPreferences(context).getBoolean("hasUpdatedToFCM", false));
        assertEquals("token-before", Utils.getPreferences(context).getString("registrationId", ""));
    }

    @Test
    public void declinedPrivacySendsNothing() throws Exception {
        // Decided but not accepted: the token is never registered.
        Utils.getPreferences(context).edit().putBoolean("hasDecidedAboutPrivacyPolicy", true).commit();
        service.onNewToken("token-declined");
        Thread.sleep(500);
        assertFalse(Utils.getPreferences(context).getBoolean("hasUpdatedToFCM", false));
        assertTrue(Utils.getPreferences(context).getString("registrationId", "").isEmpty());
    }
}
