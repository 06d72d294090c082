/*
 * Drives CompassDiagnostic with fake accelerometer and magnetometer events while a TestScheduler
 * stands in for RxJava's computation scheduler, so time only moves when the test advances it.
 * turnTo feeds one heading and then flushes scheduler and main looper; the test turns through
 * headings and watches the pass report and the reported angle. The scheduler handler must be
 * installed before the diagnostic is created and started, and tearDown removes it again.
 */
package pl.fenroren.smartcare.diagnostic.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class CompassDiagnosticTest {

    private final TestScheduler scheduler = new TestScheduler();
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);

    @After
    public void tearDown() {
        // Resetting the plugins keeps this test's scheduler from leaking into later tests in the
        // same process.
        RxJavaPlugins.reset();
    }

    /**
     * Holds the phone flat, facing the given heading, until the filtered readings settle.
     */
    private void turnTo(int degrees) {
        double heading = Math.toRadians(degrees);
        // Gravity points straight along +z, so only the field's x and y set the heading; at 90
        // degrees the field is (-30, 0, -40).
        float[] field = {(float) (-30 * Math.sin(heading)), (float) (30 * Math.cos(heading)), -40f};
        // Three hundred paired samples per heading give the filtering time to reach the new
        // direction.
        for (int i = 0; i < 300; i++) {
            sensors.sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, 9.81f}).build());
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, field).build());
        }
        // Advancing 20 ms fires time-based emissions, idling the looper delivers what they post to
        // the main thread, and triggerActions runs work those posts scheduled.
        scheduler.advanceTimeBy(20, TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper();
        scheduler.triggerActions();
    }

    @Test
    public void passesWhenTheSixthSectorIsReachedAndARetryStartsAfresh() {
        RxJavaPlugins.setComputationSchedulerHandler(s -> scheduler);
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);
        final List<Integer> reports = new ArrayList<>();
        final List<Float> angles = new ArrayList<>();
        CompassDiagnostic compass = new CompassDiagnostic(app);
        compass.setListener(reports::add);
        compass.setAngleCallback(angles::add);
        compass.start();
        compass.resume();
        // Runs the subscriptions that start() and resume() queued at time zero, before any sensor
        // event is sent.
        scheduler.triggerActions();

        // Sector centres 45, 90, ..., 270; 50 and 55 fall in the same sector.
        for (int heading : new int[]{50, 55, 95, 140, 185, 230}) {
            turnTo(heading);
            assertTrue(reports.isEmpty());
        }
        assertEquals(230f, angles.get(angles.size() - 1), 0.5f);
        turnTo(275);
        // 275 reaches the 270 sector, the sixth distinct one, and exactly one report, 0, is
        // delivered.
        assertEquals(Collections.singletonList(0), reports);
        compass.stop();

        // A retry counts only its own sectors: one sector reports nothing yet.
        compass.start();
        compass.resume();
        scheduler.triggerActions();
        turnTo(50);
        assertEquals(Collections.singletonList(0), reports);
        compass.stop();
    }
}
