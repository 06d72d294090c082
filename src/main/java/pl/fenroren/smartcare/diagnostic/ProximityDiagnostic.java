/*
 * Drives the screen from the proximity sensor, which is registered as soon as the object is
 * constructed. On each reading it releases any held wake lock and takes a new one. That lock turns
 * the screen off while something is near, and keeps it bright and wakes it otherwise. pause()
 * unregisters the sensor and drops any held lock. It never reports to a listener, its start, stop
 * and resume do nothing, and it always claims to be running.
 */
package pl.fenroren.smartcare.diagnostic;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;

public class ProximityDiagnostic implements DiagnosticTest, SensorEventListener {

    private SensorManager sensorManager;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private Sensor proximitySensor;

    public ProximityDiagnostic(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void setListener(DiagnosticListener listener) {

    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public synchronized void pause() {
        sensorManager.unregisterListener(this);
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public void resume() {
    }

    @Override
    public boolean isRunning() {
        return true;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float distance = event.values[0];
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }

        try {
            // A reading of 3 or less counts as covered: 0 picks the screen-off lock, while 5 picks
            // the bright, waking one.
            if (distance <= 3) { //cover
                wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "tag");
            } else { //uncover
                wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP, "tag");
            }
            // Each lock expires after ten minutes even if no later reading releases it. Any
            // exception while creating or acquiring it is swallowed, leaving no lock held.
            wakeLock.acquire(10*60*1000L /*10 minutes*/);
        } catch (Exception e){
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
