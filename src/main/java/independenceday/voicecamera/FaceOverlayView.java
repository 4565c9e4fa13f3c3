package independenceday.voicecamera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Transparent view over the preview. It draws the tracking markers, plays the direction and
 * hold-still hints, triggers capture and takes touch input while the preview is stopped.
 */
public class FaceOverlayView extends View implements View.OnTouchListener {
  final MainActivity activity;
  Paint bitmapPaint;
  Paint outlinePaint;
  Paint markerPaint;
  Paint maskPaint;
  RectF floatRect;

  Rect previewRect;
  Rect viewRect;
  Rect tempRect;

  public FaceOverlayView(MainActivity activity, Context context) {
    super(context);
    bitmapPaint = new Paint();
    outlinePaint = new Paint();
    markerPaint = new Paint();
    maskPaint = new Paint();
    floatRect = new RectF();
    previewRect = new Rect();
    viewRect = new Rect();
    tempRect = new Rect();
    this.activity = activity;

    this.bitmapPaint.setAntiAlias(true);
    this.bitmapPaint.setFilterBitmap(true);
    this.bitmapPaint.setDither(true);

    this.outlinePaint.setColor(Color.BLACK);
    this.outlinePaint.setStyle(Paint.Style.STROKE);
    this.outlinePaint.setStrokeWidth(0);
    this.outlinePaint.setAntiAlias(true);

    this.markerPaint.setColor(Color.YELLOW);
    this.markerPaint.setStyle(Paint.Style.FILL);

    // setAlpha overrides the alpha given in the colour, so the mask ends up at alpha 120.
    this.maskPaint.setColor(0x99222222);
    this.maskPaint.setAlpha(120);
    this.maskPaint.setStyle(Paint.Style.FILL);

    // The tracked face, drawn as a crosshair.
    activity.trackedFace = new FocusRectOverlay(100, 1.0f, 50.0f);

    // The detected face being compared with the target.
    activity.candidateFace = new FocusRectOverlay(100, 1.0f, 50.0f);

    // The target the face is guided into.
    activity.targetFace = new FocusRectOverlay(100, 1.0f, 50.0f);

    // Exactly 10 markers, matching the maximum face count given to FaceDetector.
    for(int i = 0; i < 10; i++)
      activity.faceMarkers[i] = new FocusRectOverlay(100, 1.0f, 50.0f);

    setOnTouchListener(this);
  }

  @SuppressLint("WrongConstant")
  @Override
  protected void onDraw(Canvas canvas) {

    if(activity.captureEnabled) {
      activity.facePointLayout.setVisibility(View.GONE);
      // Show the layout only while no face is tracked, the share controls are hidden
      // and the preview is running.
      if (activity.detectedFaceCount == 0 && activity.shareControls.getVisibility() != View.VISIBLE && activity.previewEnabled == true) {
        activity.facePointLayout.setVisibility(View.VISIBLE);
      }
    }

    // Draw face overlay
    previewRect.set(0, 0, activity.faceOverlay.getWidth(), activity.faceOverlay.getHeight());

    // When capturedBitmap is set, it replaces all face drawing and sound logic.
    if(activity.capturedBitmap != null)
      canvas.drawBitmap(activity.capturedBitmap, null, previewRect, bitmapPaint);
    else {
      // Scale the detected face point to the overlay size.
      if (activity.foundFaceCount > 0) {
        // previewBitmap is non-null here because foundFaceCount is only set after a bitmap was made.
        activity.faceX = activity.facePoint.x * (float) previewRect.width() / (float) activity.previewBitmap.getWidth();
        activity.faceY = activity.facePoint.y * (float) previewRect.height() / (float) activity.previewBitmap.getHeight();
        activity.detectedX = activity.faceX;
        activity.detectedY = activity.faceY;
        activity.faceRadius = activity.faceEyeDistance * (float) previewRect.width() / (float) activity.previewBitmap.getWidth();

        // detectedFaceCount acts as a 0..100 confidence: it rises by 30 per frame with a face and
        // falls by 20 without one. Four face frames saturate it, and it then takes five empty
        // frames to reach 0, so short misses don't drop tracking.
        if (activity.detectedFaceCount < 100)
          activity.detectedFaceCount = Math.min(100, activity.detectedFaceCount + 30);
      } else if (activity.detectedFaceCount > 0)
        activity.detectedFaceCount = Math.max(0, activity.detectedFaceCount - 20);

      // Place the target at the touched point, or at the centre if none was touched.
      activity.positionFace(activity.targetFace, previewRect, 1.0f, 0.0f, 0.0f);

      int focusColor;

      if (activity.previewEnabled) {
        focusColor = Color.RED;

        // Blink the camera icon every 500 ms.
        if (System.currentTimeMillis() - activity.lastBlinkTime > 500) {
          activity.lastBlinkTime = System.currentTimeMillis();
          if (activity.cameraIconRed == true) {
            activity.cameraIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_camera));
            activity.cameraIconRed = false;
          } else {
            activity.cameraIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_camera_red));
            activity.cameraIconRed = true;
          }
        }
      } else {
        // Show the plain camera icon if preview is stopped.
        activity.cameraIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_camera));

        // Blink focus color if preview is disabled.
        if (System.currentTimeMillis() - activity.lastBlinkTime > 300) {
          activity.lastBlinkTime = System.currentTimeMillis();
          if (activity.blinkColor == Color.GRAY)
            activity.blinkColor = Color.LTGRAY;
          else
            activity.blinkColor = Color.GRAY;
        }

        // Show blinking color.
        focusColor = activity.blinkColor;
      }

      // Focus only if a face is tracked and preview is active.
      if (activity.detectedFaceCount > 0 && activity.previewEnabled) {
        activity.updateFaceSmooth(activity.trackedFace, previewRect, 1.0f, 0.0f, 0.0f, false);

        // Check whether the tracked face's centre lies inside the target.
        if (!activity.isInsideFace(activity.trackedFace, activity.targetFace) && activity.capturing == false) {
          // Play a direction hint at most once per detectRange milliseconds.
          if (System.currentTimeMillis() - activity.lastHintTime > activity.detectRange) {
            // Stop the previous sound before playing a new one.
            if (activity.hintStreamId != 0)
              activity.volumeManager.stopSound(activity.hintStreamId);
            // Reset even if stopSound was skipped, so only the hold-still stream id is ever kept.
            activity.hintStreamId = 0;
            activity.lastHintTime = System.currentTimeMillis();

            float angle = activity.angleBetween(activity.trackedFace, activity.targetFace);

            // Quadrants are 90 degrees wide and centred on 0, 90, 180 and 270. Left and right swap
            // for cameraFacing 2 so the spoken direction matches what the user sees.
            if (angle >= 315 || angle < 45) {
              if (MainActivity.cameraFacing == 2)
                activity.volumeManager.playSound(activity.volumeManager.soundRight);
              else
                activity.volumeManager.playSound(activity.volumeManager.soundLeft);
            }
            if (angle >= 45 && angle < 135) {
              activity.volumeManager.playSound(activity.volumeManager.soundUp);
            }
            if (angle >= 135 && angle < 225) {
              if (MainActivity.cameraFacing == 2)
                activity.volumeManager.playSound(activity.volumeManager.soundLeft);
              else
                activity.volumeManager.playSound(activity.volumeManager.soundRight);
            }
            if (angle >= 225 && angle < 315) {
              activity.volumeManager.playSound(activity.volumeManager.soundDown);
            }
          }
          // Leaving the target restarts the hold-still timer.
          activity.lastCaptureTime = 0;
        } else {
          focusColor = Color.GREEN;

          // Check if image capture is needed.
          if (activity.needsPreviewRefresh) {
            // If the face just came inside, start the hold still sound.
            if (activity.lastCaptureTime == 0) {
              activity.lastCaptureTime = System.currentTimeMillis();

              // Turn on the hold still sound.
              if (activity.hintStreamId != 0)
                activity.volumeManager.stopSound(activity.hintStreamId);
              activity.hintStreamId = activity.volumeManager.playSound(activity.volumeManager.soundHoldStill);
            } else {
              // The face has been inside longer than the timeout,
              // capture the image now.
              if (System.currentTimeMillis() - activity.lastCaptureTime > activity.detectTimeout) {
                // Capture happens after detectTimeout of continuous presence. needsPreviewRefresh
                // is then cleared, so only one photo is taken per refresh.
                activity.volumeManager.stopSound(activity.hintStreamId);
                activity.takePhoto();

                activity.lastCaptureTime = 0;
                activity.needsPreviewRefresh = false;
              } else
              // Mark capturing after the detect window has passed.
              if (System.currentTimeMillis() - activity.lastCaptureTime > activity.detectWindow) {
                activity.capturing = true;
              }
            }
          }
        }

        // Draw multiple detected faces if there is more than one.
        if (activity.foundFaceCount > 1) {
          for (int i = 0; i < activity.foundFaceCount; i++)
            activity.faceMarkers[i].drawCircle(activity, canvas, Color.BLUE, 2);
        }

        // Draw the tracked face.
        activity.trackedFace.drawCrosshair(activity, canvas, focusColor, 5);
      } else {
        // Turn off a playing sound.
        if (activity.hintStreamId != 0) {
          activity.volumeManager.stopSound(activity.hintStreamId);
          activity.hintStreamId = 0;
        }

        // Disable capturing.
        activity.lastCaptureTime = 0;
        // Losing the face resets the whole capture sequence.
        activity.capturing = false;
      }

      // Draw the target.
      activity.targetFace.drawRect(activity, canvas, focusColor, 5);
    }
  }

  @SuppressLint("WrongConstant")
  @Override
  public boolean onTouch(View view, MotionEvent event) {
    // Only handle touches if share and wait controls are hidden.
    if(activity.shareControls.getVisibility() == View.GONE && activity.waitControls.getVisibility() == View.GONE) {
      // Only handle touches while the preview is disabled.
      if(!activity.previewEnabled) {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        float eyeDist = 0;

        // With two fingers use their midpoint and half their distance.
        int pointerCount = event.getPointerCount();
        // Second pointer: the centre becomes the midpoint, and eyeDist is half the finger spacing.
        // For fingers at (0,0) and (60,80), that gives centre (30,40) and eyeDist 50.
        if(pointerCount > 1) {
          // The flag stays set until ACTION_UP, so single-finger moves after a pinch don't jump
          // the point.
          activity.multiTouch = true;
          float x2 = event.getX(1);
          float y2 = event.getY(1);
          eyeDist = (float)(Math.sqrt((x2 - x) * (x2 - x) + (y2 - y) * (y2 - y)) / 2.0);
          x = (x + x2) / 2.0f;
          y = (y + y2) / 2.0f;
        }

        switch (action) {
          // Finger is lifted after it touched the screen.
          case MotionEvent.ACTION_UP:
            view.performClick();
            activity.multiTouch = false;
            break;

          // Finger is still on screen.
          case MotionEvent.ACTION_MOVE:
            // Update the touched coordinate for a single finger that was not part of
            // a multi-finger gesture, or for a multi-finger gesture.
            if ((pointerCount == 1 && activity.multiTouch == false) || pointerCount > 1) {
              activity.touchedFaceX = (int) x;
              activity.touchedFaceY = (int) y;
            }

            if(pointerCount > 1)
              activity.savedEyeDistance = eyeDist;
            break;
        }
      }
    }
    // Always consumes the event so the gesture stream keeps arriving.
    return(true);
  }
}
