/*
 * Fetches the playable link for a channel and reports the result through the Callback. The request
 * URL is ConfigManager URL 2 followed by the channel id, quality and type. The reply needs status
 * "ok" and a data object whose link, ua, ref and Base64 "h" fields build the header map. A parse
 * failure or a blank link becomes onFailure with no_data_found_tap, and a network error becomes
 * onFailure with conn_error. Each call uses its own queue, which stops once the request finishes.
 */
package com.callevex.tv;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.callevex.tv.config.ConfigManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks up a channel's stream for the built-in players, as My2 does for radio: key 2 with the
 * channel id, quality index and type, giving the link, user agent, referrer and the Base64
 * headers "h".
 */
class StreamLinkLoader {

    interface Callback {
        void onLink(Uri link, String userAgent, Map<String, String> headers);

        /** The lookup failed; the argument is the string resource to show. */
        void onFailure(int message);
    }

    static void load(Context context, Channel channel, int quality, int type, Callback callback) {
        AppSetup.init();
        // The id is appended right after URL 2, so that URL has to end ready to take it. Example:
        // id 15, quality 1, type 0 appends "15&quality=1&type=0".
        String url = new ConfigManager(context).getUrl(2) + channel.getId() + "&quality=" + quality + "&type=" + type;
        StringRequest request = new StringRequest(Request.Method.GET, url, response -> {
            try {
                JSONObject object = new JSONObject(response);
                if (!object.getString("status").equals("ok")) {
                    callback.onFailure(R.string.no_data_found_tap);
                    return;
                }
                JSONObject data = object.getJSONObject("data");
                String link = data.getString("link");
                String userAgent = data.getString("ua");
                String referer = data.getString("ref");
                Map<String, String> headers = new HashMap<>();
                // Stored under lowercase keys. An "h" entry with the same exact key replaces them,
                // because it is put later.
                if (!TextUtils.isEmpty(userAgent)) headers.put("user-agent", userAgent);
                if (!TextUtils.isEmpty(referer)) headers.put("referer", referer);
                // "h" is prefix-stripped, Base64-decoded and parsed as a JSON object. Bad Base64
                // throws IllegalArgumentException and bad JSON throws JSONException, and both are
                // reported as no data.
                JSONObject extra = new JSONObject(new String(Base64.decode(ConfigUtils.stripPrefix(data.getString("h")), Base64.NO_WRAP)));
                Iterator<String> keys = extra.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    headers.put(key, extra.getString(key));
                }
                // The literal text "null" counts as an empty link. The headers are built before
                // this check, so a bad "h" fails the lookup even when the link is blank.
                if (link.equals("") || link.equals("null")) {
                    callback.onFailure(R.string.no_data_found_tap);
                } else {
                    callback.onLink(Uri.parse(link), userAgent, headers);
                }
            } catch (JSONException | IllegalArgumentException | NullPointerException e) {
                e.printStackTrace();
                callback.onFailure(R.string.no_data_found_tap);
            }
        }, error -> callback.onFailure(R.string.conn_error));
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        AppSetup.newRequestQueue(context).add(request);
    }
}
