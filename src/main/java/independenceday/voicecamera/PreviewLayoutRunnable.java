/*
 * Sizes the preview container to the fit that ImageUtils.computeFitSize gives for the main screen
 * view and the camera preview, and can reset the activity's smoothed center and radius to the
 * middle of the new size.
 */
package independenceday.voicecamera;

import android.graphics.Point;
import android.view.Gravity;
import android.widget.FrameLayout;

class PreviewLayoutRunnable implements Runnable {
    final MainActivity activity;
    final int rotation;
    final int previewWidth;
    final int previewHeight;
    final FrameLayout container;
    final boolean updateCenter;

    PreviewLayoutRunnable(MainActivity activity, int rotation, int previewWidth, int previewHeight, FrameLayout container, boolean updateCenter) {
        this.activity = activity;
        this.rotation = rotation;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.container = container;
        this.updateCenter = updateCenter;
    }

    @Override
    public void run() {
        FrameLayout preview_screen = (FrameLayout) activity.findViewById(R.id.mainscreen_view);

        // The view's size is read when this runs and is zero until the view has been laid out.
        int containerWidth = preview_screen.getWidth();
        int containerHeight = preview_screen.getHeight();
        Point fitSize;
        // At 90 or 270 degrees the preview's width and height are swapped before fitting, since
        // the displayed image is turned.
        if (rotation == 0 || rotation == 180) {
            fitSize = ImageUtils.computeFitSize(containerWidth, containerHeight, previewWidth, previewHeight, true, false);
        } else {
            fitSize = ImageUtils.computeFitSize(containerWidth, containerHeight, previewHeight, previewWidth, true, false);
        }

        container.setLayoutParams(new FrameLayout.LayoutParams(fitSize.x, fitSize.y, Gravity.CENTER));

        if (updateCenter) {
            // For example, a 720 by 1280 fit puts the center at 360, 640 with radius 120, a sixth
            // of the shorter side.
            activity.smoothX = fitSize.x / 2.0f;
            activity.smoothY = fitSize.y / 2.0f;
            activity.smoothRadius = Math.min(fitSize.x / 6.0f, fitSize.y / 6.0f);
        }
    }
}
