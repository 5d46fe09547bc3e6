/*
 * Builds one anti-aliased Paint per Font, with typeface and text size chosen from the MIDP style
 * and size constants, and uses it for measuring. getPaint hands out copies, so Graphics can
 * recolour its text paint without touching the shared one.
 */
package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * A MIDP font as an Android typeface and text size: small 12, medium 16, large 20 px. The face is
 * ignored; bold gives Typeface.DEFAULT_BOLD, anything else Typeface.DEFAULT.
 */
public class Font {
    public static final int FACE_PROPORTIONAL = 64;
    public static final int STYLE_PLAIN = 0;
    public static final int STYLE_BOLD = 1;
    public static final int SIZE_SMALL = 8;
    public static final int SIZE_MEDIUM = 0;
    public static final int SIZE_LARGE = 16;

    private final Paint paint;

    private Font(Typeface typeface, float textSize) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
    }

    public static Font getFont(int face, int style, int size) {
        // Style is a bit mask, so STYLE_BOLD combined with other bits is still bold.
        Typeface typeface = (style & STYLE_BOLD) != 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
        // SIZE_MEDIUM and any unknown size both give 16.
        float textSize = size == SIZE_SMALL ? 12 : size == SIZE_LARGE ? 20 : 16;
        return new Font(typeface, textSize);
    }

    /** A new Paint with this font's typeface and text size; the caller may change it freely. */
    public Paint getPaint() {
        return new Paint(paint);
    }

    /** Ascent plus descent, in pixels. */
    public int getHeight() {
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        return fm.descent - fm.ascent;
    }

    public int stringWidth(String s) {
        // Rounds the float width up so the reported width covers the whole text.
        return (int) Math.ceil(paint.measureText(s));
    }
}
