/*
 * Keeps the current diagnostic report in memory and mirrors it to ReportPreferences. A report is
 * read back from stored values when the controller is created. A new one is assembled by calling
 * startNewSnapshot, then setSensorState once per tested sensor, then saveSnapshot, which builds
 * the snapshot and writes it to preferences. Sensor states live in a ReportSnapshot keyed by the
 * numeric ids listed above the class. The count methods and buildSensorItems read only the built
 * snapshot, while getSensorCount reads the builder still being filled. The saved flag is set by
 * saveSnapshot and cleared by getSnapshot.
 */
package pl.fenroren.smartcare.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import pl.fenroren.smartcare.ui.report.item.ReportDeviceItem;
import pl.plus.diagnosticapp.R;

// Sensor ids: 100 microphone, 101 speaker, 102 rear camera, 103 front camera, 104 flashlight,
// 105 touch screen, 106 accelerometer, 107 gyroscope, 108 magnetometer, 109 proximity sensor, 110 vibration.
public class ReportController {

    /**
     * Builder for a report in progress; it is null until startNewSnapshot, and while it is null
     * setSensorState and saveSnapshot do nothing.
     */
    private ReportSnapshot.Builder builder;

    /**
     * Last built or loaded report; it stays null when preferences hold no date, which hasSnapshot
     * and the count methods treat as no report.
     */
    private ReportSnapshot snapshot;
    /**
     * Set by saveSnapshot and cleared by every getSnapshot call, so isSaved reports a save only
     * until the snapshot is next read.
     */
    private boolean saved;

    /**
     * Package-visible store the snapshot is loaded from and saved to.
     */
    ReportPreferences preferences;

    /**
     * The context argument is not kept. The snapshot is loaded from preferences straight away, so
     * hasSnapshot is already true if a report was stored earlier.
     */
    public ReportController(Context context, ReportPreferences preferences) {
        this.preferences = preferences;
        loadSnapshot();
    }

    public boolean hasSnapshot() {
        return snapshot != null;
    }

    public void loadSnapshot() {
        // A missing date marks that no report was ever saved, so the snapshot field is left as it
        // was.
        String date = preferences.getDate();
        if (date == null) {
            return;
        }

        // Local builder, separate from the field of the same name, so loading leaves any report in
        // progress untouched.
        ReportSnapshot.Builder builder = new ReportSnapshot.Builder();

        // If the stored model is null, build ignores the stored date too, and the snapshot gets
        // the current time and device model.
        builder.setModel(preferences.getModel());
        builder.setDate(date);

        // Only sensors with a stored key are added, so a sensor never tested is absent from the
        // snapshot rather than recorded as not working.
        if (preferences.hasMicrophone()) {
            builder.putSensorState(100, preferences.getMicrophone());
        }
        if (preferences.hasSpeaker()) {
            builder.putSensorState(101, preferences.getSpeaker());
        }
        if (preferences.hasFrontCamera()) {
            builder.putSensorState(103, preferences.getFrontCamera());
        }
        if (preferences.hasRearCamera()) {
            builder.putSensorState(102, preferences.getRearCamera());
        }
        if (preferences.hasFlashlight()) {
            builder.putSensorState(104, preferences.getFlashlight());
        }
        if (preferences.hasTouchscreen()) {
            builder.putSensorState(105, preferences.getTouchscreen());
        }
        if (preferences.hasAccelerometer()) {
            builder.putSensorState(106, preferences.getAccelerometer());
        }
        if (preferences.hasGyroscope()) {
            builder.putSensorState(107, preferences.getGyroscope());
        }
        if (preferences.hasMagnetometer()) {
            builder.putSensorState(108, preferences.getMagnetometer());
        }
        if (preferences.hasProximitySensor()) {
            builder.putSensorState(109, preferences.getProximitySensor());
        }
        if (preferences.hasVibration()) {
            builder.putSensorState(110, preferences.getVibration());
        }

        snapshot = builder.build();
    }

    /**
     * Builds the in-progress report and writes its date, model and each present sensor state to
     * preferences. The builder from startNewSnapshot never gets a model or date, so build falls
     * back to the current time and device model. A sensor absent from the new report is not
     * written, so its key keeps any value stored by an earlier save. Nothing happens before
     * startNewSnapshot has been called.
     */
    public void saveSnapshot() {
        if (builder != null) {
            snapshot = builder.build();
            preferences.setDate(snapshot.getDate());
            preferences.setModel(snapshot.getModel());

            if (snapshot.getSensorStates().get(100) != null) {
                preferences.setMicrophone(
                        snapshot.getSensorStates().get(100));
            }

            if (snapshot.getSensorStates().get(101) != null) {
                preferences.setSpeaker(
                        snapshot.getSensorStates().get(101));
            }

            if (snapshot.getSensorStates().get(103) != null) {
                preferences.setFrontCamera(
                        snapshot.getSensorStates().get(103));
            }

            if (snapshot.getSensorStates().get(102) != null) {
                preferences.setRearCamera(
                        snapshot.getSensorStates().get(102));
            }

            if (snapshot.getSensorStates().get(104) != null) {
                preferences.setFlashlight(
                        snapshot.getSensorStates().get(104));
            }

            if (snapshot.getSensorStates().get(105) != null) {
                preferences.setTouchscreen(
                        snapshot.getSensorStates().get(105));
            }

            if (snapshot.getSensorStates().get(106) != null) {
                preferences.setAccelerometer(
                        snapshot.getSensorStates().get(106));
            }

            if (snapshot.getSensorStates().get(107) != null) {
                preferences.setGyroscope(
                        snapshot.getSensorStates().get(107));
            }

            if (snapshot.getSensorStates().get(108) != null) {
                preferences.setMagnetometer(
                        snapshot.getSensorStates().get(108));
            }

            if (snapshot.getSensorStates().get(109) != null) {
                preferences.setProximitySensor(
                        snapshot.getSensorStates().get(109));
            }

            if (snapshot.getSensorStates().get(110) != null) {
                preferences.setVibration(
                        snapshot.getSensorStates().get(110));
            }

            saved = true;
        }
    }

    /**
     * Discards any earlier unsaved states and starts an empty report; it must precede
     * setSensorState and saveSnapshot.
     */
    public void startNewSnapshot() {
        builder = new ReportSnapshot.Builder();
    }

    /**
     * Records one result; calling again with the same id replaces the earlier state.
     */
    public void setSensorState(int sensorId, boolean state) {
        if (builder != null) {
            builder.putSensorState(sensorId, state);
        }
    }

    /**
     * Counts sensors recorded in the builder, not in the saved snapshot; returns 0 before
     * startNewSnapshot.
     */
    public int getSensorCount() {
        if (builder == null) {
            return 0;
        }
        return builder.getSensorCount();
    }

    /**
     * Reading the snapshot clears the saved flag, so callers that check isSaved must do so before
     * calling this.
     */
    public ReportSnapshot getSnapshot() {
        saved = false;
        return this.snapshot;
    }

    /**
     * Same mapping as ReportSnapshot.getSensorName; an id outside 100–110 gives null.
     */
    private String getSensorName(Context context, int id){
        switch (id) {
            case 100:
                return context.getString(R.string.microphone);
            case 101:
                return context.getString(R.string.speaker);
            case 102:
                return context.getString(R.string.rear_camera);
            case 103:
                return context.getString(R.string.front_camera);
            case 104:
                return context.getString(R.string.flashlight);
            case 105:
                return context.getString(R.string.touch_screen);
            case 106:
                return context.getString(R.string.accelerometr);
            case 107:
                return context.getString(R.string.gyroscope);
            case 108:
                return context.getString(R.string.magnetometr);
            case 109:
                return context.getString(R.string.proximity_sensor);
            case 110:
                return context.getString(R.string.vibration);
            default:
                return null;
        }
    }

    /**
     * Returns one item per recorded sensor, in ascending id order because SparseArray keeps its
     * keys sorted. The list is empty when no snapshot exists. An id outside 100–110 yields an item
     * with a null name.
     */
    public List<ReportDeviceItem> buildSensorItems(Context context) {
        List<ReportDeviceItem> list = new ArrayList<>();
        if (!hasSnapshot()) {
            return list;
        }
        for (int i = 0; i < snapshot.getSensorStates().size(); i++) {
            int id = snapshot.getSensorStates().keyAt(i);
            String name = getSensorName(context, id);
            boolean state = snapshot.getSensorStates().get(id);
            list.add(new ReportDeviceItem(name, state));
        }
        return list;
    }

    /**
     * Counts recorded sensors whose id is in the snapshot's sensorIds list (106–109). For states
     * {100: true, 106: false, 107: true} the result is 2.
     */
    public int countSensors()
    {
        if (snapshot == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < snapshot.getSensorStates().size(); i++) {
            int sensorId = snapshot.getSensorStates().keyAt(i);
            if (snapshot.getSensorIds().contains(sensorId)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Like countSensors, but counts only states that are true; for the example above it gives 1,
     * since only 107 is true.
     */
    public int countWorkingSensors()
    {
        if (snapshot == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < snapshot.getSensorStates().size(); i++) {
            int sensorId = snapshot.getSensorStates().keyAt(i);
            if (snapshot.getSensorIds().contains(sensorId)) {
                if (snapshot.getSensorStates().get(sensorId)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Counts recorded ids from the device list (100–105 and 110); for {100: true, 106: false, 107:
     * true} this is 1.
     */
    public int countDeviceSensors()
    {
        if (snapshot == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < snapshot.getSensorStates().size(); i++) {
            int sensorId = snapshot.getSensorStates().keyAt(i);
            if (snapshot.getDeviceSensorIds().contains(sensorId)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Working part of countDeviceSensors: a false state is counted by that method but not here.
     */
    public int countWorkingDeviceSensors()
    {
        if (snapshot == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < snapshot.getSensorStates().size(); i++) {
            int sensorId = snapshot.getSensorStates().keyAt(i);
            if (snapshot.getDeviceSensorIds().contains(sensorId)) {
                if (snapshot.getSensorStates().get(sensorId)) {
                    count++;
                }
            }
        }
        return count;
    }

    public boolean isSaved() {
        return saved;
    }
}
