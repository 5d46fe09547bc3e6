/*
 * Minimal Movie whose setup adds two sprites: a 256x256 image filled with RED and centred on the
 * screen, and a 50x50 RED rectangle. The loop, cleanup, media event and pause and resume hooks do
 * nothing, and audio goes through a DummyMediaInterface.
 */
package com.zenvevo.meat.android;

import com.zenvevo.meat.Actor;
import com.zenvevo.meat.DrawableRect;
import com.zenvevo.meat.Movie;
import com.zenvevo.meat.Sprite;
import com.zenvevo.meat.media.DummyMediaInterface;
import com.zenvevo.meat.media.MediaInterface;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class StubMovie extends Movie {
    //<editor-fold defaultstate="collapsed" desc="Construction/Registration">
    public StubMovie() {
        // Takes the MIDlet registered through Movie.setMIDlet, so that call must come first;
        // MEATActivity.initMovie makes it before newInstance.
        super(getMIDlet(), -1, -1);
    }

    public StubMovie(MIDlet midlet) {
        super(midlet, -1, -1);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Overrides">
    @Override public void setup() {
        Image tmp = createImage(256, 256, 0);
        Graphics tmp_g = tmp.getGraphics();

        tmp_g.setColor(RED[0], RED[1], RED[2]);
        tmp_g.fillRect(0, 0, 256, 256);

        Sprite background = new Sprite(new Actor(tmp));
        // Half the movie's width and height: on a 480x800 movie loc becomes 240,400.
        background.loc[0] = width / 2;
        background.loc[1] = height / 2;
        addSprite(background);

        DrawableRect tmpR = new DrawableRect(0, 0, 50, 50);
        tmpR.setColor(RED);
        Sprite sp = new Sprite(new Actor(tmpR));
        addSprite(sp);
    }

    @Override public void loop() { }
    @Override public void cleanup() { }

    @Override public int getDeviceType() { return 0; }
    @Override public int getDeviceManufacturer() { return 0; }

    @Override public MediaInterface getMediaInterface() {
        // Each call builds a new DummyMediaInterface bound to this movie.
        return new DummyMediaInterface(this);
    }

    @Override public void mediaEvent(int event_type, int event_id) { }

    @Override public void resume() { }
    @Override public void pause() { }
    //</editor-fold>


    //<editor-fold defaultstate="collapsed" desc="Sounds">
    public static int AUDIO_R_BOMB = -1;
    public static int AUDIO_R_EXPLOSION = -1;
    
    public static int AUDIO_G_PILL = -1;
    public static int AUDIO_G_POWER_PILL = -1;

    public static int AUDIO_J_JUMP = -1;
    public static int AUDIO_J_FALL = -1;
    //</editor-fold>
}
