/*
 * Drives MainActivity through its three ways of changing tab: the bottom navigation, an event on
 * the static DCApplication bus and the open_report local broadcast, plus opening on the report tab
 * when a snapshot is saved. Every MainActivity is built through start so that destroyStarted can
 * tear it down after the test. assertTab checks that page and toolbar title agree.
 */
package pl.fenroren.smartcare.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import pl.fenroren.smartcare.DCApplication;
import pl.fenroren.smartcare.core.ReportController;
import pl.fenroren.smartcare.events.PositionEvent;
import pl.fenroren.smartcare.ui.diagnostic.DiagnosticCodeActivity;
import pl.plus.diagnosticapp.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final List<ActivityController<MainActivity>> started = new ArrayList<>();

    /** Starts MainActivity; destroyed after the test so it leaves the static bus. */
    private ActivityController<MainActivity> start(Intent intent) {
        // setup() brings the activity to resumed, so it is already registered for bus events when
        // the test posts.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        started.add(controller);
        return controller;
    }

    @After
    public void destroyStarted() {
        for (ActivityController<MainActivity> controller : started) {
            // Each controller still running goes through pause, stop and destroy, the order the
            // lifecycle requires.
            controller.pause().stop().destroy();
        }
    }

    private static void assertTab(MainActivity main, int position, int title) {
        assertEquals(position, main.viewPager.getCurrentItem());
        assertEquals(main.getString(title), main.toolbar.getTitle().toString());
    }

    @Test
    public void welcomeNextOpensMainWhoseTabsShowPageAndTitle() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.welcome_next).performClick();
        assertTrue(welcome.isFinishing());
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = start(next).get();
        int[] titles = {R.string.optimalization, R.string.diagnostic, R.string.report, R.string.about};
        assertTab(main, 0, titles[0]);
        // Clicking from 3 down to 0 makes every click a real change, starting with 0 to 3 and
        // ending back on the first tab.
        for (int position = 3; position >= 0; position--) {
            // The tabs are the navigation view's children in page order, so child i selects page
            // i.
            main.bottomNavigation.getChildAt(position).performClick();
            assertTab(main, position, titles[position]);
        }
    }

    @Test
    public void diagnosticTabStartOpensCodeScreen() {
        MainActivity main = start(null).get();
        main.bottomNavigation.getChildAt(1).performClick();
        main.findViewById(R.id.diagnostic_start_button).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DiagnosticCodeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void busEventBroadcastAndSavedReportSwitchTab() {
        ActivityController<MainActivity> controller = start(null);
        // The post switches the tab at once; the assertion follows with no looper idle.
        DCApplication.bus.post(new PositionEvent(1));
        assertTab(controller.get(), 1, R.string.diagnostic);
        // The tab survives recreation, so the position must be restored from saved state rather
        // than reset to 0.
        controller.recreate();
        assertTab(controller.get(), 1, R.string.diagnostic);

        // LocalBroadcastManager delivers through a main-thread handler, so the looper must idle
        // before the tab can change.
        LocalBroadcastManager.getInstance(controller.get()).sendBroadcast(new Intent("open_report"));
        ShadowLooper.idleMainLooper();
        assertTab(controller.get(), 2, R.string.report);

        // The shared controller from DCApplication is the one a new MainActivity consults; a saved
        // snapshot with one result makes it open on tab 2.
        ReportController report = DCApplication.getDiagnostics(RuntimeEnvironment.getApplication());
        report.startNewSnapshot();
        report.setSensorState(100, true);
        report.saveSnapshot();
        assertTab(start(null).get(), 2, R.string.report);
    }
}
