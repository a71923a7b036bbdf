/*
 * Lists FileItem entries as rows that show the file name and a size text made by
 * Utils.formatBytes. Each bind sets a click handler on the row's lyt_parent view, which passes the
 * item and its bind position to the FileClickListener given to setClickListener. With no listener
 * set, taps do nothing.
 */
package com.callevex.tv;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class FileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<FileItem> items;
    private FileClickListener clickListener;

    /**
     * Used only to give Utils.formatBytes a context for building the size text.
     */
    private Activity activity;

    public FileAdapter(Activity activity, List<FileItem> items) {
        // The list is kept by reference, so changes to it need a notify call before the rows
        // update.
        this.items = items;
        this.activity = activity;

    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final FileItem item = items.get(position);
        FileViewHolder viewHolder = (FileViewHolder) holder;
        viewHolder.titleView.setText(item.getName());
        viewHolder.titleView.setSelected(true);
        viewHolder.titleView.setSingleLine(true);
        // The size is converted to text on every bind rather than stored, so a changed FileItem
        // size shows after the next rebind.
        viewHolder.sizeView.setText(Utils.formatBytes(activity, item.getSize()));

        // Only the lyt_parent view takes the tap, and the listener is replaced on each bind with
        // the current item and position.
        viewHolder.layoutParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClick(view, item, position);
                }
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each view type inflates the same rv_file layout, which must contain the title, size and
        // lyt_parent ids.
        return new FileViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_file, parent, false));
    }

    public class FileViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView sizeView;
        ViewGroup layoutParent;

        public FileViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.title);
            this.sizeView = itemView.findViewById(R.id.size);
            this.layoutParent = itemView.findViewById(R.id.lyt_parent);

        }
    }


    public interface FileClickListener {
        void onItemClick(View view, FileItem item, int position);
    }


    public void setClickListener(FileClickListener listener) {
        this.clickListener = listener;
    }



    /**
     * RecyclerView only recycles holders within one view type, so each row's holder is reused only
     * for that same position.
     */
    @Override
    public int getItemViewType(int position) {
        // every position gets its own view type
        return position;
    }


}
