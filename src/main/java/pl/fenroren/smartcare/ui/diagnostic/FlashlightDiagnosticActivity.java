/*
 * Runs the flashlight step, which needs the CAMERA permission. When the permission is missing,
 * createDiagnostic requests it with code 202 and returns null. On grant, initDiagnostic is called
 * to build the diagnostic again. Denial, pass and fail all continue to the touch-screen info
 * screen. onTestAborted switches the screen to a question prompt on the UI thread.
 */
package pl.fenroren.smartcare.ui.diagnostic;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import pl.fenroren.smartcare.diagnostic.DiagnosticTest;
import pl.fenroren.smartcare.diagnostic.flash.FlashDiagnostic;
import pl.fenroren.smartcare.ui.diagnostic.touch.TouchScreenInfoDiagnosticActivity;
import pub.devrel.easypermissions.EasyPermissions;
import pl.plus.diagnosticapp.R;

public class FlashlightDiagnosticActivity extends BaseDiagnosticActivity {

    private static final String[] cameraPermissions = {
            Manifest.permission.CAMERA
    };

    /**
     * Any denial, whatever the request code, skips this test and moves on.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        startActivity(new Intent(this, TouchScreenInfoDiagnosticActivity.class));
        finish();
    }

    @Override
    public DiagnosticTest createDiagnostic() {
        boolean hasPermission = EasyPermissions.hasPermissions(this, cameraPermissions);
        if (!hasPermission) {
            EasyPermissions.requestPermissions(this, getString(R.string.rational_flashlight), 202, cameraPermissions);
            // Returning null leaves the diagnostic unset until the grant callback calls
            // initDiagnostic; onResume checks for null for this reason.
            return null;
        }

        return new FlashDiagnostic();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.diagnostic_title_flashlight));
        setDeviceImage(R.drawable.diagnostic_flashlight_large);
        setHeaderText(R.string.diagnostic_header_flashlight);
        setBottomInfo(R.string.diagnostic_infotext_flashlight);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);

        if (requestCode == 202) {
            initDiagnostic();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This checks for null instead of isRunning, because no diagnostic exists while the
        // permission is still pending.
        if (diagnostic != null) {
            setTestingState(false);
        }
    }

    @Override
    public int getTestId() {
        return 104;
    }

    @Override
    public void startTest() {
        super.startTest();

        if (diagnosticResults == null) {
            return;
        }

        // The permission is checked again at start time, because it may have changed since
        // createDiagnostic ran; without it the diagnostic is not started.
        boolean isAllowed = EasyPermissions.hasPermissions(this, cameraPermissions);
        if (isAllowed) {
            diagnostic.start();
        }
    }

    @Override
    public void onTestFailed() {
        super.onTestFailed();
        startActivity(new Intent(this, TouchScreenInfoDiagnosticActivity.class));
        finish();
    }

    @Override
    public void onTestPassed() {
        super.onTestPassed();
        startActivity(new Intent(this, TouchScreenInfoDiagnosticActivity.class));
        finish();
    }

    @Override
    protected void onTestAborted() {
        // The abort callback hands off to the UI thread before it replaces the info text with the
        // flashlight question and calls setRunning(true).
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setBottomInfo(R.string.diagnostic_question_flashlight);
                setRunning(true);
            }
        });
    }
}
