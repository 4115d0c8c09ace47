/*
 * Posts the app's notifications and registers the push token with a server. The draw and message
 * methods follow the same path. They make sure the channel exists, build PendingIntents and a
 * notification with a colored title, then add vibration, plus sound unless updates are silent.
 * They post it under a fixed id and broadcast the raw JSON with appId as the action.
 * updateFcmToken works in the background and waits for the privacy-policy decision before
 * registering. All paths share one channel id derived from the package name and read the same
 * preferences store.
 */
package com.jallevo.educatednumbers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class NotificationHelper {

    /**
     * On API 26 and later a notification needs a channel, so every path calls this first. It
     * creates the channel with high importance only when none exists under the id, and does
     * nothing on older versions.
     */
    private static void ensureChannel (Context context, NotificationManager notificationManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager.getNotificationChannel(getChannelId(context)) == null) {
                notificationManager.createNotificationChannel(new NotificationChannel(getChannelId(context), "smart numbers notifications", NotificationManager.IMPORTANCE_HIGH));
            }
        }
    }

    /**
     * Posted under id 0, so a newer draw replaces the previous draw notification but leaves
     * message notifications (id 1) in place. drawNumbers fills the expanded text, newDrawMsgTitle
     * the ticker and collapsed text, and timeStamp the shown time.
     */
    public static void showDrawNotification(Context context, Class<?> activityClass, String appId, String jsonMessage, String drawNumbers, String newDrawMsgTitle, int appIconId, long timeStamp){
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ensureChannel(context, notificationManager);
        String[] menuActions = context.getResources().getStringArray(LibArrays.notificationActions);
        // The three action intents share request code 0 with this one. They still stay separate
        // PendingIntents because each carries its own action, and PendingIntent matching compares
        // actions but ignores extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, activityClass), 0);
        // CLEAR_TOP with SINGLE_TOP lets a running instance of the activity receive the intent and
        // its GCMselectedScreen extra rather than stacking a new copy.
        PendingIntent stats = PendingIntent.getActivity(context, 0, new Intent(context, activityClass)
                .putExtra("GCMselectedScreen", 0)
                .setAction("GCM_CLICKED_MAIN")
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP),0);
        // Screen index 2 goes with the user-archive action and index 3 with the draw archive.
        // menuActions must hold at least four labels because indexes 0, 2 and 3 are read.
        PendingIntent userChoices = PendingIntent.getActivity(context, 0, new Intent(context, activityClass)
                .putExtra("GCMselectedScreen", 2)
                .setAction("GCM_CLICKED_USERARCIVE")
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP),0);
        PendingIntent drawsList = PendingIntent.getActivity(context, 0, new Intent(context, activityClass)
                .putExtra("GCMselectedScreen", 3)
                .setAction("GCM_CLICKED_DRAWARCHIVE")
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP),0);

        // The title joins header, separator (padded with a space on each side) and app title
        // through SpanUtils with yellow as the color. Action buttons are added in the order user
        // archive, draw archive, main screen.
        Notification notification = new NotificationCompat.Builder(context, getChannelId(context))
                .setContentIntent(contentIntent)
                .setTicker(newDrawMsgTitle)
                .setWhen(timeStamp)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(drawNumbers))
                .setAutoCancel(true)
                .setSmallIcon(appIconId)
                .setContentTitle(SpanUtils.buildColoredText(context.getString(LibStrings.notificationHeader), " " + context.getString(LibStrings.notificationSeparator) + " ", Utils.getAppTitle(context), Color.YELLOW))
                .setContentText(newDrawMsgTitle)
                .addAction(LibDrawables.userArchiveIcon, menuActions[2],userChoices)
                .addAction(LibDrawables.drawArchiveIcon, menuActions[3],drawsList)
                .addAction(LibDrawables.mainIcon, menuActions[0],stats)
                .build();
        // "silentUpdates" defaults to "1", so sound is added only when a stored value differs from
        // "1"; for example "0" turns sound on.
        if (!Utils.getPreferences(context).getString("silentUpdates","1").equals("1")) {
            notification.defaults |= Notification.DEFAULT_SOUND;           // Set default sound
        }
        // Vibration is added whatever the silent setting is.
        notification.defaults |= Notification.DEFAULT_VIBRATE;           // Set default vibration
        int messageKey = 0;
        notificationManager.notify(messageKey, notification);     // Notify the Notification Manager

        broadcastMessage(context, appId, jsonMessage, null);
    }

    /**
     * Posted under id 1. A non-empty messageURL makes a tap open that URL with ACTION_VIEW, and an
     * empty one opens activityClass. messageURL must not be null because length() is called on it.
     * Request code 1 keeps this PendingIntent apart from the draw ones, and FLAG_ONE_SHOT lets it
     * fire only once.
     */
    public static void showMessageNotification(Context context,  Class<?> activityClass, String appId, String jsonMessage, String msgTitle, String msg, String messageURL, int appIconId){
        PendingIntent contentIntent;
        if (messageURL.length() > 0) {
            // open the message URL
            Intent urlIntent = new Intent(Intent.ACTION_VIEW);
            urlIntent.setData(Uri.parse(messageURL));

            contentIntent = PendingIntent.getActivity(context, 1, urlIntent, PendingIntent.FLAG_ONE_SHOT);
        }
        else{
            contentIntent = PendingIntent.getActivity(context, 1, new Intent(context, activityClass), PendingIntent.FLAG_ONE_SHOT);
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ensureChannel(context, notificationManager);
        // The shown time is when this notification is built, unlike draws, which use the caller's
        // timestamp.
        Notification notification = new NotificationCompat.Builder(context, getChannelId(context))
                .setContentIntent(contentIntent)
                .setTicker(msgTitle)
                .setWhen(System.currentTimeMillis())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setAutoCancel(true)
                .setSmallIcon(appIconId)
                .setContentTitle(SpanUtils.buildColoredText(context.getString(LibStrings.notificationHeader), " " + context.getString(LibStrings.notificationSeparator) + " ", Utils.getAppTitle(context), Color.YELLOW))
                .setContentText(msgTitle)
                .build();
        if (!Utils.getPreferences(context).getString("silentUpdates","1").equals("1")) {
            notification.defaults |= Notification.DEFAULT_SOUND;           // Set default sound
        }
        notification.defaults |= Notification.DEFAULT_VIBRATE;           // Set default vibration
        int messageKey = 1;
        notificationManager.notify(messageKey, notification);     // Notify the Notification Manager

        broadcastMessage(context, appId, jsonMessage, null);
    }

    /**
     * For example, package "a.b" gives "a.b.CHANNEL_ID"; ensureChannel and both builders use this
     * same id.
     */
    private static String getChannelId(Context context) {
        return context.getPackageName()+".CHANNEL_ID";
    }

    /**
     * The action is appId, the JSON goes under "message" and sender under "message_text". Both
     * callers here pass a null sender.
     */
    private static void broadcastMessage(Context context, String appId, String jsonMessage, String sender){
        Intent intent = new Intent(appId);
        intent.putExtra("message", jsonMessage);
        intent.putExtra("message_text", sender);
        context.sendBroadcast(intent);
    }

    public static void updateFcmToken(Context context, final String token, String baseURL, final boolean requestUpdateUserData) {
        class UpdateTokenParams {
            Context context;
            String token;
            String url;
            boolean forceUpdate;
        }

        UpdateTokenParams myParams = new UpdateTokenParams();
        myParams.context = context;
        myParams.token = token;
        myParams.url = baseURL;
        myParams.forceUpdate = requestUpdateUserData;

        class AsyncTaskUpdateToken extends AsyncTask<UpdateTokenParams, Void, Void> {

            @Override
            protected Void doInBackground(UpdateTokenParams... params) {
                SharedPreferences settings = Utils.getPreferences(params[0].context);
                // wait until the user has decided about the privacy policy
                for (int i = 221; !settings.getBoolean("hasDecidedAboutPrivacyPolicy", false) && i > 0; i--) {
                    // Polls at most 221 times with Utils.sleep(1100, ...) between checks, and
                    // stops early once hasDecidedAboutPrivacyPolicy is true. If no decision comes,
                    // hasAcceptedPrivacyPolicy keeps its default false and nothing is registered.
                    Utils.sleep(1100, null, null);
                }
                boolean hasAcceptedPrivacyPolicy = settings.getBoolean("hasAcceptedPrivacyPolicy",false);
                if (hasAcceptedPrivacyPolicy) {
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    ensureChannel(context, notificationManager);
                    // hasUpdatedToFCM is written only after a successful registration and only
                    // while it is still false. A failed register leaves preferences untouched.
                    if (TokenRegistrar.register(params[0].context, params[0].url, params[0].forceUpdate, params[0].token)) {
                        if (!Utils.getPreferences(params[0].context).getBoolean("hasUpdatedToFCM", false)) {
                            Utils.getPreferences(params[0].context).edit().putBoolean("hasUpdatedToFCM", true).apply();
                        }
                    }
                }

                return null;
            }
        }
        // executeOnExecutor with the thread pool lets this task run alongside other AsyncTasks
        // instead of queuing behind them on the default serial executor.
        new AsyncTaskUpdateToken().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, myParams);

    }
}
