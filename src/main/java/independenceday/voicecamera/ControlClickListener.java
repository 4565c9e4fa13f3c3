/*
 * Routes each click on the camera screen's controls, chosen by view id, to changes on the shared
 * MainActivity. The cases open help, toggle preview and detection speed, swap cameras by
 * restarting the activity, open or close the flash and resolution panels, apply flash modes, and
 * finish or roll back a capture. Each click is reported to analytics before anything else happens.
 * The listener keeps no state of its own: it reads and writes the activity's fields and
 * MainActivity's static fields directly. The accept path detaches the listeners at its start, and
 * only its return-to-camera branch attaches them again.
 */
package independenceday.voicecamera;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

class ControlClickListener implements View.OnClickListener {
    final MainActivity activity;

    ControlClickListener(final MainActivity activity) {
        this.activity = activity;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(final View btn) {
        // This runs before the switch, so ids with no case below are still logged.
        AnalyticsHelper.sendButtonClick(btn, activity.getApplication());
        switch (btn.getId()) {
            // Help and info both close the share, wait, flash and resolution panels and deselect
            // their buttons; help then opens HelpActivity and asks for an interstitial ad.
            case R.id.btl1_help:
                activity.shareControls.setVisibility(View.GONE);
                activity.waitControls.setVisibility(View.GONE);
                activity.flashButton.setSelected(false);
                activity.resolutionButton.setSelected(false);
                activity.flashControls.setVisibility(View.GONE);
                activity.resolutionControls.setVisibility(View.GONE);
                Intent intent = new Intent(activity, HelpActivity.class);
                activity.startActivity(intent);
                activity.showAdmobInterstitial();
                break;

            case R.id.btl1_info:
                activity.shareControls.setVisibility(View.GONE);
                activity.waitControls.setVisibility(View.GONE);
                activity.flashButton.setSelected(false);
                activity.resolutionButton.setSelected(false);
                activity.flashControls.setVisibility(View.GONE);
                activity.resolutionControls.setVisibility(View.GONE);

                break;

            case R.id.btl1_cam_or_edit:
                // Toggles previewEnabled and shows the matching icon: ic_move once it is turned
                // off, ic_movenew once it is turned on.
                if (activity.previewEnabled) {

                    activity.previewEnabled = false;

                    activity.camOrEditButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_move));

                } else {
                    activity.previewEnabled = true;
                    activity.camOrEditButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_movenew));
                }

                break;

            case R.id.btl1_fast_detect:
                // Detection speed alternates between 1 and 2; any value other than 1 goes to 1.
                if (MainActivity.detectSpeed == 1) {
                    activity.applyDetectSpeed(2);
                } else {
                    activity.applyDetectSpeed(1);
                }
                break;

            case R.id.btl1_camera_switch:

                activity.flashButton.setSelected(false);
                activity.flashControls.setVisibility(View.GONE);

                // cameraFacing flips between 1 and 2; any value other than 2 becomes 2.
                if (MainActivity.cameraFacing == 2) {
                    MainActivity.cameraFacing = 1;
                } else {
                    MainActivity.cameraFacing = 2;
                }

                // The new facing is saved before the activity is torn down and rebuilt.
                activity.savePreferences();

                // recreate exists only from API 11; older systems finish and start the same intent
                // instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    activity.recreate();
                } else {
                    Intent intent2 = activity.getIntent();
                    activity.finish();
                    activity.startActivity(intent2);
                }
                break;

            case R.id.btl1_camera_flash:
                activity.shareControls.setVisibility(View.GONE);
                activity.waitControls.setVisibility(View.GONE);
                activity.resolutionButton.setSelected(false);
                activity.resolutionControls.setVisibility(View.GONE);
                // The flash panel toggles on its current visibility, and the resolution panel is
                // closed either way, so at most one of the two is open after this click.
                if (activity.flashControls.getVisibility() == View.GONE) {
                    activity.flashButton.setSelected(true);
                    activity.flashControls.setVisibility(View.VISIBLE);
                } else {
                    activity.flashButton.setSelected(false);
                    activity.flashControls.setVisibility(View.GONE);
                }
                break;

            case R.id.btl1_camera_resolution:
                activity.shareControls.setVisibility(View.GONE);
                activity.waitControls.setVisibility(View.GONE);
                activity.flashButton.setSelected(false);
                activity.flashControls.setVisibility(View.GONE);
                // This mirrors the flash case: here the flash panel is closed and the resolution
                // panel is toggled.
                if (activity.resolutionControls.getVisibility() == View.GONE) {
                    activity.resolutionButton.setSelected(true);
                    activity.resolutionControls.setVisibility(View.VISIBLE);
                } else {
                    activity.resolutionButton.setSelected(false);
                    activity.resolutionControls.setVisibility(View.GONE);
                }
                break;

            case R.id.btl3_flash_on:
                activity.flashButton.setSelected(false);
                activity.flashControls.setVisibility(View.GONE);
                MainActivity.flashMode = "on";
                // setFirstSupportedFlashMode applies and returns the first supported mode in its
                // list, or the current mode if none is supported, so the icon shows the mode
                // actually set; here "on" falls back to auto.
                activity.updateFlashIcon(activity.cameraConfig.setFirstSupportedFlashMode(MainActivity.flashMode,
                        Camera.Parameters.FLASH_MODE_AUTO));
                // Changed parameters only take effect once they are pushed back to the camera.
                activity.camera.setParameters(activity.cameraConfig.getParameters());
                break;
            case R.id.btl3_flash_off:
                activity.flashButton.setSelected(false);
                activity.flashControls.setVisibility(View.GONE);
                MainActivity.flashMode = "off";
                // Off has no fallback, so if it is unsupported the current flash mode stays and
                // its icon is shown.
                activity.updateFlashIcon(activity.cameraConfig.setFirstSupportedFlashMode(MainActivity.flashMode));
                activity.camera.setParameters(activity.cameraConfig.getParameters());
                break;
            case R.id.btl3_flash_auto:
                activity.flashButton.setSelected(false);
                activity.flashControls.setVisibility(View.GONE);
                MainActivity.flashMode = "auto";
                // Auto falls back to forced on when the device lacks auto flash.
                activity.updateFlashIcon(activity.cameraConfig.setFirstSupportedFlashMode(MainActivity.flashMode,
                        Camera.Parameters.FLASH_MODE_ON));
                activity.camera.setParameters(activity.cameraConfig.getParameters());
                break;
            case R.id.btl1s_cancel:
                activity.retakePhoto();
                break;
            case R.id.btl1s_accept:
                // Listeners come off first; only the return-to-camera branch below puts them back.
                activity.detachClickListeners();
                // A caller that launched with ACTION_IMAGE_CAPTURE gets the photo back as the
                // activity result; any other launch keeps the saved file and returns to the
                // camera.
                if (activity.launchIntent != null
                        && activity.launchIntent.getAction() != null
                        && activity.launchIntent.getAction().equals(MediaStore.ACTION_IMAGE_CAPTURE)) {

                    // The output URI is read from getIntent(), not launchIntent; a caller may send
                    // no extras at all.
                    Uri file_uri = activity.getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);

                    if (file_uri != null) {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // The bitmap is encoded again as a JPEG at quality 100 into memory, then
                        // written to the caller's URI in one call.
                        activity.capturedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        // The stream is closed on failure too; RESULT_OK goes back only once the
                        // photo is written.
                        try (OutputStream output = activity.getContentResolver().openOutputStream(file_uri)) {
                            output.write(stream.toByteArray());
                            output.close();
                            activity.setResult(activity.RESULT_OK);
                        } catch (Throwable e) {
                            AnalyticsHelper.sendException(Thread.currentThread().getName(), e, "exceptPoint1", activity.getApplication());
                            // Any failure, including out-of-memory since Throwable is caught, is
                            // reported to analytics and shown as a not-enough-memory toast.
                            MainActivity.showToast(activity, activity.getResources().getString(R.string.error_not_enough_memory), Toast.LENGTH_LONG);
                        }
                        // This event is sent whether the write succeeded or not.
                        AnalyticsHelper.sendEvent("intent_action", "image_capture", "URI_response_to_other_app", null, activity.getApplication());
                    } else {
                        AnalyticsHelper.sendEvent("intent_action", "image_capture", "nonURI_response_to_other_app", null, activity.getApplication());
                        // With no output URI, the bitmap itself goes back in the "data" extra of
                        // the result intent.
                        activity.setResult(activity.RESULT_OK, new Intent("inline-data").putExtra("data", activity.capturedBitmap));
                    }
                    // The bitmap is cleared on both branches, so capturedBitmap cannot be used after
                    // this point; it is recycled only when it does not go back in "data".
                    if (activity.capturedBitmap != null && file_uri != null) {
                        activity.capturedBitmap.recycle();
                    }
                    activity.capturedBitmap = null;
                    activity.finish();
                } else {
                    // On a normal launch the photo is already on disk, so it is announced, passed
                    // to the media scanner, and the camera comes back.
                    MainActivity.showToast(activity, activity.getResources().getString(R.string.successful_store_to_sd) + activity.outputFile.toString(), Toast.LENGTH_LONG);

                    if (activity.outputFile != null) {
                        activity.scanPathA(activity.outputFile.getAbsolutePath());
                    }

                    // The full-size bitmap is released before the preview restarts.
                    if (activity.capturedBitmap != null) {
                        activity.capturedBitmap.recycle();
                    }
                    activity.capturedBitmap = null;
                    activity.showCameraControls();
                    try {
                        // The preview callback is set again before startPreview, so frames reach
                        // previewSurface once the preview runs.
                        activity.camera.setPreviewCallback(activity.previewSurface);
                        activity.camera.startPreview();
                    } catch (Throwable e) {
                        AnalyticsHelper.sendException(Thread.currentThread().getName(), e, "exceptPoint2", activity.getApplication());
                        Log.d("BackCameraSelfieTag", "Error setting camera preview: " + e.getMessage());
                    }
                    // Face counters start from zero for the next shot.
                    activity.detectedFaceCount = 0;
                    activity.foundFaceCount = 0;
                    activity.attachClickListeners();
                    activity.layoutPreview(activity.previewWidth, activity.previewHeight, activity.displayOrientation, false);
                    activity.needsPreviewRefresh = true;
                }
                break;
        }
    }
}
