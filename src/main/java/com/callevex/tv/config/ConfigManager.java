/*
 * Resolves the app's server base URLs from Firebase Remote Config. The constructor prepares the
 * shared Remote Config instance. getBaseUrl reads the "defaults" value as JSON, falls back to a
 * bundled value when it is empty, and returns the main or image URL. getUrl builds request URLs
 * from the main URL.
 */
package com.callevex.tv.config;

import android.content.Context;
import android.util.Base64;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.callevex.tv.ConfigStrings;
import com.callevex.tv.R;
import com.callevex.tv.Utils;
import com.callevex.tv.model.BaseUrl;

public class ConfigManager {

    private FirebaseRemoteConfig remoteConfig;
    private Context context;

    public ConfigManager(Context context) {
        this.context = context;

        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings.Builder configSettings = new FirebaseRemoteConfigSettings.Builder();
        configSettings.a(0L);
        remoteConfig.a(configSettings.build());

        remoteConfig.a(R.xml.config);
    }

    public FirebaseRemoteConfig getRemoteConfig() {
        return remoteConfig;
    }

    public String getUrl(int key) {
        // Always uses the main URL and appends the string Utils.ss gives for the key. For key 4,
        // which MessagingService passes, the result is the main URL followed by that string.
        return getBaseUrl(false) + Utils.ss(context, key);
    }

    public String getBaseUrl(boolean isImage) {
        String baseUrl;

        baseUrl = remoteConfig.getString("defaults");

        // Fall back to the bundled value, stored reversed and Base64 encoded
        if(baseUrl.isEmpty()) {
            baseUrl = new String(Base64.decode(new StringBuilder(ConfigStrings.encodedValue)
                    .reverse().toString(), Base64.NO_WRAP));
        }

        // The JSON is expected to hold "main" and "image" keys. A missing key leaves that field
        // null in the parsed BaseUrl.
        BaseUrl data = new Gson().fromJson(baseUrl, BaseUrl.class);

        return isImage ? data.getImage() : data.getMain();
    }
}
