package independenceday.voicecamera;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Application entry point that sets up the shared analytics tracker before any activity runs.
 */
public class MyApplication extends Application
{
  private static GoogleAnalytics analytics;
  private static Tracker tracker;

  public static Tracker getTracker() {
    // Returns null until onCreate has run.
    return(tracker);
  }

  @Override
  public void onCreate()
  {
    super.onCreate();

    // Load the AsyncTask class on the main thread.
    try
    {
      // Forces AsyncTask's static initialization on the main thread, where its internal handler
      // must be created.
      Class.forName("android.os.AsyncTask");
    }
    catch(Throwable ignore)
    {
    }

    // Google Analytics setup.
    analytics = GoogleAnalytics.getInstance(this);
    tracker = analytics.newTracker("UA-00000000-0");
    // Enable exception handling.
    tracker.enableExceptionReporting(true);
    // Disable advertising id collection.
    tracker.enableAdvertisingIdCollection(false);
    // Enable automatic activity tracking.
    tracker.enableAutoActivityTracking(true);
  }
}
