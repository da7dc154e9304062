/*
 * Receives Firebase Cloud Messaging data messages. If a message carries body_loc_key and no
 * activity has started, it becomes a system notification whose title and text come from string
 * resources named in the message, formatted with argument arrays decoded by Gson. In every other
 * case the RemoteMessage is posted to the default EventBus for the running app. Before that, a
 * message without an "event" key gets one copied from body_loc_key.
 */
package com.dorradex.rocks.helper.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.gson.Gson;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dorradex.rocks.CoreApplication;
import com.dorradex.rocks.R;
import com.dorradex.rocks.SplashActivity;
import com.dorradex.rocks.helper.AppSetup;

import java.util.Arrays;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class DorraDexGcmListenerService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d("GcmListenerService", "From: " + message.getFrom());
        Log.d("GcmListenerService", "Keys: " + Arrays.toString(message.getData().keySet().toArray()));
        Log.d("GcmListenerService", "Values: " + Arrays.toString(message.getData().values().toArray()));
        // This is the body's resource key, and it also serves as the fallback event name.
        String title = message.getData().get("body_loc_key");

        if (!message.getData().containsKey("event"))
            message.getData().put("event", title);

        // A message without body_loc_key always goes to EventBus, even when no activity is
        // running.
        if (title != null && !CoreApplication.isAnyActivityStarted()) {
            // no activity running: show a notification
            showNotification(message.getData());
        } else {
            // hand the message to the running app
            EventBus.getDefault().post(message);
        }

    }

    private void showNotification(Map<String, String> params) {
        // Preferences are set up and settings loaded before showNotification is read.
        AppSetup.initPrefs(getBaseContext());
        AppSetup.Settings.load();
        if (AppSetup.Settings.showNotification) {
            Gson gson = new Gson();
            String[] bodyArgs = new String[0], titleArgs = new String[0];
            // Each args field holds a JSON array of strings, such as ["3"], to fill the format
            // placeholders. When the field is absent, the array stays empty.
            if (params.containsKey("title_loc_args")) {
                titleArgs = gson.fromJson(params.get("title_loc_args"), String[].class);
            }
            if (params.containsKey("body_loc_args")) {
                bodyArgs = gson.fromJson(params.get("body_loc_args"), String[].class);
            }
            Intent intent = new Intent(this, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Every notification shares this intent, so it stays usable after one of them is tapped.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_stat_notification)
                    .setContentTitle(String.format(localize(params.get("title_loc_key")), titleArgs))
                    .setContentText(String.format(localize(params.get("body_loc_key")), bodyArgs))
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(String.format(localize(params.get("body_loc_key")), bodyArgs)))
                    .setContentIntent(pendingIntent)
                    .setColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // A random id makes each notification stand alone instead of replacing the last one,
            // though two ids can still collide.
            notificationManager.notify(new Random().nextInt(), notificationBuilder.build());
        }
    }

    private String localize(String key) {
        String packageName = getPackageName();
        // The key must match a string resource name in this package. A missing key, or one that
        // names no string, gives an empty text.
        int resId = key == null ? 0 : getResources().getIdentifier(key, "string", packageName);
        return resId == 0 ? "" : getString(resId);
    }
}
