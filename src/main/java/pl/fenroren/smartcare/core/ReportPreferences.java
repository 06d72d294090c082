/*
 * Stores the last report's date, model and one boolean per tested sensor in the private
 * SharedPreferences file named report. Every setter writes a single key with apply, which updates
 * memory at once and persists to disk in the background. Getters return false or null when a key
 * is missing, so ReportController checks the matching has method first to tell an untested sensor
 * from a failed one.
 */
package pl.fenroren.smartcare.core;

import android.content.Context;
import android.content.SharedPreferences;

public class ReportPreferences
{
    private SharedPreferences preferences;

    public ReportPreferences(Context context) {
        preferences = context.getSharedPreferences("report", Context.MODE_PRIVATE);
    }

    /**
     * isCorrect is unboxed for putBoolean, so a null value throws NullPointerException; the same
     * holds for every Boolean setter here.
     */
    public void setAccelerometer(Boolean isCorrect) {
        preferences.edit().putBoolean("accelerometer", isCorrect).apply();
    }

    /**
     * Expected in the y.M.d form produced by ReportSnapshot.getDate, because loading parses it
     * with the same pattern.
     */
    public void setDate(String date) {
        preferences.edit().putString("date", date).apply();
    }

    /**
     * Null means no report was saved, and ReportController.loadSnapshot then loads nothing.
     */
    public String getDate() {
        return preferences.getString("date", null);
    }

    public void setFlashlight(Boolean isCorrect) {
        preferences.edit().putBoolean("flashlight", isCorrect).apply();
    }

    /**
     * Together with the date, this decides whether a loaded snapshot keeps its stored values or
     * falls back to the current time and device model.
     */
    public void setModel(String model) {
        preferences.edit().putString("model", model).apply();
    }

    public void setVibration(Boolean isCorrect) {
        preferences.edit().putBoolean("vibration", isCorrect).apply();
    }

    /**
     * Defaults to false when unset; hasFlashlight tells an unset key apart from a stored failure.
     */
    public Boolean getFlashlight() {
        return preferences.getBoolean("flashlight", false);
    }

    public void setFrontCamera(Boolean isCorrect) {
        preferences.edit().putBoolean("front_camera", isCorrect).apply();
    }

    public Boolean getFrontCamera() {
        return preferences.getBoolean("front_camera", false);
    }

    public void setGyroscope(Boolean isCorrect) {
        preferences.edit().putBoolean("gyroscope", isCorrect).apply();
    }

    public Boolean getGyroscope() {
        return preferences.getBoolean("gyroscope", false);
    }

    public void setMagnetometer(Boolean isCorrect) {
        preferences.edit().putBoolean("magnetometer", isCorrect).apply();
    }

    public Boolean getMagnetometer() {
        return preferences.getBoolean("magnetometer", false);
    }

    public void setMicrophone(Boolean isCorrect) {
        preferences.edit().putBoolean("microphone", isCorrect).apply();
    }

    public Boolean getMicrophone() {
        return preferences.getBoolean("microphone", false);
    }

    public void setProximitySensor(Boolean isCorrect) {
        preferences.edit().putBoolean("proximity_sensor", isCorrect).apply();
    }

    /**
     * Null when unset, which makes the snapshot builder use the current device model and time
     * instead of the stored ones.
     */
    public String getModel() {
        return preferences.getString("model", null);
    }

    public void setRearCamera(Boolean isCorrect) {
        preferences.edit().putBoolean("rear_camera", isCorrect).apply();
    }

    public Boolean getProximitySensor() {
        return preferences.getBoolean("proximity_sensor", false);
    }

    public void setSpeaker(Boolean isCorrect) {
        preferences.edit().putBoolean("speaker", isCorrect).apply();
    }

    public Boolean getRearCamera() {
        return preferences.getBoolean("rear_camera", false);
    }

    public void setTouchscreen(Boolean isCorrect) {
        preferences.edit().putBoolean("touchscreen", isCorrect).apply();
    }

    public Boolean getSpeaker() {
        return preferences.getBoolean("speaker", false);
    }

    public Boolean getTouchscreen() {
        return preferences.getBoolean("touchscreen", false);
    }

    public Boolean getVibration() {
        return preferences.getBoolean("vibration", false);
    }

    public Boolean getAccelerometer() {
        return preferences.getBoolean("accelerometer", false);
    }

    /**
     * contains is true for any stored value, including false.
     */
    public Boolean hasAccelerometer() {
        return preferences.contains("accelerometer");
    }

    public Boolean hasFlashlight() {
        return preferences.contains("flashlight");
    }

    public Boolean hasFrontCamera() {
        return preferences.contains("front_camera");
    }

    public Boolean hasGyroscope() {
        return preferences.contains("gyroscope");
    }

    public Boolean hasMagnetometer() {
        return preferences.contains("magnetometer");
    }

    public Boolean hasMicrophone() {
        return preferences.contains("microphone");
    }

    public Boolean hasProximitySensor() {
        return preferences.contains("proximity_sensor");
    }

    public Boolean hasRearCamera() {
        return preferences.contains("rear_camera");
    }

    public Boolean hasSpeaker() {
        return preferences.contains("speaker");
    }

    public Boolean hasTouchscreen() {
        return preferences.contains("touchscreen");
    }

    public Boolean hasVibration() {
        return preferences.contains("vibration");
    }

}
