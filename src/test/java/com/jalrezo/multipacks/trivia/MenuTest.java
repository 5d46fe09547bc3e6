/*
 * Plays the app's front end through Device, with a new app for each test. start builds the device
 * with a MediaPlayer create listener that records every player, and stop ends it after the test.
 * Tests press keys, tap and turn the device, then check MenuMovie's mode and option selection,
 * what the screen shows and which sounds play. Screen text is read by painting the MovieView onto
 * a recording Canvas, and the options menu is read through reflection under the lock on
 * Movie.movie. restart stops and starts the app on the same storage, to check that sound, saved
 * games and scores last.
 */
package com.jalrezo.multipacks.trivia;

import static android.view.KeyEvent.*;
import static com.jalrezo.multipacks.generic.MenuMovie.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.getStaticField;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.view.MotionEvent;

import com.jalrezo.genericarcade.ArcadeGame;
import com.jalrezo.multipacks.generic.HighscoreAgent;
import com.jalrezo.multipacks.generic.MenuMovie;
import com.jalrezo.multipacks.generic.StaticMenu;
import com.zenvevo.meat.Movie;
import com.zenvevo.meat.MidpTestRunner;
import com.zenvevo.meat.android.MovieView;
import com.zenvevo.meat.gameutil.GraphicalFont;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The front end (menu, pause, instructions, about, highscores, sound, exit, landscape), played through PubQuizActivity as a person would. */
@RunWith(MidpTestRunner.class)
public class MenuTest {

	/**
	 * Synchronized because players are created by app code while playing() walks the list.
	 */
	private final List<MediaPlayer> players = Collections.synchronizedList(new ArrayList<>());
	private Device device;

	@Before
	public void start() {
		// The listener is set before Device starts the app, so the theme's player is recorded too.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		device = new Device();
	}

	@After
	public void stop() {
		device.stop();
	}

	@Test
	public void startsOnTheMenuWithMusicAndMovesThroughTheOptionsInOrder() throws Exception {
		assertEquals(MODE_OPTION_SELECT, menu().mode);
		// R.raw.theme is the menu music; playing matches it against each shadow's source resource
		// id.
		assertTrue(playing(R.raw.theme));
		// Over the splash background: 320x480 on a 320x470 screen is drawn unscaled from the top.
		Bitmap splash = Movie.createImage("splash.jpg").getBitmap(), screen = device.screen();
		// Rows 0, 60, 120, 180 and 240 must match the splash image pixel for pixel at x 160.
		for (int y = 0; y < 300; y += 60)
			assertEquals(splash.getPixel(160, y), screen.getPixel(160, y));
		// No saved game: no "continue game".
		List<Integer> seen = new ArrayList<>(List.of(selected()));
		// Six downs from START_GAME pass the five later options, then stay on QUIT_ALL: the list
		// stops at its end rather than wrapping.
		for (int i = 0; i < 6; i++) {
			device.key(KEYCODE_DPAD_DOWN);
			seen.add(selected());
		}
		assertEquals(Arrays.asList(OPTION_START_GAME, OPTION_INSTRUCTIONS, OPTION_TOGGLE_SOUND, OPTION_HIGHSCORES,
				OPTION_ABOUT_SCREEN, OPTION_QUIT_ALL, OPTION_QUIT_ALL), seen);
		// Up from QUIT_ALL gives ABOUT_SCREEN; four more ups reach START_GAME and the fifth stays
		// there.
		device.key(KEYCODE_DPAD_UP);
		assertEquals(OPTION_ABOUT_SCREEN, selected());
		for (int i = 0; i < 5; i++)
			device.key(KEYCODE_DPAD_UP);
		assertEquals(OPTION_START_GAME, selected());

		Bitmap before = device.screen();
		// In option select, A does nothing: the mode, the selection and the whole screen stay the
		// same.
		device.key(KEYCODE_A);
		assertEquals(MODE_OPTION_SELECT, menu().mode);
		assertEquals(OPTION_START_GAME, selected());
		assertTrue(before.sameAs(device.screen()));
	}

	@Test
	public void menuLabelsSitWholeOnTheirBaselineInsideTheirButtonsAtEveryGridSize() {
		// Grid sizes 8, 12, 18, 36, then the default 24 for the tests that follow.
		for (String size : new String[] {"w170dp-h190dp", "w200dp-h240dp", "w240dp-h320dp", "w480dp-h800dp", "w320dp-h470dp"}) {
			// A new process at each size: images are cached for the process.
			((Map<?, ?>) getStaticField(Movie.class, "images")).clear();
			// Clearing both the cache and image_options makes the option images get built again at
			// the new size.
			setStaticField(MenuMovie.class, "image_options", null);
			// stop and start are the @After and @Before methods, so each size gets a fresh Device;
			// the one made by @Before is stopped first.
			stop();
			RuntimeEnvironment.setQualifiers(size);
			start();
			synchronized (Movie.movie) {
				StaticMenu options = getField(menu(), "menu_options");
				List<String> labels = getField(options, "labels");
				List<Image> images = getField(options, "images");
				GraphicalFont font = getField(options, "font");
				for (int i = 0; i < labels.size(); i++) {
					Bitmap button = images.get(i).getBitmap();
					// first starts past the last row and last before the first, so a button with
					// no white pixels fails both asserts.
					int h = button.getHeight(), first = h, last = -1;
					// A pixel counts as the white face when all three channels exceed 200. Rows
					// are scanned top down, so first is the topmost such row and last the lowest.
					for (int y = 0; y < h; y++)
						for (int x = 0, p; x < button.getWidth(); x++)
							if (Math.min(Math.min((p = button.getPixel(x, y)) >> 16 & 0xff, p >> 8 & 0xff), p & 0xff) > 200) { // the white face
								first = Math.min(first, y);
								last = y;
							}
					// The label's face covers the rows of its glyphs' bounds, set on the baseline.
					Rect glyphs = new Rect();
					// getTextBounds gives the glyph box relative to the baseline: top is negative
					// because it lies above, and bottom is exclusive.
					font.newPaint().getTextBounds(labels.get(i), 0, labels.get(i).length(), glyphs);
					int baseline = h / 2 + FORMAT_MENU_BASELINE_SHIFT;
					String label = GRID_SIZE + "px " + labels.get(i) + " rows " + first + "-" + last + " of " + h;
					// Example: with baseline 23 and glyph bounds top -12 and bottom 3, the face
					// must run from row 11 to row 25, give or take one row.
					assertEquals(label, baseline + glyphs.top, first, 1);
					assertEquals(label, baseline + glyphs.bottom - 1, last, 1);
				}
			}
		}
	}

	@Test
	public void instructionsTurnPagesScrollAndGoBack() {
		// optionY(1) is the second visible option, which is INSTRUCTIONS when there is no saved
		// game.
		device.tap(device.view().getWidth() / 2, optionY(1));
		assertEquals(MODE_INSTRUCTIONS, menu().mode);
		assertTrue(texts().contains("instructions (1/3)"));

		// getTop falls as the scene scrolls down; one up restores it exactly.
		int top = menu().current_scene.getTop();
		device.key(KEYCODE_DPAD_DOWN);
		assertTrue(menu().current_scene.getTop() < top);
		device.key(KEYCODE_DPAD_UP);
		assertEquals(top, menu().current_scene.getTop());

		// The three pages wrap: right goes 1 to 2 to 3 and back to 1, and left from 1 goes to 3.
		device.key(KEYCODE_DPAD_RIGHT);
		assertTrue(texts().contains("instructions (2/3)"));
		device.key(KEYCODE_DPAD_RIGHT);
		device.key(KEYCODE_DPAD_RIGHT);
		assertTrue(texts().contains("instructions (1/3)"));
		device.key(KEYCODE_DPAD_LEFT);
		assertTrue(texts().contains("instructions (3/3)"));

		// A leaves the instructions here; further on, a tap near the bottom-left corner does too.
		device.key(KEYCODE_A);
		assertEquals(MODE_OPTION_SELECT, menu().mode);

		device.key(KEYCODE_DPAD_DOWN);
		device.key(KEYCODE_DPAD_CENTER);
		assertEquals(MODE_INSTRUCTIONS, menu().mode);
		device.tap(2, device.view().getHeight() - 2);
		assertEquals(MODE_OPTION_SELECT, menu().mode);

		// Lines may also end in a bare newline, and a blank line adds nothing.
		synchronized (Movie.movie) {
			// Trivia0 holds the instructions text; replacing it under the movie's lock changes
			// what the next visit shows.
			menu().properties.put("Trivia0", "Rule one\nRule two\n\nRule three");
		}
		choose(OPTION_INSTRUCTIONS);
		assertEquals(MODE_INSTRUCTIONS, menu().mode);
		assertTrue(texts().containsAll(List.of("Rule one", "Rule two", "Rule three")));
	}

	@Test
	public void aboutShowsTheTextWithTheAppVersion() {
		choose(OPTION_ABOUT_SCREEN);
		assertEquals(MODE_ABOUT_SCREEN, menu().mode);
		// Lines are joined so each check sees the whole text, and the assert message shows it on
		// failure.
		String text = String.join("\n", texts());
		assertTrue(text, text.contains("Version 1.0.0"));
		assertFalse(text, text.contains("*"));
		device.key(KEYCODE_DPAD_CENTER);
		assertEquals(MODE_OPTION_SELECT, menu().mode);
	}

	@Test
	public void highscoresShowTheDefaultTableAndGoBackByKeyOrTap() {
		choose(OPTION_HIGHSCORES);
		assertEquals(MODE_HIGHSCORES, menu().mode);
		// The default table runs from 2500 down by 250, so its tenth entry is 2500 - 9 * 250 =
		// 250.
		assertTrue(texts().containsAll(List.of("1. ---", "2500", "2. ---", "2250", "10. ---", "250")));
		device.key(KEYCODE_A);
		assertEquals(MODE_OPTION_SELECT, menu().mode);

		choose(OPTION_HIGHSCORES);
		// A tap in the middle of the screen also leaves the table.
		device.tap(device.view().getWidth() / 2, device.view().getHeight() / 2);
		assertEquals(MODE_OPTION_SELECT, menu().mode);
	}

	@Test
	public void aHighscoreAfterAGameAsksForANameSavesItAndShowsTheTable() throws Exception {
		// A saved game at its last question with 900 points: continuing it and answering ends it.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Header fields come first, then the score as an int and ten shorts, 0 to 9; saveGame
		// stores them under Trivia.
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(0x50515A47);
		out.writeByte(1);
		out.writeByte(10);
		out.writeByte(9);
		out.writeInt(900);
		for (int i = 0; i < 10; i++)
			out.writeShort(i);
		MenuMovie.saveGame("Trivia", bytes.toByteArray());
		// A restart lets the new app find the saved game, so CONTINUE_GAME shows in the menu.
		restart();

		long ads = ArcadeGame.ad_interval_minimum;
		// Restored in finally, so later tests keep the usual interval even when a wait here times
		// out.
		ArcadeGame.ad_interval_minimum = Long.MAX_VALUE;	// no ad between games here
		try {
			choose(OPTION_CONTINUE_GAME);
			assertEquals(MODE_CONTINUE_GAME, menu().mode);
			device.key(KEYCODE_DPAD_CENTER);	// answers
			device.key(KEYCODE_DPAD_CENTER);	// ends the answer's message
			device.key(KEYCODE_DPAD_CENTER);	// ends the final message
			// The test waits rather than checking at once, because name entry starts on the movie
			// thread after the final message.
			device.waitFor(() -> menu().mode == MODE_REGISTER_SCORE);
		} finally {
			ArcadeGame.ad_interval_minimum = ads;
		}
		assertTrue(texts().toString(), texts().contains("enter your name"));

		// Name entry starts as three A's with the first letter chosen. Up and the keypad's 8 step
		// a letter forward and back with wrap, and right moves to the next letter, so the name
		// reads BZA.
		device.key(KEYCODE_DPAD_UP);	// A -> B
		device.key(KEYCODE_DPAD_RIGHT);
		device.key(KEYCODE_8);		// the keypad's down: A -> Z
		device.key(KEYCODE_DPAD_RIGHT);
		assertTrue(texts().containsAll(List.of("B", "Z", "A")));
		device.key(KEYCODE_DPAD_CENTER);
		assertEquals(MODE_HIGHSCORES, menu().mode);
		// 900 is below the 7th default score, 1000, and above the 8th, 750, so it takes 8th place.
		assertTrue(texts().contains("8. BZA"));

		// The table returns to the menu without input. The stored table is then read back by a
		// fresh HighscoreAgent drawn onto a recorder, which shows the entry was saved.
		device.waitFor(() -> menu().mode == MODE_OPTION_SELECT);
		List<String> saved = new ArrayList<>();
		synchronized (Movie.movie) {
			new HighscoreAgent(menu(), 1, 10).initStateDisplay(0).draw(0, 0, new Graphics(recorder(saved)));
		}
		assertTrue(saved.toString(), saved.contains("8. BZA"));
	}

	@Test
	public void soundOffChangesTheLabelStopsTheMusicAndSurvivesARestart() {
		device.key(KEYCODE_DPAD_DOWN);
		// Two downs from START_GAME reach TOGGLE_SOUND. Fire toggles it, which changes the label
		// and leaves no player playing.
		device.key(KEYCODE_DPAD_DOWN);
		Bitmap on = device.screen();
		device.key(KEYCODE_DPAD_CENTER);
		Bitmap off = device.screen();
		assertFalse(on.sameAs(off));
		assertFalse(menu().audio_active);
		assertFalse(playing(0));

		// After a restart, sound is still off and the label is drawn as off.
		restart();
		assertFalse(menu().audio_active);
		assertFalse(playing(0));
		device.key(KEYCODE_DPAD_DOWN);
		device.key(KEYCODE_DPAD_DOWN);
		assertTrue(off.sameAs(device.screen()));

		// Toggling again restores the first screenshot and starts the theme.
		device.key(KEYCODE_DPAD_CENTER);
		assertTrue(on.sameAs(device.screen()));
		assertTrue(playing(R.raw.theme));
	}

	@Test
	public void exitAsksAndNoReturnsToTheMenuWhileYesFinishes() {
		choose(OPTION_QUIT_ALL);
		assertEquals(MODE_QUIT_CONFIRMATION, menu().mode);
		assertTrue(String.join(" ", texts()).contains("Are you sure you want to quit?"));
		// KEYCODE_1 answers no.
		device.key(KEYCODE_1);
		assertEquals(MODE_OPTION_SELECT, menu().mode);

		int w = device.view().getWidth(), h = device.view().getHeight();
		choose(OPTION_QUIT_ALL);
		device.tap(4, h - 4);	// "no", bottom left
		assertEquals(MODE_OPTION_SELECT, menu().mode);
		assertFalse(device.activity.isFinishing());

		choose(OPTION_QUIT_ALL);
		// "yes", bottom right, pressed on the view itself: Device.tap would wait for frames after the movie stopped.
		device.view().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, w - 4, h - 4, 0));
		device.waitFor(device.activity::isFinishing);
	}

	@Test
	public void aGamePausesUnderTheOptionsByKeyCornerTapOrLostFocusAndContinues() {
		// START_GAME is selected at first, so fire starts a game.
		device.key(KEYCODE_DPAD_CENTER);
		assertEquals(MODE_START_GAME, menu().mode);

		Bitmap playing = device.screen();
		// KEYCODE_0 pauses the game into the options menu.
		device.key(KEYCODE_0);
		// The game stands still under the menu (which starts below y 300).
		assertTrue(top(playing).sameAs(top(device.screen())));
		assertPausedAndContinue();
		// A tap on the top-left corner also pauses.
		device.tap(4, 4);
		assertPausedAndContinue();
		// Losing window focus for two frames pauses as well, which shows once focus is back.
		device.focus(false);
		device.frames(2);
		device.focus(true);
		assertPausedAndContinue();
	}

	private static Bitmap top(Bitmap screen) {
		// The top 300 rows, above where the menu is drawn.
		return Bitmap.createBitmap(screen, 0, 0, screen.getWidth(), 300);
	}

	private void assertPausedAndContinue() {
		assertEquals(MODE_OPTION_SELECT, menu().mode);
		assertNotNull(menu().paused_game);
		// While a game is paused, the menu lists CONTINUE_GAME in START_GAME's place and leaves
		// out HIGHSCORES.
		List<Integer> seen = new ArrayList<>(List.of(selected()));
		for (int i = 0; i < 4; i++) {
			device.key(KEYCODE_DPAD_DOWN);
			seen.add(selected());
		}
		assertEquals(Arrays.asList(OPTION_CONTINUE_GAME, OPTION_INSTRUCTIONS, OPTION_TOGGLE_SOUND,
				OPTION_ABOUT_SCREEN, OPTION_QUIT_ALL), seen);
		// Four ups return to CONTINUE_GAME; fire resumes the game and clears paused_game.
		for (int i = 0; i < 4; i++)
			device.key(KEYCODE_DPAD_UP);
		device.key(KEYCODE_DPAD_CENTER);
		assertEquals(MODE_START_GAME, menu().mode);
		assertNull(menu().paused_game);
	}

	@Test
	public void landscapeShowsTheWarningAndTurningBackRestoresTheMenu() {
		device.key(KEYCODE_DPAD_DOWN);
		Bitmap portrait = device.screen();
		device.turn(true);
		assertEquals(MODE_LANDSCAPE_NOT_SUPPORTED, menu().mode);
		assertTrue(String.join(" ", texts()).contains("Landscape mode not supported."));
		// The key is ignored while the warning shows: the selection stays on INSTRUCTIONS, where
		// the first down put it.
		device.key(KEYCODE_DPAD_DOWN);
		assertEquals(OPTION_INSTRUCTIONS, selected());

		device.turn(false);
		assertEquals(MODE_OPTION_SELECT, menu().mode);
		// Two frames let the menu redraw before it is compared with the portrait screenshot.
		device.frames(2);
		assertTrue(portrait.sameAs(device.screen()));
	}

	// ---- helpers -----------------------------------------------------------------------------

	private MenuMovie menu() {
		return device.menu();
	}

	/** Ends the app as the system would and starts it again on the same storage. */
	private void restart() {
		// stop and start are the @After and @Before methods, run here in the middle of a test.
		stop();
		start();
	}

	/** Whether a player of that raw sound (0: any) is playing. */
	private boolean playing(int sound) {
		// Iterating a synchronizedList must hold its lock.
		synchronized (players) {
			for (MediaPlayer player : players)
				if (player.isPlaying() && (sound == 0 || shadowOf(player).getSourceResId() == sound))
					return true;
		}
		return false;
	}

	/** The option selected in the options menu on screen (MenuMovie keeps that menu private). */
	private int selected() {
		synchronized (Movie.movie) {
			// Read under the lock on Movie.movie, like the other menu internals.
			return ((StaticMenu) getField(menu(), "menu_options")).getSelectedOptionID();
		}
	}

	/** Moves down to the option and chooses it with fire. */
	private void choose(int option) {
		// At most 8 downs. Because the list stops at its last option, an option that is not listed
		// fails the assert instead of looping.
		for (int i = 0; i < 8 && selected() != option; i++)
			device.key(KEYCODE_DPAD_DOWN);
		assertEquals(option, selected());
		device.key(KEYCODE_DPAD_CENTER);
	}

	/** Screen y of the middle of the k-th visible option: the menu's frame ends at MENU_POPUP_BOTTOM. */
	private static int optionY(int k) {
		// h is half the options image's height, and step is h plus the spacing. The first visible
		// option's top lies VISIBLE_MENU_OPTIONS steps above the frame's end, less GRID_SIZE / 3,
		// plus one spacing; option k's middle is k steps and h / 2 below that.
		int h = MenuMovie.getOptionsImage().getHeight() / 2, step = h + FORMAT_MENU_BUTTON_SPACING;
		return MENU_POPUP_BOTTOM - GRID_SIZE / 3 - VISIBLE_MENU_OPTIONS * step + FORMAT_MENU_BUTTON_SPACING
				+ k * step + h / 2;
	}

	/** The lines of text the screen shows now, in drawing order. */
	private List<String> texts() {
		List<String> texts = new ArrayList<>();
		MovieView view = (MovieView) device.view();
		// Painting onto the recorder captures the text without needing the pixels.
		view.onDraw(recorder(texts));
		return texts;
	}

	/** A canvas that adds each line of text drawn on it to texts (a line's shadow and face once). */
	private Canvas recorder(List<String> texts) {
		// Backed by a bitmap of the view's size, so drawing other than text still has pixels to go
		// to.
		Bitmap bitmap = Bitmap.createBitmap(device.view().getWidth(), device.view().getHeight(), Bitmap.Config.ARGB_8888);
		return new Canvas(bitmap) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				// Drops a line equal to the one just recorded, so a shadow and its face drawn back
				// to back count once; the same line drawn again later is kept.
				if (texts.isEmpty() || !texts.get(texts.size() - 1).equals(text))
					texts.add(text);
			}
		};
	}
}
