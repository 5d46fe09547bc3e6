/*
 * Draws a solid or outlined rectangle in one colour, placed by fixed coordinates relative to the
 * origin rather than centred on it.
 */
package com.zenvevo.meat;

import javax.microedition.lcdui.Graphics;

/**
 * A rectangle at (x,y) relative to the origin: filled, or outlined after setFill(false) (MIDP
 * drawRect, which covers width+1 by height+1 pixels).
 */
public class DrawableRect implements Drawable {

	private final int[] bounds;
	private int[] color = {0, 0, 0};
	private boolean fill = true;

	public DrawableRect(int x, int y, int w, int h) {
		bounds = new int[]{x, y, w, h};
	}

	public void setFill(boolean fill) {
		this.fill = fill;
	}

	public void setColor(int[] rgb) {
		// The array is kept as given, so changing its values later changes the colour drawn.
		color = rgb;
	}

	public boolean draw(Graphics g, int x, int y) {
		g.setColor(color[0], color[1], color[2]);
		if (fill)
			g.fillRect(x + bounds[0], y + bounds[1], bounds[2], bounds[3]);
		else
			g.drawRect(x + bounds[0], y + bounds[1], bounds[2], bounds[3]);
		return true;
	}

	public int[] getBounds() {
		return bounds.clone();
	}
}
