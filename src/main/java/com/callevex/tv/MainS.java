/*
 * Shows a searchable, filterable list of live TV, radio and on-demand channels read from cached
 * JSON, and starts playback or a report from it. Every filter input (tab, search text, quality,
 * category and country spinners) stores its choice in a field and then calls filterChannels, which
 * rebuilds the shared channel, category and country lists in place from the cached "channels"
 * array and notifies their adapters. The category and country spinners list the entries that pass
 * the status, search, type and quality tests, with an "All" entry at index 0, so spinner position
 * p maps to list index p - 1. Tapping a channel plays it, first asking which link to use when its
 * quality array holds more than one entry; a long press offers a favourite toggle or a report. A
 * broadcast receiver registered in onStart and removed in onStop refreshes the radio player UI, as
 * onResume does.
 */
package com.callevex.tv;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.callevex.tv.config.ConfigManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the item-selected listener of all three spinners; onItemSelected tells them apart
 * by the parent view's id.
 */
public class MainS extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Backing list of the channel RecyclerView. filterChannels clears and refills this same object
     * instead of assigning a new list, because this is the list ChannelAdapter was constructed
     * with.
     */
    private List<Channel> channels = new ArrayList<>();
    private ChannelAdapter channelAdapter;
    private RecyclerView channelList;
    private TabLayout tabLayout;

    private AdManager adManager;

    private ConfigManager configManager;

    /**
     * Distinct categories among the currently matching entries, in first-seen order. Index i here
     * belongs to index i + 1 of categoryNames, because categoryNames starts with the "All
     * (Category)" label.
     */
    private List<StreamItem> categories = new ArrayList<>();
    /**
     * Labels shown by the category spinner; the ArrayAdapter built in onCreate wraps this list, so
     * it is refilled in place and the adapter is then notified.
     */
    private List<String> categoryNames = new ArrayList<>();

    /**
     * Same pairing as categories: countries.get(i) belongs to countryNames.get(i + 1), after the
     * "All (Country)" label.
     */
    private List<Country2> countries = new ArrayList<>();
    private List<String> countryNames = new ArrayList<>();

    /**
     * Last text from the SearchView. It is reused by every refilter triggered from the tabs and
     * spinners, so changing a spinner keeps the search.
     */
    private String searchQuery = "";
    /**
     * Type code that an entry's "type" must equal: "t" for live TV, "r" for radio, "v" for video
     * on demand, set by the tab listener. It starts on "t", matching the first tab.
     */
    private String channelType = "t";
    /**
     * Substring that an entry's "tag" must contain; empty means no quality filtering.
     */
    private String qualityFilter = "";
    private ArrayAdapter<String> qualityAdapter;
    private ArrayAdapter<String> categoryAdapter;
    private ArrayAdapter<String> countryAdapter;

    /**
     * Selected cat_id, or -1 for all categories. countryId below works the same way for cou_id.
     */
    private int categoryId = -1;
    private int countryId = -1;
    /**
     * Kept so that the anonymous listener classes below can reach the activity; inside them, this
     * would refer to the listener itself.
     */
    private Activity activity = this;
    private String tabLabel;

    /**
     * Created anew in each onStart and unregistered in onStop.
     */
    private UpdateReceiver updateReceiver;

    /**
     * Back navigation finishes with the fade animation pair instead of the default transition.
     */
    @Override
    public void onBackPressed(){
        super.onBackPressed();
        overridePendingTransition(R.anim.fadeout2, R.anim.fadein2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // PlayerPrefs.applyTheme runs before setContentView.
        PlayerPrefs.applyTheme(this);
        // App setup and the config manager come before the layout. configManager must exist before
        // any playback, report or radio update call below passes it on.
        AppSetup.init();
        configManager = new ConfigManager(this);
        setContentView(R.layout.activity_main_s);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar shows no title, only the up arrow. Its click goes back with the same fade
        // animation pair.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> {
            onBackPressed();
            overridePendingTransition(R.anim.fadeout2, R.anim.fadein2);
        });
        // A single ad manager is created here, shown as a banner and then passed to every playback
        // call.
        adManager = new AdManager(this);

        adManager.showBanner((RelativeLayout) findViewById(R.id.meView));

        channelList = findViewById(R.id.channel);
        channelAdapter = new ChannelAdapter(this, channels);
        channelList.setAdapter(channelAdapter);
        // This first pass runs before the spinner adapters are created. categoryAdapter is still
        // null, so filterChannels skips its spinner sync step and only fills the channel list.
        filterChannels(searchQuery);
        tabLayout = findViewById(R.id.tabLayout);
        // Tab order matters: onTabSelected maps positions 0, 1 and 2 to the type codes "t", "r"
        // and "v".
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setIcon(R.drawable.ic_tab_live_tv);
        tab.setText("LIVE TV");
        tabLayout.addTab(tab);

        TabLayout.Tab tab2 = tabLayout.newTab();
        tab2.setIcon(R.drawable.ic_tab_radio);
        tab2.setText("LIVE RADIO");
        tabLayout.addTab(tab2);

        TabLayout.Tab tab3 = tabLayout.newTab();
        tab3.setIcon(R.drawable.ic_tab_video_library);
        tab3.setText("Video on Demand");
        tabLayout.addTab(tab3);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        channelType = "t";
                        tabLabel = "~TV";
                        break;
                    case 1:
                        channelType = "r";
                        tabLabel = "~RADIO";
                        break;
                    case 2:
                        channelType = "v";
                        tabLabel = "~VOD";
                        break;
                }
                // Changing the tab refilters at once with the current search text. The quality
                // selection is kept, and so are the category and country where the tab offers them.
                filterChannels(searchQuery);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Quality spinner. onItemSelected maps positions 0 to 3 to "", "low", "mid" and "high", so
        // the order of the labels below must stay in step with that switch.
        Spinner spinnerQ = findViewById(R.id.spinnerQ);
        spinnerQ.setOnItemSelectedListener(this);
        List<String> spinnerArrayQ = new ArrayList<String>();
        spinnerArrayQ.add("All (Quality)");
        spinnerArrayQ.add("Low");
        spinnerArrayQ.add("Medium");
        spinnerArrayQ.add("High");
        qualityAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerArrayQ);
        qualityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerQ.setAdapter(qualityAdapter);

        Spinner spinnerCat = findViewById(R.id.spinnerCat);
        spinnerCat.setOnItemSelectedListener(this);
        // The category and country adapters wrap the live name lists, which are empty here;
        // filterChannels fills them and calls notifyDataSetChanged.
        categoryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categoryNames);
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCat.setAdapter(categoryAdapter);

        Spinner spinnerCou = findViewById(R.id.spinnerCou);
        spinnerCou.setOnItemSelectedListener(this);
        countryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, countryNames);
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCou.setAdapter(countryAdapter);

    }

    /**
     * Expands the SearchView at once and stretches it across the toolbar. Each keystroke and each
     * submit stores the text in searchQuery and refilters, so the list follows typing live.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.s, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.onActionViewExpanded();
        searchView.setMaxWidth(Integer.MAX_VALUE);

        searchView.setQueryHint("Search");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchQuery = query;
                filterChannels(query);
                // Returning false on submit leaves the SearchView's default submit handling in
                // place, while the change handler returns true because it has handled the text
                // itself.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                searchQuery = newText;
                filterChannels(newText);
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Spinner positions are one higher than the backing list indexes because index 0 is the "All"
     * entry. Example: with categoryNames ["All (Category)", "News", "Sports"], position 2 reads
     * categories.get(1) and stores its cat_id, while position 0 stores -1.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long rowId) {

        if(parent.getId() == R.id.spinnerCat) {
            if(position == 0) {
                categoryId = -1;
            } else if (position > 0) {
                categoryId = categories.get(position-1).getCategoryId();
            }
            filterChannels(searchQuery);
        } else if(parent.getId() == R.id.spinnerCou) {
            if(position == 0) {
                countryId = -1;
            } else if (position > 0) {
                // Country positions use the same offset and store the entry's cou_id.
                countryId = countries.get(position-1).getId();
            }
            filterChannels(searchQuery);
        } else if(parent.getId() == R.id.spinnerQ) {
            // "Medium" maps to "mid", the substring matched against each entry's tag. A position
            // outside 0 to 3 keeps the old filter.
            switch(position) {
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
            filterChannels(searchQuery);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * On each return to the foreground this checks for an update, shows any pending message and
     * brings the radio player UI up to date.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppDialogs.checkForUpdate(this);
        AppDialogs.showPendingMessage(this);
        Utils.updateRadioPlayer(activity, configManager, null);
    }

    /**
     * onStart and onStop must stay paired. A new receiver is registered here each time and onStop
     * unregisters that same instance; Android throws IllegalArgumentException when asked to
     * unregister a receiver that is not registered.
     */
    @Override
    public void onStart() {
        super.onStart();
        updateReceiver = new UpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(My2.broadcastAction);
        registerReceiver(updateReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(updateReceiver);
    }

    /**
     * An inner (non-static) class, so onReceive can read the activity's activity and configManager
     * fields.
     */
    private class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each My2.broadcastAction broadcast refreshes the radio player UI using this
            // activity's context and config manager.
            Utils.updateRadioPlayer(activity, configManager, null);
        }
    }

    /**
     * Rebuilds channels, categories and countries from the cached "channels" JSON array. An entry
     * is kept only when its status, title-or-description search, type, quality tag, category and
     * country all pass. The category and country lists are collected before the category and
     * country tests run, so they offer every option for the current search, tab and quality, not
     * only those left after the spinner choices.
     */
    private void filterChannels(String query) {
        // Only entries whose "status" equals this value are listed. The exact query "HDX" switches
        // it to "hide", so that search lists the entries with status "hide" instead of the usual
        // ones.
        String status = "yes";
        if (query.equals("HDX")) status = "hide";
        // Each refilter jumps back to the top and sets the grid layout animation for the rebuilt
        // rows.
        channelList.setHasFixedSize(true);
        channelList.scrollToPosition(0);
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.grid_layout_animation);
        channelList.setLayoutAnimation(controller);
        // All three lists are emptied first and refilled in place. Each name list gets its "All"
        // label back at index 0, which keeps the position offset that onItemSelected relies on.
        channels.clear();

        categories.clear();
        categoryNames.clear();
        categoryNames.add("All (Category)");

        countries.clear();
        countryNames.clear();
        countryNames.add("All (Country)");

        try {
            // A missing key or wrong value type makes a get call throw JSONException. The catch
            // below only logs it, so the loop stops at that entry, the entries already added stay,
            // and the spinner sync and adapter notify are skipped.
            JSONArray jsonArray = PlayerPrefs.getCachedData(this).getJSONArray("channels");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                // tag is read for every entry, so an entry without "tag" throws even when no
                // quality filter is set.
                String tag = obj.getString("tag");
                // Title and description are both lowercased and searched, and either match is
                // enough; an empty query matches every entry. Example: the query "News" matches
                // the title "World news" after lowercasing.
                if (obj.getString("status").equals(status) && (obj.getString("title").toLowerCase().contains(query.toLowerCase()) | obj.getString("des").toLowerCase().contains(query.toLowerCase())) && obj.getString("type").equals(channelType)) {

                    // With no quality filter, every entry that passed the test above is used;
                    // otherwise only entries whose tag contains the filter key. Both branches then
                    // do the same work.
                    if (qualityFilter.equals("")) {

                        // These holders only carry cat_id, cou_id and their titles for the
                        // duplicate checks; their other fields are left empty or zero.
                        StreamItem item = new StreamItem(0, obj.getInt("cat_id"), obj.getString("cat_title"), "", "");
                        Country2 country = new Country2(0, obj.getInt("cou_id"), obj.getString("cou_title"), "", 0);

                        // Duplicates are found by id, so the first entry seen with a given id
                        // decides the label in the spinner.
                        if (!containsCategory(categories, item)) {
                            categories.add(item);
                            categoryNames.add(obj.getString("cat_title"));
                        }
                        if (!containsCountry(countries, country)) {
                            countries.add(country);
                            countryNames.add(obj.getString("cou_title"));
                        }

                        // Category and country tests: -1 lets every entry through, and any other
                        // value needs an exact id match. Example: categoryId 4 with countryId -1
                        // keeps only entries with cat_id 4, from any country.
                        if (categoryId == -1) {
                            if (countryId == -1) {
                                // optString lets "pl" be absent, in which case it gives an empty
                                // string; every other field here is required and throws when
                                // missing.
                                channels.add(new Channel(obj.getInt("id"), obj.getInt("cat_id"), obj.getInt("cou_id"),
                                        obj.getString("title"), obj.getString("cat_title"), obj.getString("cou_title"),
                                        obj.getString("quality"), obj.getString("type"), obj.getString("status"),
                                        obj.getString("logo"), obj.getInt("views"), obj.optString("pl")));
                            } else if (obj.getInt("cou_id") == countryId) {
                                channels.add(new Channel(obj.getInt("id"), obj.getInt("cat_id"), obj.getInt("cou_id"),
                                        obj.getString("title"), obj.getString("cat_title"), obj.getString("cou_title"),
                                        obj.getString("quality"), obj.getString("type"), obj.getString("status"),
                                        obj.getString("logo"), obj.getInt("views"), obj.optString("pl")));
                            }
                        } else if (obj.getInt("cat_id") == categoryId) {
                            if (countryId == -1) {
                                channels.add(new Channel(obj.getInt("id"), obj.getInt("cat_id"), obj.getInt("cou_id"),
                                        obj.getString("title"), obj.getString("cat_title"), obj.getString("cou_title"),
                                        obj.getString("quality"), obj.getString("type"), obj.getString("status"),
                                        obj.getString("logo"), obj.getInt("views"), obj.optString("pl")));
                            } else if (obj.getInt("cou_id") == countryId) {
                                channels.add(new Channel(obj.getInt("id"), obj.getInt("cat_id"), obj.getInt("cou_id"),
                                        obj.getString("title"), obj.getString("cat_title"), obj.getString("cou_title"),
                                        obj.getString("quality"), obj.getString("type"), obj.getString("status"),
                                        obj.getString("logo"), obj.getInt("views"), obj.optString("pl")));
                            }
                        }

                    } else if(tag.contains(qualityFilter)){

                        // Same collection and filtering as in the branch above, reached only when
                        // the tag contains qualityFilter; for example, a tag containing "high"
                        // passes the High choice.
                        StreamItem item = new StreamItem(0, obj.getInt("cat_id"), obj.getString("cat_title"), "", "");
                        Country2 country = new Country2(0, obj.getInt("cou_id"), obj.getString("cou_title"), "", 0);

                        if(!containsCategory(categories, item)) {
                            categories.add(item);
                            categoryNames.add(obj.getString("cat_title"));
                        }
                        if(!containsCountry(countries, country)) {
                            countries.add(country);
                            countryNames.add(obj.getString("cou_title"));
                        }

                        if (categoryId == -1) {
                            if (countryId == -1) {
                                channels.add(new Channel(obj.getInt("id"), obj.getInt("cat_id"), obj.getInt("cou_id"),
                                        obj.getString("title"), obj.getString("cat_title"), obj.getString("cou_title"),
                                        obj.getString("quality"), obj.getString("type"), obj.getString("status"),
                                        obj.getString("logo"), obj.getInt("views"), obj.optString("pl")));
                            } else if (obj.getInt("cou_id") == countryId) {
                                channels.add(new Channel(obj.getInt("id"), obj.getInt("cat_id"), obj.getInt("cou_id"),
                                        obj.getString("title"), obj.getString("cat_title"), obj.getString("cou_title"),
                                        obj.getString("quality"), obj.getString("type"), obj.getString("status"),
                                        obj.getString("logo"), obj.getInt("views"), obj.optString("pl")));
                            }
                        } else if (obj.getInt("cat_id") == categoryId) {
                            if (countryId == -1) {
                                channels.add(new Channel(obj.getInt("id"), obj.getInt("cat_id"), obj.getInt("cou_id"),
                                        obj.getString("title"), obj.getString("cat_title"), obj.getString("cou_title"),
                                        obj.getString("quality"), obj.getString("type"), obj.getString("status"),
                                        obj.getString("logo"), obj.getInt("views"), obj.optString("pl")));
                            } else if (obj.getInt("cou_id") == countryId) {
                                channels.add(new Channel(obj.getInt("id"), obj.getInt("cat_id"), obj.getInt("cou_id"),
                                        obj.getString("title"), obj.getString("cat_title"), obj.getString("cou_title"),
                                        obj.getString("quality"), obj.getString("type"), obj.getString("status"),
                                        obj.getString("logo"), obj.getInt("views"), obj.optString("pl")));
                            }
                        }
                    }
                }
            }

            // The spinners are told of the new names and kept on the chosen category and country,
            // or put back on "All" once the search, tab or quality leaves that one out.
            if (categoryAdapter != null) {
                // Finds the spinner positions of the current choices: 1 + the index in the rebuilt
                // list, or 0 when the id is -1 or no longer present.
                int category = 0, country = 0;
                for (int i = 0; i < categories.size(); i++) {
                    if (categories.get(i).getCategoryId() == categoryId) category = i + 1;
                }
                for (int i = 0; i < countries.size(); i++) {
                    if (countries.get(i).getId() == countryId) country = i + 1;
                }
                categoryAdapter.notifyDataSetChanged();
                countryAdapter.notifyDataSetChanged();
                Spinner spinnerCat = findViewById(R.id.spinnerCat), spinnerCou = findViewById(R.id.spinnerCou);
                // setSelection is called only when the position differs. A selection change
                // reaches onItemSelected, which refilters once more with the same ids.
                if (spinnerCat.getSelectedItemPosition() != category) spinnerCat.setSelection(category);
                if (spinnerCou.getSelectedItemPosition() != country) spinnerCou.setSelection(country);
                // If a chosen category or country dropped out of the rebuilt list, its id is reset
                // to -1 and the method reruns. The rerun cannot repeat, because the category and
                // country lists do not depend on those two ids, so the second pass finds each id
                // either at -1 or present. Example: country 7 is chosen, then a search matches no
                // entry from country 7; countryId becomes -1 and the matches from every country
                // are listed.
                if ((category == 0 && categoryId != -1) || (country == 0 && countryId != -1)) {
                    if (category == 0) categoryId = -1;
                    if (country == 0) countryId = -1;
                    // The early return skips the notify and listener setup here because the nested
                    // call does both.
                    filterChannels(query);
                    return;
                }
            }

            // Tells the RecyclerView that the refilled channel list changed.
            channelAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The long-click and click listeners are set again on every call to filterChannels.
        channelAdapter.setLongClickListener(new ChannelAdapter.ChannelLongClickListener() {
            @Override
            public void onItemLongClick(View view, Channel channel, int position) {

                if (channel != null) {

                    // Item 0's label comes from Favorites for this channel and toggles it; item 1
                    // opens the report dialog.
                    final CharSequence[] items = {Favorites.getFavoriteLabel(activity, channel), "Report"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(channel.getTitle()).setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichView) {
                            switch (whichView) {

                                case 0:
                                    Favorites.toggleFavorite(activity, channel);
                                    channelAdapter.notifyDataSetChanged();
                                    break;

                                case 1:
                                    LayoutInflater inflater = LayoutInflater.from(activity);
                                    View dialogBoxView = inflater.inflate(R.layout.input_dialog_box, null);
                                    TextView dialogTitle = dialogBoxView.findViewById(R.id.dialogTitle);
                                    dialogTitle.setText(String.format("Report to \"%s\"", channel.getTitle()));
                                    TextView dialogTextSp = dialogBoxView.findViewById(R.id.dialogTextSp);

                                    Spinner spinner = dialogBoxView.findViewById(R.id.spinner);

                                    ArrayList<String> list = new ArrayList<>();

                                    try {
                                        // The channel's quality field holds a JSON array of link
                                        // labels. A parse error is logged and leaves the list
                                        // empty, so the report is then sent with an empty quality.
                                        JSONArray array = new JSONArray(channel.getQuality());
                                        for (int x = 0; x < array.length(); x++) {
                                            list.add((String) array.get(x));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // The quality spinner is shown only when there is more than
                                    // one choice. With a single choice the send handler uses
                                    // list.get(0) directly, and with none it sends no quality.
                                    if (list.size() > 1) {
                                        dialogTextSp.setVisibility(View.VISIBLE);
                                        spinner.setVisibility(View.VISIBLE);
                                        String[] listAry = new String[list.size()];
                                        listAry = list.toArray(listAry);
                                        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, listAry);
                                        spinner.setAdapter(spinnerArrayAdapter);
                                    }

                                    // The report dialog is not cancelable by back press or outside
                                    // touch; only Send or Cancel closes it.
                                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                                    dialogBuilder.setView(dialogBoxView);
                                    final EditText text = dialogBoxView.findViewById(R.id.InputDialog);

                                    dialogBuilder
                                            .setCancelable(false)
                                            .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {

                                                    String message = text.getText().toString();
                                                    String messageText;
                                                    String quality;
                                                    try {
                                                        // The message, channel title and quality are each
                                                        // URL-encoded as UTF-8 before being joined into the
                                                        // form-style parameter string, while user_id and
                                                        // ch_id are added as they are. Example: the message
                                                        // "no sound" becomes "no+sound".
                                                        messageText = URLEncoder.encode(message, "utf-8");
                                                        // When the spinner is shown, its selected position
                                                        // indexes list directly, because the spinner adapter
                                                        // was built from the same strings in the same order.
                                                        if (list.size() > 1) {
                                                            quality = list.get(spinner.getSelectedItemPosition());
                                                        } else {
                                                            quality = list.isEmpty() ? "" : list.get(0);
                                                        }
                                                        // The report is sent only when Utils reports a
                                                        // connection without a VPN; otherwise a
                                                        // no-connection toast is shown and nothing is sent.
                                                        if (Utils.isConnectedWithoutVpn(activity)) {
                                                            String parameters = "user_id=" + PlayerPrefs.getUserId(activity)
                                                                    + "&ch_id=" + channel.getId()
                                                                    + "&ch_title=" + URLEncoder.encode(channel.getTitle(), "utf-8")
                                                                    + "&quality=" + URLEncoder.encode(quality, "utf-8")
                                                                    + "&message=" + messageText;
                                                            Utils.requestMessage(activity, configManager, parameters);
                                                        } else {
                                                            Toast.makeText(activity, getResources().getString(R.string.no_conn), Toast.LENGTH_SHORT).show();
                                                        }
                                                    } catch (UnsupportedEncodingException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });

                                    AlertDialog alertDialog = dialogBuilder.create();
                                    alertDialog.show();
                                    break;
                            }
                        }
                    });
                    // Cancel only closes the menu dialog.
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        });

        // Tap handler: it refreshes the background state, then plays the channel when connected
        // without a VPN, asking for a link first when there are several; otherwise it shows a
        // no-connection toast.
        channelAdapter.setClickListener(new ChannelAdapter.ChannelClickListener() {
            @Override
            public void onItemClick(View view, Channel channel, int position) {

                if (channel != null) {

                    // This runs before the connectivity check, so it happens on every tap on a
                    // channel, even without a connection.
                    Utils.refreshBackgroundState(activity);

                    final boolean connectedWithoutVpn = Utils.isConnectedWithoutVpn(activity);

                    if (connectedWithoutVpn) {
                        try {
                            // Parses the quality JSON array to count the channel's links. A parse
                            // error is logged and nothing is played.
                            final JSONArray array = new JSONArray(channel.getQuality());

                            // With more than one link, the chosen row index which is passed on as
                            // the link index, so the row order must follow the array order.
                            if (array.length() > 1) {
                                ArrayList<String> list = new ArrayList<>();
                                for (int x = 0; x < array.length(); x++) {
                                    list.add((String) array.get(x));
                                }

                                String[] listAry = new String[list.size()];
                                listAry = list.toArray(listAry);

                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setTitle("Multiple Link Available");
                                builder.setItems(listAry, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Types "t" and "v" take the video player path and "r"
                                        // takes radio playback; any other type does nothing.
                                        switch (channel.getType()) {
                                            case "t":
                                            case "v":
                                                // The last argument is 0 here and in the single-link
                                                // case below.
                                                Utils.resolvePlayerAndPlay(activity, adManager, configManager, channel, which, 0);

                                                break;

                                            case "r":
                                                // Hide the keyboard if visible
                                                final View view = activity.getCurrentFocus();
                                                if (view != null) {
                                                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                                }

                                                Utils.startRadioPlayback(activity, adManager, configManager, channel, which);
                                                break;

                                        }

                                    }
                                });
                                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // User cancelled the dialog
                                    }
                                });
                                builder.create().show();

                            } else {

                                // Single link: play it directly
                                switch (channel.getType()) {
                                    case "t":
                                    case "v":
                                        // Link index 0: with one array entry it is that link, and
                                        // an empty array also ends up here.
                                        Utils.resolvePlayerAndPlay(activity, adManager, configManager, channel, 0, 0);
                                        break;

                                    case "r":
                                        // hideSoftInputFromWindow needs the focused view's window
                                        // token, so the keyboard step is skipped when no view has
                                        // focus.
                                        final View currentFocus = activity.getCurrentFocus();
                                        if (currentFocus != null) {
                                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                                        }
                                        Utils.startRadioPlayback(activity, adManager, configManager, channel, 0);
                                        break;
                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(activity, getResources().getString(R.string.no_conn), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Linear scan that compares ids only and ignores titles, so each call costs one pass over the
     * list. Returns false for an empty list.
     */
    static boolean containsCountry(List<Country2> countryList, Country2 country) {
        boolean contains = false;

        for (int i = 0; i < countryList.size(); i++) {
            if (countryList.get(i).getId() == country.getId()) {
                contains = true;
                break;
            }
        }

        return contains;
    }

    /**
     * Categories are compared by their cat_id.
     * Titles are ignored, so two entries with the same cat_id but different cat_title show only
     * the first title.
     */
    static boolean containsCategory(List<StreamItem> categoryList, StreamItem category) {
        // Returns false for an empty categoryList, so the first category that filterChannels sees
        // is always added.
        boolean contains = false;

        for (int i = 0; i < categoryList.size(); i++) {
            if (categoryList.get(i).getCategoryId() == category.getCategoryId()) {
                contains = true;
                break;
            }
        }

        return contains;
    }

}
