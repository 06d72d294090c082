/*
 * Hosts the app's main screen: a bottom navigation bar with three or four tabs and a view pager
 * backed by MainPagerAdapter. Feature flags decide which tabs exist and how the bar looks. showTab
 * is the single place that records currentPosition and keeps the toolbar title, the pager page and
 * the bar selection on the same index. The report tab, index 2, is reached three ways: a local
 * "open_report" broadcast, a PositionEvent, or onResume after a saved diagnosis. currentPosition
 * survives recreation through the "navPosition" bundle key.
 */
package pl.fenroren.smartcare.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.squareup.otto.Subscribe;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationViewPager;

import pl.fenroren.smartcare.DCApplication;
import pl.fenroren.smartcare.core.ReportController;
import pl.fenroren.smartcare.events.PositionEvent;
import pl.fenroren.smartcare.settings.FeatureFlags;
import pl.plus.diagnosticapp.R;
import timber.log.Timber;

public class MainActivity extends BaseActivity {

    protected AHBottomNavigation bottomNavigation;

    protected Toolbar toolbar;

    protected AHBottomNavigationViewPager viewPager;

    protected View phoneBackground;

    private MainPagerAdapter pagerAdapter;

    /**
     * Keyed by tab index, which is also the pager page index; showTab reads titles from here. Key
     * 3 exists only when the About tab is not hidden.
     */
    private SparseArray<AHBottomNavigationItem> tabItems = new SparseArray<>();

    /**
     * Index of the tab last shown. It is written by showTab, saved in onSaveInstanceState and
     * restored in onCreate, and changePosition compares against it to skip redundant switches.
     */
    private int currentPosition = 0;

    /**
     * Registered in onCreate for "open_report" local broadcasts and unregistered in onDestroy; it
     * jumps to the report tab without animation.
     */
    private BroadcastReceiver reportReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showTab(2, false);
        }
    };

    /**
     * Set in onCreate when a saved diagnosis exists; while it is true, every onResume shows the
     * report tab.
     */
    public boolean openReportOnResume;

    ReportController appState;

    // ### Navigation ###

    private void setupNavigation() {
        applyImmersiveMode();
        // Tab order fixes the indices used everywhere else: 0 optimization, 1 diagnostic, 2
        // report, and 3 about when present.
        tabItems.put(0, new AHBottomNavigationItem(getString(R.string.optimalization), R.drawable.bottom_optimization));
        tabItems.put(1, new AHBottomNavigationItem(getString(R.string.diagnostic), R.drawable.bottom_diagnostic));
        tabItems.put(2, new AHBottomNavigationItem(getString(R.string.report), R.drawable.bottom_report));
        bottomNavigation.addItem(tabItems.get(0));
        bottomNavigation.addItem(tabItems.get(1));
        bottomNavigation.addItem(tabItems.get(2));
        if(!FeatureFlags.isAboutTabHidden()) {
            tabItems.put(3, new AHBottomNavigationItem(getString(R.string.about_bottom), R.drawable.bottom_about));
            bottomNavigation.addItem(tabItems.get(3));
        }
        // With the phone background, only the active tab shows its title; otherwise every tab
        // always shows its title.
        if (FeatureFlags.isPhoneBackgroundShown()) {
            bottomNavigation.setTitleState(AHBottomNavigation.TitleState.SHOW_WHEN_ACTIVE);
            phoneBackground.setVisibility(View.VISIBLE);
        } else {
            bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
        }

        if (FeatureFlags.isGradientTheme()) {
            bottomNavigation.setDefaultBackgroundResource(R.drawable.app_gradient_background);
            bottomNavigation.setAccentColor(ContextCompat.getColor(this, R.color.bottom_bar_icon));
            bottomNavigation.setInactiveColor(Color.WHITE);
            bottomNavigation.setSelectedBackgroundVisible(true);
        } else {
            bottomNavigation.setDefaultBackgroundColor(ContextCompat.getColor(this, R.color.bottom_navigation_background_color));
            bottomNavigation.setAccentColor(ContextCompat.getColor(this, R.color.bottom_bar_icon));
        }

        // Applied after the theme branch, so these flags force white inactive icons even in the
        // solid-background theme.
        if (FeatureFlags.isFlatLayout() || FeatureFlags.isAboutFooterShown()) {
            bottomNavigation.setInactiveColor(Color.WHITE);
        }

        // Returning true accepts the selection. wasSelected is ignored, so tapping the current tab
        // runs showTab again.
        bottomNavigation.setOnTabSelectedListener((position, wasSelected) -> {
            showTab(position, true);
            return true;
        });
    }


    /**
     * Lets content lay out behind the system navigation bar
     * */
    private void applyImmersiveMode() {
        if (!FeatureFlags.isGradientTheme()) return;
        // Lets content extend under the navigation bar while keeping the layout stable when system
        // bars change.
        findViewById(android.R.id.content).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    /**
     * Shows selected fragment with given position
     * */
    public void showTab(int position, boolean smoothTransition) {
        // Recorded first so a saved state or later PositionEvent sees the new tab even if the
        // title lookup below fails.
        currentPosition = position;
        if (position == 3) {
            getSupportActionBar().setTitle(R.string.about);
        } else {
            // && binds tighter than ||, so both terms require position 1: either flag gives the
            // diagnostic tab the special header.
            if (FeatureFlags.usesPhoneDiagnosticHeader() && position == 1 || FeatureFlags.isFlatLayout() && position == 1) {
                getSupportActionBar().setTitle(getString(R.string.phone_diagnostic_header));
            } else {
                getSupportActionBar().setTitle(tabItems.get(position).getTitle(this));
            }
        }
        viewPager.setCurrentItem(position, smoothTransition);
        // The bar is updated without animation; only the pager honours smoothTransition.
        bottomNavigation.setCurrentItem(position, false);
    }

    /**
     * Changes tab via Event post
     * */
    @Subscribe
    public void changePosition(PositionEvent event) {
        // Events for the tab already shown are ignored, so repeated posts do not re-run the
        // transition.
        if (event.getPosition() != currentPosition) {
            showTab(event.getPosition(), true);
            bottomNavigation.setCurrentItem(event.getPosition(), false);
        }
    }

    // ### Activity overrides ###

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        bottomNavigation = findViewById(R.id.bottom_navigation);
        toolbar = findViewById(R.id.toolbar);
        viewPager = findViewById(R.id.fragment_view_pager);
        phoneBackground = findViewById(R.id.phone_bg);

        if (savedInstanceState != null) {
            // Defaults to 0, the first tab, when no position was saved.
            currentPosition = savedInstanceState.getInt("navPosition", 0);
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(reportReceiver, new IntentFilter("open_report"));

        // Must run before setupNavigation and showTab, which call getSupportActionBar.
        setSupportActionBar(toolbar);

        setupNavigation();

        // With this behaviour, only the visible page's fragment is resumed; the other pages stay
        // at most started.
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        viewPager.setAdapter(pagerAdapter);

        // If a diagnosis is saved, the initial tab is left to onResume, which opens the report.
        // Otherwise the restored tab is shown, e.g. after rotation on tab 1, currentPosition is 1.
        appState = DCApplication.getDiagnostics(this);
        // if diagnosis is saved then show the report on resume
        if (appState.isSaved()) {
            openReportOnResume = true;
        } else {
            showTab(currentPosition, false);
        }

    }

    @Override
    protected void onDestroy() {
        Timber.d("MainActivity:onDestroy: ");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reportReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (openReportOnResume) {
            showTab(2, false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate to reopen the same tab after recreation.
        outState.putInt("navPosition", currentPosition);
    }

}
