/*
 * Shows the categories of one type next to the channels of the selected category, and lets the
 * user play, favorite or report a channel. Everything is rebuilt from PlayerPrefs.getCachedData.
 * onCreate reads the passed category and type extras and builds the category list. Each later
 * change of category, country or quality sets a field and calls loadChannels again. loadChannels
 * clears and refills the lists handed to the adapters in place rather than replacing them, then
 * notifies the adapters.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen listing one type's categories and the channels of the selected category. The channels can
 * be narrowed by country and by quality, and each rebuild reads from the data returned by
 * PlayerPrefs.getCachedData.
 */
public class Categories extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Handed to channelAdapter as this same list object; loadChannels clears and refills it
     * instead of assigning a new list.
     */
    private List<Channel> channels = new ArrayList<>();
    /**
     * Holds only the categories whose "type" equals the type extra, numbered 0, 1, 2 in the order
     * they appear in the cached array.
     */
    private List<StreamItem> categories = new ArrayList<>();
    /**
     * Countries of the channels that pass the category, status and quality checks, kept unique by
     * id; index i here matches index i + 1 in countryNames.
     */
    private List<Country2> countries = new ArrayList<>();
    /**
     * Backing list of the country spinner's ArrayAdapter. After each loadChannels, entry 0 is "All
     * (Country)", followed by one title per entry of countries.
     */
    private List<String> countryNames = new ArrayList<>();
    private RecyclerView channelList, categoryList;
    private ConfigManager configManager;
    private TextView msgText;
    private RefreshReceiver receiver;
    private ChannelAdapter channelAdapter;
    private CategoryAdapter categoryAdapter;
    private ArrayAdapter<String> qualityAdapter, countryAdapter;
    /**
     * An empty qualityFilter means no quality filter; otherwise it is matched as a substring of
     * each channel's "tag". type is the intent extra that chooses which categories are listed.
     */
    private String qualityFilter = "", selectedTitle, type;
    /**
     * -1 for countryId means no country filter. categoryId is compared to each channel's "cat_id".
     */
    private int countryId = -1, categoryId = 0;
    private StreamItem selectedCategory;
    private AdManager adManager;
    /**
     * Kept so the anonymous listeners in loadChannels can pass the activity without writing
     * Categories.this.
     */
    private Activity activity = this;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Both spinners share this listener and are told apart by view id. The country position is
     * offset by one because countryNames begins with "All (Country)" while countries does not, so
     * position 3 reads countries.get(2). Quality positions 1 to 3 map to "low", "mid" and "high",
     * which loadChannels looks for inside each channel's tag. Either change reloads the channel
     * list at once.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Spinner spinner = (Spinner) parent;
        if (spinner.getId() == R.id.spinnerC) {
            if (position == 0) {
                countryId = -1;
            } else if (position > 0) {
                countryId = countries.get(position - 1).getId();
            }
            loadChannels();
        } else if (spinner.getId() == R.id.spinnerQ) {
            if (position == 0) {
                qualityFilter = "";
            } else if (position == 1) {
                qualityFilter = "low";
            } else if (position == 2) {
                qualityFilter = "mid";
            } else if (position == 3) {
                qualityFilter = "high";
            }
            loadChannels();
        }

    }

    /**
     * Linear search by id alone, so two countries with the same id but different titles count as
     * one and the first title seen is kept; an empty list gives false.
     */
    static boolean containsCountry(List<Country2> list, Country2 obj) {
        boolean result = false;
        for (int j = 0; j < list.size(); j++) {
            if (list.get(j).getId() == obj.getId()) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Exit opens the app's exit dialog and search opens MainS; every item, handled or not, is
     * still passed on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.exit) {
            AppDialogs.showExitDialog(this);
        } else if (id == R.id.search) {
            Intent intent = new Intent(this, MainS.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on every return to this screen, so the update check, pending message and radio player
     * update repeat each time, not only after onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppDialogs.checkForUpdate(this);
        AppDialogs.showPendingMessage(this);
        Utils.updateRadioPlayer(this, configManager, null);
    }

    /**
     * A new receiver is made and registered on each start, overwriting the field, and onStop
     * unregisters that same object; the two calls must stay paired across start and stop.
     */
    @Override
    public void onStart() {
        super.onStart();

        receiver = new RefreshReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(My2.broadcastAction);
        registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(receiver);
    }

    /**
     * Must run before loadChannels, because it creates channelAdapter, which loadChannels notifies
     * and sets listeners on. The category list runs across the screen in portrait and down it in
     * landscape. A JSONException while reading, such as a missing "categories" array, is printed
     * and keeps whatever was added before it.
     */
    private void setupCategories() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        } else {
            layoutManager.setOrientation(RecyclerView.VERTICAL);
        }

        categoryAdapter = new CategoryAdapter(this, categories);
        categoryList.setLayoutManager(layoutManager);

        channelAdapter = new ChannelAdapter(this, channels);
        channelList.setAdapter(channelAdapter);

        categoryList.setHasFixedSize(true);
        categoryList.setAdapter(categoryAdapter);

        //load category
        categories.clear();
        try {
            JSONObject object = PlayerPrefs.getCachedData(this);
            JSONArray catArray = object.getJSONArray("categories");
            // pos counts only the kept entries, so for types a, b, a the two a categories get
            // positions 0 and 1; onCreate scrolls the list by this position.
            int pos = -1;
            for (int i = 0; i < catArray.length(); i++) {
                JSONObject json = catArray.getJSONObject(i);
                if (json.getString("type").equals(type)) {
                    pos++;
                    categories.add(new StreamItem(pos, json.getInt("id"),
                            json.getString("title"),
                            json.optString("logo"), json.optString("color")));
                }
            }
            categoryAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        categoryAdapter.setClickListener(new CategoryAdapter.CategoryClickListener() {
            @Override
            public void onItemClick(View view, StreamItem streamItem, int position) {
                // The item is looked up by adapter position in categories. Its category id is
                // what gets passed on as categoryId.
                StreamItem category = categories.get(position);
                if (category != null) {
                    // The adapter is given the category id, as in onCreate, not the list position.
                    // The country filter is left as it was; if the new category has no matching
                    // channel from that country, loadChannels puts it back to all.
                    categoryAdapter.setSelectedPosition(category.getCategoryId());
                    categoryId = category.getCategoryId();
                    selectedTitle = "~" + category.getName();
                    loadChannels();
                    channelAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Rebuilds the channel list and the country spinner entries from the cached "channels" array.
     * A channel is kept when its "cat_id" equals categoryId, its "status" is "yes", its "tag"
     * contains qualityFilter when one is set, and its "cou_id" equals countryId unless that is -1.
     * Countries are gathered before the country check, so the spinner still lists every country
     * with matching channels while one is chosen. Listeners are set again on each call, replacing
     * the earlier ones.
     */
    private void loadChannels() {
        channelList.setHasFixedSize(true);
        // Jumps back to the first channel and reapplies the grid layout animation, so each rebuild
        // starts from the top.
        channelList.scrollToPosition(0);
        LayoutAnimationController grid = AnimationUtils.loadLayoutAnimation(this, R.anim.grid_layout_animation);
        channelList.setLayoutAnimation(grid);

        channels.clear();
        countries.clear();
        countryNames.clear();

        countryNames.add("All (Country)");

        try {
            JSONObject object = PlayerPrefs.getCachedData(this);
            JSONArray jsonArray = object.getJSONArray("channels");

            for (int pos = 0; pos < jsonArray.length(); pos++) {
                JSONObject json = jsonArray.getJSONObject(pos);
                // Read for every entry, so an entry without "tag" throws and the catch below ends
                // the whole loop, keeping only the channels added before it.
                String qTag = json.getString("tag");

                if (qualityFilter.equals("")) {
                    // Branch with no quality filter: only category and status are checked before
                    // the country step.
                    if (json.getInt("cat_id") == categoryId && json.getString("status").equals("yes")) {
                        Country2 country = new Country2(0, json.getInt("cou_id"), json.getString("cou_title"), "", 0);
                        if (!containsCountry(countries, country)) {
                            countries.add(country);
                            countryNames.add(json.getString("cou_title"));
                        }
                        if (countryId == -1) {
                            channels.add(new Channel(json.getInt("id"), json.getInt("cat_id"), json.getInt("cou_id"),
                                    json.getString("title"), json.getString("cat_title"), json.getString("cou_title"),
                                    json.getString("quality"), json.getString("type"), json.getString("status"),
                                    json.getString("logo"), json.getInt("views"), json.optString("pl")));
                        } else {
                            if (json.getInt("cou_id") == countryId) {
                                channels.add(new Channel(json.getInt("id"), json.getInt("cat_id"), json.getInt("cou_id"),
                                        json.getString("title"), json.getString("cat_title"), json.getString("cou_title"),
                                        json.getString("quality"), json.getString("type"), json.getString("status"),
                                        json.getString("logo"), json.getInt("views"), json.optString("pl")));
                            }
                        }
                    }
                } else {
                    if (json.getInt("cat_id") == categoryId) {
                        // With a quality filter set, a tag that contains "mid" anywhere passes,
                        // whatever else it holds.
                        if (qTag.contains(qualityFilter) && json.getString("status").equals("yes")) {
                            Country2 country = new Country2(0, json.getInt("cou_id"), json.getString("cou_title"), "", 0);
                            if (!containsCountry(countries, country)) {
                                countries.add(country);
                                countryNames.add(json.getString("cou_title"));
                            }
                            if (countryId == -1) {
                                channels.add(new Channel(json.getInt("id"), json.getInt("cat_id"), json.getInt("cou_id"),
                                        json.getString("title"), json.getString("cat_title"), json.getString("cou_title"),
                                        json.getString("quality"), json.getString("type"), json.getString("status"),
                                        json.getString("logo"), json.getInt("views"), json.optString("pl")));
                            } else {
                                if (json.getInt("cou_id") == countryId) {
                                    channels.add(new Channel(json.getInt("id"), json.getInt("cat_id"), json.getInt("cou_id"),
                                            json.getString("title"), json.getString("cat_title"), json.getString("cou_title"),
                                            json.getString("quality"), json.getString("type"), json.getString("status"),
                                            json.getString("logo"), json.getInt("views"), json.optString("pl")));
                                }
                            }
                        }
                    }
                }
            }

            // The spinner is told of the new names and kept on the chosen country, or put back on
            // "All" once the category or quality leaves that country out.
            if (countryAdapter != null) {
                // selected becomes 1 plus the index of countryId in countries, or stays 0 when
                // countryId is -1 or no longer listed; for countries with ids [12, 7] and
                // countryId 7 it is 2. countryAdapter is still null during the first load from
                // onCreate, so this block is skipped then.
                int selected = 0;
                for (int i = 0; i < countries.size(); i++) {
                    if (countries.get(i).getId() == countryId) selected = i + 1;
                }
                // countryNames is the adapter's backing list and has already been refilled above,
                // so notifying is enough to show the new names.
                countryAdapter.notifyDataSetChanged();
                Spinner spinner = findViewById(R.id.spinnerC);
                // Moves the spinner only when its position differs, since setSelection can deliver
                // onItemSelected and start another reload.
                if (spinner.getSelectedItemPosition() != selected) spinner.setSelection(selected);
                // Example: country 7 is chosen, then quality is switched to "high" and no high
                // channel comes from 7. Country 7 drops out of countries, selected is 0, countryId
                // becomes -1 and the list is rebuilt once more for all countries. The second call
                // stops here because countryId is then -1. Returning keeps this call from updating
                // the message and listeners with the list it filtered for country 7.
                if (selected == 0 && countryId != -1) {
                    countryId = -1;
                    loadChannels();
                    return;
                }
            }

            // The empty message shows whenever the filters leave no channel, including when the
            // JSON was read without error but nothing matched.
            if (channels.size() == 0) {
                msgText.setVisibility(View.VISIBLE);
            } else {
                msgText.setVisibility(View.GONE);
            }
            channelAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A long press opens a menu with a favorite toggle, whose label comes from Favorites, and
        // a report form for the channel.
        channelAdapter.setLongClickListener(new ChannelAdapter.ChannelLongClickListener() {
            @Override
            public void onItemLongClick(View view, Channel channel, int position) {
                if (channel != null) {
                    final CharSequence[] items = {Favorites.getFavoriteLabel(Categories.this, channel), "Report"};
                    AlertDialog.Builder alert = new AlertDialog.Builder(Categories.this);
                    alert.setTitle(channel.getTitle());
                    alert.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            switch (item) {
                                case 0:
                                    Favorites.toggleFavorite(Categories.this, channel);
                                    // Redraws the list so the changed favorite state shows at
                                    // once.
                                    channelAdapter.notifyDataSetChanged();
                                    break;
                                case 1:
                                    View dLayout = LayoutInflater.from(Categories.this).inflate(R.layout.input_dialog_box, null);
                                    TextView chn = dLayout.findViewById(R.id.dialogTitle);
                                    chn.setText(String.format("Report to \"%s\"", channel.getTitle()));
                                    TextView dialogTextSp = dLayout.findViewById(R.id.dialogTextSp);
                                    Spinner spinner = dLayout.findViewById(R.id.spinner);
                                    final ArrayList<String> qualities = new ArrayList<>();

                                    try {
                                        // The channel's quality field is read as a JSON array of
                                        // strings; a parse failure leaves qualities empty and the
                                        // form still opens.
                                        JSONArray qArray = new JSONArray(channel.getQuality());
                                        for (int i = 0; i < qArray.length(); i++)
                                            qualities.add((String) qArray.get(i));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // The quality picker is shown only when there are at least two
                                    // qualities to choose between.
                                    if (qualities.size() > 1) {
                                        dialogTextSp.setVisibility(View.VISIBLE);
                                        spinner.setVisibility(View.VISIBLE);
                                        ArrayAdapter<String> qAdapter = new ArrayAdapter<>(Categories.this, android.R.layout.simple_spinner_dropdown_item, qualities.toArray(new String[qualities.size()]));
                                        spinner.setAdapter(qAdapter);
                                    }

                                    AlertDialog.Builder builder = new AlertDialog.Builder(Categories.this);
                                    builder.setView(dLayout);
                                    final EditText messageInput = dLayout.findViewById(R.id.InputDialog);
                                    builder.setCancelable(false).setPositiveButton("Send", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Runs on Send. The message, title and chosen quality
                                            // are each URL-encoded as UTF-8 before being joined
                                            // into one form-style parameter string.
                                            String message = messageInput.getText().toString();
                                            try {
                                                String msg = URLEncoder.encode(message, "utf-8");
                                                // An empty list, from quality JSON that failed to
                                                // parse or was an empty array, sends no quality.
                                                String selected = qualities.size() > 1 ? qualities.get(spinner.getSelectedItemPosition()) : qualities.isEmpty() ? "" : qualities.get(0);
                                                // Nothing is sent when Utils.isConnectedWithoutVpn
                                                // returns false; the no_conn toast is shown instead.
                                                if (Utils.isConnectedWithoutVpn(Categories.this)) {
                                                    String p = "user_id=" + PlayerPrefs.getUserId(Categories.this) +
                                                            "&ch_id=" + channel.getId() + "&ch_title=" + URLEncoder.encode(channel.getTitle(), "utf-8") +
                                                            "&quality=" + URLEncoder.encode(selected, "utf-8") + "&message=" + msg;
                                                    Utils.requestMessage(Categories.this, configManager, p);
                                                } else {
                                                    Toast.makeText(Categories.this, getResources().getString(R.string.no_conn), Toast.LENGTH_SHORT).show();
                                                }
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int i) {
                                            dialog.cancel();
                                        }
                                    });

                                    AlertDialog alertDialog = builder.create();
                                    alertDialog.show();
                                    break;
                            }
                        }
                    });
                    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    AlertDialog alertet = alert.create();
                    alertet.show();
                }

            }
        });

        // Tapping a channel plays it, and its quality JSON array decides the route. With two or
        // more entries, the user picks one from a dialog that lists the entries, and that index is
        // passed to the player; otherwise index 0 is used. Type "t" or "v" goes to
        // resolvePlayerAndPlay and "r" goes to startRadioPlayback; any other type does nothing.
        channelAdapter.setClickListener(new ChannelAdapter.ChannelClickListener() {
            @Override
            public void onItemClick(View view, Channel channel, int position) {
                if (channel != null) {
                    // Called before the connection check, so it runs even when playback is then
                    // refused.
                    Utils.refreshBackgroundState(activity);
                    if (Utils.isConnectedWithoutVpn(activity)) {
                        try {
                            JSONArray qArray = new JSONArray(channel.getQuality());

                            if (qArray.length() > 1) {
                                ArrayList<String> qLinks = new ArrayList<>();
                                for (int p = 0; p < qArray.length(); p++)
                                    qLinks.add((String) qArray.get(p));

                                CharSequence[] items = qLinks.toArray(new CharSequence[qLinks.size()]);
                                final AlertDialog.Builder materialAlertDialogBuilder = new AlertDialog.Builder(activity);
                                materialAlertDialogBuilder.setTitle("Multiple Link Available");
                                materialAlertDialogBuilder.setItems(items,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int index) {
                                                switch (channel.getType()) {
                                                    case "t":
                                                    case "v":
                                                        Utils.resolvePlayerAndPlay(activity, adManager, configManager, channel, index, 0);
                                                        break;
                                                    case "r":
                                                        Utils.startRadioPlayback(activity, adManager, configManager, channel, index);
                                                        break;
                                                }
                                            }
                                        });
                                materialAlertDialogBuilder.setNegativeButton("Cancel",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });
                                AlertDialog alertDialog = materialAlertDialogBuilder.create();
                                alertDialog.show();
                            } else {

                                switch (channel.getType()) {
                                    case "t":
                                    case "v":
                                        Utils.resolvePlayerAndPlay(activity, adManager, configManager, channel, 0, 0);
                                        break;
                                    case "r":
                                        Utils.startRadioPlayback(activity, adManager, configManager, channel, 0);
                                        break;
                                }
                            }
                        } catch (JSONException e) {
                            // A quality string that is not a JSON array lands here, and nothing
                            // plays.
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(activity, getResources().getString(R.string.no_conn), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Replaces the default leaving transition with the fade animations.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fadeout2, R.anim.fadein2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // AppSetup.init and the ConfigManager come first; configManager is used later by onResume,
        // the receiver and the playback and report listeners.
        AppSetup.init();
        configManager = new ConfigManager(this);

        selectedCategory = (StreamItem) getIntent().getSerializableExtra("EXTRA_OBJC");
        type = getIntent().getStringExtra("type");
        // Throws if the launching intent lacks "EXTRA_OBJC". categoryId starts at the passed
        // category's id, the same key the click handler uses.
        categoryId = selectedCategory.getCategoryId();

        PlayerPrefs.applyTheme(this);
        setContentView(R.layout.activity_cetegories);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onBackPressed already sets the fade transition; it is set once more here after
                // the call returns.
                onBackPressed();
                overridePendingTransition(R.anim.fadeout2, R.anim.fadein2);
            }
        });

        msgText = findViewById(R.id.tv_msg);

        adManager = new AdManager(this);
        adManager.showBanner((RelativeLayout) findViewById(R.id.meView));

        categoryList = findViewById(R.id.category);
        channelList = findViewById(R.id.channel);
        // Order matters: setupCategories creates channelAdapter and loadChannels then fills it.
        // Only after that are the spinners given adapters, so the first load runs with
        // countryAdapter still null and no country filter.
        setupCategories();
        loadChannels();
        categoryAdapter.setSelectedPosition(selectedCategory.getCategoryId());
        // Scrolls by the category's position in the list, while selection above uses its id.
        categoryList.scrollToPosition(selectedCategory.getPosition());

        // Entry order must match onItemSelected: positions 0 to 3 mean all, low, mid and high.
        Spinner qualityS = findViewById(R.id.spinnerQ);
        qualityS.setOnItemSelectedListener(this);
        List<String> qualityList = new ArrayList<>();
        qualityList.add("All (Quality)");
        qualityList.add("Low");
        qualityList.add("Medium");
        qualityList.add("High");
        qualityAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, qualityList);
        qualityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        qualityS.setAdapter(qualityAdapter);

        Spinner country2= findViewById(R.id.spinnerC);
        country2.setOnItemSelectedListener(this);
        // The adapter wraps countryNames itself, so loadChannels can refill that list and call
        // notifyDataSetChanged without making a new adapter.
        countryAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, countryNames);
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        country2.setAdapter(countryAdapter);

    }

    /**
     * Listens for My2.broadcastAction while the activity is started and repeats the radio player
     * update that onResume does.
     */
    private class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Utils.updateRadioPlayer(Categories.this, configManager, null);
        }
    }
}
