/*
 * Rear-camera step of the flow: it sets the texts, tests the back camera through the shared base
 * and, on either answer, moves on. The next screen is the flashlight test when the device has a
 * flash, otherwise the touch-screen intro.
 */
package pl.fenroren.smartcare.ui.diagnostic.camera;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;

import pl.fenroren.smartcare.diagnostic.DeviceUtils;
import pl.fenroren.smartcare.ui.diagnostic.FlashlightDiagnosticActivity;
import pl.fenroren.smartcare.ui.diagnostic.touch.TouchScreenInfoDiagnosticActivity;
import pl.plus.diagnosticapp.R;

public class RearCameraDiagnosticActivity extends BaseCameraDiagnosticActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.diagnostic_title_rear_camera));
        setHeaderText(R.string.diagnostic_header_rear_camera);
        setBottomInfo(R.string.diagnostic_infotext_camera_back);
    }

    @Override
    public int getTestId() {
        return 102;
    }

    @Override
    protected int getCameraFacing() {
        return Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    @Override
    public void startTest() {
        // The bottom text turns into the question before the diagnostic starts, so the user knows
        // what to judge.
        setBottomInfo(R.string.diagnostic_question_camera_back);
        setRunning(true);
        diagnostic.start();
    }

    /**
     * Passing and failing both record the result through the base class and then continue the
     * flow; neither repeats the test.
     */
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

    public void openNextScreen() {
        Intent intent;
        if (DeviceUtils.hasFlash(this)) {
            intent = new Intent(this, FlashlightDiagnosticActivity.class);
        } else {
            intent = new Intent(this, TouchScreenInfoDiagnosticActivity.class);
        }

        startActivity(intent);
        finish();
    }
}
