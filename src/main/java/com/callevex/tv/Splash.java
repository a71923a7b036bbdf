/*
 * Decides at launch whether to fetch the data. A fresh cache opens Main at once. Otherwise, with a
 * connection, one GET goes to ConfigManager URL 1, and a reply that parses and holds a "data"
 * object is saved before Main opens. Every failure goes through fail, which shows the message and
 * still opens Main when an older cache exists. The splash therefore stays only when nothing is
 * cached.
 */
package com.callevex.tv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.callevex.tv.config.ConfigManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the server's data (key 1) when the cache is missing or expired, then opens Main. Without a
 * connection, or when the load fails, it says so and goes on only when an older cache exists.
 */
public class Splash extends AppCompatActivity {
    private TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlayerPrefs.applyTheme(this);
        setContentView(R.layout.activity_splash);
        DotsSpinner spinner = new DotsSpinner();
        ((ImageView) findViewById(R.id.spinner)).setImageDrawable(spinner);
        spinner.start();
        messageView = findViewById(R.id.tv_msg);
        // Runs before the request, so the request's cookies go to the process-wide cookie store.
        AppSetup.init();

        if (PlayerPrefs.hasCache(this) && !PlayerPrefs.isCacheExpired(this)) {
            openMain();
        } else if (!Utils.isConnectedWithoutVpn(this)) {
            fail(R.string.no_conn);
        } else {
            StringRequest request = new StringRequest(Request.Method.GET, new ConfigManager(this).getUrl(1), response -> {
                try {
                    // Parsed only to check its shape: a reply without a "data" object throws here,
                    // so it never replaces the cache.
                    new JSONObject(response).getJSONObject("data");
                    PlayerPrefs.saveCache(this, response);
                    openMain();
                } catch (JSONException e) {
                    e.printStackTrace();
                    fail(R.string.conn_error);
                }
            }, error -> fail(R.string.conn_error));
            request.setShouldCache(false);
            // 50-second first timeout and one retry before the error listener reports conn_error.
            request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
            AppSetup.newRequestQueue(this).add(request);
        }
    }

    private void fail(int message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
        // With no cache at all the splash stays on the message, and nothing retries.
        if (PlayerPrefs.hasCache(this)) {
            openMain();
        }
    }

    private void openMain() {
        startActivity(new Intent(this, Main.class));
        finish();
    }
}
