/*
 * Draws a MEAT Movie on an Android SurfaceView and feeds it touch, trackball and key input
 * translated to MIDP terms. A MIDP Graphics wrapper points either at the surface's Canvas or at an
 * offscreen bitmap, and repaint picks the path from whether the bitmap exists. Without a bitmap,
 * the surface is locked and onDraw lets the movie paint straight through the wrapper; with one,
 * the movie paints into the bitmap first and onDraw copies it to the locked region. Input handlers
 * and onDraw ignore events until setMovie supplies a movie.
 */
package com.zenvevo.meat.android;

import static javax.microedition.lcdui.Canvas.DOWN;
import static javax.microedition.lcdui.Canvas.FIRE;
import static javax.microedition.lcdui.Canvas.KEY_NUM1;
import static javax.microedition.lcdui.Canvas.LEFT;
import static javax.microedition.lcdui.Canvas.RIGHT;
import static javax.microedition.lcdui.Canvas.UP;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zenvevo.meat.Movie;

import javax.microedition.lcdui.Graphics;

public class MovieView extends SurfaceView implements SurfaceHolder.Callback {
    // The all important Movie
    private Movie movie;
    /**
     * A single Rect reused by repaint(x, y, width, height) and overwritten on each call.
     */
    private Rect clip;

    /**
     * Null means drawing goes straight to the surface; only initOffscreenBuffer sets it.
     */
    private Bitmap offscreen_buffer;
    /**
     * Created with no peer; setPeer must run before the movie paints, which onDraw or
     * initOffscreenBuffer does.
     */
    private Graphics graphics;

    //<editor-fold defaultstate="collapsed" desc="Construction">
    public MovieView(Context context) {
        super(context);
        getHolder().addCallback(this);

        clip = new Rect();
        graphics = new Graphics(null);
    }

    public MovieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);

        clip = new Rect();
        graphics = new Graphics(null);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Overrides">
    @Override public int getId() {
        // Every instance reports the same fixed ID, whatever ID a layout assigns.
        return 1976;
    }

    @SuppressWarnings("EmptyMethod")
    @Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { }
    @SuppressWarnings("EmptyMethod")
    @Override public void surfaceCreated(SurfaceHolder holder) { }
    @SuppressWarnings("EmptyMethod")
    @Override public void surfaceDestroyed(SurfaceHolder holder) { }

    @Override public void onSizeChanged(int w,int h,int ow,int oh) {
        // Under the movie's lock, as its frames are: sizeChanged changes the movie's scenes.
        if(movie != null)
            synchronized (movie) {
                movie.sizeChanged(w, h);
            }
    }

    /**
     * On the direct path onDraw points the wrapper at this canvas and the movie paints; on the
     * buffered path it only copies the bitmap at 0,0, because the movie has already painted into
     * it.
     */
    @Override public void onDraw(Canvas canvas) {
        if (movie == null || canvas == null) {
            return;
        } else if(offscreen_buffer == null) {
            graphics.setPeer(canvas);
            movie.paint(graphics);
        } else {
            canvas.drawBitmap(offscreen_buffer, 0, 0, null);
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Input Events">
    @Override public boolean onTouchEvent(MotionEvent event) {
        if(movie == null)
            return false;

        // Coordinates are truncated to whole pixels; other actions, such as cancel, are consumed
        // without reaching the movie.
        switch(event.getAction()) {
            case MotionEvent.ACTION_MOVE:   movie.pointerDragged((int)event.getX(), (int)event.getY());     break;
            case MotionEvent.ACTION_DOWN:   movie.pointerPressed((int)event.getX(), (int)event.getY());     break;
            case MotionEvent.ACTION_UP:     movie.pointerReleased((int)event.getX(), (int)event.getY());    break;
        }

        return true;
    }

    // Trackball input is mapped to the MIDP game actions
    @Override public boolean onTrackballEvent(MotionEvent event) {
        if(movie == null)
            return false;

        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                movie.keyPressed(FIRE);
                break;
            
            case MotionEvent.ACTION_UP:
                movie.keyReleased(FIRE);
                break;

            case MotionEvent.ACTION_MOVE:
                float x = event.getX(), y = event.getY();
                // Movement below 0.10 on an axis is ignored. Each larger move is a press followed
                // at once by a release, and both axes can fire together. For example, x=0.3 and
                // y=-0.05 sends a single tap of RIGHT.
                float threshold = 0.10f;

                if(x <= 0 - threshold){
                    movie.keyPressed(LEFT);
                    movie.keyReleased(LEFT);
                }
                else if (x >= threshold){
                    movie.keyPressed(RIGHT);
                    movie.keyReleased(RIGHT);
                }

                if(y <= 0 - threshold){
                    movie.keyPressed(UP);
                    movie.keyReleased(UP);
                }
                else if (y >= threshold){
                    movie.keyPressed(DOWN);
                    movie.keyReleased(DOWN);
                }

                break;
        }

        return true;
    }

    /**
     * Volume keys return false so the system still handles them; every other Android key code
     * except '1' goes to the movie unchanged.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(movie == null)
            return false;

        switch(keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return false;

            // Android '1' key to the MIDP key code for '1'
            case KeyEvent.KEYCODE_1:
                keyCode = KEY_NUM1;
                break;

            default: break;
        }

        movie.keyPressed(keyCode);
        return true;
    }

    @Override public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(movie == null)
            return false;

        switch(keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return false;

            // Android '1' key to the MIDP key code for '1'
            case KeyEvent.KEYCODE_1:
                keyCode = KEY_NUM1;
                break;

            default: break;
        }

        movie.keyReleased(keyCode);
        return true;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Rendering/Drawing">
    public void initOffscreenBuffer(int width, int height) {
        // Allocates a full-size ARGB bitmap and moves the graphics peer onto it; from then on
        // repaint always takes the buffered path.
        offscreen_buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);                        
        graphics.setPeer(new Canvas(offscreen_buffer));
    }

    /**
     * The clip argument is ignored and the whole surface is locked. lockCanvas can return null,
     * for example while no surface exists; onDraw then returns at once and nothing is posted.
     */
    private final void drawToScreen(Rect clip) {
        Canvas canvas = null;

        try {
            canvas = getHolder().lockCanvas(null);

            synchronized (getHolder()) {
                onDraw(canvas);
            }
        } finally {
            if (canvas != null) {
                getHolder().unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * Paints the whole frame into the bitmap, then locks only the clip region, or the whole
     * surface for a null clip, and copies the bitmap there.
     */
    private final void drawToOffscreenBuffer(Rect clip) {
        movie.paint(graphics);

        Canvas canvas = null;

        try {
            canvas = getHolder().lockCanvas(clip);

            synchronized (getHolder()) {
                onDraw(canvas);
            }
        } finally {
            if (canvas != null) {
                getHolder().unlockCanvasAndPost(canvas);
            }
        }
    }

    public void repaint() {
        repaint(null);
    }

    public void repaint(int x, int y, int width, int height) {
        // Converts width and height to Android's right and bottom edges: x=10, y=20, width=30,
        // height=40 gives the rect 10,20,40,60.
        clip.set(x, y, x + width, y + height);

        repaint(clip);
    }

    /**
     * A null rect redraws the whole surface.
     */
    public void repaint(Rect rect) {
        if(offscreen_buffer == null)
            drawToScreen(rect);
        else
            drawToOffscreenBuffer(rect);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Miscellaneous">
    public void setMovie(Movie movie) {
        // Making the view focusable in touch mode and requesting focus lets onKeyDown and onKeyUp
        // receive key events.
        this.movie = movie;

        this.setClickable(true);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.requestFocus();
    }
    //</editor-fold>
}
