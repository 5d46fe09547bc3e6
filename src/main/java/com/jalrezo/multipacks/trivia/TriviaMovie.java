/*
 * Configures the generic menu movie for the trivia game. The screen size picks GRID_SIZE.
 * GRID_SIZE then sets the menu baseline shift, the options row, the play-area size and the arrow
 * icon size. The menu background is a splash image scaled to cover the screen, and the arrows are
 * cut from one shared sprite sheet.
 */
package com.jalrezo.multipacks.trivia;

import com.zenvevo.meat.Actor;
import com.zenvevo.meat.DrawableImage;
import com.zenvevo.meat.Movie;
import com.zenvevo.meat.Sprite;
import com.jalrezo.multipacks.generic.GenericGame;
import com.jalrezo.multipacks.generic.MenuMovie;

import constants.Constants;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public class TriviaMovie extends MenuMovie {

	public static Image graphics_image;

	Sprite background;
	Sprite overlay;
	Actor actor_background;
	Actor actor_hiscore;
	Sprite sprite_hiscore;

	public TriviaMovie() {
		super(Movie.getMIDlet(), -1, -1);
		AUDIO_VOLUME = Constants.AUDIO_VOLUME;
		ABOUT_SCREEN = true;
		DEFAULT_SOUND_OFF = false;
		VISIBLE_MENU_OPTIONS = 3;
		
		FORMAT_MENU_ALIGNMENT = 2;

		GRAPHICAL_HIGHSCORES = false;

		MENU_BACKGROUND_COLOUR = new int[]{0,0,0};
		
		LABEL_SOFTKEYS = false;
		
		// Reads GRID_SIZE as it stands after the superclass constructor returns. A size with no
		// case here leaves the shift unchanged.
		switch (GRID_SIZE) {
		case 8:
			FORMAT_MENU_BASELINE_SHIFT = 1;
			break;
		case 12:
			FORMAT_MENU_BASELINE_SHIFT = 3;
			break;
		case 18:
			FORMAT_MENU_BASELINE_SHIFT = 5;
			break;
		case 24:
			FORMAT_MENU_BASELINE_SHIFT = 6;
			break;
		case 36:
			FORMAT_MENU_BASELINE_SHIFT = 8;
			break;
		}

		DrawableImage.USE_DRAWREGION = true;
		media_interface.setVolume(AUDIO_VOLUME);
	}

	public void initGridSize() {
		// Both dimensions must clear a threshold to move up. A 480x320 screen passes 240x270 but
		// fails the 416 height, so it gets 18.
		if ((width >= 176) && (height >= 200)) {
			if ((width >= 240) && (height >= 270)) {
				if ((width >= 320) && (height >= 416)) {
					if ((width >= 480) && (height >= 600)) {
						GRID_SIZE = 36;
					} else {
						GRID_SIZE = 24;
					}
				} else {
					GRID_SIZE = 18;
				}
			} else {
				GRID_SIZE = 12;
			}
		} else {
			GRID_SIZE = 8;
		}
	}

	public void setup() {
		switch (GRID_SIZE) {
		case 8:
			options_v = height-8;
			break;
		case 12:
			options_v = height-12;
			break;
		case 18:
			options_v = height-22;
			break;
		case 24:
			options_v = height-20;
			break;
		}
		// options_v is set first so the base setup sees this value.
		super.setup();
	}

	public GenericGame getGame(int game) {
		return new TriviaGame(this);
	}

	public void addMenuBackground() {

		playSound(loadSound("theme"), 0);

		System.out.println("Grid Size Is " + GRID_SIZE);

		try {

			Image i = Movie.createImage("splash.jpg");
			DrawableImage di = new DrawableImage(i);

			int dx = Movie.width - i.getWidth(); 
			int dy = Movie.height - i.getHeight(); 

			System.out.println("dx is " + dx);
			System.out.println("dy is " + dy);

			if (dx > 0 || dy > 0) {

				// At least one axis is short, so the image is scaled to fill the axis with the
				// larger gap and may overflow the other. For example, a 200x200 image on a 240x320
				// screen gives dx 40 and dy 120, so it is scaled by 1.6.
				if (dx > dy) {
					float p = Movie.width/(float)i.getWidth();
					scaleImage(di, p);

				} else {
					// Scale To Fit Y
					float p = Movie.height/(float)i.getHeight();
					scaleImage(di, p);
				}

			} else if (dx < 0 && dy < 0) {

				// Both sides overflow: fit the side that overflows most
				if (dx < dy) {
					// dx < dy means the width overflows more. A 480x400 image on a 240x320 screen
					// scales by 0.5 to 241x201. If one gap is zero and the other negative, no
					// scaling happens.
					float p = Movie.width/(float)i.getWidth();
					scaleImage(di, p);
				} else {
					float p = Movie.height/(float)i.getHeight();
					scaleImage(di, p);
				}
			}

			// Put in the Middle
			background = new Sprite(new Actor(di));
			background.setTop(0);
			// scaleImage centres the bounds on the origin, so width / 2 centres a scaled image
			// horizontally.
			background.loc[0] = width / 2;

			addSprite(background);

		} catch (Exception ex) {
			// Any exception is printed and the menu carries on.
			ex.printStackTrace();
		}

	}

	private final void scaleImage(DrawableImage i, float p) {
		float w = i.getBounds()[2] * p;
		float h = i.getBounds()[3] * p;

		// Truncating and then adding one makes the size strictly larger than the exact product.
		// For example, 200 * 1.6 = 320.0 gives 321.
		int wi = (int)w+1;
		int hi = (int)h+1;

		i.setBounds(0 - wi/2, 0 - hi/2, wi, hi);
	}

	public void flushMenuBackground() {
		System.out.println("Flushing Menu Background");
		if (background != null) {
			background.getActor().clear();
			background.kill();
		}
		
		if (overlay != null) {
			overlay.getActor().clear();
			overlay.kill();
		}
			
		System.gc();
	}

	public void initArrowActors() {

		System.out.println("Init Arrow Actors" + GRID_SIZE);

		TriviaGame.initConstantsStatic();

		// Loaded once into a static field; a failed load is ignored and leaves it null.
		if (graphics_image == null) {
			try {
				graphics_image = Movie.createImage("trivia.png");
			} catch (Exception e) { }
		}


		arrow_actors = new Actor[4];
		
		int v = TriviaGame.SRC_HUD_BUTTON_HEIGHT;
		// Half the grid plus one gives 5, 7 and 10 for sizes 8, 12 and 18. Sizes 24 and 36 are set
		// to 14 and 20 below.
		int arrow_width = (GRID_SIZE / 2) + 1;
		int arrow_height = (GRID_SIZE / 2) + 1;

		if (GRID_SIZE == 24) {
			arrow_width = 14;
			arrow_height = 14;
		} else if (GRID_SIZE == 36) {
			arrow_width = 20;
			arrow_height = 20;
		}

		// The four arrows sit in one column of the sheet, four button widths in and starting one
		// button height down. Each arrow is one arrow_height below the one before.
		arrow_actors[0] = new Actor(graphics_image, TriviaGame.SRC_HUD_BUTTON_WIDTH * 4, v, arrow_width, arrow_height, 1);
		v += arrow_height;
		arrow_actors[1] = new Actor(graphics_image, TriviaGame.SRC_HUD_BUTTON_WIDTH * 4,  v, arrow_width, arrow_height, 1);
		v += arrow_height;
		arrow_actors[2] = new Actor(graphics_image, TriviaGame.SRC_HUD_BUTTON_WIDTH * 4, v,  arrow_width, arrow_height, 1);
		v += arrow_height;
		arrow_actors[3] = new Actor(graphics_image, TriviaGame.SRC_HUD_BUTTON_WIDTH * 4, v,  arrow_width, arrow_height, 1);

		actor_menu_icon = new Actor();

	}

	public String getGameName(int game) {
		return "Trivia";
	}

	public boolean hasContinue(int game) {
		return true;
	}

	/** Throws unless the saved record is a real saved game, so "continue game" is offered only then. */
	public void validateSavedGame(DataInputStream dis) throws Exception {
		TriviaGame.readSavedGame(dis);
	}

	public void soundOn() {
		// Print a stack trace to show who turns on the sound
		new Exception().printStackTrace();
		playSound(loadSound("theme"), 0);
	}

	protected void initGameWidth() {
		switch (GRID_SIZE) {
		case 8:
			game_width = 128;
			break;
		case 12:
			game_width = 176;
			break;
		case 18:
			game_width = 240;
			break;
		case 24:
			game_width = 352;
			break;
		case 36:
			game_width = 480;
			break;
		case 48:
			game_width = 704;
			break;
		}
	}

	protected void initGameHeight() {
		switch (GRID_SIZE) {
		case 8:
			game_height = 160;
			break;
		case 12:
			game_height = 220;
			break;
		case 18:
			game_height = 320;
			break;
		case 24:
			game_height = 480;
			break;
		case 36:
			game_height = 854;
			break;
		case 48:
			game_height = 832;
			break;			
		}
		// HUD_SIZE is subtracted after the table, so for size 18 game_height becomes 320 minus
		// HUD_SIZE.
		game_height -= HUD_SIZE;
	}

}
