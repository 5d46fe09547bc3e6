/*
 * Drives PubQuizActivity through a Device with keys, taps and frames, and checks the TriviaGame
 * and MenuMovie that it shows. The helpers read the game's private fields (order, questions,
 * chosen, index, buttons) to find the right answer and the current question, so every test can
 * answer as it chooses. Each test starts a fresh Device with ads held off and stops it afterwards.
 * Most steps either send a key and then wait for a menu mode or game state, or assert straight
 * after a key.
 */
package com.jalrezo.multipacks.trivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.jalrezo.genericarcade.ArcadeGame;
import com.jalrezo.multipacks.generic.MenuMovie;
import com.jalrezo.multipacks.generic.StaticMenu;
import com.zenvevo.meat.MidpTestRunner;
import com.zenvevo.meat.Movie;
import com.zenvevo.meat.Scene;
import com.zenvevo.meat.Sprite;
import com.zenvevo.meat.android.MovieView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The quiz, continue game and the ad between games, through PubQuizActivity. */
@RunWith(MidpTestRunner.class)
public class QuizTest {
	/** TriviaGame's state while a question waits for its answer. */
	private static final int QUESTION = 1;
	private static final int HOLD = ArcadeGame.STATE_HOLD;

	private final long ad_interval = ArcadeGame.ad_interval_minimum;
	private Device device;

	@Before
	public void start() {
		// The first ad is due 90 s after ArcadeGame loads; only the ad test may meet one.
		ArcadeGame.ad_interval_minimum = Long.MAX_VALUE;
		device = new Device();
	}

	@After
	public void stop() {
		device.stop();
		// The minimum is static, so a test that changes it would otherwise leak into the later
		// tests.
		ArcadeGame.ad_interval_minimum = ad_interval;
	}

	@Test
	public void newGameCountsRightAnswersAndHandsTheScoreToTheHighscores() {
		play(2); // 200 is below the table's lowest (250): back to the menu
		device.key(KeyEvent.KEYCODE_DPAD_LEFT);
		device.waitFor(this::mainMenu);
		play(4); // 400 enters the table
		device.key(KeyEvent.KEYCODE_DPAD_LEFT);
		device.waitFor(() -> device.menu().mode == MenuMovie.MODE_REGISTER_SCORE);
	}

	@Test
	public void continueGameResumesAGameLeftThroughThePauseMenuUntilItIsFinished() {
		// One right answer and then one wrong one leave a score of 100 and the game on its third
		// question when it is left.
		newGame();
		answer(right());
		answer((right() + 1) % 4);
		String question = question();
		device.key(KeyEvent.KEYCODE_0);
		device.waitFor(() -> option() == MenuMovie.OPTION_CONTINUE_GAME);
		choose(MenuMovie.OPTION_QUIT_ALL);
		device.waitFor(this::mainMenu);

		choose(MenuMovie.OPTION_CONTINUE_GAME);
		// Continue Game must bring back the same question and the score from before the quit.
		device.waitFor(() -> game() != null && game().getState() == QUESTION);
		assertEquals(question, question());
		assertEquals(100, game().getScore());

		// The loop starts at 2 because two questions are already answered, so only wrong answers
		// remain.
		for (int i = 2; i < TriviaGame.QUESTIONS_PER_GAME; i++)
			answer((right() + 1) % 4);
		device.key(KeyEvent.KEYCODE_DPAD_LEFT);
		device.waitFor(this::mainMenu);
		// Once the resumed game is finished, the menu no longer offers Continue Game.
		assertFalse(reach(MenuMovie.OPTION_CONTINUE_GAME));
	}

	@Test
	public void keysThatAnswerNothingAreIgnored() {
		newGame();
		String question = question();
		// None of these keys is 1 to 4 or an up, down or centre key, so state, question and score
		// must all stay as they were.
		for (int key : new int[] {KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_9}) {
			device.key(key);
			assertEquals(QUESTION, game().getState());
			assertEquals(question, question());
			assertEquals(0, game().getScore());
		}
	}

	@Test
	public void keysOneToFourUpDownWithFireAndTapsAnswer() {
		newGame();
		TriviaGame game = game();
		int score = 0;
		// Keys 1 to 4 answer buttons 0 to 3 in turn, and each answer moves on to a new question.
		for (int button = 0; button < 4; button++) {
			String question = question();
			if (right() == button)
				score += 100;
			answer(button);
			assertEquals(score, game.getScore());
			assertNotEquals(question, question());
		}

		// Up from the first button wraps to the last, down moves on.
		int right = right();
		// Worked example with right = 2: up goes from button 0 to button 3, then (2 + 1) % 4 = 3
		// downs step 3 → 0 → 1 → 2.
		device.key(KeyEvent.KEYCODE_DPAD_UP);
		for (int i = 0; i < (right + 1) % 4; i++)
			device.key(KeyEvent.KEYCODE_DPAD_DOWN);
		device.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(HOLD, game.getState());
		assertEquals(score += 100, game.getScore());
		next();

		Sprite button = ((Sprite[]) getField(game, "buttons"))[right()];
		// Button positions are relative to the game, so the game's loc is added to get screen
		// coordinates.
		device.tap(game.loc[0] + button.loc[0], game.loc[1] + button.loc[1]);
		assertEquals(HOLD, game.getState());
		assertEquals(score + 100, game.getScore());
	}

	@Test
	public void theSelectionMarkOutlinesTheSelectedButtonWithoutCoveringIt() {
		newGame();
		TriviaGame game = game();
		Sprite[] buttons = getField(game, "buttons");
		// The source image lays the four buttons side by side, each w wide, so button i starts at
		// x = i * w.
		int w = TriviaGame.SRC_HUD_BUTTON_WIDTH, h = TriviaGame.SRC_HUD_BUTTON_HEIGHT;
		for (int selected = 0; selected < 2; selected++) {
			Bitmap screen = device.screen();
			for (int i = 0; i < 4; i++) {
				// A button's loc gives its horizontal centre, so subtracting w / 2 gives its left
				// edge on the screen.
				int left = game.loc[0] + buttons[i].loc[0] - w / 2, y = game.loc[1] + buttons[i].loc[1];
				// The button's own colour inside its left edge; the yellow mark two pixels outside it.
				assertEquals(TriviaMovie.graphics_image.getBitmap().getPixel(i * w + 3, h / 2), screen.getPixel(left + 3, y));
				assertEquals(i == selected, screen.getPixel(left - 2, y) == Color.rgb(255, 230, 0));
			}
			// Down moves the selection from button 0 to button 1 for the second pass.
			device.key(KeyEvent.KEYCODE_DPAD_DOWN);
		}
	}

	@Test
	public void adAtTheEndOfAGameCountsDownItsSkipAndTheAdButtonClosesIt() {
		// With a minimum of 0, the end of the next game is allowed to show an ad.
		ArcadeGame.ad_interval_minimum = 0;
		MovieView movie_view = (MovieView) device.view();
		play(0);
		Button skip = showAd(KeyEvent.KEYCODE_DPAD_LEFT).findViewById(R.id.btn_skip_ad);
		List<String> counts = new ArrayList<>(Arrays.asList(skip.getText().toString()));
		// A tap before the countdown ends must leave the ad on screen with the theme still silent.
		tap(skip);
		assertFalse(device.view() instanceof MovieView);
		assertFalse(themePlaying());
		String skip_text = device.activity.getString(R.string.click_to_skip);
		// Only texts that differ from the last one recorded are added, so each countdown value
		// appears once however many frames it lasts.
		device.waitFor(() -> {
			String text = skip.getText().toString();
			if (!text.equals(counts.get(counts.size() - 1)))
				counts.add(text);
			return text.equals(skip_text);
		});
		assertEquals(Arrays.asList("5", "4", "3", "2", "1", skip_text), counts);
		tap(skip);
		// Skipping returns to the same MovieView instance that was there before the ad.
		device.waitFor(() -> device.view() == movie_view);
		device.waitFor(this::mainMenu);

		play(0);
		tap(showAd(KeyEvent.KEYCODE_DPAD_DOWN).findViewById(R.id.btn_click_ad));
		assertSame(movie_view, device.view());
		device.waitFor(() -> device.menu().mode == MenuMovie.MODE_OPTION_SELECT);
		// Extra frames give a release that reached the movie by mistake time to move the menu
		// before the option is checked.
		device.frames(10);
		device.waitFor(this::themePlaying);
		// The menu must still be on Start Game, which shows that the down key's release went to
		// the ad layout and not to the menu.
		assertEquals("the down key let go during the ad scrolls the menu", MenuMovie.OPTION_START_GAME, option());
	}

	/**
	 * Ends the final message with a key; the ad takes the screen before the key is let go, so its release
	 * reaches the ad layout, not the movie (as on a device). Returns the ad layout.
	 */
	private View showAd(int key) {
		device.key(key);
		assertTrue(device.adShowing());
		return device.view();
	}

	/** Taps the middle of a view of the ad layout where it is on the screen. */
	private void tap(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		device.tap(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
	}

	/** Plays a new game up to its final message: right answers at the first questions of even number. */
	private void play(int rights) {
		newGame();
		TriviaGame game = game();
		int score = 0;
		for (int i = 0; i < TriviaGame.QUESTIONS_PER_GAME; i++) {
			// Worked example with rights = 2: questions 0 and 2 are answered right and the others
			// wrong, so the final score is 200.
			boolean right = i % 2 == 0 && i / 2 < rights;
			// Adding 1 modulo 4 always picks a button other than the right one, which makes it a
			// wrong answer.
			answer(right ? right() : (right() + 1) % 4);
			assertEquals(score += right ? 100 : 0, game.getScore());
		}
		assertEquals(HOLD, game.getState()); // "Game over!"
		assertEquals(rights * 100, game.getScore());
	}

	private void newGame() {
		choose(MenuMovie.OPTION_START_GAME);
		device.waitFor(() -> game() != null && game().getState() == QUESTION);
	}

	/** Answers with the key of the button (1-4), then ends the answer's message with a key that answers nothing. */
	private void answer(int button) {
		// KEYCODE_1 through KEYCODE_4 are consecutive, so adding the button index gives that
		// button's key.
		device.key(KeyEvent.KEYCODE_1 + button);
		assertEquals(HOLD, game().getState());
		next();
	}

	private void next() {
		// Left ends the message shown after an answer. Outside HOLD it is never sent, because left
		// answers nothing during a question.
		if (game().getState() == HOLD)
			device.key(KeyEvent.KEYCODE_DPAD_LEFT);
	}

	private TriviaGame game() {
		Scene scene = device.menu().current_scene;
		// This returns null while the menu shows a scene other than the game, such as the menu or
		// the ad, so callers check for null before reading the state.
		return scene instanceof TriviaGame ? (TriviaGame) scene : null;
	}

	/** The button showing the right answer (order[button] == 0). */
	private int right() {
		// order maps each button to an answer index, and answer index 0 is the right one.
		int[] order = getField(game(), "order");
		for (int i = 0; i < 4; i++)
			if (order[i] == 0)
				return i;
		throw new AssertionError("no right answer");
	}

	private String question() {
		Vector<?> questions = getField(game(), "questions");
		int[] chosen = getField(game(), "chosen");
		int index = getField(game(), "index");
		// chosen[index] selects the current entry of questions, and element 0 of that entry is the
		// question text.
		return ((String[]) questions.elementAt(chosen[index]))[0];
	}

	private int option() {
		Object menu = getField(device.menu(), "menu_options");
		// This gives -1 while no StaticMenu is shown, and -1 never equals a real option ID.
		return menu instanceof StaticMenu ? ((StaticMenu) menu).getSelectedOptionID() : -1;
	}

	private boolean mainMenu() {
		return device.menu().mode == MenuMovie.MODE_OPTION_SELECT && option() == MenuMovie.OPTION_START_GAME;
	}

	/** Moves down the menu to the option; false when it is not offered. */
	private boolean reach(int option) {
		// At most 8 downs are sent, which keeps a missing option from looping forever, and the
		// loop stops as soon as the option is selected.
		for (int i = 0; i < 8 && option() != option; i++)
			device.key(KeyEvent.KEYCODE_DPAD_DOWN);
		return option() == option;
	}

	private void choose(int option) {
		assertTrue("option " + option + " offered", reach(option));
		device.key(KeyEvent.KEYCODE_DPAD_CENTER);
	}

	private boolean themePlaying() {
		Vector<MediaPlayer> players = getField(Movie.media_interface, "players");
		// loadSound("theme") gives the index of the theme's player in the media interface's
		// players vector.
		return players.elementAt(device.menu().loadSound("theme")).isPlaying();
	}
}
