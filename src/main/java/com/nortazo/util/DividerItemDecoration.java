/*
 * Adds a drawable separator line to a RecyclerView. getItemOffsets reserves the divider's height
 * below each row, and onDraw paints the drawable into that gap for the same rows. Both methods
 * apply the same rule, skipping views with no adapter position and the last adapter item, so the
 * space and the drawing stay in step.
 */
package com.nortazo.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the given drawable as a horizontal line under every row of a vertical list except the
 * last one, and leaves room for it below each row.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;

    public DividerItemDecoration(Context context, int drawableRes) {
        divider = ContextCompat.getDrawable(context, drawableRes);
    }

    private int dividerHeight() {
        // A plain colour has no intrinsic height; it is drawn 1 px high.
        return divider.getIntrinsicHeight() > 0 ? divider.getIntrinsicHeight() : 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // The position is compared with the adapter's item count, not the child count, so only the
        // real last item gets no gap. For example, with 10 items, positions 0 to 8 get space and
        // position 9 gets none. A view that is being removed reports NO_POSITION and gets no gap.
        if (position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1) {
            outRect.set(0, 0, 0, dividerHeight());
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts just below the child's bottom margin and adds the child's
            // translationY, so the divider moves with rows that are animating.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            divider.setBounds(left, top, right, top + dividerHeight());
            divider.draw(canvas);
        }
    }
}
