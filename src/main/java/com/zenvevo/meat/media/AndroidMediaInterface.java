/*
 * Maps sound names to res/raw resources, creates one MediaPlayer per load and returns its index in
 * players as the sound id. The volume field is applied to each new player and applied again to all
 * of them on setVolume, so loads and volume changes can come in any order.
 */
package com.zenvevo.meat.media;

import android.content.Context;
import android.media.MediaPlayer;

import com.zenvevo.meat.Movie;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * Sounds from res/raw, looked up by name, each in its own MediaPlayer. Nothing starts while the
 * movie's audio_active is false. Synchronized because silence also comes from the UI thread.
 */
public class AndroidMediaInterface extends MediaInterface {

	private final Movie movie;
	private final Vector<MediaPlayer> players = new Vector<MediaPlayer>();
	private float volume = 1f;

	public AndroidMediaInterface(Movie movie) {
		this.movie = movie;
	}

	public synchronized int loadSound(String name, int unused) throws Exception {
		Context context = MIDlet.getContext();
		// getIdentifier returns 0 when no res/raw entry has this name.
		int res = context.getResources().getIdentifier(name, "raw", context.getPackageName());
		if (res == 0)
			throw new Exception("No raw resource '" + name + "'");
		MediaPlayer player = MediaPlayer.create(context, res);
		if (player == null)
			throw new Exception("Cannot create a player for '" + name + "'");
		player.setVolume(volume, volume);
		players.addElement(player);
		// Ids are list indexes and players are never removed, so ids stay valid; loading the same
		// name twice gives two players.
		return players.size() - 1;
	}

	public synchronized void playSound(int id, int times) {
		// An id that loadSound never returned makes elementAt throw
		// ArrayIndexOutOfBoundsException.
		if (id < 0 || !movie.audio_active)
			return;
		MediaPlayer player = players.elementAt(id);
		// Pausing before the seek lets a sound that is already playing restart from its beginning.
		if (player.isPlaying())
			player.pause();
		// Any value of times other than 0 plays the sound once.
		player.setLooping(times == 0);
		player.seekTo(0);
		player.start();
	}

	public synchronized void silence() {
		for (int i = 0; i < players.size(); i++) {
			MediaPlayer player = players.elementAt(i);
			if (player.isPlaying())
				player.pause();
		}
	}

	public synchronized void setVolume(int volume) {
		// 100 maps to full volume 1.0, and 50 to 0.5.
		this.volume = volume / 100f;
		for (int i = 0; i < players.size(); i++)
			players.elementAt(i).setVolume(this.volume, this.volume);
	}
}
