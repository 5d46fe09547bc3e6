/*
 * Shows an image or a region of it. The constructor records the source region and a box of the
 * same size centred at (x,y). draw copies the region into that box, and setBounds replaces the
 * box, so the same region is stretched or shrunk to fit it.
 */
package com.zenvevo.meat;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image, or a region of one, centred on the origin. setBounds gives it another box, and the
 * region is then drawn scaled into that box.
 */
public class DrawableImage implements Drawable {

	/** Kept for the callers; the region is drawn the same way whatever its value. */
	public static boolean USE_DRAWREGION = false;

	private final Image image;
	/** Source region {x, y, w, h} in the image. */
	private final int[] src;
	/** Destination box relative to the origin. */
	private final int[] bounds;

	public DrawableImage(Image image) {
		this(0, 0, image, null, null);
	}

	/**
	 * @param x,y offset of the image's centre from the origin
	 * @param src {x, y, w, h} region of the image, or null for the whole image
	 * @param unused ignored
	 */
	public DrawableImage(int x, int y, Image image, int[] src, Object unused) {
		this.image = image;
		if (src == null)
			src = new int[]{0, 0, image.getWidth(), image.getHeight()};
		this.src = src.clone();
		// For example, a 30 by 20 image with x and y 0 gets the box {-15,-10,30,20}.
		bounds = new int[]{x - this.src[2] / 2, y - this.src[3] / 2, this.src[2], this.src[3]};
	}

	/** Draws the region scaled into this box (relative to the origin) from now on. */
	public void setBounds(int x, int y, int w, int h) {
		bounds[0] = x;
		bounds[1] = y;
		bounds[2] = w;
		bounds[3] = h;
	}

	public boolean draw(Graphics g, int x, int y) {
		if (image == null)
			return false;
		g.drawImage(image, src[0], src[1], src[2], src[3],
				x + bounds[0], y + bounds[1], bounds[2], bounds[3]);
		return true;
	}

	public int[] getBounds() {
		// A copy is returned, so only setBounds can change the box.
		return bounds.clone();
	}
}
