/*
 * Blinks the back camera's torch three times and then reports 2. start() opens the camera with a
 * preview on an unattached texture, then schedules a repeating timer that toggles the torch at
 * once and every testDurationMs / 6 ms. The sixth toggle reports and releases the camera, which
 * also cancels the timer. If the camera cannot be opened, the toggles do nothing but the report is
 * still made. stop() releases early without reporting, and isRunning() is always false.
 */
package pl.fenroren.smartcare.diagnostic.flash;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import pl.fenroren.smartcare.diagnostic.DeviceUtils;
import pl.fenroren.smartcare.diagnostic.DiagnosticListener;
import pl.fenroren.smartcare.diagnostic.DiagnosticTest;
import timber.log.Timber;

public class FlashDiagnostic implements DiagnosticTest {

    /**
     * Length of the whole blink sequence; start() splits it into six toggle intervals.
     */
    private static int testDurationMs = 2000; // 2 Seconds
    private Parameters cameraParams;
    private Camera camera;
    private Timer timer;
    private int blinkCount;
    private DiagnosticListener listener;
    private boolean flashOn;

    @Override
    public void setListener(DiagnosticListener listener) {
        this.listener = listener;
    }

    @Override
    public void start() {
        openCamera();

        // 2000 / 6 = 333.33, truncated to 333 ms, so the six toggles run at 0, 333, …, 1665 ms.
        int interruptTime = (int) (testDurationMs / 6f);

        blinkCount = 0;
        flashOn = false;

        timer = new Timer();
        Timber.d("FlashDiagnostic:start: interruptTime: " + interruptTime);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // flashOn starts false, so the first toggle turns the torch on and the sixth turns
                // it off, leaving it dark.
                if (!flashOn) {
                    turnFlashOn();
                    flashOn = true;
                } else {
                    turnFlashOff();
                    flashOn = false;
                }
                blinkCount++;
                if (blinkCount == 6) {
                    // A listener must be set before start(), since it is called without a null
                    // check. releaseCamera() then cancels this timer, so no seventh toggle runs.
                    listener.report(2);
                    releaseCamera();
                }
            }
        }, 0, interruptTime);

    }


    @Override
    public void stop() {
        releaseCamera();
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }


    public void openCamera() {
        try {
            // Camera.open() throws a RuntimeException when the camera cannot be opened. That is
            // ignored, and the null check below skips setup.
            camera = Camera.open(DeviceUtils.findBackCameraId());
        } catch (RuntimeException ignore) {
        }
        if (camera != null) {
            // Read once and reused by every toggle, which changes only the flash mode.
            cameraParams = camera.getParameters();
            try {
                // The preview targets a SurfaceTexture attached to no view. Failures here are
                // printed, and the camera stays open.
                camera.setPreviewTexture(new SurfaceTexture(0));
                camera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronized, as are the torch toggles, because both the timer thread and stop() reach the
     * camera. The timer is cancelled even when no camera is open.
     */
    public synchronized void releaseCamera() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (camera == null) {
            return;
        }
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    public synchronized void turnFlashOff() {
        if (camera == null) {
            return;
        }
        cameraParams.setFlashMode(Parameters.FLASH_MODE_OFF);
        camera.setParameters(cameraParams);
    }

    public synchronized void turnFlashOn() {
        if (camera == null) {
            return;
        }
        cameraParams.setFlashMode(Parameters.FLASH_MODE_TORCH);
        camera.setParameters(cameraParams);
    }

    @Override
    public boolean isRunning() {
        return false;
    }
}
