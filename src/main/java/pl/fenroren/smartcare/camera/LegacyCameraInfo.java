/*
 * Provides the same camera facts through the pre-Camera2 Camera API for older devices. The
 * constructor briefly opens the front and back cameras, copies their Parameters and releases them
 * at once. The query methods afterwards read only those copies and never hold a camera open. If a
 * camera is missing from the device features or has no id, its parameters stay null and its
 * queries return not_available or false. ISO is not read from these parameters, so both ISO
 * queries report not_available.
 */
package pl.fenroren.smartcare.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;

import java.util.List;

import pl.fenroren.smartcare.diagnostic.DeviceUtils;
import pl.plus.diagnosticapp.R;

/**
 * Implementuje interfejs CameraInfo używając Legacy Camera API
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class LegacyCameraInfo implements CameraInfo {
    private Context context;
    /**
     * Snapshot of the front camera's parameters taken at construction; null when that camera was
     * not opened.
     */
    private Camera.Parameters frontParams;
    private Camera.Parameters backParams;

    public LegacyCameraInfo(Context context) {
        this.context = context;

        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            // Znajdź id przedniej kamery
            int frontId = DeviceUtils.findFrontCameraId();
            if (frontId != -1) {
                // Opening a camera gives exclusive access, so it is released right after its
                // parameters are read, leaving it free for other apps.
                Camera cam = Camera.open(frontId);
                frontParams = cam.getParameters();
                cam.release();
            }
        }

        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // Znajdź id tylnej kamery
            if (DeviceUtils.findBackCameraId() != -1) {
                Camera cam = Camera.open(DeviceUtils.findBackCameraId());
                backParams = cam.getParameters();
                cam.release();
            }
        }
    }

    /**
     * Picks the supported picture size with the largest area, keeping the first of any sizes with
     * equal area.
     */
    @Override
    public String getBackMegapixels() {
        if (backParams == null) {
            return context.getString(R.string.not_available);
        }

        List<Camera.Size> resolutions = backParams.getSupportedPictureSizes();
        Camera.Size bestSize = null;
        // Wybierz największy rozmiar zdjęcia
        for (Camera.Size res : resolutions) {
            if (bestSize == null || (res.width * res.height) > (bestSize.height * bestSize.width)) {
                bestSize = res;
            }
        }

        // Dividing by 100000 makes ceil round up at the tenth of a megapixel. For example,
        // 4000x3000 gives 120, ceil keeps 120, and /10 gives "12.0 mpx"; 2592x1944 gives 50.39,
        // ceil gives 51, and the result is 5.1.
        float mpx = bestSize.width * bestSize.height / 100000f;

        // Zaokrąglij w górę wartość
        mpx = (float) Math.ceil(mpx) / 10;

        return String.format("%.1f mpx", mpx);
    }

    @Override
    public String getFrontMegapixels() {
        if (frontParams == null) {
            return context.getString(R.string.not_available);
        }

        List<Camera.Size> resolutions = frontParams.getSupportedPictureSizes();
        Camera.Size bestSize = null;
        // Wybierz największy rozmiar zdjęcia
        for (Camera.Size res : resolutions) {
            if (bestSize == null || (res.width * res.height) > (bestSize.height * bestSize.width)) {
                bestSize = res;
            }
        }

        // Applies the same rounding as the back camera, written differently: scale to tenths, take
        // the ceil, then scale back.
        float mpx = (float) bestSize.width * bestSize.height / 1_000_000f;
        // Zaokrąglij w górę wartość
        mpx = (float) (Math.ceil((mpx * 10)) / 10);
        return String.format("%.1f mpx", mpx);
    }

    @Override
    public boolean isHdrSupported() {
        if (backParams == null) {
            return false;
        }

        boolean hdrSupported = false;
        // Sprawdź czy HDR jest wspierany przez tą kamerę
        List<String> sceneModes = backParams.getSupportedSceneModes();
        // Pobierz listę trybów wydarzeń
        if (sceneModes != null) {
            // The scene-mode list may be null, in which case the result stays false.
            hdrSupported = sceneModes.contains(Camera.Parameters.SCENE_MODE_HDR);
        }
        return hdrSupported;
    }

    /**
     * Like isHdrSupported, this looks for a named scene mode, here steady-photo, in the back
     * camera's list.
     */
    @Override
    public boolean isStabilizationSupported() {
        if (backParams == null) {
            return false;
        }

        List<String> sceneModes = backParams.getSupportedSceneModes();
        // Pobierz listę trybów wydarzeń
        if (sceneModes == null) {
            return false;
        }

        return sceneModes.contains(Camera.Parameters.SCENE_MODE_STEADYPHOTO);
    }

    @Override
    public String getMinIso() {
        // The back-camera check does not change the result, because every path returns
        // not_available.
        if (backParams == null) {
            return context.getString(R.string.not_available);
        }

        // TODO Gdzie jest ISO ?

        return context.getString(R.string.not_available);
    }

    @Override
    public String getMaxIso() {
        // The legacy parameters give no ISO range, as for getMinIso.
        return context.getString(R.string.not_available);
    }

    /**
     * Picks the largest supported video size by area, with no cap at 3840x2160 as in the Camera2
     * version. A null list is reported as not_available.
     */
    @Override
    public String getVideoResolution() {
        if (backParams == null) {
            return context.getString(R.string.not_available);
        }
        List<Camera.Size> resolutions = backParams.getSupportedVideoSizes();

        if (resolutions == null) {
            return context.getString(R.string.not_available);
        }

        Camera.Size bestSize = null;
        // Wybierz największą rozdzielczość wideo
        for (Camera.Size res : resolutions) {
            if (bestSize == null || (res.width * res.height) > (bestSize.height * bestSize.width)) {
                bestSize = res;
            }
        }

        return String.format("%dp (%dx%dpx)", bestSize.height, bestSize.width, bestSize.height);
    }

    @Override
    public String getMaxAperture() {
        if (backParams == null) {
            return context.getString(R.string.not_available);
        }
        // "fnumber" is read as a raw parameter string and printed unchanged, so "2.2" gives
        // "f/2.2". Devices that do not expose this key give not_available.
        if (backParams.get("fnumber") != null) {
            return String.format("f/%s", backParams.get("fnumber"));
        }
        return context.getString(R.string.not_available);
    }
}
