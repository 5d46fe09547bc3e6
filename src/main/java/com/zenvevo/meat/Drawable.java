/*
 * A frame an Actor can show: each implementation draws itself relative to an origin and reports
 * its box around that origin.
 */
package com.zenvevo.meat;

import javax.microedition.lcdui.Graphics;

/**
 * Something an Actor can show as one frame. Coordinates are relative to the drawable's origin.
 */
public interface Drawable {

	/** Draws with the origin at (x,y). */
	boolean draw(Graphics g, int x, int y);

	/** {x, y, width, height} relative to the origin. */
	int[] getBounds();

	/** Same as getBounds. */
	default int[] getRealBounds() {
		return getBounds();
	}
}
