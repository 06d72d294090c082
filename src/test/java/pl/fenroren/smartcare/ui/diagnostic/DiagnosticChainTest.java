/*
 * Walks the diagnostic steps as separate activities and checks where each answer leads: the next
 * step, a skip when hardware is missing or camera permission is refused, or the report at the end
 * of the chain. Hardware is faked through Robolectric's package manager features, vibrator and
 * sensor manager, and results are read from the shared DCApplication controller or from a new
 * controller over saved preferences. The helpers open an activity fully resumed, click and drain
 * the main looper, and read which activity was started next.
 */
package pl.fenroren.smartcare.ui.diagnostic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.util.concurrent.TimeUnit;

import pl.fenroren.smartcare.DCApplication;
import pl.fenroren.smartcare.core.ReportController;
import pl.fenroren.smartcare.core.ReportPreferences;
import pl.fenroren.smartcare.core.ReportSnapshot;
import pl.fenroren.smartcare.ui.MainActivity;
import pl.fenroren.smartcare.ui.diagnostic.touch.TouchScreenInfoDiagnosticActivity;
import pl.plus.diagnosticapp.R;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticChainTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Arguments for simulating a refused camera request; 202 is the request code both steps use.
     */
    private final String[] camera = {Manifest.permission.CAMERA};
    private final int[] denied = {PackageManager.PERMISSION_DENIED};

    private static <T extends Activity> T open(Class<T> type) {
        // setup() runs the whole start-up lifecycle, so the layout and any start-time hardware
        // checks are done.
        return Robolectric.buildActivity(type).setup().get();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Draining the looper lets handlers and local broadcasts triggered by the click finish
        // before the test asserts.
        ShadowLooper.idleMainLooper();
    }

    private static String next(Activity activity) {
        // Robolectric hands out each started intent once; null means nothing was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private void features(boolean camera, boolean flash) {
        PackageManager pm = app.getPackageManager();
        // Any camera and front camera are switched together, so one flag makes the device have
        // cameras or none.
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, camera);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, camera);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
    }

    @Test
    public void speakerPlaysToneThenTheAnswerLeadsToTheFlashlightWithoutCamera() {
        features(false, true);
        SpeakerDiagnosticActivity speaker = open(SpeakerDiagnosticActivity.class);
        // The speaker is step 2 of 11 in the chain.
        assertEquals("2 of 11", ((TextView) speaker.findViewById(R.id.text_view)).getText().toString());

        click(speaker, R.id.start_test_button);
        // Five simulated seconds let the tone finish, after which the question replaces the start
        // button with the answer buttons.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(speaker.getString(R.string.diagnostic_question_speaker),
                ((TextView) speaker.findViewById(R.id.info_text)).getText().toString());
        assertEquals(View.VISIBLE, speaker.findViewById(R.id.test_passed_button).getVisibility());
        assertEquals(View.GONE, speaker.findViewById(R.id.start_test_button).getVisibility());

        click(speaker, R.id.test_passed_button);
        // With no camera but a flash, the step after the speaker is the flashlight test.
        assertEquals(FlashlightDiagnosticActivity.class.getName(), next(speaker));
    }

    @Test
    public void refusedCameraSkipsToTheTouchScreen() {
        features(true, true);
        SpeakerDiagnosticActivity speaker = open(SpeakerDiagnosticActivity.class);
        // A failed answer moves on as well; with cameras present the next step first asks for the
        // camera permission.
        click(speaker, R.id.test_failed_button);
        assertEquals(Manifest.permission.CAMERA,
                shadowOf(speaker).getLastRequestedPermission().requestedPermissions[0]);
        speaker.onRequestPermissionsResult(202, camera, denied);
        // Refusal jumps past the camera-based steps straight to the touch screen; the flashlight
        // step below does the same.
        assertEquals(TouchScreenInfoDiagnosticActivity.class.getName(), next(speaker));

        FlashlightDiagnosticActivity flashlight = open(FlashlightDiagnosticActivity.class);
        flashlight.onRequestPermissionsResult(202, camera, denied);
        assertEquals(TouchScreenInfoDiagnosticActivity.class.getName(), next(flashlight));
    }

    @Test
    public void sensorStepsSkipMissingHardwareAndTheLastOneOpensTheReport() {
        // Counts open_report broadcasts, one per time the chain reaches its end.
        final int[] reports = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reports[0]++;
            }
        }, new IntentFilter("open_report"));
        ReportController results = DCApplication.getDiagnostics(app);
        // Sensor results go into the snapshot opened here on the shared controller.
        results.startNewSnapshot();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // Without a vibrator or proximity sensor the magnetometer is the last step, so failing it
        // starts nothing, finishes, broadcasts open_report once and saves id 108 as failed.
        shadowOf(vibrator).setHasVibrator(false);

        MagnetometerDiagnosticActivity magnetometer = open(MagnetometerDiagnosticActivity.class);
        click(magnetometer, R.id.test_failed_button);
        assertNull(next(magnetometer));
        assertTrue(magnetometer.isFinishing());
        assertEquals(1, reports[0]);
        assertTrue(results.isSaved());
        assertEquals(Boolean.FALSE, results.getSnapshot().getSensorStates().get(108));

        // With a vibrator present, the vibration test follows the magnetometer.
        shadowOf(vibrator).setHasVibrator(true);
        magnetometer = open(MagnetometerDiagnosticActivity.class);
        click(magnetometer, R.id.test_passed_button);
        assertEquals(VibrationDiagnosticActivity.class.getName(), next(magnetometer));

        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // With a proximity sensor added while the vibrator is still present, the proximity test
        // comes next, ahead of vibration.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
        magnetometer = open(MagnetometerDiagnosticActivity.class);
        click(magnetometer, R.id.test_passed_button);
        assertEquals(ProximitySensorDiagnosticActivity.class.getName(), next(magnetometer));

        // Without a vibrator, proximity is the last step: passing it saves id 109 as passed and
        // sends the second open_report broadcast.
        shadowOf(vibrator).setHasVibrator(false);
        ProximitySensorDiagnosticActivity proximity = open(ProximitySensorDiagnosticActivity.class);
        click(proximity, R.id.test_passed_button);
        assertNull(next(proximity));
        assertEquals(2, reports[0]);
        assertEquals(Boolean.TRUE, results.getSnapshot().getSensorStates().get(109));
    }

    @Test
    public void resultsSavedAtTheEndReachTheReport() {
        MicrophoneDiagnosticActivity microphone = open(MicrophoneDiagnosticActivity.class);
        click(microphone, R.id.test_failed_button);
        assertEquals(SpeakerDiagnosticActivity.class.getName(), next(microphone));

        VibrationDiagnosticActivity vibration = open(VibrationDiagnosticActivity.class);
        click(vibration, R.id.test_passed_button);
        // Passing vibration returns to MainActivity, and a new controller built on fresh
        // preferences reads 100 as failed and 110 as passed.
        assertEquals(MainActivity.class.getName(), next(vibration));

        ReportSnapshot report = new ReportController(app, new ReportPreferences(app)).getSnapshot();
        assertEquals(Boolean.FALSE, report.getSensorStates().get(100));
        assertEquals(Boolean.TRUE, report.getSensorStates().get(110));
    }
}
