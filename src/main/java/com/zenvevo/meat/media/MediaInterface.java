package com.zenvevo.meat.media;

/**
 * Sound playback for a Movie. The movie's thread makes the calls (silence also comes from the
 * activity's UI thread).
 */
public abstract class MediaInterface {

	/**
	 * Loads a sound by name and returns its id for playSound. The second value is unused.
	 * Throws when the sound cannot be loaded.
	 */
	public abstract int loadSound(String name, int unused) throws Exception;

	/** Plays a sound from its start: times 0 loops it, 1 plays it once. Ids below 0 are ignored. */
	public abstract void playSound(int id, int times);

	/** Stops every sound that is playing. */
	public abstract void silence();

	/** Volume from 0 to 100, for every sound. */
	public abstract void setVolume(int volume);
}
