/*
 * Robolectric tests for the camera screen's buttons and settings, run against the fake phone from
 * Phone. Each test starts from Phone.freshApp, starts MainActivity through an ActivityController
 * and clicks views by id. It then reads fields, camera parameters, drawable resource ids, shared
 * preferences, audio volumes and log output. The controller is kept so that tests can pause, stop
 * or recreate the activity. After a camera switch, controller.get() returns the new instance,
 * while activity still holds the old one.
 */
package independenceday.voicecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import independenceday.voicecamera.Splash.Main2Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;

/** The camera screen's controls: flash, resolution, switch, speed, edit mode, help, back, settings and reports. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
    /**
     * Kept so that lifecycle steps and recreation can be driven; activity holds the instance that
     * was current at start.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        Phone.freshApp();
    }

    private void start() {
        controller = Phone.startCamera(null);
        activity = controller.get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Reads which drawable resource the ImageView was given, so icon changes can be checked
     * without comparing bitmaps.
     */
    private int icon(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private SharedPreferences prefs() {
        // The preferences file that the activity's settings are checked in, named by a string
        // resource.
        return activity.getSharedPreferences(activity.getString(R.string.prefsname), Context.MODE_PRIVATE);
    }

    @Test
    public void flashPanelTogglesAndAMissingModeFallsBack() {
        start();
        click(R.id.btl1_camera_flash);
        assertEquals(View.VISIBLE, activity.flashControls.getVisibility());
        assertTrue(activity.flashButton.isSelected());
        click(R.id.btl1_camera_flash);
        assertEquals(View.GONE, activity.flashControls.getVisibility());
        assertFalse(activity.flashButton.isSelected());

        // The camera now supports only off and auto, so asking for on must fall back.
        shadowOf(activity.cameraParams).setSupportedFlashModes("off", "auto");
        click(R.id.btl3_flash_on);
        // The wanted mode stays on, while the camera runs in auto and the icon shows auto.
        assertEquals("on", MainActivity.flashMode);
        assertEquals("auto", activity.camera.getParameters().getFlashMode());
        assertEquals(R.drawable.ic_flash_auto, icon(R.id.btl1_camera_flash));
        click(R.id.btl3_flash_off);
        assertEquals("off", activity.camera.getParameters().getFlashMode());
        assertEquals(R.drawable.ic_flash_off, icon(R.id.btl1_camera_flash));
    }

    @Test
    public void choosingAResolutionSetsThePictureSize() {
        start();
        click(R.id.btl1_camera_resolution);
        assertEquals(View.VISIBLE, activity.resolutionControls.getVisibility());
        // Index 2 of the resolution list is 800x600.
        assertEquals("800x600", ((TextView) activity.resolutionControls.getChildAt(2)).getText().toString());
        activity.resolutionControls.getChildAt(2).performClick();

        Camera.Size size = activity.camera.getParameters().getPictureSize();
        assertEquals(800, size.width);
        assertEquals(600, size.height);
        assertEquals("800x\n600", activity.resolutionButton.getText().toString());
        // Choosing a size also closes the panel and deselects the resolution button.
        assertEquals(View.GONE, activity.resolutionControls.getVisibility());
        assertFalse(activity.resolutionButton.isSelected());
    }

    @Test
    public void switchingCameraSavesTheFacingAndReopensWithTheFrontCamera() {
        start();
        click(R.id.btl1_camera_switch);
        // The facing is already written to preferences before the activity restarts.
        assertEquals(1, prefs().getInt("set_camera_front_back", 0));
        // Running the main looper lets the queued restart happen, after which the controller holds
        // a new instance.
        shadowOf(Looper.getMainLooper()).idle();

        MainActivity front = controller.get();
        assertNotSame(activity, front);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(1, MainActivity.cameraFacing);
        assertEquals(activity.getString(R.string.point_camera_front),
                ((TextView) front.findViewById(R.id.tv1_point_face)).getText().toString());

        // A later start reads the facing back from the settings.
        Phone.freshApp();
        start();
        // The remembered facing leads the next start to camera id 1, the front camera that Phone
        // sets up.
        assertEquals(1, MainActivity.cameraFacing);
        assertEquals(1, MainActivity.cameraId);
    }

    @Test
    public void detectSpeedButtonSwitchesTimings() {
        start();
        click(R.id.btl1_fast_detect);
        // Fast mode (2) shortens the hold to 600 ms, with a 500 ms window and a 600 range. A
        // second click goes back to normal mode (1), with a 2500 ms hold and a 1200 ms window.
        assertEquals(2, MainActivity.detectSpeed);
        assertEquals(600, activity.detectTimeout);
        assertEquals(500, activity.detectWindow);
        assertEquals(600, activity.detectRange);
        assertEquals(R.drawable.ic_detect_fast, icon(R.id.btl1_fast_detect));
        click(R.id.btl1_fast_detect);
        assertEquals(1, MainActivity.detectSpeed);
        assertEquals(2500, activity.detectTimeout);
        assertEquals(1200, activity.detectWindow);
        assertEquals(R.drawable.ic_detect_normal, icon(R.id.btl1_fast_detect));
    }

    private void touch(int action, float... xy) {
        // Coordinates come in x, y pairs, one pair for each pointer, and the pointer ids run 0, 1
        // and so on.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The event goes straight to the overlay. A precision of 1 and zeros for the other fields
        // keep the raw coordinates.
        activity.faceOverlay.dispatchTouchEvent(
                MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0));
    }

    @Test
    public void editModeLetsTheTargetBeDraggedAndPinched() {
        start();
        touch(MotionEvent.ACTION_MOVE, 100, 150);
        // Outside edit mode a touch is ignored, so no touch point is recorded and the field stays
        // at -1.
        assertEquals(-1, activity.touchedFaceX);

        click(R.id.btl1_cam_or_edit);
        assertFalse(activity.previewEnabled);
        assertEquals(R.drawable.ic_move, icon(R.id.btl1_cam_or_edit));
        touch(MotionEvent.ACTION_MOVE, 100, 150);
        // A frame is run so that the touched point is applied to the target before it is read.
        Phone.frame(activity);
        assertEquals(100, activity.targetFace.getCenterX());
        assertEquals(150, activity.targetFace.getCenterY());

        touch(MotionEvent.ACTION_MOVE, 100, 100, 160, 180);
        Phone.frame(activity);
        // The fingers at (100, 100) and (160, 180) are 60 and 80 apart, a distance of 100. The
        // saved eye distance and the target width are 50, half of that, and the target's centre x
        // of 130 is the fingers' midpoint.
        assertEquals(50f, activity.savedEyeDistance, 0.01f);
        assertEquals(50f, activity.targetFace.width, 0.01f);
        assertEquals(130, activity.targetFace.getCenterX());
        // After a pinch one finger moves nothing until it is lifted.
        touch(MotionEvent.ACTION_MOVE, 200, 200);
        // The single finger at 200 is ignored, so the touch point stays at 130, the midpoint left
        // by the pinch.
        assertEquals(130, activity.touchedFaceX);
        touch(MotionEvent.ACTION_UP, 200, 200);
        touch(MotionEvent.ACTION_MOVE, 200, 200);
        assertEquals(200, activity.touchedFaceX);

        controller.recreate();
        // The pinched size survives recreation, so it is kept beyond a single instance.
        assertEquals(50f, controller.get().savedEyeDistance, 0.01f);
    }

    @Test
    public void helpAndInfoCloseThePanels() {
        start();
        click(R.id.btl1_camera_flash);
        click(R.id.btl1_help);
        assertEquals(View.GONE, activity.flashControls.getVisibility());
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        HelpActivity helpScreen = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        // The help screen shows the help text resource.
        assertEquals(activity.getString(R.string.help_text),
                ((TextView) helpScreen.findViewById(R.id.help_text)).getText().toString());

        click(R.id.btl1_camera_resolution);
        click(R.id.btl1_info);
        assertEquals(View.GONE, activity.resolutionControls.getVisibility());
        assertFalse(activity.resolutionButton.isSelected());
    }

    @Test
    public void backClosesPanelsOrLeavesButForTheSwallowedPress() {
        start();
        click(R.id.btl1_camera_flash);
        activity.onBackPressed();
        assertEquals(View.GONE, activity.flashControls.getVisibility());
        // The first back press closes the open panel and starts Main2Activity without finishing. A
        // second back press finishes, and by then startCount is 2.
        assertEquals(Main2Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(2, MainActivity.startCount);

        start();
        // With startCount at 4, the back press is swallowed: the screen stays and the count resets
        // to 0.
        MainActivity.startCount = 4;
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(0, MainActivity.startCount);
    }

    @Test
    public void settingsSurviveARestartAndVolumesAreRestoredOnPause() {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // These volumes, 3 and 2, were set before the start, and pause must restore them.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        audio.setStreamVolume(AudioManager.STREAM_SYSTEM, 2, 0);
        start();
        // While the screen runs, the music stream is at 15 and the system stream at 7.
        assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_SYSTEM));
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
        click(R.id.btl3_flash_on);
        // Index 1 of the resolution list is 640x480, which is checked after the restart.
        activity.resolutionControls.getChildAt(1).performClick();
        click(R.id.btl1_fast_detect);
        controller.pause();
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_SYSTEM));
        // The flash setting is in preferences once the activity has stopped.
        controller.stop();
        assertEquals("on", prefs().getString("set_camera_flash", null));

        Phone.freshApp();
        start();
        assertEquals("on", activity.camera.getParameters().getFlashMode());
        assertEquals(640, activity.camera.getParameters().getPictureSize().width);
        assertEquals("640x\n480", activity.resolutionButton.getText().toString());
        assertEquals(600, activity.detectTimeout);
        // After a restart, the music stream is at 9, the value set while the screen ran, not 15.
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    private List<String> hits() {
        List<String> hits = new ArrayList<String>();
        // Analytics hits are read from the log under the tag Analytics, one message per hit.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) hits.add(item.msg);
        return hits;
    }

    @Test
    public void clicksAndCaughtExceptionsAreReported() {
        // A start that carries the widget extra is reported as an intent_action hit.
        controller = Phone.startCamera(new Intent().putExtra("com.fueneco.from", "widget"));
        activity = controller.get();
        assertTrue(hits().contains("UA-00000000-0 {category=intent_action, action=lunch_only, label=started_from_widget}"));
        click(R.id.btl1_info);
        assertTrue(hits().contains("UA-00000000-0 {category=ui_action, action=button_click, label=btl1_info}"));

        ShadowLog.clear();
        Application app = activity.getApplication();
        // A caught exception gives two hits. The first is a non-fatal description naming the
        // exception and the class it was thrown in. The second is an event carrying the action and
        // the label.
        AnalyticsHelper.sendException("worker", new IllegalStateException(), "exceptPoint7", app);
        List<String> hits = hits();
        assertEquals(2, hits.size());
        assertTrue(hits.get(0).startsWith("UA-00000000-0 {description=IllegalStateException at independenceday.voicecamera.ControlsTest"));
        assertTrue(hits.get(0).endsWith(", fatal=false}"));
        assertEquals("UA-00000000-0 {category=caught_exception, action=worker, label=exceptPoint7}", hits.get(1));
        AnalyticsHelper.sendException("worker", new IllegalStateException(), null, app);
        AnalyticsHelper.sendEvent("intent_action", "image_capture", "x", 5L, app);
        // These two calls add two hits in all, bringing the count to 4. The event's value of 5
        // ends its hit.
        assertEquals(4, hits().size());
        assertTrue(hits().get(3).endsWith("label=x, value=5}"));
    }
}
