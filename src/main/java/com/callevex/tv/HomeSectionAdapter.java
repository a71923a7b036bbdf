/*
 * Builds the home screen as a vertical list of sections, each a Country item whose view type picks
 * its row. News rows show HTML text, while channel, category and section rows each hold a
 * horizontal list with its own adapter. Taps on the "more" button and on category items first go
 * through the shared AdManager. They register a callback that opens the next screen and then ask
 * for an interstitial, so navigation happens once the ad flow finishes. Channel taps and long
 * presses lead to playback, favorites, or a report sent through Utils with the ConfigManager.
 */
package com.callevex.tv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callevex.tv.config.ConfigManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class HomeSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The view-type codes are compared against Country.getViewType(). Only TYPE_NEWS,
     * TYPE_CATEGORY and TYPE_SECTION get their own holders; TYPE_CHANNEL, TYPE_EXTRA and any other
     * value become channel rows.
     */
    static int TYPE_CHANNEL = 1;
    static int TYPE_CATEGORY = 2;
    static int TYPE_EXTRA = 3;
    static int TYPE_NEWS = 4;
    static int TYPE_SECTION = 5;
    private Activity activity;
    private ArrayList<Country> sections;
    private String type;
    private ConfigManager configManager;
    /**
     * A single AdManager serves every row, so each click replaces its callback and only the most
     * recent click's navigation runs.
     */
    private AdManager adManager;

    /**
     * The type string is forwarded unchanged as the "type" extra to every screen this adapter
     * opens. The ad manager and the config manager are bound to the given activity.
     */
    HomeSectionAdapter(Activity activity, ArrayList<Country> sections, String type) {
        this.sections = sections;
        this.activity = activity;
        this.type = type;
        adManager = new AdManager(activity);
        configManager = new ConfigManager(this.activity);
    }

    @Override
    public int getItemCount() {
        // A null list yields an empty adapter, which means getItemViewType and onBindViewHolder
        // are never asked for a position.
        return sections != null ? sections.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return sections.get(position).getViewType();
    }

    @SuppressLint("InflateParams")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HomeSectionAdapter.TYPE_NEWS) {
            // Inflating with a null root means the item root's XML layout params are not applied.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_news, null);
            return new NewsViewHolder(v);
        } else {
            if (viewType == TYPE_CATEGORY) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, null);
                return new MoreSectionViewHolder(v);
            } else {
                if (viewType == TYPE_SECTION) {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, null);
                    return new SectionViewHolder(v);
                } else {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, null);
                    return new ChannelSectionViewHolder(v);
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Binding dispatches on the holder's class, so the branch follows the holder built in
        // onCreateViewHolder for this position's view type.
        if (holder instanceof NewsViewHolder) {
            final NewsViewHolder holdernews = (NewsViewHolder) holder;
            final String newsText = sections.get(position).getName();
            holdernews.newsText.setSelected(true);
            holdernews.newsText.setSingleLine(true);
            // From API 24 the flag overload is used, and older releases fall back to the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holdernews.newsText.setText(Html.fromHtml(newsText, Html.FROM_HTML_MODE_LEGACY));
            } else {
                holdernews.newsText.setText(Html.fromHtml(newsText));
            }
        } else {
            if (holder instanceof ChannelSectionViewHolder) {
                final ChannelSectionViewHolder channelholder = (ChannelSectionViewHolder) holder;
                final Country channelc = sections.get(position);
                String title = channelc.getName();
                ArrayList<Channel> channels = sections.get(position).getChannels();
                channelholder.titleText.setText(title);
                // A new ChannelAdapter and layout manager are set on every bind, replacing
                // whatever the recycled holder showed before.
                final ChannelAdapter adapter = new ChannelAdapter(activity, channels);
                channelholder.recyclerView.setHasFixedSize(true);
                channelholder.recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                channelholder.recyclerView.setAdapter(adapter);

                // This stream type is passed to resolvePlayerAndPlay. It stays 1 for TYPE_CHANNEL
                // rows and drops to 0 for every other row that reaches this branch.
                int streamType = 1;

                // TYPE_CHANNEL rows hide the title bar and get neither the more button nor the
                // long-press menu; only tap-to-play is wired for them.
                if (channelc.getViewType() == TYPE_CHANNEL) {
                    channelholder.titleLayout.setVisibility(View.GONE);
                } else {
                    // The callback is registered before showInterstitial, because that call may
                    // invoke onAdClosed immediately when no ad is ready or the user is premium.
                    channelholder.moreButton.setOnClickListener(view -> {
                        adManager.setCallback(() -> {
                            Intent intent = new Intent(activity, Countries.class);
                            intent.putExtra("EXTRA_OBJC", channelc);
                            intent.putExtra("type", type);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                        });
                        adManager.showInterstitial();
                    });
                    adapter.setLongClickListener(new ChannelAdapter.ChannelLongClickListener() {
                        @Override
                        public void onItemLongClick(View view, Channel obj, int pos) {
                            if (obj != null) {
                                // The menu order fixes the indexes: 0 toggles the favorite and 1
                                // opens the report dialog, matching the switch cases below.
                                final CharSequence[] itemsDialog = {Favorites.getFavoriteLabel(activity, obj), "Report"};
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setTitle(obj.getTitle())
                                        .setItems(itemsDialog, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                switch (which) {
                                                    case 0:
                                                        Favorites.toggleFavorite(activity, obj);
                                                        // The whole list is refreshed so rows reflect the
                                                        // toggled favorite state.
                                                        adapter.notifyDataSetChanged();
                                                        break;
                                                    case 1:
                                                        LayoutInflater inflater = LayoutInflater.from(activity);
                                                        @SuppressLint("InflateParams") final View v = inflater.inflate(R.layout.input_dialog_box, null);
                                                        TextView dialogTitle = v.findViewById(R.id.dialogTitle);
                                                        dialogTitle.setText(String.format("Report to \"%s\"", obj.getTitle()));
                                                        final TextView dialogText = v.findViewById(R.id.dialogTextSp);
                                                        final Spinner spinner = v.findViewById(R.id.spinner);
                                                        final ArrayList<String> qualities = new ArrayList<>();
                                                        try {
                                                            // Qualities come from a JSON array of strings. If
                                                            // parsing fails, the list stays as filled so far,
                                                            // and the report is still offered.
                                                            JSONArray jsonArray = new JSONArray(obj.getQuality());
                                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                                qualities.add((String) jsonArray.get(i));
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                        // The quality picker appears only when there are at
                                                        // least two choices; with one or none, the choice is
                                                        // made automatically when sending.
                                                        if (qualities.size() > 1) {
                                                            dialogText.setVisibility(View.VISIBLE);
                                                            spinner.setVisibility(View.VISIBLE);
                                                            String[] array = qualities.toArray(new String[qualities.size()]);
                                                            spinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, array));
                                                        }

                                                        AlertDialog.Builder reportBuilder = new AlertDialog.Builder(activity);

                                                        reportBuilder.setView(v);

                                                        final EditText input = v.findViewById(R.id.InputDialog);

                                                        // The dialog cannot be dismissed by back or outside
                                                        // taps, so it closes only through Send or Cancel.
                                                        reportBuilder.setCancelable(false)
                                                                .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                                                                    public void onClick(DialogInterface dialog, int id) {
                                                                        String message = input.getText().toString();
                                                                        try {
                                                                            // The title, the quality and the message are
                                                                            // URL-encoded as UTF-8 before joining the form
                                                                            // string, while the user id and the channel id are
                                                                            // inserted as they are.
                                                                            final String encodedMessage = URLEncoder.encode(message, "utf-8");
                                                                            String quality;
                                                                            // With an empty quality list the report goes without
                                                                            // a quality.
                                                                            if (qualities.size() > 1) {
                                                                                // The spinner position indexes the same qualities
                                                                                // list that filled its adapter, so the two stay
                                                                                // aligned.
                                                                                quality = qualities.get(spinner.getSelectedItemPosition());
                                                                            } else {
                                                                                quality = qualities.isEmpty() ? "" : qualities.get(0);
                                                                            }
                                                                            // The report is sent only when Utils reports a
                                                                            // connection without VPN; otherwise a no-connection
                                                                            // toast is shown and the text is dropped.
                                                                            if (Utils.isConnectedWithoutVpn(activity)) {
                                                                                String parameters = "user_id=" + PlayerPrefs.getUserId(activity) +
                                                                                        "&ch_id=" + obj.getId() + "&ch_title=" + URLEncoder.encode(obj.getTitle(), "utf-8") +
                                                                                        "&quality=" + URLEncoder.encode(quality, "utf-8") + "&message=" + encodedMessage;
                                                                                Utils.requestMessage(activity, configManager, parameters);
                                                                            } else {
                                                                                Toast.makeText(activity, activity.getString(R.string.no_conn), Toast.LENGTH_SHORT).show();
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
                                                        reportBuilder.create().show();
                                                        break;
                                                }
                                            }
                                        });
                                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                builder.create().show();
                            }
                        }
                    });
                    // Rows other than TYPE_CHANNEL pass 0 as the stream type to
                    // resolvePlayerAndPlay.
                    streamType = 0;
                }
                // streamType is reassigned above, so it is copied into an effectively final local
                // that the anonymous listener can capture.
                final int finalStreamType = streamType;
                adapter.setClickListener(new ChannelAdapter.ChannelClickListener() {
                    @Override
                    public void onItemClick(View view, Channel obj, int pos) {
                        if (obj != null) {
                            // Playback starts only when Utils reports a connection without VPN;
                            // otherwise a toast is shown.
                            if (Utils.isConnectedWithoutVpn(activity)) {
                                try {
                                    JSONArray jsonArray = new JSONArray(obj.getQuality());
                                    // With two or more links, a chooser dialog lists them and the
                                    // chosen index becomes the link index for playback. With one
                                    // link, or an empty array, index 0 is used directly.
                                    if (jsonArray.length() > 1) {
                                        ArrayList<String> list = new ArrayList<>();
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            list.add((String) jsonArray.get(i));
                                        }
                                        final CharSequence[] items = list.toArray(new CharSequence[list.size()]);
                                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                        builder.setTitle("Multiple Link Available");
                                        builder.setItems(items, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Types "t" and "v" go to the video player path with
                                                // the row's stream type, "r" goes to radio playback,
                                                // and any other type does nothing.
                                                switch (obj.getType()) {
                                                    case "t":
                                                    case "v":
                                                        Utils.resolvePlayerAndPlay(activity, adManager, configManager, obj, which, finalStreamType);
                                                        break;
                                                    case "r":
                                                        Utils.startRadioPlayback(activity, adManager, configManager, obj, which);
                                                        break;
                                                }
                                            }
                                        });
                                        builder.setNegativeButton("Cancel", (dialog, which) -> {
                                        });
                                        builder.create().show();
                                    } else {
                                        switch (obj.getType()) {
                                            case "t":
                                            case "v":
                                                Utils.resolvePlayerAndPlay(activity, adManager, configManager, obj, 0, finalStreamType);
                                                break;
                                            case "r":
                                                Utils.startRadioPlayback(activity, adManager, configManager, obj, 0);
                                                break;
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(activity, activity.getString(R.string.no_conn), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            } else {
                if (holder instanceof MoreSectionViewHolder) {
                    final MoreSectionViewHolder channelholder = (MoreSectionViewHolder) holder;
                    final String title = sections.get(position).getName();
                    final ArrayList<StreamItem> more = sections.get(position).getCategories();
                    channelholder.titleText.setText(title);
                    // INVISIBLE hides the more button but keeps its space in the title bar, unlike
                    // GONE.
                    channelholder.moreButton.setVisibility(View.INVISIBLE);
                    CategoryAdapter adapter = new CategoryAdapter(activity, more);
                    channelholder.recyclerView.setHasFixedSize(true);
                    channelholder.recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                    channelholder.recyclerView.setAdapter(adapter);
                    // Tapping a category waits for the interstitial flow through the adapter's
                    // AdManager callback, then opens Categories with the tapped StreamItem and the
                    // adapter's type.
                    adapter.setClickListener(new CategoryAdapter.CategoryClickListener() {
                        @Override
                        public void onItemClick(View view, StreamItem obj, int pos) {
                            if (obj != null) {
                                adManager.setCallback(() -> {
                                    Intent intent = new Intent(activity, Categories.class);
                                    intent.putExtra("EXTRA_OBJC", obj);
                                    intent.putExtra("type", type);
                                    activity.startActivity(intent);
                                    activity.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                                });
                                adManager.showInterstitial();
                            }
                        }
                    });
                } else {
                    if (holder instanceof SectionViewHolder) {
                        final SectionViewHolder holdersec = (SectionViewHolder) holder;
                        final String title = sections.get(position).getName();
                        final ArrayList<Country2> more = sections.get(position).getCountries();
                        holdersec.titleText.setText(title);
                        ContentAdapter adapter = new ContentAdapter(activity, more);
                        holdersec.recyclerView.setHasFixedSize(true);
                        holdersec.recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                        holdersec.recyclerView.setAdapter(adapter);
                        // Section items open Countries directly, without going through the
                        // interstitial.
                        adapter.setClickListener((view, obj, poss) -> {
                            if (obj != null) {
                                Intent intent = new Intent(activity, Countries.class);
                                intent.putExtra("EXTRA_OBJC", obj);
                                intent.putExtra("type", type);
                                activity.startActivity(intent);
                                activity.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Holds the single marquee text line of a news row.
     */
    class NewsViewHolder extends RecyclerView.ViewHolder {
        TextView newsText;

        NewsViewHolder(View itemView) {
            super(itemView);
            newsText = itemView.findViewById(R.id.itemNews);
        }
    }

    /**
     * Used for category rows; it has the same fields as ChannelSectionViewHolder, but the more
     * button is always hidden for these rows.
     */
    class MoreSectionViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        RecyclerView recyclerView;
        TextView moreButton;
        View titleLayout;

        MoreSectionViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.itemTitle);
            recyclerView = itemView.findViewById(R.id.recycler_view_list);
            moreButton = itemView.findViewById(R.id.btn_more);
            titleLayout = itemView.findViewById(R.id.lyt_title);
        }
    }

    /**
     * Used for TYPE_CHANNEL, TYPE_EXTRA and any unmatched view type; the more button and title bar
     * are wired or hidden per row type in onBindViewHolder.
     */
    class ChannelSectionViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        RecyclerView recyclerView;
        TextView moreButton;
        View titleLayout;

        ChannelSectionViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.itemTitle);
            recyclerView = itemView.findViewById(R.id.recycler_view_list);
            moreButton = itemView.findViewById(R.id.btn_more);
            titleLayout = itemView.findViewById(R.id.lyt_title);
        }
    }

    /**
     * Holds no more-button reference, so section rows leave that button as the list_item layout
     * defines it.
     */
    class SectionViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        RecyclerView recyclerView;
        View titleLayout;

        SectionViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.itemTitle);
            recyclerView = itemView.findViewById(R.id.recycler_view_list);
            titleLayout = itemView.findViewById(R.id.lyt_title);
        }
    }
}
