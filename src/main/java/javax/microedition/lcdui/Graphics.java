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
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    public static final int TOP = 16;
    public static final int BOTTOM = 32;
    public static final int BASELINE = 64;

    private Canvas canvas;
    /** Save count to restore before the next setClip, or -1 when setClip has not saved. */
    private int clipSave = -1;

    private final Paint paint = new Paint();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Paint textPaint;
    private int color = 0xFF000000;

    private final Rect src = new Rect();
    private final Rect dst = new Rect();

    /** The peer may be null until setPeer gives one. */
    public Graphics(Canvas peer) {
        canvas = peer;
        paint.setStyle(Paint.Style.FILL);
        setFont(Font.getFont(0, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
    }

    public void setPeer(Canvas peer) {
        canvas = peer;
        clipSave = -1;
    }

    public Canvas getCanvas() {
        return canvas;
    }

    public int save() {
        return canvas.save();
    }

    public void restore() {
        canvas.restore();
    }

    public void setColor(int r, int g, int b) {
        setColor((r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF));
    }

    /** 0xRRGGBB, always opaque. */
    public void setColor(int rgb) {
        color = 0xFF000000 | rgb;
        paint.setColor(color);
        textPaint.setColor(color);
    }

    public void setFont(Font font) {
        textPaint = font.getPaint();
        textPaint.setColor(color);
    }

    public void fillRect(int x, int y, int w, int h) {
        if (w > 0 && h > 0)
            canvas.drawRect(x, y, x + w, y + h, paint);
    }

    /** Outline covering (w+1) x (h+1) pixels. */
    public void drawRect(int x, int y, int w, int h) {
        if (w < 0 || h < 0)
            return;
        fillRect(x, y, w + 1, 1);
        fillRect(x, y + h, w + 1, 1);
        fillRect(x, y, 1, h + 1);
        fillRect(x + w, y, 1, h + 1);
    }

    /** Line including both end points. */
    public void drawLine(int x1, int y1, int x2, int y2) {
        if (y1 == y2 || x1 == x2) {
            fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1) + 1, Math.abs(y2 - y1) + 1);
        } else {
            canvas.drawLine(x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f, paint);
            canvas.drawPoint(x2 + 0.5f, y2 + 0.5f, paint);
        }
    }

    /** Draws the whole image with its anchor point (e.g. TOP|LEFT, or 0 for that) at x, y. */
    public void drawImage(Image img, int x, int y, int anchor) {
        if ((anchor & HCENTER) != 0)
            x -= img.getWidth() / 2;
        else if ((anchor & RIGHT) != 0)
            x -= img.getWidth();
        if ((anchor & VCENTER) != 0)
            y -= img.getHeight() / 2;
        else if ((anchor & BOTTOM) != 0)
            y -= img.getHeight();
        canvas.drawBitmap(img.getBitmap(), x, y, bitmapPaint);
    }

    /** Draws the w x h region at srcX, srcY of img scaled into dstW x dstH at dstX, dstY. */
    public void drawImage(Image img, int srcX, int srcY, int w, int h, int dstX, int dstY, int dstW, int dstH) {
        src.set(srcX, srcY, srcX + w, srcY + h);
        dst.set(dstX, dstY, dstX + dstW, dstY + dstH);
        canvas.drawBitmap(img.getBitmap(), src, dst, bitmapPaint);
    }

    /** Draws text in the current font and colour; anchor 0 means TOP|LEFT. */
    public void drawString(String s, int x, int y, int anchor) {
        if ((anchor & HCENTER) != 0)
            x -= textPaint.measureText(s) / 2;
        else if ((anchor & RIGHT) != 0)
            x -= textPaint.measureText(s);
        Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
        int baseline;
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

    /** Intersects the clip with the rectangle. */
    public void clipRect(int x, int y, int w, int h) {
        canvas.clipRect(x, y, x + w, y + h);
    }

    /**
     * Replaces the clip set by an earlier setClip with this rectangle (inside whatever clip the
     * canvas had before that). Saves made after the earlier setClip are undone too.
     */
    public void setClip(int x, int y, int w, int h) {
        if (clipSave >= 0 && canvas.getSaveCount() > clipSave)
            canvas.restoreToCount(clipSave);
        clipSave = canvas.save();
        canvas.clipRect(x, y, x + w, y + h);
    }
}
