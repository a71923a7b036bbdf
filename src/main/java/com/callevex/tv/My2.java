/*
 * Plays a radio channel as a foreground service. onStartCommand reads the channel, quality and
 * type from the starting intent, and when the network check passes, startStream posts a
 * notification and sends a GET lookup. The JSON answer to that lookup supplies the stream link and
 * request headers, which are handed to the player. When the player reports ready, onReady adds a
 * RECORD action to the same notification; that action comes back through onStartCommand, which
 * passes currentChannel and the last link to MyService3. Every stop path ends in onDestroy, which
 * cancels the lookup, releases a playing player and broadcasts the shared action string.
 */
package com.callevex.tv;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.quarivex.hdplayer.player.HdPlayer;
import com.quarivex.hdplayer.player.PlayerListener;
import com.callevex.tv.config.ConfigManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class My2 extends Service implements PlayerListener {

    /**
     * Action of the broadcast sent when playback ends; MyService3 sends the same action, so one
     * receiver hears both services stop.
     */
    static String broadcastAction = "radio";
    /**
     * Sent as query parameters of the lookup; each play request resets both from the intent
     * extras, defaulting to 0.
     */
    private int quality = 0;
    private int type = 0;
    /**
     * Created once in onCreate with this service as its listener; stopStream sets it to null after
     * releasing it.
     */
    private HdPlayer player;
    /**
     * Static, so a later record action, which carries no channel extra, still finds the channel
     * set by the last play request.
     */
    public static Channel currentChannel;
    private ConfigManager endpoints;
    /**
     * Built once in onCreate but only added to the notification when the player reports ready.
     */
    private PendingIntent recordIntent;
    /**
     * Kept so onReady can rebuild the same notification with the RECORD action and a finished
     * progress bar.
     */
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    /**
     * Last link returned by a lookup, handed to the recorder; stays empty until a lookup answers
     * with status ok.
     */
    private String link = "";
    /**
     * The pending link lookup, cancelled when the stream stops so that its answer starts nothing.
     */
    private Request<String> request;

    private void sendStopBroadcast() {
        Intent intent = new Intent();
        intent.setAction(broadcastAction);
        sendBroadcast(intent);
    }

    /**
     * The recorder service is stopped first, then startForeground posts notification id 1 before
     * the network lookup, so the service is already in the foreground while it waits for the
     * answer.
     */
    private void startStream() {
        AppSetup.init();
        stopService(new Intent(getApplicationContext(), MyService3.class));
        Intent notificationIntent = new Intent(this, Main.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        Intent stopIntent = new Intent(this, My2.class);
        stopIntent.setAction("stop");
        PendingIntent pendingStopIntent = PendingIntent.getService(this, 0, stopIntent, 0);
        notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26; on older versions the builder's channel id
        // has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("hdStreamz.RADIO", "Radio Player", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        // The indeterminate progress bar set here shows while the link is fetched; onReady
        // replaces it with a finished bar.
        notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "hdStreamz.RADIO")
                .setContentTitle(getString(R.string.app_name))
                .setContentText("You're listening to " + "\"" + currentChannel.getTitle() + "\"")
                .setStyle(new NotificationCompat.BigTextStyle().bigText("You're listening to " + "\"" + currentChannel.getTitle() + "\""))
                .setSmallIcon(R.drawable.ic_noti_hd)
                .setColor(getResources().getColor(R.color.colorAccent))
                .setContentIntent(pendingIntent)
                .setAutoCancel(false)
                .setProgress(0, 0, true)
                .setOnlyAlertOnce(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .addAction(R.drawable.ic_media_stop, "STOP", pendingStopIntent);
        startForeground(1, notificationBuilder.build());
        // The channel id is appended straight onto the URL from endpoints.getUrl(2), followed by
        // quality and type; for example, channel 7 with quality 1 and type 0 gives a URL ending in
        // 7&quality=1&type=0.
        request = new StringRequest(Request.Method.GET, endpoints.getUrl(2) + currentChannel.getId() + "&quality=" + quality + "&type=" + type,
                response -> {
                    try {
                        JSONObject object = new JSONObject(response);
                        // Any status other than ok stops the service, and any missing field in
                        // data throws JSONException, which leads to the same stop-and-toast path.
                        if (object.getString("status").equals("ok")) {
                            JSONObject responseObject = object.getJSONObject("data");
                            link = responseObject.getString("link");
                            String userAgent = responseObject.getString("ua");
                            String referer = responseObject.getString("ref");
                            Map<String, String> headers = new HashMap<>();
                            // Empty ua or ref values add no header; the user agent is also passed
                            // on its own to setSource.
                            if (!TextUtils.isEmpty(userAgent)) headers.put("user-agent", userAgent);
                            if (!TextUtils.isEmpty(referer)) headers.put("referer", referer);
                            // Extra request headers arrive as Base64-encoded JSON
                            String encodedHeaders = responseObject.getString("h");
                            // The string from h goes through ConfigUtils.stripPrefix before
                            // decoding. Each decoded key is then copied over, so a key spelled
                            // exactly user-agent or referer replaces the value set above, because
                            // HashMap keys are case sensitive.
                            String headersString = new String(Base64.decode(ConfigUtils.stripPrefix(encodedHeaders), Base64.NO_WRAP));
                            JSONObject headersObject = new JSONObject(headersString);
                            Iterator<String> keys = headersObject.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                headers.put(key, headersObject.getString(key));
                            }
                            // Headers are parsed before this check, so a malformed h value fails
                            // the lookup even when the link itself is usable.
                            if(link.equals("") || link.equals("null")) {
                                stopSelf();
                                Toast.makeText(getApplicationContext(),getString(R.string.no_data_found_tap),Toast.LENGTH_LONG).show();
                            } else
                            player.setSource(Uri.parse(link), userAgent, headers);
                        } else {
                            stopSelf();
                            Toast.makeText(getApplicationContext(),getString(R.string.no_data_found_tap),Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        stopSelf();
                        Toast.makeText(getApplicationContext(),getString(R.string.no_data_found_tap),Toast.LENGTH_LONG).show();
                    }
                }, error -> {
            // Any Volley error, including a timeout after the single retry, stops the service with
            // a connection message.
            stopSelf();
            Toast.makeText(getApplicationContext(),getString(R.string.conn_error),Toast.LENGTH_LONG).show();
        }) {
            // The lookup is sent without extra request headers.
            @Override
            public Map<String, String> getHeaders() {
                return new HashMap<>();
            }
        };
        RequestQueue requestQueue = AppSetup.newRequestQueue(getApplicationContext());
        // Caching is off, so every play request fetches a fresh link.
        request.setShouldCache(false);
        // First attempt waits 50,000 ms; the one retry waits 50,000 + 50,000 × 1.0 = 100,000 ms,
        // so a silent server holds the service for about 150 seconds before the error path runs.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        requestQueue.add(request);
    }

    /**
     * Cancels a pending lookup, so that its answer starts nothing. Release and stopForeground only
     * happen while playing; a player that is still preparing is left as it is.
     */
    private void stopStream() {
        if (request != null) request.cancel();
        if (player.isPlaying()) {
            if (player != null) {
                player.release();
                player = null;
            }
            stopForeground(true);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // The player and the record PendingIntent are made once per service instance, so later
        // play requests to the same running service reuse this player.
        super.onCreate();
        AppSetup.init();
        endpoints = new ConfigManager(this);
        player = new HdPlayer(getApplicationContext());
        player.setListener(this);
        Intent recordingIntent = new Intent(this, My2.class);
        recordingIntent.setAction("record");
        recordIntent = PendingIntent.getService(this, 0, recordingIntent, 0);
    }

    @Override
    public void onDestroy() {
        // Every stopSelf call above leads here, so each failure and each normal stop ends with the
        // stop broadcast.
        stopStream();
        sendStopBroadcast();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The system restarts the service with no intent, and then it has nothing to play.
        if (intent == null || intent.getAction() != null && intent.getAction().equals("stop")) {
            stopSelf();
        } else {
            // The record action reuses the static channel and the last link. If no lookup has
            // succeeded yet, the link is empty and MyService3 refuses to record; the stop
            // broadcast is sent although this service keeps running.
            if (intent.getAction() != null && intent.getAction().equals("record")) {
                Intent recorderIntent = new Intent(getApplicationContext(), MyService3.class);
                recorderIntent.putExtra("data", currentChannel);
                recorderIntent.putExtra("link", link);
                startService(recorderIntent);
                sendStopBroadcast();
            } else {
                try {
                    // A missing data extra leaves currentChannel null, so getId below throws
                    // NullPointerException, which the catch turns into stopSelf.
                    currentChannel = (Channel) intent.getSerializableExtra("data");
                    quality = intent.getIntExtra("quality", 0);
                    type = intent.getIntExtra("type", 0);
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(currentChannel.getId()));
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, currentChannel.getTitle());
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "RADIO");
                    bundle.putString("player", "HD STREAMZ PLAYER (RADIO)");
                    firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                    // Without a connection, or with a VPN active, nothing starts and the service
                    // stops.
                    if (Utils.isConnectedWithoutVpn(getApplicationContext()))
                        startStream();
                    else
                        stopSelf();
                }
                catch(NullPointerException e){
                    stopSelf();
                }
            }
        }
        // Service's default return is START_STICKY for a started service, which is why a restart
        // with a null intent is handled above.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onError(HdPlayer player, Exception error) {
        stopSelf();
        Toast.makeText(getApplicationContext(),error.getMessage(),Toast.LENGTH_LONG).show();
    }

    @Override
    public void onReady(HdPlayer player) {
        // Notifying with id 1 replaces the foreground notification posted in startStream, now with
        // the RECORD action and without the spinning bar.
        notificationBuilder.addAction(R.drawable.ic_record, "RECORD", recordIntent).setProgress(0, 0, false);
        notificationManager.notify(1, notificationBuilder.build());
    }

    @Override
    public void onPrepare(HdPlayer player) {

    }

}
