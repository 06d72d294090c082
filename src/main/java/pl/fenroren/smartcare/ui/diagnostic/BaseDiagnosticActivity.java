package pl.fenroren.smartcare.ui.diagnostic;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import pl.fenroren.smartcare.DCApplication;
import pl.fenroren.smartcare.core.ReportController;
import pl.fenroren.smartcare.diagnostic.DiagnosticListener;
import pl.fenroren.smartcare.diagnostic.DiagnosticTest;
import pl.fenroren.smartcare.ui.BaseActivity;
import pl.fenroren.smartcare.ui.diagnostic.progress.DiagnoseProgressView;
import pl.plus.diagnosticapp.R;

/**
 * One step of the diagnostic chain. It shows the step number, the device image and texts, a start
 * button and the passed / failed answer buttons, and records the result under getTestId() in the
 * app's ReportController. The diagnostic follows the activity: paused, resumed and stopped with it.
 */
public abstract class BaseDiagnosticActivity extends BaseActivity {

    protected DiagnosticTest diagnostic;

    protected ReportController diagnosticResults;

    protected Toolbar toolbar;

    protected FrameLayout testContainer;

    protected ImageView deviceImage;

    protected ImageView altImage;

    protected TextView deviceHeader;

    protected TextView infoText;

    protected Button startTestButton;

    protected Button testPassedButton;

    protected Button testFailedButton;

    protected DiagnoseProgressView progressView;

    /**
     * May return null when the screen has no test object or waits for a permission.
     */
    public abstract DiagnosticTest createDiagnostic();

    /**
     * Sensor id of the step, 100 to 110 (see ReportController).
     */
    public abstract int getTestId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnostic);

        toolbar = findViewById(R.id.toolbar);
        testContainer = findViewById(R.id.test_container);
        deviceImage = findViewById(R.id.device_image);
        altImage = findViewById(R.id.alt_image);
        deviceHeader = findViewById(R.id.device_header);
        infoText = findViewById(R.id.info_text);
        startTestButton = findViewById(R.id.start_test_button);
        testPassedButton = findViewById(R.id.test_passed_button);
        testFailedButton = findViewById(R.id.test_failed_button);
        progressView = findViewById(R.id.progress_view);

        setSupportActionBar(toolbar);

        diagnosticResults = DCApplication.getDiagnostics(this);

        // Steps are numbered from the test ids: 100 is step 1 of 11.
        progressView.setPageNumber(getTestId() - 99);

        startTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startTest();
            }
        });
        testPassedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTestPassed();
            }
        });
        testFailedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTestFailed();
            }
        });

        initDiagnostic();
    }

    /**
     * Creates the diagnostic and routes its reports to the UI thread: 0 passed, 1 failed, 2 the
     * user must answer.
     */
    protected void initDiagnostic() {
        diagnostic = createDiagnostic();
        if (diagnostic == null) {
            return;
        }
        diagnostic.setListener(new DiagnosticListener() {
            @Override
            public void report(final int state) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (state) {
                            case 0:
                                onTestPassed();
                                break;
                            case 1:
                                onTestFailed();
                                break;
                            case 2:
                                onTestAborted();
                                break;
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (diagnostic != null) {
            diagnostic.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (diagnostic != null) {
            diagnostic.pause();
        }
    }

    @Override
    protected void onDestroy() {
        if (diagnostic != null) {
            diagnostic.stop();
        }
        super.onDestroy();
    }

    public void startTest() {
        setTestingState(true);
    }

    public void onTestPassed() {
        diagnosticResults.setSensorState(getTestId(), true);
    }

    public void onTestFailed() {
        diagnosticResults.setSensorState(getTestId(), false);
    }

    /**
     * The test cannot decide by itself: the user answers with the passed / failed buttons.
     */
    protected void onTestAborted() {
        setRunning(true);
    }

    /**
     * The start button is disabled while a test runs.
     */
    protected void setTestingState(boolean testing) {
        startTestButton.setEnabled(!testing);
    }

    /**
     * Running shows the passed / failed buttons in place of the start button.
     */
    protected void setRunning(boolean running) {
        startTestButton.setVisibility(running ? View.GONE : View.VISIBLE);
        testPassedButton.setVisibility(running ? View.VISIBLE : View.GONE);
        testFailedButton.setVisibility(running ? View.VISIBLE : View.GONE);
    }

    protected void setDeviceImage(int drawableRes) {
        deviceImage.setImageResource(drawableRes);
    }

    protected void setHeaderText(int stringRes) {
        deviceHeader.setText(stringRes);
    }

    protected void setBottomInfo(int stringRes) {
        infoText.setText(stringRes);
    }

    protected void showAltImage(Bitmap bitmap) {
        altImage.setImageBitmap(bitmap);
        altImage.setVisibility(View.VISIBLE);
    }
}
