/*
 * Drives a Bounce motion on a Scene the way a scrolling menu steers it, checking positions and
 * motion events frame by frame. Bounce reports events to the anonymous observer's motionEvent, and
 * frame() calls the observer's update by hand after each move. On WRAP the observer pins one limit
 * to CENTRE and switches to STOP. On STOP it restores the setUp state and snaps the scene to
 * CENTRE. setUp must install the observer and motion before setLimits, which reads both.
 */
package com.zenvevo.meat.motion;

import static com.zenvevo.meat.motion.Motion.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenvevo.meat.Actor;
import com.zenvevo.meat.DrawableRect;
import com.zenvevo.meat.MidpTestRunner;
import com.zenvevo.meat.Movie;
import com.zenvevo.meat.Scene;
import com.zenvevo.meat.Sprite;
import com.zenvevo.meat.SpriteObserver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Bounce as ScrollingMenu drives it: a selection scene at centre 100 holding a 20 px wide button
 * centred on its origin, on a 240 px wide menu, with GRID_SIZE 24 (start velocity 16, acceleration 6).
 */
@RunWith(MidpTestRunner.class)
public class BounceTest {

	private static final int CENTRE = 100, WIDTH = 240;
	/**
	 * Fixed-point values; velocityProperties shows that VELOCITY is fixed point while
	 * VELOCITY_PIXELS is whole pixels.
	 */
	private static final int START = Movie.FP_toFP(16), ACCEL = Movie.FP_toFP(6);

	private Scene selection;
	private Bounce motion;
	/** {type, id, x at the event}. */
	private final List<int[]> events = new ArrayList<>();
	/**
	 * Fixed-point change added to the velocity each frame while switching; WRAP flips its sign so
	 * the scene speeds up going out and slows coming back.
	 */
	private int acceleration;
	/**
	 * True from the key press until the STOP event; the test loops end on it.
	 */
	private boolean switching;

	/** The parts of ScrollingMenu's observer that steer the motion. */
	private final SpriteObserver menu = new SpriteObserver() {
		public boolean update(Sprite s) {
			int v = motion.getProperty(VELOCITY);
			// Speed changes only while it stays at least START. Rightward from 16 it grows 22, 28
			// and so on; after the flip it falls back to 16 but not to 10, so the scene still
			// reaches the CENTRE limit. The v != 0 check keeps a scene at rest still.
			if (switching && v != 0 && (acceleration + v >= START || acceleration + v <= -START))
				motion.setProperty(VELOCITY, acceleration + v);
			return true;
		}

		public boolean motionEvent(Sprite s, int type, int id) {
			events.add(new int[]{type, id, s.loc[0]});
			// Moving right, the upper limit becomes CENTRE so the scene halts there after
			// re-entering from the left; moving left pins the lower limit instead.
			if (id == WRAP) {
				acceleration = -acceleration;
				if (motion.getProperty(VELOCITY_PIXELS) < 0)
					motion.setProperty(LOWER_LIMIT, CENTRE);
				else
					motion.setProperty(UPPER_LIMIT, CENTRE);
				motion.setProperty(LIMIT_ACTION, STOP);
				setLimits(false);
			} else if (id == STOP) {
				switching = false;
				motion.setProperty(VELOCITY_PIXELS, 0);
				motion.setProperty(LIMIT_ACTION, WRAP);
				setLimits(true);
				s.loc[0] = CENTRE;
			}
			return true;
		}

		public void spriteDied(Sprite s) { }
		public void spriteChangedActor(Sprite s, Actor a) { }
		public void addToWorld(Sprite s, Object w) { }
		public boolean doCollisionDetection(Sprite s) { return true; }
		public void timerEvent(Sprite s, int id) { }
		public boolean pointerEvent(Sprite s, int type, int x, int y) { return false; }
	};

	/** ScrollingMenu.setHLimits: the button just off the left (1) and just off the right (0). */
	private void setLimits(boolean override) {
		int[] b = selection.getBounds();
		// bx is the button's left edge relative to the scene origin: with the rect at -10 and
		// width 20, the limits are -(-10 + 20) = -10 and 240 + 10 = 250.
		int bx = b[0] - selection.loc[0];
		// Without override, a limit already pinned to CENTRE by WRAP is kept.
		if (override || motion.getProperty(LOWER_LIMIT) != CENTRE)
			motion.setProperty(LOWER_LIMIT, -(bx + b[2]));
		if (override || motion.getProperty(UPPER_LIMIT) != CENTRE)
			motion.setProperty(UPPER_LIMIT, WIDTH - bx);
	}

	@Before
	public void setUp() {
		selection = new Scene();
		selection.loc[0] = CENTRE;
		selection.addSprite(new Sprite(new Actor(new DrawableRect(-10, -5, 20, 10))));
		selection.observer = menu;
		motion = new Bounce(selection, HORIZONTAL);
		motion.setProperty(LIMIT_ACTION, WRAP);
		motion.setProperty(BOUNCE, 0);
		motion.setProperty(VELOCITY_PIXELS, 0);
		setLimits(true);
	}

	/**
	 * The motion moves first, so the first frame moves at START, and the observer's change applies
	 * from the next frame.
	 */
	private void frame() {
		motion.update();
		menu.update(selection);
	}

	@Test
	public void velocityProperties() {
		motion.setProperty(VELOCITY_PIXELS, 8);
		assertEquals(Movie.FP_toFP(8), motion.getProperty(VELOCITY));
		motion.setProperty(VELOCITY, Movie.FP_toFP(-16));
		assertEquals(-16, motion.getProperty(VELOCITY_PIXELS));
		// Fractions add up: 5.5 px a frame moves 5, then 11 px.
		motion.setProperty(VELOCITY, Movie.FP_toFP(11) / 2);
		motion.update();
		assertEquals(CENTRE + 5, selection.loc[0]);
		motion.update();
		assertEquals(CENTRE + 11, selection.loc[0]);
	}

	@Test
	public void rightWrapsWithEvent7ThenComesToRestWithEvent9() {
		// keyDown(RIGHT)
		acceleration = ACCEL;
		switching = true;
		motion.setProperty(VELOCITY, START);
		List<Integer> xs = new ArrayList<>();
		// The bound of 100 frames ends the loop even if STOP never comes.
		for (int i = 0; i < 100 && switching; i++) {
			frame();
			xs.add(selection.loc[0]);
		}
		assertEquals(2, events.size());
		int[] wrap = events.get(0), rest = events.get(1);
		assertEquals(15, wrap[0]);
		assertEquals(7, wrap[1]);
		// The wrap comes once the scene reaches the upper limit of 250.
		assertTrue("out past the right", wrap[2] >= WIDTH + 10);
		assertEquals(15, rest[0]);
		assertEquals(9, rest[1]);
		assertEquals(CENTRE, rest[2]);
		assertEquals(CENTRE, selection.loc[0]);
		assertEquals(0, motion.getProperty(VELOCITY));

		// Out to the right, speeding up; back in from the left, slowing down to 16, then at rest.
		int w = xs.indexOf(-10);
		assertTrue("re-entered at the lower limit", w > 0);
		for (int i = 1; i < w; i++)
			assertTrue(xs.get(i) - xs.get(i - 1) >= xs.get(i - 1) - (i > 1 ? xs.get(i - 2) : CENTRE));
		for (int i = w + 1; i < xs.size(); i++)
			assertTrue(xs.get(i) > xs.get(i - 1) && xs.get(i) <= CENTRE);
		// Slowing down: the first step after re-entry is larger than the last step before rest.
		assertTrue(xs.get(w + 1) - xs.get(w) > xs.get(xs.size() - 1) - xs.get(xs.size() - 2));

		// At rest nothing moves.
		frame();
		// With zero velocity the guard in update adds no acceleration.
		assertEquals(CENTRE, selection.loc[0]);
		assertEquals(2, events.size());
	}

	@Test
	public void leftWrapsTheOtherWay() {
		acceleration = -ACCEL;
		switching = true;
		motion.setProperty(VELOCITY, -START);
		for (int i = 0; i < 100 && switching; i++)
			frame();
		assertEquals(2, events.size());
		// The wrap happens at or below the lower limit of -10.
		assertTrue(events.get(0)[2] <= -10);
		assertEquals(9, events.get(1)[1]);
		assertEquals(CENTRE, selection.loc[0]);
	}

	@Test
	public void shakeBouncesBetweenTheLimitsWithoutEvents() {
		// ScrollingMenu.shake with GRID_SIZE 24
		motion.setProperty(VELOCITY_PIXELS, 8);
		motion.setProperty(LOWER_LIMIT, CENTRE - 4);
		motion.setProperty(UPPER_LIMIT, CENTRE + 4);
		motion.setProperty(BOUNCE, 127);
		// An 8 px step from 100 would reach 108, but the scene stops at 104, and each later frame
		// lands on the opposite limit, with no motion events.
		int[] expected = {CENTRE + 4, CENTRE - 4, CENTRE + 4, CENTRE - 4, CENTRE + 4};
		for (int x : expected) {
			frame();
			assertEquals(x, selection.loc[0]);
		}
		assertTrue(events.isEmpty());

		// The shake timer resets it.
		selection.loc[0] = CENTRE;
		motion.setProperty(BOUNCE, 0);
		motion.setProperty(VELOCITY_PIXELS, 0);
		frame();
		assertEquals(CENTRE, selection.loc[0]);
		assertTrue(events.isEmpty());
	}

	@Test
	public void verticalMovesY() {
		Bounce v = new Bounce(selection, VERTICAL);
		v.setProperty(UPPER_LIMIT, 1000);
		v.setProperty(LOWER_LIMIT, -1000);
		v.setProperty(VELOCITY_PIXELS, 5);
		v.update();
		v.update();
		// Two 5 px steps move only y.
		assertEquals(10, selection.loc[1]);
		assertEquals(CENTRE, selection.loc[0]);
	}
}
