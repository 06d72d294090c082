package pl.fenroren.smartcare.diagnostic;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

/**
 * Adds up the gyroscope's turn rates into the tilt, in radians, since start() and passes it to the
 * OrientationListener. Reports 0 once the tilt reaches 1.5 (the ring of PointerView), otherwise 1
 * after 15 seconds.
 */
public class GyroscopeDiagnostic extends SensorDiagnostic {

    private static final float RING = 1.5f;

    private OrientationListener orientationListener;
    private float tiltX;
    private float tiltY;
    private long lastTimestamp;

    public interface OrientationListener {
        void onTilt(float x, float y);
    }

    public GyroscopeDiagnostic(Context context) {
        super(context, Sensor.TYPE_GYROSCOPE);
    }

    public void setListener(OrientationListener orientationListener) {
        this.orientationListener = orientationListener;
    }

    @Override
    public void start() {
        tiltX = 0;
        tiltY = 0;
        lastTimestamp = 0;
        super.start();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The first event only gives the time the turn rates are counted from.
        if (lastTimestamp > 0) {
            float seconds = (event.timestamp - lastTimestamp) / 1000000000f;
            // x follows the turn about the device's y axis and y the negated turn about its x axis,
            // so the dot rolls towards the lowered edge.
            tiltX += event.values[1] * seconds;
            tiltY -= event.values[0] * seconds;
            if (orientationListener != null) {
                orientationListener.onTilt(tiltX, tiltY);
            }
            if (Math.sqrt(tiltX * tiltX + tiltY * tiltY) >= RING) {
                finish(0);
            }
        }
        lastTimestamp = event.timestamp;
    }
}
