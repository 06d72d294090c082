/*
 * Runs the speaker step with a SoundDiagnostic and then picks the next screen. onCreate opens a
 * new snapshot when the microphone permission is missing. onSpeakerDown, an Otto subscriber for
 * ToneConfig events, asks the user to raise the media volume. Without a camera device,
 * openNextScreen goes to the flashlight test or the touch info screen. With a camera, it first
 * needs the camera permissions (request 202) and then picks the front camera, rear camera or touch
 * info screen. A grant re-enters openNextScreen, and a 202 denial jumps to touch info.
 */
package pl.fenroren.smartcare.ui.diagnostic;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.squareup.otto.Subscribe;

import java.util.List;

import pl.fenroren.smartcare.diagnostic.DeviceUtils;
import pl.fenroren.smartcare.diagnostic.DiagnosticTest;
import pl.fenroren.smartcare.diagnostic.SoundDiagnostic;
import pl.fenroren.smartcare.ui.diagnostic.camera.BaseCameraDiagnosticActivity;
import pl.fenroren.smartcare.ui.diagnostic.camera.FrontCameraDiagnosticActivity;
import pl.fenroren.smartcare.ui.diagnostic.camera.RearCameraDiagnosticActivity;
import pl.fenroren.smartcare.ui.diagnostic.touch.TouchScreenInfoDiagnosticActivity;
import pub.devrel.easypermissions.EasyPermissions;
import pl.plus.diagnosticapp.R;

public class SpeakerDiagnosticActivity extends BaseDiagnosticActivity {

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Refusing the camera permissions skips both camera tests and the flashlight test.
        if (requestCode == 202) {
            startActivity(new Intent(this, TouchScreenInfoDiagnosticActivity.class));
            finish();
        }
    }

    @Override
    public DiagnosticTest createDiagnostic() {
        return new SoundDiagnostic(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.diagnostic_title_speaker));
        setDeviceImage(R.drawable.diagnostic_speaker_large);
        setHeaderText(R.string.diagnostic_header_speaker);
        setBottomInfo(R.string.diagnostic_infotext_speaker);

        boolean isAllowedMicrophone = EasyPermissions.hasPermissions(this, MicrophoneDiagnosticActivity.microphonePermissions);
        // The code screen sends a user who denies the microphone permission straight here,
        // skipping the microphone screen that opens the snapshot, so one is opened here in that
        // case.
        if (!isAllowedMicrophone) {
            diagnosticResults.startNewSnapshot();
        }
    }

    /**
     * Any grant, whatever the request code, re-runs openNextScreen, which then finds the
     * permissions held and moves on.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        openNextScreen();
    }

    /**
     * Shows a volume warning with a plain OK button, then calls setTestingState(false).
     */
    @Subscribe
    public void onSpeakerDown(SoundDiagnostic.ToneConfig toneConfig) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(SpeakerDiagnosticActivity.this);
        alertDialog.setMessage(R.string.inrease_media_volume);

        alertDialog.setPositiveButton(R.string.ok, null);

        alertDialog.show();

        setTestingState(false);
    }

    @Override
    public int getTestId() {
        return 101;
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
     * The abort shows the speaker question and calls setRunning(true); unlike the flashlight
     * screen, this runs on the calling thread.
     */
    @Override
    protected void onTestAborted() {
        setBottomInfo(R.string.diagnostic_question_speaker);
        setRunning(true);
    }

    public void openNextScreen() {
        Intent intent;

        // Without a camera device, the flashlight test is used if the device has a flash;
        // otherwise the chain goes on to touch info.
        if (!DeviceUtils.hasCameraDevice(this)) {
            boolean hasFlash = DeviceUtils.hasFlash(this);
            if (hasFlash) {
                intent = new Intent(this, FlashlightDiagnosticActivity.class);
            } else {
                intent = new Intent(this, TouchScreenInfoDiagnosticActivity.class);
            }
        } else {

            String[] permissions = BaseCameraDiagnosticActivity.CAMERA_PERMISSIONS;
            boolean hasCameraPermission = EasyPermissions.hasPermissions(this, permissions);
            if (!hasCameraPermission) {
                EasyPermissions.requestPermissions(this, getString(R.string.rational_camera_and_storage),
                        202, permissions);
                // Returns without finishing, so this screen stays until the permission callback
                // decides where to go.
                return;
            } else {
                // The front camera is preferred; the rear camera test runs only when there is no
                // front camera but the camera feature is present.
                if (DeviceUtils.hasFrontCamera(this)) {
                    intent = new Intent(this, FrontCameraDiagnosticActivity.class);
                } else if (DeviceUtils.hasCameraFeature(this)) {
                    intent = new Intent(this, RearCameraDiagnosticActivity.class);
                } else {
                    intent = new Intent(this, TouchScreenInfoDiagnosticActivity.class);
                }
            }
        }
        startActivity(intent);
        finish();
    }
}
