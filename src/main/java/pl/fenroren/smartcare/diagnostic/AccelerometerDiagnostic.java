package pl.fenroren.smartcare.diagnostic;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

/**
 * Reports 0 as soon as an accelerometer reading differs from the first one of the run by more than
 * 3 m/s², which shows the phone was moved, otherwise 1 after 15 seconds.
 */
public class AccelerometerDiagnostic extends SensorDiagnostic {

    private static final float MOVE_THRESHOLD = 3f;

    private float[] firstReading;

    public AccelerometerDiagnostic(Context context) {
        super(context, Sensor.TYPE_ACCELEROMETER);
    }

    @Override
    public void start() {
        firstReading = null;
        super.start();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (firstReading == null) {
            firstReading = event.values.clone();
            return;
        }
        // Distance between the two acceleration vectors. Turning the phone by about 20 degrees, or
        // shaking it, is enough.
        float dx = event.values[0] - firstReading[0];
        float dy = event.values[1] - firstReading[1];
        float dz = event.values[2] - firstReading[2];
        if (Math.sqrt(dx * dx + dy * dy + dz * dz) > MOVE_THRESHOLD) {
            finish(0);
        }
    }
}
