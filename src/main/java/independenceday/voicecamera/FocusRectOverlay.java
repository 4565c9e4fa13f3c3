/*
 * Holds a rectangle's position and size in pixels and draws it on a Canvas as a filled frame, a
 * crosshair or a small circle at its center. It also has helpers that center the rectangle on a
 * point and keep it near a frame. Position and size are public fields changed in place. The
 * constructor creates the paints through initPaints, and every draw call recolors them before
 * drawing.
 */
package independenceday.voicecamera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;

/**
 * Draws an overlay frame
 */
public class FocusRectOverlay {
    public float marginX = defaultMarginX;
    public float marginY = defaultMarginY;
    public int left = 10;
    public int top = 10;
    public int minWidth = 100;
    public int minHeight = 100;
    public float width = 300;
    public float height = 300;
    public float offsetX = 0;
    public float offsetY = 0;
    public float scaleX = 0;
    public float scaleY = 0;
    public float rotation = 0f;
    private static final float defaultMarginX = 5;
    private static final float defaultMarginY = 5;
    private Paint fillPaint;
    private Paint strokePaint;
    private Typeface typeface = null;
    private int mode = 1;
    private TextPaint textPaint = new TextPaint();
    private float strokeScale = 1;

    public FocusRectOverlay(int mode, float strokeScale, float density) {
        this.mode = mode;
        this.strokeScale = strokeScale;
        offsetX = 0;
        offsetY = 0;
        scaleX = 1f;
        scaleY = 1f;
        initPaints();
    }

    public int getCenterX() {
        return (int) (left + width / 2);
    }

    /**
     * The halving truncates to an int, so odd sizes round down to even: 101 becomes 50, which
     * gives a 100 by 100 square.
     */
    public void setSize(int size) {
        size *= 0.5f;
        width = size * 2;
        height = size * 2;
    }

    public void setPosition(int x, int y) {
        left = x;
        top = y;
    }

    /**
     * setAlpha comes after setColor because setColor also sets the alpha; the fill is drawn over
     * the outline in the same color at alpha 100 of 255.
     */
    public void drawRect(Context context, Canvas canvas, int color, int stroke) {
        strokePaint.setColor(color);
        // Stroke widths arrive in dp and are turned into pixels for the current display.
        strokePaint.setStrokeWidth(ImageUtils.dpToPx(stroke, context));
        canvas.drawRect(left, top, width + left, height + top, strokePaint);
        fillPaint.setColor(color);
        fillPaint.setAlpha(100);
        canvas.drawRect(left, top, width + left, height + top, fillPaint);
    }

    /**
     * The allowed bounds reach half the rectangle's size past each frame edge, so up to half of it
     * may hang outside, and the margin pads the top-left side. For example, with frame left 0,
     * width 300, margin 5 and left -200, rectLeft is -205 against a bound of -150, so left becomes
     * -145.
     */
    public void keepInside(Rect frame) {
        float frameLeft = frame.left - width / 2;
        float frameRight = frame.right + width / 2;
        float frameTop = frame.top - height / 2;
        float frameBottom = frame.bottom + height / 2;
        float rectLeft = left - marginX;
        float rectTop = top - marginY;
        float rectWidth = width + marginX;
        float rectHeight = height + marginY;
        float minRectWidth = minWidth;
        float minRectHeight = minHeight;
        float xshift = left - rectLeft;
        float yshift = top - rectTop;
        if (rectLeft < frameLeft) {
            rectLeft = frameLeft;
        } else if ((rectLeft + rectWidth) > frameRight) {
            rectLeft = frameRight - rectWidth;
        }
        if (rectTop < frameTop) {
            rectTop = frameTop;
        } else if ((rectTop + rectHeight) > frameBottom) {
            rectTop = frameBottom - rectHeight;
        }
        // The margin is added back so the stored position is the rectangle itself, not its padded
        // box.
        setPosition((int) (rectLeft + xshift), (int) (rectTop + yshift));
    }

    public int getCenterY() {
        return (int) (top + height / 2);
    }

    public void centerOn(int x, int y) {
        setPosition((int) (x - width / 2), (int) (y - height / 2));
    }

    public void drawCrosshair(Context context, Canvas canvas, int color, int stroke) {
        strokePaint.setColor(color);
        strokePaint.setStrokeWidth(ImageUtils.dpToPx(stroke, context));
        canvas.drawLine(left + width / 2, top, left + width / 2, top + height, strokePaint);
        canvas.drawLine(left, top + height / 2, left + width, top + height / 2, strokePaint);
    }

    public void initPaints() {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setDither(true);
        // The stroke is 5 px green until a draw call sets its own color and width.
        strokePaint.setStrokeWidth(5);
        strokePaint.setColor(Color.GREEN);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    public void drawCircle(Context context, Canvas canvas, int color, int stroke) {
        strokePaint.setColor(color);
        strokePaint.setStrokeWidth(ImageUtils.dpToPx(stroke, context));
        // The radius is a tenth of the width, so 30 px for the default 300.
        canvas.drawCircle(left + width / 2.0f, top + height / 2.0f, width / 10.0f, strokePaint);
    }
}
