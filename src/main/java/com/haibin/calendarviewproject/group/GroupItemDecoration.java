/*
 * Draws a light grey line under every row except the last. getItemOffsets reserves the space below
 * each such row and onDraw paints into that space, both with the same rule and the same height, so
 * the line and the gap stay aligned.
 */
package com.haibin.calendarviewproject.group;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A thin divider between the list's rows.
 */
public class GroupItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint mPaint = new Paint();

    public GroupItemDecoration() {
        mPaint.setColor(0xFFE5E5E5);
    }

    private int dividerHeight(RecyclerView parent) {
        // One dp rounded to whole pixels and never under 1; for example density 2.75 gives 3 px
        // and density 0.4 still gives 1.
        return Math.max(1, Math.round(parent.getResources().getDisplayMetrics().density));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // NO_POSITION covers rows being removed or not yet bound; they get no gap, like the last
        // row.
        if (position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1) {
            outRect.set(0, 0, 0, dividerHeight(parent));
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int height = dividerHeight(parent);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) {
                continue;
            }
            // Spans the list's width inside its left and right padding, starting at the row's
            // bottom edge.
            canvas.drawRect(parent.getPaddingLeft(), child.getBottom(),
                    parent.getWidth() - parent.getPaddingRight(), child.getBottom() + height, mPaint);
        }
    }
}
