/*
 * Static bitmap helpers with no shared state. loadScaledBitmap reads an image's bounds, works out
 * a fitted size, decodes with a sub-sampling factor from calculateSampleSize and then resizes to
 * the fitted size; loadPortraitBitmap feeds it a 4:3 box. grayFrameToBitmap turns the luminance
 * bytes of a camera frame into a small gray bitmap by nearest-neighbour sampling, and rotateBitmap
 * turns or mirrors a bitmap with a Matrix.
 */
package independenceday.voicecamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.util.TypedValue;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helper tools for image processing and output.
 * Includes scaling using sub-sampling and rotation.
 */
public class ImageUtils {
  /**
   * The float from applyDimension is cast to int, so fractional pixels are dropped, e.g. 2.6
   * becomes 2.
   */
  public static int dpToPx(final int dp, final Context context) {
    return((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
  }

  /**
   * For 4000x3000 at 800x600 both ratios are 5 and 600*800*4 = 1,920,000 fits the 3,500,000 limit
   * used above MemoryClass 16; with the 1,000,000 limit the loop climbs to 7, where 428*571*4 =
   * 977,552.
   */
  public static int calculateSampleSize( int MemoryClass, BitmapFactory.Options options, int reqWidth, int reqHeight ) {
    float maxUncompressedBitmapSize = 1000000;

    // The original image size
    final int originalSourceHeight = options.outHeight;
    final int originalSourceWidth = options.outWidth;
    int sampleSize = 1;

    // Get the sample size from the ratio of the shorter source side.
    if (originalSourceHeight > reqHeight || originalSourceWidth > reqWidth) {
      // Calculate ratios of requested height and source height
      final int heightRatio = (int) Math.floor( (float) originalSourceHeight / reqHeight );
      final int widthRatio = (int) Math.floor( (float) originalSourceWidth / reqWidth );
      // Landscape images use the height ratio, others the width ratio.
      sampleSize = originalSourceWidth > originalSourceHeight ? heightRatio : widthRatio;
    }

    // Allow larger bitmaps for a larger memory class.
    if (MemoryClass > 16)
      maxUncompressedBitmapSize = 3500000;

    // A ratio is 0 when the source is smaller than the request on that side, so clamping to 1
    // keeps the loop below from dividing by zero.
    if( sampleSize < 1 )
      sampleSize = 1;

    // Increase the sample size until the decoded bitmap fits the size limit.
    while( ( originalSourceHeight / sampleSize ) * ( originalSourceWidth / sampleSize ) * 4 > maxUncompressedBitmapSize )
      sampleSize++;
    return sampleSize;
  }

  /**
   * Returns null when the Uri cannot be opened or decoding fails. The stream is opened twice
   * because the bounds pass consumes the first one.
   */
  public static Bitmap loadScaledBitmap(int MemoryClass, Uri imageUri, Context context, int newWidth, int newHeight, Bitmap.Config colorScheme) {
    BitmapFactory.Options bounds_options = new BitmapFactory.Options();
    bounds_options.inJustDecodeBounds = true;
    InputStream imageStream = null;

    try {
      imageStream = context.getContentResolver().openInputStream(imageUri);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      return null;
    }

    // Decode only the bounds of the original image.
    BitmapFactory.decodeStream(imageStream, null, bounds_options);

    try {
      if (imageStream != null)
        imageStream.close();
    } catch (IOException e) {
      e.printStackTrace();
    }

    // The original image's size.
    int actualWidth = bounds_options.outWidth;
    int actualHeight = bounds_options.outHeight;
    int scaledWidth;
    int scaledHeight;

    // A landscape source fits newWidth by newHeight: 4000x3000 into 800x600 gives ratio 0.75, so
    // 800x600, and 4000x2000 gives 800x400.
    float ratio;
    // Calculate ratio.
    if (actualWidth >= actualHeight) {
      ratio = (float) actualHeight / (float) actualWidth;
      if (ratio <= (float) newHeight / (float) newWidth) {
        scaledHeight = Math.round((float) newWidth * ratio);
        scaledWidth = newWidth;
      } else {
        scaledWidth = Math.round((float) newHeight / ratio);
        scaledHeight = newHeight;
      }
    } else {
      // A taller source is fitted into the box turned upright, newHeight wide by newWidth tall:
      // 3000x4000 into 800x600 gives 600x800, and 2000x4000 gives 400x800.
      ratio = (float) actualHeight / (float) actualWidth;
      if (ratio <= (float) newWidth / (float) newHeight) {
        scaledHeight = Math.round((float) newHeight * ratio);
        scaledWidth = newHeight;
      } else {
        scaledWidth = Math.round((float) newWidth / ratio);
        scaledHeight = newWidth;
      }
    }

    // Make the width even.
    if (scaledWidth % 2 != 0)
      scaledWidth += 1;

    // Decode the image.
    bounds_options.inSampleSize = calculateSampleSize(MemoryClass, bounds_options, newWidth, newHeight);
    bounds_options.inPreferredConfig = colorScheme;
    bounds_options.inJustDecodeBounds = false;
    imageStream = null;

    try {
      imageStream = context.getContentResolver().openInputStream(imageUri);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      return null;
    }

    Bitmap scaledBitmap = BitmapFactory.decodeStream(imageStream, null, bounds_options);

    try {
      if (imageStream != null)
        imageStream.close();
    } catch (IOException e) {
      e.printStackTrace();
    }

    Bitmap resizedBitmap = null;
    // The sub-sampled decode is stretched, with filtering, to the exact fitted size computed from
    // the bounds.
    if(scaledBitmap != null)
      resizedBitmap = Bitmap.createScaledBitmap(scaledBitmap, scaledWidth, scaledHeight, true);

    return(resizedBitmap);
  }

  public static Bitmap loadPortraitBitmap(int MemoryClass, Uri imageUri, Context context, int newWidth, Bitmap.Config colorScheme) {
    // The box height is three quarters of the width, so 800 gives 600.
    int newHeight = Math.round((float)newWidth * 0.75f);
    return(ImageUtils.loadScaledBitmap(MemoryClass, imageUri, context, newWidth, newHeight, colorScheme));
  }

  /**
   * Rotates about the centre; with mirror the rotation is reversed and the image flipped
   * horizontally, the translate by w bringing it back into positive x. A null input returns null,
   * and the source is recycled only on request when a distinct bitmap came back.
   */
  public static Bitmap rotateBitmap(Bitmap bitmap, float rotation, boolean mirror, boolean recycle) {
    Bitmap rotatedBitmap = null;

    if(bitmap != null) {
      final int w = bitmap.getWidth();
      final int h = bitmap.getHeight();
      Matrix mtx = new Matrix();

      if(mirror) {
        mtx.setRotate(-rotation, w / 2, h / 2);
        mtx.postScale(-1, 1);
        mtx.postTranslate(w, 0);
      }
      else
        mtx.setRotate(rotation, w / 2, h / 2);

      try {
        rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
      }
      catch (OutOfMemoryError e) {
        throw e;
      }
      if(recycle && rotatedBitmap != bitmap)
        bitmap.recycle();
    }

    return(rotatedBitmap);
  }

  /**
   * For a 640x480 frame at 134x100, sy is 4.8 and sx about 4.78, so row 1 starts at byte 4*640 =
   * 2560 and each column steps 4.78 bytes, truncated when indexing; only the first
   * arrayWidth*arrayHeight bytes are read.
   */
  public static Bitmap grayFrameToBitmap(byte[] array, final int arrayWidth, final int arrayHeight, final int screenWidth, final int screenHeight, Bitmap.Config bmpFormat) {
    int index = 0;
    int[] pixels = new int[screenWidth * screenHeight];
    double sx = (double)arrayWidth / (double)screenWidth;
    double sy = (double)arrayHeight / (double)screenHeight;

    for(int y=0; y<screenHeight; y++) {
      double offset = (int)(y * sy) * arrayWidth;

      for (int x = 0; x < screenWidth; x++) {
        // Java bytes are signed, so luminance above 127 reads negative until 256 is added.
        int color = (int)array[(int)offset];
        offset += sx;

        // Copy Y component 3 times into RGB Color space.
        if(color < 0)
          color += 256;

        // 65793 is 0x010101, so 200 becomes 0xC8C8C8 with a zero alpha byte.
        pixels[index++] = color * 65793;
      }
    }

    // The bitmap is always created as RGB_565; bmpFormat is not used.
    return(Bitmap.createBitmap(pixels, screenWidth, screenHeight, Bitmap.Config.RGB_565));
  }

  /**
   * Scales the bound box by the smaller size ratio, unless the original exceeds the bound on that
   * side and withinBoundaryForced is false, which returns the box unchanged. For 1000x500 against
   * 400x400, ratioH 1.25 is smaller: unforced gives 400x400, forced 500x500.
   */
  public static Point computeFitSize(final int originalWidth, final int originalHeight, final int lowBoundWidth, final int lowBoundHeight, final boolean withinBoundaryForced, final boolean standardize) {
    int newWidth;
    int newHeight;

    float ratioW = (float)originalWidth / (float)lowBoundWidth;
    float ratioH = (float)originalHeight / (float)lowBoundHeight;

    if (ratioW < ratioH) {
      if (originalWidth > lowBoundWidth && withinBoundaryForced == false) {
        newWidth = lowBoundWidth;
        newHeight = lowBoundHeight;
      }
      else {
        newWidth = Math.round(lowBoundWidth * ratioW);
        newHeight = Math.round(lowBoundHeight * ratioW);
      }
    } else {
      if (originalHeight > lowBoundHeight && withinBoundaryForced == false) {
        newWidth = lowBoundWidth;
        newHeight = lowBoundHeight;
      }
      else {
        newWidth = Math.round(lowBoundWidth * ratioH);
        newHeight = Math.round(lowBoundHeight * ratioH);
      }
    }

    // Make the width even if requested.
    if(standardize) {
      if (newWidth % 2 != 0)
        newWidth += 1;
    }

    return(new Point(newWidth, newHeight));
  }
}
