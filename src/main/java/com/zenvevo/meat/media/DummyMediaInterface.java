/*
 * Silent MediaInterface: loadSound hands out ids 0, 1, 2 and so on, and every other call does
 * nothing.
 */
package com.zenvevo.meat.media;

import com.zenvevo.meat.Movie;

/** Plays nothing; every load gives a new id. */
public class DummyMediaInterface extends MediaInterface {

	private int next_id;

	public DummyMediaInterface(Movie movie) {
	}

	public synchronized int loadSound(String name, int unused) {
		return next_id++;
	}

	public void playSound(int id, int times) {
	}

	public void silence() {
	}

	public void setVolume(int volume) {
	}
}
