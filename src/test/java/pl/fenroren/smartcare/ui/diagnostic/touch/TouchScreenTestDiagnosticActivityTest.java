/*
 * Robolectric tests of the touch-screen check, from its info screen to the tap grid. The tests
 * confirm that the grid holds one target per configured position and that every target fits in its
 * container. They also show that the result is reached only once each target has been tapped: only
 * then is the accelerometer screen opened and key 105 stored as true.
 */
package pl.fenroren.smartcare.ui.diagnostic.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

import pl.fenroren.smartcare.DCApplication;
import pl.fenroren.smartcare.core.ReportController;
import pl.fenroren.smartcare.ui.diagnostic.AccelerometerDiagnosticActivity;
import pl.plus.diagnosticapp.R;

@RunWith(RobolectricTestRunner.class)
public class TouchScreenTestDiagnosticActivityTest {

    /**
     * Idles the main looper so a posted start has run, then returns the started class name, or
     * null when nothing was started.
     */
    private String nextScreen(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Sends a single ACTION_UP at the view's origin, with zero times and no meta state and no
     * preceding ACTION_DOWN. The tests show the target counts as tapped on this event alone.
     */
    private void tap(View target) {
        target.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void infoScreenStartOpensTouchTest() {
        Activity activity = Robolectric.setupActivity(TouchScreenInfoDiagnosticActivity.class);
        activity.findViewById(R.id.start_test_button).performClick();

        assertEquals(TouchScreenTestDiagnosticActivity.class.getName(), nextScreen(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingEveryTargetPassesAndOpensAccelerometer() {
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        // Gives the device an accelerometer before the run, since the screen that follows a pass
        // is the accelerometer check.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ReportController results = DCApplication.getDiagnostics(RuntimeEnvironment.getApplication());
        results.startNewSnapshot();
        Activity activity = Robolectric.setupActivity(TouchScreenTestDiagnosticActivity.class);
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup targets = activity.findViewById(R.id.touch_test_container);
        int count = targets.getChildCount();
        // The grid is built from the touch_test_positions array, one child per entry.
        assertEquals(activity.getResources().getStringArray(R.array.touch_test_positions).length, count);
        for (int i = 0; i < count; i++) {
            View target = targets.getChildAt(i);
            // Every target must lie inside its container; this needs the layout pass that the
            // setup and the idle above have run.
            assertTrue(target.getRight() <= targets.getWidth() && target.getBottom() <= targets.getHeight());
        }
        // Every target but the last, the first one twice: no result yet.
        for (int i = 0; i < count; i++) {
            // With count 4, this taps children 0, 1, 2 and then 0 again, so the repeated tap does
            // not stand in for the untouched last target.
            tap(targets.getChildAt(i == count - 1 ? 0 : i));
        }
        // No screen is started yet, so a repeated tap is not counted as a new target.
        assertNull(nextScreen(activity));

        tap(targets.getChildAt(count - 1));
        assertEquals(AccelerometerDiagnosticActivity.class.getName(), nextScreen(activity));
        results.saveSnapshot();
        assertTrue(results.getSnapshot().getSensorStates().get(105));
    }
}
