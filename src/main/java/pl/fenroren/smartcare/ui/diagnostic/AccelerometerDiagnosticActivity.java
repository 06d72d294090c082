/*
 * Runs the accelerometer step of a chained device check. It builds an AccelerometerDiagnostic,
 * starts it when the user begins the test, and on pass or fail moves to the next screen.
 * openNextScreen picks the first sensor the device has, in the order gyroscope, compass, proximity
 * sensor, vibrator. If the device has none of them, it saves the results snapshot and sends an
 * "open_report" local broadcast.
 */
package pl.fenroren.smartcare.ui.diagnostic;

import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import pl.fenroren.smartcare.diagnostic.AccelerometerDiagnostic;
import pl.fenroren.smartcare.diagnostic.DeviceUtils;
import pl.fenroren.smartcare.diagnostic.DiagnosticTest;
import pl.plus.diagnosticapp.R;

public class AccelerometerDiagnosticActivity extends BaseDiagnosticActivity {

    @Override
    public DiagnosticTest createDiagnostic() {
        return new AccelerometerDiagnostic(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.diagnostic_title_accelerometer));
        setDeviceImage(R.drawable.diagnostic_accelerometr_large);
        setHeaderText(R.string.diagnostic_header_accelerometr);
        setBottomInfo(R.string.diagnostic_infotext_accelerometer);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the screen comes back while the diagnostic is still active, setTestingState(false)
        // is called so the base screen state matches a test already in progress.
        if (diagnostic.isRunning()) {
            setTestingState(false);
        }
    }

    @Override
    public int getTestId() {
        // 106 identifies this test; each screen in this chain returns its own id (100, 101, 104
        // and 106 to 110).
        return 106;
    }

    @Override
    public void startTest() {
        super.startTest();
        diagnostic.start();
    }

    @Override
    public void onTestFailed() {
        super.onTestFailed();
        openNextScreen();
    }

    @Override
    public void onTestPassed() {
        super.onTestPassed();
        openNextScreen();
    }

    /**
     * Both outcomes route here, so the test result does not change which screen comes next.
     */
    public void openNextScreen() {
        if (DeviceUtils.hasGyroscope(this)) {
            startActivity(new Intent(this, GyroscopeDiagnosticActivity.class));
        } else if (DeviceUtils.hasCompass(this)) {
            startActivity(new Intent(this, MagnetometerDiagnosticActivity.class));
        } else if (DeviceUtils.hasProximitySensor(this)) {
            startActivity(new Intent(this, ProximitySensorDiagnosticActivity.class));
        } else if (DeviceUtils.hasVibrator(this)) {
            startActivity(new Intent(this, VibrationDiagnosticActivity.class));
        } else {
            // The snapshot is saved before the broadcast, so the stored results already include
            // this test when "open_report" goes out to in-process receivers.
            diagnosticResults.saveSnapshot();
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("open_report"));
        }
        // finish() runs on every branch, so this screen leaves the back stack whichever way the
        // chain continues.
        finish();
    }
}
