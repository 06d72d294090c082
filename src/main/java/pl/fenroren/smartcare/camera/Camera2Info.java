/*
 * Reads back- and front-camera capabilities through the Camera2 characteristics and turns them
 * into display strings. The constructor runs once. It asks findCameraIds for one id per lens
 * facing and caches the characteristics of each camera it finds. Every query method afterwards
 * reads only those cached objects. If a camera was not found, or its characteristics could not be
 * read, its field stays null, and the queries return the not_available text or false without
 * touching the camera service. The megapixel and video queries share one pattern: gather output
 * sizes, keep the one with the largest pixel area, then format it.
 */
package pl.fenroren.smartcare.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaRecorder;
import android.util.Range;
import android.util.Size;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.plus.diagnosticapp.R;

/**
 * Implementacja interfejsu CameraInfo wykorzystująca Android
 * Camera2API
 */
public class Camera2Info implements CameraInfo {
    /**
     * Characteristics of the chosen back-facing camera, or null when none was found or reading
     * failed. Every query except getFrontMegapixels reads from this camera.
     */
    private CameraCharacteristics backCamera;
    private CameraCharacteristics frontCamera;

    /**
     * Used only to read the not_available string resource.
     */
    private Context context;

    public Camera2Info(Context context) {
        this.context = context;

        CameraManager cm = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            // findCameraIds never returns null, but either slot may be null when no camera of that
            // facing exists.
            String[] cameraIds = findCameraIds(cm);
            String backCameraId = cameraIds[0];
            String frontCameraId = cameraIds[1];

            if (backCameraId != null) {
                backCamera = cm.getCameraCharacteristics(backCameraId);
            }

            if (frontCameraId != null) {
                frontCamera = cm.getCameraCharacteristics(frontCameraId);
            }
        } catch (CameraAccessException e) {
            // A failure here is only logged, so the instance is still built and reports the
            // affected cameras as unavailable.
            e.printStackTrace();
        }
    }

    /**
     * Znajdź i zwrócenie ID tylnej i przedniej kamery
     *
     * @return tablica 2-elementowa gdzie pierwsza zawiera ID tylnej, a druga ID przedniej kamery
     */
    private String[] findCameraIds(CameraManager cm) {
        // Slot 0 holds the back id and slot 1 the front id, and the constructor reads them by
        // those positions.
        String[] ids = new String[2];

        String backCameraId = null;
        String frontCameraId = null;

        try {
            // Later ids overwrite earlier ones of the same facing, so with two back cameras the
            // one listed last by getCameraIdList is kept.
            for (String id : cm.getCameraIdList()) {
                CameraCharacteristics characteristics = cm.getCameraCharacteristics(id);
                switch (characteristics.get(CameraCharacteristics.LENS_FACING)) {
                    case CameraMetadata.LENS_FACING_FRONT:
                        frontCameraId = id;
                        break;
                    case CameraMetadata.LENS_FACING_BACK:
                        backCameraId = id;
                        break;
                    // Lenses of any other facing, such as external cameras, are ignored.
                    default:
                }
            }
        } catch (CameraAccessException e) {
            // If listing fails partway, the ids found so far are still returned.
            e.printStackTrace();
        }

        ids[0] = backCameraId;
        ids[1] = frontCameraId;

        return ids;
    }

    /**
     * Merges PRIVATE and JPEG output sizes so that the largest size from either format counts.
     * Either array may be null and is then skipped; if no size remains, the result is
     * not_available.
     */
    @Override
    public String getBackMegapixels() {
        if (backCamera == null) {
            return context.getString(R.string.not_available);
        }

        StreamConfigurationMap map = backCamera.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] privateResolutions = map.getOutputSizes(ImageFormat.PRIVATE);
        Size[] jpegResolutions = map.getOutputSizes(ImageFormat.JPEG);

        List<Size> resolutions = new ArrayList<>();
        if (privateResolutions != null) {
            resolutions.addAll(Arrays.asList(privateResolutions));
        }

        if (jpegResolutions != null) {
            resolutions.addAll(Arrays.asList(jpegResolutions));
        }

        Size bestSize = null;
        // Wybierz największy rozmiar zdjęcia
        for (Size res : resolutions) {
            // The strict greater-than keeps the first of several sizes with equal area.
            if (bestSize == null ||
                    (res.getWidth() * res.getHeight()) > (bestSize.getHeight() * bestSize.getWidth())) {
                bestSize = res;
            }
        }

        if (bestSize == null) {
            return context.getString(R.string.not_available);
        }

        // Example: 4032x3024 gives 12192768 pixels, so mpx is 12.192768 here. Times 10 is 121.93,
        // ceil gives 122, and dividing by 10 gives 12.2, formatted as "12.2 mpx". String.format
        // uses the default locale, so the decimal separator may be a comma.
        float mpx = bestSize.getWidth() * bestSize.getHeight() / 1000000f;
        // Zaokrąglij w górę wartość
        mpx = (float) (Math.ceil(mpx * 10) / 10);
        return String.format("%.1f mpx", mpx);
    }

    /**
     * Uses the same largest-area search as getBackMegapixels, but over JPEG sizes only.
     */
    @Override
    public String getFrontMegapixels() {
        if (frontCamera == null) {
            return context.getString(R.string.not_available);
        }
        StreamConfigurationMap map = frontCamera.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] frontResolutions = map.getOutputSizes(ImageFormat.JPEG);

        Size bestSize = null;
        // Wybierz największy rozmiar zdjęcia
        for (Size res : frontResolutions) {
            if (bestSize == null ||
                    (res.getWidth() * res.getHeight()) > (bestSize.getHeight() * bestSize.getWidth())) {
                bestSize = res;
            }
        }

        // The float cast on width makes the product floating-point before the division. Rounding
        // up to one decimal then works as in the back-camera method.
        float mpx = (float) bestSize.getWidth() * bestSize.getHeight() / 1_000_000f;
        // Zaokrąglij w górę wartość
        mpx = (float) (Math.ceil((mpx * 10)) / 10);
        return String.format("%.1f mpx", mpx);
    }

    /**
     * HDR is reported for the back camera only, by looking for the HDR scene mode among its
     * available scene modes.
     */
    @Override
    public boolean isHdrSupported() {
        if (backCamera == null) {
            return false;
        }

        int[] availableModes = backCamera.get(CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES);

        boolean hdrSupported = false;
        // Sprawdź czy HDR jest wspierany przez tą kamerę
        // (lista wspieranych trybów wydarzeń)
        for (int sceneMode : availableModes) {
            // The loop does not stop at a match, and the flag only ever changes from false to
            // true, so the order of the modes does not affect the result.
            if (sceneMode == CameraMetadata.CONTROL_SCENE_MODE_HDR) {
                hdrSupported = true;
            }
        }
        return hdrSupported;
    }

    /**
     * Runs the same scan as isHdrSupported, looking for the steady-photo scene mode on the back
     * camera.
     */
    @Override
    public boolean isStabilizationSupported() {
        if (backCamera == null) {
            return false;
        }
        int[] availableModes = backCamera.get(CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES);
        boolean stabilizationSupported = false;
        for (int sceneMode : availableModes) {
            if (sceneMode == CameraMetadata.CONTROL_SCENE_MODE_STEADYPHOTO) {
                stabilizationSupported = true;
            }
        }
        return stabilizationSupported;
    }

    /**
     * Reads the lower bound of the back sensor's sensitivity range; a missing range yields
     * not_available.
     */
    @Override
    public String getMinIso() {
        if (backCamera == null) {
            return context.getString(R.string.not_available);
        }
        Range<Integer> iso = backCamera.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);

        if (iso != null) {
            return String.valueOf(iso.getLower());
        } else {
            return context.getString(R.string.not_available);
        }
    }

    @Override
    public String getMaxIso() {
        if (backCamera == null) {
            return context.getString(R.string.not_available);
        }
        Range<Integer> iso = backCamera.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);

        if (iso != null) {
            // The upper bound of the sensitivity range is the maximum ISO.
            return String.valueOf(iso.getUpper());
        } else {
            return context.getString(R.string.not_available);
        }
    }

    /**
     * Lists the sizes the back camera can produce for a MediaRecorder target. It picks the largest
     * by area among sizes no wider than 3840 and no taller than 2160.
     */
    @Override
    public String getVideoResolution() {
        if (backCamera == null) {
            return context.getString(R.string.not_available);
        }

        StreamConfigurationMap map = backCamera.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        // MediaRecorder.class - aby uzyskać listę dostępnych rozdzielczości dla nagrywanego wideo
        Size[] resolutions = map.getOutputSizes(MediaRecorder.class);
        if (resolutions == null) {
            return context.getString(R.string.not_available);
        }

        Size bestSize = null;
        // Wybierz największą rozdzielczość z zakresu do 4K (2160p)
        for (Size res : resolutions) {
            // A size is dropped if either side is over its limit, so 4096x2160 is skipped while
            // 3840x2160 is kept.
            if (res.getWidth() > 3840 || res.getHeight() > 2160) {
                continue;
            }

            if (bestSize == null ||
                    (res.getWidth() * res.getHeight()) > (bestSize.getHeight() * bestSize.getWidth())) {
                bestSize = res;
            }
        }

        // Example: 1920x1080 is formatted as "1080p (1920x1080px)", with the height appearing
        // twice.
        return String.format("%dp (%dx%dpx)", bestSize.getHeight(), bestSize.getWidth(), bestSize.getHeight());
    }

    /**
     * Picks the numerically largest value from the back lens's available apertures, starting from
     * 0. For example, {1.8, 2.4} gives "f/2.4".
     */
    @Override
    public String getMaxAperture() {
        if (backCamera == null) {
            return context.getString(R.string.not_available);
        }
        float[] availableApertures = backCamera.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES);
        if (availableApertures == null) {
            return context.getString(R.string.not_available);
        }
        float maxAperture = 0;
        for (float aperture : availableApertures) {
            if (aperture > maxAperture) {
                maxAperture = aperture;
            }
        }
        return String.format("f/%.1f", maxAperture);
    }
}
