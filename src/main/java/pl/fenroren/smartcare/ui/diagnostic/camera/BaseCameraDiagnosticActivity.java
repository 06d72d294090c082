/*
 * Runs a camera check as a screen of the diagnostic flow, and subclasses choose the camera through
 * getCameraFacing. When camera permission is held, createDiagnostic builds a SurfaceView preview
 * and a CameraDiagnostic that reports back through this class. Without permission it asks for it
 * and returns no diagnostic; a grant starts the diagnostic again and a denial skips ahead to the
 * touch-screen screen. The pass and fail buttons stay disabled from onPreparing until
 * onPictureReady, and a white flash fades over the container while a picture is being taken.
 */
package pl.fenroren.smartcare.ui.diagnostic.camera;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import java.util.List;

import pl.fenroren.smartcare.diagnostic.CameraDiagnostic;
import pl.fenroren.smartcare.diagnostic.DiagnosticTest;
import pl.fenroren.smartcare.settings.FeatureFlags;
import pl.fenroren.smartcare.ui.diagnostic.BaseDiagnosticActivity;
import pl.fenroren.smartcare.ui.diagnostic.touch.TouchScreenInfoDiagnosticActivity;
import pl.plus.diagnosticapp.R;

import pub.devrel.easypermissions.EasyPermissions;

public abstract class BaseCameraDiagnosticActivity extends BaseDiagnosticActivity implements CameraDiagnostic.ResultListener {

    /**
     * The single permission used both for the hasPermissions check and for the request; the
     * front-camera subclass reuses it for the same purpose.
     */
    public static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};

    /**
     * Assigned only in createDiagnostic and only when permission is held, so it stays null on the
     * branch that requests permission.
     */
    protected SurfaceView surfaceView;

    /**
     * Any denial ends the camera checks: the flow jumps to the touch-screen intro and this screen
     * is closed.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        startActivity(new Intent(this, TouchScreenInfoDiagnosticActivity.class));
        finish();
    }

    @Override
    public void onPictureReady(final Bitmap bitmap) {
        // runOnUiThread makes the button and view changes happen on the UI thread, whatever thread
        // delivers the picture.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                testPassedButton.setEnabled(true);
                testFailedButton.setEnabled(true);

                // With a null bitmap the live preview stays on screen and only the answer buttons
                // are enabled.
                if (bitmap != null) {
                    surfaceView.setVisibility(View.GONE);
                    showAltImage(bitmap);
                }
            }
        });
    }

    @Override
    public void onPreparing() {
        // The answer buttons stay off until onPictureReady enables them, so no result can be given
        // before a picture exists.
        testPassedButton.setEnabled(false);
        testFailedButton.setEnabled(false);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // A full-size white overlay acts as a flash: it fades from opaque to transparent over 1000
        // ms and removes itself when the animation ends.
        final View view = new View(this);
        view.setBackgroundColor(Color.WHITE);
        view.setLayoutParams(layoutParams);
        testContainer.addView(view);

        AlphaAnimation animation = new AlphaAnimation(1f, 0);
        animation.setDuration(1000);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                testContainer.removeView(view);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        view.startAnimation(animation);
    }

    @Override
    public DiagnosticTest createDiagnostic() {
        if (EasyPermissions.hasPermissions(this, CAMERA_PERMISSIONS)) {
            FrameLayout.LayoutParams layoutParams;
            // The standard layout stretches the preview over the container; otherwise the preview
            // keeps its own size and is centred by the gravity set below.
            if (FeatureFlags.isStandardLayout()) {
                layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
            } else {
                layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
            }
            surfaceView = new SurfaceView(this);

            layoutParams.gravity = Gravity.CENTER;
            surfaceView.setLayoutParams(layoutParams);
            testContainer.addView(surfaceView);
            // Both static images are hidden so the live preview is the only content left in the
            // container.
            deviceImage.setVisibility(View.GONE);
            altImage.setVisibility(View.GONE);

            CameraDiagnostic cameraDiagnostic = new CameraDiagnostic(this, surfaceView, getCameraFacing());
            cameraDiagnostic.setResultListener(this);
            return cameraDiagnostic;
        } else {
            // Request code 202 is the one onPermissionsGranted reacts to; returning null here
            // leaves no diagnostic until permission arrives.
            String message = getString(R.string.rational_camera_and_storage);

            EasyPermissions.requestPermissions(this, message, 202, CAMERA_PERMISSIONS);
            return null;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

        // Only code 202, the camera request, restarts the diagnostic; other codes are ignored.
        switch (requestCode) {
            case 202:
                initDiagnostic();
                break;
        }
    }

    // Facing of the camera under test: Camera.CameraInfo.CAMERA_FACING_FRONT or CAMERA_FACING_BACK
    protected abstract int getCameraFacing();
}
