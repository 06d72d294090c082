/*
 * Lays out a touch-screen test: one TouchTestButton per entry of the touch_test_positions string
 * array, each placed by a TouchPosition parsed from that entry. Buttons report taps to this group,
 * which records each child id once and tells the listener when every child has been tapped. Child
 * ids and click listeners are assigned during layout, so taps only count after the first layout
 * pass.
 */
package pl.fenroren.smartcare.ui.diagnostic.touch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import pl.fenroren.smartcare.ui.diagnostic.touch.model.TouchPosition;
import pl.plus.diagnosticapp.R;

public class PositionViewGroup extends ViewGroup implements View.OnClickListener {
    /**
     * Parsed in the same order as the buttons were added, so index i of this list places child i.
     */
    List<TouchPosition> positions = new ArrayList<>();
    /**
     * Ids of the children already tapped; each appears once, so its size counts distinct taps.
     */
    List<Integer> clickedIds = new ArrayList<>();
    /**
     * Pixels per density-independent pixel, used to turn the fixed button size into pixels.
     */
    private float density;
    private TouchTestListener touchTestListener;

    public PositionViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPositions(context);
    }

    public PositionViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPositions(context);
    }

    public PositionViewGroup(Context context) {
        super(context);
        initPositions(context);
    }

    private void initPositions(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        String[] positionStrings = getResources().getStringArray(R.array.touch_test_positions);

        // Creates one button per position string, so the child count equals the number of
        // positions.
        for (int positionIdx = 0; positionIdx < positionStrings.length; positionIdx++) {
            ImageView button = new TouchTestButton(getContext());
            button.setLayoutParams(layoutParams);
            addView(button);
        }

        for (String positionString : positionStrings) {
            positions.add(new TouchPosition(positionString));
        }
    }

    @Override
    public void addOnAttachStateChangeListener(OnAttachStateChangeListener listener) {
        super.addOnAttachStateChangeListener(listener);
    }

    @Override
    public void onClick(View view) {
        // Repeated taps on the same button count once and report nothing.
        if (!clickedIds.contains(view.getId())) {
            clickedIds.add(view.getId());
        } else {
            return;
        }

        // Completion needs every child tapped, so it is reported once, on the last new tap.
        if (clickedIds.size() == getChildCount()) {
            if (touchTestListener != null) {
                touchTestListener.onTouchTestCompleted();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();

        for (int childIndex = 0; childIndex < count; childIndex++) {
            View child = getChildAt(childIndex);
            // The child index becomes its id, which is what onClick records and compares.
            child.setId(childIndex);
            if (child instanceof TouchTestButton) {
                // A fallback position used only for a button without its own parsed entry.
                TouchPosition position = new TouchPosition("0x0");
                if (childIndex < positions.size()) {
                    position = positions.get(childIndex);
                }

                int left = position.calculateLeft(getMeasuredWidth());
                int top = position.calculateTop(getMeasuredHeight());
                // Each button spans 58 by 57 dp from its computed corner; at density 2.0 that is
                // 116 by 114 pixels.
                int right = (int) (left + 58 * density);
                int bottom = (int) (top + 57 * density);
                child.layout(left, top, right, bottom);
                child.setOnClickListener(this);
            }
        }
    }

    public void setTouchTestListener(TouchTestListener touchTestListener) {
        this.touchTestListener = touchTestListener;
    }
}
