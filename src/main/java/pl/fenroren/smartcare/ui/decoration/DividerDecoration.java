/*
 * getItemOffsets reserves a gap below each row as tall as the divider's intrinsic height, and
 * onDraw paints the divider into that gap. Both go through isLastRow, so the last row gets neither
 * the space nor the line, and the two stay in step.
 */
package pl.fenroren.smartcare.ui.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the divider drawable between the rows of a RecyclerView, inset on both sides by the
 * padding. The last row gets no divider below it.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;
    private int padding;

    public DividerDecoration(Context context, int drawableRes, int paddingDimenRes) {
        divider = ContextCompat.getDrawable(context, drawableRes);
        padding = context.getResources().getDimensionPixelSize(paddingDimenRes);
    }

    private boolean isLastRow(View view, RecyclerView parent, RecyclerView.State state) {
        // With 5 items, only the view at position 4 matches. A view with no adapter position gets
        // -1, which matches only when the item count is 0.
        return parent.getChildAdapterPosition(view) == state.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (isLastRow(view, parent, state)) {
            outRect.setEmpty();
        } else {
            // Only the bottom offset is set, so dividers sit below their row and the first row
            // gets nothing above it.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Every divider shares these horizontal bounds: with width 400, no parent padding and
        // padding 16, each spans x 16 to 384.
        int left = parent.getPaddingLeft() + padding;
        int right = parent.getWidth() - parent.getPaddingRight() - padding;

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLastRow(child, parent, state)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Adding bottomMargin puts the divider below the row's margin, inside the gap that
            // getItemOffsets reserved.
            int top = child.getBottom() + params.bottomMargin;
            divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
            divider.draw(canvas);
        }
    }
}
