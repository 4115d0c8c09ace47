/*
 * Receives push messages, turns those carrying a "jsonMessage" data entry into notifications, and
 * passes a refreshed token on to the server. handleIncomingMessage parses the JSON and takes one
 * of two branches. Draw messages are saved to the local database, retried on SQLite errors, and
 * shown with their numbers when asked. Plain messages are shown when they have a title. Both
 * branches end in NotificationHelper, which also broadcasts the raw JSON under this app's
 * DISPLAY_MESSAGE action.
 */
package com.jallevo.gosloto536numbers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jallevo.educatednumbers.DateFormatter;
import com.jallevo.educatednumbers.NotificationHelper;
import com.jallevo.educatednumbers.Utils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.MessageFormat;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFcmListenerService extends FirebaseMessagingService {

    private static void handleIncomingMessage(Context context, String appId, String jsonMessage) {

        // The arrival time becomes the shown time of the draw notification.
        long msgTimeStamp = System.currentTimeMillis();
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(jsonMessage);
        } catch (JSONException e) {
            // Bad JSON is only logged; jsonObj stays null and nothing is shown.
            Utils.log("MyFcmListenerService JSONException", e.toString());
        }
        if (jsonObj != null) {
            boolean isDraw = jsonObj.optBoolean("isDraw");
            boolean isMessage = jsonObj.optBoolean("isMessage");

            // Because this is if/else-if, a draw payload arriving while "usrChooseStats" is off
            // falls through to the isMessage check instead of being ignored.
            if(Utils.getPreferences(context).getBoolean("usrChooseStats", true) && isDraw) {
                boolean hasAppAvailableDatabase = false;
                DrawRepository.DrawRecord draw = null;
                // Up to 5 tries. A successful save sets hasAppAvailableDatabase and ends the loop.
                // Each SQLiteException is logged and followed by Utils.sleep(700, ...), and after
                // the fifth failure the draw is dropped.
                for (int tries = 0; !hasAppAvailableDatabase && tries < 5; tries++) {
                    try {
                        // "drawDate" is read as a date and a time separated by a space, and the
                        // part after the first space is formatted as the time.
                        String newDrawMsgTitle = context.getString(R.string.newDrawMessageGCM) + " " + DateFormatter.formatDate(jsonObj.optString("drawDate")) +
                                ", " + DateFormatter.formatTime(jsonObj.optString("drawDate").split(" ")[1]) +
                                ", " + jsonObj.optString("drawID");

                        SQLiteDatabase db = Utils.openDatabase(context, MainActivityFragment.generatePack, "jallevo.gosloto536numbers.db");
                        DrawRepository repo = new DrawRepository(db);
                        try {
                            draw = repo.saveDrawFromJson(jsonObj);
                        } finally {
                            // Closed in finally, so a failed save still releases the database
                            // before the next try.
                            db.close();
                        }
                        String drawNumbers = "";
                        if (jsonObj.optBoolean("generateNotification"))
                        {
                            // Each number gets a leading comma, and substring(1) later drops the
                            // first one. For example, 3, 17, 25 give ",3,17,25", then "3,17,25".
                            for (int i = 0; i < draw.drawNumbers.length; i++) {
                                drawNumbers += "," + draw.drawNumbers[i];
                            }
                            // {0} takes the joined numbers and {1} the bonus. The labels are the
                            // first word of userChosenNumbersTitle and bonusNumber with its line
                            // breaks turned into spaces.
                            String message = newDrawMsgTitle + "\n" +
                                    context.getString(R.string.userChosenNumbersTitle).split(" ")[0] + ": {0}\n" +
                                    context.getString(R.string.bonusNumber).replaceAll("(\\r|\\n)", " ") + ": {1}";
                            drawNumbers = MessageFormat.format(message, drawNumbers.substring(1), draw.bonusNumber);

                            // Construct and send display message as notification
                            NotificationHelper.showDrawNotification(context, MainActivityFragment.class, appId, jsonMessage, drawNumbers, newDrawMsgTitle, R.drawable.logo, msgTimeStamp);
                        }
                        // Set even when generateNotification is false, since the save itself
                        // worked.
                        hasAppAvailableDatabase = true;
                    } catch (SQLiteException e) {
                        Utils.log("MyFcmListenerService generateNotification SQLiteException", e.toString());
                        Utils.sleep(700, null, null);
                    }
                }
            }
            else if(isMessage) {
                String msgTitle = jsonObj.optString("messageTitle");
                String msg = jsonObj.optString("messageBody");
                String messageURL = jsonObj.optString("messageURL");
                // A missing or empty title drops the message. optString returns an empty string
                // for a missing key, so a missing URL makes the notification open the app.
                if (msgTitle.length() > 0) {
                    NotificationHelper.showMessageNotification(context, MainActivityFragment.class, appId, jsonMessage, msgTitle, msg, messageURL, R.drawable.logo);
                }
            }
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> dataMap = remoteMessage.getData();
        // Only the "jsonMessage" data entry is read; other payloads are ignored.
        if (dataMap.containsKey("jsonMessage")) {
            handleIncomingMessage(getApplicationContext(), "com.jallevo.gosloto536numbers.DISPLAY_MESSAGE", dataMap.get("jsonMessage"));
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        // Update my server with new token
        Utils.log("GCM", "Refreshed token: " + token);
        // forceUpdate is false, and registration waits in the background for the privacy decision.
        NotificationHelper.updateFcmToken(getApplication().getApplicationContext(), token, "https://numbers-service.example", false);

    }

}
