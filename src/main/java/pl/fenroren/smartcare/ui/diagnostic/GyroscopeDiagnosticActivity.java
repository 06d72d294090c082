/*
 * Runs the gyroscope step. The activity hides both device images, adds a PointerView that fills
 * testContainer, and registers itself as the GyroscopeDiagnostic's orientation listener, so each
 * onTilt moves the pointer's dot. Pass and fail both lead to openNextScreen. That method continues
 * with the compass, proximity or vibration test, whichever the device has first, or else saves the
 * snapshot and broadcasts "open_report".
 */
package pl.fenroren.smartcare.ui.diagnostic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import pl.fenroren.smartcare.diagnostic.DeviceUtils;
import pl.fenroren.smartcare.diagnostic.DiagnosticTest;
import pl.fenroren.smartcare.diagnostic.GyroscopeDiagnostic;
import pl.fenroren.smartcare.ui.custom.PointerView;
import pl.plus.diagnosticapp.R;

public class GyroscopeDiagnosticActivity extends BaseDiagnosticActivity implements GyroscopeDiagnostic.OrientationListener {

    /**
     * Created in onCreate and null before then.
     */
    private PointerView gyroscopeView;

    @Override
    public void onTilt(float x, float y) {
        // The guard covers tilt callbacks that arrive before onCreate has created the view.
        if (gyroscopeView != null) {
            gyroscopeView.moveDot(x, y);
        }
    }

    @Override
    public DiagnosticTest createDiagnostic() {
        GyroscopeDiagnostic diagnostic = new GyroscopeDiagnostic(this);
        // The listener is attached before the diagnostic is returned, so it is in place before
        // start() can be called.
        diagnostic.setListener(this);
        return diagnostic;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.diagnostic_title_gyroscope));
        altImage.setVisibility(View.GONE);
        deviceImage.setVisibility(View.GONE);
        setHeaderText(R.string.diagnostic_header_gyroscope);
        setBottomInfo(R.string.diagnostic_infotext_gyroscope);

        // MATCH_PARENT in both directions makes the pointer view fill the test container.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        gyroscopeView = new PointerView(this);
        gyroscopeView.setLayoutParams(layoutParams);
        testContainer.addView(gyroscopeView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the diagnostic is still running on resume, setTestingState(false) brings the base
        // screen state in line with it.
        if (diagnostic.isRunning()) {
            setTestingState(false);
        }
    }

    @Override
    public int getTestId() {
        // 107 identifies the gyroscope test among the chain's test ids.
        return 107;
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
     * The order matches the accelerometer screen without the gyroscope, so the chain only moves
     * forward through the sensors.
     */
    public void openNextScreen() {
        if (DeviceUtils.hasCompass(this)) {
            startActivity(new Intent(this, MagnetometerDiagnosticActivity.class));
        } else if (DeviceUtils.hasProximitySensor(this)) {
            startActivity(new Intent(this, ProximitySensorDiagnosticActivity.class));
        } else if (DeviceUtils.hasVibrator(this)) {
            startActivity(new Intent(this, VibrationDiagnosticActivity.class));
        } else {
            diagnosticResults.saveSnapshot();
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("open_report"));
        }
        // finish() on every branch removes this screen from the back stack.
        finish();
    }
}
