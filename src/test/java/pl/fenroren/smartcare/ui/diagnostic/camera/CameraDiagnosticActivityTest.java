/*
 * Robolectric tests that drive the two camera diagnostic screens through their buttons and the
 * permission answer. setUp starts a fresh snapshot in the application's ReportController,
 * registers two fake cameras and reports the camera feature. Each test then checks the activity
 * that is started next through nextScreen, and some read the stored result under a numeric key
 * after saveSnapshot. The front screen leads to the rear one, the rear screen leads to the
 * flashlight check, and a refused permission leads to the touch-screen info screen.
 */
package pl.fenroren.smartcare.ui.diagnostic.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import pl.fenroren.smartcare.DCApplication;
import pl.fenroren.smartcare.core.ReportController;
import pl.fenroren.smartcare.ui.diagnostic.FlashlightDiagnosticActivity;
import pl.fenroren.smartcare.ui.diagnostic.touch.TouchScreenInfoDiagnosticActivity;
import pl.plus.diagnosticapp.R;

@RunWith(RobolectricTestRunner.class)
public class CameraDiagnosticActivityTest {

    private Application app;
    private ReportController results;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The same controller instance is read back at the end of the tests, so button presses
        // made in an activity can be checked here once saveSnapshot has stored them.
        results = DCApplication.getDiagnostics(app);
        // Opens the snapshot that the answer buttons write into; getSnapshot is read only after
        // saveSnapshot has closed it.
        results.startNewSnapshot();
        // The ids follow facing: front is camera 0 and back is camera 1. The tests assert
        // getLastOpenedCameraId as 0 for the front screen and 1 for the rear screen, so swapping
        // these two registrations would break both checks.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, info);
        info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(1, info);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    }

    /**
     * Idles the main looper first so a start posted by a click has run. Robolectric's
     * getNextStartedActivity removes the intent it returns, so a second call sees the next start
     * or null.
     */
    private String nextScreen(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void rearPictureReachesScreenAndAnswerOpensFlashlight() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The flash feature is reported only in this test, and here the passed answer is expected
        // to open the flashlight screen.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        RearCameraDiagnosticActivity activity = Robolectric.setupActivity(RearCameraDiagnosticActivity.class);
        // The fake holder reports a 640 by 480 surface to the preview's callbacks before the id
        // check and the capture.
        shadowOf(activity.surfaceView).getFakeSurfaceHolder().emitSurfaceChanged(0, 640, 480);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        activity.findViewById(R.id.start_test_button).performClick();
        // The picture result is delivered through the main looper, so the button and visibility
        // checks below are only valid after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.test_passed_button).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.test_passed_button).getVisibility());
        assertEquals(View.GONE, activity.surfaceView.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.alt_image).getVisibility());

        activity.findViewById(R.id.test_passed_button).performClick();
        assertEquals(FlashlightDiagnosticActivity.class.getName(), nextScreen(activity));
        results.saveSnapshot();
        // After a pass on the rear screen, key 102 holds true.
        assertTrue(results.getSnapshot().getSensorStates().get(102));
    }

    @Test
    public void frontAnswerOpensRearCamera() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        FrontCameraDiagnosticActivity activity = Robolectric.setupActivity(FrontCameraDiagnosticActivity.class);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        activity.findViewById(R.id.start_test_button).performClick();
        // A failed answer still moves on: key 103 is stored as false and the rear screen opens.
        activity.findViewById(R.id.test_failed_button).performClick();

        assertEquals(RearCameraDiagnosticActivity.class.getName(), nextScreen(activity));
        results.saveSnapshot();
        assertFalse(results.getSnapshot().getSensorStates().get(103));
    }

    @Test
    public void refusedCameraPermissionSkipsToTouchScreen() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        FrontCameraDiagnosticActivity activity = Robolectric.setupActivity(FrontCameraDiagnosticActivity.class);
        // With the permission denied, no preview view is created, so the field stays null.
        assertNull(activity.surfaceView);

        // The result is delivered by hand with request code 202 and a single denied grant. The
        // screen then skips ahead and finishes itself.
        activity.onRequestPermissionsResult(202, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(TouchScreenInfoDiagnosticActivity.class.getName(), nextScreen(activity));
        assertTrue(activity.isFinishing());
    }
}
