/*
 * Robolectric tests of the rules the camera screen builds on, each checked with small fixed
 * inputs. They cover preview-size choice and flash fallback in CameraSettings, and sizing,
 * gray-frame sampling, decoding and rotation in ImageUtils. They also cover MainActivity's
 * geometry, orientations, EXIF flag and output naming, FocusRectOverlay's bounds and
 * SoundManager's load gate. Most tests build these objects directly. Those that need a window or a
 * camera start MainActivity through Phone first, and every test begins with Phone.freshApp.
 */
package independenceday.voicecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Environment;
import android.view.Surface;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The rules the jobs rest on: sizes, geometry, orientation, EXIF and sound loading. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Before
    public void setUp() {
        Phone.freshApp();
    }

    private static Camera.Parameters parameters(String previewSizes) {
        Camera.Parameters parameters = Camera.open(0).getParameters();
        // Replaces the preview sizes the fake camera reports with a comma-separated list of WxH
        // values.
        parameters.set("preview-size-values", previewSizes);
        return parameters;
    }

    private static FocusRectOverlay rect(int left, int top, int size) {
        // Builds a square of the given size with its corner at (left, top), so its centre lies
        // size / 2 further along each axis.
        FocusRectOverlay rect = new FocusRectOverlay(100, 1.0f, 50.0f);
        rect.setSize(size);
        rect.setPosition(left, top);
        return rect;
    }

    @Test
    public void previewSizeIsClosestOrAtLeastForEitherOrientation() {
        CameraSettings settings = new CameraSettings(parameters("640x480,1280x720,320x240"));
        // 320x240 is offered as it is, so it is taken.
        settings.setPreviewSizeAtLeast(320, 240, 0);
        assertEquals(320, settings.getParameters().getPreviewSize().width);
        // Nothing is as large as 800x600, so the closest size in ratio and area is taken.
        settings.setPreviewSizeAtLeast(800, 600, 0);
        assertEquals(640, settings.getParameters().getPreviewSize().width);
        // Upright, the wanted ratio is turned to match the camera's landscape sizes.
        settings.setClosestPreviewSize(720, 1280, 90);
        assertEquals(1280, settings.getParameters().getPreviewSize().width);
        settings.setClosestPreviewSize(720, 1280, 0);
        assertEquals(640, settings.getParameters().getPreviewSize().width);
    }

    @Test
    public void flashFallsBackInTheGivenOrderAndNoFlashIsSeen() {
        Camera.Parameters parameters = parameters("640x480");
        shadowOf(parameters).setSupportedFlashModes("off", "auto");
        CameraSettings settings = new CameraSettings(parameters);
        assertTrue(settings.hasFlash());
        // The first mode in the given order that the camera supports wins: on is missing and auto
        // is present.
        assertEquals("auto", settings.setFirstSupportedFlashMode("on", "auto", "off"));
        assertEquals("auto", parameters.getFlashMode());
        // When none of the asked modes is supported, the result is auto, the mode already set.
        assertEquals("auto", settings.setFirstSupportedFlashMode("on", "torch"));

        // With the supported-modes key removed, hasFlash reports no flash.
        parameters.remove("flash-mode-values");
        assertFalse(settings.hasFlash());
    }

    @Test
    public void sampleSizeFitsTheMemoryClass() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 4000;
        options.outHeight = 3000;
        // A 4000x3000 image wanted at 1000x750 gets a sample size of 4 at memory class 32 but 7 at
        // class 16. An image already smaller than wanted gets 1.
        assertEquals(4, ImageUtils.calculateSampleSize(32, options, 1000, 750));
        assertEquals(7, ImageUtils.calculateSampleSize(16, options, 1000, 750));
        options.outWidth = 500;
        options.outHeight = 400;
        assertEquals(1, ImageUtils.calculateSampleSize(32, options, 1000, 750));
    }

    @Test
    public void fitSizeScalesTheBoundBox() {
        // With the first flag, 240x320 is scaled to fill the 320 width: 320 * 320 / 240 = 426.7,
        // which gives 427. Without that flag it stays 240x320.
        assertEquals(new Point(320, 427), ImageUtils.computeFitSize(320, 470, 240, 320, true, false));
        assertEquals(new Point(240, 320), ImageUtils.computeFitSize(320, 470, 240, 320, false, false));
        assertEquals(new Point(6, 4), ImageUtils.computeFitSize(5, 5, 5, 4, true, true));
    }

    @Test
    public void grayFrameSamplesTheLuminanceRows() {
        // Four by two luminance bytes, then chroma that is left alone.
        byte[] frame = {10, 20, (byte) 200, 40, 50, 60, 70, 80, 1, 2, 3, 4};
        // Sampling a 4x2 frame into 2x2 keeps bytes 0 and 2 of each luminance row: 10 and 200 from
        // the first row, 50 and 70 from the second. The (byte) 200 is read unsigned, so it gives
        // gray 0xC8.
        Bitmap bitmap = ImageUtils.grayFrameToBitmap(frame, 4, 2, 2, 2, Bitmap.Config.RGB_565);
        assertEquals(0x0A0A0A, bitmap.getPixel(0, 0) & 0xFFFFFF);
        assertEquals(0xC8C8C8, bitmap.getPixel(1, 0) & 0xFFFFFF);
        assertEquals(0x323232, bitmap.getPixel(0, 1) & 0xFFFFFF);
        assertEquals(0x464646, bitmap.getPixel(1, 1) & 0xFFFFFF);
    }

    @Test
    public void scaledBitmapKeepsTheRatioWithAnEvenWidth() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(Phone.jpeg());
        }
        // The 640x480 photo asked for at 301x400 keeps its 4:3 ratio at an even width of 302, and
        // 302 * 3 / 4 = 226.5 gives 226.
        Bitmap bitmap = ImageUtils.loadScaledBitmap(16, Uri.fromFile(file), context, 301, 400, Bitmap.Config.ARGB_8888);
        assertEquals(302, bitmap.getWidth());
        assertEquals(226, bitmap.getHeight());
        // The portrait load at 320 gives this landscape photo a height of 240.
        bitmap = ImageUtils.loadPortraitBitmap(16, Uri.fromFile(file), context, 320, Bitmap.Config.ARGB_8888);
        assertEquals(240, bitmap.getHeight());
    }

    @Test
    public void mirroredRotationTurnsTheOtherWayAndFlips() {
        // A mirrored 90-degree turn of a 4x2 bitmap gives 2x4 and records a -90 rotation with a
        // horizontal flip. A null bitmap gives null.
        Bitmap rotated = ImageUtils.rotateBitmap(Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888), 90, true, false);
        assertEquals(2, rotated.getWidth());
        assertEquals(4, rotated.getHeight());
        String matrix = shadowOf(rotated).getDescription();
        assertTrue(matrix, matrix.contains("rotate=-90.0") && matrix.contains("scale -1.0 1.0"));
        assertNull(ImageUtils.rotateBitmap(null, 90, true, false));
    }

    @Test
    public void angleFollowsTheQuadrants() {
        MainActivity activity = new MainActivity();
        FocusRectOverlay from = rect(100, 100, 100);
        // The from square's centre is (150, 150), and each target's centre is 30 px away on one or
        // both axes. With y pointing down, +x +y is 45, -x +y is 135, -x -y is 225 and +x -y is
        // 315.
        assertEquals(45f, activity.angleBetween(from, rect(130, 130, 100)), 0.01f);
        assertEquals(135f, activity.angleBetween(from, rect(70, 130, 100)), 0.01f);
        assertEquals(225f, activity.angleBetween(from, rect(70, 70, 100)), 0.01f);
        assertEquals(315f, activity.angleBetween(from, rect(130, 70, 100)), 0.01f);
        assertEquals(90f, activity.angleBetween(from, rect(100, 130, 100)), 0.01f);
        assertEquals(270f, activity.angleBetween(from, rect(100, 70, 100)), 0.01f);
    }

    @Test
    public void insideFaceKeepsAMarginOnceInside() {
        MainActivity activity = new MainActivity();
        FocusRectOverlay target = rect(100, 100, 200);
        // Centre 20 px past the right edge, within the 20 px margin.
        FocusRectOverlay nearEdge = rect(270, 150, 100);
        // While no face is inside, the point 20 px out fails. Once a face has been inside, that
        // same point passes within the margin. At 21 px it fails, and after that the 20 px point
        // fails again.
        assertFalse(activity.isInsideFace(nearEdge, target));
        assertTrue(activity.isInsideFace(rect(150, 150, 100), target));
        assertTrue(activity.isInsideFace(nearEdge, target));
        assertFalse(activity.isInsideFace(rect(271, 150, 100), target));
        assertFalse(activity.isInsideFace(nearEdge, target));
    }

    @Test
    public void orientationsForBackAndFrontCameras() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        // In portrait, both cameras show their preview at 90, and the picture rotation is 90 for
        // the back camera and 270 for the front. With the display turned 90, both previews show at
        // 0 and the front camera's rotation is 180.
        assertEquals(90, activity.displayOrientation(activity, 0));
        assertEquals(90, activity.cameraRotation(activity, 0));
        assertEquals(90, activity.displayOrientation(activity, 1));
        assertEquals(270, activity.cameraRotation(activity, 1));
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        assertEquals(0, activity.displayOrientation(activity, 0));
        assertEquals(0, activity.displayOrientation(activity, 1));
        assertEquals(180, activity.cameraRotation(activity, 1));
    }

    @Test
    public void exifFlagFollowsTheCameraRotation() throws Exception {
        MainActivity activity = Phone.startCamera(null).get();
        int[][] cases = {
                {0, Surface.ROTATION_0, ExifInterface.ORIENTATION_ROTATE_90},
                {1, Surface.ROTATION_0, ExifInterface.ORIENTATION_ROTATE_270},
                {1, Surface.ROTATION_90, ExifInterface.ORIENTATION_ROTATE_180},
                {0, Surface.ROTATION_90, ExifInterface.ORIENTATION_NORMAL}};
        for (int[] c : cases) {
            // Each row gives a camera id, a display rotation and the EXIF flag expected for that
            // pair.
            MainActivity.cameraId = c[0];
            shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(c[1]);
            new PictureSavedCallback(activity).onPictureTaken(Phone.jpeg(), activity.camera);
            assertEquals(c[2], new ExifInterface(activity.outputFile.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
        }
    }

    @Test
    public void outputFileIsNamedInThePicturesFolderOrNullWithoutOne() throws Exception {
        Phone.startCamera(null);
        File file = MainActivity.createOutputFile();
        assertEquals(new File(Environment.getExternalStorageDirectory(), "VoiceCamera"), file.getParentFile());
        assertTrue(file.getParentFile().isDirectory());
        // The name is VoiceCamera_, then digits, then .jpg, inside a VoiceCamera folder that is
        // created under external storage.
        assertTrue(file.getName().matches("VoiceCamera_\\d+\\.jpg"));

        // A plain file named blocked sits where the parent folder would go, so the folder cannot
        // be made and the result is null.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "blocked").createNewFile());
        MainActivity.picturesDir = "blocked/photos";
        assertNull(MainActivity.createOutputFile());
    }

    @Test
    public void focusRectKeepsItsCentreInsideAndAnEvenSize() {
        FocusRectOverlay rect = rect(0, 0, 101);
        // A size of 101 is evened down to 100.
        assertEquals(100f, rect.width, 0f);
        rect.setPosition(500, -300);
        rect.keepInside(new Rect(0, 0, 320, 427));
        // The centre x of 550 is clamped to the right edge at 320, and the centre y is clamped up
        // to the margin of 5.
        assertEquals(320, rect.getCenterX());
        // The top and left keep the default margin of 5.
        assertEquals(5, rect.getCenterY());
        rect.setPosition(10, 20);
        rect.keepInside(new Rect(0, 0, 320, 427));
        // A square that is already inside stays where it is.
        assertEquals(10, rect.left);
        assertEquals(20, rect.top);
    }

    @Test
    public void nothingPlaysBeforeASoundHasLoaded() {
        SoundManager sounds = new SoundManager(RuntimeEnvironment.getApplication());
        sounds.loadAllSounds();
        SoundPool pool = ReflectionHelpers.getField(sounds, "soundPool");
        // playSound returns 0 and plays nothing until the pool reports the sample as loaded.
        assertEquals(0, sounds.playSound(sounds.soundUp));
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.s_up));
        shadowOf(pool).notifyResourceLoaded(R.raw.s_up, true);
        sounds.playSound(sounds.soundUp);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.s_up));
    }
}
