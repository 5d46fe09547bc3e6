/*
 * Wraps an Android Bitmap as a MIDP image. createImage either allocates a blank ARGB_8888 bitmap
 * or decodes a stream. getGraphics hands a Canvas over that same bitmap to Graphics, so drawing
 * lands in the image itself.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * A MIDP image over an android.graphics.Bitmap.
 */
public class Image {
    private final Bitmap bitmap;

    private Image(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** A mutable, fully transparent ARGB_8888 image. */
    public static Image createImage(int width, int height) {
        return new Image(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }

    /** Decodes a PNG, JPEG or other format BitmapFactory knows; the image is immutable. */
    public static Image createImage(InputStream in) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // inScaled false keeps the decoded size equal to the file's pixel size, whatever the
        // display density.
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        // decodeStream returns null rather than throwing on data it cannot decode, so the null is
        // turned into an IOException here.
        if (bitmap == null)
            throw new IOException("cannot decode image");
        return new Image(bitmap);
    }

    /** A Graphics drawing into this image; only mutable images can be drawn into. */
    public Graphics getGraphics() {
        // Each call makes a new Canvas and Graphics; they share only the bitmap.
        return new Graphics(new android.graphics.Canvas(bitmap));
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }
}
