package independenceday.voicecamera;

import android.hardware.Camera;

import java.util.List;

/**
 * Wraps one Camera.Parameters object; changes only take effect once the caller passes
 * getParameters() back to Camera.setParameters.
 */
public class CameraSettings {
    Camera.Parameters parameters;

    public CameraSettings(Camera.Parameters parameters) {
        setParameters(parameters);
    }

    public Camera.Parameters getParameters() {
        return parameters;
    }

    /**
     * Tries the modes in the given order and keeps the first the camera supports; if none match,
     * the current mode is left unchanged and returned.
     */
    public String setFirstSupportedFlashMode(String... items) {
        // wählt den modus für die flash birne
        for (String item : items) {
            if (isFlashModeSupported(item)) {
                parameters.setFlashMode(item);
                return item;
            }
        }
        return parameters.getFlashMode();
    }

    /**
     * Ratio is compared width/height against the camera's landscape sizes, so at 90 or 270 degrees
     * the wanted ratio is flipped first.
     */
    public void setClosestPreviewSize(int w, int h, int orientation) {
        // wählt die preview size für die dimension der vorschau

        //gewollte vorschaugröße
        int image_area = w * h;
        float image_ratio = 0.0f;
        if (orientation == 0 || orientation == 180) {
            image_ratio = (float) w / h;
        } else {
            image_ratio = (float) h / w;
        }

        // An empty list makes list.get(0) throw; the first size is only a starting point for the
        // search.
        List<Camera.Size> list = parameters.getSupportedPreviewSizes();

        //erster cam eintrag als standard wert
        int best_w = list.get(0).width;
        int best_h = list.get(0).height;

        // alle kamera werte in list
        for (Camera.Size size : list) {
            //nimmt den besten wert im ratio und umfang
            float ratio = (float) size.width / size.height;
            float best_ratio = (float) best_w / best_h;
            // A size must match the ratio at least as well as the current best, and then come at
            // least as close in area, to replace it; ties go to the later entry.
            if (Math.abs(ratio - image_ratio) > Math.abs(best_ratio - image_ratio)) continue;
            if (Math.abs(size.width * size.height - image_area) > Math.abs(best_w * best_h - image_area)) continue;
            best_w = size.width;
            best_h = size.height;
        }
        parameters.setPreviewSize(best_w, best_h);
    }


    public void setParameters(Camera.Parameters parameters) {
        this.parameters = parameters;
    }

    /**
     * Throws NullPointerException on cameras with no flash, because getSupportedFlashModes returns
     * null there; check hasFlash() first.
     */
    public boolean isFlashModeSupported(String item) {
        // überpüft, ob der flash modus supported ist
        for (String available_item : parameters.getSupportedFlashModes()) {
            if (available_item.equals(item)) return true;
        }
        return false;
    }

    public void setPreviewSizeAtLeast(int w, int h, int orientation) {
        // wählt die preview size wenns größer ist

        // bild und vorschau größen angaben um dimension zu finden
        int image_area = w * h;
        float image_ratio = 0.0f;
        if (orientation == 0 || orientation == 180) {
            image_ratio = (float) w / h;
        } else {
            image_ratio = (float) h / w;
        }

        List<Camera.Size> list = parameters.getSupportedPreviewSizes();

        int best_w = list.get(0).width;
        int best_h = list.get(0).height;

        // wählt die besten vorschau angaben
        for (Camera.Size size : list) {
            float ratio = (float) size.width / size.height;
            float best_ratio = (float) best_w / best_h;
            if (Math.abs(ratio - image_ratio) > Math.abs(best_ratio - image_ratio)) continue;
            if (Math.abs(size.width * size.height - image_area) > Math.abs(best_w * best_h - image_area))
                continue;
            // Only sizes at least w by h in both dimensions can win, but the ratio and area
            // filters still compare against the first entry even when that entry is too small.
            if (size.width >= w && size.height >= h) {
                best_w = size.width;
                best_h = size.height;
            }
        }
        // wenn die vorschau bild maße höher sind als die vom telefon
        // setzt die kamera auf die maßen der vorschau
        if (best_w >= w && best_h >= h) {
            parameters.setPreviewSize(best_w, best_h);
        } else {
            setClosestPreviewSize(w, h, orientation);
        }
    }

    public boolean hasFlash() {
        // fragt ob die flash birne supported wird
        return parameters.getSupportedFlashModes() != null;
    }

    public List getSupportedPictureSizes() {
        return parameters.getSupportedPictureSizes();
    }
}
