/*
 * Runs a game on a background thread and links it to the UI thread. start() runs setup(), then
 * calls frame() at frame_rate until stop(), then calls cleanup() once. Each frame, under the lock
 * on this movie, hands queued keys and window notices to the hooks, updates the root Scene and
 * calls loop(), then asks the MovieView to repaint; paint draws the scene under the same lock. UI
 * callbacks only append to key_queue or pointer_queue, so they never wait on a frame.
 */
package com.zenvevo.meat;

import android.view.KeyEvent;
import android.view.View;

import com.zenvevo.meat.android.MovieView;
import com.zenvevo.meat.media.MediaInterface;

import constants.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The running game: a root Scene of sprites, driven by a daemon thread. Each frame, under the
 * movie's lock: queued keys reach keyDown/keyUp, the active sprites are updated, then loop();
 * then the MovieView is repainted. Input comes from the UI thread and is queued.
 */
public abstract class Movie {

	/**
	 * FP_ONE is 1.0 in 16.16 fixed point, and FP_HALF is 0.5.
	 */
	public static final int FP_ONE = 65536;
	public static final int FP_HALF = 32768;

	/** Pointer event types. */
	public static final int POINTER_PRESS = 408033;
	public static final int POINTER_RELEASE = 408031;

	/**
	 * These are static and set by each constructor, so they hold the size of the last movie built.
	 */
	public static int width;
	public static int height;
	/** The running movie. */
	public static Movie movie;
	public static MediaInterface media_interface;
	/** {x,y,w,h} filled with the background before each paint. */
	public static int[] current_clip;

	public static final int[] BLACK = {0, 0, 0};
	public static final int[] RED = {255, 0, 0};

	private static MIDlet midlet;
	private static final Hashtable<String, Image> images = new Hashtable<>();

	public int display_width;
	public int display_height;
	public boolean clip_set;
	public int[] temp_clip = new int[4];
	public boolean audio_active;
	public boolean paused;
	/** {x,y} of the last pointer press. */
	public int[] last_pointer_down = new int[2];

	private final Scene scene;
	/**
	 * Frames per second: at 22, each frame gets 1000 / 22 = 45 ms.
	 */
	private int frame_rate = 22;
	/** Frames completed (counted when a frame's updates and loop() are done). */
	private volatile int frame_count;
	/**
	 * It is volatile because stop() writes it from another thread while run() reads it on each
	 * pass.
	 */
	private volatile boolean running;
	/**
	 * The lock guards this flag so that cleanup() runs at most once.
	 */
	private boolean cleaned_up;

	/**
	 * These event codes go into key_queue beside 1 (press) and 0 (release). Keys and window
	 * notices share the queue, so a pause or resume is seen in order with the keys around it.
	 */
	private static final int SHOW_NOTIFY = 2;
	private static final int HIDE_NOTIFY = 3;
	/** Queued {pressed ? 1 : 0, key} and {SHOW_NOTIFY or HIDE_NOTIFY, 0} from the UI thread. */
	private final List<int[]> key_queue = new ArrayList<>();
	/** Queued {type, x, y} from the UI thread. */
	private final List<int[]> pointer_queue = new ArrayList<>();
	/** Key codes currently held down. */
	private final List<Integer> held_keys = new ArrayList<>();

	/**
	 * @param m the MIDlet, installed when not null
	 * @param w width, or -1 for the width of MIDlet.getView()
	 * @param h height, or -1 for the height of MIDlet.getView()
	 */
	public Movie(MIDlet m, int w, int h) {
		if (m != null)
			setMIDlet(m);
		if (w == -1)
			w = MIDlet.getView().getWidth();
		if (h == -1)
			h = MIDlet.getView().getHeight();
		width = w;
		height = h;
		display_width = w;
		display_height = h;
		// The first clip is the whole movie area, and paint fills whatever current_clip holds at
		// that time.
		current_clip = new int[]{0, 0, w, h};
		movie = this;
		scene = new Scene(0, 0, w, h);
		// This is called before the subclass's field initializers and constructor body have run,
		// so the subclass's getMediaInterface cannot rely on its own fields.
		media_interface = getMediaInterface();
	}

	// ---- hooks -------------------------------------------------------------------------------

	/** Runs once on the movie thread before the first frame. */
	public abstract void setup();

	/** Runs every frame after the sprites are updated. */
	public abstract void loop();

	/** Runs once on the movie thread after stop(). */
	public abstract void cleanup();

	public abstract int getDeviceType();

	public abstract int getDeviceManufacturer();

	/** Called by the constructor to fill media_interface. */
	public abstract MediaInterface getMediaInterface();

	public abstract void mediaEvent(int event_type, int event_id);

	/** The window came back (showNotify). */
	public abstract void resume();

	/** The window went away (hideNotify). */
	public abstract void pause();

	public void keyDown(int key) {
	}

	public void keyUp(int key) {
	}

	/** A pointer event nobody else handled; true when handled. */
	public boolean pointerEvent(int type, int x, int y) {
		return false;
	}

	public void sizeChanged(int w, int h) {
	}

	// ---- running -----------------------------------------------------------------------------

	/** Starts the movie thread: setup(), then frames until stop(), then cleanup(). */
	public void start() {
		running = true;
		Thread thread = new Thread(this::run, "Movie");
		thread.setDaemon(true);
		thread.start();
	}

	/** Ends the frames; cleanup() follows once on the movie thread. */
	public void stop() {
		running = false;
	}

	public void setFrameRate(int fps) {
		frame_rate = fps;
	}

	private void run() {
		try {
			// setup() runs under the same lock as frames and paint, so nothing drawn or delivered
			// sees a half-built game.
			synchronized (this) {
				setup();
			}
			while (running) {
				long start = System.currentTimeMillis();
				// A RuntimeException from one frame is printed, and the loop goes on with the next
				// frame.
				try {
					frame();
				} catch (RuntimeException ex) {
					ex.printStackTrace();
				}
				// At 22 fps the budget is 45 ms. A 30 ms frame sleeps 15 ms, while a frame of 45
				// ms or more starts the next one at once, with no catching up.
				long wait = 1000 / frame_rate - (System.currentTimeMillis() - start);
				if (wait > 0) {
					try {
						Thread.sleep(wait);
					} catch (InterruptedException ex) {
						// An interrupt ends the loop, and the finally block still runs cleanup().
						return;
					}
				}
			}
		} finally {
			// This is reached on stop, on interrupt or on an Error, and the flag limits cleanup()
			// to one call.
			synchronized (this) {
				if (!cleaned_up) {
					cleaned_up = true;
					cleanup();
				}
			}
		}
	}

	/** One frame: keys, sprite updates and loop() under the lock, then a repaint of the MovieView. */
	protected final void frame() {
		synchronized (this) {
			try {
				deliverKeys();
				scene.updateTree();
				loop();
			} finally {
				// Counting in finally means a frame that throws still counts, so getFrame keeps
				// moving.
				frame_count++;
			}
		}
		// The repaint is requested outside the lock, so paint, which takes the same lock, is not
		// kept waiting by it.
		View view = MIDlet.getView();
		if (view instanceof MovieView)
			((MovieView) view).repaint();
	}

	public int getFrame() {
		return frame_count;
	}

	/**
	 * Window regained: paused = false and resume(), on the next frame. Queued like the keys, so the
	 * UI thread never waits for a frame (a frame may be waiting for the UI thread to close an ad).
	 */
	public void showNotify() {
		post(key_queue, new int[]{SHOW_NOTIFY, 0});
	}

	/** Window lost: paused = true and pause(), on the next frame. */
	public void hideNotify() {
		post(key_queue, new int[]{HIDE_NOTIFY, 0});
	}

	// ---- drawing -----------------------------------------------------------------------------

	/** Fills current_clip with the background colour (black when none), then draws the scene. */
	public synchronized void paint(Graphics g) {
		int[] bg = scene.getBgColor();
		if (bg == null)
			bg = BLACK;
		// current_clip is read once, so a change during paint cannot mix two rectangles.
		int[] clip = current_clip;
		g.setColor(bg[0], bg[1], bg[2]);
		g.fillRect(clip[0], clip[1], clip[2], clip[3]);
		scene.draw(0, 0, g);
	}

	/** Every frame repaints the whole clip, so there is nothing more to ask for. */
	public void redraw() {
	}

	/** The root scene. */
	public Scene getScene() {
		return scene;
	}

	public void addSprite(Sprite sprite) {
		scene.addSprite(sprite);
	}

	public void removeSprite(Sprite sprite) {
		scene.removeSprite(sprite);
	}

	/** Background colour of the movie (the root scene); null for black. */
	public void setBgColor(int[] rgb) {
		scene.setBgColor(rgb);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	// ---- input queues ------------------------------------------------------------------------

	/** Queues an event from the UI thread. */
	private static void post(List<int[]> queue, int[] event) {
		// Each queue is its own lock, separate from the movie's, so the UI thread only ever waits
		// for another post or a drain.
		synchronized (queue) {
			queue.add(event);
		}
	}

	/** Takes out everything queued so far, oldest first. */
	private static int[][] drain(List<int[]> queue) {
		synchronized (queue) {
			// Copying and clearing happen under one lock, so events posted while these are handled
			// wait for the next drain.
			int[][] events = queue.toArray(new int[0][]);
			queue.clear();
			return events;
		}
	}

	// ---- keys --------------------------------------------------------------------------------

	public void keyPressed(int key) {
		post(key_queue, new int[]{1, key});
	}

	public void keyReleased(int key) {
		post(key_queue, new int[]{0, key});
	}

	private void deliverKeys() {
		for (int[] e : drain(key_queue)) {
			// The key is boxed so that held_keys.remove(key) removes the value; remove with a
			// plain int would remove by index.
			Integer key = e[1];
			if (e[0] == SHOW_NOTIFY) {
				paused = false;
				resume();
			} else if (e[0] == HIDE_NOTIFY) {
				paused = true;
				pause();
			} else if (e[0] == 1) {
				// A repeated press of a held key is stored once, but keyDown is still called for
				// each press.
				if (!held_keys.contains(key))
					held_keys.add(key);
				keyDown(e[1]);
			} else {
				// A release of a key that is not held still calls keyUp.
				held_keys.remove(key);
				keyUp(e[1]);
			}
		}
	}

	/** True while a key whose code or game action equals key_or_action is held. */
	public boolean keyHeld(int key_or_action) {
		// With DPAD_UP held, keyHeld(Canvas.UP) is true through getGameAction, and
		// keyHeld(KeyEvent.KEYCODE_DPAD_UP) is true directly.
		for (int key : held_keys)
			if (key == key_or_action || getGameAction(key) == key_or_action)
				return true;
		return false;
	}

	/** Forgets the held keys. */
	public void clearKeymap() {
		held_keys.clear();
	}

	/**
	 * Maps a key code onto the MIDP values: Canvas.UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8,
	 * KEY_NUM0-9 48-57, KEY_STAR 42, KEY_POUND 35, soft keys 15 (left) and 17 (right); 0 for
	 * anything else. Android DPAD and ENTER, digits, star and pound are translated; the trackball's
	 * codes and 49 (MovieView's '1') pass unchanged. Other codes from 35 to 57 are Android letters.
	 */
	public int getGameAction(int key) {
		switch (key) {
			case KeyEvent.KEYCODE_DPAD_UP: return Canvas.UP;
			case KeyEvent.KEYCODE_DPAD_DOWN: return Canvas.DOWN;
			case KeyEvent.KEYCODE_DPAD_LEFT: return Canvas.LEFT;
			case KeyEvent.KEYCODE_DPAD_RIGHT: return Canvas.RIGHT;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER: return Canvas.FIRE;
			case Canvas.UP:
			case Canvas.LEFT:
			case Canvas.RIGHT:
			case Canvas.DOWN:
			case Canvas.FIRE:
			case Canvas.KEY_NUM1:
				return key;
			case KeyEvent.KEYCODE_0: return Canvas.KEY_NUM0;
			case KeyEvent.KEYCODE_STAR: return Canvas.KEY_STAR;
			case KeyEvent.KEYCODE_POUND: return Canvas.KEY_POUND;
			case Constants.MEAT_Command_Left: return 15;
			case Constants.MEAT_Command_Right: return 17;
			default:
				// Android's KEYCODE_2 to KEYCODE_9 are 9 to 16, so KEYCODE_5 (12) gives 12 - 7 +
				// 48 = 53, which is KEY_NUM5.
				if (key >= KeyEvent.KEYCODE_2 && key <= KeyEvent.KEYCODE_9)
					return key - KeyEvent.KEYCODE_0 + Canvas.KEY_NUM0;
				return 0;
		}
	}

	// ---- pointer -----------------------------------------------------------------------------

	public void pointerPressed(int x, int y) {
		post(pointer_queue, new int[]{POINTER_PRESS, x, y});
	}

	public void pointerReleased(int x, int y) {
		post(pointer_queue, new int[]{POINTER_RELEASE, x, y});
	}

	/** Drags are not used. */
	public void pointerDragged(int x, int y) {
	}

	/**
	 * Delivers the queued presses and releases. Each goes to the observers of the sprites under the
	 * point, topmost first, until one returns true; if none does, to the active scenes, topmost
	 * first, until one returns true; if none does, to this movie's pointerEvent.
	 */
	public void doPointerEvents() {
		for (int[] e : drain(pointer_queue)) {
			int type = e[0], x = e[1], y = e[2];
			if (type == POINTER_PRESS) {
				// Only presses update this, so after a release it still holds the press position.
				last_pointer_down[0] = x;
				last_pointer_down[1] = y;
			}
			List<Sprite> hits = new ArrayList<>();
			List<Scene> scenes = new ArrayList<>();
			// Targets are looked up afresh for each event, since an earlier event's handler may
			// have moved or removed sprites.
			scene.collectPointerTargets(x, y, 0, 0, hits, scenes);
			if (!deliver(type, x, y, hits, scenes))
				pointerEvent(type, x, y);
		}
	}

	private static boolean deliver(int type, int x, int y, List<Sprite> hits, List<Scene> scenes) {
		for (Sprite s : hits) {
			SpriteObserver o = s.observer;
			// Dead sprites and scenes are skipped, including those killed by an earlier handler
			// for the same event.
			if (!s.isDead() && o != null && o.pointerEvent(s, type, x, y))
				return true;
		}
		for (Scene s : scenes)
			if (!s.isDead() && s.pointerEvent(type, x, y))
				return true;
		return false;
	}

	// ---- MIDlet and images -------------------------------------------------------------------

	public static MIDlet getMIDlet() {
		return midlet;
	}

	public static void setMIDlet(MIDlet m) {
		midlet = m;
	}

	/**
	 * The image "/" + MIDlet.getImagePath() + "/" + name from the classpath (a name starting with
	 * "/" is read as given), cached until flushImage(name).
	 */
	public static Image createImage(String name) throws IOException {
		// The cache is keyed by the name as passed, so "a.png" and its full path are cached as two
		// entries.
		Image image = images.get(name);
		if (image != null)
			return image;
		// With getImagePath() returning "img", "a.png" is read from "/img/a.png".
		String path = name.startsWith("/") ? name : "/" + MIDlet.getImagePath() + "/" + name;
		InputStream in = Platform.getResourceAsStream(path);
		// A missing resource throws and caches nothing, so a later call tries again.
		if (in == null)
			throw new IOException("no image " + path);
		// The stream is closed even when decoding throws, and a failed decode caches nothing.
		try {
			image = Image.createImage(in);
		} finally {
			in.close();
		}
		images.put(name, image);
		return image;
	}

	/** A mutable, transparent w x h image (the third argument is unused). */
	public static Image createImage(int w, int h, int unused) {
		return Image.createImage(w, h);
	}

	/** Drops name from the image cache. */
	public void flushImage(String name) {
		images.remove(name);
	}

	// ---- utilities ---------------------------------------------------------------------------

	/** {r,g,b} as 0xRRGGBB. */
	public static int colorToRGB(int[] rgb) {
		// {255,128,0} gives 0xFF8000. Each component is taken to be 0 to 255, since a larger value
		// spills into the next byte.
		return (rgb[0] << 16) | (rgb[1] << 8) | rgb[2];
	}

	/** "[x,y,w,h]". */
	public static String rectToString(int[] rect) {
		if (rect == null)
			return "null";
		return "[" + rect[0] + "," + rect[1] + "," + rect[2] + "," + rect[3] + "]";
	}

	/** The pieces of s between separators, as Strings; an empty s gives an empty Vector. */
	public Vector tokenize(String s, char separator) {
		Vector<String> tokens = new Vector<>();
		if (s.isEmpty())
			return tokens;
		int start = 0;
		int i;
		// Separators are not merged: "a,,b" gives "a", "", "b", and "a," gives "a", "".
		while ((i = s.indexOf(separator, start)) >= 0) {
			tokens.addElement(s.substring(start, i));
			start = i + 1;
		}
		tokens.addElement(s.substring(start));
		return tokens;
	}

	// ---- 16.16 fixed point -------------------------------------------------------------------

	public static int FP_toFP(int i) {
		// 3 becomes 196608 (3 * 65536).
		return i << 16;
	}

	/** Whole part (rounded down). */
	public static int FP_toInt(int fp) {
		// The shift is arithmetic, so -1.5 (-98304) gives -2.
		return fp >> 16;
	}

	public static int FP_mul(int a, int b) {
		// The long product keeps the full result before the shift: 1.5 * 2.0 is 98304 * 131072 >>
		// 16 = 196608, which is 3.0.
		return (int) (((long) a * b) >> 16);
	}

	public static int FP_div(int a, int b) {
		// Shifting in long keeps a's top bits: 1.0 / 2.0 is (65536 << 16) / 131072 = 32768, which
		// is 0.5. A b of 0 throws ArithmeticException.
		return (int) (((long) a << 16) / b);
	}

	/** base to the power n, in plain integers (FP_int_pow(10, 4) = 10000). */
	public static int FP_int_pow(int base, int n) {
		// An n of 0 or less gives 1, and results too large for an int wrap around.
		int result = 1;
		for (int i = 0; i < n; i++)
			result *= base;
		return result;
	}
}
