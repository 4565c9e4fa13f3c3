/*
 * Works like the first scan client but on scannerB and scanPathB, so a second file can be scanned
 * over its own connection: the scan starts once connected, then the connection closes and scannerB
 * is cleared.
 */
package independenceday.voicecamera;

import android.media.MediaScannerConnection;
import android.net.Uri;

class SecondaryMediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
    final MainActivity activity;

    SecondaryMediaScanClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMediaScannerConnected() {
        activity.scannerB.scanFile(activity.scanPathB, null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        activity.scannerB.disconnect();
        activity.scannerB = null;
    }
}
