/*
 * Holds a Sprite's frames and draws or measures whichever one the frame index selects. The
 * constructors fill the frame array, either directly or by cutting a sheet image into
 * DrawableImage regions, and setAnim and addDrawable replace or extend it later. draw, getBounds
 * and getDrawable all go through current(), which accepts any index, so an index out of range
 * simply shows nothing.
 */
package com.zenvevo.meat;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The look of a Sprite: a list of frames (Drawables) and the index of the one shown. Frames
 * change only through setFrame.
 */
public class Actor {

	private Drawable[] anim;
	private int frame;

	/** No frames: draws nothing, bounds {0,0,0,0}. */
	public Actor() {
		anim = new Drawable[0];
	}

	/** No frames yet; they come from setAnim or addDrawable. The flag is unused. */
	public Actor(boolean unused) {
		this();
	}

	public Actor(Drawable drawable) {
		anim = new Drawable[]{drawable};
	}

	/** The whole image as the only frame. */
	public Actor(Image image) {
		this(new DrawableImage(image));
	}

	/**
	 * n frames of w x h cut from the image starting at (x,y): left to right, then on the next
	 * row from x again when the image's right edge is reached.
	 */
	public Actor(Image image, int x, int y, int w, int h, int n) {
		anim = new Drawable[n];
		int cx = x;
		int cy = y;
		for (int i = 0; i < n; i++) {
			// With a 64-pixel-wide image, x 0, w 16 and n 6, frames 0 to 3 start at x 0, 16, 32
			// and 48. Frame 4 would end at 80, so it and frame 5 start again at x 0 and 16, one
			// row down. The i > 0 test keeps the first frame at (x,y) even when it is wider than
			// the image.
			if (i > 0 && cx + w > image.getWidth()) {
				cx = x;
				cy += h;
			}
			// The offset 0,0 centres each region on the origin.
			anim[i] = new DrawableImage(0, 0, image, new int[]{cx, cy, w, h}, null);
			cx += w;
		}
	}

	/** The same cut as Actor(image, x, y, w, h, n); the last two values are unused. */
	public Actor(Image image, int x, int y, int w, int h, int n, int a, int b) {
		this(image, x, y, w, h, n);
	}

	private Drawable current() {
		// An index outside the array, whether negative or left over from a longer array, gives
		// null instead of an exception, so draw returns false and getBounds returns {0,0,0,0}.
		return frame >= 0 && frame < anim.length ? anim[frame] : null;
	}

	/** Draws the current frame with its origin at (x,y). */
	public boolean draw(Graphics g, int x, int y) {
		Drawable d = current();
		return d != null && d.draw(g, x, y);
	}

	/** A copy of the current frame's bounds {x,y,w,h} relative to the origin. */
	public int[] getBounds() {
		Drawable d = current();
		return d != null ? d.getBounds().clone() : new int[4];
	}

	public void setFrame(int frame) {
		this.frame = frame;
	}

	public int getFrame() {
		return frame;
	}

	/** The current frame's drawable (null when there is none). */
	public Drawable getDrawable() {
		return current();
	}

	/** The live frame array: replacing an element changes that frame. */
	public Drawable[] getAnim() {
		return anim;
	}

	public void setAnim(Drawable[] anim) {
		this.anim = anim;
	}

	public void addDrawable(Drawable drawable) {
		// A new array is made each time, so an array obtained earlier from getAnim keeps its old
		// length and contents.
		Drawable[] a = new Drawable[anim.length + 1];
		System.arraycopy(anim, 0, a, 0, anim.length);
		a[anim.length] = drawable;
		anim = a;
	}

	/** Frames never advance by themselves, so there is nothing to stop. */
	public void freeze() {
	}

	/** Bounds are read from the current frame on every call, so there is nothing to cache. */
	public void calculateCollisionBounds() {
	}

	/** Drops the frames (and with them the images). */
	public void clear() {
		anim = new Drawable[0];
		// The index goes back to 0, so the first frame added afterwards is the one shown.
		frame = 0;
	}
}
