/*
 * Drives a ScrollingMenu inside the running app through Device. A ScrollingMenuParent adds the
 * menu's sprites to the current movie and records each cell that comes to rest and each cell fire
 * is pressed on. Selection sprites are coloured rectangles, so the pixel at the centre tells which
 * cell is shown. Each test builds its menu while holding the lock on Movie.movie, moves it by key
 * or tap, waits on the recorded lists, then checks position, mode and colour. The parent refuses
 * column 1, which lets one test watch a refused choice.
 */
package com.jalrezo.multipacks.generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.jalrezo.multipacks.trivia.Device;
import com.zenvevo.meat.Actor;
import com.zenvevo.meat.DrawableRect;
import com.zenvevo.meat.MidpTestRunner;
import com.zenvevo.meat.Movie;
import com.zenvevo.meat.Sprite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** ScrollingMenu with a 3 x 1 grid of coloured 60x40 buttons at (160,200) in the running app (320x470, GRID_SIZE 24). */
@RunWith(MidpTestRunner.class)
public class ScrollingMenuTest {

	private static final int CX = 160, CY = 200;
	private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};
	/**
	 * Synchronized lists: the parent's callbacks fill them while the movie runs, and the test
	 * thread polls them through Device.waitFor.
	 */
	private final List<Integer> rested = Collections.synchronizedList(new ArrayList<>());
	private final List<Integer> selected = Collections.synchronizedList(new ArrayList<>());
	private Device device;
	private ScrollingMenu menu;

	private final ScrollingMenuParent grid = new ScrollingMenuParent() {
		public void addSprite(Sprite s) { Movie.movie.addSprite(s); }
		public void zSort() { Movie.movie.getScene().zSort(); }
		public int[] getBounds() { return Movie.movie.getScene().getBounds(); }
		// Returning false refuses column 1; columns 0 and 2 are accepted.
		public boolean select(int id, Sprite b, int c, int r) { selected.add(c); return c != 1; }
		public void buttonInPosition(int id, Sprite b, int c, int r) { rested.add(c); }
		public Sprite setSelection(int id, int c, int r) {
			// A 60x40 rectangle centred on the sprite's origin, so a sprite resting at (CX, CY)
			// covers the pixel screen() reads there.
			DrawableRect rect = new DrawableRect(-30, -20, 60, 40);
			rect.setFill(true);
			rect.setColor(new int[]{Color.red(COLORS[c]), Color.green(COLORS[c]), Color.blue(COLORS[c])});
			return new Sprite(new Actor(rect));
		}
	};

	@Before
	public void setUp() {
		device = new Device();
		synchronized (Movie.movie) {
			// 3 columns by 1 row, centred at (CX, CY); the 1 x 3 menu later swaps those two
			// arguments.
			menu = new ScrollingMenu(7, grid, 3, 1, 0, 0, CX, CY);
		}
	}

	@After
	public void tearDown() {
		device.stop();
	}

	private void key(int keycode) {
		synchronized (Movie.movie) {
			// keyDown goes to the menu directly rather than through the view, under the same lock
			// the test takes for every read of menu state.
			menu.keyDown(keycode);
		}
	}

	/** A DPAD key (by key) or a tap on the hotspot beside the selection, then waits for the rest. */
	private void move(boolean byKey, boolean right, int cell) {
		// Counts rests before the move, so the wait and the checks look only at the rest this move
		// causes.
		int n = rested.size();
		// 21, 22 and 23 are Android's KEYCODE_DPAD_LEFT, KEYCODE_DPAD_RIGHT and
		// KEYCODE_DPAD_CENTER.
		if (byKey)
			key(right ? 22 : 21);
		else
			device.tap(right ? 300 : 20, CY);
		device.waitFor(() -> rested.size() > n);
		// Two more frames let the screen be drawn with the button at rest before screen() is read.
		device.frames(2);
		// Exactly one rest per move; a second rest would mean the move passed through more than
		// one cell.
		assertEquals(n + 1, rested.size());
		assertEquals(cell, (int) rested.get(n));
		assertAtRest();
		assertEquals(COLORS[cell], device.screen().getPixel(CX, CY));
	}

	private void assertAtRest() {
		synchronized (Movie.movie) {
			assertEquals(CX, menu.getSelection().loc[0]);
			assertEquals(CY, menu.getSelection().loc[1]);
			assertEquals(ScrollingMenu.MODE_SELECT, menu.getMode());
		}
	}

	@Test
	public void keysAndTapsWrapAtBothEndsAndReportEachCellAtRest() {
		// The button leaves the way it is pushed and its neighbour on the other side comes in:
		// right steps back (0 wraps to the last), left steps on (the last wraps to 0).
		move(true, true, 2);
		// From 2, right again gives 1 and then 0. Left then walks 0 to 1, to 2 and back to 0, with
		// keys and taps taking turns.
		move(false, true, 1);
		move(true, true, 0);
		move(false, false, 1);
		move(true, false, 2);
		move(false, false, 0);
		device.tap(300, CY + 100);	// the side hotspots cover the selection's rows only
		device.frames(3);
		assertAtRest();
		// Nothing fired, so select was never called.
		assertTrue(selected.isEmpty());
	}

	@Test
	public void refusedCellShakesThenRestsAndAllowedCellIsSelected() {
		// Left from cell 0 gives cell 1, the one the parent refuses.
		move(true, false, 1);
		key(23);	// fire: cell 1 is refused
		device.frames(2);
		synchronized (Movie.movie) {
			int dx = Math.abs(menu.getSelection().loc[0] - CX);
			// With GRID_SIZE 24, the swing may be at most 4 pixels either side of CX.
			assertTrue("swings off centre: " + dx, dx > 0 && dx <= MenuMovie.GRID_SIZE / 6);
			assertEquals(ScrollingMenu.MODE_ACTIVATE, menu.getMode());
		}
		// After SHAKE_DELAY frames the shake is over and the menu is back in select mode; three
		// frames later it has not started again.
		device.frames(ScrollingMenu.SHAKE_DELAY);
		assertAtRest();
		device.frames(3);
		assertAtRest();

		move(true, false, 2);
		device.tap(CX, CY);	// a tap on the selection is fire
		// selected holds both the refused fire on 1 and the accepted one on 2.
		assertEquals(List.of(1, 2), selected);
		key(22);	// ignored while activated
		device.frames(3);
		synchronized (Movie.movie) {
			assertEquals(ScrollingMenu.MODE_ACTIVATE, menu.getMode());
			assertEquals(CX, menu.getSelection().loc[0]);
		}
		// Only the two moves rested; the ignored key added no rest.
		assertEquals(2, rested.size());
	}

	@Test
	public void aSingleRowOrColumnTakesANewCentreAndItsTapAreasFollow() {
		synchronized (Movie.movie) {
			menu.setVArrowLocation(CX);	// no up and down arrows on one row
			// The centre moves 40 pixels left, to x 120.
			menu.setCentreX(CX - 40);
		}
		device.tap(CX + 10, CY);	// right of the moved selection
		device.waitFor(() -> rested.size() == 1);
		device.frames(2);
		// Right from cell 0 wraps to cell 2, now drawn at the new centre x 120.
		assertEquals(2, (int) rested.get(0));
		assertEquals(COLORS[2], device.screen().getPixel(CX - 40, CY));

		ScrollingMenu column;
		synchronized (Movie.movie) {
			// The row menu is killed before the column menu, id 8, is made on the same parent.
			menu.kill();
			column = new ScrollingMenu(8, grid, 1, 3, 0, 0, CX, CY);
			column.setCentreY(CY - 40);	// no left and right arrows on one column
		}
		device.tap(CX, CY + 10);	// below the moved selection
		// rested already holds the row menu's rest, so the column's first rest makes two.
		device.waitFor(() -> rested.size() == 2);
		device.frames(2);
		synchronized (Movie.movie) {
			// The column's selection rests on its new centre y, 160.
			assertEquals(CY - 40, column.getSelection().loc[1]);
			assertEquals(ScrollingMenu.MODE_SELECT, column.getMode());
		}
	}
}
