package com.callevex.tv;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerPrefs {

  static boolean isUpdateDue(Activity activity) {
    SharedPreferences prefs = getPrefs(activity);
    long currentTimeSeconds = System.currentTimeMillis() / 1000;
    long twoHoursAgo = currentTimeSeconds - 7200;
    long lastUpdated = prefs.getLong("up", 0);
    return lastUpdated < twoHoursAgo;
  }

  static boolean hasCache(Activity activity) {
    if (getPrefs(activity).contains("cache")) {
      String data = getPrefs(activity).getString("cache", "");
      return data != null && !TextUtils.isEmpty(data);
    }
    return false;
  }

  public static boolean isPremium(Context context) {
    String status = getAppField(context, "l");
    if (!TextUtils.isEmpty(status)) {
      return status.contains("1");
    }
    return false;
  }

  public static boolean isPlayerLocked(Context context) {
    int status = getIntPref(context, "lp");
    return isPremium(context) && status == 1;
  }

  public static int getVpnCheckMode(Context context) {
    SharedPreferences preferences = getPrefs(context);
    String data = preferences.getString("cache", "null");
    try {
      JSONObject rootObj = new JSONObject(data);
      return rootObj.getJSONObject("data").getJSONObject("app").optInt("n");
    } catch (JSONException e) {
      e.printStackTrace();
      return 0;
    }
  }

  public static boolean isClockEnabled(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.key_clock), true);
  }

  public static boolean isDataUsageEnabled(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.key_data_usage), true);
  }

  public static boolean isFlEnabled(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.key_fl), false);
  }

  public static boolean isFloatingEnabled(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.key_floating), true);
  }

  public static SharedPreferences getPrefs(Context context) {
    return context.getSharedPreferences("data", Context.MODE_PRIVATE);
  }

  public static void applyTheme(Activity activity) {
    if (getTheme(activity).equals("1")) {
      activity.setTheme(R.style.AppTheme_Dark);
    } else {
      activity.setTheme(R.style.AppTheme);
    }
  }

  static int getPlayerPref(Activity activity) {
    return Integer.parseInt(
        PreferenceManager.getDefaultSharedPreferences(activity).getString(activity.getString(R.string.key_player), "0"));
  }

  public static String getAppField(Context context, String name) {
    String value;
    SharedPreferences preferences = getPrefs(context);
    String data = preferences.getString("cache", "null");
    try {
      JSONObject rootObj = new JSONObject(data);
      value = rootObj.getJSONObject("data").getJSONObject("app").getString(name);
    } catch (JSONException e) {
      e.printStackTrace();
      value = "";
    }
    return value;
  }

  public static String getStringPref(Context context, String s) {
    return getPrefs(context).getString(s, "");
  }

  static JSONObject getCachedData(Activity activity) throws JSONException {
    String data = getPrefs(activity).getString("cache", "");
    JSONObject object = new JSONObject(data);
    return object.getJSONObject("data");
  }

  public static String getUserId(Context context) {
    SharedPreferences preferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
    return preferences.getString("user_id", "null");
  }

  public static int getIntPref(Context c, String key) {
    return getPrefs(c).getInt(key, 0);
  }

  static boolean isCacheExpired(Activity activity) {
    SharedPreferences prefs = activity.getSharedPreferences("data", Context.MODE_PRIVATE);
    long currentTimeSeconds = System.currentTimeMillis() / 1000;
    long twoHoursAgo = currentTimeSeconds - 7200;
    long lastUpdated = prefs.getLong("u", 0);
    return lastUpdated < twoHoursAgo;
  }

  static void saveCache(Activity activity, String cacheData) {
    SharedPreferences.Editor editor = getPrefs(activity).edit();
    editor.putString("cache", cacheData);
    editor.putLong("u", System.currentTimeMillis() / 1000);
    editor.apply();
  }

  static void putStringPref(Context c, String key, String value) {
    SharedPreferences.Editor editor = getPrefs(c).edit();
    editor.putString(key, value);
    editor.apply();
  }

  static void putIntPref(Context c, String key, int value) {
    SharedPreferences.Editor editor = getPrefs(c).edit();
    editor.putInt(key, value);
    editor.apply();
  }

  static void putLongPref(Context c, String key, long value) {
    SharedPreferences.Editor editor = getPrefs(c).edit();
    editor.putLong(key, value);
    editor.apply();
  }

  public static String getTheme(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.key_theme), "0");
  }
}
