/*
 * Answers yes/no questions about the hardware by two routes: features the system declares to
 * PackageManager, and default sensors from SensorManager. It also finds legacy camera ids by
 * scanning Camera.getCameraInfo in index order; CameraDiagnostic.openCamera picks the front or
 * back lookup by its facing and treats -1 as no camera, so it gets no preview and start() hands
 * null to its listener.
 */
package pl.fenroren.smartcare.diagnostic;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;

/**
 * Hardware checks that decide which steps of the diagnostic chain run, the diagnostic code rule
 * and the legacy camera lookup.
 */
public class DeviceUtils {

    /**
     * A code is a non-empty run of digits.
     */
    public static boolean isValidCode(String code) {
        // matches needs the whole string to fit the pattern, so "", "12a" and " 12" are rejected;
        // null is tested first because calling matches on it would throw.
        return code != null && code.matches("[0-9]+");
    }

    private static boolean hasFeature(Context context, String feature) {
        return context.getPackageManager().hasSystemFeature(feature);
    }

    private static boolean hasSensor(Context context, int type) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null when the device has no sensor of that type, which is what
        // makes the answer false.
        return sensorManager.getDefaultSensor(type) != null;
    }

    public static boolean hasAccelerometer(Context context) {
        return hasSensor(context, Sensor.TYPE_ACCELEROMETER);
    }

    public static boolean hasGyroscope(Context context) {
        return hasSensor(context, Sensor.TYPE_GYROSCOPE);
    }

    public static boolean hasCompass(Context context) {
        return hasSensor(context, Sensor.TYPE_MAGNETIC_FIELD);
    }

    public static boolean hasProximitySensor(Context context) {
        return hasSensor(context, Sensor.TYPE_PROXIMITY);
    }

    public static boolean hasVibrator(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        return vibrator.hasVibrator();
    }

    /**
     * Any camera, front or rear.
     */
    public static boolean hasCameraDevice(Context context) {
        return hasFeature(context, PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * The rear camera.
     */
    public static boolean hasCameraFeature(Context context) {
        // A phone with only a front camera has FEATURE_CAMERA_ANY but not FEATURE_CAMERA, so
        // hasCameraDevice and this method can disagree.
        return hasFeature(context, PackageManager.FEATURE_CAMERA);
    }

    public static boolean hasFrontCamera(Context context) {
        return hasFeature(context, PackageManager.FEATURE_CAMERA_FRONT);
    }

    public static boolean hasFlash(Context context) {
        return hasFeature(context, PackageManager.FEATURE_CAMERA_FLASH);
    }

    private static int findCameraId(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // One CameraInfo is reused, each getCameraInfo call overwriting it. The first index whose
        // facing matches wins, so with two back cameras the lower id is returned; -1 means no
        // camera faces that way.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    public static int findBackCameraId() {
        return findCameraId(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public static int findFrontCameraId() {
        return findCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /**
     * Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE.
     */
    public static int getOrientationMode(Context context) {
        return context.getResources().getConfiguration().orientation;
    }
}
