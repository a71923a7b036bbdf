/*
 * Shows the channels of one country, chosen on the launching screen, and filters them by channel
 * type, quality and category. Both lists are rebuilt from the cached JSON that PlayerPrefs holds.
 * loadCountries fills the country strip once, and loadChannels refilters the channel list whenever
 * the country, the quality spinner or the category spinner changes. countryId, qualityFilter and
 * categoryId are the shared filter state: the handlers set them and then call loadChannels, which
 * also rebuilds the category spinner names from the channels that pass the other filters.
 * loadCountries must run first because it creates channelAdapter, which loadChannels refreshes and
 * attaches listeners to.
 */
package com.callevex.tv;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callevex.tv.config.ConfigManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Countries extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    private RecyclerView channelView, countryView;
    ChannelAdapter channelAdapter;
    private ContentAdapter countryAdapter;
    /**
     * Channel type code taken from the "type" extra. Only records whose "type" field equals it are
     * listed, and the click handler plays types "t", "v" and "r".
     */
    private String channelType;
    private List<Channel> channels = new ArrayList<>();
    private List<Country2> countries = new ArrayList<>();
    /**
     * Distinct categories of the records that pass the country, type, status and quality tests, in
     * order of first appearance. This list stays parallel to categoryNames, shifted by one.
     */
    private List<StreamItem> categories = new ArrayList<>();
    /**
     * Spinner labels: index 0 is always "All (Category)" and index i+1 names categories[i].
     * onItemSelected relies on this to map a position back to a category.
     */
    private List<String> categoryNames = new ArrayList<>();
    private TextView emptyView;
    ConfigManager configManager;
    private RefreshReceiver refreshReceiver;
    private AdManager adManager;
    Activity activity = this;
    /**
     * Empty means no quality filter. Otherwise it holds "low", "mid" or "high", which is tested as
     * a substring of each record's tag.
     */
    private String qualityFilter = "";
    private Country country;
    private ArrayAdapter<String> qualitySpinnerAdapter, categorySpinnerAdapter;
    /**
     * categoryId -1 stands for all categories. countryId starts from the intent's Country and
     * changes on each country click.
     */
    private int categoryId = -1, countryId = 0;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fadeout2, R.anim.fadein2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSetup.init();
        configManager = new ConfigManager(this);
        // The launching intent must carry a Country under "EXTRA_OBJC"; without it the next line
        // fails on null.
        this.country = ((Country) getIntent().getSerializableExtra("EXTRA_OBJC"));
        this.countryId = this.country.getId();
        this.channelType = getIntent().getStringExtra("type");
        // The theme is applied before setContentView so that the inflated views pick it up.
        PlayerPrefs.applyTheme(this);
        setContentView(R.layout.activity_cetegories);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                overridePendingTransition(R.anim.fadeout2, R.anim.fadein2);
            }
        });
        adManager = new AdManager(this);
        adManager.showBanner((RelativeLayout) findViewById(R.id.meView));
        countryView = findViewById(R.id.category);
        channelView = findViewById(R.id.channel);
        emptyView = findViewById(R.id.tv_msg);
        // The order matters because loadCountries creates the channelAdapter that loadChannels
        // uses. During this first loadChannels call categorySpinnerAdapter is still null, so the
        // spinner sync block is skipped and only the names list is filled.
        loadCountries();
        loadChannels();
        // Marks the launching country in the strip, passing the country id just as the click
        // handler does.
        countryAdapter.setSelectedPosition(countryId);
        Spinner spinnerQ = findViewById(R.id.spinnerQ);
        spinnerQ.setOnItemSelectedListener(this);
        // Quality Filter spinner
        List<String> quality_filter = new ArrayList<>();
        quality_filter.add("All (Quality)");
        quality_filter.add("Low");
        quality_filter.add("Medium");
        quality_filter.add("High");
        // The labels follow the order that onItemSelected's switch expects: position 1 maps to
        // "low", 2 to "mid" and 3 to "high".
        qualitySpinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, quality_filter);
        qualitySpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerQ.setAdapter(qualitySpinnerAdapter);
        Spinner spinnerC = findViewById(R.id.spinnerC);
        spinnerC.setOnItemSelectedListener(this);
        // The adapter wraps categoryNames itself, so loadChannels can refill that list and call
        // notifyDataSetChanged instead of building a new adapter.
        categorySpinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, categoryNames);
        categorySpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerC.setAdapter(categorySpinnerAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // One listener serves both spinners, which are told apart by view id.
        Spinner spinner = (Spinner) parent;
        if (spinner.getId() == (R.id.spinnerC)) {
            // Position 0 is "All (Category)", and a later position p is categories[p-1]; for
            // example, position 2 picks the second collected category.
            if (position == 0) {
                categoryId = -1;
            } else if (position > 0) {
                categoryId = categories.get(position - 1).getCategoryId();
            }
            loadChannels();
        } else if (spinner.getId() == (R.id.spinnerQ)) {
            // Position 0 clears the filter. Positions outside 0..3 leave qualityFilter unchanged,
            // but the list still reloads.
            switch (position) {
                case 0:
                    qualityFilter = "";
                    break;
                case 1:
                    qualityFilter = "low";
                    break;
                case 2:
                    qualityFilter = "mid";
                    break;
                case 3:
                    qualityFilter = "high";
                    break;
            }
            loadChannels();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Both cases fall through to super, and its return value is what this method returns.
        switch (id) {
            case R.id.exit:
                AppDialogs.showExitDialog(this);
                break;
            case R.id.search:
                startActivity(new Intent(this, MainS.class));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppDialogs.checkForUpdate(this);
        AppDialogs.showPendingMessage(this);
        // RefreshReceiver makes the same call on each broadcast while the activity is started.
        Utils.updateRadioPlayer(activity, configManager, null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new receiver is made on every start, and onStop unregisters that same instance, so the
        // two calls must stay paired.
        refreshReceiver = new RefreshReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(My2.broadcastAction);
        registerReceiver(refreshReceiver, intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(refreshReceiver);
    }

    /**
     * Only receives My2.broadcastAction between onStart and onStop, and answers it with the same
     * Utils.updateRadioPlayer call that onResume makes.
     */
    private class RefreshReceiver extends BroadcastReceiver {
        RefreshReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Utils.updateRadioPlayer(activity, configManager, null);
        }
    }

    /**
     * Sets up both RecyclerViews, fills countries from the cached "country" array and installs the
     * country click handler. Any JSONException, such as a missing "id" or "title", ends the loop
     * early and skips the adapter refresh, leaving only the entries read so far.
     */
    private void loadCountries() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        int orientation = getResources().getConfiguration().orientation;
        // Portrait lays the country row out horizontally; landscape uses a vertical list.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        } else {
            linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        }
        countryAdapter = new ContentAdapter(this, countries);
        countryView.setLayoutManager(linearLayoutManager);
        // channelAdapter is created here, not in loadChannels, and keeps the channels list;
        // loadChannels only clears and refills that list.
        channelAdapter = new ChannelAdapter(this, channels);
        channelView.setAdapter(channelAdapter);
        countryView.setHasFixedSize(true);
        countryView.setAdapter(countryAdapter);
        countries.clear();
        try {
            JSONArray jsonArray = PlayerPrefs.getCachedData(this).getJSONArray("country");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                int id = jsonObj.getInt("id");
                if (id == countryId) {
                    // Scrolls the strip to the launching country's row index i; if no entry has
                    // that id, no scroll happens.
                    countryView.scrollToPosition(i);
                }
                // optString gives an empty logo instead of an error when "logo" is missing.
                countries.add(new Country2(i, id, jsonObj.getString("title"), jsonObj.optString("logo"), ContentAdapter.TYPE_SERIES));
            }
            countryAdapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A click switches the country but keeps categoryId and qualityFilter. If the new country
        // has no channel in that category, loadChannels resets the filter to all.
        countryAdapter.setClickListener((view, item, position) -> {
            Country2 country1 = countries.get(position);
            if (country1 != null) {
                countryAdapter.setSelectedPosition(country1.getId());
                countryId = country1.getId();
                loadChannels();// Load channels on country click
                channelAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Rebuilds channels, categories and categoryNames from the cached "channels" array in one
     * pass. A record counts toward categories when its cou_id equals countryId, its type equals
     * channelType, its status is "yes" and, if a quality filter is set, its tag contains
     * qualityFilter. It is also listed as a channel when categoryId is -1 or equals its cat_id. So
     * the spinner offers every category of the current country and quality, not only the selected
     * one.
     */
    private void loadChannels() {
        channelView.setHasFixedSize(true);
        // Each reload starts at the top of the list and replays the layout animation.
        channelView.scrollToPosition(0);
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(
                this, R.anim.grid_layout_animation);
        channelView.setLayoutAnimation(animation);
        // All three lists are cleared before parsing, so a JSONException midway leaves them partly
        // filled.
        channels.clear();
        categories.clear();
        categoryNames.clear();
        categoryNames.add("All (Category)");
        try {
            JSONArray jsonArray = PlayerPrefs.getCachedData(this).getJSONArray("channels");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                // tag and cou_id are read for every record, so a record lacking either one throws
                // and stops the whole pass, even if the filters would have dropped it.
                String tag = jsonObj.getString("tag");
                int counId = jsonObj.getInt("cou_id");

                if (qualityFilter.equals("")) {
                    if (counId == countryId) {
                        if (jsonObj.getString("type").equals(channelType)) {
                            if (jsonObj.getString("status").equals("yes")) {
                                StreamItem category = new StreamItem(0, jsonObj.getInt("cat_id"), jsonObj.getString("cat_title"), "", "");
                                // Deduplicated by cat_id, so categories keep their first-seen
                                // order and title.
                                if (!containsCategory(categories, category)) {
                                    categories.add(category);
                                    categoryNames.add(jsonObj.getString("cat_title"));
                                }
                                if (categoryId == -1) {
                                    Channel channel = new Channel(jsonObj.getInt("id"),
                                            jsonObj.getInt("cat_id"),
                                            jsonObj.getInt("cou_id"),
                                            jsonObj.getString("title"),
                                            jsonObj.getString("cat_title"),
                                            jsonObj.getString("cou_title"),
                                            jsonObj.getString("quality"),
                                            jsonObj.getString("type"),
                                            jsonObj.getString("status"),
                                            jsonObj.getString("logo"),
                                            jsonObj.getInt("views"),
                                            jsonObj.optString("pl"));
                                    channels.add(channel);
                                } else if (jsonObj.getInt("cat_id") == categoryId) {
                                    Channel channel = new Channel(jsonObj.getInt("id"),
                                            jsonObj.getInt("cat_id"),
                                            jsonObj.getInt("cou_id"),
                                            jsonObj.getString("title"),
                                            jsonObj.getString("cat_title"),
                                            jsonObj.getString("cou_title"),
                                            jsonObj.getString("quality"),
                                            jsonObj.getString("type"),
                                            jsonObj.getString("status"),
                                            jsonObj.getString("logo"),
                                            jsonObj.getInt("views"),
                                            jsonObj.optString("pl"));
                                    channels.add(channel);
                                }
                            }
                        }
                    }
                } else {
                    if (counId == countryId) {
                        if (jsonObj.getString("type").equals(channelType)) {
                            // This is a substring test: filter "low" passes any tag that contains
                            // "low" anywhere.
                            if (tag.contains(qualityFilter)) {
                                if (jsonObj.getString("status").equals("yes")) {
                                    StreamItem category = new StreamItem(0, jsonObj.getInt("cat_id"), jsonObj.getString("cat_title"), "", "");
                                    if (!containsCategory(categories, category)) {
                                        categories.add(category);
                                        categoryNames.add(jsonObj.getString("cat_title"));
                                    }
                                    if (categoryId == -1) {
                                        Channel channel = new Channel(jsonObj.getInt("id"),
                                                jsonObj.getInt("cat_id"),
                                                jsonObj.getInt("cou_id"),
                                                jsonObj.getString("title"),
                                                jsonObj.getString("cat_title"),
                                                jsonObj.getString("cou_title"),
                                                jsonObj.getString("quality"),
                                                jsonObj.getString("type"),
                                                jsonObj.getString("status"),
                                                jsonObj.getString("logo"),
                                                jsonObj.getInt("views"),
                                                jsonObj.optString("pl"));
                                        channels.add(channel);
                                    } else if (jsonObj.getInt("cat_id") == categoryId) {
                                        Channel channel = new Channel(jsonObj.getInt("id"),
                                                jsonObj.getInt("cat_id"),
                                                jsonObj.getInt("cou_id"),
                                                jsonObj.getString("title"),
                                                jsonObj.getString("cat_title"),
                                                jsonObj.getString("cou_title"),
                                                jsonObj.getString("quality"),
                                                jsonObj.getString("type"),
                                                jsonObj.getString("status"),
                                                jsonObj.getString("logo"),
                                                jsonObj.getInt("views"),
                                                jsonObj.optString("pl"));
                                        channels.add(channel);
                                    }
                                }
                            }
                        }
                    }
                }

            }

            // The spinner is told of the new names and kept on the chosen category, or put back on
            // "All" once the country or quality leaves that category out.
            if (categorySpinnerAdapter != null) {
                // Finds the spinner position of categoryId, offset by one for the "All" entry. For
                // example, categories with cat_ids 5 and 9 and categoryId 9 give selected 2, while
                // a categoryId absent from the list leaves 0.
                int selected = 0;
                for (int i = 0; i < categories.size(); i++) {
                    if (categories.get(i).getCategoryId() == categoryId) selected = i + 1;
                }
                categorySpinnerAdapter.notifyDataSetChanged();
                Spinner spinner = findViewById(R.id.spinnerC);
                // Only moves the spinner when it shows another entry. The new selection is
                // reported to onItemSelected, which maps the position back to the same categoryId.
                if (spinner.getSelectedItemPosition() != selected) spinner.setSelection(selected);
                // The chosen category no longer appears, so the filter is cleared and the pass
                // repeated. The second call sees categoryId -1, so this branch cannot run again,
                // and the return skips the remaining steps, which that call has already done.
                if (selected == 0 && categoryId != -1) {
                    categoryId = -1;
                    loadChannels();
                    return;
                }
            }

            // The message view is shown only when no record passes the filters.
            if (channels.size() == 0)
                emptyView.setVisibility(View.VISIBLE);
            else
                emptyView.setVisibility(View.GONE);
            channelAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();

        }
        // The listeners are set again on every reload, and each one reads its channel from the
        // click arguments.
        channelAdapter.setLongClickListener((view, channel, position) -> {
            if (channel != null) {
                // The dialog lists the Favorites label for this channel, then "Report";
                // ChannelMenuListener handles the choice.
                CharSequence[] dialogList = {
                        Favorites.getFavoriteLabel(activity, channel),
                        "Report"
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(channel.getTitle())
                        .setItems(dialogList, new ChannelMenuListener(this, channel));
                builder.setNegativeButton("Cancel", new EmptyClickListener(this));
                AlertDialog dialog1 = builder.create();
                dialog1.show();
            }
        });
        channelAdapter.setClickListener(new ChannelAdapter.ChannelClickListener() {
            @Override
            public void onItemClick(View view, Channel channel, int position) {
                if (channel != null) {
                    Utils.refreshBackgroundState(activity);
                    // Playback is attempted only when Utils.isConnectedWithoutVpn returns true;
                    // otherwise the no_conn toast is shown.
                    boolean isOnline = Utils.isConnectedWithoutVpn(activity);
                    if (isOnline) {
                        JSONArray array;
                        try {
                            // The quality field holds a JSON array with one label per link. If it
                            // does not parse as an array, the exception is printed and nothing
                            // plays.
                            array = new JSONArray(channel.getQuality());
                            // With two or more links the user picks one, and its index (which) is
                            // passed as the link index. With one link or none, index 0 is used
                            // directly.
                            if (array.length() > 1
                            ) {
                                ArrayList<String> listdata = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    listdata.add((String) array.get(i));
                                }
                                CharSequence[] dialogList = listdata.toArray(new CharSequence[listdata.size()]);
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setTitle("Multiple Link Available");
                                builder.setItems(dialogList, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // "t" and "v" go to the same player routine, and any other
                                        // type does nothing.
                                        switch (channel.getType()) {
                                            case "t":
                                                Utils.resolvePlayerAndPlay(activity, adManager, configManager, channel, which, 0);
                                                break;
                                            case "v":
                                                Utils.resolvePlayerAndPlay(activity, adManager, configManager, channel, which, 0);
                                                break;
                                            case "r":
                                                Utils.startRadioPlayback(activity, adManager, configManager, channel, which);
                                                break;
                                        }
                                    }
                                });
                                builder.setNegativeButton("Cancel", (dialog, which) -> {
                                });
                                AlertDialog dialog = builder.create();
                                dialog.show();
                            } else {
                                switch (channel.getType()) {
                                    case "t":
                                        Utils.resolvePlayerAndPlay(activity, adManager, configManager, channel, 0, 0);
                                        break;
                                    case "v":
                                        Utils.resolvePlayerAndPlay(activity, adManager, configManager, channel, 0, 0);
                                        break;
                                    case "r":
                                        Utils.startRadioPlayback(activity, adManager, configManager, channel, 0);
                                        break;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else
                        Toast.makeText(activity, getResources().getString(R.string.no_conn), Toast.LENGTH_SHORT).show();

                }
            }
        });

    }


    /**
     * Matches on cat_id, so two items with the same id count as equal even if their names differ.
     */
    static boolean containsCategory(final List<StreamItem> list, final StreamItem obj) {

        boolean result = false;

        // A linear scan that stops at the first cat_id match; an empty list gives false.
        for (int i = 0; i < list.size(); i++) {

            if (list.get(i).getCategoryId() == obj.getCategoryId()) {
                result = true;
                break;
            }
        }
        return result;
    }
}
