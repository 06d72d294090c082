package pl.fenroren.smartcare.diagnostic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;

/**
 * Shows the preview of the camera with the given Camera.CameraInfo facing on the SurfaceView while
 * the screen is resumed, and takes one picture on start(). It reports no result: the user judges
 * the picture handed to the ResultListener.
 */
public class CameraDiagnostic implements DiagnosticTest, SurfaceHolder.Callback, Camera.PictureCallback {

    private Context context;
    private SurfaceView surfaceView;
    private int facing;
    private Camera camera;
    private int pictureRotation;
    private boolean surfaceReady = false;
    private boolean running = false;
    private ResultListener resultListener;

    public interface ResultListener {
        /**
         * The picture is being taken.
         */
        void onPreparing();

        /**
         * The picture taken, or null when none could be taken.
         */
        void onPictureReady(Bitmap bitmap);
    }

    public CameraDiagnostic(Context context, SurfaceView surfaceView, int facing) {
        this.context = context;
        this.surfaceView = surfaceView;
        this.facing = facing;
        surfaceView.getHolder().addCallback(this);
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        int cameraId = facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? DeviceUtils.findFrontCameraId() : DeviceUtils.findBackCameraId();
        if (cameraId == -1) {
            return;
        }
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            // The camera is missing or held by another app: no preview, and start() gives null.
            e.printStackTrace();
            return;
        }

        // The preview and the picture are turned to the screen's orientation, the front one
        // mirrored as the Camera.setDisplayOrientation documentation shows.
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int degrees = windowManager.getDefaultDisplay().getRotation() * 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            pictureRotation = (info.orientation + degrees) % 360;
            camera.setDisplayOrientation((360 - pictureRotation) % 360);
        } else {
            pictureRotation = (info.orientation - degrees + 360) % 360;
            camera.setDisplayOrientation(pictureRotation);
        }
    }

    private void startPreview() {
        if (camera == null || !surfaceReady) {
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void releaseCamera() {
        if (camera == null) {
            return;
        }
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    /**
     * Nothing is reported to the listener: the user answers.
     */
    @Override
    public void setListener(DiagnosticListener listener) {
    }

    @Override
    public void start() {
        running = true;
        resultListener.onPreparing();
        if (camera == null) {
            resultListener.onPictureReady(null);
            return;
        }
        try {
            camera.takePicture(null, null, this);
        } catch (RuntimeException e) {
            // Thrown while the preview has not started yet.
            e.printStackTrace();
            resultListener.onPictureReady(null);
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap != null && pictureRotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(pictureRotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        resultListener.onPictureReady(bitmap);
    }

    @Override
    public void stop() {
        running = false;
        releaseCamera();
    }

    @Override
    public void pause() {
        releaseCamera();
    }

    @Override
    public void resume() {
        openCamera();
        startPreview();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    /**
     * Follows every surfaceCreated, so the preview starts here.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
