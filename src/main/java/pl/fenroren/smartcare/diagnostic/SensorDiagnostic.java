/*
 * Subclasses only supply onSensorChanged and call finish(0) on a pass; this base registers them
 * with the sensor and posts a main-thread timeout that calls finish(1). The running flag lets just
 * one outcome through: whichever of pass or timeout comes first reports, and the later call
 * returns early. pause and resume do nothing, so a run keeps going while the screen is paused.
 */
package pl.fenroren.smartcare.diagnostic;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

/**
 * A test that listens to one sensor from start() on and reports 1 (failed) when no pass came
 * within 15 seconds.
 */
public abstract class SensorDiagnostic implements DiagnosticTest, SensorEventListener {

    private SensorManager sensorManager;
    private Sensor sensor;
    private DiagnosticListener listener;
    /**
     * Bound to the main looper, so the timeout runs on the main thread wherever the object was
     * built.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean running = false;

    private Runnable timeout = new Runnable() {
        @Override
        public void run() {
            finish(1);
        }
    };

    protected SensorDiagnostic(Context context, int sensorType) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(sensorType);
    }

    /**
     * Ends the run once: the sensor and the timeout are dropped before the result is reported.
     */
    protected void finish(int result) {
        if (!running) {
            return;
        }
        // setListener must have been called before start, since the result goes to the listener
        // with no null check. Stopping first clears running, so sensor events still queued are
        // ignored.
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
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        handler.postDelayed(timeout, 15000);// 15 seconds
    }

    @Override
    public void stop() {
        running = false;
        // Unregistering by listener alone drops every sensor this object listens to.
        sensorManager.unregisterListener(this);
        // Without this, after stop and a new start() the old timeout could still fire and end the
        // new run before its 15 seconds.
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
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
