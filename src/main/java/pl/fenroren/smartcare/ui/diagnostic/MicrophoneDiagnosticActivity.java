/*
 * Runs the microphone step, which comes first in the chain of tests. onCreate opens a new results
 * snapshot. startTest runs the diagnostic only when RECORD_AUDIO is held; otherwise it requests
 * the permission with code 200. Pass, fail and a denied request all move on to the speaker test.
 */
package pl.fenroren.smartcare.ui.diagnostic;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import pl.fenroren.smartcare.diagnostic.DiagnosticTest;
import pl.fenroren.smartcare.diagnostic.MicrophoneDiagnostic;
import pub.devrel.easypermissions.EasyPermissions;
import pl.plus.diagnosticapp.R;

public class MicrophoneDiagnosticActivity extends BaseDiagnosticActivity {

    /**
     * Public so that the code-entry and speaker screens check the same permission set.
     */
    public static final String[] microphonePermissions = {
            Manifest.permission.RECORD_AUDIO
    };

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == 200) {
            startActivity(new Intent(this, SpeakerDiagnosticActivity.class));
            finish();
        }
    }

    @Override
    public DiagnosticTest createDiagnostic() {
        return new MicrophoneDiagnostic();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.diagnostic_title_microphone));
        setDeviceImage(R.drawable.diagnostic_microphone_large);
        setHeaderText(R.string.diagnostic_header_microphone);
        setBottomInfo(R.string.diagnostic_infotext_microphone);

        // A fresh snapshot is opened here, so the later steps record into a new result set.
        diagnosticResults.startNewSnapshot();
    }

    @Override
    public int getTestId() {
        return 100;
    }

    @Override
    public void startTest() {
        // Repeated start presses are ignored while the test is running, before any permission work
        // is done.
        if (diagnostic.isRunning()) {
            return;
        }

        boolean hasPermissions = EasyPermissions.hasPermissions(this, MicrophoneDiagnosticActivity.microphonePermissions);
        if (hasPermissions) {
            // super.startTest is called only when the test actually starts, never while the
            // permission request is pending.
            super.startTest();
            diagnostic.start();
        } else {
            // Uses request code 200, the same code onPermissionsDenied checks, so a denial moves
            // on to the speaker test.
            EasyPermissions.requestPermissions(this, getString(R.string.rational_microphone), 200, microphonePermissions);
        }
    }

    @Override
    public void onTestFailed() {
        super.onTestFailed();
        startActivity(new Intent(this, SpeakerDiagnosticActivity.class));
        finish();
    }

    @Override
    public void onTestPassed() {
        super.onTestPassed();
        startActivity(new Intent(this, SpeakerDiagnosticActivity.class));
        finish();
    }
}
