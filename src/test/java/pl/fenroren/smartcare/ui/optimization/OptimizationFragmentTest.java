/*
 * Robolectric test of the optimization tab on the main screen. It checks the battery tile against
 * a sticky battery broadcast and the storage tile against the files directory's total space. The
 * CPU tile is checked as it updates when a virtual computation scheduler is advanced, and the
 * specification button is checked to open SpecificationActivity. The scheduler swap has to come
 * before the activity is built, and @After undoes it.
 */
package pl.fenroren.smartcare.ui.optimization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import pl.fenroren.smartcare.ui.MainActivity;
import pl.fenroren.smartcare.ui.custom.StatisticView;
import pl.plus.diagnosticapp.R;

@RunWith(RobolectricTestRunner.class)
public class OptimizationFragmentTest {

    @After
    public void resetRx() {
        // Clears the computation-scheduler handler so the TestScheduler does not leak into other
        // tests.
        RxJavaPlugins.reset();
    }

    @Test
    public void tilesShowBatteryStorageAndCpuAndOpenSpecification() {
        TestScheduler scheduler = new TestScheduler();
        // Background sampling on the computation scheduler now moves only when the test advances
        // virtual time.
        RxJavaPlugins.setComputationSchedulerHandler(s -> scheduler);
        // Only a level of 42 is sent, with no scale, and the tile is expected to read exactly
        // "42%".
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42));
        // The optimization tab is the main screen's first tab
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ShadowLooper.idleMainLooper();

        StatisticView battery = activity.findViewById(R.id.optimization_battery_button);
        assertEquals("42%", battery.getText());

        StatisticView storage = activity.findViewById(R.id.optimization_storage_button);
        // The divisor is 2^30 bytes per GB. For example, 64424509440 bytes gives 60.00, so the alt
        // text must end in " / 60.00 GB".
        float totalGb = activity.getFilesDir().getTotalSpace() / 1073741824f;
        assertTrue(storage.getText().matches("\\d+%"));
        assertTrue(storage.getAltText().endsWith(String.format(" / %.2f GB", totalGb)));

        // Three samples a second apart, then the usage arrives through the bus
        StatisticView processor = activity.findViewById(R.id.optimization_proc_button);
        assertEquals("0%", processor.getText());
        // Two virtual seconds are enough for the usage to be computed, and the idle then runs the
        // main-thread update of the tile.
        scheduler.advanceTimeBy(2, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        assertNotEquals("0%", processor.getText());
        assertTrue(processor.getText().endsWith("%"));

        activity.findViewById(R.id.optimization_phone_specification_button).performClick();
        assertEquals(SpecificationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Takes the activity through the rest of its lifecycle, so that whatever it started on
        // resume is stopped.
        controller.pause().stop().destroy();
    }
}
