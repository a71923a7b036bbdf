// Stand-in for Firebase Remote Config, which no registry serves. getString returns the default
// that a(xmlRes) read from the app's defaults file, unless the Java system property
// "rc.<key>" is set: that property stands for the value fetched from the console, and is how
// runs and tests point the app at a server on this machine.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final Map<String, String> defaults = new HashMap<>();
    private FirebaseRemoteConfigSettings settings;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    /** Sets the config settings. */
    public void a(FirebaseRemoteConfigSettings settings) {
        // The settings are kept but never read, so the fetch interval changes nothing, unlike
        // Firebase, which throttles fetches by it.
        this.settings = settings;
    }

    /** Reads the defaults from a defaultsMap XML resource of key and value entries. */
    public void a(int xmlRes) {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            XmlResourceParser parser = app.getResources().getXml(xmlRes);
            String tag = null, key = null, value = "";
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) key = parser.getText().trim();
                    else if ("value".equals(tag)) value = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        defaults.put(key, value);
                        key = null;
                        value = "";
                    }
                    tag = null;
                }
            }
            parser.close();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the Remote Config defaults", e);
        }
    }

    public String getString(String key) {
        String fetched = System.getProperty("rc." + key);
        if (fetched != null) return fetched;
        String value = defaults.get(key);
        return value == null ? "" : value;
    }
}
