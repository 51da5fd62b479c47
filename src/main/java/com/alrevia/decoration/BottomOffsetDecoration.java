package com.alrevia.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.store.R;

/**
 * Every item except the adapter's last one gets a bottom gap. Nothing is drawn.
 */
public class BottomOffsetDecoration extends RecyclerView.ItemDecoration{

    private int bottomOffset;
    public BottomOffsetDecoration(Context context) {
        // getDimension returns pixels as a float, and the cast truncates: 12.6 px becomes 12.
        bottomOffset = (int) context.getResources().getDimension(R.dimen.kind_bottom_offset);
    }

    // Draws nothing.
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
    }

    // Item offsets: every child except the last one gets a bottom gap.
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int itemPosition = parent.getChildAdapterPosition(view);
        // With 5 items, positions 0 to 3 get bottomOffset and position 4 gets none. The bottom
        // is the only side this sets.
        if (itemPosition+1 != state.getItemCount()) {
            outRect.bottom = bottomOffset;
        }
    }

    // Draws nothing.
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
    }
}
