/*
 * Sets out the contract MenuMovie uses to drive any game: a constructor that takes the game's
 * area, and abstract hooks for starting or resuming, pausing, sound, HUD redraw, reading the score
 * and freeing memory before the game is killed.
 */
package com.jalrezo.multipacks.generic;

import com.zenvevo.meat.Scene;

/**
 * A game the front end (MenuMovie) can start, pause, resume and end. It is a Scene, so it is
 * added to the movie and drawn like any other.
 */
public abstract class GenericGame extends Scene
{
	public GenericGame(int x, int y, int w, int h)
	{
		super(x, y, w, h);
	}

	/** The score so far; MenuMovie reads it when the game ends to register a highscore. */
	public abstract int getScore();

	/** Releases what the game holds before it is killed. */
	public abstract void freeMemory();

	/** Continues the saved game; MenuMovie starts a new one if this throws. */
	public abstract void resumeGame() throws Exception;

	/**
	 * Starts a fresh game, unlike resumeGame, which continues a saved one.
	 */
	public abstract void startGame();

	/** Asks for the HUD to be drawn again, e.g. after a screen was shown over it. */
	public abstract void redrawHUD();

	/** Whether the game may be paused now. */
	public abstract boolean pauseAllowed();

	public abstract void pause(boolean on);

	/** Called when the player leaves through the menu; true lets MenuMovie end the game. */
	public abstract boolean quitToMainMenu();

	/** Turns the game's sound (back) on. */
	public abstract void soundOn();
}
