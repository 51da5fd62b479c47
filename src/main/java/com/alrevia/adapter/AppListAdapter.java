/*
 * Binds a list of SimpleApp entries to rows inflated from app_item, filling each row's title,
 * icon, star rating and status flag. Image paths without an http or https scheme get the current
 * data host put in front before loading. Click, long-click, focus and key handlers are attached at
 * bind time, and only for listeners already set, so the setters should be called before rows are
 * bound. The held list is shared with the caller, and replaceItems and clearItems empty it in
 * place before rebinding every row.
 */
package com.alrevia.adapter;

import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.store.R;
import com.alrevia.data.serapp.SimpleApp;
import com.alrevia.utils.AppMain;
import com.alrevia.utils.ImageLoader;
import com.alrevia.widgets.StarBarView;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;

import java.util.List;

/**
 * Lists apps with a title, icon, rating and status flag. The list passed in is held as is, and
 * clearItems, or replaceItems with another list, empties it.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {

    /**
     * Tag for the debug log line that prints each resolved image URL.
     */
    private static final String logTag = AppListAdapter.class.getSimpleName();

    /**
     * Backing list, held by reference and not copied; it is null after clearItems, and
     * getItemCount then reports zero rows.
     */
    private List<SimpleApp> items = null;

    private LayoutInflater inflater = null;

    private OnItemClickListener itemClickListener = null;

    private OnItemSelectedListener itemSelectedListener = null;

    private OnItemKeyListener keyListener = null;

    /**
     * Backgrounds for focused and unfocused rows, loaded once in the constructor and shared by the
     * focus handler of every row.
     */
    private Drawable focusDrawable = null;
    private Drawable unfocusDrawable = null;

    public AppListAdapter(List<SimpleApp> items) {
        super();

        this.items = items;

        // The inflater and drawables come from the AppMain context and resources, not from the
        // RecyclerView parent.
        this.inflater = LayoutInflater.from(AppMain.ctx());

        this.focusDrawable = AppMain.res().getDrawable(R.drawable.liebiao_focus2);
        this.unfocusDrawable = AppMain.res().getDrawable(R.drawable.liebiao_nofocus2);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.itemSelectedListener = listener;
    }

    public void setOnKeyListener(OnItemKeyListener listener) {
        this.keyListener = listener;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.app_item, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AppViewHolder holder, int position) {
        final SimpleApp app = items.get(position);
        holder.titleView.setText(app.getName());

        // Relative image paths are resolved against the current data host.
        String imgUrl = app.getImg();
        if (!imgUrl.startsWith("http://") && !imgUrl.startsWith("https://")) {
            String host = HostUtil.Ins().getCurDataHost();
            if (imgUrl.startsWith("/")) {
                imgUrl = String.format("%s%s", host, imgUrl);
            } else {
                imgUrl = String.format("%s/%s", host, imgUrl);
            }
        }
        MLog.d(logTag, "imgUrl = " + imgUrl);
        ImageLoader.load(AppMain.ctx(), imgUrl, holder.iconView);

        // The getStar value goes straight to the StarBarView, and this adapter does no scaling of
        // it.
        holder.starBar.setStarRating(app.getStar());

        // UPDATE and INSTALL set the flag, and every other status removes it.
        switch (app.getStatus()) {
            case UPDATE:
                holder.flagView.setBackground(AppMain.res().getDrawable(R.drawable.essentials_tag_update));
                break;
            case INSTALL:
                holder.flagView.setBackground(AppMain.res().getDrawable(R.drawable.essentials_tag_install));
                break;
            case UNINSTALL:
            default:
                holder.flagView.setBackground(null);
                break;
        }

        // Handlers are attached only when a listener is registered, and each reads
        // holder.getAdapterPosition() when it fires, so a recycled view reports the holder's
        // current row.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is looked up through holder.getAdapterPosition() when the click happens, not taken
                    // from app captured at bind time.
                    itemClickListener.onItemClick(items.get(holder.getAdapterPosition()).getPackageName());
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so no ordinary click follows it.
                    itemClickListener.onItemLongClick(holder.itemView, holder.getAdapterPosition());
                    return true;
                }
            });
        }

        if (itemSelectedListener != null) {
            holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Gaining focus swaps the focusView background and reports the row; losing
                    // focus only restores the unfocused background, with no callback.
                    if (hasFocus) {
                        holder.focusView.setBackground(focusDrawable);
                        itemSelectedListener.onItemSelected(holder.itemView, holder.getAdapterPosition());
                    } else {
                        holder.focusView.setBackground(unfocusDrawable);
                    }
                }
            });
        }

        if (keyListener != null) {
            holder.itemView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Up events are ignored, so onItemKey fires on key down, including auto-repeat.
                    // Both paths return false, so the view still handles the key itself.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        return false;
                    }

                    keyListener.onItemKey(v, holder.getAdapterPosition(), keyCode);

                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void replaceItems(List<SimpleApp> items) {
        // A previous list other than the new one is emptied in place, so callers must not keep
        // using it. All rows are then rebound.
        if (this.items != items) clearItems();
        this.items = items;
        notifyDataSetChanged();
    }

    public void clearItems() {
        // Empties and drops the held list, then rebinds, so no rows are shown.
        if (items != null) {
            items.clear();
            items = null;
        }
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's child views once per inflated view, so binding does not search the layout
     * again.
     */
    static class AppViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView = null;
        private StarBarView starBar = null;
        private ImageView iconView = null;
        private ImageView focusView = null;
        private ImageView flagView = null;

        public AppViewHolder(View view) {
            super(view);

            titleView = view.findViewById(R.id.app_title_v);
            starBar = view.findViewById(R.id.app_star_v);
            iconView = view.findViewById(R.id.app_icon_v);
            focusView = view.findViewById(R.id.select_focus_v);
            flagView = view.findViewById(R.id.app_flag_v);
        }
    }

    /**
     * onItemClick receives the package name of the clicked app, while onItemLongClick receives the
     * row view and its adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(String pkgName);
        void onItemLongClick(View view, int position);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(View view, int position);
    }

    /**
     * keyCode is the Android KeyEvent key code from the key-down event.
     */
    public interface OnItemKeyListener {
        void onItemKey(View view, int position, int keyCode);
    }
}
