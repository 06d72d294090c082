/*
 * Tests the compass by tracking which of eight headings, 0, 45, …, 315 degrees, the azimuth passes
 * near within 15 seconds. start() subscribes to the sensor's azimuth stream: each sampled reading
 * goes to the angle callback on the main thread, is cut to whole degrees, and is matched to any
 * heading within 15 degrees. Each newly reached heading is recorded. A sixth heading reports 0 and
 * ends the run early; otherwise a 15-second timer reports 0 if all eight were reached, else 1.
 * Readings arrive only after resume() registers the sensor, and stop() unregisters it.
 */
package pl.fenroren.smartcare.diagnostic.compass;

import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import pl.fenroren.smartcare.diagnostic.DiagnosticListener;
import pl.fenroren.smartcare.diagnostic.DiagnosticTest;

public class CompassDiagnostic implements DiagnosticTest {

    private DiagnosticListener listener;
    private CompositeDisposable subscription = new CompositeDisposable();
    private Timer timer;
    CompassSensor compass;
    private List<Integer> sectorCenters = new ArrayList<>();
    /**
     * Distinct headings reached in the current run, in the order first reached.
     */
    private List<Integer> recentSectors = new ArrayList<>();
    private boolean running = false;
    private AngleCallback angleCallback;

    public interface AngleCallback {
        void onAngle(float angle);
    }

    public CompassDiagnostic(Context context) {
        // i counts the eight headings while v steps by 45, giving 0, 45, …, 315.
        for (int i = 0, v = 0; i < 8; i++, v += 45) {
            sectorCenters.add(v);
        }

        compass = new CompassSensor(context);
    }

    /**
     * Disposes the azimuth subscription and cancels the timer, but leaves the sensor registered
     * and running true. clear(), unlike dispose(), keeps the composite usable for the next
     * start().
     */
    private void stopAll() {
        subscription.clear();

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void setListener(DiagnosticListener listener) {
        this.listener = listener;
    }

    public void setAngleCallback(AngleCallback angleCallback) {
        this.angleCallback = angleCallback;
    }

    @Override
    public void start() {
        running = true;
        // Sectors from an earlier run do not count towards this one.
        recentSectors.clear();
        // Readings are sampled every 16 ms. angleCallback must be set before start(), since it is
        // called without a null check.
        subscription.add(compass.observeAzimuth().sample(16L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<Double>() {
            @Override
            public void accept(Double a) {
                angleCallback.onAngle(a.floatValue());
            }
        }).observeOn(Schedulers.computation())
        .map(new Function<Double, Integer>() {
            @Override
            public Integer apply(Double angle) {
                // Truncation turns 89.9 into 89; the distinct() that follows then passes each
                // whole degree at most once per run.
                return (int)angle.doubleValue();
            }
        }).distinct().flatMap(new Function<Integer, Observable<?>>() {
            @Override
            public Observable<?> apply(final Integer angle) {
                return Observable.fromIterable(sectorCenters).filter(new Predicate<Integer>() {
                    @Override
                    public boolean test(Integer sectorCenter) {
                        // For example, 100 matches 90 (distance 10), while 120 matches nothing,
                        // because its distance to 135 is exactly 15. 359 does not match 0, so only
                        // 0 to 14 reach that heading.
                        return Math.abs(sectorCenter - angle) < 15;
                    }
                });
            }
        }).distinct().subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object sector) {
                // The later distinct() passes each heading once, and the size is checked before
                // adding. With five headings recorded, a sixth reports 0 and stops the run, and is
                // still added.
                if (recentSectors.size() > 4) {
                    listener.report(0);
                    stopAll();
                }
                recentSectors.add((Integer) sector);
            }
        }));

        timer = new Timer();
        // Runs on the timer thread, so the listener is called from there. stopAll() cancels this
        // same timer, which lets the current task finish.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (recentSectors.size() == 8) {
                    listener.report(0);
                } else {
                    listener.report(1);
                }
                stopAll();
            }
        }, 15000);// 15 seconds
    }

    @Override
    public void stop() {
        compass.stopListening();
        stopAll();
        running = false;
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
        // The sensor is registered only here, so the stream that start() subscribes to receives
        // nothing until resume() is called.
        compass.startListening();
    }

    @Override
    public boolean isRunning() {
        // Set by start() and cleared only by stop(), so a run that has already reported still
        // counts as running.
        return running;
    }
}
