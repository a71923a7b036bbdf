/*
 * Handles Firebase push messages and device tokens. Each incoming message is shown as a
 * notification and its text is stored in the "data" preferences, together with a "message_seen"
 * flag. The b override sends a new token to the server through registerToken. On an "ok" reply, it
 * saves the token and the returned user_id. configManager is created in onCreate, so registerToken
 * relies on onCreate having run first.
 */
package com.callevex.tv.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.res.ResourcesCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.callevex.tv.AppSetup;
import com.callevex.tv.Main;
import com.callevex.tv.R;
import com.callevex.tv.config.ConfigManager;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagingService extends FirebaseMessagingService {

    private static final String TAG = MessagingService.class.getSimpleName();
    /**
     * Set only in onCreate.
     */
    private ConfigManager configManager;

    /**
     * A missing key reads as the literal string "null", which means nothing has been stored yet.
     */
    private void saveMessage(String message) {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("data", Context.MODE_PRIVATE);
        String oldMsg = sharedPreferences.getString("message", "null");
        String msgViewed = sharedPreferences.getString("message_seen", "null");

        SharedPreferences.Editor editor = sharedPreferences.edit();

        // The new text is prepended only when an earlier message exists and is still unseen. Any
        // other case replaces the text and marks it unseen. For example, stored "A" with flag "no"
        // and new "B" gives "B", the dashed separator, then "A".
        if (!oldMsg.equals("null") && !msgViewed.equals("null")) {
            if (msgViewed.equals("no")) {
                // The flag is left at "no", so later messages keep stacking until something else
                // marks it seen.
                editor.putString("message", message + "\n\n----------------------------\n\n" + oldMsg);
                editor.apply();
            } else {
                editor.putString("message", message);
                editor.putString("message_seen", "no");
                editor.apply();
            }
        } else {
            editor.putString("message", message);
            editor.putString("message_seen", "no");
            editor.apply();
        }
    }

    private void registerToken(final String token) {
        // The request URL is getUrl(4) with the raw token appended.
        StringRequest request = new StringRequest(Request.Method.GET, configManager.getUrl(4) + token, response -> {
            if (!response.isEmpty()) {
                try {
                    JSONObject object = new JSONObject(response);
                    // Preferences are written only when status is "ok". If "user_id" is absent,
                    // getString throws before apply(), so reg_id is not saved either. Network
                    // errors are ignored.
                    if (object.optString("status").equals("ok")) {
                        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("data", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("reg_id", token);
                        editor.putString("user_id", object.getString("user_id"));
                        editor.apply();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, error -> {
        });

        RequestQueue queue = AppSetup.newRequestQueue(this);
        // Caching is disabled so each registration reaches the server.
        request.setShouldCache(false);
        // Uses a 50,000 ms timeout, one retry and a backoff multiplier of 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        queue.add(request);
    }

    @Override
    public void b(@NonNull String token) {
        super.b(token);

        // The token goes to the server before the "global" subscription call, and the result of
        // that call is ignored.
        registerToken(token);

        FirebaseMessaging.c().a("global")
                .a(task -> {
                });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        configManager = new ConfigManager(this);
    }

    private void showNotification(String message, String title) {
        final String channel_id = getString(R.string.notification_channel_id);
        // The ID is the current epoch time in whole seconds, modulo Integer.MAX_VALUE.
        // Notifications in different seconds therefore stay separate, while two in the same second
        // share an ID, so the later one replaces the earlier. For example, 5,900 ms gives ID 5.
        final int id = (int) (new Date().getTime() / 1000L % Integer.MAX_VALUE);

        Intent intent = new Intent(this, Main.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Every notification uses request code 0 with FLAG_UPDATE_CURRENT. They all share one
        // PendingIntent that opens Main.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), channel_id)
                .setColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null))
                .setSmallIcon(R.drawable.ic_noti_hd)
                .setVibrate(new long[]{1000, 1000})
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setGroup("com.callevex.tv.MESSAGE")
                .setAutoCancel(false)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(pendingIntent);

        // The category is set only on Lollipop and later.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
        notificationManager.notify(id, notificationBuilder.build());

    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        // When c() is non-null, its a() is shown as the text and b() as the title, and a() is
        // saved.
        if (remoteMessage.c() != null) {
            showNotification(remoteMessage.c().a(), remoteMessage.c().b());

            saveMessage(remoteMessage.c().a());
        }

        // When the b() map is non-empty, its string form is parsed as JSON and passed to
        // handleData, and any failure is swallowed. A message that carries both parts can be shown
        // and saved twice.
        if (remoteMessage.b().size() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(remoteMessage.b().toString());
                handleData(jsonObject);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Expects {"data": {"title", "message"}}; an "image" is not used. If the title or the
     * message is missing, the exception skips both saving and showing.
     */
    private void handleData(JSONObject json) {
        try {
            JSONObject data = json.getJSONObject("data");

            String title = data.getString("title");
            String message = data.getString("message");

            saveMessage(message);
            showNotification(message, title);

        } catch (Exception e) {
        }
    }
}
