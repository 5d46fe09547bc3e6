/*
 * Base for one-axis motions: it stores the target, the axis type and the tuning values, and
 * exposes them through getProperty and setProperty keyed by the id constants. Unknown ids read as
 * 0 and are ignored on write. Subclasses such as Bounce read the package-private fields directly
 * in update, which a Scene calls once per frame for its horizontal and vertical motions.
 */
package com.zenvevo.meat.motion;

import com.zenvevo.meat.Sprite;

/**
 * Moves a target sprite along one axis, read and set through numbered properties:
 * 0 upper limit, 1 lower limit, 10220220 velocity in 16.16 fixed point, 3 the same velocity in
 * whole pixels, 4 what happens at a limit (and the id of the motionEvent sent), 10220222 bounce
 * flag (above 0: turn back at the limits).
 */
public abstract class Motion {

	public static final int UPPER_LIMIT = 0;
	public static final int LOWER_LIMIT = 1;
	public static final int VELOCITY_PIXELS = 3;
	public static final int LIMIT_ACTION = 4;
	public static final int VELOCITY = 10220220;
	public static final int BOUNCE = 10220222;

	/** Limit action: send the event, then come back in from the opposite limit and keep moving. */
	public static final int WRAP = 7;
	/** Limit action: stop at the limit, then send the event ("came to rest"). */
	public static final int STOP = 9;

	/** Motion types: along loc[0] or along loc[1]. */
	public static final int HORIZONTAL = 15;
	public static final int VERTICAL = 16;

	final Sprite target;
	/** HORIZONTAL or VERTICAL; also the type given to motionEvent. */
	final int type;

	/**
	 * All start at 0, so a new motion does nothing until a velocity is set; a limit_action of 0 is
	 * neither WRAP nor STOP, and Bounce then wraps and sends event id 0.
	 */
	int upper, lower, velocity, limit_action, bounce;

	Motion(Sprite target, int type) {
		this.target = target;
		this.type = type;
	}

	public int getProperty(int id) {
		switch (id) {
			case UPPER_LIMIT: return upper;
			case LOWER_LIMIT: return lower;
			// Integer division truncates towards zero: 0x18000 (1.5 px) reads as 1, and -1.5 px
			// reads as -1.
			case VELOCITY_PIXELS: return velocity / 65536;
			case LIMIT_ACTION: return limit_action;
			case VELOCITY: return velocity;
			case BOUNCE: return bounce;
			default: return 0;
		}
	}

	public void setProperty(int id, int value) {
		switch (id) {
			case UPPER_LIMIT: upper = value; break;
			case LOWER_LIMIT: lower = value; break;
			// Whole pixels are shifted into 16.16; values outside -32768..32767 overflow int.
			case VELOCITY_PIXELS: velocity = value * 65536; break;
			case LIMIT_ACTION: limit_action = value; break;
			case VELOCITY: velocity = value; break;
			case BOUNCE: bounce = value; break;
		}
	}

	/** Moves the target by one frame. */
	public abstract void update();
}
