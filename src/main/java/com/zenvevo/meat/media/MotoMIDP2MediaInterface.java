/*
 * Passes the movie to AndroidMediaInterface and adds setBufferSize, which has no effect.
 */
package com.zenvevo.meat.media;

import com.zenvevo.meat.Movie;

// MenuMovie's constant switch never picks this class in this build; it plays like AndroidMediaInterface.
public class MotoMIDP2MediaInterface extends AndroidMediaInterface {

	public MotoMIDP2MediaInterface(Movie movie) {
		super(movie);
	}

	/** No buffering to set on Android. */
	public void setBufferSize(int size) {
	}
}
