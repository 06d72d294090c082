/*
 * Holds one diagnostic report: its date, the device model and a map from sensor id to whether that
 * sensor worked. Dates are kept as Joda DateTime and exchanged as y.M.d strings, so the output of
 * getDate can be passed back to the two-argument constructor. Each instance also carries two fixed
 * id lists, one with the four ids 106–109 and one with 100–105 and 110, which ReportController
 * uses for its counts. Builder collects the states before a snapshot is made.
 */
package pl.fenroren.smartcare.core;

import android.content.Context;
import android.os.Build;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import pl.plus.diagnosticapp.R;

public class ReportSnapshot {

    private DateTime date;
    private String model;

    /**
     * Keys are sensor ids 100–110. SparseArray keeps keys sorted, so iterating by index runs in
     * ascending id order.
     */
    private SparseArray<Boolean> sensorStates = new SparseArray<>();

    private List<Integer> sensorIds = new ArrayList<>();
    private List<Integer> deviceSensorIds = new ArrayList<>();

    /**
     * Uses the current time and Build.MODEL; Builder picks this constructor when either model or
     * date is missing.
     */
    public ReportSnapshot() {
        this.date = new DateTime();
        this.model = Build.MODEL;
        populateSensorIds();
    }

    public ReportSnapshot(String date, String model) {
        // Joda throws IllegalArgumentException if the text does not match y.M.d.
        this.date = DateTime.parse(date, DateTimeFormat.forPattern("y.M.d"));
        this.model = model;
        populateSensorIds();
    }

    /**
     * Maps an id to its localized name; any other id gives null.
     */
    public static String getSensorName(Context context, int id){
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
     * The lists are filled per instance, so changing one snapshot's lists does not affect another
     * snapshot.
     */
    private void populateSensorIds() {
        // accelerometer, gyroscope, magnetometer, proximity sensor
        sensorIds.add(106);
        sensorIds.add(107);
        sensorIds.add(108);
        sensorIds.add(109);

        // microphone, speaker, front camera, rear camera, flashlight, touch screen, vibration
        deviceSensorIds.add(100);
        deviceSensorIds.add(101);
        deviceSensorIds.add(103);
        deviceSensorIds.add(102);
        deviceSensorIds.add(104);
        deviceSensorIds.add(105);
        deviceSensorIds.add(110);
    }

    public SparseArray<Boolean> getSensorStates() {
        return sensorStates;
    }

    /**
     * Keeps the passed array itself, not a copy.
     */
    public void setSensorStates(SparseArray<Boolean> sensorStates) {
        this.sensorStates = sensorStates;
    }

    public List<Integer> getDeviceSensorIds() {
        return deviceSensorIds;
    }

    public String getModel() {
        return model;
    }

    public String getDate() {
        return date != null ? DateTimeFormat.forPattern("y.M.d").print(date.getMillis()) : null;
    }

    public List<Integer> getSensorIds() {
        return sensorIds;
    }

    public static class Builder {
        private String model;
        private String date;
        private SparseArray<Boolean> sensorStates = new SparseArray<>();

        /**
         * If model or date is null, both are dropped and the snapshot gets the current time and
         * device model. The builder's own array becomes the snapshot's states, so putSensorState
         * called after build still changes that snapshot.
         */
        public ReportSnapshot build() {
            ReportSnapshot reportSnapshot;
            if (model == null || date == null) {
                reportSnapshot = new ReportSnapshot();
            } else {
                reportSnapshot = new ReportSnapshot(date, model);
            }
            reportSnapshot.setSensorStates(sensorStates);
            return reportSnapshot;
        }

        /**
         * A repeated id overwrites the earlier state.
         */
        public void putSensorState(int sensorId, boolean state) {
            sensorStates.put(sensorId, state);
        }

        public void setModel(String model) {
            this.model = model;
        }

        public int getSensorCount() {
            return sensorStates.size();
        }

        public void setDate(String date) {
            this.date = date;
        }
    }
}
