/*
 * Takes the JPEG bytes of a capture and writes them to a new file. It then stores the face
 * position at capture time, tags the file with an EXIF rotation and loads a scaled bitmap of it.
 * Finally it hands control back through onPictureCaptured and attaches the click listeners again.
 * A failed write skips those steps and reports the capture straight away, and a missing output
 * file stops right after logging.
 */
package independenceday.voicecamera;

import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

class PictureSavedCallback implements Camera.PictureCallback {
    final MainActivity activity;

    PictureSavedCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        activity.outputFile = MainActivity.createOutputFile();
        // With no output file, the method returns before onPictureCaptured and
        // attachClickListeners are called.
        if (activity.outputFile == null) {
            Log.d("BackCameraSelfieTag", "Error creating media file, check storage permissions: ");
            return;
        } else {
            try (FileOutputStream fos = new FileOutputStream(activity.outputFile)) {
                fos.write(data);
                fos.flush();
                fos.close();
                Log.d("BackCameraSelfieTag", "File stored.");
            } catch (Throwable e) {
                AnalyticsHelper.sendException(Thread.currentThread().getName(), e, "exceptPoint4", activity.getApplication());
                Log.d("BackCameraSelfieTag", "File not found: " + e.getMessage());
                // The unwritten file is dropped; with no bitmap, onPictureCaptured shows the error
                // and restarts the preview.
                activity.outputFile.delete();
                activity.onPictureCaptured(camera);
                activity.attachClickListeners();
                return;
            }
            // The face position is copied only after a successful write.
            activity.savedX = activity.faceX;
            activity.savedY = activity.faceY;
            activity.savedRadius = activity.faceRadius;
            try {
                ExifInterface exif = new ExifInterface(activity.outputFile.getAbsolutePath());
                int orientationByDegrees = activity.cameraRotation(activity, MainActivity.cameraId);
                int orientationByFlag;
                // The camera rotation in degrees maps to an EXIF flag; any value other than 90,
                // 180 or 270, such as 0, is written as normal.
                switch (orientationByDegrees) {
                    case 90:
                        orientationByFlag = ExifInterface.ORIENTATION_ROTATE_90;
                        break;
                    case 180:
                        orientationByFlag = ExifInterface.ORIENTATION_ROTATE_180;
                        break;
                    case 270:
                        orientationByFlag = ExifInterface.ORIENTATION_ROTATE_270;
                        break;
                    default:
                        orientationByFlag = ExifInterface.ORIENTATION_NORMAL;
                        break;
                }
                // setAttribute takes a string, so the flag's number is converted first.
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + orientationByFlag);
                exif.saveAttributes();
            } catch (IOException ieo) {
                ieo.printStackTrace();
            }
            try {
                // A load failure leaves capturedBitmap unchanged and the flow still goes on.
                activity.capturedBitmap = activity.loadScaledBitmap(activity, Uri.fromFile(activity.outputFile));
            } catch (Throwable e) {
                AnalyticsHelper.sendException(Thread.currentThread().getName(), e, "exceptPoint6", activity.getApplication());
            }
            activity.onPictureCaptured(camera);
            activity.attachClickListeners();
        }
    }
}
