/*
 * Groups sprites into a tree that is drawn, updated and hit-tested together. addSprite keeps the
 * children list ordered by channel, so drawing in list order puts higher channels on top, and
 * collectPointerTargets walks the list backwards to find the topmost first. Each child's loc is
 * relative to its scene, so draw and the hit tests pass the accumulated origin (ox,oy) down the
 * tree. updateTree and draw iterate over array copies because callbacks made during a frame may
 * add, remove or kill children.
 */
package com.zenvevo.meat;

import android.graphics.Canvas;

import com.zenvevo.meat.motion.Motion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.lcdui.Graphics;

/**
 * A sprite holding other sprites. Children are kept in channel order (stable: insertion order
 * within a channel), drawn in that order and placed relative to the scene's loc.
 */
public class Scene extends Sprite {

	/** Redraw mode: draw once. Every frame repaints everything, so the modes need no more work. */
	public static final int ONCE = 804000;

	public int redraw_mode;

	private final ArrayList<Sprite> children = new ArrayList<>();
	/** Fixed bounds {x,y,w,h} relative to loc, or null for the union of the children. */
	private final int[] fixed_bounds;
	/**
	 * Colour as {r,g,b}; Graphics.setColor masks each value to 0..255.
	 */
	private int[] bg_color;
	private int[] clip_shape;
	/**
	 * Optional motions that move this scene; both run once per frame in updateMotions, before the
	 * observer and update().
	 */
	private Motion h_motion, v_motion;

	/** A scene whose bounds are the union of its children's. */
	public Scene() {
		fixed_bounds = null;
	}

	/** A scene with fixed bounds (x,y,w,h) relative to its loc. */
	public Scene(int x, int y, int w, int h) {
		fixed_bounds = new int[]{x, y, w, h};
	}

	/** Adds s at its own channel (taking it out of any scene it was in). */
	public void addSprite(Sprite s) {
		// Removing first keeps a sprite in at most one children list; re-adding it to this same
		// scene also goes through removal, so it is re-inserted at the end of its channel.
		if (s.parent_scene != null)
			s.parent_scene.removeSprite(s);
		int i = children.size();
		// Steps back past children with a higher channel, so s lands after every child with an
		// equal or lower channel: with channels [1,5,5,9] and s.channel 5 it is inserted at index
		// 3, before the 9.
		while (i > 0 && children.get(i - 1).channel > s.channel)
			i--;
		children.add(i, s);
		s.parent_scene = this;
		// Clears the dead mark so a killed sprite can be reused, and its next kill is reported
		// again.
		s.revive();
	}

	/** Adds s at the given channel (layer). */
	public void addSprite(Sprite s, int channel) {
		// The channel is set before the ordered insert reads it; to change the channel of a sprite
		// already in a scene, call zSort afterwards.
		s.channel = channel;
		addSprite(s);
	}

	public void removeSprite(Sprite s) {
		// parent_scene is cleared only when s really was a child, so removing a sprite that
		// belongs elsewhere leaves its own scene link intact.
		if (children.remove(s))
			s.parent_scene = null;
	}

	/** Removes all children. */
	public void clear() {
		// Children are unlinked before the list empties, so a later kill() on one of them does not
		// try to remove it from this scene.
		for (Sprite s : children)
			s.parent_scene = null;
		children.clear();
	}

	/** Releases what the scene holds: its children go. */
	public void flush() {
		clear();
	}

	/** Re-sorts the children after channels changed (stable). */
	public void zSort() {
		// Collections.sort is stable, so children with equal channels keep their current relative
		// order.
		Collections.sort(children, (a, b) -> Integer.compare(a.channel, b.channel));
	}

	/** Background fill of the scene's bounds, drawn before the children; null for none. */
	public void setBgColor(int[] rgb) {
		bg_color = rgb;
	}

	public int[] getBgColor() {
		return bg_color;
	}

	/** Limits drawing of the children to rect {x,y,w,h} in the scene's coordinates; read each frame. */
	public void setClipShape(int[] rect) {
		clip_shape = rect;
	}

	/** Bounds are recomputed on every getBounds(), so there is nothing to cache. */
	public void calculateDefaultBounds() {
	}

	/** Fixed bounds moved by loc, or the union of the children's bounds moved by loc. */
	@Override
	public int[] getBounds() {
		// Example: fixed bounds {2,3,10,10} with loc {5,5} give {7,8,10,10}.
		if (fixed_bounds != null)
			return new int[]{fixed_bounds[0] + loc[0], fixed_bounds[1] + loc[1], fixed_bounds[2], fixed_bounds[3]};
		if (children.isEmpty())
			return new int[]{loc[0], loc[1], 0, 0};
		// Child bounds already include each child's loc, so they are in this scene's coordinates;
		// the union is taken first and only then moved by loc. Children {0,0,4,4} and {10,2,6,3}
		// give left 0, top 0, right 16, bottom 6, so w 16 and h 6.
		int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE;
		int right = Integer.MIN_VALUE, bottom = Integer.MIN_VALUE;
		for (Sprite s : children) {
			int[] b = s.getBounds();
			left = Math.min(left, b[0]);
			top = Math.min(top, b[1]);
			right = Math.max(right, b[0] + b[2]);
			bottom = Math.max(bottom, b[1] + b[3]);
		}
		return new int[]{left + loc[0], top + loc[1], right - left, bottom - top};
	}

	public void keyDown(int key) {
	}

	public void keyUp(int key) {
	}

	public void setHMotion(Motion motion) {
		h_motion = motion;
	}

	public void setVMotion(Motion motion) {
		v_motion = motion;
	}

	/**
	 * Runs the horizontal motion before the vertical one; either may send motionEvent to this
	 * scene's observer.
	 */
	@Override
	void updateMotions() {
		if (h_motion != null)
			h_motion.update();
		if (v_motion != null)
			v_motion.update();
	}

	/** Draws, if visible: background, then the children in channel order, clipped to the clip shape. */
	@Override
	public void draw(int x, int y, Graphics g) {
		if (!isVisible())
			return;
		// This scene's origin in the caller's space, handed to the children as their parent
		// origin.
		int ox = x + loc[0], oy = y + loc[1];
		if (bg_color != null) {
			// getBounds already includes loc, so only the parent origin (x,y) is added here, not
			// (ox,oy).
			int[] b = getBounds();
			g.setColor(bg_color[0], bg_color[1], bg_color[2]);
			g.fillRect(x + b[0], y + b[1], b[2], b[3]);
		}
		int[] clip = clip_shape;
		// Clipping goes through the Canvas peer; with no clip shape, or no peer, the children draw
		// unclipped.
		Canvas canvas = clip != null ? g.getCanvas() : null;
		if (canvas != null) {
			// save and restore limit the clip to this scene's children, so siblings drawn later
			// are not clipped.
			canvas.save();
			canvas.clipRect(ox + clip[0], oy + clip[1], ox + clip[0] + clip[2], oy + clip[1] + clip[3]);
		}
		// Drawing a snapshot means a child added or removed by a callback during drawing does not
		// disturb the loop.
		for (Sprite s : children.toArray(new Sprite[0]))
			s.draw(ox, oy, g);
		if (canvas != null)
			canvas.restore();
	}

	/**
	 * One frame for this scene and everything in it, unless FLAG_ACTIVE is off. Works on a snapshot:
	 * sprites added during the frame wait for the next one, sprites killed or removed are skipped.
	 */
	void updateTree() {
		// With FLAG_ACTIVE off, this scene's own frame and everything beneath it are skipped.
		if (!getFlag(FLAG_ACTIVE))
			return;
		// The scene's own motions, observer, timers and decay run before any of its children.
		frameUpdate();
		for (Sprite s : children.toArray(new Sprite[0])) {
			// A child removed, killed or moved to another scene by an earlier callback in this
			// frame is skipped.
			if (s.parent_scene != this)
				continue;
			// Nested scenes check their own FLAG_ACTIVE inside updateTree.
			if (s instanceof Scene)
				((Scene) s).updateTree();
			else if (s.getFlag(FLAG_ACTIVE))
				s.frameUpdate();
		}
	}

	/**
	 * Collects, topmost first, the sprites with an observer whose bounds contain (x,y) and the
	 * active scenes. (px,py) is the absolute origin of this scene's parent. Hidden sprites count;
	 * scenes with FLAG_ACTIVE off are skipped with everything in them.
	 */
	void collectPointerTargets(int x, int y, int px, int py, List<Sprite> hits, List<Scene> scenes) {
		if (!getFlag(FLAG_ACTIVE))
			return;
		// Origin for the children, the same one draw passes them.
		int ox = px + loc[0], oy = py + loc[1];
		// Walking backwards visits higher channels first, which gives the topmost-first order of
		// hits.
		for (int i = children.size() - 1; i >= 0; i--) {
			Sprite s = children.get(i);
			// A nested scene adds its own hits and entry before this scene does, so in both lists
			// a scene comes after its contents.
			if (s instanceof Scene)
				((Scene) s).collectPointerTargets(x, y, ox, oy, hits, scenes);
			else if (s.observer != null && contains(s.getBounds(), ox, oy, x, y))
				hits.add(s);
		}
		// The scene's own bounds are relative to its parent, so they are tested against (px,py)
		// rather than (ox,oy).
		if (observer != null && contains(getBounds(), px, py, x, y))
			hits.add(this);
		// Every active scene is listed whether or not the point hit anything, innermost first.
		scenes.add(this);
	}

	private static boolean contains(int[] b, int ox, int oy, int x, int y) {
		int left = ox + b[0], top = oy + b[1];
		// Right and bottom edges are exclusive: a {0,0,10,10} box holds x 0..9, and a zero-width
		// box holds no point.
		return x >= left && x < left + b[2] && y >= top && y < top + b[3];
	}
}
