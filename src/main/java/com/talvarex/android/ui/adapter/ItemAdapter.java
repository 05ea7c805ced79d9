/*
 * Binds a list of ListItem rows to a RecyclerView, choosing one of three row layouts from each
 * item's viewType: 0 gives a status row with title and summary, 1 a row with a checkbox, 2 a more
 * row. The adapter holds the caller's list itself, so edits to that list appear only after the
 * RecyclerView is notified. The click listener is handed to each holder when the holder is
 * created. Rows of types 1 and 2 report taps by adapter position, while status rows take no taps.
 */
package com.talvarex.android.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talvarex.android.R;
import com.talvarex.android.model.ListItem;

import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ListItem> items;
    private LayoutInflater inflater;
    /**
     * Read only in onCreateViewHolder, so holders built before this is set keep a null listener
     * and ignore taps.
     */
    public ItemAdapter.OnItemClickListener clickListener = null;

    public ItemAdapter(Context context, List<ListItem> _items) {
        items = _items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The value returned here is the viewType that onCreateViewHolder switches on, so items
        // may only use 0, 1 or 2.
        return items.get(position).viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {

            case 0:
                // Passing parent with attachToRoot false gives the row the parent's layout params
                // while leaving the RecyclerView to add the view itself.
                return new StatusViewHolder(inflater.inflate(R.layout.item_status, parent, false));

            case 1:
                return new ItemViewHolder(inflater.inflate(R.layout.item_adb, parent, false), clickListener);

            case 2:
                return new MoreViewHolder(inflater.inflate(R.layout.item_more, parent, false), clickListener);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // Dispatch goes by holder class rather than by viewType, and each branch copies only the
        // fields its layout shows, so summary is ignored for types 1 and 2 and checked only
        // matters for type 1.
        if (holder instanceof StatusViewHolder) {

            ((StatusViewHolder) holder).container.setBackgroundColor(items.get(position).backgroundColor);
            ((StatusViewHolder) holder).title.setText(items.get(position).title);
            ((StatusViewHolder) holder).summary.setText(items.get(position).summary);

        } else if (holder instanceof ItemViewHolder) {

            ((ItemViewHolder) holder).container.setBackgroundColor(items.get(position).backgroundColor);
            ((ItemViewHolder) holder).title.setText(items.get(position).title);
            ((ItemViewHolder) holder).checkbox.setChecked(items.get(position).checked);

        } else if (holder instanceof MoreViewHolder) {

            ((MoreViewHolder) holder).container.setBackgroundColor(items.get(position).backgroundColor);
            ((MoreViewHolder) holder).title.setText(items.get(position).title);
        }
    }

    public static class StatusViewHolder extends RecyclerView.ViewHolder {

        TextView title, summary;
        View container;

        public StatusViewHolder(View v) {

            super(v);
            // All three holders look views up by platform android.R.id ids, so each row layout
            // must use those ids.
            container = v.findViewById(android.R.id.custom);
            title = v.findViewById(android.R.id.title);
            summary = v.findViewById(android.R.id.summary);
        }

    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView title;
        CheckBox checkbox;
        View container;
        ItemAdapter.OnItemClickListener listener;

        public ItemViewHolder(View v, ItemAdapter.OnItemClickListener listener) {

            super(v);

            this.listener = listener;
            // The whole row is the tap target. The checkbox is set only from the item's checked
            // field during binding, and nothing here writes a tap back to the item.
            v.setOnClickListener(this);
            container = v.findViewById(android.R.id.custom);
            title = v.findViewById(android.R.id.title);
            checkbox = v.findViewById(android.R.id.checkbox);
        }

        @Override
        public void onClick(View v) {

            if (listener != null) {

                // getPosition gives the row's adapter position at tap time, which the listener
                // maps back into the same list.
                listener.onItemClick(getPosition());
            }
        }
    }

    public static class MoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView title;
        View container;
        OnItemClickListener listener;

        public MoreViewHolder(View v, OnItemClickListener listener) {

            super(v);

            this.listener = listener;
            v.setOnClickListener(this);
            container = v.findViewById(android.R.id.custom);
            title = v.findViewById(android.R.id.title);
        }

        @Override
        public void onClick(View v) {

            if (listener != null) {

                listener.onItemClick(getPosition());
            }
        }
    }

    /**
     * Same as assigning clickListener: rows already created keep the listener they were given, so
     * call this before the list is first laid out.
     */
    public void setOnItemClickListener(ItemAdapter.OnItemClickListener listener) {

        clickListener = listener;
    }

    public interface OnItemClickListener {

        public void onItemClick(int position);
    }
}
