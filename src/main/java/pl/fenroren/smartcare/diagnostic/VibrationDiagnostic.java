/*
 * Vibrates the device for two seconds, starting half a second after start(). The timer marks a
 * run: start() does nothing while it is set. stop() cancels both the pending task and any
 * vibration, then clears it. isRunning() stays true after the vibration ends until stop() is
 * called, and no listener is ever notified.
 */
package pl.fenroren.smartcare.diagnostic;

import android.content.Context;
import android.os.Vibrator;

import java.util.Timer;
import java.util.TimerTask;

public class VibrationDiagnostic implements DiagnosticTest {

    private Vibrator vibrator;
    private Timer timer;
    private Context context;

    public VibrationDiagnostic(Context context) {
        this.context = context;
    }

    @Override
    public void setListener(DiagnosticListener listener) {

    }

    @Override
    public void start() {
        if (isRunning()) {
            return;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The vibrator is looked up only when the task runs, so a stop() before then has
                // nothing to cancel beyond the timer.
                vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(2000);
            }
        }, 500);
    }

    @Override
    public void stop() {
        if (vibrator != null) {
            vibrator.cancel();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public boolean isRunning() {
        return timer != null;
    }
}
