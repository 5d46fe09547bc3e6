/*
 * Adds nothing: it only passes the movie to AndroidMediaInterface, which keeps it for the
 * audio_active check.
 */
package com.zenvevo.meat.media;

import com.zenvevo.meat.Movie;

// MenuMovie's constant switch never picks this class in this build; it plays like AndroidMediaInterface.
public class DefaultMIDP2MediaInterface extends AndroidMediaInterface {

	public DefaultMIDP2MediaInterface(Movie movie) {
		super(movie);
	}
}
