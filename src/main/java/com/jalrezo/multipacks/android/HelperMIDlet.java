/*
 * Passes the helper calls to the Android side: both methods cast the MIDlet's context to
 * HelperInterface and forward the call, so the context must implement that interface or the cast
 * fails.
 */
package com.jalrezo.multipacks.android;

import com.jalrezo.multipacks.helpers.HelperInterface;
import com.zenvevo.meat.Movie;

import javax.microedition.midlet.MIDlet;

/** The MIDlet the activity installs; it hands the helper calls to the activity (the Context). */
public class HelperMIDlet extends MIDlet implements HelperInterface {
    @Override public void displayAd() {
        ((HelperInterface) MIDlet.getContext()).displayAd();
        // Keys let go while the ad had the screen never reached the movie.
        Movie.movie.clearKeymap();
    }

    @Override public boolean initOK() {
        return ((HelperInterface) MIDlet.getContext()).initOK();
    }
}
