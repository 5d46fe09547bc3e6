/*
 * Adapts MIDP drawing calls to an Android Canvas held as the peer; setPeer swaps the peer, so one
 * Graphics can be reused across frames. One fill Paint serves rectangles and lines, and a separate
 * text Paint comes from the current Font. setColor updates both, so colour and font can be set in
 * either order. Drawing calls need a non-null peer.
 */
package javax.microedition.lcdui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * MIDP-style drawing onto an android.graphics.Canvas (the peer). Coordinates are pixels; lines and
 * rectangle outlines cover both end pixels, as in MIDP.
 */
public class Graphics {
    public static final int HCENTER = 1;
    public static final int VCENTER = 2;
    public static final int RIGHT = 8;
    public static final int TOP = 16;
    public static final int BOTTOM = 32;
    public static final int BASELINE = 64;

    private Canvas canvas;

    private final Paint paint = new Paint();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Paint textPaint;
    /**
     * Kept separately so that a later setFont can give the new text paint the current colour.
     */
    private int color = 0xFF000000;

    private final Rect src = new Rect();
    private final Rect dst = new Rect();

    /** The peer may be null until setPeer gives one. */
    public Graphics(Canvas peer) {
        canvas = peer;
        paint.setStyle(Paint.Style.FILL);
        // Creates textPaint before any setColor call, which writes to it.
        setFont(Font.getFont(0, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
    }

    public void setPeer(Canvas peer) {
        canvas = peer;
    }

    public Canvas getCanvas() {
        return canvas;
    }

    public void setColor(int r, int g, int b) {
        // Each channel is masked to 8 bits: setColor(255, 128, 0) gives 0xFF8000.
        setColor((r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF));
    }

    /** 0xRRGGBB, always opaque. */
    public void setColor(int rgb) {
        // Alpha is forced to 0xFF, so any top byte in rgb is ignored.
        color = 0xFF000000 | rgb;
        paint.setColor(color);
        textPaint.setColor(color);
    }

    public void setFont(Font font) {
        textPaint = font.getPaint();
        textPaint.setColor(color);
    }

    public void fillRect(int x, int y, int w, int h) {
        // Zero or negative sizes draw nothing and do not touch the canvas.
        if (w > 0 && h > 0)
            canvas.drawRect(x, y, x + w, y + h, paint);
    }

    /** Outline covering (w+1) x (h+1) pixels. */
    public void drawRect(int x, int y, int w, int h) {
        if (w < 0 || h < 0)
            return;
        // Four one-pixel strips: drawRect(0,0,2,2) covers x 0..2 and y 0..2, a 3x3 outline.
        fillRect(x, y, w + 1, 1);
        fillRect(x, y + h, w + 1, 1);
        fillRect(x, y, 1, h + 1);
        fillRect(x + w, y, 1, h + 1);
    }

    /** Line including both end points. */
    public void drawLine(int x1, int y1, int x2, int y2) {
        // Axis-aligned lines become one filled strip so they cover exact pixels: (3,5) to (0,5)
        // fills x 0..3 at y 5.
        if (y1 == y2 || x1 == x2) {
            fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1) + 1, Math.abs(y2 - y1) + 1);
        } else {
            // The half-pixel offsets centre the stroke on pixel centres, and the extra point makes
            // sure the end pixel is covered, as MIDP's inclusive end requires.
            canvas.drawLine(x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f, paint);
            canvas.drawPoint(x2 + 0.5f, y2 + 0.5f, paint);
        }
    }

    /** Draws the w x h region at srcX, srcY of img scaled into dstW x dstH at dstX, dstY. */
    public void drawImage(Image img, int srcX, int srcY, int w, int h, int dstX, int dstY, int dstW, int dstH) {
        src.set(srcX, srcY, srcX + w, srcY + h);
        dst.set(dstX, dstY, dstX + dstW, dstY + dstH);
        // FILTER_BITMAP_FLAG smooths the bitmap when the source and destination sizes differ.
        canvas.drawBitmap(img.getBitmap(), src, dst, bitmapPaint);
    }

    /** Draws text in the current font and colour; anchor 0 means top left. */
    public void drawString(String s, int x, int y, int anchor) {
        // HCENTER wins over RIGHT, and with neither x is the left edge; the compound x -= float
        // truncates the shift to whole pixels.
        if ((anchor & HCENTER) != 0)
            x -= textPaint.measureText(s) / 2;
        else if ((anchor & RIGHT) != 0)
            x -= textPaint.measureText(s);
        Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
        int baseline;
        // Android draws text from its baseline, so each anchor is turned into a baseline y, with
        // ascent negative in FontMetricsInt. With ascent -12 and descent 3 at y 0, TOP gives
        // baseline 12, BOTTOM gives -3, and VCENTER gives 0 + 15/2 - 3 = 4.
        if ((anchor & BASELINE) != 0)
            baseline = y;
        else if ((anchor & BOTTOM) != 0)
            baseline = y - fm.descent;
        else if ((anchor & VCENTER) != 0)
            baseline = y + (fm.descent - fm.ascent) / 2 - fm.descent;
        else
            baseline = y - fm.ascent;
        canvas.drawText(s, x, baseline, textPaint);
    }
}
