package independenceday.voicecamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.hardware.Camera;
import android.media.FaceDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Receives camera preview frames, finds faces in a downscaled grayscale copy and leaves the
 * closest face's position in the activity for the overlay to draw.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {
  final MainActivity activity;

  public CameraPreview(MainActivity activity, Context context) {
    super(context);
    this.activity = activity;
  }

  @Override
  public void onPreviewFrame(byte[] data, Camera camera) {
    // Stop receiving frames while this one is processed.
    activity.camera.setPreviewCallback(null);

    if(data.length > 0) {
      if(activity.previewEnabled) {
        // Scale the frame to a fixed size, keeping the preview's aspect ratio.
        int bmpHeight = MainActivity.detectionHeight;
        // Height is fixed and width follows previewWidth/previewHeight; with a height of 100
        // and a 640x480 preview, width is round(133.3) = 133, rounded up to the even value 134.
        int bmpWidth = Math.round(bmpHeight * ((float)activity.previewWidth / (float)activity.previewHeight));
        if(bmpWidth % 2 != 0)
          bmpWidth += 1;

        // Create a grayscale Bitmap from the luminance bytes of the frame.
        activity.previewBitmap = ImageUtils.grayFrameToBitmap(data, activity.previewWidth, activity.previewHeight, bmpWidth, bmpHeight, Bitmap.Config.RGB_565);

        // Rotate the image to match the preview (mirrored for camera facing 1).
        if(MainActivity.cameraFacing == 1)
          activity.previewBitmap = ImageUtils.rotateBitmap(activity.previewBitmap, activity.displayOrientation, true, false);
        else
        if(MainActivity.cameraFacing == 2)
          activity.previewBitmap = ImageUtils.rotateBitmap(activity.previewBitmap, activity.displayOrientation, false, false);

        // The detector is built for this bitmap's exact size, and the 10 here must not exceed the
        // length of activity.faces or faceMarkers.
        FaceDetector detector = new FaceDetector(activity.previewBitmap.getWidth(), activity.previewBitmap.getHeight(), 10);
        // The face count goes into foundFaceCount, which onDraw also reads to decide whether
        // facePoint is valid.
        activity.foundFaceCount = detector.findFaces(activity.previewBitmap, activity.faces);

        if(activity.foundFaceCount > 0) {
          // Starts above any on-screen distance so the first face always wins the comparison.
          double distance = 100000.0;
          double d = 100000.0;
          int smallestFaceIndex = 0;
          PointF tempPoint = new PointF(0.0f, 0.0f);

          for(int i = 0; i < activity.foundFaceCount; i++) {
            activity.faces[i].getMidPoint(tempPoint);
            // Maps the midpoint from bitmap pixels to overlay pixels; updateFaceSmooth reads these
            // activity fields, so they must be set before it is called.
            activity.faceX = tempPoint.x * (float)activity.faceOverlay.previewRect.width() / (float)activity.previewBitmap.getWidth();
            activity.faceY = tempPoint.y * (float)activity.faceOverlay.previewRect.height() / (float)activity.previewBitmap.getHeight();
            // Eye distance is scaled by width only and serves as the face radius.
            activity.faceRadius = activity.faces[i].eyesDistance() * (float)activity.faceOverlay.previewRect.width() / (float)activity.previewBitmap.getWidth();
            activity.detectedX = activity.faceX;
            activity.detectedY = activity.faceY;

            // Set the candidate and this face's marker to the detected face.
            activity.updateFaceSmooth(activity.candidateFace, activity.faceOverlay.previewRect, 1.0f, 0.0f, 0.0f, false);
            // Each detected face gets its own marker, which onDraw uses to draw circles when more
            // than one face is found.
            activity.updateFaceSmooth(activity.faceMarkers[i], activity.faceOverlay.previewRect, 1.0f, 0.0f, 0.0f, false);

            // Pick the detected face that is closest to the target.
            d = activity.distanceBetween(activity.candidateFace, activity.targetFace);
            // Strict less-than keeps the earliest face on ties.
            if(d < distance) {
              smallestFaceIndex = i;
              distance = d;
            }
          }

          // Save the closest face to the face point.
          activity.faces[smallestFaceIndex].getMidPoint(tempPoint);
          // Stored in bitmap coordinates; onDraw scales it to the overlay size.
          activity.facePoint.x = tempPoint.x;
          activity.facePoint.y = tempPoint.y;
          // onDraw turns the eye distance into faceRadius.
          activity.faceEyeDistance = activity.faces[smallestFaceIndex].eyesDistance();
        }
      }
    }

    // Invalidate the transparent overlay (draw method gets called).
    activity.faceOverlay.invalidate();

    // Request another frame from the camera.
    activity.camera.setPreviewCallback(CameraPreview.this);
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    try {
      // The display must be set before startPreview. Any failure is reported and the preview stays
      // stopped.
      activity.camera.setPreviewDisplay(holder);
      activity.camera.setPreviewCallback(this);
      // cameraParams must already be prepared by the activity before the surface is created.
      activity.camera.setParameters(activity.cameraParams);
      activity.camera.startPreview();
    }
    catch (Throwable e) {
      AnalyticsHelper.sendException(Thread.currentThread().getName(), e, "exceptPoint14", activity.getApplication());
    }
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) { }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) { }
}
