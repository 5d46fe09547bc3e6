/*
 * Runs the quiz as a state machine over STATE_QUESTION, the inherited STATE_HOLD, STATE_ENDING and
 * STATE_OVER. showQuestion builds the bubble and answer texts for chosen[index]. answer scores the
 * choice, advances index, saves or erases progress and puts up a timed message. spriteDied notices
 * when that message ends and shows the next question or the final message; the end of the final
 * message sets STATE_ENDING, so that loop calls endGame. The questions, chosen, index and score
 * are the state that saveGame writes and resumeGame restores.
 */
package com.jalrezo.multipacks.trivia;

import com.jalrezo.genericarcade.ArcadeGame;
import com.jalrezo.genericarcade.HUDItem;
import com.jalrezo.multipacks.generic.MenuMovie;
import com.zenvevo.meat.Actor;
import com.zenvevo.meat.Drawable;
import com.zenvevo.meat.DrawableGraphicalText;
import com.zenvevo.meat.DrawableRect;
import com.zenvevo.meat.Movie;
import com.zenvevo.meat.Scene;
import com.zenvevo.meat.Sprite;
import com.zenvevo.meat.gameutil.Digits;
import com.zenvevo.meat.gameutil.GraphicalFont;
import com.zenvevo.meat.gameutil.ParagraphFormat;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.Vector;

import constants.Constants;

import javax.microedition.lcdui.Canvas;

/**
 * The quiz: QUESTIONS_PER_GAME questions drawn at random from the resource
 * Constants.Trivia_Questions, each shown in a bubble above four answer buttons. Up/down move the
 * selection, fire answers it; keys 1-4 or a tap on a button answer directly. A right answer
 * scores POINTS_PER_ANSWER. Progress is saved after every answer and erased after the last one.
 */
public class TriviaGame extends ArcadeGame {

	/** Size of one answer button in trivia.png; set by initConstantsStatic for the grid size. */
	public static int SRC_HUD_BUTTON_WIDTH;
	public static int SRC_HUD_BUTTON_HEIGHT;

	static final int QUESTIONS_PER_GAME = 10;
	static final int POINTS_PER_ANSWER = 100;

	/** Saved game: marker "PQZG", then the version. */
	static final int SAVE_MARKER = 0x50515A47;
	static final int SAVE_VERSION = 1;

	private static final int STATE_QUESTION = 1;
	private static final int STATE_OVER = 2;
	/** The final message has ended: the next loop() ends the game, outside any key or tap handling. */
	private static final int STATE_ENDING = 3;

	/**
	 * Button i and its answer text both carry ID_BUTTON + i, so pointerEvent gets i back by
	 * subtraction.
	 */
	private static final short ID_BUTTON = 20100;
	private static final short ID_MESSAGE_ANSWER = 20110;
	private static final short ID_MESSAGE_FINAL = 20111;

	/** Frames the messages stay up unless a key or tap ends them first (22 frames a second). */
	private static final int DECAY_RIGHT = 33;
	/**
	 * At 22 frames a second, the right, wrong and final messages last 1.5, 3 and 5 seconds.
	 */
	private static final int DECAY_WRONG = 66;
	private static final int DECAY_FINAL = 110;

	private static final int[] COLOR_MARKER = {255, 230, 0};
	private static final int[] COLOR_BUBBLE = {Constants.Trivia_Bubble_Red, Constants.Trivia_Bubble_Green, Constants.Trivia_Bubble_Blue};
	private static final int[] COLOR_BUBBLE_BORDER = {Constants.Trivia_BubbleBorder_Red, Constants.Trivia_BubbleBorder_Green, Constants.Trivia_BubbleBorder_Blue};
	/**
	 * DrawableGraphicalText draws white text with a dark shadow, which cannot be read on the white
	 * bubble. The bubble colours are kept for the frame ring (and its border outlines), and the text
	 * sits on this dark fill inside the ring.
	 */
	private static final int[] COLOR_BUBBLE_INSIDE = {24, 32, 72};

	private static final Random random = new Random();

	// Set from the constructor of ArcadeGame (through loadSounds), so these fields have no
	// initialisers: an initialiser would run after that and overwrite the values.
	private int sound_right;
	private int sound_wrong;
	private int sound_end;

	private GraphicalFont font;
	private int margin;
	private int button_gap;

	/** Questions as {question, right answer, wrong, wrong, wrong}. */
	private Vector questions;
	/** The question ids (indexes into questions) of this game, in order. */
	private int[] chosen;
	/** Index into chosen of the question being shown. */
	private int index;
	private int score;

	/** Which answer (0 is the right one) each button shows. */
	private int[] order = new int[4];
	/**
	 * The button the marker is on; up and down wrap it round 0-3.
	 */
	private int selection;

	private Sprite[] buttons = new Sprite[4];
	private Sprite[] button_texts = new Sprite[4];
	private Scene marker;
	private Scene bubble;
	private Sprite label_question;
	private Digits digits_score;

	/** True while an answer or final message is up; its end moves the game on. */
	private boolean message_showing;

	public TriviaGame(TriviaMovie movie) {
		super(movie);
		initConstantsStatic();

		font = movie.getDefaultGraphicalFont();
		int grid = MenuMovie.GRID_SIZE;
		margin = grid / 2;
		// The gap never drops below 2 pixels: GRID_SIZE 8 gives 8/4 = 2, and GRID_SIZE 24 gives 6.
		button_gap = Math.max(2, grid / 4);

		int w = SRC_HUD_BUTTON_WIDTH;
		int h = SRC_HUD_BUTTON_HEIGHT;
		for (int i = 0; i < 4; i++) {
			buttons[i] = new Sprite(new Actor(TriviaMovie.graphics_image, i * w, 0, w, h, 1));
			buttons[i].loc[0] = MenuMovie.game_width / 2;
			// The buttons stack upward from the bottom margin, each h + button_gap above the next.
			// With game_height 320, margin 12, h 36 and gap 6, button 3 is centred at 290 and
			// button 0 at 164.
			buttons[i].loc[1] = MenuMovie.game_height - margin - (3 - i) * (h + button_gap) - h / 2;
			buttons[i].setID((short) (ID_BUTTON + i));
			buttons[i].observer = this;
			addSprite(buttons[i], 20);
		}

		// The selection mark: a two-pixel outline one pixel outside the button.
		marker = new Scene();
		for (int k = 2; k <= 3; k++) {
			DrawableRect rect = new DrawableRect(-w / 2 - k, -h / 2 - k, w + 2 * k - 1, h + 2 * k - 1);
			rect.setFill(false);
			rect.setColor(COLOR_MARKER);
			marker.addSprite(new Sprite(new Actor(rect)));
		}
		addSprite(marker, 30);

		// Score at the top right, question number at the top left.
		Actor digits = HUDItem.createDigitsActor();
		// The score row is centred a quarter grid plus half a digit's height from the top, which
		// puts its top a quarter grid down.
		int hud_y = grid / 4 + digits.getBounds()[3] / 2;
		digits_score = new Digits(0, 0, 5, digits);
		digits_score.setDisplayMode(1);
		digits_score.setAlignment(1);
		digits_score.loc[0] = MenuMovie.game_width - margin;
		digits_score.loc[1] = hud_y;
		addSprite(digits_score, 40);

		label_question = new Sprite(new Actor());
		label_question.loc[1] = hud_y;
		addSprite(label_question, 40);
	}

	/** Sets the size of the answer buttons in trivia.png for MenuMovie.GRID_SIZE. */
	static void initConstantsStatic() {
		// Only the listed grid sizes have their own button sizes; any other size takes the
		// default.
		switch (MenuMovie.GRID_SIZE) {
		case 8:
			SRC_HUD_BUTTON_WIDTH = 112;
			SRC_HUD_BUTTON_HEIGHT = 14;
			break;
		case 12:
			SRC_HUD_BUTTON_WIDTH = 160;
			SRC_HUD_BUTTON_HEIGHT = 20;
			break;
		case 18:
			SRC_HUD_BUTTON_WIDTH = 216;
			SRC_HUD_BUTTON_HEIGHT = 28;
			break;
		case 36:
			SRC_HUD_BUTTON_WIDTH = 432;
			SRC_HUD_BUTTON_HEIGHT = 54;
			break;
		default:
			// 24; narrower than its 352 game width because a 320 wide screen clamps the game to 320.
			SRC_HUD_BUTTON_WIDTH = 288;
			SRC_HUD_BUTTON_HEIGHT = 36;
			break;
		}
	}

	/**
	 * Reads a saved game and checks that it is one: format marker and version, question count,
	 * index of the next question (below the count) and a score the answers so far could give.
	 * Returns {index, score, id0, id1, ...}; throws for anything else, such as the one-byte record
	 * MenuMovie.eraseGame leaves.
	 */
	public static int[] readSavedGame(DataInputStream dis) throws Exception {
		if (dis.readInt() != SAVE_MARKER || dis.readByte() != SAVE_VERSION)
			throw new Exception("Not a saved trivia game");
		int n = dis.readUnsignedByte();
		int index = dis.readUnsignedByte();
		int score = dis.readInt();
		// The score must be a multiple of POINTS_PER_ANSWER and at most one per question answered:
		// at index 3, the values 0 to 300 in steps of 100 pass, while 250 or 400 fail. Requiring
		// index below n also refuses any record claiming every question was answered.
		if (n == 0 || index >= n || score < 0 || score > index * POINTS_PER_ANSWER || score % POINTS_PER_ANSWER != 0)
			throw new Exception("Invalid saved trivia game");
		int[] saved = new int[n + 2];
		saved[0] = index;
		saved[1] = score;
		for (int i = 0; i < n; i++) {
			saved[i + 2] = dis.readUnsignedShort();
		}
		return saved;
	}

	/**
	 * Parsing the record is the whole check; the result is discarded.
	 */
	public void validateSavedGame(DataInputStream dis) throws Exception {
		readSavedGame(dis);
	}

	/**
	 * Writes the layout readSavedGame checks: marker, version byte, count and next index as bytes,
	 * score as an int, then each id as a short. These are read back unsigned, so the count and
	 * index must stay below 256 and the ids below 65536.
	 */
	public void saveGame() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(SAVE_MARKER);
		out.writeByte(SAVE_VERSION);
		out.writeByte(chosen.length);
		out.writeByte(index);
		out.writeInt(score);
		for (int i = 0; i < chosen.length; i++) {
			out.writeShort(chosen[i]);
		}
		out.close();
		movie.saveGame(bytes.toByteArray());
	}

	public void resumeGame() throws Exception {
		// Everything is checked before any field is set, so a bad record throws with the game
		// state untouched.
		int[] saved = readSavedGame(movie.openRMSInput());
		Vector all = loadQuestions();
		int[] ids = new int[saved.length - 2];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = saved[i + 2];
			// An id beyond the loaded list is refused, since showQuestion would otherwise read
			// past the end of the Vector.
			if (ids[i] >= all.size())
				throw new Exception("Saved question " + ids[i] + " does not exist");
		}
		questions = all;
		chosen = ids;
		index = saved[0];
		score = saved[1];
		begin();
	}

	public void startGame() {
		startNewGame();
	}

	public void startNewGame() {
		questions = loadQuestions();
		// The first QUESTIONS_PER_GAME places of a shuffled list of all ids: no repeats.
		int[] ids = new int[questions.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = i;
		}
		// With fewer than QUESTIONS_PER_GAME questions, the game uses every question once.
		chosen = new int[Math.min(QUESTIONS_PER_GAME, ids.length)];
		for (int i = 0; i < chosen.length; i++) {
			// A partial Fisher-Yates shuffle: place i swaps with a random place from i to the end,
			// so with 50 questions, chosen[0] is any of the 50 and chosen[1] any of the other 49.
			int j = i + random.nextInt(ids.length - i);
			int t = ids[i];
			ids[i] = ids[j];
			ids[j] = t;
			chosen[i] = ids[i];
		}
		index = 0;
		score = 0;
		// Saved at once, so "continue game" never brings back an earlier, unfinished game.
		try {
			saveGame();
		} catch (Exception e) {
			e.printStackTrace();
		}
		begin();
	}

	private void begin() {
		// begin serves both new and resumed games, so the score display and the first question
		// shown come from the current index and score.
		digits_score.display(score);
		soundOn();
		showQuestion();
	}

	/** Parses Constants.Trivia_Questions: one "question|right|wrong|wrong|wrong" per line. */
	private static Vector loadQuestions() {
		Vector list = new Vector();
		try {
			InputStream in = MenuMovie.getResourceAsStream(Constants.Trivia_Questions);
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Trimmed lines that are empty or start with # are skipped, and lines without
				// exactly five fields are left out. The ids in a save are therefore positions in
				// this filtered list.
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#"))
					continue;
				// split takes a regular expression, so the bar is escaped. split also drops
				// trailing empty fields, so a line ending in | has fewer than five fields.
				String[] fields = line.split("\\|");
				if (fields.length == 5)
					list.addElement(fields);
				else
					System.out.println("Skipping question: " + line);
			}
			reader.close();
		} catch (Exception e) {
			// A missing or broken resource leaves the list holding only the lines read so far.
			e.printStackTrace();
		}
		return list;
	}

	private void showQuestion() {
		// The previous question's bubble and texts go first, so only one question is ever on
		// screen.
		removeQuestion();
		String[] q = (String[]) questions.elementAt(chosen[index]);

		// The bubble, centred between the score line and the buttons.
		int grid = MenuMovie.GRID_SIZE;
		int border = Constants.Trivia_Bubble_Border_Width;
		int ring = Math.max(2, grid / 6);
		int pad = Math.max(2, grid / 4);
		// The inner width leaves room on each side for the margin, the border and the ring, and
		// the text wraps inside that width less the padding.
		int inside_width = MenuMovie.game_width - 2 * (margin + border + ring);
		DrawableGraphicalText text = new DrawableGraphicalText(font,
				new ParagraphFormat(-1, 0, 26, inside_width - 2 * pad - 1), q[0], new int[]{pad, pad, pad, pad});
		int inside_height = text.getBounds()[3];

		bubble = new Scene();
		int x = -inside_width / 2 - ring;
		int y = -inside_height / 2 - ring;
		int w = inside_width + 2 * ring;
		int h = inside_height + 2 * ring;
		addRect(bubble, x, y, w, h, true, COLOR_BUBBLE);
		addRect(bubble, -inside_width / 2, -inside_height / 2, inside_width, inside_height, true, COLOR_BUBBLE_INSIDE);
		// Each border outline is one pixel further out than the last, so a border width of 2 draws
		// two nested outlines around the ring.
		for (int k = 1; k <= border; k++) {
			addRect(bubble, x - k, y - k, w + 2 * k - 1, h + 2 * k - 1, false, COLOR_BUBBLE_BORDER);
		}
		bubble.addSprite(new Sprite(new Actor(text)));
		// The free space runs from a quarter grid below the score digits to half a grid above the
		// first button, and the bubble is centred in it.
		int top = digits_score.loc[1] + digits_score.getActor().getBounds()[3] / 2 + grid / 4;
		int bottom = buttons[0].getTop() - grid / 2;
		bubble.loc[0] = MenuMovie.game_width / 2;
		bubble.loc[1] = (top + bottom) / 2;
		// A bubble too tall for the space (small screens) goes up over the score line rather
		// than down over the answers.
		if (bubble.getBottom() > buttons[0].getTop() - button_gap)
			bubble.setBottom(buttons[0].getTop() - button_gap);
		addSprite(bubble, 40);

		// Answers in random order on the buttons.
		for (int i = 0; i < 4; i++) {
			order[i] = i;
		}
		// Shuffles the four answers; the button whose order entry is 0 holds the right answer,
		// q[1].
		for (int i = 3; i > 0; i--) {
			int j = random.nextInt(i + 1);
			int t = order[i];
			order[i] = order[j];
			order[j] = t;
		}
		ParagraphFormat pf = new ParagraphFormat(-1, 0, 26, SRC_HUD_BUTTON_WIDTH - grid / 2);
		for (int i = 0; i < 4; i++) {
			button_texts[i] = new Sprite(new Actor(new DrawableGraphicalText(font, pf, q[1 + order[i]], null)));
			button_texts[i].loc[0] = buttons[i].loc[0];
			button_texts[i].loc[1] = buttons[i].loc[1];
			// Taps on the text count as taps on its button.
			button_texts[i].setID((short) (ID_BUTTON + i));
			button_texts[i].observer = this;
			addSprite(button_texts[i], 40);
			buttons[i].show();
		}

		label_question.setActor(new Actor(new DrawableGraphicalText(font,
				new ParagraphFormat(-1, 0, 48, Integer.MAX_VALUE), (index + 1) + "/" + chosen.length, null)));
		label_question.setLeft(margin);

		// Stops any blinking left from a wrong answer; select then moves the marker to the first
		// button.
		marker.flash(0);
		select(0);
		// The state is set last, so answer and keyPressed accept input only once the question is
		// fully built.
		state = STATE_QUESTION;
	}

	private static void addRect(Scene scene, int x, int y, int w, int h, boolean fill, int[] color) {
		DrawableRect rect = new DrawableRect(x, y, w, h);
		rect.setFill(fill);
		rect.setColor(color);
		scene.addSprite(new Sprite(new Actor(rect)));
	}

	/** Kills the bubble and the answer texts of the question shown. */
	private void removeQuestion() {
		remove(bubble);
		bubble = null;
		for (int i = 0; i < 4; i++) {
			remove(button_texts[i]);
			button_texts[i] = null;
		}
	}

	/** Kills a sprite without reporting it to this game. */
	private static void remove(Sprite sprite) {
		if (sprite != null) {
			sprite.observer = null;
			sprite.kill();
		}
	}

	private void select(int button) {
		selection = button;
		marker.loc[0] = buttons[button].loc[0];
		marker.loc[1] = buttons[button].loc[1];
	}

	private void answer(int button) {
		// Further answers during the message or hold are ignored, so a double tap scores only
		// once.
		if (state != STATE_QUESTION)
			return;
		select(button);
		String message;
		int decay;
		if (order[button] == 0) {
			score += POINTS_PER_ANSWER;
			digits_score.display(score);
			MenuMovie.playSound(sound_right, 1);
			message = "Correct!";
			decay = DECAY_RIGHT;
		} else {
			MenuMovie.playSound(sound_wrong, 1);
			String[] q = (String[]) questions.elementAt(chosen[index]);
			message = "Wrong! The answer is " + q[1] + ".";
			decay = DECAY_WRONG;
			// The mark moves to the right answer and blinks while the message is up.
			for (int i = 0; i < 4; i++) {
				if (order[i] == 0)
					select(i);
			}
			marker.flash(3);
		}

		// index moves on before the save, so a resumed game starts at the next question. After the
		// last answer the save is erased instead, leaving a record that readSavedGame refuses.
		index++;
		if (index < chosen.length) {
			try {
				saveGame();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			movie.eraseGame();
		}

		// When the message dies, spriteDied recognises it by this ID and moves the game on.
		createTextMessage(message, ID_MESSAGE_ANSWER, decay);
		message_showing = true;
	}

	private void showFinal() {
		removeQuestion();
		marker.flash(0);
		marker.hide();
		for (int i = 0; i < 4; i++) {
			buttons[i].hide();
		}
		MenuMovie.playSound(sound_end, 1);
		// The maximum is the question count times 100, which is 1000 for a full game of ten.
		createTextMessage("Game over!\nYou scored " + score + " of " + (chosen.length * POINTS_PER_ANSWER) + ".",
				ID_MESSAGE_FINAL, DECAY_FINAL);
		message_showing = true;
	}

	private void endGame() {
		state = STATE_OVER;
		displayAd();
		freeMemory();
		// Hands the score on and takes the game off the screen; kill() then removes the border too.
		movie.endSceneStartGame();
		kill();
	}

	public void spriteDied(Sprite sprite) {
		int id = sprite.getID();
		// Only the answer and final messages count, and only while one is flagged as showing, so
		// kills from removeQuestion or freeMemory are ignored.
		if (!message_showing || (id != ID_MESSAGE_ANSWER && id != ID_MESSAGE_FINAL))
			return;
		message_showing = false;
		if (state == STATE_HOLD) {
			// The message ran out on its own: end ArcadeGame's hold as a key would have.
			sprite.observer = null;
			endStateHold();
		}
		// After the final message, the game ends on the next loop. After an answer message, the
		// next question follows while questions remain, and the final message once they are used
		// up.
		if (id == ID_MESSAGE_FINAL)
			state = STATE_ENDING;
		else if (index < chosen.length)
			showQuestion();
		else
			showFinal();
	}

	public boolean pointerEvent(Sprite sprite, int type, int x, int y) {
		int id = sprite.getID();
		if (id >= ID_BUTTON && id < ID_BUTTON + 4) {
			// Only a press while a question waits; otherwise the game's own handler (ending a
			// message) gets the tap.
			if (type == Movie.POINTER_PRESS && state == STATE_QUESTION) {
				answer(id - ID_BUTTON);
				return true;
			}
			return false;
		}
		return super.pointerEvent(sprite, type, x, y);
	}

	public void keyPressed(int key) {
		if (state != STATE_QUESTION)
			return;
		int action = movie.getGameAction(key);
		// Keys 1-4 map to buttons 0-3 by subtracting KEY_NUM1; this works because the KEY_NUM
		// codes are the consecutive character codes of the digits.
		if (action >= Canvas.KEY_NUM1 && action <= Canvas.KEY_NUM4) {
			answer(action - Canvas.KEY_NUM1);
		} else if (action == Canvas.UP) {
			// Adding 3 modulo 4 steps up with wrap, so from button 0 it gives 3.
			select((selection + 3) % 4);
		} else if (action == Canvas.DOWN) {
			select((selection + 1) % 4);
		} else if (action == Canvas.FIRE) {
			answer(selection);
		}
	}

	public void keyReleased(int key) {
	}

	public boolean loop() {
		if (state == STATE_ENDING)
			endGame();
		return true;
	}

	public int getScore() {
		return score;
	}

	public Drawable getBorder() {
		return new Border(getLeft(), getTop(), MenuMovie.game_width, MenuMovie.game_height);
	}

	public void freeMemory() {
		// Clearing message_showing stops a message that dies later from moving a freed game on.
		message_showing = false;
		removeQuestion();
		for (int i = 0; i < 4; i++) {
			remove(buttons[i]);
		}
		remove(marker);
		remove(digits_score);
		remove(label_question);
		questions = null;
	}

	public void soundOn() {
		if (Constants.Trivia_Background_Music)
			MenuMovie.playSound(movie.loadSound("theme"), 0);
	}

	public boolean quitToMainMenu() {
		return Constants.Trivia_Quit_To_Main_Menu;
	}

	public void loadSounds() {
		sound_right = movie.loadSound("ting");
		sound_wrong = movie.loadSound("foul");
		sound_end = movie.loadSound("win");
	}
}
