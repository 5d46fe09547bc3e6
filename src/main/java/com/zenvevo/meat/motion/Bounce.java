/*
 * Moves one axis of the target's loc through a 16.16 accumulator, so velocities below one pixel
 * still move the sprite over several frames. Each frame, update re-reads loc and resets the
 * accumulator when something else has moved the sprite. It then checks the new whole-pixel
 * position against the limit in the direction of travel.
 */
package com.zenvevo.meat.motion;

import com.zenvevo.meat.Sprite;

/**
 * Moves the target by the velocity each frame (fixed point, so fractions add up) between the
 * lower and upper limit. Reaching the limit it moves towards (at or past it):
 * <ul>
 * <li>bounce flag above 0: it stays at the limit and turns back, no event;</li>
 * <li>limit action STOP: it stops at the limit (velocity 0), then motionEvent(target, type, STOP);</li>
 * <li>otherwise (WRAP): motionEvent(target, type, WRAP) first, then it re-enters at the opposite
 * limit, read after the event (the observer may move the limits), and keeps moving.</li>
 * </ul>
 */
public class Bounce extends Motion {

	/** Position in 16.16; resynchronised when someone else moves the target. */
	private int fp_pos;

	/** @param type HORIZONTAL moves loc[0], VERTICAL moves loc[1] */
	public Bounce(Sprite target, int type) {
		super(target, type);
	}

	@Override
	public void update() {
		// Zero velocity, including after a STOP, makes update do nothing.
		if (velocity == 0)
			return;
		int axis = type == VERTICAL ? 1 : 0;
		int[] loc = target.loc;
		// Comparing whole pixels keeps the fraction while loc is left alone; a move from outside
		// discards the fraction.
		if (fp_pos >> 16 != loc[axis])
			fp_pos = loc[axis] << 16;
		// Example: velocity 0x8000 (half a pixel) from loc 10 gives positions 10, 11, 11, 12 over
		// four frames.
		fp_pos += velocity;
		int pos = fp_pos >> 16;
		boolean forward = velocity > 0;
		int limit = forward ? upper : lower;
		// The limit itself counts as reached: moving forward towards an upper limit of 100, a
		// position of exactly 100 takes the limit branch.
		if (forward ? pos < limit : pos > limit) {
			loc[axis] = pos;
			return;
		}
		if (bounce > 0) {
			velocity = -velocity;
			place(axis, limit);
		} else if (limit_action == STOP) {
			velocity = 0;
			place(axis, limit);
			event(STOP);
		} else {
			// For WRAP the target sits at the overshoot position while the observer handles the
			// event.
			place(axis, pos);
			event(limit_action);
			place(axis, forward ? lower : upper);
		}
	}

	private void place(int axis, int pos) {
		target.loc[axis] = pos;
		fp_pos = pos << 16;
	}

	private void event(int id) {
		if (target.observer != null)
			target.observer.motionEvent(target, type, id);
	}
}
