/*
 * Hosts the touch-screen test: it turns the base diagnostic screen into a full-size container for
 * a TouchTestFragment and hides the start button, header and device image. When the fragment
 * reports that every target has been tapped, the test passes and the flow moves on to the first
 * sensor the device has, or to the report when there is none. Outside the standard layout the
 * toolbar is hidden, and the navigation bar is hidden on devices without a hardware back key.
 */
package pl.fenroren.smartcare.ui.diagnostic.touch;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import pl.fenroren.smartcare.diagnostic.DeviceUtils;
import pl.fenroren.smartcare.diagnostic.DiagnosticTest;
import pl.fenroren.smartcare.settings.FeatureFlags;
import pl.fenroren.smartcare.ui.diagnostic.AccelerometerDiagnosticActivity;
import pl.fenroren.smartcare.ui.diagnostic.BaseDiagnosticActivity;
import pl.fenroren.smartcare.ui.diagnostic.GyroscopeDiagnosticActivity;
import pl.fenroren.smartcare.ui.diagnostic.MagnetometerDiagnosticActivity;
import pl.fenroren.smartcare.ui.diagnostic.ProximitySensorDiagnosticActivity;
import pl.fenroren.smartcare.ui.diagnostic.VibrationDiagnosticActivity;
import pl.plus.diagnosticapp.R;

public class TouchScreenTestDiagnosticActivity extends BaseDiagnosticActivity {

    @Override
    public DiagnosticTest createDiagnostic() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toolbar.setTitle(R.string.diagnostic_title_touch_screen);

        // Outside the standard layout the toolbar is hidden, giving the test the whole screen.
        if (!FeatureFlags.isStandardLayout()) {
            toolbar.setVisibility(View.GONE);
        }

        ViewGroup.MarginLayoutParams params;
        // The container's params must match its parent's layout type. Under a RelativeLayout it
        // goes below the toolbar; otherwise it takes full-size LinearLayout params.
        if (toolbar.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.BELOW, toolbar.getId());
            params = lp;
        } else {
            params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        testContainer.setLayoutParams(params);

        startTestButton.setVisibility(View.GONE);
        deviceHeader.setVisibility(View.GONE);
        deviceImage.setVisibility(View.GONE);

        // The background image, where present, loses its margins so it fills the screen behind the
        // test.
        ImageView imageView = findViewById(R.id.background_image_view);
        if (imageView != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
            imageView.setLayoutParams(lp);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        TouchTestFragment fragment = new TouchTestFragment();
        // The fragment hands this listener to its PositionViewGroup, so tapping every target
        // counts as a pass.
        fragment.setTouchTestListener(new TouchTestListener() {
            @Override
            public void onTouchTestCompleted() {
                onTestPassed();
            }
        });
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(testContainer.getId(), fragment);
        fragmentTransaction.commit();

        // The progress view is hidden only when the feature flag asks for it.
        if (FeatureFlags.isProgressHidden()) {
            progressView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        // Immersive sticky mode hides the navigation bar only when the window has focus, the
        // device has no hardware back key and the layout is not standard; it is set again on every
        // focus gain.
        if (hasFocus && !hasBackKey && !FeatureFlags.isStandardLayout()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    @Override
    public int getTestId() {
        return 105;
    }

    /**
     * Failing and passing both record the result and continue the flow.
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

    private void openNextScreen() {
        // Fixed order: accelerometer, gyroscope, compass, proximity, vibration; the first one
        // present is opened. With none, the results are saved and an "open_report"
        // intent is sent through LocalBroadcastManager.
        if (DeviceUtils.hasAccelerometer(this)) {
            startActivity(new Intent(this, AccelerometerDiagnosticActivity.class));
        } else if (DeviceUtils.hasGyroscope(this)) {
            startActivity(new Intent(this, GyroscopeDiagnosticActivity.class));
        } else if (DeviceUtils.hasCompass(this)) {
            startActivity(new Intent(this, MagnetometerDiagnosticActivity.class));
        } else if (DeviceUtils.hasProximitySensor(this)) {
            startActivity(new Intent(this, ProximitySensorDiagnosticActivity.class));
        } else if (DeviceUtils.hasVibrator(this)) {
            startActivity(new Intent(this, VibrationDiagnosticActivity.class));
        } else {
            diagnosticResults.saveSnapshot();
            LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(new Intent("open_report"));
        }
        // This screen closes on every branch, including the one that only sends the report
        // broadcast.
        this.finish();
    }
}
