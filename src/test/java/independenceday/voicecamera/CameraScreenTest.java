/*
 * Robolectric tests that drive the camera screen through the fakes in Phone. Each test resets the
 * app with Phone.freshApp, starts MainActivity with an optional intent and then feeds it preview
 * frames, clicks and captures. It then checks the activity's fields, the shadow camera, the sound
 * pool, the saved files and the result intents. Faces go into Phone.faces as fractions of the
 * frame, so every expected point follows from the frame size. Frames must come in order, because
 * tracking, confidence and the timed hold each build on the frames before them.
 */
package independenceday.voicecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import independenceday.voicecamera.Splash.Main2Activity;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/** The camera screen's jobs: start, tracking, voice guidance, capture and what follows it. */
@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {
    /**
     * Set by start and read by click and capture; each call to start replaces it.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        // MainActivity keeps its settings in static fields, so each test resets them and the fake
        // cameras before it starts.
        Phone.freshApp();
    }

    private MainActivity start(Intent intent) {
        activity = Phone.startCamera(intent).get();
        return activity;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Relies on the shutter answering at once, so outputFile is already set when takePhoto
     * returns.
     */
    private File capture() {
        activity.takePhoto();
        return activity.outputFile;
    }

    @Test
    public void launcherStartButtonOpensBackCameraWithSizedPreview() {
        // The package's real launch intent is used, which checks that Main2Activity is the entry
        // point before its button is pressed.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Main2Activity startScreen = Robolectric.buildActivity(Main2Activity.class, launch).setup().get();
        startScreen.findViewById(R.id.start_button).performClick();
        // The camera screen is built from the intent that Main2Activity started, so the whole
        // start path is covered.
        start(shadowOf(startScreen).getNextStartedActivity());

        // Camera 0 is the back camera that Phone sets up with a 90-degree sensor, and in portrait
        // this gives a display orientation of 90.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(90, shadowOf(activity.camera).getDisplayOrientation());
        assertEquals(320, activity.previewWidth);
        assertEquals(240, activity.previewHeight);
        // The preview container keeps the camera's ratio, turned upright, inside the 320x470 screen.
        View cameraView = activity.findViewById(R.id.camera_view);
        // The 320x240 preview turned upright is 240 wide and 320 tall; scaled to the full 320
        // width, its height is 320 * 320 / 240 = 426.7, which gives 427.
        assertEquals(320, cameraView.getWidth());
        assertEquals(427, cameraView.getHeight());
        // Three resolution choices are shown, and the button label puts the width and the height
        // on two lines.
        assertEquals(3, activity.resolutionControls.getChildCount());
        assertEquals("320x\n240", activity.resolutionButton.getText().toString());
        assertEquals(activity.getString(R.string.point_camera_back),
                ((TextView) activity.findViewById(R.id.tv1_point_face)).getText().toString());
    }

    @Test
    public void trackingFollowsTheFaceNearestTheTarget() {
        start(null);
        Phone.frame(activity);
        // The first face sits at (0.2, 0.2) and the second at (0.55, 0.5), each with an eye
        // distance of 0.1 of the width.
        Phone.faces.add(new float[] {0.2f, 0.2f, 0.1f});
        Phone.faces.add(new float[] {0.55f, 0.5f, 0.1f});
        Phone.frame(activity);

        // The 320x240 frame is scaled to 200x150 and turned upright for the back camera.
        assertEquals(150, activity.previewBitmap.getWidth());
        assertEquals(200, activity.previewBitmap.getHeight());
        assertEquals(2, activity.foundFaceCount);
        // Both faces are counted, and the point follows the second one: 0.55 * 150 = 82.5 and 0.5
        // * 200 = 100. The first face would sit at (30, 40).
        assertEquals(82.5f, activity.facePoint.x, 0.01f);
        assertEquals(100f, activity.facePoint.y, 0.01f);
    }

    @Test
    public void faceConfidenceRisesWithFacesAndFallsWithout() {
        start(null);
        Phone.faces.add(new float[] {0.5f, 0.5f, 0.1f});
        // Confidence climbs by 30 with each frame that has a face and stops at 100. The first
        // empty frame drops it to 80, and four more empty frames bring it to 0, 20 at a time.
        int[] expected = {30, 60, 90, 100, 100};
        for (int count : expected) {
            Phone.frame(activity);
            assertEquals(count, activity.detectedFaceCount);
        }
        Phone.faces.clear();
        Phone.frame(activity);
        assertEquals(80, activity.detectedFaceCount);
        for (int i = 0; i < 4; i++) Phone.frame(activity);
        assertEquals(0, activity.detectedFaceCount);
    }

    @Test
    public void voiceSaysWhereToMoveThenHoldStill() {
        start(null);
        // Sounds play only after a load has been reported, so the pool is marked as loaded first.
        SoundPool pool = Phone.soundsLoaded(activity);
        // An x of 0.1 puts the face far to the left of the frame's centre.
        Phone.faces.add(new float[] {0.1f, 0.5f, 0.1f});
        Phone.frame(activity);
        // The face lies left of the target; the back camera's hint is mirrored to what the user sees.
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.s_right));
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.s_holdstillsmile));

        // Moving the face to the frame's centre brings it inside the target. This gives the
        // hold-still cue and no direction.
        Phone.faces.set(0, new float[] {0.5f, 0.5f, 0.1f});
        Phone.frame(activity);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.s_holdstillsmile));
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.s_left));
    }

    @Test
    public void faceHeldInTargetTakesThePhoto() throws Exception {
        start(null);
        Phone.soundsLoaded(activity);
        Phone.faces.add(new float[] {0.5f, 0.5f, 0.1f});
        Phone.frame(activity);
        assertNull(activity.outputFile);
        // The first frame inside the target starts the hold. Sleeping 100 ms past detectTimeout
        // lets the next frame count the face as held long enough to take the photo.
        Thread.sleep(activity.detectTimeout + 100);
        Phone.frame(activity);

        File photo = activity.outputFile;
        assertTrue(photo.isFile());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "VoiceCamera"), photo.getParentFile());
        assertTrue(photo.getName().startsWith("VoiceCamera_"));
        // In portrait, the back camera's photo gets the rotate-90 flag, which matches its
        // 90-degree sensor.
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90,
                new ExifInterface(photo.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
        // The 640x480 photo is shown upright.
        assertEquals(480, activity.capturedBitmap.getWidth());
        assertEquals(640, activity.capturedBitmap.getHeight());
        // After a capture, the accept and cancel bar is shown, and the waiting and main controls
        // are hidden.
        assertEquals(View.VISIBLE, activity.shareControls.getVisibility());
        assertEquals(View.GONE, activity.waitControls.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lll1_main).getVisibility());
    }

    @Test
    public void acceptKeepsThePhotoAndRestartsThePreview() {
        start(null);
        File photo = capture();
        // The fake shutter stops the preview, so at this point the preview is off until accept
        // restarts it.
        assertFalse(shadowOf(activity.camera).isPreviewing());
        click(R.id.btl1s_accept);

        // Without a capture intent, the photo stays in the pictures folder and its path goes to
        // the media-scan field. The screen then returns to the live preview instead of finishing.
        assertEquals("Photo saved: " + photo, ShadowToast.getTextOfLatestToast());
        assertEquals(photo.getAbsolutePath(), activity.scanPathA);
        assertTrue(photo.isFile());
        assertNull(activity.capturedBitmap);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lll1_main).getVisibility());
        assertEquals(View.GONE, activity.shareControls.getVisibility());
        assertTrue(shadowOf(activity.camera).isPreviewing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void acceptHandsThePhotoToTheCallingApp() throws Exception {
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wanted.jpg");
        // With EXTRA_OUTPUT, accept writes the photo to the given file and finishes with
        // RESULT_OK.
        start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(target)));
        capture();
        click(R.id.btl1s_accept);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(target)) {
            assertEquals(2, in.read(head));
        }
        // The first two bytes must be the JPEG start-of-image marker, which shows that JPEG data
        // reached the target file.
        assertEquals(0xFFD8, ((head[0] & 0xFF) << 8) | (head[1] & 0xFF));

        // Without EXTRA_OUTPUT, the result carries a bitmap under data. It is the upright image,
        // 480 wide, and must not be recycled once the screen finishes.
        start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        capture();
        click(R.id.btl1s_accept);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap data = shadowOf(activity).getResultIntent().getParcelableExtra("data");
        assertEquals(480, data.getWidth());
        assertFalse(data.isRecycled());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelOrBackDiscardsThePhotoAndRestartsThePreview() {
        start(null);
        File photo = capture();
        // Cancel deletes the file, drops the captured bitmap and restarts the live preview.
        click(R.id.btl1s_cancel);
        assertFalse(photo.exists());
        assertNull(activity.capturedBitmap);
        assertTrue(shadowOf(activity.camera).isPreviewing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lll1_main).getVisibility());

        photo = capture();
        // Back pressed during review acts like cancel and does not leave the screen.
        activity.onBackPressed();
        assertFalse(photo.exists());
        assertTrue(shadowOf(activity.camera).isPreviewing());
        assertEquals(View.GONE, activity.shareControls.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void albumShowsTheSavedPhotos() throws Exception {
        start(null);
        File photo = capture();
        // A .jpg without the VoiceCamera_ prefix in the same folder must not appear in the album.
        assertTrue(new File(photo.getParentFile(), "other.jpg").createNewFile());
        click(R.id.myalbum);
        Intent albumIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyCreationActivity.class.getName(), albumIntent.getComponent().getClassName());

        MyCreationActivity album = Robolectric.buildActivity(MyCreationActivity.class, albumIntent).setup().get();
        LinearLayout list = album.findViewById(R.id.creation_list);
        // Only the captured photo is listed.
        assertEquals(1, list.getChildCount());
        Bitmap shown = ((BitmapDrawable) ((ImageView) list.getChildAt(0)).getDrawable()).getBitmap();
        // The back camera's photo carries EXIF rotate 90 and is shown upright.
        assertEquals(480, shown.getWidth());
        assertEquals(640, shown.getHeight());
    }
}
