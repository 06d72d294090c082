package pl.fenroren.smartcare.diagnostic;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Reports 0 as soon as an accelerometer reading differs from the first one of the run by more than
 * 3 m/s², which shows the phone was moved, otherwise 1 after 15 seconds.
 */
public class AccelerometerDiagnostic implements DiagnosticTest, SensorEventListener {

    private static final float MOVE_THRESHOLD = 3f;

    private SensorManager sensorManager;
    private Sensor accelerometer;
    private DiagnosticListener listener;
    private Handler handler = new Handler(Looper.getMainLooper());
    private float[] firstReading;
    private boolean running = false;

    private Runnable timeout = new Runnable() {
        @Override
        public void run() {
            finish(1);
        }
    };

    public AccelerometerDiagnostic(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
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

    @Override
    public void start() {
        running = true;
        firstReading = null;
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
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

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
