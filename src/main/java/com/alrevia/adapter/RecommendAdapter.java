/*
 * Displays recommended apps as image-and-name rows from re_app_item, loading each image with Glide
 * using center-crop and the launcher icon as placeholder and error image. One shared click
 * listener finds the clicked row through the RecyclerView given at construction and passes that
 * app's package name on. The row count comes from the list size at construction and is not updated
 * afterwards. release() drops the held references, including both listeners.
 */
package com.alrevia.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import com.android.store.R;
import com.alrevia.data.serapp.SimpleApp;

import java.util.List;

public class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.RecommendViewHolder> {

    private Context context = null;
    private int itemCount = 0;
    private List<SimpleApp> items = null;
    private RecyclerView recyclerView = null;

    // Shared click handler; the clicked item is looked up by its position in the RecyclerView.
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // getChildAdapterPosition maps the clicked row view back to its adapter position,
            // which then indexes items.
            int pos = recyclerView.getChildAdapterPosition(v);
            itemClickListener.onItemClick(items.get(pos).getPackageName());
        }
    };

    private RequestOptions imageOptions = null;

    public RecommendAdapter(RecyclerView recyclerView, Context context, List<SimpleApp> items) {
        this.recyclerView = recyclerView;
        this.context = context;
        this.items = items;

        // A null list gives zero rows, so onBindViewHolder never reads from it.
        this.itemCount = items == null ? 0 : items.size();

        imageOptions = new RequestOptions().centerCrop()
                .placeholder(R.mipmap.ic_launcher)
                .error(R.mipmap.ic_launcher);
    }

    /**
     * After this call the adapter holds no context, list or listeners, so it must not create, bind
     * or handle clicks on rows again.
     */
    public void release() {
        recyclerView = null;
        items = null;
        context = null;
        clickListener = null;
        itemClickListener = null;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public RecommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.re_app_item, parent, false);
        return new RecommendViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecommendViewHolder holder, int position) {
        SimpleApp app = items.get(position);
        holder.nameView.setText(app.getName());

        // The image URL is loaded exactly as getImg returns it, with no host put in front.
        RequestBuilder<Drawable> request = Glide.with(context).load(app.getImg());
        request.apply(imageOptions);
        request.into(holder.imageView);

        if (itemClickListener != null) {
            // The same listener instance serves every row, and it resolves the row from the
            // clicked view.
            holder.itemView.setOnClickListener(clickListener);
        }
    }

    @Override
    public int getItemCount() {
        return this.itemCount;
    }

    static class RecommendViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView = null;
        private ImageView imageView = null;

        public RecommendViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.re_app_text);
            imageView = view.findViewById(R.id.re_app_img);
        }
    }

    /**
     * Set by setOnItemClickListener, and read both at bind time and by the shared click handler.
     */
    private OnItemClickListener itemClickListener = null;

    public interface OnItemClickListener {
        void onItemClick(String pkgName);
    }
}
