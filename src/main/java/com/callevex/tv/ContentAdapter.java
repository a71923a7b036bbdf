/*
 * Shows Country2 items as cards with an upper-cased title and a logo loaded by Picasso, and
 * chooses how to bind by the holder's class. getItemViewType returns each item's own getViewType
 * value. onCreateViewHolder ignores that value and inflates rv_cont into a ContentViewHolder every
 * time, and that holder carries a selection indicator matched against selectedPosition.
 * setSelectedPosition stores the chosen id, stops the item animation for all later binds and
 * rebinds the whole list. Card taps pass the item and its bind position to the
 * ContentClickListener given to setClickListener.
 */
package com.callevex.tv;

import android.annotation.SuppressLint;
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

public class ContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Kept by reference, so callers that change the list must notify the adapter before the change
     * appears.
     */
    private List<Country2> items;
    private ContentClickListener clickListener;
    private Activity activity;
    /**
     * Set only through setSelectedPosition. It is compared with Country2.getId(), not with the
     * adapter position.
     */
    private int selectedPosition = -1;
    /**
     * Cleared by setSelectedPosition and never set back to true in this class, so the item
     * animation only plays until the first selection.
     */
    private boolean animateEnabled = true;
    private ConfigManager urlProvider;
    static int TYPE_SERIES = 1;

    public ContentAdapter(Activity activity, List<Country2> items) {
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
        // Items whose getViewType values differ land in separate RecyclerView recycle pools and
        // never share a holder, even though every holder is built from the same layout.
        return items.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

            // A ShowViewHolder gets a title, a logo and click handling but no selection indicator.
            // Any other holder is cast to ContentViewHolder, the class onCreateViewHolder returns.
            if (holder instanceof ShowViewHolder){
                final Country2 item = items.get(position);
                ShowViewHolder viewHolder = (ShowViewHolder) holder;
                viewHolder.titleView.setText(item.getName().toUpperCase());
                viewHolder.titleView.setSelected(true);
                viewHolder.titleView.setSingleLine(true);
                // The URL is the ConfigManager base URL with the logo path appended directly, and
                // the icon drawable covers both the loading and the failed state.
                RequestCreator requestCreator = Picasso.with(activity)
                        .load(urlProvider.getBaseUrl(true) + item.getLogo());
                requestCreator.placeholder(R.drawable.icon);
                requestCreator.error(R.drawable.icon);
                requestCreator.into(viewHolder.logoView);

                viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (clickListener!= null) {
                            clickListener.onItemClick(view, item, position);
                        }
                    }
                });

                if (animateEnabled) {
                    ItemAnimations.animateItem(activity,viewHolder);
                }

            }else{

                // The same title and logo binding as above, plus the indicator that marks the
                // selected id.
                final Country2 item = items.get(position);
                ContentViewHolder viewHolder = (ContentViewHolder) holder;
                viewHolder.titleView.setText(item.getName().toUpperCase());
                viewHolder.titleView.setSelected(true);
                viewHolder.titleView.setSingleLine(true);
                RequestCreator requestCreator = Picasso.with(activity)
                        .load(urlProvider.getBaseUrl(true) + item.getLogo());
                requestCreator.placeholder(R.drawable.icon);
                requestCreator.error(R.drawable.icon);
                requestCreator.into(viewHolder.logoView);
                // Selection is matched on the item's id, which is what Countries passes. The
                // initial -1 leaves every indicator hidden.
                if (selectedPosition == item.getId()) {
                    viewHolder.indicatorView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.indicatorView.setVisibility(View.INVISIBLE);
                }


                // A new listener is set on every bind, and it captures this bind's item and
                // position.
                viewHolder.cardView.setOnClickListener(view -> {
                    if (clickListener!= null) {
                        clickListener.onItemClick(view, item, position);
                    }
                });

                // As in the other branch, the animation only runs until setSelectedPosition turns
                // it off.
                if (animateEnabled) {
                    ItemAnimations.animateItem(activity,viewHolder);
                }

            }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        // viewType is not consulted, so every type, including the value of TYPE_SERIES, gets an
        // rv_cont layout.
        return new ContentViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_cont, parent, false));

    }

    /**
     * A holder class with no indicator view. onBindViewHolder gives it only a title, a logo and a
     * click handler.
     */
    public class ShowViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        ImageView logoView;

        CardView cardView;

        protected ShowViewHolder() {
            super(null);

        }
    }

    /**
     * Binds rv_cont, which must hold the title, logo, indicator and card_view ids.
     */
    public class ContentViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        ImageView logoView;
        ImageView indicatorView;
        CardView cardView;

        public ContentViewHolder(View view) {
            super(view);
            this.titleView = view.findViewById(R.id.title);
            this.logoView = view.findViewById(R.id.logo);
            this.indicatorView = view.findViewById(R.id.indicator);
            this.cardView = view.findViewById(R.id.card_view);
            this.cardView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    // With focus the card rises to elevation 20 and scales to 1.2 over 500 ms.
                    // Without focus it returns to elevation 5 and scale 1.0.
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


    public interface ContentClickListener {
        void onItemClick(View view, Country2 item, int position);
    }


    public void setClickListener(ContentClickListener listener) {
        this.clickListener = listener;
    }


    /**
     * For example, setSelectedPosition(7) shows the indicator only on the item whose id is 7,
     * wherever that item sits in the list, and hides it on all others.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        this.animateEnabled = false;
        // notifyDataSetChanged rebinds every visible row, which moves the indicator and applies
        // the disabled animation together.
        notifyDataSetChanged();
    }


}
