// Stand-in for the AHBottomNavigation library (stubs/): its androidx build is not served here, so
// this holds only what the app calls.
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * One bottom tab: a title and an icon resource.
 */
public class AHBottomNavigationItem {

    private final String title;

    private final int drawableRes;

    public AHBottomNavigationItem(String title, int drawableRes) {
        this.title = title;
        this.drawableRes = drawableRes;
    }

    public String getTitle(Context context) {
        return title;
    }

    public Drawable getDrawable(Context context) {
        return AppCompatResources.getDrawable(context, drawableRes);
    }
}
