package com.jalrezo.multipacks.helpers;

/** What the game asks of the host: a fullscreen ad, and whether start-up went well. */
public interface HelperInterface {
    /** Shows the fullscreen ad; returns once it is closed. */
    void displayAd();

    boolean initOK();
}
