/*
 * Shows a list of Kind entries as single text rows inflated from kind_item, using an inflater
 * built from the context passed in. Click and long-click report the row view and its adapter
 * position, and gaining focus reports the title TextView and position. Each handler is attached at
 * bind time, and only if its listener was set before. The list is shared with the caller and is
 * emptied in place by clearItems, and by replaceItems when given a different list.
 */
package com.alrevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.store.R;
import com.alrevia.data.serapp.Kind;

import java.util.List;

/**
 * Text-only list of kinds. It holds the passed list as is, and clearItems, or replaceItems with
 * another list, empties it.
 */
public class KindAdapter extends RecyclerView.Adapter<KindAdapter.KindViewHolder> {

    private LayoutInflater inflater = null;
    private List<Kind> items = null;

    private OnItemClickListener itemClickListener = null;

    private OnItemSelectedListener itemSelectedListener = null;

    /**
     * items may be null, and getItemCount then reports zero rows, so no row is bound from it.
     */
    public KindAdapter(Context ctx, List<Kind> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(ctx);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.itemSelectedListener = listener;
    }

    @Override
    public KindViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.kind_item, parent, false);
        return new KindViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final KindViewHolder holder, int position) {
        final Kind kind = items.get(position);
        holder.titleView.setText(kind.getName());

        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read from the holder when the click happens, so it follows
                    // the row if rows move without a rebind.
                    itemClickListener.onItemClick(holder.itemView, holder.getAdapterPosition());
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemClickListener.onItemLongClick(holder.itemView, holder.getAdapterPosition());
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });
        }

        if (itemSelectedListener != null) {
            holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Only gaining focus is reported; this adapter changes no background when
                    // focus moves.
                    if (hasFocus) {
                        itemSelectedListener.onItemSelected(holder.titleView, holder.getAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void replaceItems(List<Kind> items) {
        // An old list other than the new one is emptied in place before the new one is stored and
        // every row is rebound.
        if (this.items != items) clearItems();
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Empties and drops the held list, then rebinds so that no rows remain; with no list held, it
     * only triggers the rebind.
     */
    public void clearItems() {
        if (items != null) {
            items.clear();
            items = null;
        }
        notifyDataSetChanged();
    }

    /**
     * Keeps the kind_v title view, found once per inflated row.
     */
    static class KindViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView = null;
        public KindViewHolder(View view) {
            super(view);

            titleView = view.findViewById(R.id.kind_v);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    /**
     * Receives the title TextView rather than the whole row view.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(TextView view, int position);
    }
}
