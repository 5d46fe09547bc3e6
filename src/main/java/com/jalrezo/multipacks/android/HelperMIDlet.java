package com.jalrezo.multipacks.android;

import com.jalrezo.multipacks.helpers.HelperInterface;

import javax.microedition.midlet.MIDlet;

/** The MIDlet the activity installs; it hands the helper calls to the activity (the Context). */
public class HelperMIDlet extends MIDlet implements HelperInterface {
    @Override public void displayAd() {
        ((HelperInterface) MIDlet.getContext()).displayAd();
    }

    @Override public boolean initOK() {
        return ((HelperInterface) MIDlet.getContext()).initOK();
    }
}
