/*
 * Each instance is bound to one supported picture size. A click stores that size as the current
 * resolution in MainActivity's static fields and applies it to the camera. It then labels the
 * resolution button with width and height on two lines, for example "1920x" over "1080", and
 * closes the panel.
 */
package independenceday.voicecamera;

import android.annotation.SuppressLint;
import android.hardware.Camera;
import android.view.View;

class PictureSizeClickListener implements View.OnClickListener {
    final MainActivity activity;
    final Camera.Size size;

    PictureSizeClickListener(MainActivity activity, Camera.Size size) {
        this.activity = activity;
        this.size = size;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {
        MainActivity.resolutionX = size.width;
        MainActivity.resolutionY = size.height;
        activity.cameraParams.setPictureSize(MainActivity.resolutionX, MainActivity.resolutionY);
        activity.camera.setParameters(activity.cameraParams);
        activity.resolutionButton.setText(MainActivity.resolutionX + "x" + "\n" + MainActivity.resolutionY);
        activity.resolutionControls.setVisibility(View.GONE);
        activity.resolutionButton.setSelected(false);
    }
}
