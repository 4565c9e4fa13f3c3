/*
 * Fills the album screen once, in onCreate, and keeps nothing afterwards. It lists the pictures
 * folder on external storage and keeps only files with the app's name prefix and a .jpg ending.
 * Each kept file is decoded downscaled, turned upright by its EXIF orientation flag and appended
 * to a vertical list as a full-width image.
 */
package independenceday.voicecamera;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

/**
 * The album: the photos the camera saved, newest first, each decoded downscaled.
 */
public class MyCreationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);

        LinearLayout creationList = (LinearLayout) findViewById(R.id.creation_list);
        // Read once and then handed to every decode below.
        int memoryClass = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        String prefix = getResources().getString(R.string.fileNamePrefix);
        File[] photos = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.dirForPictures)).listFiles();
        // listFiles gives null when the folder is missing or cannot be read, and the screen then
        // stays empty.
        if (photos == null) return;

        // Names end in the capture time in milliseconds, so the reverse name order is newest first.
        Arrays.sort(photos, Collections.reverseOrder());
        for (File photo : photos) {
            // Any other file in the folder is skipped, such as the other.jpg that the album test
            // places there.
            if (!photo.getName().startsWith(prefix) || !photo.getName().endsWith(".jpg")) continue;
            Bitmap bitmap = ImageUtils.loadPortraitBitmap(memoryClass, Uri.fromFile(photo), this, 640, Bitmap.Config.RGB_565);
            // A file that fails to decode is skipped, so no empty view is added for it.
            if (bitmap == null) continue;
            // The camera writes how the photo is turned as an EXIF flag; a normal flag or none leaves it as it is.
            try {
                switch (new ExifInterface(photo.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                    case ExifInterface.ORIENTATION_ROTATE_90: bitmap = ImageUtils.rotateBitmap(bitmap, 90, false, true); break;
                    case ExifInterface.ORIENTATION_ROTATE_180: bitmap = ImageUtils.rotateBitmap(bitmap, 180, false, true); break;
                    case ExifInterface.ORIENTATION_ROTATE_270: bitmap = ImageUtils.rotateBitmap(bitmap, 270, false, true); break;
                }
            } catch (IOException e) {
                // If the EXIF block cannot be read, the bitmap is kept as decoded, so the photo is
                // still shown but may not be upright.
                e.printStackTrace();
            }
            ImageView photoView = new ImageView(this);
            photoView.setAdjustViewBounds(true);
            photoView.setImageBitmap(bitmap);
            // Match-parent width, wrap-content height and adjustViewBounds together let each image
            // fill the list's width at its own ratio.
            creationList.addView(photoView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
