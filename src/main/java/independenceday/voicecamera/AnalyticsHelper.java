/*
 * Wraps Google Analytics calls in static helpers. Two of them forward activity lifecycle reporting
 * to the GoogleAnalytics singleton. The rest build event or exception hits and send them through
 * the Tracker held by the application, so the application must be a MyApplication or the cast
 * throws ClassCastException. Each hit is sent at call time, and nothing is kept here between
 * calls.
 */
package independenceday.voicecamera;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsHelper {
    public static void reportActivityStart(Activity activity) {
        GoogleAnalytics.getInstance(activity).reportActivityStart(activity);
    }

    public static void enableAutoActivityReports(Activity activity, Application application) {
        GoogleAnalytics.getInstance(activity).enableAutoActivityReports(application);
    }

    /**
     * The label is the view's resource entry name, so the clicked view needs an id defined in
     * resources; a view without one makes getResourceEntryName throw Resources.NotFoundException.
     */
    public static void sendButtonClick(View v, Application application) {
        ((MyApplication) application)
                .getTracker()
                .send(new HitBuilders.EventBuilder()
                        .setCategory("ui_action")
                        .setAction("button_click")
                        .setLabel(application.getApplicationContext().getResources().getResourceEntryName(v.getId()))
                        .build());
    }

    public static void sendEvent(String category, String action, String name, Long value, Application application) {
        Tracker t = ((MyApplication) application).getTracker();
        // The value is set only when given, because setValue takes a primitive long and unboxing
        // null would throw.
        if (value != null) {
            t.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(name)
                    .setValue(value
                    )
                    .build());
        } else {
            t.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(name)
                    .build());
        }
    }

    public static void sendException(String threadName, Throwable t, String place, Application application) {
        Tracker tracker = ((MyApplication) application).getTracker();
        // The description is built from the current thread's name, not from threadName; threadName
        // is only the action of the follow-up event.
        tracker.send(new HitBuilders.ExceptionBuilder()
                .setDescription(new StandardExceptionParser(application.getApplicationContext(), null)
                        .getDescription(Thread.currentThread().getName(), t))
                .setFatal(false)
                .build());
        // With no place, only the non-fatal exception hit is sent.
        if (place != null) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("caught_exception")
                    .setAction(threadName)
                    .setLabel(place)
                    .build());
        }
    }
}
