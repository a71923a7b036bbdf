/*
 * Static helpers that activities use for network and device checks, permission prompts, byte
 * formatting, a one-off server message request and starting channel playback. The playback flows
 * in resolvePlayerAndPlay and startRadioPlayback first register a callback on the AdManager and
 * then show its interstitial. That callback picks a player from the stored preference and the
 * channel's JSON player flags, sometimes through showPlayerChooser, and passes the choice to
 * PlayerLauncher. updateRadioPlayer checks whether My2 and MyService3 are running to decide which
 * buttons and menu items the radio bar shows and when it slides away. The three native methods are
 * bound through the library loaded in the static initializer, which runs when the class is first
 * used.
 */
package com.callevex.tv;

import android.Manifest.permission;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.callevex.tv.config.ConfigManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * Reports whether a network is connected or connecting, and in VPN check mode 0 also requires
     * that no interface named "tun0" is up.
     */
    public static boolean isConnectedWithoutVpn(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        // A null active network means no connection, so the VPN scan below is skipped and false is
        // returned.
        boolean isConnected = net != null && net.isConnectedOrConnecting();

        // In VPN check mode 0, an active "tun0" interface counts as not connected
        if (isConnected && PlayerPrefs.getVpnCheckMode(context) == 0) {
            List<String> interfaceNames = new ArrayList<>();
            // If enumerating interfaces throws, the names gathered so far are still used, so an
            // empty list makes the method return true.
            try {
                List<NetworkInterface> networkInterfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface networkInterface : networkInterfaces) {
                    if (networkInterface.isUp()) {
                        interfaceNames.add(networkInterface.getName());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return !interfaceNames.contains("tun0");
        }
        return isConnected;
    }

    /**
     * Compares only the current UI mode type, so a device reports TV only while the system says it
     * is in television mode.
     */
    public static boolean isAndroidTv(Activity activity) {
        UiModeManager uiModeManager = (UiModeManager) activity.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * Tries the store app scheme first and falls back to the web page when no activity can handle
     * it.
     */
    public static void openPlayServicesStore(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.google.android.gms"));
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anfe) {
            // If no browser handles this intent either, the second startActivity call can still
            // throw ActivityNotFoundException to the caller.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms"));
            context.startActivity(intent);
        }
    }

    /**
     * Reads the media DATA column of the first row for the given content URI. The finally block
     * closes the cursor on both the normal return and the exception path.
     */
    static String getPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns true at once below API 23, where the permission is granted at install. Otherwise it
     * returns false while the request dialog is open, and the user's answer arrives later through
     * the activity's permission callback with request code 1.
     */
    public static boolean checkStoragePermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(activity,
                        new String[]{permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        return true;
    }

    /**
     * Matches the service by its fully qualified class name against every running service the
     * system returns. Integer.MAX_VALUE is passed so the list is not cut short.
     */
    private static boolean isServiceRunning(Class<?> service, Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo rsi : am.getRunningServices(Integer.MAX_VALUE)) {
            if (service.getName().equals(rsi.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Delegates entirely to TamperGuard.exitIfTampered. showPlayerChooser calls it before starting
     * the player the user picked.
     */
    public static void refreshBackgroundState(Context context) {
        TamperGuard.exitIfTampered(context);
    }

    /**
     * Shows or hides the radio bar for the given channel, or for My2.currentChannel when channel
     * is null. The bar slides away when there is still no channel or when neither My2 nor
     * MyService3 is running.
     */
    static void updateRadioPlayer(final Activity activity, final ConfigManager configManager, Channel channel) {
        final View radioPlayer = activity.findViewById(R.id.radio_player2);
        ImageView imageView = activity.findViewById(R.id.rp_logo);
        TextView title = activity.findViewById(R.id.rp_title);
        Button btnStop = activity.findViewById(R.id.btn_rp_stop);
        Button btnRec = activity.findViewById(R.id.btn_rp_rec);
        Animation slide_up = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
        Animation slide_down = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
        if (channel == null) channel = My2.currentChannel;

        if (channel != null) {
            // The logo URL is the base URL from configManager.getBaseUrl(true) with the channel's
            // logo path appended. The app icon is used while loading and on failure.
            RequestCreator requestCreator = Picasso.with(activity)
                    .load(configManager.getBaseUrl(true) + channel.getLogo());
            requestCreator
                    .placeholder(R.drawable.icon)
                    .error(R.drawable.icon)
                    .into(imageView);
            title.setText(channel.getTitle());
            // Selecting the single-line title lets a marquee ellipsize setting scroll long titles.
            title.setSelected(true);
            title.setSingleLine(true);

            // The bar is made visible when the slide-up starts and hidden only after the
            // slide-down ends, so both animations play on a visible view. These listeners are
            // created again on every call.
            slide_up.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    radioPlayer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            slide_down.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    radioPlayer.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            if (isServiceRunning(My2.class, activity) || isServiceRunning(MyService3.class, activity)) {

                // While MyService3 is running the record button is disabled and shows the
                // recording label, so recording cannot be started twice.
                if (isServiceRunning(MyService3.class, activity)) {
                    btnRec.setEnabled(false);
                    btnRec.setText(R.string.recording);
                } else {
                    btnRec.setEnabled(true);
                    btnRec.setText(R.string.record);
                }

                radioPlayer.startAnimation(slide_up);

                // Recording is started by sending the "record" action to My2, not by starting
                // MyService3 directly.
                btnRec.setOnClickListener(v -> {
                    Intent intent = new Intent(activity, My2.class);
                    intent.setAction("record");
                    activity.startService(intent);
                    btnRec.setEnabled(false);
                    btnRec.setText(R.string.recording);
                });

                btnStop.setOnClickListener(v -> {
                    // With recording active, a menu lets the user stop the radio or the recording
                    // separately. With only the radio running, Stop ends My2 and hides the bar at
                    // once.
                    if (isServiceRunning(MyService3.class, activity)) {
                        PopupMenu pm = new PopupMenu(activity, v);

                        pm.inflate(R.menu.rp);

                        // The stop-radio item is removed when My2 has already stopped, leaving
                        // only the stop-recording item.
                        if (!isServiceRunning(My2.class, activity))
                            pm.getMenu().removeItem(R.id.rp_stop);

                        pm.setOnMenuItemClickListener(item -> {
                            switch (item.getItemId()) {
                                case R.id.rp_stop:
                                    activity.stopService(new Intent(activity, My2.class));
                                    // The bar stays visible while recording continues, so the user
                                    // can still reach the stop-recording item.
                                    if (isServiceRunning(MyService3.class, activity))
                                        Toast.makeText(activity, "Radio has stopped but Record is still running.", Toast.LENGTH_LONG).show();
                                    else {
                                        Toast.makeText(activity, "Radio has stopped.", Toast.LENGTH_LONG).show();
                                        radioPlayer.startAnimation(slide_down);
                                    }
                                    return true;
                                case R.id.rp_rec_stop:
                                    activity.stopService(new Intent(activity, MyService3.class));
                                    Toast.makeText(activity, "Record has stopped.", Toast.LENGTH_LONG).show();
                                    // If the radio is still playing, recording becomes available
                                    // again. Otherwise nothing is left running and the bar slides
                                    // away.
                                    if (isServiceRunning(My2.class, activity)) {
                                        btnRec.setEnabled(true);
                                        btnRec.setText(R.string.record);
                                    } else {
                                        radioPlayer.startAnimation(slide_down);
                                    }
                                    return true;
                                default:
                                    return false;
                            }
                        });
                        pm.show();
                    } else {
                        activity.stopService(new Intent(activity, My2.class));
                        radioPlayer.startAnimation(slide_down);
                    }
                });
            } else {
                radioPlayer.startAnimation(slide_down);
            }
        } else {
            radioPlayer.startAnimation(slide_down);
        }

    }

    /**
     * Opens the full-screen HDPlayer activity on TV or when floating playback is off. Otherwise it
     * starts HDPlayerService, but only after overlay permission is granted, so a missing
     * permission starts nothing here.
     */
    static void playChannel(Activity activity, Channel appChannel, int position, int type) {
        if (isAndroidTv(activity) || !PlayerPrefs.isFloatingEnabled(activity)) {
            Intent i = new Intent(activity, HDPlayer.class);
            i.setAction("stm");
            i.putExtra("data", appChannel);
            i.putExtra("quality", position);
            i.putExtra("type", type);
            activity.startActivity(i);
        } else {
            if (hasOverlayPermission(activity)) {
                // The service gets the same "stm" action and data, quality and type extras as the
                // activity, so either one receives identical input.
                Intent i = new Intent(activity, HDPlayerService.class);
                i.setAction("stm");
                i.putExtra("data", appChannel);
                i.putExtra("quality", position);
                i.putExtra("type", type);
                activity.startService(i);
            }
        }
    }

    /**
     * The callback is registered before showInterstitial so it is already in place when the
     * AdManager runs it. It starts My2 with type 0 and then refreshes the radio bar for this
     * channel.
     */
    static void startRadioPlayback(Activity activity, AdManager adManager, ConfigManager configManager, Channel appChannel, int i) {
        adManager.setCallback(() -> {
            Intent svc = new Intent(activity, My2.class);
            svc.putExtra("data", appChannel);
            svc.putExtra("quality", i);
            svc.putExtra("type", 0);
            activity.startService(svc);
            updateRadioPlayer(activity, configManager, appChannel);
        });
        adManager.showInterstitial();
    }

    /**
     * Chooses a player id from the preference: 0 asks the user, 1 uses player 1, and 2 or 3 are
     * used only when the matching flag in the channel's player JSON array equals 1. Every other
     * case falls back to player 1.
     */
    static void resolvePlayerAndPlay(Activity activity, AdManager adManager, ConfigManager configManager, Channel appChannel, int position, int type) {
        adManager.setCallback(() -> {
            if (PlayerPrefs.getPlayerPref(activity) == 0) {
                showPlayerChooser(activity, configManager, appChannel, position, type);
            } else if (PlayerPrefs.getPlayerPref(activity) == 1) {
                PlayerLauncher.startPlayback(activity, configManager, appChannel, position, 1, type);
            } else {
                try {
                    JSONArray jsonArray = new JSONArray(appChannel.getPlayer());
                    if (jsonArray.length() > 0) {
                        // The flags are compared with equals(1), so they must be stored as integer
                        // 1. An index past the end of the array throws JSONException and falls
                        // back to player 1. For example, with "[1,0,1]" preference 3 selects
                        // player 3, but preference 2 falls back to player 1.
                        if (PlayerPrefs.getPlayerPref(activity) == 2 && jsonArray.get(1).equals(1)) {
                            PlayerLauncher.startPlayback(activity, configManager, appChannel, position, PlayerPrefs.getPlayerPref(activity), type);
                        } else if (PlayerPrefs.getPlayerPref(activity) == 3 && jsonArray.get(2).equals(1)) {
                            PlayerLauncher.startPlayback(activity, configManager, appChannel, position, PlayerPrefs.getPlayerPref(activity), type);
                        } else {
                            PlayerLauncher.startPlayback(activity, configManager, appChannel, position, 1, type);
                        }
                    } else {
                        PlayerLauncher.startPlayback(activity, configManager, appChannel, position, 1, type);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    PlayerLauncher.startPlayback(activity, configManager, appChannel, position, 1, type);
                }
            }
        });
        adManager.showInterstitial();
    }

    /**
     * Turns each flag equal to 1 at index 0, 1 or 2 into player id index+1. The dialog appears
     * only when at least two players are enabled. For example, "[0,1,1]" offers ids 2 and 3.
     */
    private static void showPlayerChooser(Activity activity, ConfigManager configManager, Channel appChannel, int position, int type) {
        try {
            final JSONArray jsonArray = new JSONArray(appChannel.getPlayer());
            if (jsonArray.length() > 0) {
                View view = LayoutInflater.from(activity).inflate(R.layout.pl, null);
                GridView gridView = view.findViewById(R.id.grid_view);
                gridView.setVerticalScrollBarEnabled(false);
                List<PlayerOption> options = new ArrayList<>();

                for (int i1 = 0; i1 < jsonArray.length(); i1++) {
                    if (i1 == 0 && jsonArray.optInt(i1) == 1) {
                        options.add(new PlayerOption(1, R.mipmap.ic_launcher_round, "HD Streamz"));
                    } else if (i1 == 1 && jsonArray.optInt(i1) == 1) {
                        options.add(new PlayerOption(2, R.drawable.mx, "MX Player"));
                    } else if (i1 == 2 && jsonArray.optInt(i1) == 1) {
                        options.add(new PlayerOption(3, R.drawable.vp, "X Player"));
                    }
                }

                // With zero or one enabled option, player 1 is started whichever flag was set.
                if (options.size() > 1) {
                    gridView.setAdapter(new GridItemAdapter(activity, options));

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setView(view);
                    builder.setTitle("Choose Player");
                    // Cancel only closes the dialog, so no playback starts in that case.
                    builder.setNegativeButton("Cancel", (dialog, which) -> {
                    });
                    final AlertDialog dialog = builder.create();
                    dialog.show();


                    // position1 indexes the filtered options list, not the JSON array, so the
                    // chosen option's own player id is passed on.
                    gridView.setOnItemClickListener((parent, view1, position1, id) -> {
                        refreshBackgroundState(activity);
                        PlayerLauncher.startPlayback(activity, configManager, appChannel, position, options.get(position1).getPlayerId(), type);
                        dialog.dismiss();
                    });
                } else {
                    PlayerLauncher.startPlayback(activity, configManager, appChannel, position, 1, type);
                }
            } else {
                PlayerLauncher.startPlayback(activity, configManager, appChannel, position, 1, type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            PlayerLauncher.startPlayback(activity, configManager, appChannel, position, 1, type);
        }
    }

    /**
     * Returns true below API 23 or when overlay drawing is already allowed. Otherwise it opens the
     * overlay settings for this package with request code 255 and returns false, so the caller
     * must retry once the user comes back.
     */
    public static boolean hasOverlayPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(activity)) {
                return true;
            } else {
                try {
                    Uri uri = Uri.parse("package:" + activity.getPackageName());
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri);
                    activity.startActivityForResult(intent, 255);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "Please select any other player", Toast.LENGTH_LONG).show();
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Values below 1024 are printed as bytes. Otherwise e is the base-1024 exponent and picks the
     * unit letter. For example, 1536 gives e = 1, unit 'K' and value 1.5, which are passed to the
     * bytesFormat string resource.
     */
    public static String formatBytes(@NonNull Context context, long bytes) {
        if (bytes < 1024) return bytes + " B";
        int e = (int) (Math.log(bytes) / Math.log(1024));
        // Index e - 1 maps e = 1 to K up to e = 6 to E.
        String pre = String.valueOf(("KMGTPE").charAt(e - 1));
        return String.format(context.getString(R.string.bytesFormat), bytes / Math.pow(1024, e), pre);
    }


    /**
     * Shows a non-cancelable progress dialog, sends a GET to configManager.getUrl(3) with message
     * appended as given, and shows the response's "message" field as a toast. A parse error or a
     * network error shows the conn_error text instead.
     */
    public static void requestMessage(final Activity activity, ConfigManager configManager, String message) {
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage("Please wait....");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        Request<String> request = new StringRequest(Request.Method.GET, configManager.getUrl(3) + message, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Checking isShowing first avoids dismissing a dialog that is already closed.
                if (dialog.isShowing())
                    dialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String m = jsonObject.getString("message");
                    Toast.makeText(activity, m, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, activity.getString(R.string.conn_error), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog.isShowing())
                    dialog.dismiss();
                Toast.makeText(activity, activity.getString(R.string.conn_error), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new HashMap<>();
            }
        };

        // A new request queue is created on every call, and stops once the request is done.
        RequestQueue requestQueue = AppSetup.newRequestQueue(activity);
        // Caching is turned off so each call reaches the server rather than reusing a stored
        // reply.
        request.setShouldCache(false);
        // Uses a 50-second timeout with one retry and a backoff multiplier of 1.0, so the retry
        // gets the same timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        requestQueue.add(request);
    }

    /**
     * Formats the current time in GMT using a US locale, unpadded fields and a 12-hour clock with
     * an AM/PM marker, so seven seconds prints as "7", not "07". Returns an empty string if
     * formatting throws.
     */
    public static String getUtcTimestamp() {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("M/d/y h:m:s a", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("gmt"));
            Date date = new Date();
            return sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Bound through the native library loaded in the static initializer.
     */
    public static native String getWithWmsAuth(String link, String key, String ip, String minutes, String time);

    public static native String getStmAuth(String link, String key, String ip, String minutes, String time);

    public static native String ss(Context context, int key);

    static {
        // Runs when the class is first initialized. If the library cannot be loaded, the error is
        // thrown then and the class cannot be used.
        System.loadLibrary("native-lib");
    }
}
