/*
 * Pins the activity to its present screen orientation and later releases it, using the strongest
 * lock each API level offers.
 */
package independenceday.voicecamera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;

public class OrientationUtils {
    @SuppressLint("WrongConstant")
    public static void lockCurrentOrientation(Activity activity) {
        // Configuration reports only landscape or portrait, so before API 18 the lock is one of
        // those two: the fixed variant below API 9, and from API 9 the sensor variant, which still
        // allows the 180 degree flip of that orientation.
        int orientation = activity.getResources().getConfiguration().orientation;
        int activityInfoOrientation;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                activityInfoOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else {
                activityInfoOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                activityInfoOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            } else {
                activityInfoOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
            }
        } else {
            // From API 18, SCREEN_ORIENTATION_LOCKED holds whatever rotation is current.
            activityInfoOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED;
        }
        activity.setRequestedOrientation(activityInfoOrientation);
    }

    @SuppressLint("WrongConstant")
    public static void unlockOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
