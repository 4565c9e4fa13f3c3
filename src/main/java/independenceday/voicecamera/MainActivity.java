/*
 * Runs the camera screen and keeps its settings in static fields that are saved to
 * SharedPreferences. onResume opens the saved camera, falling back to the other side, configures
 * it, rebuilds the resolution buttons and adds the preview and face overlay views; onPause
 * releases the camera and restores the volumes captured at resume. takePhoto hides the controls,
 * locks orientation and starts the capture with the callbacks held in fields, onPictureCaptured
 * switches to the share controls, and retakePhoto discards the shot and restarts the preview.
 * positionFace and updateFaceSmooth place FocusRectOverlay rectangles using face-tracking fields
 * they share.
 */
package independenceday.voicecamera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.media.AudioManager;
import android.media.FaceDetector;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import independenceday.voicecamera.Splash.Main2Activity;

import java.io.File;
import java.util.List;

/**
 * The settings here are static, so they outlive one activity instance and are seen by static
 * helpers such as createOutputFile; loadPreferences overwrites them in onCreate, and
 * savePreferences writes them back in onStop and onDestroy.
 */
@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class MainActivity extends Activity {

	/**
	 * Created anew in each onResume; retakePhoto also registers it as the camera's preview
	 * callback.
	 */
	public CameraPreview previewSurface;
	/**
	 * Its width and height are the reference size when onPictureCaptured maps overlay coordinates
	 * onto the captured bitmap.
	 */
	public FaceOverlayView faceOverlay;
	public ImageButton albumButton;

	private LinearLayout mainControls;
    private LinearLayout secondaryControlsFirst;
    private LinearLayout secondaryControlsSecond;

    public ImageButton helpButton;
    private ImageButton fastDetectButton;

    public ImageButton infoButton;
    public ImageButton downloadProButton;
    public ImageButton downloadPro2Button;

    public ImageButton camOrEditButton;
    public LinearLayout waitControls;
    public LinearLayout shareControls;
    private ImageButton cancelButton;
    private ImageButton acceptButton;
    private ImageButton shareButton;
    private ImageButton printButton;
    private ImageButton cameraSwitchButton;
	public Button resolutionButton;
	public ImageButton flashButton;
    public LinearLayout flashControls;
    private ImageButton flashOffButton;
    private ImageButton flashAutoButton;
    private ImageButton flashOnButton;
    public LinearLayout resolutionControls;
	
	public RelativeLayout facePointLayout;
	private TextView facePointText;
	public ImageView cameraIcon;
	
	/**
	 * All three are filled from string resources in onCreate; createOutputFile reads picturesDir
	 * and fileNamePrefix, so it must not run before onCreate.
	 */
	public static String picturesDir;
	public static String fileNamePrefix;
	public static String originalNamePrefix;

    /**
     * Static, so showAdmobInterstitial can reach it without an instance; it is replaced in each
     * onCreate.
     */
    public static InterstitialAd mInterstitialAdMob;
	
	public Dialog infoDialog;
	public Dialog consentDialog;
    /**
     * Kept from onCreate so takePhoto can hide the share and print buttons when the screen was
     * started with ACTION_IMAGE_CAPTURE.
     */
    public Intent launchIntent;
	private View controlPanelView;
	
	public CameraSettings cameraConfig;
	/**
	 * Fetched, edited and written back with setParameters in onResume; cameraConfig wraps this
	 * same object.
	 */
	public Camera.Parameters cameraParams;
	
	/**
	 * Computed per resume from the opened camera and the display rotation, then used for the
	 * preview layout and by loadScaledBitmap.
	 */
	public int displayOrientation;

	/**
	 * Replaced in onCreate by the device memory class; 24 or more selects highPreviewSize and
	 * highPictureWidth, anything lower the low pair.
	 */
	private static int memoryClassMb = 16;
	public static int detectionHeight = 150;
	private static int lowPreviewWidth = 640;
	private static int highPictureWidth = 1024;
	private static int lowPreviewSize = 320;
	private static int highPreviewSize = 800;
	/**
	 * previewSize becomes the requested preview width, with height at 0.75 of it (800 gives
	 * 800x600); pictureSize is handed to loadPortraitBitmap.
	 */
	private static int previewSize = lowPreviewSize;
	private static int pictureSize = lowPreviewWidth;
	/**
	 * 0 means no saved choice; onResume then falls back to the first supported picture size.
	 */
	public static int resolutionX = 0;
	public static int resolutionY = 0;
	/**
	 * Set only when openFrontCamera or openBackCamera succeeds, to the index of the camera
	 * actually opened.
	 */
	public static int cameraId = 0;
	
	// 2 selects the back camera, 1 the front camera
	public static int cameraFacing = 2;
	/**
	 * Preferred flash mode, persisted; onResume passes it first to setFirstSupportedFlashMode.
	 */
	public static String flashMode = "off";
	private static int helpShowCount = 1;
	/**
	 * Counts back presses that leave the screen; onBackPressed resets it at 4.
	 */
	public static int startCount = 1;
	public static boolean showEvaluation = true;
	/**
	 * -10 marks a volume never saved; onResume replaces it with the stream maximum.
	 */
	private static int musicVolume = -10;
	private static int systemVolume = -10;
	/**
	 * Volumes found when the screen resumed, put back on the streams in onPause.
	 */
	private static int savedMusicVolume = -10;
	private static int savedSystemVolume = -10;

	private static String timestampText = "0";
	public SoundManager volumeManager;
	public Camera camera;
	
	private SurfaceHolder previewHolder;
	
	/**
	 * 1 selects the normal timing preset and 2 the fast one in applyDetectSpeed; other values
	 * leave the timing fields as they were.
	 */
	public static int detectSpeed = 1;
	
	public boolean capturing;
	public long lastCaptureTime;
	public int blinkColor;
	public boolean multiTouch = false;

	public boolean needsPreviewRefresh = true; 
	public PointF facePoint = new PointF(0, 0);
	public float faceEyeDistance = 0.0F;
	public long lastHintTime = 0;
	public long lastBlinkTime = 0;
	public boolean cameraIconRed = true;
	public int foundFaceCount = 0;
	public int previewWidth = 0;
	public int previewHeight = 0;
	public int detectedFaceCount = 0;
	public int touchedFaceX = -1;
	public int touchedFaceY = -1;
	/**
	 * Memory for isInsideFace: once a center is inside, it may move up to faceMargin outside and
	 * still count.
	 */
	private boolean insideFace = false;
	private int faceMargin = 10;
	private int trackLimit = 7;
	private int searchLimit = 12;
	private int frameLimit = trackLimit;
	private double lastDx = 0;
	private double lastDy = 0;
	private double minDistance = 100000;
	private boolean faceFound = false;

	/**
	 * Restored from and saved to the instance state under "addEyedst"; when nonzero it sets the
	 * rectangle size in positionFace.
	 */
	float savedEyeDistance = 0;
	/**
	 * Running averages written by updateFaceSmooth when it animates; they start at 0.
	 */
	float smoothRadius = 0;
	float smoothX = 0, smoothY = 0;
	float savedX = 0, savedY = 0, savedRadius;
	float faceX, faceY, faceRadius;
	float centerX = 0, centerY = 0;
	float detectedX, detectedY;

	private final int initialDelay = 1200;
	/**
	 * Start at the speed-1 values, which applyDetectSpeed sets again: window and range 1200,
	 * timeout 2500.
	 */
	public int detectWindow = initialDelay;
	public int detectTimeout = 2500;
	public int detectRange = initialDelay;
	
	/**
	 * Both arrays hold at most 10 entries.
	 */
	FaceDetector.Face[] faces = new FaceDetector.Face[10];
	
	boolean previewEnabled = true;
	boolean captureEnabled = true;
	
	public Bitmap previewBitmap;
	public Bitmap capturedBitmap;
	public File outputFile;

	/**
	 * The two timing presets applyDetectSpeed chooses between: minDetectDelay, shortDelay and
	 * retryDelay for speed 2, the others for speed 1.
	 */
	private final int minDetectDelay = 600;
	private final int maxDetectDelay = 2500;
	private final int shortDelay = 500;
	private final int longDelay = 1200;
	private final int retryDelay = 600;
	
	public int hintStreamId;
	public FocusRectOverlay trackedFace;
	public FocusRectOverlay candidateFace;
	public FocusRectOverlay targetFace;
	public FocusRectOverlay[] faceMarkers = new FocusRectOverlay[10];

	/**
	 * Posting to the camera_view container defers the layout to the UI thread's message queue.
	 * onResume calls this with the preview size and isNew true, retakePhoto with false, and
	 * onPictureCaptured with the bitmap size and rotation 0.
	 */
	public void layoutPreview(final int width, final int height, final int rotation, final boolean isNew) {
		FrameLayout previewLayout = (FrameLayout) findViewById(R.id.camera_view);
		previewLayout.post(new PreviewLayoutRunnable(this, rotation, width, height, previewLayout, isNew));
	}

    /**
     * Centers the toast and halves its default offsets.
     */
    public static void showToast(Context context, String message, int duration) {
        Toast toast = Toast.makeText(context, message, duration);
        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
        toast.show();
    }

	/**
	 * takePhoto passes both callbacks to takePicture with no raw-data callback in between.
	 */
	private final Camera.ShutterCallback shutterCallback = new ShutterSoundCallback(this);
	private Camera.PictureCallback pictureCallback = new PictureSavedCallback(this);

	/**
	 * A null capturedBitmap is treated as running out of memory: the preview restarts, an error
	 * toast appears and the camera controls return. Otherwise the preview is laid out at the
	 * bitmap's size and the share controls replace the wait controls.
	 */
	@SuppressLint("WrongConstant")
	public void onPictureCaptured(Camera camera) {
		if (capturedBitmap != null) {
			layoutPreview(capturedBitmap.getWidth(), capturedBitmap.getHeight(), 0, false);

			Canvas canvas = new Canvas(capturedBitmap);
			Rect rect = new Rect();
			rect.set(0, 0, capturedBitmap.getWidth(), capturedBitmap.getHeight());

			float scaleX = (float)capturedBitmap.getWidth() / faceOverlay.getWidth();
			float scaleY = (float)capturedBitmap.getHeight() / faceOverlay.getHeight();
			float scale;
			float offsetX = 0;
			float offsetY = 0;

			// The smaller ratio fits the overlay inside the bitmap and centers it on the other
			// axis. For example, a 1200x1600 bitmap and a 600x1000 overlay give scaleX 2 and
			// scaleY 1.6, so scale is 1.6 and offsetX is (1200 - 960) / 2 = 120.
			if (scaleX > scaleY) {
				scale = scaleY;
				offsetX = (float)(capturedBitmap.getWidth() - (faceOverlay.getWidth() * scale)) / 2;
			} else {
				scale = scaleX;
				offsetY = (float)(capturedBitmap.getHeight() - (faceOverlay.getHeight() * scale)) / 2;
			}

			// If faces were detected, the saved face position and radius become current before the
			// overlay is redrawn.
			if (detectedFaceCount > 0) {
				faceX = savedX;
				faceY = savedY;
				faceRadius = savedRadius;
			}

			faceOverlay.invalidate();

            waitControls.setVisibility(View.GONE);
            shareControls.setVisibility(View.VISIBLE);
            // Shown only if an interstitial has already loaded.
            showAdmobInterstitial();
		} else {
			camera.startPreview();
			showToast(this, getResources().getString(R.string.error_not_enough_memory), Toast.LENGTH_LONG);
			showCameraControls();
		}
	}

	/**
	 * The size comes from savedEyeDistance times focusScale when that is nonzero, otherwise from a
	 * fifth of the shorter bounds side; 500x800 bounds give 100. The rectangle centers on the
	 * bounds' middle unless both touched coordinates are 0 or more, in which case the touch point
	 * is scaled by focusScale.
	 */
	public void positionFace(FocusRectOverlay faceFocus, Rect bounds, float focusScale, float focusOffsetX, float focusOffsetY) {
		faceFocus.initPaints();
		
		if (savedEyeDistance != 0.0f) {
			faceRadius = (savedEyeDistance * focusScale);
		} else {
			if (bounds.width() < bounds.height()) {
				faceRadius = bounds.width() / 5.0f;
			} else {
				faceRadius = bounds.height() / 5.0f;
			}
		}

		// Integer division happens before the float assignment, so a 501-wide bounds gives 250.
		centerX = bounds.width() / 2;
		centerY = bounds.height() / 2;

		if (touchedFaceX < 0 || touchedFaceY < 0) {
			//Set the size of the rectangle
			faceFocus.setSize((int) faceRadius);
			//Set the position of the rectangle
			faceFocus.centerOn((int) centerX, (int) centerY);
		} else {
			faceFocus.setSize((int) (faceRadius));
			faceFocus.centerOn((int) ((touchedFaceX) * focusScale), (int) ((touchedFaceY) * focusScale));
		}

		// Runs last so it works on the final size and position.
		faceFocus.keepInside(bounds);
	}

	/**
	 * Maps the detected point into view space as x * focusScale + focusOffsetX; detectedX 100 with
	 * scale 2 and offset 30 gives 230. faceRadius is multiplied by focusScale on each call, so the
	 * stored value carries the previous scaling.
	 */
	public void updateFaceSmooth(FocusRectOverlay faceFocus, Rect bounds, float focusScale, float focusOffsetX, float focusOffsetY, boolean animate) {
		faceFocus.initPaints();

		faceX = detectedX;
		faceY = detectedY;

		faceRadius = faceRadius * focusScale;

		centerX = ((faceX * focusScale) + focusOffsetX);
		centerY = ((faceY * focusScale) + focusOffsetY);

		// Each animated call averages with the last smoothed value: smoothX 200 and centerX 230
		// give 215, which is stored for the next call. Starting from 0, the first animated call
		// lands halfway to the target, so 230 becomes 115.
		if (animate) {
			faceRadius = (smoothRadius * 1.0f + faceRadius) / 2;
			centerX = (smoothX * 1.0f + centerX) / 2;
			centerY = ((smoothY * 1.0f + centerY) / 2);
			
			smoothRadius = faceRadius;
			smoothX = centerX;
			smoothY = centerY;
		}

		//Set the size of the rectangle
		faceFocus.setSize((int) faceRadius);
		//Set the position of the rectangle
		faceFocus.centerOn((int) centerX, (int) centerY);

		faceFocus.keepInside(bounds);
	}

	/**
	 * Tests whether the first rectangle's center lies within the second rectangle. The tolerance
	 * is a tenth of the second width, so 200 gives 20. A strict hit sets insideFace. After that, a
	 * center up to the margin outside still counts, and a miss beyond it clears the flag. The flag
	 * is shared across all calls, whichever rectangles are passed.
	 */
	public boolean isInsideFace(FocusRectOverlay firstFaceRect, FocusRectOverlay secondFaceRect) {
		boolean isInside = false;
		faceMargin = (int) (secondFaceRect.width / 10.0f);
		
		if ((firstFaceRect.getCenterX() >= secondFaceRect.left)
				&& (firstFaceRect.getCenterY() >= secondFaceRect.top)
				&& (firstFaceRect.getCenterX() <= (secondFaceRect.left + secondFaceRect.width))
				&& (firstFaceRect.getCenterY() <= (secondFaceRect.top + secondFaceRect.height))) {
			insideFace = true;
			isInside = true;
		} else {
			if (insideFace
					&& (firstFaceRect.getCenterX() >= (secondFaceRect.left - faceMargin))
					&& (firstFaceRect.getCenterY() >= (secondFaceRect.top - faceMargin))
					&& (firstFaceRect.getCenterX() <= (secondFaceRect.left + secondFaceRect.width + faceMargin))
					&& (firstFaceRect.getCenterY() <= (secondFaceRect.top + secondFaceRect.height + faceMargin))) {
				isInside = true;
			} else {
				insideFace = false;
				isInside = false;
			}
		}
		return isInside;
	}
	
	/**
	 * Euclidean distance between the two centers; centers (0,0) and (3,4) give 5.
	 */
	public double distanceBetween(FocusRectOverlay x, FocusRectOverlay y) {
		return Math.sqrt(Math.pow(((x.getCenterX()) - y.getCenterX()), 2) + Math.pow((x.getCenterY() - y.getCenterY()), 2));
	}

	/**
	 * The path is relative to the external storage root. Any existing path counts as success;
	 * otherwise the result of mkdirs is returned.
	 */
	private static boolean ensureDirectory(String directory) {
	    File file = new File(Environment.getExternalStorageDirectory(), directory);
	    if (!file.exists()) {
	        return file.mkdirs();
	    }
	    return true;
	}

	//Angle in degrees of the line from the first rectangle's center to the second's
	public float angleBetween(FocusRectOverlay faceFocus, FocusRectOverlay target) {
		float angle = 0;
		float oy = target.getCenterY() - faceFocus.getCenterY();
		float ox = target.getCenterX() - faceFocus.getCenterX();

		if (ox != 0) {
			angle = (float) Math.toDegrees(Math.atan(Math.abs(oy) / Math.abs(ox)));
		} else {
			angle = 90;
		}

		if ((ox == Math.abs(ox)) && (oy == Math.abs(oy))) {
			return angle;
		} else if ((ox != Math.abs(ox)) && (oy == Math.abs(oy))) {
			return 180 - angle;
		} else if ((ox != Math.abs(ox)) && (oy != Math.abs(oy))) {
			return angle + 180;
		} else if ((ox == Math.abs(ox)) && (oy != Math.abs(oy))) {
			return 360 - angle;
		}

		return -1;
	}
    /**
     * Only the three flash constants change the icon; any other value leaves it as it is.
     */
    public void updateFlashIcon(String mode) {
        if (mode == Camera.Parameters.FLASH_MODE_AUTO) flashButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_flash_auto));
        else if (mode == Camera.Parameters.FLASH_MODE_ON) flashButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_flash_on));
        else if (mode == Camera.Parameters.FLASH_MODE_OFF) flashButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_flash_off));
    }
	
	/**
	 * Each slot has its own client and connection, so two paths can be scanned at once.
	 */
	private MediaScannerConnection.MediaScannerConnectionClient scanClientA = new MediaScanClient(this);
    private MediaScannerConnection.MediaScannerConnectionClient scanClientB = new SecondaryMediaScanClient(this);
    public MediaScannerConnection scannerA;
    public MediaScannerConnection scannerB;
    
	public String scanPathA;
	public String scanPathB;

	/**
	 * The path is stored before connecting, and an existing connection in this slot is
	 * disconnected first, so each slot holds one connection at a time.
	 */
	public void scanPathA(String path) {
		scanPathA = path;
		
		if (scannerA != null) {
            scannerA.disconnect();
        }
		
		scannerA = new MediaScannerConnection(MainActivity.this, scanClientA);
        scannerA.connect();
	}

    /**
     * Updates the icon and the three timing fields together; other speeds only record detectSpeed.
     */
    void applyDetectSpeed(int speed) {
        detectSpeed = speed;
        switch (speed) {
            case 1:
                fastDetectButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_detect_normal));
                detectWindow = initialDelay;
                detectTimeout = maxDetectDelay;
                detectRange = initialDelay;
                break;
            case 2:
                fastDetectButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_detect_fast));
                detectWindow = shortDelay;
                detectTimeout = minDetectDelay;
                detectRange = retryDelay;
                break;
            default:
                break;
        }
    }

	public void scanPathB(String path) {
		scanPathB = path;
		
		if (scannerB != null) {
            scannerB.disconnect();
        }
		
		scannerB = new MediaScannerConnection(MainActivity.this, scanClientB);
        scannerB.connect();
	}
	
	/**
	 * Ignores the request and result codes: returning from any started activity, such as the share
	 * chooser opened with code 1, restores the camera controls and asks for a preview refresh.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		showCameraControls();
		needsPreviewRefresh = true;
	}

    /**
     * Every control routes to the single ControlClickListener instance.
     */
    public void attachClickListeners() {
        fastDetectButton.setOnClickListener(buttonListener);
        infoButton.setOnClickListener(buttonListener);
        downloadProButton.setOnClickListener(buttonListener);
        downloadPro2Button.setOnClickListener(buttonListener);
        helpButton.setOnClickListener(buttonListener);
        camOrEditButton.setOnClickListener(buttonListener);
        cameraSwitchButton.setOnClickListener(buttonListener);
        resolutionButton.setOnClickListener(buttonListener);
        flashButton.setOnClickListener(buttonListener);
        flashOffButton.setOnClickListener(buttonListener);
        flashAutoButton.setOnClickListener(buttonListener);
        flashOnButton.setOnClickListener(buttonListener);
        cancelButton.setOnClickListener(buttonListener);
        acceptButton.setOnClickListener(buttonListener);
        shareButton.setOnClickListener(buttonListener);
        printButton.setOnClickListener(buttonListener);
    }

    /**
     * The null checks let this run even when a button was never looked up.
     */
    public void detachClickListeners() {
        if (fastDetectButton != null) fastDetectButton.setOnClickListener(null);
        if (infoButton != null) infoButton.setOnClickListener(null);
        if (downloadProButton != null) downloadProButton.setOnClickListener(null);
        if (downloadPro2Button != null) downloadPro2Button.setOnClickListener(null);
        if (helpButton != null) helpButton.setOnClickListener(null);
        if (camOrEditButton != null) camOrEditButton.setOnClickListener(null);
        if (cameraSwitchButton != null) cameraSwitchButton.setOnClickListener(null);
        if (resolutionButton != null) resolutionButton.setOnClickListener(null);
        if (flashButton != null) flashButton.setOnClickListener(null);
        if (flashOffButton != null) flashOffButton.setOnClickListener(null);
        if (flashAutoButton != null) flashAutoButton.setOnClickListener(null);
        if (flashOnButton != null) flashOnButton.setOnClickListener(null);
        if (cancelButton != null) cancelButton.setOnClickListener(null);
        if (acceptButton != null) acceptButton.setOnClickListener(null);
        if (shareButton != null) shareButton.setOnClickListener(null);
        if (printButton != null) printButton.setOnClickListener(null);
    }
	
	/**
	 * Taps are cut off and the orientation locked before the capture starts, and takePicture runs
	 * last, after the UI has switched to the wait controls. When started with
	 * ACTION_IMAGE_CAPTURE, the share and print buttons stay hidden.
	 */
	@SuppressLint("WrongConstant")
	public void takePhoto() {
        detachClickListeners();
		OrientationUtils.lockCurrentOrientation(this);
		
		facePointLayout.setVisibility(RelativeLayout.GONE);
		flashButton.setSelected(false);
		resolutionButton.setSelected(false);
	    flashControls.setVisibility(LinearLayout.GONE);
	    resolutionControls.setVisibility(LinearLayout.GONE);
		mainControls.setVisibility(LinearLayout.GONE);
        secondaryControlsFirst.setVisibility(LinearLayout.GONE);
        secondaryControlsSecond.setVisibility(LinearLayout.GONE);
        waitControls.setVisibility(LinearLayout.VISIBLE);
        shareControls.setVisibility(LinearLayout.GONE);
        cameraIcon.setVisibility(ImageView.GONE);
        shareButton.setVisibility(Button.GONE);
        if (launchIntent != null) {
            if (launchIntent.getAction() != null) {
                if (launchIntent.getAction().equals(MediaStore.ACTION_IMAGE_CAPTURE)) {
                    shareButton.setVisibility(Button.GONE);
                    printButton.setVisibility(Button.GONE);
                }
            }
        }
		camera.takePicture(shutterCallback, null, pictureCallback);
	}
	
	/**
	 * Undoes takePhoto's hiding and unlocks the orientation; the flash and resolution panels and
	 * the face prompt are left as they are.
	 */
	@SuppressLint("WrongConstant")
	public void showCameraControls() {
		mainControls.setVisibility(LinearLayout.VISIBLE);
        secondaryControlsFirst.setVisibility(LinearLayout.VISIBLE);
        secondaryControlsSecond.setVisibility(LinearLayout.VISIBLE);
        waitControls.setVisibility(LinearLayout.GONE);
        shareControls.setVisibility(LinearLayout.GONE);

        cameraIcon.setVisibility(ImageView.VISIBLE);
		OrientationUtils.unlockOrientation(MainActivity.this);
	}

    private View.OnClickListener buttonListener = new ControlClickListener(this);

	/**
	 * outputFile must be set before this runs. The bitmap is recycled to free its pixels at once.
	 * A failed preview restart is reported and logged, and the listeners and layout are still
	 * restored.
	 */
	public void retakePhoto() {
        detachClickListeners();
		outputFile.delete();
        if (capturedBitmap != null) capturedBitmap.recycle();
        capturedBitmap = null;
        showCameraControls();
		detectedFaceCount = 0;
		foundFaceCount = 0;

        try {
            camera.setPreviewCallback(previewSurface);
            camera.startPreview();
        } catch (Throwable exception) {
            AnalyticsHelper.sendException(Thread.currentThread().getName(), exception, "exceptPoint2", getApplication());
            Log.d("BackCameraSelfieTag", "Error setting camera preview: " + exception.getMessage());
        }

        attachClickListeners();
		needsPreviewRefresh = true;
		layoutPreview(previewWidth, previewHeight, displayOrientation, false);
	}
	
	/**
	 * Each default is the field's current value, so a missing key keeps the built-in value.
	 */
	private void loadPreferences() {
		SharedPreferences appPrefs = getSharedPreferences(getResources().getString(R.string.prefsname), Context.MODE_PRIVATE);
	    cameraFacing = appPrefs.getInt("set_camera_front_back", cameraFacing);
	    flashMode = appPrefs.getString("set_camera_flash", flashMode);
	    resolutionX = appPrefs.getInt("resolution_cam_x", resolutionX);
	    resolutionY = appPrefs.getInt("resolution_cam_y", resolutionY);
	    helpShowCount = appPrefs.getInt("set_qhelp_show", helpShowCount);
		startCount = appPrefs.getInt("set_app_startednum", startCount);
		showEvaluation = appPrefs.getBoolean("set_app_showeval", showEvaluation);
		musicVolume = appPrefs.getInt("set_stream_volume_music", musicVolume);
		systemVolume = appPrefs.getInt("set_stream_volume_system", systemVolume);
		detectSpeed = appPrefs.getInt("set_face_detect_speed", detectSpeed);
	}
	
	/**
	 * Writes the same ten keys loadPreferences reads; commit writes synchronously.
	 */
	public void savePreferences() {
		SharedPreferences appPrefs = getSharedPreferences(getResources().getString(R.string.prefsname), Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = appPrefs.edit();
		prefsEditor.putInt("set_camera_front_back", cameraFacing);
		prefsEditor.putString("set_camera_flash", flashMode);
		prefsEditor.putInt("resolution_cam_x", resolutionX);
		prefsEditor.putInt("resolution_cam_y", resolutionY);
		prefsEditor.putInt("set_qhelp_show", helpShowCount);
		prefsEditor.putInt("set_app_startednum", startCount);
		prefsEditor.putBoolean("set_app_showeval", showEvaluation);
		prefsEditor.putInt("set_stream_volume_music", musicVolume);
		prefsEditor.putInt("set_stream_volume_system", systemVolume);
		prefsEditor.putInt("set_face_detect_speed", detectSpeed);
		prefsEditor.commit();
	}
	
	/**
	 * The preview callback is cleared before stopping and releasing, and the field is nulled so a
	 * second call does nothing.
	 */
	private void releaseCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * True if either a back or a front camera feature is reported.
	 */
	private boolean hasCamera() {
		boolean result = false;
		
		PackageManager packageManager = getPackageManager();
		if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			result = true;
		}
		
		if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Opens the first front-facing camera that succeeds. A RuntimeException from open is reported
	 * and the search moves on to the next front camera. cameraId changes only on success, and a
	 * toast explains a null result.
	 */
	private Camera openFrontCamera() {
		Camera cam = null;
		CameraInfo cameraInfo = new CameraInfo();
		int cameraCount = Camera.getNumberOfCameras();
		
		if (cameraCount > 0) {
			for (int camIndex = 0; camIndex < cameraCount; camIndex++) {
				Camera.getCameraInfo(camIndex, cameraInfo);
				if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
					try {
						cam = Camera.open(camIndex);
						cameraId = camIndex;
						break;
					} catch (RuntimeException exception) {
					    AnalyticsHelper.sendException(Thread.currentThread().getName(), exception, "exceptPoint8", getApplication());
					}
				}
			}
			if (cam == null) {
				showToast(this, getResources().getString(R.string.error_no_front_facing_camera_detected), Toast.LENGTH_LONG);
			}
		} else {
			showToast(this, getResources().getString(R.string.error_no_camera_detected), Toast.LENGTH_LONG);
		}
		
		return cam;
	}

	/**
	 * Same search as openFrontCamera, for back-facing cameras.
	 */
	private Camera openBackCamera() {
		Camera cam = null;
		CameraInfo cameraInfo = new CameraInfo();
		int cameraCount = Camera.getNumberOfCameras();
		
		if (cameraCount > 0) {
			for (int camIndex = 0; camIndex < cameraCount; camIndex++) {
				Camera.getCameraInfo(camIndex, cameraInfo);
				if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
					try {
						cam = Camera.open(camIndex);
						cameraId = camIndex;
						break;
					} catch (RuntimeException exception) {
                        AnalyticsHelper.sendException(Thread.currentThread().getName(), exception, "exceptPoint9", getApplication());
					}
				}
			}
			if (cam == null) {
				showToast(this, getResources().getString(R.string.error_no_back_facing_camera_detected), Toast.LENGTH_LONG);
			}
		} else {
			showToast(this, getResources().getString(R.string.error_no_camera_detected), Toast.LENGTH_LONG);
		}
		
		return cam;
	}

	/**
	 * Only builds the path: prefix, current milliseconds and ".jpg" under picturesDir. It returns
	 * null when the directory can't be created, and the timestamp is also kept in timestampText.
	 */
	public static File createOutputFile() {
		File outputFile = null;
		
		if (ensureDirectory(picturesDir)) {
			timestampText = "" + System.currentTimeMillis();
			outputFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + picturesDir + "/", fileNamePrefix + timestampText + ".jpg");
		}
		
		return outputFile;
	}

	/**
	 * Standard rotation for setDisplayOrientation. A front camera is mirrored: orientation 270 at
	 * rotation 0 gives (360 - 270) % 360 = 90. A back camera at orientation 90 and rotation 90
	 * gives (90 - 90 + 360) % 360 = 0.
	 */
	public int displayOrientation(Activity activity, int cameraId) {
		int degrees = 0;
		CameraInfo info = new CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}
		
		if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
			return (360 - (info.orientation + degrees) % 360) % 360;
		} else {
			return (info.orientation - degrees + 360) % 360;
		}
	}

	/**
	 * The back (2) and front (1) branches differ only in one boolean passed to rotateBitmap; any
	 * other facing value returns null.
	 */
	public Bitmap loadScaledBitmap(Context context, Uri photoUri) {
		if (cameraFacing == 2) {
			return ImageUtils.rotateBitmap(
					ImageUtils.loadPortraitBitmap(memoryClassMb, photoUri, context, pictureSize, Bitmap.Config.ARGB_8888),
					displayOrientation, false, true);
		} else if (cameraFacing == 1) {
			return ImageUtils.rotateBitmap(
					ImageUtils.loadPortraitBitmap(memoryClassMb, photoUri, context, pictureSize, Bitmap.Config.ARGB_8888),
					displayOrientation, true, true);
		} else {
			return null;
		}
	}

	/**
	 * The signature and subject default to resource strings and are overridden by the default
	 * SharedPreferences. Request code 1 makes onActivityResult restore the controls afterward.
	 */
	public void shareFile(File photoFile) {
        String shareSignature = getResources().getString(R.string.preferences_signature_default_value);
        String shareSubject = getResources().getString(R.string.preferences_subject_default_value);
        shareSignature = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("APP_PREFERENCES_SIGNATURE", shareSignature);
        shareSubject = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("APP_PREFERENCES_SUBJECT", shareSubject);
		Uri photoUri = Uri.fromFile(photoFile);
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("image/jpg");
	    sharingIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
	    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareSignature);
	    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
	    startActivityForResult(Intent.createChooser(sharingIntent, getResources().getText(R.string.share_talk_via)), 1);
	}

	public boolean isExternalStorageMounted() {
	    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Uses the back-camera formula whatever way the camera faces; orientation 270 at rotation 90
	 * gives 180.
	 */
	public int cameraRotation(Activity activity, int cameraId) {
		int degrees = 0;
		CameraInfo info = new CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}
		
		return (info.orientation - degrees + 360) % 360;
	}

    /**
     * Integer division truncates, so 10.9 MB free reports 10, which fails onResume's check of less
     * than 10 only below 10 whole megabytes.
     */
    public long freeSpaceMb() {
        return (
                Environment.getExternalStorageDirectory().getFreeSpace()
                / 1024L
                / 1024L
            );
    }

    /**
     * With the share controls up, back retakes the photo. With another panel open, the flash and
     * resolution panels close and Main2Activity starts. With no panel open, the fourth or later
     * press resets startCount to 0 and, if showEvaluation is true, is swallowed. For example,
     * count 4 with evaluation on gives 0 and stays, then the next press leaves and sets the count
     * to 1.
     */
    @SuppressLint("WrongConstant")
	@Override
	public void onBackPressed() {
		if ((flashControls.getVisibility() != View.GONE) || (resolutionControls.getVisibility() != View.GONE) || (shareControls.getVisibility() != View.GONE) || waitControls.getVisibility() != View.GONE) {
			if (shareControls.getVisibility() != View.GONE) {
                retakePhoto();
            } else {
                flashControls.setVisibility(View.GONE);
                resolutionControls.setVisibility(View.GONE);
                flashButton.setSelected(false);
                resolutionButton.setSelected(false);
                Intent startScreenIntent = new Intent(MainActivity.this, Main2Activity.class);
                startActivity(startScreenIntent);
            }
		} else {
            if (startCount >= 4) {
                startCount = 0;
                if (showEvaluation) {
                    return;
                }
            }
			super.onBackPressed();
            startCount++;
		}
    }
	
    /**
     * requestWindowFeature must come before setContentView, which the platform requires. The ad is
     * created and loading before preferences are read. Memory class decides the preview and
     * picture sizes at the end.
     */
    @SuppressLint("WrongConstant")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

	    if (savedInstanceState != null) {
	        savedEyeDistance = savedInstanceState.getFloat("addEyedst");
	    }

	    
		// Remove title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Remove notification bar
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		memoryClassMb = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		setContentView(R.layout.activity_main);

        // loadAdmobAd reads the static field, so the assignment has to come first.
        mInterstitialAdMob = createAdmobFullAd();
        loadAdmobAd();

		loadPreferences();


        // Only analytics events depend on the extras and the action here; takePhoto reads the
        // intent again later.
        launchIntent = getIntent();
        if (launchIntent != null) {
            Bundle bundle = launchIntent.getExtras();
            if (bundle != null) {
                String launchFrom = bundle.getString("com.fueneco.from");
                if (launchFrom != null) AnalyticsHelper.sendEvent("intent_action", "lunch_only", "started_from_" + launchFrom, null, getApplication());
            }
            String action = launchIntent.getAction();
            if (action != null) {
                if (action.equals(MediaStore.ACTION_IMAGE_CAPTURE)) {
                    ComponentName callingApplication = getCallingActivity();
                    String callingApplicationName = "";
                    if (callingApplication != null) callingApplicationName = callingApplication.getPackageName();
                    AnalyticsHelper.sendEvent("intent_action", "image_capture", "started_from_" + callingApplicationName, null, getApplication());
                }
            }
        }
        FrameLayout controlLayout = (FrameLayout) findViewById(R.id.control_view);
		// Added to control_view before the lookups below, so ids inside control_panel are found
		// through the activity.
		controlPanelView = getLayoutInflater().inflate(R.layout.control_panel, null);

		controlLayout.addView(controlPanelView);

		picturesDir = getResources().getString(R.string.dirForPictures);
		fileNamePrefix = getResources().getString(R.string.fileNamePrefix);
		originalNamePrefix = getResources().getString(R.string.fileNamePrefixOriginal);
		
		albumButton = (ImageButton) findViewById(R.id.myalbum);
		albumButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent albumIntent = new Intent(MainActivity.this, MyCreationActivity.class);
				startActivity(albumIntent);
			}
		});
		
		mainControls = (LinearLayout) findViewById(R.id.lll1_main);
        secondaryControlsFirst = (LinearLayout) findViewById(R.id.lll1_main_secondary_first);
        secondaryControlsSecond = (LinearLayout) findViewById(R.id.lll1_main_secondary_second);
        fastDetectButton = (ImageButton) findViewById(R.id.btl1_fast_detect);
        infoButton = (ImageButton) findViewById(R.id.btl1_info);
        downloadProButton = (ImageButton) findViewById(R.id.btl1_download_pro);
        downloadPro2Button = (ImageButton) findViewById(R.id.btl1_download_pro2);
        helpButton = (ImageButton) findViewById(R.id.btl1_help);
        camOrEditButton = (ImageButton) findViewById(R.id.btl1_cam_or_edit);
        waitControls = (LinearLayout) findViewById(R.id.lll1_wait);
        shareControls = (LinearLayout) findViewById(R.id.lll1_share);
        cancelButton = (ImageButton) findViewById(R.id.btl1s_cancel);
        acceptButton = (ImageButton) findViewById(R.id.btl1s_accept);
        shareButton = (ImageButton) findViewById(R.id.btl1s_share);
        printButton = (ImageButton) findViewById(R.id.btl1s_print);
        // Printing is hidden on versions before KitKat.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) printButton.setVisibility(Button.GONE);
        cameraSwitchButton = (ImageButton) findViewById(R.id.btl1_camera_switch);
		resolutionButton = (Button) findViewById(R.id.btl1_camera_resolution);
		flashButton = (ImageButton) findViewById(R.id.btl1_camera_flash);
		flashControls = (LinearLayout) findViewById(R.id.lll3_flash);
		flashOffButton = (ImageButton) findViewById(R.id.btl3_flash_off);
		flashAutoButton = (ImageButton) findViewById(R.id.btl3_flash_auto);
		flashOnButton = (ImageButton) findViewById(R.id.btl3_flash_on);
		resolutionControls = (LinearLayout) findViewById(R.id.lll3_resolution);

		facePointLayout = (RelativeLayout) findViewById(R.id.rll1_point_face);
		facePointText = (TextView) findViewById(R.id.tv1_point_face);
		cameraIcon = (ImageView) findViewById(R.id.iv1_camera_icon);

        // A memory class of 16 gives a 320 preview request (320x240) and a 640 picture size; 24 or
        // more gives 800 and 1024.
        if (memoryClassMb >= 24) {
            previewSize = highPreviewSize;
            pictureSize = highPictureWidth;
        } else {
            previewSize = lowPreviewSize;
            pictureSize = lowPreviewWidth;
        }
		AnalyticsHelper.enableAutoActivityReports(this, getApplication());
	}

    /**
     * Reloading in onAdClosed prepares the next interstitial right after one is dismissed.
     */
    public InterstitialAd createAdmobFullAd() {
        InterstitialAd fullscreenAd = new InterstitialAd(this);
        fullscreenAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        fullscreenAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadAdmobAd();
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }
        });
        return fullscreenAd;
    }

    public void loadAdmobAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        MainActivity.mInterstitialAdMob.loadAd(adRequest);
    }

    public static void showAdmobInterstitial() {
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) mInterstitialAdMob.show();
    }

	@Override
	protected void onDestroy() {
		// Preferences are saved here as well as in onStop.
		savePreferences();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// The camera is released before the views are removed. The current volumes are kept in
		// musicVolume and systemVolume for next time, and the volumes from resume time are put
		// back.
		releaseCamera();
        detachClickListeners();
		FrameLayout previewLayout = (FrameLayout) findViewById(R.id.camera_view);
		previewLayout.removeAllViews();

		if (volumeManager != null) {
			musicVolume = volumeManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			systemVolume = volumeManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
			volumeManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedMusicVolume);
			volumeManager.setStreamVolume(AudioManager.STREAM_SYSTEM, savedSystemVolume);
			volumeManager.releasePool();
		}
		super.onPause();
	}

    @SuppressLint({"NewApi", "WrongConstant"})
	@Override
	protected void onResume() {
		super.onResume();

		// Without the advanced flag the fast-detect button is hidden and speed 1 is forced; both
		// download buttons are hidden in every case.
		if (getResources().getString(R.string.enable_advancedfeatures).equals("true")) {
            fastDetectButton.setVisibility(ImageButton.VISIBLE);
            downloadProButton.setVisibility(Button.GONE);
            downloadPro2Button.setVisibility(Button.GONE);
            applyDetectSpeed(detectSpeed);
        } else {
            fastDetectButton.setVisibility(Button.GONE);
            downloadProButton.setVisibility(Button.GONE);
            downloadPro2Button.setVisibility(Button.GONE);
            applyDetectSpeed(1);
        }

        if (!isExternalStorageMounted() || freeSpaceMb() < 10) {
            showToast(this, getResources().getString(R.string.external_storage_error), Toast.LENGTH_LONG);
            finish();
        }

		if (hasCamera() == false) {
			showToast(this, getResources().getString(R.string.error_no_camera_detected), Toast.LENGTH_LONG);
			finish();
			return;
		}

        // If the preferred side fails, the other side is tried and cameraFacing flips to match, so
        // the fallback is what gets saved; if both fail, camera stays null and the activity
        // finishes below.
        if (cameraFacing == 2) {
			camera = openBackCamera();
			if (camera == null) {
				camera = openFrontCamera();
				cameraFacing = 1;
			}
        } else if (cameraFacing == 1) {
			camera = openFrontCamera();
			if (camera == null) {
				camera = openBackCamera();
				cameraFacing = 2;
			}
        }

		if (camera != null) {
            // enableShutterSound exists from API 17 and only has effect when the camera reports it
            // can disable the sound.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                CameraInfo cameraInfo = new CameraInfo();
                Camera.getCameraInfo(cameraId, cameraInfo);
                if (cameraInfo.canDisableShutterSound) {
                    camera.enableShutterSound(true);
                }
            }

			displayOrientation = displayOrientation(this, cameraId);
			
			cameraParams = camera.getParameters();

			cameraParams.setPreviewFormat(ImageFormat.NV21);
			cameraParams.setPictureFormat(ImageFormat.JPEG);
			cameraParams.setJpegQuality(90);
			
			cameraConfig = new CameraSettings(cameraParams);
			// Asks for a preview at least previewSize wide with 3:4 height, for example 800x600.
			cameraConfig.setPreviewSizeAtLeast(previewSize, Math.round(previewSize * 0.75f), 0);
			List<Camera.Size> supportedPictureSizes = cameraConfig.getSupportedPictureSizes();
			// A saved size is used only when it is nonzero and among the supported sizes;
			// Camera.Size equality compares width and height. The button shows the width and
			// height on two lines.
			if (supportedPictureSizes.contains(camera.new Size(resolutionX, resolutionY)) && resolutionX != 0 && resolutionY != 0) {
				cameraParams.setPictureSize(resolutionX, resolutionY);
				resolutionButton.setText(resolutionX + "x\n" + resolutionY);
			} else {
				cameraParams.setPictureSize(supportedPictureSizes.get(0).width, supportedPictureSizes.get(0).height);
				resolutionButton.setText(supportedPictureSizes.get(0).width + "x\n" + supportedPictureSizes.get(0).height);
			}
			// Rebuilt on each resume; clearing first avoids duplicate buttons. setOnClickListener
			// makes each button clickable again after setClickable(false).
			resolutionControls.removeAllViews();
			for (Camera.Size size : supportedPictureSizes) {
				Button sizeButton = (Button) getLayoutInflater().inflate(R.layout.selector_mybutton_style, resolutionControls, false);
				sizeButton.setClickable(false);
				sizeButton.setPadding(ImageUtils.dpToPx(3, this), ImageUtils.dpToPx(10, this), ImageUtils.dpToPx(3, this), ImageUtils.dpToPx(10, this));
				sizeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
				sizeButton.setTypeface(null, Typeface.BOLD);
				sizeButton.setGravity(Gravity.CENTER);
				sizeButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				sizeButton.setText(size.width+"x"+size.height);
				resolutionControls.addView(sizeButton);
				sizeButton.setOnClickListener(new PictureSizeClickListener(this, size));
			}
			// The saved mode is tried first, then on, then off, and the returned mode picks the
			// icon; without flash the button is hidden.
			if (cameraConfig.hasFlash()) {
				updateFlashIcon(cameraConfig.setFirstSupportedFlashMode(flashMode,
						Camera.Parameters.FLASH_MODE_ON,
						Camera.Parameters.FLASH_MODE_OFF));
                flashButton.setVisibility(ImageButton.VISIBLE);
			} else {
                flashButton.setVisibility(ImageButton.GONE);
            }
			// The supported list can be null, hence the check; continuous-picture focus is set
			// only when offered.
			List<String> focusModes = cameraParams.getSupportedFocusModes();
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			}
			camera.setParameters(cameraParams);
			camera.setDisplayOrientation(displayOrientation);
			// The preview size is read back from the camera after setParameters, so the layout and
			// the RGB_565 preview bitmap use the size in effect.
			previewWidth = camera.getParameters().getPreviewSize().width;
			previewHeight = camera.getParameters().getPreviewSize().height;
			// While the share controls are shown, the captured photo's layout is kept.
			if (shareControls.getVisibility() != View.VISIBLE) layoutPreview(previewWidth, previewHeight, displayOrientation, true);

			previewBitmap = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.RGB_565);
			// If the screen was paused mid-capture with the wait controls up, the normal controls
			// come back.
			if (waitControls.getVisibility() == View.VISIBLE) {
				showCameraControls();
				needsPreviewRefresh = true;
			}
			previewSurface = new CameraPreview(this, this);

			previewHolder = previewSurface.getHolder();
			previewHolder.addCallback(previewSurface);
			// setType is deprecated and ignored on newer platforms.
			previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			
			try {
                faceOverlay = new FaceOverlayView(this, this);
            } catch (Throwable exception) {
                AnalyticsHelper.sendException(Thread.currentThread().getName(), exception, "exceptPoint7", getApplication());
            }
			
			FrameLayout cameraView = (FrameLayout) findViewById(R.id.camera_view);

            // The overlay is added after the preview, so the FrameLayout draws it on top.
            cameraView.addView(previewSurface);
            cameraView.addView(faceOverlay);

            //Setup Volume Manager
            volumeManager = new SoundManager(this);
            volumeManager.loadAllSounds();

            // These pre-existing volumes are what onPause restores; the screen then applies its
            // own saved or maximum volumes.
            savedMusicVolume = volumeManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            savedSystemVolume = volumeManager.getStreamVolume(AudioManager.STREAM_SYSTEM);

            if (musicVolume == -10) {
                musicVolume = volumeManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            }
            volumeManager.setStreamVolume(AudioManager.STREAM_MUSIC, musicVolume);
            if (systemVolume == -10) {
                systemVolume = volumeManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
            }
            volumeManager.setStreamVolume(AudioManager.STREAM_SYSTEM, systemVolume);
            if (cameraFacing == 2) {
                facePointText.setText(getResources().getString(R.string.point_camera_back));
            } else {
                facePointText.setText(getResources().getString(R.string.point_camera_front));
            }
            // Listeners go on only after every view is ready; with no camera the activity finishes
            // instead.
            attachClickListeners();
        } else {
            finish();
        }
	}

	@Override
	protected void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		// Uses the same key onCreate reads back.
		state.putFloat("addEyedst", savedEyeDistance);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsHelper.reportActivityStart(this);
        if (getResources().getString(R.string.enable_euconsent).equals("true")){
        }
	}

	/**
	 * Open dialogs are dismissed and the camera views cleared; onResume re-adds fresh ones.
	 * Preferences are saved before the superclass call.
	 */
	@Override
	protected void onStop() {
		AnalyticsHelper.reportActivityStart(this);
		if (infoDialog != null) infoDialog.dismiss();
        if (consentDialog != null) consentDialog.dismiss();
		FrameLayout cameraView = (FrameLayout) findViewById(R.id.camera_view);
        cameraView.removeAllViews();
		savePreferences();
		super.onStop();
	}
	
}
