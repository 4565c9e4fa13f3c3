package independenceday.voicecamera;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.media.FaceDetector;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone's part for the tests and the start: a back camera (sensor at 90 degrees) and a front
 * one (270), the camera features, mounted storage, a shutter that hands over real JPEG bytes and a
 * face detector that reports the faces a test places.
 */
public final class Phone {
    /** Faces as {mid x, mid y, eye distance}, in fractions of the frame's width and height. */
    public static final List<float[]> faces = new ArrayList<float[]>();

    public static void setUp() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        // The app writes its photos to external storage, which has to read as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Faces placed by a previous test would otherwise still be found.
        faces.clear();
    }

    /** A fresh install: the phone set up and the camera screen's remembered settings at their defaults. */
    public static void freshApp() {
        setUp();
        // These statics outlive an activity and a test, so each is put back here.
        MainActivity.cameraFacing = 2;
        MainActivity.flashMode = "off";
        MainActivity.resolutionX = 0;
        MainActivity.resolutionY = 0;
        MainActivity.detectSpeed = 1;
        MainActivity.startCount = 1;
        MainActivity.showEvaluation = true;
    }

    /** Starts the camera screen and creates its preview surface, as the window would. */
    public static ActivityController<MainActivity> startCamera(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Runs the work the start queued on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity activity = controller.get();
        // Robolectric never creates the window's surface, so its callback is called directly.
        activity.previewSurface.surfaceCreated(activity.previewSurface.getHolder());
        return controller;
    }

    /** The sound pool reports a finished load, as it does once a sample is decoded. */
    public static SoundPool soundsLoaded(MainActivity activity) {
        SoundPool pool = ReflectionHelpers.getField(activity.volumeManager, "soundPool");
        // Marking s_left loaded is enough for the screen's other sounds to play in these tests.
        shadowOf(pool).notifyResourceLoaded(R.raw.s_left, true);
        return pool;
    }

    /** One preview frame through the camera's callback, then the overlay drawn on screen. */
    public static void frame(MainActivity activity) {
        // A YUV 4:2:0 frame holds width x height luminance bytes plus half as many chroma bytes:
        // 320 x 240 x 3 / 2 = 115200.
        shadowOf(activity.camera).invokePreviewCallback(new byte[activity.previewWidth * activity.previewHeight * 3 / 2]);
        activity.faceOverlay.draw(new Canvas(Bitmap.createBitmap(activity.faceOverlay.getWidth(), activity.faceOverlay.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** A 640x480 JPEG, as the camera's sensor would deliver it. */
    public static byte[] jpeg() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // All-black pixels; only the 640x480 size and the JPEG format matter to the tests.
            ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implements(Camera.class)
    public static class Shutter extends ShadowCamera {
        @RealObject Camera camera;

        @Override
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // A real camera stops its preview to take the picture; the app has to restart it.
            stopPreview();
            // Both callbacks run before takePicture returns, shutter first, so the photo exists
            // right after the call.
            if (shutter != null) shutter.onShutter();
            if (jpeg != null) jpeg.onPictureTaken(jpeg(), camera);
        }
    }

    @Implements(FaceDetector.class)
    public static class Detector {
        @RealObject FaceDetector detector;

        @Implementation
        protected int findFaces(Bitmap bitmap, FaceDetector.Face[] found) {
            // The caller sizes found; placed faces beyond it are dropped.
            int count = Math.min(faces.size(), found.length);
            for (int i = 0; i < count; i++) {
                float[] face = faces.get(i);
                found[i] = ReflectionHelpers.callConstructor(FaceDetector.Face.class,
                        ReflectionHelpers.ClassParameter.from(FaceDetector.class, detector));
                // Fractions become pixels of the bitmap handed in, so they follow the scaled,
                // upright frame; eye distance scales with the width.
                ReflectionHelpers.setField(found[i], "mMidPointX", face[0] * bitmap.getWidth());
                ReflectionHelpers.setField(found[i], "mMidPointY", face[1] * bitmap.getHeight());
                ReflectionHelpers.setField(found[i], "mEyesDist", face[2] * bitmap.getWidth());
            }
            return count;
        }
    }
}
