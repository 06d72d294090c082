/*
 * Plays a five-second sine tone on the music stream and then reports 2. playTone() raises a muted
 * stream to volume 3, fills and plays the tone on a new thread, and posts a task that stops the
 * track and reports after 5000 ms. pause() can stop the track early, but the posted task still
 * fires and reports. The no-argument Handler binds to the constructing thread's Looper, so the
 * object must be built on a thread that has one.
 */
package pl.fenroren.smartcare.diagnostic;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

public class SoundDiagnostic implements DiagnosticTest {

    /**
     * 40000 samples at the 8000 Hz playback rate make five seconds of tone.
     */
    private final double toneSamples[] = new double[40000];
    /**
     * Two bytes hold each 16-bit sample.
     */
    private final byte pcmBytes[] = new byte[toneSamples.length * 2];
    private AudioTrack track;
    private DiagnosticListener listener;
    private AudioManager audioManager;

    public SoundDiagnostic(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    private void stopTrack() {
        if (track == null) {
            return;
        }
        track.stop();
        track.release();
        track = null;
    }

    @Override
    public void setListener(DiagnosticListener listener) {
        this.listener = listener;
    }

    @Override
    public void start() {
        playTone();
    }

    @Override
    public void stop() {
    }

    @Override
    public void pause() {
        stopTrack();
    }

    @Override
    public void resume() {
    }

    public static class ToneConfig {

    }

    void fillToneBuffer() {
        int nsamples = toneSamples.length;
        // At 8000 samples per second this gives 8000 / 18.1818 = 440 cycles per second.
        double samplesPerCycle = 18.181818181818183;
        for (int i = 0; i < nsamples; i++) {
            toneSamples[i] = Math.sin(2 * Math.PI * i / samplesPerCycle);
        }

        // convert to 16 bit little-endian PCM
        int index = 0;
        for (double sample : toneSamples) {
            // Scaling by 32767 maps the sine's range of -1 to 1 onto signed 16 bits without
            // overflow. For example, 0.5 gives 16383 (0x3FFF), written low byte 0xFF first, then
            // 0x3F.
            short value = (short) (sample * 32767);
            pcmBytes[index++] = (byte) (value & 0x00ff);
            pcmBytes[index++] = (byte) ((value & 0xff00) >>> 8);
        }
    }

    Handler handler = new Handler();


    public void playTone() {
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Only a muted stream is raised, and it stays at that level after the tone.
        if (volume == 0) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                fillToneBuffer();
                playBuffer();
            }
        });
        thread.start();
        handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    stopTrack();
                                    // Runs on the Handler's thread. A listener must be set before
                                    // start(), since it is called without a null check.
                                    listener.report(2);
                                }
                            }
                , 5000
        );
    }

    public void playBuffer() {

        // In static mode the whole tone is handed over once, so the buffer is sized to all of
        // pcmBytes and must be written before play().
        track =
                new AudioTrack(
                        AudioManager.STREAM_MUSIC,
                        8000, // hertz
                        AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        pcmBytes.length,
                        AudioTrack.MODE_STATIC);
        track.write(pcmBytes, 0, pcmBytes.length);
        track.play();
    }

    @Override
    public boolean isRunning() {
        return track != null;
    }

}
