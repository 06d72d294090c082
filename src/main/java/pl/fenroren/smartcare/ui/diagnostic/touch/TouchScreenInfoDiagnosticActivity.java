/*
 * Intro screen of the touch-screen test with an image, header and text and no diagnostic of its
 * own. Starting the test opens the actual touch test screen and closes this one, and results are
 * left to that screen.
 */
package pl.fenroren.smartcare.ui.diagnostic.touch;

import android.content.Intent;
import android.os.Bundle;

import pl.fenroren.smartcare.diagnostic.DiagnosticTest;
import pl.fenroren.smartcare.ui.diagnostic.BaseDiagnosticActivity;
import pl.plus.diagnosticapp.R;

public class TouchScreenInfoDiagnosticActivity extends BaseDiagnosticActivity {

    @Override
    public DiagnosticTest createDiagnostic() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.diagnostic_title_touch_screen));
        setDeviceImage(R.drawable.diagnostic_tap_large);
        setHeaderText(R.string.diagnostic_header_touch_screen);
        setBottomInfo(R.string.diagnostic_infotext_touch_screen);
    }

    @Override
    public int getTestId() {
        // Shares id 105 with the touch test screen that it opens.
        return 105;
    }

    @Override
    public void startTest() {
        // The intro is closed so going back from the test does not return here.
        startActivity(new Intent(this, TouchScreenTestDiagnosticActivity.class));
        finish();
    }

    /**
     * Results are not handled here, since this screen never runs a diagnostic.
     */
    @Override
    public void onTestFailed() {
    }

    @Override
    public void onTestPassed() {
    }
}
