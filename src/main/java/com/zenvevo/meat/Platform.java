/*
 * Opens a classpath resource through Movie's class; a leading "/" makes the name absolute rather
 * than relative to the package.
 */
package com.zenvevo.meat;

import java.io.InputStream;

/**
 * Platform helpers.
 */
public class Platform {

	/** A classpath resource; names start with "/". Null when there is none. */
	public static InputStream getResourceAsStream(String name) {
		return Movie.class.getResourceAsStream(name);
	}
}
