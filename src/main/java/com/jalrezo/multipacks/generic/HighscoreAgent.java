/*
 * Keeps one highscore table per game in two parallel arrays, names and scores, indexed
 * [game][place]. The constructor fills them with defaults, and load then overwrites them with
 * whatever it reads. Name entry runs as initStateRegisterScore, then keyDown for each key, then
 * endStateRegisterScore on fire. That last step inserts the entry, saves every table and has the
 * movie show the table that initStateDisplay builds. A non-null scene_entry marks an entry in
 * progress; clearing it when the entry ends makes later keys do nothing.
 */
package com.jalrezo.multipacks.generic;

import com.zenvevo.meat.Actor;
import com.zenvevo.meat.Drawable;
import com.zenvevo.meat.DrawableGraphicalText;
import com.zenvevo.meat.DrawableRect;
import com.zenvevo.meat.Movie;
import com.zenvevo.meat.Scene;
import com.zenvevo.meat.Sprite;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;

/**
 * The highscore tables, one per game, each n_entries (name, score) pairs with the best first.
 * They live in record 1 of the RMS store "highscores". Places never won hold the movie's default
 * scores (getDefaultHighscoreLowest at the bottom, getDefaultHighscoreIncrement more per place
 * upwards) under the name "---".
 *
 * It also runs the name entry after a game: three letters, up/down change the current one,
 * left/right move between them, fire saves and shows the table.
 */
public class HighscoreAgent
{
	private static final String STORE_NAME = "highscores";
	private static final String DEFAULT_NAME = "---";
	private static final int NAME_LENGTH = 3;

	private final MenuMovie movie;
	private final String[][] names;
	private final int[][] scores;

	// Name entry
	private Scene scene_entry;
	private int entry_game;
	private int entry_score;
	private final int[] letters = new int[NAME_LENGTH];
	private int letter_index;
	private Sprite[] letter_sprites;
	private Sprite highlight;
	private Sprite arrow_up;
	private Sprite arrow_down;

	public HighscoreAgent(MenuMovie movie, int n_games, int n_entries)
	{
		this.movie = movie;
		names = new String[n_games][n_entries];
		scores = new int[n_games][n_entries];
		for (int g = 0; g < n_games; g++)
		{
			int lowest = movie.getDefaultHighscoreLowest(g);
			int increment = movie.getDefaultHighscoreIncrement(g);
			for (int e = 0; e < n_entries; e++)
			{
				names[g][e] = DEFAULT_NAME;
				// Default scores rise towards the top: with 5 entries, lowest 1000 and increment
				// 500, places 0 to 4 get 3000, 2500, 2000, 1500 and 1000.
				scores[g][e] = lowest + (n_entries - 1 - e) * increment;
			}
		}
		// Loading after the defaults means any place the store does not cover keeps its default.
		load();
	}

	/** Whether score would enter the game's table: it beats the lowest entry. */
	public boolean isHighscore(int game, int score, boolean unused)
	{
		// A score equal to the lowest entry does not count, which matches insert: insert places a
		// new score below any equal one, so a tie at the bottom would fall off.
		return score > scores[game][scores[game].length - 1];
	}

	/** A full-screen scene with the title and the game's table; the caller adds it. */
	public Scene initStateDisplay(int game)
	{
		int grid = MenuMovie.GRID_SIZE;
		Scene scene = new Scene(0, 0, Movie.width, Movie.height);
		scene.setBgColor(movie.getInstructionsBgColor());

		Sprite title = createText(movie.getProperty("G_HIGHSCORES", "highscores"));
		title.loc[0] = Movie.width/2;
		title.setTop(grid/2);
		scene.addSprite(title);

		int n = scores[game].length;
		int top = title.getBottom() + grid/2;
		// The row height is the text height plus a quarter grid, but it shrinks so that all n rows
		// fit between the title and one grid above the bottom.
		int step = createText("0").getBounds()[3] + grid/4;
		step = Math.min(step, (Movie.height - grid - top) / n);

		for (int e = 0; e < n; e++)
		{
			// Each row is centred in its step, so with top 60 and step 30 the first row's centre
			// is at y = 75.
			int y = top + e*step + step/2;

			Sprite name = createText((e + 1) + ". " + names[game][e]);
			name.loc[1] = y;
			name.setLeft(grid);
			scene.addSprite(name);

			Sprite score = createText(String.valueOf(scores[game][e]));
			score.loc[1] = y;
			score.setRight(Movie.width - grid);
			scene.addSprite(score);
		}
		return scene;
	}

	/**
	 * Shows the name entry for score on the movie. Keys then come through keyDown; taps on the
	 * (hidden) hotspots at the screen's edges and middle reach it as keys through the movie.
	 */
	public void initStateRegisterScore(int game, int score)
	{
		int grid = MenuMovie.GRID_SIZE;
		int width = Movie.width;
		int height = Movie.height;
		entry_game = game;
		entry_score = score;
		letter_index = 0;
		for (int i = 0; i < NAME_LENGTH; i++)
			letters[i] = 0;

		scene_entry = new Scene(0, 0, width, height);
		scene_entry.setBgColor(movie.getInstructionsBgColor());

		Sprite prompt = createText(movie.getProperty("G_ENTER_NAME", "enter your name"));
		prompt.loc[0] = width/2;
		prompt.loc[1] = height/4;
		scene_entry.addSprite(prompt);

		Sprite score_sprite = createText(String.valueOf(score));
		score_sprite.loc[0] = width/2;
		score_sprite.setTop(prompt.getBottom() + grid/2);
		scene_entry.addSprite(score_sprite);

		// The letters share one set of frames A-Z; each shows its own frame.
		Drawable[] alphabet = new Drawable[26];
		for (int i = 0; i < 26; i++)
			alphabet[i] = new DrawableGraphicalText(movie.getDefaultGraphicalFont(),
					movie.getDefaultParagraphFormat(), String.valueOf((char)('A' + i)), null);
		int letter_height = alphabet['W' - 'A'].getBounds()[3];
		int cell = alphabet['W' - 'A'].getBounds()[2] + grid/2;

		letter_sprites = new Sprite[NAME_LENGTH];
		for (int i = 0; i < NAME_LENGTH; i++)
		{
			Actor actor = new Actor(false);
			actor.setAnim(alphabet);
			letter_sprites[i] = new Sprite(actor);
			// The letters are centred on the screen: with NAME_LENGTH 3, i - 1 gives offsets of
			// -cell, 0 and +cell.
			letter_sprites[i].loc[0] = width/2 + (i - NAME_LENGTH/2) * cell;
			letter_sprites[i].loc[1] = height/2;
			scene_entry.addSprite(letter_sprites[i]);
		}

		DrawableRect rect = new DrawableRect(-cell/2 + 1, -letter_height/2 - 2, cell - 2, letter_height + 4);
		rect.setFill(true);
		rect.setColor(Movie.BLACK);
		highlight = new Sprite(new Actor(rect));
		highlight.loc[1] = height/2;
		scene_entry.addSprite(highlight, 0);

		Actor[] arrows = movie.arrow_actors;
		arrow_up = new Sprite(arrows[MenuMovie.ARROW_UP]);
		arrow_up.setBottom(height/2 - letter_height/2 - grid/2);
		scene_entry.addSprite(arrow_up);
		arrow_down = new Sprite(arrows[MenuMovie.ARROW_DOWN]);
		arrow_down.setTop(height/2 + letter_height/2 + grid/2);
		scene_entry.addSprite(arrow_down);

		Sprite arrow_left = new Sprite(arrows[MenuMovie.ARROW_LEFT]);
		arrow_left.loc[1] = height/2;
		// The side arrows sit half a grid beyond the outer letters' cells and never move, unlike
		// the up and down arrows, which updateEntry keeps over the current letter.
		arrow_left.setRight(letter_sprites[0].loc[0] - cell/2 - grid/2);
		scene_entry.addSprite(arrow_left);
		Sprite arrow_right = new Sprite(arrows[MenuMovie.ARROW_RIGHT]);
		arrow_right.loc[1] = height/2;
		arrow_right.setLeft(letter_sprites[NAME_LENGTH - 1].loc[0] + cell/2 + grid/2);
		scene_entry.addSprite(arrow_right);

		scene_entry.addSprite(createHotspots());
		updateEntry();
		// updateEntry runs before the scene is added, so the letters already show frame 0 (A) and
		// the marker is on the first letter.
		movie.addSprite(scene_entry);
	}

	/** Keys during name entry (MenuMovie's MODE_REGISTER_SCORE). */
	public void keyDown(int key)
	{
		if (scene_entry == null)
			return;
		int action = movie.getGameAction(key);
		// Up and down wrap round the alphabet: from Z (25), up gives (25 + 1) % 26 = 0, which is
		// A, and from A, down gives (0 + 25) % 26 = 25, which is Z. Left and right stop at the
		// first and last letter instead of wrapping.
		if (action == Canvas.UP || action == Canvas.KEY_NUM2)
			letters[letter_index] = (letters[letter_index] + 1) % 26;
		else if (action == Canvas.DOWN || action == Canvas.KEY_NUM8)
			letters[letter_index] = (letters[letter_index] + 25) % 26;
		else if (action == Canvas.LEFT || action == Canvas.KEY_NUM4)
			letter_index = Math.max(0, letter_index - 1);
		else if (action == Canvas.RIGHT || action == Canvas.KEY_NUM6)
			letter_index = Math.min(NAME_LENGTH - 1, letter_index + 1);
		else if (action == Canvas.FIRE || action == Canvas.KEY_NUM5)
		{
			// This returns before updateEntry, because endStateRegisterScore has set
			// letter_sprites to null.
			endStateRegisterScore();
			return;
		}
		updateEntry();
	}

	/** Saves the entered name with the score, removes the entry and shows the table. */
	private void endStateRegisterScore()
	{
		char[] name = new char[NAME_LENGTH];
		for (int i = 0; i < NAME_LENGTH; i++)
			name[i] = (char)('A' + letters[i]);
		// Letter indexes 0-25 map to A-Z, so letters never changed give the name AAA.
		insert(entry_game, new String(name), entry_score);
		save();

		scene_entry.kill();
		scene_entry = null;
		// With scene_entry null, keyDown ignores keys until the next entry starts.
		letter_sprites = null;

		movie.initSceneDisplayHighscores();
		movie.autoRemoveHighscores();
	}

	/** Puts (name, score) in its place, pushing the lower entries down and the last one out. */
	private void insert(int game, String name, int score)
	{
		int n = scores[game].length;
		int place = 0;
		// Finds the first place holding a lower score, so a new score goes below any equal ones:
		// with 500, 400, 300, a new 400 lands at place 2.
		while (place < n && scores[game][place] >= score)
			place++;
		if (place >= n)
			return;
		// Shifts from the bottom up so that each entry is copied before it is overwritten; the old
		// last entry is dropped.
		for (int e = n - 1; e > place; e--)
		{
			names[game][e] = names[game][e - 1];
			scores[game][e] = scores[game][e - 1];
		}
		names[game][place] = name;
		scores[game][place] = score;
	}

	/** Shows the current letters and moves the marker and up/down arrows to the current one. */
	private void updateEntry()
	{
		for (int i = 0; i < NAME_LENGTH; i++)
			letter_sprites[i].getActor().setFrame(letters[i]);
		int x = letter_sprites[letter_index].loc[0];
		highlight.loc[0] = x;
		arrow_up.loc[0] = x;
		arrow_down.loc[0] = x;
	}

	/** Hidden tap areas, as on the instructions screen: edges for the directions, middle for fire. */
	private Scene createHotspots()
	{
		int grid = MenuMovie.GRID_SIZE;
		// The edge strips are three grids wide. The left and right strips take the full height, so
		// the top and bottom strips only span between them, and the fire area fills the middle.
		int top = grid*3;
		int bottom = Movie.height - top;
		int left = grid*3;
		int right = Movie.width - left;

		Scene hotspots = new Scene();
		hotspots.addSprite(createHotspot(0, 0, left, Movie.height, MenuMovie.ID_HOTSPOT_LEFT));
		hotspots.addSprite(createHotspot(right, 0, Movie.width - right, Movie.height, MenuMovie.ID_HOTSPOT_RIGHT));
		hotspots.addSprite(createHotspot(left, 0, right - left, top, MenuMovie.ID_HOTSPOT_UP));
		hotspots.addSprite(createHotspot(left, bottom, right - left, Movie.height - bottom, MenuMovie.ID_HOTSPOT_DOWN));
		hotspots.addSprite(createHotspot(left, top, right - left, bottom - top, MenuMovie.ID_HOTSPOT_FIRE));
		hotspots.hide();
		return hotspots;
	}

	private Sprite createHotspot(int x, int y, int w, int h, short id)
	{
		Sprite sprite = new Sprite(new Actor(new DrawableRect(x, y, w, h)));
		// The movie observes the hotspots, so their taps reach it carrying the IDs set here.
		sprite.observer = movie;
		sprite.setID(id);
		return sprite;
	}

	private Sprite createText(String text)
	{
		return new Sprite(new Actor(new DrawableGraphicalText(movie.getDefaultGraphicalFont(),
				movie.getDefaultParagraphFormat(), text, null)));
	}

	/** Reads the tables from RMS; a missing or unreadable store keeps the defaults. */
	private void load()
	{
		try
		{
			// Reads in the order save writes: game count, entry count, then a name and a score for
			// each entry of each game. Stored entries beyond the current table sizes are still
			// read, so the stream stays in step, and are then dropped.
			DataInputStream in = MenuMovie.openRMSInput(STORE_NAME);
			int n_games = in.readInt();
			int n_entries = in.readInt();
			for (int g = 0; g < n_games; g++)
			{
				for (int e = 0; e < n_entries; e++)
				{
					String name = in.readUTF();
					int score = in.readInt();
					if (g < names.length && e < names[g].length)
					{
						names[g][e] = name;
						scores[g][e] = score;
					}
				}
			}
		}
		catch (Exception ex)
		{
		}
	}

	/** Writes all tables to record 1 of the store. */
	private void save()
	{
		try
		{
			// The tables are built in memory and handed to saveGame in one call, in the layout
			// load reads.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(names.length);
			// A single entry count is written for every game, taken from game 0.
			out.writeInt(names.length > 0 ? names[0].length : 0);
			for (int g = 0; g < names.length; g++)
			{
				for (int e = 0; e < names[g].length; e++)
				{
					out.writeUTF(names[g][e]);
					out.writeInt(scores[g][e]);
				}
			}
			out.close();
			MenuMovie.saveGame(STORE_NAME, bytes.toByteArray());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
