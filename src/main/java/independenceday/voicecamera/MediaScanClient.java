/*
 * Runs one media scan of activity.scanPathA through activity.scannerA: the scan starts once the
 * connection is up, and when it completes the connection is closed and the field cleared.
 */
package independenceday.voicecamera;

import android.media.MediaScannerConnection;
import android.net.Uri;

class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
    final MainActivity activity;

    MediaScanClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMediaScannerConnected() {
        activity.scannerA.scanFile(activity.scanPathA, null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        activity.scannerA.disconnect();
        activity.scannerA = null;
    }
}
