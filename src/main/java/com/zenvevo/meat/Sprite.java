/*
 * Holds the per-sprite state a Scene drives each frame: position, actor, visibility, flashing, a
 * one-shot timer and a decay countdown. frameUpdate runs the motions, the observer's update and
 * update(), then the flash, timer and decay countdowns, stopping as soon as the sprite is dead.
 * Bounds are the actor's moved by loc, and setTop, setLeft and the rest shift loc so that an edge
 * lands where asked. kill takes the sprite out of its scene and reports its death once; revive,
 * called when a Scene adds the sprite, re-arms that report.
 */
package com.zenvevo.meat;

import javax.microedition.lcdui.Graphics;

/**
 * Something placed in a Scene: an optional Actor at loc (relative to the parent scene), with an
 * observer that hears about its timers, motions, taps and death.
 */
public class Sprite {

	/** Channel (draw layer) a sprite gets unless one is given. */
	public static final int DEFAULT_CHANNEL = 128;

	/** Flag: the sprite (or the scene and everything in it) is updated each frame. */
	public static final int FLAG_ACTIVE = 1024;

	/** {x,y} relative to the parent scene. */
	public int[] loc = {0, 0};
	public SpriteObserver observer;
	/**
	 * Read by Scene's ordered insert; set it before addSprite, or call zSort after changing it.
	 */
	public int channel = DEFAULT_CHANNEL;
	public Object partner;

	/** Scene this sprite is in, null when it is in none. */
	Scene parent_scene;

	private Actor actor;
	private short sprite_id;
	/**
	 * New sprites start with FLAG_ACTIVE, so they are updated as soon as they join an active
	 * scene.
	 */
	private int flags = FLAG_ACTIVE;
	private boolean visible = true;
	private boolean dead;

	private int flash_rate, flash_count;
	private int timer_count, timer_id;
	private int decay_count;

	public Sprite() {
	}

	public Sprite(Actor actor) {
		this.actor = actor;
	}

	public Sprite(int x, int y) {
		loc[0] = x;
		loc[1] = y;
	}

	public Sprite(int x, int y, Actor actor) {
		this(x, y);
		this.actor = actor;
	}

	public Actor getActor() {
		return actor;
	}

	/** Replaces the actor and tells the observer. */
	public void setActor(Actor actor) {
		Actor last = this.actor;
		this.actor = actor;
		if (observer != null)
			observer.spriteChangedActor(this, last);
	}

	/** Back to the default state: shown, with no flash, timer or decay running. */
	public void initialise() {
		visible = true;
		flash_rate = 0;
		timer_count = 0;
		decay_count = 0;
	}

	public void setID(short id) {
		sprite_id = id;
	}

	public short getID() {
		return sprite_id;
	}

	public void setFlag(int flag, boolean on) {
		if (on)
			flags |= flag;
		else
			flags &= ~flag;
	}

	public boolean getFlag(int flag) {
		return (flags & flag) != 0;
	}

	/** {x,y,w,h}: the actor's bounds moved by loc, in the parent scene's coordinates. */
	public int[] getBounds() {
		// With no actor the sprite is a zero-size box at loc.
		if (actor == null)
			return new int[]{loc[0], loc[1], 0, 0};
		int[] b = actor.getBounds();
		return new int[]{b[0] + loc[0], b[1] + loc[1], b[2], b[3]};
	}

	public int getTop() {
		return getBounds()[1];
	}

	public int getBottom() {
		int[] b = getBounds();
		return b[1] + b[3];
	}

	public int getLeft() {
		return getBounds()[0];
	}

	public int getRight() {
		int[] b = getBounds();
		return b[0] + b[2];
	}

	public void setTop(int top) {
		// Shifts loc by the gap between the wanted and the current edge: with top 12 and getTop
		// 20, loc[1] drops by 8. Only the difference is used, so any actor offset is kept.
		loc[1] += top - getTop();
	}

	public void setBottom(int bottom) {
		loc[1] += bottom - getBottom();
	}

	public void setLeft(int left) {
		loc[0] += left - getLeft();
	}

	public void setRight(int right) {
		loc[0] += right - getRight();
	}

	/** Hides the sprite and stops any flashing. */
	public void hide() {
		visible = false;
		flash_rate = 0;
	}

	/** Shows the sprite and stops any flashing. */
	public void show() {
		visible = true;
		flash_rate = 0;
	}

	public boolean isVisible() {
		return visible;
	}

	/** Toggles visibility every n frames; 0 stops the flashing and shows the sprite. */
	public void flash(int n) {
		flash_rate = n;
		// The countdown restarts at n, so the first toggle comes n frames later; a negative n
		// turns flashing off but leaves visibility as it is.
		flash_count = n;
		if (n == 0)
			visible = true;
	}

	/** Kills the sprite after n frames. */
	public void decay(short n) {
		// 0 cancels a pending decay, and a negative value never counts down.
		decay_count = n;
	}

	/** Calls observer.timerEvent(this, id) once, after n frames. */
	public void setTimedEvent(int n, int id) {
		// A new call replaces the pending timer and its id; 0 cancels it.
		timer_count = n;
		timer_id = id;
	}

	/**
	 * Removes the sprite from its scene, marks it dead and reports spriteDied to the observer (once:
	 * a dead sprite is not reported again).
	 */
	public void kill() {
		// Removal happens even for a sprite that is already dead, so kill always takes it out of
		// its scene.
		if (parent_scene != null)
			parent_scene.removeSprite(this);
		if (dead)
			return;
		dead = true;
		if (observer != null)
			observer.spriteDied(this);
	}

	public boolean isDead() {
		return dead;
	}

	/** Draws the sprite, if visible, with its parent's origin at (x,y). */
	public void draw(int x, int y, Graphics g) {
		// Flashing toggles visible, so on its hidden frames nothing is drawn.
		if (visible)
			drawToScreen(x + loc[0], y + loc[1], g);
	}

	/** Draws the actor at (x,y). */
	public boolean drawToScreen(int x, int y, Graphics g) {
		if (actor != null)
			actor.draw(g, x, y);
		// Always returns true.
		return true;
	}

	/** Per-frame hook, called while FLAG_ACTIVE is set. */
	public boolean update() {
		return true;
	}

	/** Hook for pointer events (absolute screen coordinates); true when handled. */
	public boolean pointerEvent(int type, int x, int y) {
		return false;
	}

	void revive() {
		dead = false;
	}

	/** Moves the sprite's motions; only scenes have any. */
	void updateMotions() {
	}

	/** One frame: motions, observer.update, update(), flash, timed event, decay. */
	void frameUpdate() {
		updateMotions();
		if (observer != null)
			observer.update(this);
		update();
		// The observer or update() may have killed the sprite; the countdowns then stop, and their
		// remaining counts stay as they were.
		if (dead)
			return;
		// Pre-decrement: after flash(3) the sprite toggles on frames 3, 6, 9 and so on.
		if (flash_rate > 0 && --flash_count <= 0) {
			visible = !visible;
			flash_count = flash_rate;
		}
		// The timer fires on the frame its count reaches 0, so setTimedEvent(2, id) fires on the
		// second frame; with no observer it still runs out, silently.
		if (timer_count > 0 && --timer_count == 0 && observer != null) {
			observer.timerEvent(this, timer_id);
			// A kill inside timerEvent also stops the decay countdown for this frame.
			if (dead)
				return;
		}
		// decay(1) kills the sprite at its next frame update.
		if (decay_count > 0 && --decay_count == 0)
			kill();
	}
}
