/*
 * Front-camera step of the flow, which picks the next screen from the device's features once the
 * user answers. After a result it goes to the rear-camera test when a camera feature exists and
 * permission is held, asks for permission first when it is not, or skips to the flashlight or
 * touch-screen screen when there is no camera feature. The pendingPermissionRequest flag tells a
 * grant made for moving on apart from a grant made to start this test.
 */
package pl.fenroren.smartcare.ui.diagnostic.camera;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;

import java.util.List;

import pl.fenroren.smartcare.diagnostic.DeviceUtils;
import pl.fenroren.smartcare.ui.diagnostic.FlashlightDiagnosticActivity;
import pl.fenroren.smartcare.ui.diagnostic.touch.TouchScreenInfoDiagnosticActivity;
import pl.plus.diagnosticapp.R;

import pub.devrel.easypermissions.EasyPermissions;

public class FrontCameraDiagnosticActivity extends BaseCameraDiagnosticActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Becomes true only when openNextScreen has to ask for camera permission before it can open
     * the rear-camera test.
     */
    private boolean pendingPermissionRequest = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.diagnostic_title_front_camera));
        setHeaderText(R.string.diagnostic_header_front_camera);
        setBottomInfo(R.string.diagnostic_infotext_camera_front);
    }

    @Override
    protected int getCameraFacing() {
        return Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // A grant that follows openNextScreen's request re-runs it, which now finds the permission
        // and opens the rear test; any other grant starts this screen's diagnostic through the
        // base class.
        if (pendingPermissionRequest) {
            openNextScreen();
        } else {
            super.onPermissionsGranted(requestCode, perms);
        }
    }

    @Override
    public int getTestId() {
        return 103;
    }

    @Override
    public void startTest() {
        // The bottom text changes from the intro text to the question the user answers with the
        // pass or fail button.
        setBottomInfo(R.string.diagnostic_question_camera_front);
        setRunning(true);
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

    public void openNextScreen() {
        Intent intent;
        // With a camera feature the rear test comes next; without one the camera steps are skipped
        // and the flashlight test runs if the device has a flash, else the touch-screen intro.
        if (DeviceUtils.hasCameraFeature(this)) {
            if (EasyPermissions.hasPermissions(this, CAMERA_PERMISSIONS)) {
                intent = new Intent(this, RearCameraDiagnosticActivity.class);
                startActivity(intent);
                finish();
            } else {
                // Marks the grant expected in onPermissionsGranted as a request to move on, not to
                // start this test again.
                pendingPermissionRequest = true;
                String message = getString(R.string.rational_camera_and_storage);
                EasyPermissions.requestPermissions(this, message, 202, CAMERA_PERMISSIONS);
                // This screen stays open for the answer.
                return;
            }
        } else {
            if (DeviceUtils.hasFlash(this)) {
                intent = new Intent(this, FlashlightDiagnosticActivity.class);
            } else {
                intent = new Intent(this, TouchScreenInfoDiagnosticActivity.class);
            }

            startActivity(intent);
        }
        finish();
    }
}
