package com.callevex.tv;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.callevex.tv.config.ConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerLauncher {

  private static Activity activity;

  private static ProgressDialog progressDialog;

  private static ConfigManager urlBuilder;
  private static int playerType, quality, streamType;

  private static Channel channel;

  private static String getPlayerPackage() {
    if (PackageChecks.isPackageInstalled(activity, activity.getResources().getString(R.string.mx_pro))) {
      return activity.getResources().getString(R.string.mx_pro);
    } else if (PackageChecks.isPackageInstalled(activity, activity.getResources().getString(R.string.mx_ad))) {
      return activity.getResources().getString(R.string.mx_ad);
    } else {
      return "";
    }
  }

  private static void requestStreamLink() {
    if (Utils.isConnectedWithoutVpn(activity)) {
      progressDialog.show();
      Request<String> sr = new StringRequest(Request.Method.GET,
          urlBuilder.getUrl(2) + channel.getId() + "&quality=" + quality + "&type=" + streamType,
          new Response.Listener<String>() {
            @Override public void onResponse(String response) {
              try {
                JSONObject rootObj = new JSONObject(response);
                if (rootObj.getString("status").equals("ok")) {


                  JSONObject data = rootObj.getJSONObject("data");
                  String method = data.getString("method");
                  String token = ConfigUtils.stripPrefix(data.getString("token"));
                  JSONArray tokens = null;
                  if (token != null) {
                    try {
                      tokens = new JSONArray(new String(Base64.decode(token, Base64.NO_WRAP)));
                    } catch (Exception ex) {
                      ex.printStackTrace();
                    }
                  }

                  String link = data.getString("link");
                  String userAgent = data.getString("ua");
                  String referrer = data.getString("ref");
                  String ip = data.getString("ip");


                  if (TextUtils.isEmpty(link) || link.equals("null")) {
                    Toast.makeText(activity, R.string.no_data_found, Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                    return;
                  }

                  switch (method) {
                    case "hd": {
                      if (tokens == null || tokens.length() < 2) {
                        progressDialog.dismiss();
                        Toast.makeText(activity, R.string.no_data_found, Toast.LENGTH_LONG).show();
                        return;
                      }
                      String stmUrl =
                          Utils.getStmAuth(link, tokens.get(0).toString(), ip, tokens.get(1).toString(), Utils.getUtcTimestamp());

                      launchPlayer(stmUrl, userAgent, referrer);
                      break;

                    }
                    case "wms": {
                      if (tokens == null || tokens.length() < 2) {
                        progressDialog.dismiss();
                        Toast.makeText(activity, R.string.no_data_found, Toast.LENGTH_LONG).show();
                        return;
                      }
                      String wmsUrl = Utils.getWithWmsAuth(link,
                          tokens.get(0).toString(), ip,
                          tokens.get(1).toString(), Utils.getUtcTimestamp());
                      launchPlayer(wmsUrl, userAgent, referrer);
                      break;
                    }
                    case "self": {
                      if (tokens == null || tokens.length() < 4) {
                        progressDialog.dismiss();
                        Toast.makeText(activity, R.string.no_data_found, Toast.LENGTH_LONG).show();
                        return;
                      }
                      String requestType = tokens.get(0).toString();

                      String requestHeaders =
                          new String(Base64.decode(ConfigUtils.stripPrefix(tokens.get(1).toString()), Base64.NO_WRAP));

                      String requestMethod = tokens.get(2).toString();

                      String requestParams =
                          new String(Base64.decode(ConfigUtils.stripPrefix(tokens.get(3).toString()), Base64.NO_WRAP));

                      String streamToken = new String(Base64.decode(ConfigUtils.stripPrefix(link), Base64.NO_WRAP));
                      requestStreamUrls(requestType, requestHeaders, requestMethod, requestParams, streamToken, userAgent, referrer);

                      break;
                    }
                    default:
                      launchPlayer(link, userAgent, referrer);

                      break;
                  }
                } else {
                  progressDialog.dismiss();
                  Toast.makeText(activity, R.string.no_data_found, Toast.LENGTH_LONG).show();
                }
              } catch (JSONException e) {
                e.printStackTrace();
                progressDialog.dismiss();
                Toast.makeText(activity, R.string.conn_error, Toast.LENGTH_LONG).show();
              }
            }
          }, new Response.ErrorListener() {
        @Override public void onErrorResponse(VolleyError error) {
          progressDialog.dismiss();
          Toast.makeText(activity, R.string.conn_error, Toast.LENGTH_LONG).show();
        }
      }) {
        @Override public Map<String, String> getHeaders() throws AuthFailureError {
          return new HashMap<String, String>();
        }
      };

      RequestQueue requestQueue = AppSetup.newRequestQueue(activity);
      sr.setShouldCache(false);
      sr.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
      requestQueue.add(sr);
    }
  }

  private static void requestStreamUrls(String type, String headers, String requestMethod, String params, String streamToken,
                                        String userAgent, String referer) {
    if (!progressDialog.isShowing()) {
      progressDialog.show();
    }
    AppSetup.init();
    // the request URL is the first comma-separated part of the decoded stream token
    String pageUrl = streamToken.split(",")[0];
    Request<String> sr = new StringRequest(Integer.parseInt(requestMethod), pageUrl, response -> {

      fetchStreamLink(response, type, streamToken, userAgent, referer);
    }, error -> {
      progressDialog.dismiss();
      Toast.makeText(activity, R.string.conn_error, Toast.LENGTH_LONG).show();
    }) {
      @Override protected Map<String, String> getParams() {
        Map<String, String> mStringMap = new HashMap<String, String>();
        try {
          JSONObject data = new JSONObject(params);
          Iterator<String> it = data.keys();
          while (it.hasNext()) {
            String key = it.next();
            mStringMap.put(key, data.getString(key));
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
        return mStringMap;
      }

      @Override public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> mStringMap = new HashMap<String, String>();
        try {
          JSONObject data = new JSONObject(headers);
          Iterator<String> it = data.keys();
          while (it.hasNext()) {
            String key = it.next();
            mStringMap.put(key, data.getString(key));
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
        return mStringMap;
      }
    };

    RequestQueue requestQueue = AppSetup.newRequestQueue(activity);
    sr.setShouldCache(false);
    sr.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
    requestQueue.add(sr);
  }

  static void startPlayback(Activity activity0, ConfigManager configManager, Channel currentChannel, final int q, int selection, int t) {
    progressDialog = new ProgressDialog(activity0);
    progressDialog.setMessage("Please wait....");
    progressDialog.setCancelable(false);
    progressDialog.setCanceledOnTouchOutside(false);

    activity = activity0;
    urlBuilder = configManager;
    channel = currentChannel;

    quality = q;
    streamType = t;
    playerType = selection;
    final FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity0);

    Bundle bundle = new Bundle();
    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(channel.getId()));
    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, channel.getTitle());
    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "TV");

    if (playerType == 1) {
      Utils.playChannel(activity, channel, quality, streamType);
    } else if (playerType == 2) {
      bundle.putString("player", "MX PLAYER");
      if (PackageChecks.isPackageInstalled(activity, activity.getResources().getString(R.string.mx_pro)) ||
          PackageChecks.isPackageInstalled(activity, activity.getResources().getString(R.string.mx_ad))) {
        requestStreamLink();
      } else {
        AppDialogs.showInstallDialog(activity, activity.getResources().getString(R.string.mx_msg),
            activity.getResources().getString(R.string.mx_ad));
      }
    } else if (playerType == 3) {
      bundle.putString("player", "X Player");
      if (PackageChecks.isPackageInstalled(activity, activity.getResources().getString(R.string.vp))) {
        requestStreamLink();
      } else {
        AppDialogs.showInstallDialog(activity, activity.getResources().getString(R.string.vp_msg),
            activity.getResources().getString(R.string.vp));
      }
    } else if (playerType == 4) {
      bundle.putString("player", "VLC Player");
      if (PackageChecks.isPackageInstalled(activity, activity.getResources().getString(R.string.vlc))) {
        requestStreamLink();
      } else {
        AppDialogs.showInstallDialog(activity, activity.getResources().getString(R.string.vlc_msg),
            activity.getResources().getString(R.string.vlc));
      }
    } else {
      ActivityVerifier.showToast(activity, "Please select a player");
    }
    mFirebaseAnalytics.logEvent("select_content", bundle);
  }

  private static void fetchStreamLink(final String page, String type, String streamToken, String userAgent, String referrer) {
    if (!progressDialog.isShowing()) {
      progressDialog.show();
    }
    Request<String> sr = new StringRequest(Request.Method.POST, urlBuilder.getUrl(5),
        new Response.Listener<String>() {
          @Override public void onResponse(String response) {
            if (progressDialog.isShowing()) {
              progressDialog.dismiss();
            }

            String link = "null";
            try {
              JSONObject rootObj = new JSONObject(response);
              if (rootObj.getString("status").equals("ok")) {
                link = rootObj.getString("link");
              }
            } catch (JSONException e) {
              e.printStackTrace();
            }
            if (!link.equals("null")) {
              launchPlayer(link, userAgent, referrer);
            } else {
              Toast.makeText(activity, R.string.no_data_found, Toast.LENGTH_LONG).show();
            }
          }
        }, new Response.ErrorListener() {
      @Override public void onErrorResponse(VolleyError error) {
        progressDialog.dismiss();
        Toast.makeText(activity, R.string.conn_error, Toast.LENGTH_LONG).show();
      }
    }) {
      @Override public Map<String, String> getHeaders() throws AuthFailureError {
        return new HashMap<String, String>();
      }

      @Override protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", type);
        params.put("data", page);
        params.put("source", streamToken);

        return params;
      }
    };
    RequestQueue requestQueue = AppSetup.newRequestQueue(activity);
    sr.setShouldCache(false);
    sr.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
    requestQueue.add(sr);
  }


  private static void launchPlayer(String link, String userAgent, String referrer) {
    progressDialog.dismiss();
    if (playerType == 2) {
      try {
        List<String> v = new ArrayList<>();
        if (!TextUtils.isEmpty(userAgent)) {
          v.add("User-Agent");
          v.add(userAgent);
        }
        if (!TextUtils.isEmpty(referrer)) {
          v.add("Referer");
          v.add(referrer);
        }
        String[] headers = v.toArray(new String[v.size()]);
        Bundle extras = new Bundle();
        extras.putString("title", channel.getTitle() + " - " + activity.getResources().getString(R.string.app_name));
        extras.putBoolean("secure_uri", true);
        extras.putBoolean("sticky", false);
        extras.putInt("video_zoom", 0);
        extras.putStringArray("headers", headers);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtras(extras);
        intent.setData(Uri.parse(link));
        intent.setPackage(getPlayerPackage());

        activity.startActivity(intent);
      } catch (ActivityNotFoundException e) {
        e.printStackTrace();
        Toast.makeText(activity, R.string.mx_msg_er, Toast.LENGTH_LONG).show();
      }
    } else if (playerType == 3) {
      try {
        List<String> v = new ArrayList<>();
        if (!TextUtils.isEmpty(userAgent)) {
          v.add("User-Agent");
          v.add(userAgent);
        }
        if (!TextUtils.isEmpty(referrer)) {
          v.add("Referer");
          v.add(referrer);
        }
        String[] headers = v.toArray(new String[v.size()]);
        Bundle extras = new Bundle();
        extras.putString("path", link);
        extras.putCharSequence("name", channel.getTitle() + " - " + activity.getResources().getString(R.string.app_name));
        extras.putBoolean("private", true);
        extras.putStringArray("headers", headers);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtras(extras);
        intent.setClassName(activity.getString(R.string.vp), activity.getString(R.string.vp2));

        activity.startActivity(intent);
      } catch (ActivityNotFoundException e) {
        e.printStackTrace();
        Toast.makeText(activity, R.string.vp_msg_er, Toast.LENGTH_LONG).show();
      }
    } else if (playerType == 4) {
      try {
        Bundle extras = new Bundle();
        extras.putString("title", channel.getTitle() + " - " + activity.getResources().getString(R.string.app_name));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(link));
        intent.putExtras(extras);
        intent.setClassName(activity.getString(R.string.vlc), activity.getString(R.string.vlc2));
        activity.startActivity(intent);
      } catch (ActivityNotFoundException e) {
        e.printStackTrace();
        Toast.makeText(activity, R.string.vlc_msg_er, Toast.LENGTH_LONG).show();
      }
    } else {
      ActivityVerifier.showToast(activity, "Please select a player");
    }
  }
}
