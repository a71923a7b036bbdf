/*
 * Builds the home screen from the cached server data. Each tab switch calls showType, which turns
 * the JSON into rows with buildRows and hands them to a new HomeSectionAdapter. AppSetup.init runs
 * before any request, and the banner, the rewarded ad, the uninstall dialog and the menu's dialogs
 * and screens hang off this activity. Between onStart and onStop a receiver listens for
 * My2.broadcastAction and refreshes the radio bar, which onResume also refreshes.
 */
package com.callevex.tv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callevex.tv.config.ConfigManager;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The home screen: three tabs (TV, radio, video on demand), each listing the rows that the data's
 * "home" array names for that type.
 */
public class Main extends AppCompatActivity {
    /**
     * Type codes indexed by tab position: tab 0 lists "t", tab 1 "r" and tab 2 "v". The order must
     * match the addTab calls in onCreate.
     */
    private static final String[] TYPES = {"t", "r", "v"};
    private RecyclerView homeList;
    private ConfigManager configManager;
    private AdManager adManager;
    private RefreshReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView, so the layout is inflated after the theme is set.
        PlayerPrefs.applyTheme(this);
        AppSetup.init();
        configManager = new ConfigManager(this);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        adManager = new AdManager(this);
        adManager.showBanner((RelativeLayout) findViewById(R.id.meView));
        homeList = findViewById(R.id.home);
        homeList.setLayoutManager(new LinearLayoutManager(this));

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.ic_tab_live_tv).setText("LIVE TV"));
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.ic_tab_radio).setText("LIVE RADIO"));
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.ic_tab_video_library).setText("Video on Demand"));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showType(TYPES[tab.getPosition()]);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The listener is added after the first tab is already selected, so the TV rows are loaded
        // here directly.
        showType("t");
        AppDialogs.showUninstallDialog(this);
        adManager.showRewarded();
    }

    /**
     * A JSON error leaves rows as the empty list, so the tab shows nothing rather than crashing.
     */
    private void showType(String type) {
        ArrayList<Country> rows = new ArrayList<>();
        try {
            rows = buildRows(PlayerPrefs.getCachedData(this), type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A fresh adapter replaces the old one on every tab switch.
        homeList.setAdapter(new HomeSectionAdapter(this, rows, type));
    }

    /**
     * The home rows of one type, in the order of the data's "home" array; a row with nothing in it
     * is left out.
     */
    static ArrayList<Country> buildRows(JSONObject data, String type) throws JSONException {
        ArrayList<Country> rows = new ArrayList<>();
        // A missing "home" array yields an empty list. A missing key read by getJSONArray, getInt
        // or getString throws JSONException, and the caller then keeps its empty list.
        JSONArray home = data.optJSONArray("home");
        for (int i = 0; home != null && i < home.length(); i++) {
            JSONObject entry = home.getJSONObject(i);
            // "type" is required, while title and id fall back to "" and 0.
            int rowType = entry.getInt("type");
            Country row = new Country();
            row.setName(entry.optString("title"));
            row.setViewType(rowType);
            row.setId(entry.optInt("id"));
            int size;
            // A news row holds no items: it counts as one when its title is non-empty and is
            // dropped when the title is blank.
            if (rowType == HomeSectionAdapter.TYPE_NEWS) {
                size = row.getName().isEmpty() ? 0 : 1;
            } else if (rowType == HomeSectionAdapter.TYPE_CATEGORY) {
                ArrayList<StreamItem> categories = new ArrayList<>();
                // Only categories whose "type" matches the tab are kept. Each StreamItem gets its
                // index among the kept ones, so positions run 0, 1, 2 even when other types sit
                // between them in the array.
                JSONArray array = data.getJSONArray("categories");
                for (int j = 0; j < array.length(); j++) {
                    JSONObject json = array.getJSONObject(j);
                    if (json.getString("type").equals(type)) {
                        categories.add(new StreamItem(categories.size(), json.getInt("id"), json.getString("title"),
                                json.optString("logo"), json.optString("color")));
                    }
                }
                row.setCategories(categories);
                size = categories.size();
            } else if (rowType == HomeSectionAdapter.TYPE_SECTION) {
                // Country rows ignore the tab type: every entry of "country" is listed, with its
                // array index as position and the series view type.
                ArrayList<Country2> countries = new ArrayList<>();
                JSONArray array = data.getJSONArray("country");
                for (int j = 0; j < array.length(); j++) {
                    JSONObject json = array.getJSONObject(j);
                    countries.add(new Country2(j, json.getInt("id"), json.getString("title"), json.optString("logo"), ContentAdapter.TYPE_SERIES));
                }
                row.setCountries(countries);
                size = countries.size();
            } else {
                // Any other row type is a channel row. A channel joins when its cou_id equals the
                // row's id, its type matches the tab and its status is "yes". Example: row id 4 on
                // tab "r" keeps {cou_id 4, type "r", status "yes"} and skips the same entry with
                // status "no".
                ArrayList<Channel> channels = new ArrayList<>();
                JSONArray array = data.getJSONArray("channels");
                for (int j = 0; j < array.length(); j++) {
                    JSONObject json = array.getJSONObject(j);
                    if (json.getInt("cou_id") == row.getId() && json.getString("type").equals(type) && json.getString("status").equals("yes")) {
                        channels.add(new Channel(json.getInt("id"), json.getInt("cat_id"), json.getInt("cou_id"),
                                json.getString("title"), json.getString("cat_title"), json.getString("cou_title"),
                                json.getString("quality"), json.getString("type"), json.getString("status"),
                                json.getString("logo"), json.getInt("views"), json.optString("pl")));
                    }
                }
                row.setChannels(channels);
                size = channels.size();
            }
            // Rows with no items are dropped, so a tab never shows an empty section.
            if (size > 0) rows.add(row);
        }
        return rows;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.search) {
            startActivity(new Intent(this, MainS.class));
        } else if (id == R.id.stream) {
            AppDialogs.showStreamInputDialog(this, adManager);
        } else if (id == R.id.recordings) {
            startActivity(new Intent(this, MainRC.class));
        } else if (id == R.id.report) {
            AppDialogs.showReportDialog(this);
        } else if (id == R.id.copyright) {
            AppDialogs.showCopyrightDialog(this);
        } else if (id == R.id.exit) {
            AppDialogs.showExitDialog(this);
        }
        // Every branch falls through to super, so items not handled here keep the default
        // handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the update check and the pending message are
        // reconsidered each time.
        AppDialogs.checkForUpdate(this);
        AppDialogs.showPendingMessage(this);
        Utils.updateRadioPlayer(this, configManager, null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new receiver is made on each start. onStop unregisters it, so broadcasts reach it only
        // between onStart and onStop.
        receiver = new RefreshReceiver();
        registerReceiver(receiver, new IntentFilter(My2.broadcastAction));
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(receiver);
    }

    /**
     * Refreshes the radio bar when My2 or MyService3 reports a change.
     */
    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Utils.updateRadioPlayer(Main.this, configManager, null);
        }
    }
}
