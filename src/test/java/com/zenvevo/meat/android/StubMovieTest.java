/*
 * Runs the minimal StubMovie on its own thread on a 400x400 MovieView until at least one frame has
 * passed, then draws the view into a bitmap and checks its pixels. It also checks that the movie
 * uses the dummy media interface.
 */
package com.zenvevo.meat.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.jalrezo.multipacks.android.HelperMIDlet;
import com.zenvevo.meat.MidpTestRunner;
import com.zenvevo.meat.Movie;
import com.zenvevo.meat.media.DummyMediaInterface;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The minimal movie on a 400x400 MovieView, so its 256x256 background (72..328) leaves the corners. */
@RunWith(MidpTestRunner.class)
public class StubMovieTest {

	@Test
	public void drawsRedBackgroundAndRedRectangle() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		MIDlet.setContext(app);
		MovieView view = new MovieView(app);
		// The view is measured and laid out at exactly 400x400 before the movie is attached, so
		// the movie starts with its final size.
		int exactly = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
		view.measure(exactly, exactly);
		view.layout(0, 0, 400, 400);
		MIDlet.setView(view);
		StubMovie movie = new StubMovie(new HelperMIDlet());
		view.setMovie(movie);
		movie.start();
		long end = System.currentTimeMillis() + 5000;
		// The wait is bounded at five seconds so that a movie that never runs fails the assertion
		// below instead of hanging.
		while (movie.getFrame() < 1 && System.currentTimeMillis() < end)
			Thread.sleep(5);
		movie.stop();
		assertTrue(movie.getFrame() >= 1);
		assertTrue(Movie.media_interface instanceof DummyMediaInterface);

		Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		// onDraw is called directly, and the movie has already stopped, so the bitmap shows its
		// last frame.
		view.onDraw(new Canvas(bitmap));
		// Points inside the background's 72..328 span and points near the top-left corner must be
		// red.
		for (int[] p : new int[][]{{200, 200}, {73, 73}, {327, 327}, {0, 0}, {25, 25}, {49, 49}})
			assertEquals(p[0] + "," + p[1], Color.RED, bitmap.getPixel(p[0], p[1]));
		// The top-right and bottom-left corners lie outside everything red and stay black.
		assertEquals(Color.BLACK, bitmap.getPixel(390, 10));
		assertEquals(Color.BLACK, bitmap.getPixel(60, 390));
	}
}
