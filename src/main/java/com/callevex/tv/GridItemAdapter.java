/*
 * Adapts a list of PlayerOption entries into grid cells inflated from grid2, each showing the
 * option's label and using its image resource as a background. Holders are cached in each cell's
 * tag so that recycled cells skip the view lookups.
 */
package com.callevex.tv;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class GridItemAdapter extends BaseAdapter {
    private List<PlayerOption> items;
    private Context context;

    public GridItemAdapter (Context context, List<PlayerOption> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PlayerOption getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are stable only while the list is not reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridItemHolder holder;

        // A recycled convertView already carries its holder in the tag, and only new cells pay for
        // inflation and findViewById.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.grid2, null);
            holder = new GridItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GridItemHolder) convertView.getTag();
        }

        final PlayerOption item = getItem(position);

        holder.titleView.setText(item.getLabel());
        // Selecting the single-line title lets it scroll if the layout sets marquee ellipsizing,
        // since marquee runs only on selected views.
        holder.titleView.setSelected(true);
        holder.titleView.setSingleLine(true);
        holder.imageView.setBackgroundResource(item.getImageResource());

        return convertView;
    }

    private class GridItemHolder {
        ImageView imageView;
        TextView titleView;

        GridItemHolder(View itemView) {
            imageView = itemView.findViewById(R.id.image);
            titleView = itemView.findViewById(R.id.title);
        }
    }
}
