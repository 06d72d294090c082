/*
 * Runs the motion sensor steps against a fake sensor manager: each test adds the sensors that
 * should exist, opens a step, presses start and feeds events, then checks which activity comes
 * next and the result saved. setUp removes the vibrator and opens a new snapshot on the shared
 * controller, so results are recorded and the vibration step never follows. A step whose follow-up
 * sensor is missing ends the chain and broadcasts open_report instead of starting an activity.
 */
package pl.fenroren.smartcare.ui.diagnostic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import pl.fenroren.smartcare.DCApplication;
import pl.fenroren.smartcare.core.ReportController;
import pl.plus.diagnosticapp.R;

@RunWith(RobolectricTestRunner.class)
public class MotionDiagnosticActivityTest {

    private ShadowSensorManager sensors;
    private ReportController results;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        // Without a vibrator, a step that has no next sensor is the last one and triggers the
        // report.
        shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).setHasVibrator(false);
        results = DCApplication.getDiagnostics(app);
        results.startNewSnapshot();
    }

    private Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        sensors.addSensor(sensor);
        return sensor;
    }

    /**
     * Events carry explicit timestamps; the gyroscope test uses them in nanoseconds to span the
     * time between samples.
     */
    private void send(Sensor sensor, long time, float x, float y, float z) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setTimestamp(time).setValues(new float[]{x, y, z}).build());
    }

    private <T extends Activity> T start(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        // Events only count once the start button has been pressed.
        activity.findViewById(R.id.start_test_button).performClick();
        return activity;
    }

    private String nextScreen(Activity activity) {
        // Idling runs navigation posted to the main looper before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private Boolean savedState(int id) {
        // Saving first makes the snapshot hold the results recorded so far; an untested id reads
        // null.
        results.saveSnapshot();
        return results.getSnapshot().getSensorStates().get(id);
    }

    @Test
    public void movedPhonePassesAccelerometerAndOpensGyroscope() {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        addSensor(Sensor.TYPE_GYROSCOPE);
        Activity activity = start(AccelerometerDiagnosticActivity.class);

        // All three samples keep a length near 9.8 (9.80, 9.81, 9.76); only the tilt changes, and
        // y at 2 is not yet enough.
        send(accelerometer, 1, 0f, 0f, 9.8f);
        send(accelerometer, 2, 0f, 2f, 9.6f);
        assertNull(nextScreen(activity));

        send(accelerometer, 3, 0f, 6f, 7.7f);
        // y at 6 passes, and since a gyroscope exists the gyroscope step opens next and id 106 is
        // saved as passed.
        assertEquals(GyroscopeDiagnosticActivity.class.getName(), nextScreen(activity));
        assertTrue(activity.isFinishing());
        assertTrue(savedState(106));
    }

    @Test
    public void stillPhoneFailsAfterTimeoutAndLastSensorStepOpensReport() {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        final boolean[] reportOpened = {false};
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        reportOpened[0] = true;
                    }
                }, new IntentFilter("open_report"));
        Activity activity = start(AccelerometerDiagnosticActivity.class);
        send(accelerometer, 1, 0f, 0f, 9.8f);

        // At 14 s the step is still waiting; the next second reaches the timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The timeout fails the step, and with no gyroscope added it is the last step: nothing
        // starts, open_report fires, and 106 is saved as failed.
        assertNull(nextScreen(activity));
        assertTrue(activity.isFinishing());
        assertTrue(reportOpened[0]);
        assertTrue(results.isSaved());
        assertFalse(results.getSnapshot().getSensorStates().get(106));
    }

    @Test
    public void gyroscopeTiltReachingRingPassesAndOpensCompass() {
        Sensor gyroscope = addSensor(Sensor.TYPE_GYROSCOPE);
        addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        Activity activity = start(GyroscopeDiagnosticActivity.class);

        // 1.4 rad about the y axis stays inside the ring; 1 rad more about x takes it to 1.72.
        send(gyroscope, 1000000000L, 0f, 0f, 0f);
        // 1.4 rad/s about y over the 1 s since the first sample gives 1.4 rad.
        send(gyroscope, 2000000000L, 0f, 1.4f, 0f);
        assertNull(nextScreen(activity));

        // -2 rad/s about x over 0.5 s adds 1 rad, and sqrt(1.4² + 1²) = sqrt(2.96) ≈ 1.72 reaches
        // the ring whatever the sign.
        send(gyroscope, 2500000000L, -2f, 0f, 0f);
        // With a magnetic field sensor present, the step after the gyroscope is the magnetometer
        // test, and id 107 is saved as passed.
        assertEquals(MagnetometerDiagnosticActivity.class.getName(), nextScreen(activity));
        assertTrue(savedState(107));
    }
}
