/*
 * Drives the app in a Robolectric test the way a user would: it finds the launcher activity
 * through the package manager, clicks that activity's start button, builds the activity the click
 * asked for as a MainActivity, and then prints that activity's camera fields and whether each of a
 * fixed set of rows is shown.
 */
package independenceday.voicecamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Robolectric is the host, Phone plays the phone. Launches the app from its launcher
 * intent, presses the start button and prints what the camera screen shows. Run it with
 * mvn -B -q test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Called first, so its setup is in place before any activity below is built.
        Phone.setUp();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher class is loaded by the name in the intent's component, so the test follows
        // whatever the manifest marks as the launcher; asSubclass throws ClassCastException if
        // that class is not an Activity.
        Activity startScreen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        startScreen.findViewById(R.id.start_button).performClick();
        // Robolectric records the started intent instead of launching it; this is null if the
        // click started nothing.
        Intent next = shadowOf(startScreen).getNextStartedActivity();
        MainActivity camera = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Runs the tasks queued on the main looper, so work the camera screen posted during setup
        // finishes before its state is read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("start screen:   " + startScreen.getClass().getName());
        System.out.println("camera screen:  " + camera.getClass().getName());
        System.out.println("camera open:    " + (camera.camera != null) + ", id " + MainActivity.cameraId
                + (MainActivity.cameraFacing == 2 ? " (back)" : " (front)"));
        System.out.println("preview size:   " + camera.previewWidth + "x" + camera.previewHeight);
        System.out.println("resolution:     " + camera.resolutionButton.getText().toString().replace("\n", ""));
        System.out.println("prompt:         " + ((android.widget.TextView) camera.findViewById(R.id.tv1_point_face)).getText());
        for (int row : new int[] {R.id.lll1_main, R.id.lll1_main_secondary_first, R.id.lll1_main_secondary_second,
                R.id.lll3_flash, R.id.lll3_resolution, R.id.lll1_wait, R.id.lll1_share}) {
            View view = camera.findViewById(row);
            // getResourceEntryName prints each id by its name in the resources rather than as a
            // number.
            System.out.println("row " + camera.getResources().getResourceEntryName(row) + ": "
                    + (view.getVisibility() == View.VISIBLE ? "visible" : "hidden"));
        }
    }
}
