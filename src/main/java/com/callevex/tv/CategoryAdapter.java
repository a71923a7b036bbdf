/*
 * Shows a list of StreamItem categories as cards, each with an upper-cased scrolling title, a logo
 * that Picasso fetches from the ConfigManager base URL plus the item's logo path, a background
 * color taken from the item and a selection indicator. onBindViewHolder reads the shared
 * selectedPosition and animateEnabled fields, so one call to setSelectedPosition changes what
 * every later bind shows and rebinds the list at once. Taps on a card go to the
 * CategoryClickListener given to setClickListener, and each holder sets up a focus effect once,
 * when it is created.
 */
package com.callevex.tv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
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

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<StreamItem> items;
    private CategoryClickListener clickListener;
    /**
     * Written only by setSelectedPosition. It holds a category id to match, not an index into
     * items.
     */
    private int selectedPosition = -1;
    private Activity activity;
    private ConfigManager urlProvider;
    /**
     * Starts true so the first binds animate. setSelectedPosition clears it, and no code in this
     * class sets it back, so once a selection is made every later bind skips the animation.
     */
    private boolean animateEnabled = true;

    public CategoryAdapter(Activity activity, List<StreamItem> items) {
        this.urlProvider = new ConfigManager(activity);
        // The list is kept by reference, not copied, so any change to it must be followed by a
        // notify call before the RecyclerView shows it.
        this.items = items;
        this.activity = activity;

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final StreamItem item = items.get(position);
        CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
        // toUpperCase() without a locale follows the device's default locale, and a null name
        // throws here.
        viewHolder.titleView.setText(item.getName().toUpperCase());
        // A TextView only runs a marquee while it is selected, and only if its layout uses marquee
        // ellipsizing; a single line keeps long names from wrapping.
        viewHolder.titleView.setSelected(true);
        viewHolder.titleView.setSingleLine(true);

        // The indicator compares against the item's category id, not the adapter position.
        // With the initial -1, no indicator shows until setSelectedPosition is called.
        if (selectedPosition == item.getCategoryId()) {
            viewHolder.indicatorView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.indicatorView.setVisibility(View.INVISIBLE);
        }

        // The logo URL is built by plain concatenation, so getLogo() must be a path that fits
        // directly after the base URL.
        RequestCreator requestCreator = Picasso.with(activity)
                .load(urlProvider.getBaseUrl(true) + item.getLogo());
        // The icon shows while the image loads and stays in place if the load fails.
        requestCreator.placeholder(R.drawable.icon);
        requestCreator.error(R.drawable.icon);
        requestCreator.into(viewHolder.logoView);
        // Color.parseColor throws IllegalArgumentException unless getColor() holds a color string
        // such as "#RRGGBB" or "#AARRGGBB".
        viewHolder.cardView.setCardBackgroundColor(Color.parseColor(item.getColor()));

        // A new listener is attached on each bind, and it captures this bind's item and position.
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
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type inflates the same rv_cat layout. attachToRoot is false because
        // RecyclerView attaches the item view itself.
        return new CategoryViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_cat, parent, false));
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        ImageView logoView;
        ImageView indicatorView;
        CardView cardView;

        public CategoryViewHolder(View view) {
            super(view);
            this.titleView = view.findViewById(R.id.title);
            this.logoView = view.findViewById(R.id.logo);
            this.indicatorView = view.findViewById(R.id.indicator);
            this.cardView = view.findViewById(R.id.card_view);
            this.cardView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    // On gaining focus the card rises to elevation 20 and grows to 1.2 times its
                    // size over 500 ms. On losing focus it returns to elevation 5 and normal
                    // scale.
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


    public interface CategoryClickListener {
        void onItemClick(View view, StreamItem item, int position);
    }


    public void setClickListener(CategoryClickListener listener) {
        this.clickListener = listener;
    }


    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        this.animateEnabled = false;
        // notifyDataSetChanged rebinds every visible item, so the indicator moves and the
        // animation flag takes effect at once.
        notifyDataSetChanged();
    }

    /**
     * RecyclerView reuses a holder only for the same view type, so a holder here is only ever
     * rebound to the position it was created for.
     */
    @Override
    public int getItemViewType(int position) {
        // every position gets its own view type
        return position;
    }
}
