/*
 * Callback interface through which sprites and their motions report to game code; every call
 * passes the sprite, so one observer can serve many. Sprite calls update on every updated frame
 * and spriteDied once per life, and Bounce calls motionEvent. The shown callers ignore what update
 * and motionEvent return.
 */
package com.zenvevo.meat;

/**
 * Hears about a sprite: its death, actor change, frames, motions, timers and taps.
 */
public interface SpriteObserver {

	/** The sprite was killed (kill() or the end of a decay). */
	void spriteDied(Sprite sprite);

	/** setActor replaced last_actor. */
	void spriteChangedActor(Sprite sprite, Actor last_actor);

	void addToWorld(Sprite sprite, Object world);

	/** Called every frame while the sprite is updated. */
	boolean update(Sprite sprite);

	boolean doCollisionDetection(Sprite sprite);

	/** A motion of type Motion.HORIZONTAL or VERTICAL reached a limit: id Motion.WRAP, or Motion.STOP at rest. */
	boolean motionEvent(Sprite sprite, int type, int id);

	/** The timer set by setTimedEvent ran out. */
	void timerEvent(Sprite sprite, int id);

	/** A press (Movie.POINTER_PRESS) or release (Movie.POINTER_RELEASE) at (x,y) on the sprite; true when handled. */
	boolean pointerEvent(Sprite sprite, int type, int x, int y);
}
