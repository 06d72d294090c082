/*
 * Records from the microphone for five seconds and reports whether any loud sound was heard.
 * start() opens a 16-bit mono recorder at 8000 Hz and starts a thread that calls readSample()
 * about every 100 ms while the recorder exists. readSample() keeps the mean absolute amplitude of
 * each read when it exceeds 20. After 5000 ms a timer releases the recorder, which ends the
 * reading loop, and then evaluate() reports 0 or 1 from the kept levels. The recorder reference
 * doubles as the running flag, and the synchronized methods keep the reading thread off a recorder
 * that is being released.
 */
package pl.fenroren.smartcare.diagnostic;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public class MicrophoneDiagnostic implements DiagnosticTest {
    private AudioRecord recorder;
    private Timer timer;
    private boolean paused;
    private int sampleRate = 8000;
    private double level = 0;
    private DiagnosticListener listener;
    private List<Double> samples = new ArrayList<>();
    /**
     * Minimum buffer size for 8000 Hz mono 16-bit input; it sizes both the recorder and every read
     * buffer.
     */
    private int bufferSize = AudioRecord.getMinBufferSize(sampleRate,
            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

    /**
     * Averages the kept levels and reports 0 above 20, else 1; for example, 30 and 50 average 40
     * and report 0. Because readSample() keeps only levels above 20, any non-empty list reports 0.
     * An empty list divides 0 by 0, giving NaN, which fails the comparison and reports 1. Nothing
     * is reported while no listener is set.
     */
    private synchronized void evaluate() {
        double sum = 0;
        for (Double sample : samples) {
            sum += sample;
        }
        if (sum / samples.size() > 20d && listener != null) {
            listener.report(0);
        } else if (listener != null) {
            listener.report(1);
        }
    }

    /**
     * Being synchronized with stopRecording(), a read never overlaps the recorder's release, and
     * the null check skips a recorder released between loop checks. Any exception from a read is
     * printed, and the loop goes on.
     */
    private synchronized void readSample() {
        try {
            short[] buffer = new short[bufferSize];
            int readCount;
            if (recorder != null) {
                readCount = recorder.read(buffer, 0, bufferSize);
                double sum = 0;
                for (int i = 0; i < readCount; i++) {
                    // Analyze Sound.
                    sum += Math.abs(buffer[i]);
                }
                // Level is the mean of the absolute samples. For example, 100 and -40 give 70,
                // which is kept. A zero read count gives NaN and a negative one gives 0, and
                // neither is kept.
                level = Math.abs(sum / readCount);
                if (level > 20) {
                    samples.add(level);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setListener(DiagnosticListener listener) {
        this.listener = listener;
    }

    @Override
    public void start() {
        Timber.d("MicrophoneDiagnostic:start: startTest");
        // Levels from an earlier run do not count towards this one.
        samples.clear();
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);

        recorder.startRecording();
        // The thread is not stored anywhere; it ends by itself once isRunning() turns false after
        // the recorder is released.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isRunning()) {
                    readSample();
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
        timer = new Timer();
        // Runs on the timer thread. Recording stops first, so no more levels are added, and then
        // the levels are evaluated. stopRecording() cancels this same timer, which lets the
        // running task finish.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                stopRecording();
                evaluate();
            }
        }, 5000);
    }

    /**
     * A second call returns early because recorder is already null. When stop() or pause() gets
     * here before 5000 ms, the pending evaluation is cancelled, so that run never reports.
     */
    private synchronized void stopRecording() {
        Timber.d("MicrophoneDiagnostic:stopRecordingAndAnalyse: ");
        if (!isRunning()) {
            return;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        recorder.stop();
        recorder.release();
        recorder = null;
    }

    @Override
    public void stop() {
        if (isRunning()) {
            Timber.d("MicrophoneDiagnostic:pause: ");
            // Only stop() sets this flag, so resume() restarts a run after stop() but does nothing
            // after pause() alone.
            paused = true;
            stopRecording();
        }
    }


    @Override
    public void pause() {
        if (isRunning()) {
            Timber.d("MicrophoneDiagnostic:interrupt: ");
            stopRecording();
        }
    }

    @Override
    public void resume() {
        if (paused) {
            Timber.d("MicrophoneDiagnostic:resume: ");
            // This starts a new 5-second run.
            start();
            paused = false;
        }
    }

    @Override
    public boolean isRunning() {
        // Set in start() and cleared in stopRecording(), so it is false before the first start and
        // after each run ends.
        return recorder != null;
    }
}
