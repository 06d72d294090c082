/*
 * Gathers device facts as display strings and assembles them into a list of labelled InfoItem
 * rows. The facts are the model, Android version, screen size, multitouch support, sensors and
 * camera properties. Camera questions go to a CameraInfo chosen once in the constructor by API
 * level. The other facts come from Build and from the window, sensor and package managers.
 * getInfoItems calls every getter in a fixed order, which becomes the row order. It drops camera
 * and sensor rows whose value equals the not_available text, while the model, version, screen,
 * multitouch, stabilization and HDR rows are always added.
 */
package pl.fenroren.smartcare.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import pl.fenroren.smartcare.ui.optimization.model.InfoItem;
import pl.plus.diagnosticapp.R;

/**
 * Klasa udostępnia informacje o urządzeniu
 */
public class DeviceInfo {
    /**
     * Protected so that subclasses can reach the context, which is used for system services and
     * string resources.
     */
    protected Context context;
    private CameraInfo cameraInfo;

    public DeviceInfo(Context context) {
        this.context = context;
        // Camera2 characteristics exist from API 21, so older devices fall back to the legacy
        // camera parameters.
        cameraInfo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? new Camera2Info(context) : new LegacyCameraInfo(context);
    }

    /**
     * Zwraca codename dla danego kodu API wersji Androida.
     */
    private String codenameOf(int version) {
        // API levels not listed in the cases, including any level newer than Nougat, map to
        // "Unknown".
        switch (version) {
            case Build.VERSION_CODES.JELLY_BEAN:
            case Build.VERSION_CODES.JELLY_BEAN_MR1:
            case Build.VERSION_CODES.JELLY_BEAN_MR2:
                return "Jelly Bean";
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH:
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
                return "Ice Cream Sandwich";
            case Build.VERSION_CODES.KITKAT:
                return "Kitkat";
            case Build.VERSION_CODES.LOLLIPOP:
            case Build.VERSION_CODES.LOLLIPOP_MR1:
                return "Lollipop";
            case Build.VERSION_CODES.M:
                return "Marshmallow";
            case Build.VERSION_CODES.N:
                return "Nougat";
            default:
                return "Unknown";
        }
    }

    /**
     * Only the first character is changed. Null or empty input gives an empty string rather than
     * an exception.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * @return Nazwa systemu operacyjnego.
     */
    public String getOsVersion() {
        // Example: release "7.0" on API 24 gives "Android 7.0 (Nougat)".
        return String.format("Android %s (%s)",
                Build.VERSION.RELEASE, codenameOf(Build.VERSION.SDK_INT));
    }

    public String getBackCameraMegapixels() {
        return cameraInfo.getBackMegapixels();
    }

    public String getFrontCameraMegapixels() {
        return cameraInfo.getFrontMegapixels();
    }

    public String getMinIso() {
        return cameraInfo.getMinIso();
    }

    public String getMaxIso() {
        return cameraInfo.getMaxIso();
    }

    public String getPhoneModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        // The check is case-sensitive. Manufacturer "abc" with model "abc One" gives "Abc One",
        // while model "ABC One" does not match and gives "Abc ABC One".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    public String getScreenResolution() {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getRealMetrics, available from API 17, counts the full panel including the system bars.
        // Older devices fall back to getMetrics, which can exclude areas such as the navigation
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(displayMetrics);
        } else {
            display.getMetrics(displayMetrics);
        }
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        // Width comes first and follows the current orientation, so a portrait screen gives
        // something like "1080x1920".
        return String.format("%dx%d", width, height);
    }

    /**
     * Generuje pełną listę opisaną przez InfoItem
     *
     * @return List of info items describing the device.
     */
    public List<InfoItem> getInfoItems() {
        List<InfoItem> infoItems = new ArrayList<>();

        // Each optional row is compared against this exact text. A getter that reports
        // unavailability in other words still produces a row.
        String unavailable = context.getString(R.string.not_available);

        infoItems.add(new InfoItem(context.getString(R.string.phone_model), getPhoneModel()));
        infoItems.add(new InfoItem(context.getString(R.string.os_version), getOsVersion()));
        infoItems.add(new InfoItem(context.getString(R.string.screen_resolution), getScreenResolution()));
        infoItems.add(new InfoItem(context.getString(R.string.support_mulititouch), getMultitouchSupport()));

        String frontCameraResolution = getFrontCameraMegapixels();
        if (!frontCameraResolution.equals(unavailable)) {
            infoItems.add(new InfoItem(context.getString(R.string.front_camera_resolution), frontCameraResolution));
        }

        String backCameraResolution = getBackCameraMegapixels();
        if (!backCameraResolution.equals(unavailable)) {
            infoItems.add(new InfoItem(context.getString(R.string.back_camera_resolution), backCameraResolution));
        }

        String cameraQuality = getCameraQuality();
        if (!cameraQuality.equals(unavailable)) {
            infoItems.add(new InfoItem(context.getString(R.string.camera_quality), cameraQuality));
        }

        String maxAperture = getMaxAperture();
        if (!maxAperture.equals(unavailable)) {
            infoItems.add(new InfoItem(context.getString(R.string.max_aperture_camera), maxAperture));
        }

        // getSensorsList never returns the not_available text. With no sensors found it returns an
        // empty string, so this row is added anyway.
        String sensorsList = getSensorsList();
        if (!sensorsList.equals(unavailable)) {
            infoItems.add(new InfoItem(context.getString(R.string.support_sensors), sensorsList));
        }

        String minIso = getMinIso();
        if (!minIso.equals(unavailable)) {
            infoItems.add(new InfoItem(context.getString(R.string.min_camera_iso), minIso));
        }

        String maxIso = getMaxIso();
        if (!maxIso.equals(unavailable)) {
            infoItems.add(new InfoItem(context.getString(R.string.max_camera_iso), maxIso));
        }

        infoItems.add(new InfoItem(context.getString(R.string.support_stabilization), getStabilizationSupport()));

        infoItems.add(new InfoItem(context.getString(R.string.support_hdr), getHdrSupport()));

        return infoItems;
    }

    public String getMaxAperture() {
        return cameraInfo.getMaxAperture();
    }

    /**
     * Checks four sensor types by asking for the default sensor of each, and joins the names of
     * those found with blank lines.
     */
    public String getSensorsList() {
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        StringBuilder sb = new StringBuilder();
        if (manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
            sb.append(context.getString(R.string.accelerometr));
        }
        if (manager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null) {
            // The separator is added whenever this sensor exists, whether or not an earlier name
            // was appended. Without an accelerometer, the text therefore begins with a blank line
            // pair.
            sb.append("\n\n");
            sb.append(context.getString(R.string.gyroscope));
        }
        if (manager.getDefaultSensor(Sensor.TYPE_PROXIMITY) != null) {
            sb.append("\n\n");
            sb.append(context.getString(R.string.proximity_sensor));
        }
        if (manager.getDefaultSensor(Sensor.TYPE_LIGHT) != null) {
            sb.append("\n\n");
            sb.append(context.getString(R.string.light_sensor));
        }
        return sb.toString();
    }

    /**
     * The camera-quality row shows the back camera's video resolution text.
     */
    public String getCameraQuality() {
        return cameraInfo.getVideoResolution();
    }

    public String getHdrSupport() {
        // Maps the boolean to the localized yes/no strings; getMultitouchSupport and
        // getStabilizationSupport follow the same pattern.
        if (cameraInfo.isHdrSupported()) {
            return context.getString(R.string.yes);
        } else {
            return context.getString(R.string.no);
        }
    }

    public String getMultitouchSupport() {
        // Multitouch support is read as a system feature the device declares.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)) {
            return context.getString(R.string.yes);
        } else {
            return context.getString(R.string.no);
        }
    }

    public String getStabilizationSupport() {
        if (cameraInfo.isStabilizationSupported()) {
            return context.getString(R.string.yes);
        } else {
            return context.getString(R.string.no);
        }
    }
}
