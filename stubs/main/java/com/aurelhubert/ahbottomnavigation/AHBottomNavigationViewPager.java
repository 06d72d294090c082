// Stand-in for the AHBottomNavigation library (stubs/): its androidx build is not served here, so
// this holds only what the app calls.
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager under the bottom navigation; it pages and swipes as a plain ViewPager.
 */
public class AHBottomNavigationViewPager extends ViewPager {

    public AHBottomNavigationViewPager(Context context) {
        super(context);
    }

    public AHBottomNavigationViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
