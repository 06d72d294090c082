// Stand-in for the AHBottomNavigation library (stubs/): its androidx build is not served here, so
// this holds only what the app calls.
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of equal tabs, each an icon over a title. A tap reports the tab to the listener; the
 * selected tab is drawn in the accent colour, the others in the inactive colour.
 */
public class AHBottomNavigation extends LinearLayout {

    public enum TitleState {
        SHOW_WHEN_ACTIVE, ALWAYS_SHOW
    }

    public interface OnTabSelectedListener {
        /**
         * Returns whether the tab becomes the selected one.
         */
        boolean onTabSelected(int position, boolean wasSelected);
    }

    private final List<AHBottomNavigationItem> items = new ArrayList<>();

    private OnTabSelectedListener listener;

    private TitleState titleState = TitleState.ALWAYS_SHOW;

    private int currentItem = 0;

    private int accentColor = Color.BLACK;

    private int inactiveColor = Color.GRAY;

    private boolean selectedBackgroundVisible;

    public AHBottomNavigation(Context context) {
        this(context, null);
    }

    public AHBottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addItem(AHBottomNavigationItem item) {
        items.add(item);
        final int position = items.size() - 1;

        LinearLayout tab = new LinearLayout(getContext());
        tab.setOrientation(VERTICAL);
        tab.setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        tab.setPadding(0, padding, 0, padding);
        tab.setClickable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(position, true);
            }
        });

        ImageView icon = new ImageView(getContext());
        icon.setImageDrawable(item.getDrawable(getContext()));
        tab.addView(icon);

        TextView title = new TextView(getContext());
        title.setText(item.getTitle(getContext()));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        title.setGravity(Gravity.CENTER);
        tab.addView(title);

        addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        refresh();
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Selects the tab at position; with useCallback the listener is told first and may refuse it.
     */
    public void setCurrentItem(int position, boolean useCallback) {
        selectTab(position, useCallback);
    }

    public void setTitleState(TitleState titleState) {
        this.titleState = titleState;
        refresh();
    }

    public void setAccentColor(int color) {
        accentColor = color;
        refresh();
    }

    public void setInactiveColor(int color) {
        inactiveColor = color;
        refresh();
    }

    /**
     * When visible, the selected tab gets a faint accent-coloured background.
     */
    public void setSelectedBackgroundVisible(boolean visible) {
        selectedBackgroundVisible = visible;
        refresh();
    }

    public void setDefaultBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setDefaultBackgroundResource(int resource) {
        setBackgroundResource(resource);
    }

    private void selectTab(int position, boolean useCallback) {
        boolean wasSelected = position == currentItem;
        if (useCallback && listener != null && !listener.onTabSelected(position, wasSelected)) {
            return;
        }
        currentItem = position;
        refresh();
    }

    /**
     * Selecting a tab here only recolours the icons and titles and switches the background, with
     * no animation, whereas the library animates the change of tab.
     */
    private void refresh() {
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout tab = (LinearLayout) getChildAt(i);
            boolean selected = i == currentItem;
            int color = selected ? accentColor : inactiveColor;
            ImageView icon = (ImageView) tab.getChildAt(0);
            Drawable drawable = icon.getDrawable();
            if (drawable != null) {
                drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
            TextView title = (TextView) tab.getChildAt(1);
            title.setTextColor(color);
            title.setVisibility(selected || titleState == TitleState.ALWAYS_SHOW ? VISIBLE : GONE);
            tab.setSelected(selected);
            tab.setBackgroundColor(selected && selectedBackgroundVisible
                    ? (accentColor & 0x00FFFFFF) | 0x33000000 : Color.TRANSPARENT);
        }
    }
}
