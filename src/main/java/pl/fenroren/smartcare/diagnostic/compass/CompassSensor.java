/*
 * Turns accelerometer and magnetometer events into a compass heading from 0 up to 360 degrees.
 * Each event is smoothed into grav or geom, a rotation matrix is built from both vectors, and its
 * azimuth is pushed to the stored subscriber, if any. subscribe() only keeps the subscriber, so
 * each new subscription replaces the previous one. Events arrive only between startListening() and
 * stopListening().
 */
package pl.fenroren.smartcare.diagnostic.compass;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public class CompassSensor implements SensorEventListener, Publisher<Double> {

    private Sensor accelerometer, magnetometer;
    private SensorManager sensorManager;

    /**
     * Smoothed gravity and magnetic vectors, starting at zero. Until both have built up,
     * getRotationMatrix() can return false, and then nothing is emitted.
     */
    private float[] grav = new float[3];
    private float[] geom = new float[3];

    private float azimuth = 0;

    private Subscriber<? super Double> subscriber;

    public CompassSensor(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    public Observable<Double> observeAzimuth() {
        // subscribeOn moves only the call to subscribe(), which just stores the subscriber. Values
        // still arrive on the thread that delivers sensor events.
        return Observable.fromPublisher(this).subscribeOn(Schedulers.computation());
    }

    @Override
    public void subscribe(Subscriber<? super Double> subscriber) {
        this.subscriber = subscriber;
    }

    public void startListening() {
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
    }

    public void stopListening() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events from both sensors share this method, so the lock makes each event's filtering and
        // emission finish before the next begins.
        synchronized (this) {
            /* low-pass filter */
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // Low-pass filter keeping 97% of the old value and adding about 3% of the new one,
                // so the weights sum to about 1. From 0, a steady 9.8 gives about 0.29 after one
                // event.
                grav[0] = grav[0] * 0.97f + event.values[0] * 0.029999971f;
                grav[1] = grav[1] * 0.97f + event.values[1] * 0.029999971f;
                grav[2] = grav[2] * 0.97f + event.values[2] * 0.029999971f;
            }

            /* low-pass filter */
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                geom[0] = geom[0] * 0.97f + event.values[0] * 0.029999971f;
                geom[1] = geom[1] * 0.97f + event.values[1] * 0.029999971f;
                geom[2] = geom[2] * 0.97f + event.values[2] * 0.029999971f;
            }

            float[] R = new float[9];
            float[] I = new float[9];
            // Every event from either sensor rebuilds the matrix from both vectors, so headings
            // are emitted at the two sensors' combined rate.
            boolean success = SensorManager.getRotationMatrix(R, I, grav, geom);

            if (success) {
                float[] orientation = new float[3];
                SensorManager.getOrientation(R, orientation);
                azimuth = (float) Math.toDegrees(orientation[0]); // orientation
                // orientation[0] is in radians from -π to π. Adding 360 and taking the remainder
                // maps the degrees into 0 up to 360, so -90 becomes 270 and 90 stays 90.
                azimuth = (azimuth + 360) % 360;
                if (subscriber != null) {
                    subscriber.onNext(new Double(azimuth));
                }
            }
        }
    }
}
