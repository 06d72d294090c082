/*
 * Runs the proximity step as a question to the user. onCreate shows the question text and calls
 * setRunning(true) straight away; the ProximityDiagnostic comes from createDiagnostic. Pass and
 * fail both open the vibration test when the device has a vibrator; otherwise they save the
 * snapshot and broadcast "open_report".
 */
package pl.fenroren.smartcare.ui.diagnostic;

import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import pl.fenroren.smartcare.diagnostic.DeviceUtils;
import pl.fenroren.smartcare.diagnostic.DiagnosticTest;
import pl.fenroren.smartcare.diagnostic.ProximityDiagnostic;
import pl.plus.diagnosticapp.R;

public class ProximitySensorDiagnosticActivity extends BaseDiagnosticActivity {

    @Override
    public DiagnosticTest createDiagnostic() {
        return new ProximityDiagnostic(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.diagnostic_title_proximity));
        setDeviceImage(R.drawable.diagnostic_proximity_sensor_large);
        setHeaderText(R.string.diagnostic_header_proximity_sensor);
        setBottomInfo(R.string.diagnostic_question_proximity_sensor);

        // Running is set at creation, because this screen has no separate start step.
        setRunning(true);
    }

    @Override
    public int getTestId() {
        return 109;
    }

    /**
     * Starting here only closes the screen; it records no result and opens no further step.
     */
    @Override
    public void startTest() {
        finish();
    }

    @Override
    public void onTestFailed() {
        super.onTestFailed();

        if (DeviceUtils.hasVibrator(this)) {
            startActivity(new Intent(this, VibrationDiagnosticActivity.class));
        } else {
            // The snapshot is saved before the broadcast, so the report request goes out with this
            // step's result already stored.
            diagnosticResults.saveSnapshot();
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("open_report"));
        }
        finish();
    }

    @Override
    public void onTestPassed() {
        super.onTestPassed();

        if (DeviceUtils.hasVibrator(this)) {
            startActivity(new Intent(this, VibrationDiagnosticActivity.class));
        } else {
            // The same branch as in onTestFailed, so the answer does not change which screen comes
            // next.
            diagnosticResults.saveSnapshot();
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("open_report"));
        }
        finish();
    }
}
