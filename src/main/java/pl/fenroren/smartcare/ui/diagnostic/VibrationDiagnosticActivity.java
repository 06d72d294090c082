/*
 * Runs the vibration step, the last in the chain. The diagnostic is started in onResume rather
 * than by the user, and the question is shown at once. On pass or fail, openNextScreen saves the
 * snapshot, broadcasts "open_report" and opens MainActivity.
 */
package pl.fenroren.smartcare.ui.diagnostic;

import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import pl.fenroren.smartcare.diagnostic.DiagnosticTest;
import pl.fenroren.smartcare.diagnostic.VibrationDiagnostic;
import pl.fenroren.smartcare.ui.MainActivity;
import pl.plus.diagnosticapp.R;

public class VibrationDiagnosticActivity extends BaseDiagnosticActivity {

    @Override
    public DiagnosticTest createDiagnostic() {
        return new VibrationDiagnostic(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.diagnostic_title_vibration));
        setDeviceImage(R.drawable.diagnostic_vibrator_large);
        setHeaderText(R.string.diagnostic_header_vibration);
        setBottomInfo(R.string.diagnostic_question_vibration);

        // Running is set at creation, since the test needs no start press.
        setRunning(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume with no isRunning check, so coming back to the screen starts the
        // diagnostic again.
        diagnostic.start();
    }

    @Override
    public int getTestId() {
        return 110;
    }

    @Override
    public void startTest() {
        // vibration test starts auto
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
     * No step follows vibration, so this both sends the report broadcast and opens MainActivity
     * before finishing.
     */
    public void openNextScreen() {
        diagnosticResults.saveSnapshot();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("open_report"));

        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
