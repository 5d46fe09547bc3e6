/*
 * Stands in for the phone when a test runs PubQuizActivity under Robolectric. The constructor sets
 * up media, starts and focuses the activity, hands the MovieView its surface size and blocks until
 * the menu is ready. After that, key, tap, turn and focus feed input to whatever view is showing,
 * while frames and waitFor keep the main looper idle as the movie thread runs. Every wait polls,
 * idles the main looper and sleeps, so work the movie posts to the UI thread gets done while the
 * test blocks.
 */
package com.jalrezo.multipacks.trivia;

import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.jalrezo.multipacks.generic.MenuMovie;
import com.zenvevo.meat.Movie;
import com.zenvevo.meat.android.MovieView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Does the device's part for PubQuizActivity under Robolectric: starts it, gives it window focus, delivers the
 * surface callbacks, answers MediaPlayer, and passes keys, taps and turns to the MovieView.
 */
public class Device {
    public final ActivityController<PubQuizActivity> controller;
    public final PubQuizActivity activity;

    public Device() {
        // Answers every data source MediaPlayer is given with the same (500, 0) info, so the app's
        // players can be set up under the shadow.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // setup takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(PubQuizActivity.class).setup();
        activity = controller.get();
        focus(true);
        View view = view();
        // The fake surface holder does not call its callbacks itself, so surfaceChanged is sent
        // here with the view's own width and height.
        for (SurfaceHolder.Callback callback : shadowOf((MovieView) view).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceChanged(((MovieView) view).getHolder(), 0, view.getWidth(), view.getHeight());
        // menu() is checked for null first, since the movie may not exist yet.
        waitFor(() -> menu() != null && menu().mode == MenuMovie.MODE_OPTION_SELECT);
    }

    /** Ends the movie thread, as the activity's onDestroy would, and waits for its cleanup to finish the activity. */
    public void stop() {
        Movie.movie.stop();
        waitFor(activity::isFinishing);
    }

    public MenuMovie menu() {
        return (MenuMovie) Movie.movie;
    }

    /** The view the activity shows now: the MovieView, or the ad layout while an ad is up. */
    public View view() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The first child of the content frame is taken as the view shown.
        return content.getChildAt(0);
    }

    public void focus(boolean focus) {
        controller.windowFocusChanged(focus);
        // Idling runs the work the focus change posted before the test goes on.
        idle();
    }

    /** Whether the ad layout holds the screen; MEATActivity.displayAd holds the movie thread meanwhile. */
    public boolean adShowing() {
        return !(view() instanceof MovieView);
    }

    /** Presses and lets go of a key on the view shown (the MovieView or the ad layout). */
    public void key(int keycode) {
        view().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keycode));
        // Two frames between down and up let the movie see the press before the release.
        frames(2);
        view().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keycode));
        frames(2);
    }

    /** Taps (x, y) on the view shown: the movie, or a button of the ad layout. */
    public void tap(int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Down and up share one down time; the up is 50 ms later in event time only.
        view().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        frames(2);
        view().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        frames(2);
    }

    /** Turns the device to landscape or back to portrait. */
    public void turn(boolean landscape) {
        // The '+' prefix adds to the current qualifiers, so only the orientation changes.
        RuntimeEnvironment.setQualifiers(landscape ? "+land" : "+port");
        Configuration config = activity.getResources().getConfiguration();
        // The new configuration goes to the activity; idle and two frames then let the UI thread
        // and the movie catch up.
        controller.configurationChange(config);
        idle();
        frames(2);
    }

    /**
     * Waits until the movie has run n more frames, however long they take, letting the UI thread run meanwhile.
     * While the ad holds the movie thread, n frames' worth of time (22 frames a second) is enough.
     */
    public void frames(int n) {
        // Counted from the frame the movie is on now, so it means n more frames whatever ran
        // before.
        int target = Movie.movie.getFrame() + n;
        // n frames at 22 a second; frames(2) allows about 90 ms while an ad is up.
        long end = System.currentTimeMillis() + n * 1000L / 22;
        // && binds tighter than ||: either the target frame is reached, or the ad is showing and
        // the time is up. The timeout grows by a second per frame over the base 20 s.
        waitFor(() -> Movie.movie.getFrame() >= target || adShowing() && System.currentTimeMillis() >= end,
                20000 + n * 1000L);
    }

    public void waitFor(BooleanSupplier condition) {
        waitFor(condition, 20000);
    }

    private void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        // A condition already true returns after a single idle.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException ex) {
                throw new AssertionError(ex);
            }
        }
        // A final idle runs UI work posted during the last poll.
        idle();
    }

    public void idle() {
        // Runs the tasks due on the main looper on this thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Composites the screen as the host would: the movie painted onto a bitmap of the view's size, or the ad layout. */
    public Bitmap screen() {
        View view = view();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        if (view instanceof MovieView)
            ((MovieView) view).onDraw(new Canvas(bitmap));
        else
            view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
