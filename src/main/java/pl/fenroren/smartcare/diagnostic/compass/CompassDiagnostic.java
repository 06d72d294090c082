package pl.fenroren.smartcare.diagnostic.compass;

import android.content.Context;

import d.b.c_2;
import d.b.h.a_2;
import d.b.j.d_2;
import d.b.j.e_2;
import d.b.j.g_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import pl.fenroren.smartcare.diagnostic.DiagnosticListener;
import pl.fenroren.smartcare.diagnostic.DiagnosticTest;

/**
 * Reports 0 if the compass passes through enough of eight sector centres within 15 seconds,
 * otherwise 1.
 */
public class CompassDiagnostic implements DiagnosticTest {

    private DiagnosticListener listener;
    private a_2 subscription = new a_2();
    private Timer timer;
    CompassSensor compass;
    private List<Integer> sectorCenters = new ArrayList<>();
    private List<Integer> recentSectors = new ArrayList<>();
    private boolean running = false;
    private AngleCallback angleCallback;

    public interface AngleCallback {
        void onAngle(float angle);
    }

    public CompassDiagnostic(Context context) {
        // Sector centres are 0, 45, ..., 315.
        for (int i = 0, v = 0; i < 8; i++, v += 45) {
            sectorCenters.add(v);
        }

        compass = new CompassSensor(context);
    }

    private void stopAll() {
        subscription.a();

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
        // running is never reset, so isRunning() stays true after stop().
        running = true;
        // angleCallback must be set before start(). Sensor events flow only after resume(),
        // because start() only subscribes.
        subscription.c(compass.observeAzimuth().a(16L, TimeUnit.MILLISECONDS).a(d.b.g.b.a_2.a()).a(new d_2<Double>() {
            @Override
            public void a(Double a) {
                angleCallback.onAngle(a.floatValue());
            }
        }).a(d.b.n.b_2.a())
        .b(new e_2<Double, Integer>() {
            @Override
            public Integer a(Double angle) {
                return (int)angle.doubleValue();
            }
        }).a().a(new e_2<Integer, c_2<?>>() {
            @Override
            public c_2<?> a(final Integer center) {
                return c_2.a(sectorCenters).a(new g_2<Integer>() {
                    @Override
                    public boolean a(Integer integer) {
                        // Matches angles within 14 degrees of a centre. For example, 50 matches
                        // 45, while 25 matches nothing. There is no wrap-around, so 346..359 match
                        // nothing.
                        return Math.abs(integer - center) < 15;
                    }
                });
            }
        }).a().b(new d_2<Object>() {
            @Override
            public void a(Object o) {
                // Checked before adding, so the sixth match reports 0 and stops.
                if (recentSectors.size() > 4) {
                    listener.report(0);
                    stopAll();
                }
                // Never cleared, so entries from an earlier start() still count.
                recentSectors.add((Integer) o);
            }
        }));

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // After 15 seconds, reports 0 only when exactly eight sectors are recorded,
                // otherwise 1.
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
        // Ends the sensor events that resume() started.
        compass.stopListening();
        stopAll();
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
        compass.startListening();
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
