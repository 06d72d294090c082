/*
 * Runs the compass step. A CompassDiagnostic reports each angle through an AngleCallback into a
 * MagnetometerView that fills the test container; the view is added in onCreate after both device
 * images are hidden. Pass and fail both go to openNextScreen. That method opens the proximity
 * test, or else the vibration test, or else saves the snapshot and broadcasts "open_report".
 */
package pl.fenroren.smartcare.ui.diagnostic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import pl.fenroren.smartcare.diagnostic.DeviceUtils;
import pl.fenroren.smartcare.diagnostic.DiagnosticTest;
import pl.fenroren.smartcare.diagnostic.compass.CompassDiagnostic;
import pl.fenroren.smartcare.ui.custom.MagnetometerView;
import pl.plus.diagnosticapp.R;

public class MagnetometerDiagnosticActivity extends BaseDiagnosticActivity {

    /**
     * Assigned in onCreate; the angle callback reads it directly, with no null check.
     */
    private MagnetometerView magnetometerView;

    @Override
    public DiagnosticTest createDiagnostic() {
        CompassDiagnostic diagnostic = new CompassDiagnostic(this);
        diagnostic.setAngleCallback(new CompassDiagnostic.AngleCallback() {
            @Override
            public void onAngle(float angle) {
                // Passes each reported angle straight to the view.
                magnetometerView.setAngle(angle);
            }
        });
        return diagnostic;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.diagnostic_title_magnetometer));
        altImage.setVisibility(View.GONE);
        deviceImage.setVisibility(View.GONE);
        setHeaderText(R.string.diagnostic_header_magnetometer);
        setBottomInfo(R.string.diagnostic_infotext_magnetometer);

        // MATCH_PARENT in both directions makes the compass view fill testContainer.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        magnetometerView = new MagnetometerView(this);
        magnetometerView.setLayoutParams(layoutParams);
        testContainer.addView(magnetometerView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the diagnostic is still running on resume, setTestingState(false) keeps the screen
        // state consistent with it.
        if (diagnostic.isRunning()) {
            setTestingState(false);
        }
    }

    @Override
    public int getTestId() {
        // 108 identifies the magnetometer test in the chain.
        return 108;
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
     * Only steps later in the chain are checked: proximity first, then vibrator. With neither
     * present, the report is opened.
     */
    public void openNextScreen() {
        if (DeviceUtils.hasProximitySensor(this)) {
            startActivity(new Intent(this, ProximitySensorDiagnosticActivity.class));
        } else if (DeviceUtils.hasVibrator(this)) {
            startActivity(new Intent(this, VibrationDiagnosticActivity.class));
        } else {
            diagnosticResults.saveSnapshot();
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("open_report"));
        }
        // The screen finishes in every case, including after the report broadcast.
        finish();
    }
}
