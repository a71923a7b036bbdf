/*
 * Shows Channel entries as cards and picks between two layouts by the channel's type. Type "v"
 * inflates rv_vod and any other type inflates rv_ch, and ChannelViewHolder binds both. Each bind
 * sets an upper-cased title and a logo that Picasso loads from the ConfigManager base URL plus the
 * logo path. While showFavorites is true, each bind also sets a favorite mark looked up through
 * Favorites. Taps and long presses on a card pass the channel and its bind position to the
 * listeners from setClickListener and setLongClickListener, and card focus scales and raises the
 * card.
 */
package com.callevex.tv;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.callevex.tv.config.ConfigManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Channel> items;
    private ChannelClickListener clickListener;
    private ChannelLongClickListener longClickListener;
    private Activity activity;
    /**
     * These are the two values getItemViewType returns and onCreateViewHolder tests. They are
     * static but not final, so changing one alters both methods together.
     */
    static int TYPE_CHANNEL = 0;
    static int TYPE_VOD = 1;
    /**
     * Defaults to true, so favorite marks are shown unless setShowFavorites(false) is called.
     */
    private boolean showFavorites = true;
    private ConfigManager urlProvider;

    public ChannelAdapter(Activity activity, List<Channel> items) {
        this.urlProvider = new ConfigManager(activity);
        this.items = items;
        this.activity = activity;

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A type of "v" gives 1 and inflates rv_vod. Any other string, such as "c" or "", gives 0
        // and inflates rv_ch. A null type throws here.
        if (items.get(position).getType().equals("v")) {
            return TYPE_VOD;
        }
        return TYPE_CHANNEL;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final Channel channel = items.get(position);
        ChannelViewHolder viewHolder = (ChannelViewHolder) holder;
        viewHolder.titleView.setText(channel.getTitle().toUpperCase());
        viewHolder.titleView.setSelected(true);
        viewHolder.titleView.setSingleLine(true);

        // When false, this bind leaves favIndicatorView untouched, so it keeps whatever visibility
        // its layout or an earlier bind gave it.
        if (showFavorites) {
            if (Favorites.isFavorite(activity, channel)) {
                viewHolder.favIndicatorView.setImageResource(R.drawable.ic_favorite);
                viewHolder.favIndicatorView.setVisibility(View.VISIBLE);
            } else {
                // GONE rather than INVISIBLE frees the mark's space, and it hides the mark left
                // over from a favorite channel this holder showed before.
                viewHolder.favIndicatorView.setVisibility(View.GONE);
            }
        }
        RequestCreator requestCreator = Picasso.with(activity)
                .load(urlProvider.getBaseUrl(true) + channel.getLogo());
        requestCreator.placeholder(R.drawable.icon);
        requestCreator.error(R.drawable.icon);
        requestCreator.into(viewHolder.logoView);
        // Like the click listener below, this is replaced on each bind so it carries the current
        // channel and position.
        viewHolder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (longClickListener != null) {
                    longClickListener.onItemLongClick(view, channel, position);
                }
                // Returning true consumes the long press even with no listener set, so a long
                // press never also fires the click listener.
                return true;
            }
        });

        viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClick(view, channel, position);
                }
            }


        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both layouts are bound by ChannelViewHolder, so each must contain the title, logo,
        // favInd and card_view ids. Without card_view the holder's constructor fails when it sets
        // the focus listener.
        if (viewType == TYPE_VOD) {
            return new ChannelViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.rv_vod, parent, false));
        }
        return new ChannelViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_ch, parent, false));
    }

    public class ChannelViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        ImageView logoView, favIndicatorView;
        CardView cardView;

        /**
         * Private, yet onCreateViewHolder can still call it, because Java lets an enclosing class
         * reach its inner class's private members.
         */
        private ChannelViewHolder(View view) {
            super(view);
            this.titleView = view.findViewById(R.id.title);
            this.logoView = view.findViewById(R.id.logo);
            this.favIndicatorView = view.findViewById(R.id.favInd);

            this.cardView = view.findViewById(R.id.card_view);
            this.cardView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    // Focused cards rise to elevation 20 and scale to 1.2 over 500 ms. Unfocused
                    // cards go back to elevation 5 and scale 1.0.
                    if (b) {
                        ViewCompat.setElevation(cardView, 20);
                        cardView.animate().scaleX(1.2f).scaleY(1.2f).setDuration(500).start();

                    } else {
                        ViewCompat.setElevation(cardView, 5);
                        cardView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(500).start();
                    }
                }
            });

        }
    }


    public void setShowFavorites(boolean showFavorites) {
        // No notify call follows, so the new setting only applies to items bound after this call.
        this.showFavorites = showFavorites;
    }

    // allows clicks events to be caught
    public void setClickListener(ChannelClickListener listener) {
        this.clickListener = listener;
    }

    public interface ChannelClickListener {
        void onItemClick(View view, Channel ch, int position);
    }

    public void setLongClickListener(ChannelLongClickListener listener) {
        // Passing null keeps long presses consumed but makes them do nothing.
        this.longClickListener = listener;
    }

    public interface ChannelLongClickListener {
        void onItemLongClick(View view, Channel ch, int position);
    }
}
