/*
 * Gives every RecyclerView item the same gap on the left, right and bottom, read once from a
 * dimension resource; nothing is drawn.
 */
package com.alrevia.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.store.R;
import com.alrevia.utils.AppMain;

public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    private int offset;

    public ItemOffsetDecoration(Context context){
        // getDimension returns pixels as a float and the cast truncates, e.g. 12.75 becomes 12.
        offset = (int) AppMain.res().getDimension(R.dimen.re_app_item_lrb_offset);
    }

    // Draws nothing.
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
    }

    // Item offsets: the same gap on the left, right and bottom of every child.
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // top is not set, so adjacent rows are separated only by the bottom offset.
        outRect.left = offset;
        outRect.right = offset;
        outRect.bottom = offset;
    }

    // Draws nothing.
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
    }
}
