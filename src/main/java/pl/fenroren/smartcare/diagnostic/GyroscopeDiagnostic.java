package pl.fenroren.smartcare.diagnostic;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Adds up the gyroscope's turn rates into the tilt, in radians, since start() and passes it to the
 * OrientationListener. Reports 0 once the tilt reaches 1.5 (the ring of PointerView), otherwise 1
 * after 15 seconds.
 */
public class GyroscopeDiagnostic implements DiagnosticTest, SensorEventListener {

    private static final float RING = 1.5f;

    private SensorManager sensorManager;
    private Sensor gyroscope;
    private DiagnosticListener listener;
    private OrientationListener orientationListener;
    private Handler handler = new Handler(Looper.getMainLooper());
    private float tiltX;
    private float tiltY;
    private long lastTimestamp;
    private boolean running = false;

    private Runnable timeout = new Runnable() {
        @Override
        public void run() {
            finish(1);
        }
    };

    public interface OrientationListener {
        void onTilt(float x, float y);
    }

    public GyroscopeDiagnostic(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
    }

    /**
     * Ends the run once: the sensor and the timeout are dropped before the result is reported.
     */
    private void finish(int result) {
        if (!running) {
            return;
        }
        stop();
        listener.report(result);
    }

    @Override
    public void setListener(DiagnosticListener listener) {
        this.listener = listener;
    }

    public void setListener(OrientationListener orientationListener) {
        this.orientationListener = orientationListener;
    }

    @Override
    public void start() {
        running = true;
        tiltX = 0;
        tiltY = 0;
        lastTimestamp = 0;
        sensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_GAME);
        handler.postDelayed(timeout, 15000);// 15 seconds
    }

    @Override
    public void stop() {
        running = false;
        sensorManager.unregisterListener(this);
        handler.removeCallbacks(timeout);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public boolean isRunning() {
        return running;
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

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
