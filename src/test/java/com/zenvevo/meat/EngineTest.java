/*
 * Tests the engine directly on a 240x320 TestMovie without a device. Each test builds sprites,
 * scenes and observers, then calls frame() or paint() by hand and compares the shared log, or the
 * pixels and bounds, with the expected result. Pointer and key input is queued by pointerPressed,
 * pointerReleased, keyPressed and keyReleased, and it is delivered only when a frame runs. The
 * Rec, RecScene, TestMovie and Mark helpers write to the log, so its order shows routing order,
 * draw order and lifecycle calls.
 */
package com.zenvevo.meat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.zenvevo.meat.gameutil.Digits;
import com.zenvevo.meat.media.MediaInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The engine rules the game rests on: pointer routing, keys, timers, decay, layers, bounds. */
@RunWith(MidpTestRunner.class)
public class EngineTest {

	private static final int PRESS = Movie.POINTER_PRESS, RELEASE = Movie.POINTER_RELEASE;

	/**
	 * The list is synchronized because the thread test's movie thread writes to it while the test
	 * thread reads it.
	 */
	private final List<String> log = Collections.synchronizedList(new ArrayList<>());
	private TestMovie movie;

	/** A movie that logs its hooks; loop() delivers pointers like MenuMovie.loop. */
	private class TestMovie extends Movie {
		TestMovie(int w, int h) { super(null, w, h); }
		@Override public void setup() { log.add("setup"); }
		/**
		 * Without doPointerEvents in loop(), queued pointer events would never be delivered on
		 * frame().
		 */
		@Override public void loop() { doPointerEvents(); }
		@Override public void cleanup() { log.add("cleanup"); }
		@Override public int getDeviceType() { return 0; }
		@Override public int getDeviceManufacturer() { return 0; }
		@Override public MediaInterface getMediaInterface() { return null; }
		@Override public void mediaEvent(int event_type, int event_id) { }
		@Override public void resume() { }
		@Override public void pause() { }
		@Override public void keyDown(int key) { log.add("keyDown " + key); }
		@Override public void keyUp(int key) { log.add("keyUp " + key); }
		@Override public boolean pointerEvent(int type, int x, int y) { log.add("movie " + type); return false; }
	}

	/** Logs what reaches it under its name; pointer events return 'handles'. */
	private class Rec implements SpriteObserver {
		final String name;
		boolean handles;
		Rec(String name) { this.name = name; }
		public void spriteDied(Sprite s) { log.add("died " + name); }
		public void spriteChangedActor(Sprite s, Actor a) { }
		public void addToWorld(Sprite s, Object w) { }
		public boolean update(Sprite s) { return true; }
		public boolean doCollisionDetection(Sprite s) { return true; }
		public boolean motionEvent(Sprite s, int type, int id) { return true; }
		public void timerEvent(Sprite s, int id) { log.add("timer " + name + " " + id); }
		public boolean pointerEvent(Sprite s, int type, int x, int y) { log.add(name + " " + type); return handles; }
	}

	private class RecScene extends Scene {
		final String name;
		RecScene(String name) { this.name = name; }
		@Override public boolean pointerEvent(int type, int x, int y) { log.add(name + " scene " + type); return false; }
	}

	/** Logs its name when drawn. */
	private class Mark implements Drawable {
		final String name;
		Mark(String name) { this.name = name; }
		public boolean draw(Graphics g, int x, int y) { log.add(name); return true; }
		public int[] getBounds() { return new int[]{0, 0, 1, 1}; }
		public int[] getRealBounds() { return getBounds(); }
	}

	private static Sprite rect(int x, int y, int w, int h) {
		return new Sprite(new Actor(new DrawableRect(x, y, w, h)));
	}

	private Sprite observed(String name, int x, int y, int w, int h) {
		Sprite s = rect(x, y, w, h);
		s.observer = new Rec(name);
		return s;
	}

	private Sprite marked(String name) {
		return new Sprite(new Actor(new Mark(name)));
	}

	private void frames(int n) {
		for (int i = 0; i < n; i++)
			movie.frame();
	}

	@Before
	public void setUp() {
		// MIDlet needs the application context before any Movie is built.
		MIDlet.setContext(RuntimeEnvironment.getApplication());
		movie = new TestMovie(240, 320);
	}

	@Test
	public void threadRunsSetupThenFramesThenCleanupOnce() throws InterruptedException {
		movie.start();
		long end = System.currentTimeMillis() + 5000;
		while (movie.getFrame() < 3 && System.currentTimeMillis() < end)
			Thread.sleep(5);
		assertTrue(movie.getFrame() >= 3);
		// stop() is called a second time on purpose, and cleanup must still appear only once in
		// the log.
		movie.stop();
		movie.stop();
		while (!log.contains("cleanup") && System.currentTimeMillis() < end)
			Thread.sleep(5);
		// The extra pause gives a duplicate cleanup time to show up before the log is checked.
		Thread.sleep(100);
		assertEquals(Arrays.asList("setup", "cleanup"), log);
	}

	// ---- pointer routing ----

	@Test
	public void pressReachesObserversTopmostFirstThenScenesThenMovie() {
		RecScene low = new RecScene("low");
		low.loc[0] = 10;
		low.loc[1] = 10;
		low.observer = new Rec("lowObs");
		// low sits at 10,10, so its child a covers 10..60 and contains the point 20,20.
		low.addSprite(observed("a", 0, 0, 50, 50));		// absolute 10..60
		movie.getScene().addSprite(low, 10);
		Sprite hidden = observed("hidden", 0, 0, 100, 100);
		hidden.hide();
		movie.addSprite(hidden);
		movie.addSprite(rect(0, 0, 100, 100));				// no observer: not a target
		movie.addSprite(observed("far", 200, 200, 10, 10));	// not under the point
		movie.getScene().addSprite(observed("top", 0, 0, 100, 100), 200);
		RecScene off = new RecScene("off");
		off.addSprite(observed("offChild", 0, 0, 100, 100));
		off.setFlag(Sprite.FLAG_ACTIVE, false);
		movie.getScene().addSprite(off, 150);

		movie.pointerPressed(20, 20);
		movie.frame();
		// A hidden sprite still receives the event. The sprite without an observer, the far
		// sprite, and the inactive scene with its child receive nothing. Handlers go from channel
		// 200 down, then the scene's own observer, then the scene, then the movie.
		assertEquals(Arrays.asList("top 408033", "hidden 408033", "a 408033", "lowObs 408033",
				"low scene 408033", "movie 408033"), log);
		assertArrayEquals(new int[]{20, 20}, movie.last_pointer_down);
	}

	@Test
	public void firstTrueStopsTheEvent() {
		Sprite handler = observed("handler", 0, 0, 100, 100);
		((Rec) handler.observer).handles = true;
		movie.addSprite(handler);
		movie.getScene().addSprite(observed("top", 0, 0, 100, 100), 200);
		// below is never reached: the handler above it returns true first, and that also keeps the
		// event from the movie.
		movie.getScene().addSprite(observed("below", 0, 0, 100, 100), 5);

		movie.pointerPressed(5, 6);
		movie.pointerReleased(50, 60);
		movie.frame();
		assertEquals(Arrays.asList("top 408033", "handler 408033", "top 408031", "handler 408031"), log);
		// The release at 50,60 leaves last_pointer_down at the point of the press.
		assertArrayEquals(new int[]{5, 6}, movie.last_pointer_down);

		// Elsewhere nothing handles it, so the movie gets it.
		log.clear();
		movie.pointerReleased(150, 150);
		movie.frame();
		assertEquals(Arrays.asList("movie " + RELEASE), log);
	}

	// ---- keys ----

	@Test
	public void keysAreDeliveredInOrderAndHeld() {
		movie.keyPressed(19);	// DPAD_UP
		movie.keyPressed(9);	// KEYCODE_2
		movie.frame();
		assertEquals(Arrays.asList("keyDown 19", "keyDown 9"), log);
		// keyHeld is true for both the key code and its game action: 19 maps to action 1 and 9
		// maps to 50, as listed in gameActions. 6 is the action of 20, which was never pressed.
		assertTrue(movie.keyHeld(1));
		assertTrue(movie.keyHeld(19));
		assertTrue(movie.keyHeld(50));
		assertFalse(movie.keyHeld(6));

		movie.keyReleased(19);
		movie.frame();
		assertEquals("keyUp 19", log.get(2));
		// Releasing 19 clears action 1 too, while the still-held 9 keeps 50 held until
		// clearKeymap.
		assertFalse(movie.keyHeld(1));
		assertTrue(movie.keyHeld(50));
		movie.clearKeymap();
		assertFalse(movie.keyHeld(50));
	}

	@Test
	public void gameActions() {
		int[][] map = {
				{19, 1}, {20, 6}, {21, 2}, {22, 5}, {23, 8}, {66, 8},			// DPAD, ENTER
				{1, 1}, {2, 2}, {5, 5}, {6, 6}, {8, 8},							// trackball
				{49, 49}, {35, 0}, {42, 0}, {48, 0}, {57, 0},					// MovieView's '1'; letters
				{7, 48}, {9, 50}, {12, 53}, {16, 57}, {17, 42}, {18, 35},		// Android digits, star, pound
				{-6, 15}, {-7, 17}, {4, 0}, {82, 0}};
		for (int[] m : map)
			assertEquals("key " + m[0], m[1], movie.getGameAction(m[0]));
	}

	// ---- decay, timers, kill, flash ----

	@Test
	public void decayKillsAndReportsOnce() {
		Sprite s = observed("s", 0, 0, 1, 1);
		movie.addSprite(s);
		// With a decay of 3, the sprite is still alive after two frames and dead after the third.
		s.decay((short) 3);
		frames(2);
		assertFalse(s.isDead());
		movie.frame();
		assertTrue(s.isDead());
		assertEquals(Arrays.asList("died s"), log);
		// kill() on a dead sprite does not report a second death.
		s.kill();
		assertEquals(1, log.size());
		// It left the scene: no more updates or pointer events.
		movie.pointerPressed(0, 0);
		movie.frame();
		assertEquals(Arrays.asList("died s", "movie " + PRESS), log);
	}

	@Test
	public void timedEventFiresOnce() {
		Sprite s = observed("t", 0, 0, 1, 1);
		movie.addSprite(s);
		// The timer must not fire on the first frame, and it fires exactly once within the next
		// four.
		s.setTimedEvent(2, 42);
		movie.frame();
		assertTrue(log.isEmpty());
		frames(4);
		assertEquals(Arrays.asList("timer t 42"), log);
	}

	@Test
	public void killingASceneReportsOnlyTheScene() {
		Scene scene = new Scene();
		scene.observer = new Rec("scene");
		Sprite child = observed("child", 0, 0, 1, 1);
		scene.addSprite(child);
		movie.addSprite(scene);
		scene.kill();
		assertEquals(Arrays.asList("died scene"), log);
		assertTrue(scene.isDead());
		// A killed scene does not kill its children or report them to their observers.
		assertFalse(child.isDead());
	}

	@Test
	public void inactiveScenesStandStill() {
		Scene scene = new Scene();
		Sprite s = observed("s", 0, 0, 1, 1);
		// A decay of 1 would kill the sprite on its first update, so it still being alive shows
		// the inactive scene ran no updates.
		s.decay((short) 1);
		scene.addSprite(s);
		scene.setFlag(Sprite.FLAG_ACTIVE, false);
		movie.addSprite(scene);
		frames(3);
		assertFalse(s.isDead());
		scene.setFlag(Sprite.FLAG_ACTIVE, true);
		movie.frame();
		assertTrue(s.isDead());
	}

	@Test
	public void flashTogglesAndStops() {
		Sprite s = rect(0, 0, 1, 1);
		movie.addSprite(s);
		// A flash of 2 shows the sprite, hides it on the second frame and shows it again by the
		// fourth, and a flash of 0 leaves it visible.
		s.flash(2);
		movie.frame();
		assertTrue(s.isVisible());
		movie.frame();
		assertFalse(s.isVisible());
		frames(2);
		assertTrue(s.isVisible());
		movie.frame();
		s.flash(0);
		assertTrue(s.isVisible());
		frames(3);
		assertTrue(s.isVisible());
	}

	// ---- layers ----

	@Test
	public void drawOrderFollowsChannels() {
		Scene scene = new Scene();
		Sprite a = marked("a"), b = marked("b"), c = marked("c"), d = marked("d"), e = marked("e");
		scene.addSprite(a, 255);
		scene.addSprite(b, 0);
		scene.addSprite(c);
		scene.addSprite(d, 0);
		scene.addSprite(e);
		e.hide();
		Graphics g = new Graphics(null);
		scene.draw(0, 0, g);
		// Channel-0 sprites draw first in the order they were added, then the one added without a
		// channel (c), then channel 255. The hidden e is not drawn.
		assertEquals(Arrays.asList("b", "d", "c", "a"), log);

		log.clear();
		a.channel = 1;
		// After a channel is changed, zSort is needed before the draw order reflects it. With a on
		// channel 1, a now draws before c.
		scene.zSort();
		scene.draw(0, 0, g);
		assertEquals(Arrays.asList("b", "d", "a", "c"), log);
	}

	@Test
	public void paintFillsTheBackgroundThenScenesClipped() {
		Scene scene = new Scene(0, 0, 100, 100);
		scene.loc[0] = 10;
		scene.loc[1] = 10;
		scene.setBgColor(new int[]{0, 0, 255});
		DrawableRect green = new DrawableRect(0, 0, 100, 100);
		green.setFill(true);
		green.setColor(new int[]{0, 255, 0});
		scene.addSprite(new Sprite(new Actor(green)));
		// The clip is relative to the scene, so with the scene at 10,10 the green rectangle shows
		// only on 10..60. Beyond that, up to 110, the scene's blue background shows, and outside
		// the scene the movie's red background shows.
		scene.setClipShape(new int[]{0, 0, 50, 50});
		movie.addSprite(scene);
		movie.setBgColor(Movie.RED);
		Bitmap bitmap = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
		movie.paint(new Graphics(new Canvas(bitmap)));
		assertEquals(Color.RED, bitmap.getPixel(5, 5));
		assertEquals(Color.GREEN, bitmap.getPixel(20, 20));
		assertEquals(Color.BLUE, bitmap.getPixel(80, 80));
		assertEquals(Color.RED, bitmap.getPixel(200, 300));
	}

	// ---- bounds ----

	@Test
	public void boundsOfNestedScenes() {
		Sprite s = rect(-2, -3, 4, 6);
		s.loc[0] = 1;
		s.loc[1] = 1;
		// Worked example: rect -2,-3 placed at 1,1 starts at -1,-2 and keeps its size 4x6.
		assertArrayEquals(new int[]{-1, -2, 4, 6}, s.getBounds());
		Scene inner = new Scene();
		inner.loc[0] = 5;
		inner.loc[1] = 5;
		inner.addSprite(s);
		Sprite s2 = rect(10, 10, 5, 5);
		inner.addSprite(s2);
		// Worked example: inside inner at 5,5, s spans 4,3..8,9 and s2 spans 15,15..20,20, so the
		// union is 4,3 with a size of 16x17.
		assertArrayEquals(new int[]{4, 3, 16, 17}, inner.getBounds());
		Scene outer = new Scene();
		outer.loc[0] = 10;
		outer.loc[1] = 20;
		outer.addSprite(inner);
		assertArrayEquals(new int[]{14, 23, 16, 17}, outer.getBounds());
		outer.setTop(0);
		outer.setRight(100);
		// setTop(0) moves y to 0, and setRight(100) moves x to 100 − 16 = 84.
		assertArrayEquals(new int[]{84, 0, 16, 17}, outer.getBounds());

		Scene fixed = new Scene(1, 2, 30, 40);
		fixed.loc[0] = 3;
		fixed.loc[1] = 4;
		fixed.addSprite(rect(0, 0, 500, 500));
		// A scene made with a fixed size reports that size at its own location plus its origin,
		// 3+1 and 4+2, and ignores the 500x500 child.
		assertArrayEquals(new int[]{4, 6, 30, 40}, fixed.getBounds());
		assertEquals(46, fixed.getBottom());
		assertEquals(34, fixed.getRight());
	}

	@Test
	public void digitsSuffixFollowsTheNumberAndCountsInTheAlignedWidth() {
		Actor numerals = new Actor(false), suffixes = new Actor(false);
		for (int i = 0; i < 10; i++)
			numerals.addDrawable(new DrawableRect(0, 0, 8, 10));
		for (int i = 0; i < 4; i++)
			suffixes.addDrawable(new DrawableRect(0, 0, 6, 5));
		Digits digits = new Digits(2, numerals);
		digits.setSuperscript(suffixes);
		digits.setAlignment(1);
		digits.loc[0] = 100;
		Graphics g = new Graphics(new Canvas(Bitmap.createBitmap(120, 20, Bitmap.Config.ARGB_8888)));
		// 11, 12 and 13 take TH even though they end in 1, 2 and 3, while 22 takes ND.
		int[][] cases = {{1, Digits.ST}, {2, Digits.ND}, {3, Digits.RD}, {11, Digits.TH}, {12, Digits.TH},
				{13, Digits.TH}, {22, Digits.ND}, {40, Digits.TH}};
		for (int[] c : cases) {
			digits.display(c[0]);
			digits.drawToScreen(0, 0, g);
			assertEquals("suffix of " + c[0], c[1], suffixes.getFrame());
			// Two numerals of 8 and the suffix of 6 end at x 100.
			assertArrayEquals(new int[]{78, 0, 22, 10}, digits.getBounds());
		}
	}

	@Test
	public void nestedSpritesAreHitInAbsoluteCoordinates() {
		Scene outer = new Scene();
		outer.loc[0] = 100;
		Scene inner = new Scene(0, 0, 10, 10);
		inner.loc[1] = 50;
		inner.addSprite(observed("deep", 0, 0, 10, 10));
		outer.addSprite(inner);
		movie.addSprite(outer);
		movie.pointerPressed(5, 55);
		movie.pointerPressed(105, 55);
		movie.frame();
		// At 5,55 the deep sprite is not hit, because outer shifts it to x 100..110. At 105,55 it
		// is hit, and since it returns false the movie receives the press as well.
		assertEquals(Arrays.asList("movie " + PRESS, "deep " + PRESS, "movie " + PRESS), log);
	}
}
