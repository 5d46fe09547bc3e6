/*
 * Base class for arcade games hosted by a MenuMovie: it places the play area on the screen,
 * optionally behind a border scene, builds a HUD of named counters laid out right to left, and
 * shows in-game text messages. Layout values live in static fields that initConstants refreshes in
 * each constructor, so they follow the most recently built game. While state is STATE_HOLD,
 * update() animates the current message and keyDown dismisses it. Otherwise update() calls the
 * subclass loop() and keys go to keyPressed. The quit and erase confirmation dialogs take either
 * keys in keyDown or taps reported back through the SpriteObserver pointerEvent callback.
 */
package com.jalrezo.genericarcade;

import com.zenvevo.meat.Actor;
import com.zenvevo.meat.Drawable;
import com.zenvevo.meat.DrawableGraphicalText;
import com.zenvevo.meat.DrawableRect;
import com.zenvevo.meat.Movie;
import com.zenvevo.meat.Scene;
import com.zenvevo.meat.Sprite;
import com.zenvevo.meat.SpriteObserver;
import com.jalrezo.multipacks.generic.GenericGame;
import com.jalrezo.multipacks.generic.MenuMovie;
import com.jalrezo.multipacks.helpers.HelperInterface;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class ArcadeGame extends GenericGame implements SpriteObserver
{
    /**
     * All game states share one int space. STATE_HOLD is also stored in state_message by hold(),
     * which is why keyDown's inner switch tests it next to the message substates.
     */
    public static final int STATE_HOLD = 23010800;
    public static final int STATE_MESSAGE_EXPAND = 23010801;
    public static final int STATE_MESSAGE_HOLD = 23010802;
    public static final int STATE_MESSAGE_CONTRACT = 23010803;
    public static final int STATE_UNDEFINED = 23010804;

    public static final int STATE_QUIT_GAME_CONFIRMATION = 23010805;
    public static final int STATE_ERASE_GAME_CONFIRMATION = 23010806;
    public static final int STATE_MESSAGE = 23010807;

    /**
     * IDs given to the confirmation button sprites; pointerEvent(Sprite,...) dispatches on them.
     */
    public static final short ID_QUIT = 10240;
    public static final short ID_CANCEL_QUIT = 10241;
    public static final short ID_START_NEW = 10242;
    public static final short ID_USE_SAVED = 10243;

    protected MenuMovie movie;

    public static final int MESSAGE_STATIC = 0;
    public static final int MESSAGE_DYNAMIC = 1;
    /**
     * Picks the animation in createTextMessage: static messages end by decay or a key, dynamic
     * ones grow and shrink through rect_clip_message in update().
     */
    protected int message_type = MESSAGE_STATIC;

    /**
     * Both are overwritten from MenuMovie in initConstants, so these initial values only matter
     * before the first game is constructed.
     */
    public static int HUD_SIZE = 0;
    public static int GRID_SIZE = MenuMovie.GRID_SIZE;

    public static int LAYOUT_BASE_WIDTH; 
    public static int LAYOUT_BASE_HEIGHT;
    public static int LAYOUT_H_OFFSET;

    public static int LAYOUT_TEXT_PADDING_TOP;
    public static int LAYOUT_TEXT_PADDING_BOTTOM;
    public static int LAYOUT_TEXT_PADDING_LEFT;
    public static int LAYOUT_TEXT_PADDING_RIGHT;
    public static int LAYOUT_TEXT_PADDING_RADIUS;
    public static final boolean LAYOUT_TEXT_CUTOUT = false;

    public static int LAYOUT_TEXT_BORDER_WIDTH;
    public static int LAYOUT_MESSAGE_EXPANSION_SPEED;
    /**
     * Ordered left, top, right, bottom; built in initConstants and handed to DrawableGraphicalText
     * as the message padding.
     */
    public static int[] LAYOUT_TEXT_PADDING;


    /**
     * Substate of STATE_HOLD; update and keyDown only read it while state is STATE_HOLD.
     */
    protected int state_message;
    /**
     * Frames spent in STATE_MESSAGE_HOLD, compared for equality with message_delay.
     */
    private int message_counter;

    protected int previous_state;

    /**
     * Current message scene or hold placeholder; createTextMessage kills the old one before
     * storing a new one.
     */
    private Sprite sprite_message;
    protected boolean paused;


    private Scene scene_confirm;

    /**
     * x, y, width, height of the visible part of a dynamic message, changed in place each frame by
     * update().
     */
    private int[] rect_clip_message = new int[4];
    private int[] rect_bounds_message = new int[4];
    private int message_delay;

    public static int[] COLOR_HUD_LIGHT = { 8, 39, 3 };
    public static int[] COLOR_HUD_DARK = { 1, 13, 1 };
    public static int[] COLOR_HUD_OUTLINE = { 1, 13, 1 };
    public static int[] COLOR_HUD_INLINE = { 1, 13, 1 };

    public static int[] COLOR_HUD_TEXT_DARK = { 105, 255, 92 };
    public static int[] COLOR_HUD_TEXT_LIGHT = { 200, 255, 92 };

    /**
     * Computed once at class initialisation, so later changes to the colour arrays do not reach
     * these values.
     */
    private static final int COLOR_HUD_LIGHT_RGB = Movie.colorToRGB(COLOR_HUD_LIGHT);
    private static final int COLOR_HUD_DARK_RGB = Movie.colorToRGB(COLOR_HUD_DARK);
    private static final int COLOR_HUD_TEXT_DARK_RGB = Movie.colorToRGB(COLOR_HUD_TEXT_DARK);
    private static final int COLOR_HUD_TEXT_LIGHT_RGB = Movie.colorToRGB(COLOR_HUD_TEXT_LIGHT);

    protected Actor actor_hud;
    private Scene scene_hud;
    /**
     * Evaluated when the instance is created, before the constructor body runs initConstants, so
     * it uses GRID_SIZE as it stood from class loading or the previous game.
     */
    public int layout_hud_item_spacing = GRID_SIZE/2;
    public int layout_hud_bottom_margin = 0;
    public int layout_hud_right_margin = layout_hud_item_spacing;
    /**
     * Right edge for the next HUD item; starts at game width minus the right margin and moves left
     * as items are added.
     */
    private int layout_hud_left;
    private static final int HUD_ALIGNMENT_LEFT = 2;
    private static final int HUD_ALIGNMENT_RIGHT = 1;
    private static final int HUD_ALIGNMENT_CENTERED = 3;
    public int layout_hud_alignment = HUD_ALIGNMENT_RIGHT;

    /**
     * Item names to HUDItem; initHUD swaps in a fresh table when it builds the HUD.
     */
    private Hashtable hud_items = new Hashtable();



    protected int state;


    /**
     * Static and shared by all games; set when the play area is smaller than the screen in either
     * direction.
     */
    protected static boolean borders;
    protected static Scene scene_border;

    public static long ad_interval_minimum = 180000;
    /**
     * Starts half an interval in the past, so with the default 180000 ms the first ad can show 90
     * seconds after class loading.
     */
    private static long last_ad_time = (System.currentTimeMillis() - (ad_interval_minimum/2));
    /**
     * Shows an ad only once ad_interval_minimum ms have passed since the last one. Audio is
     * silenced before the ad and soundOn() is called after it returns.
     */
    protected void displayAd() {
	long time_since_last_ad = (System.currentTimeMillis() - last_ad_time);
	if (time_since_last_ad >= ad_interval_minimum) {
	    last_ad_time = System.currentTimeMillis();
	    movie.media_interface.silence();
	    ((HelperInterface)movie.getMIDlet()).displayAd();
	    soundOn();
	}
    }

    /**
     * initConstants must run first, because the HUD_SIZE and GRID_SIZE it sets drive the placement
     * below.
     */
    public ArcadeGame(MenuMovie m) {
	super(0,0,MenuMovie.game_width,MenuMovie.game_height);
	initConstants();
	movie = m;
	loadSounds();
		
	// Without spare height, the play area starts right below the HUD.
	setTop(HUD_SIZE);	
	borders = false;
	// A third of the spare height goes above the HUD. For example, screen 320, game 260, HUD 20
	// gives spare 40 and top 40/3 + 20 = 33.
	if (MenuMovie.game_height + HUD_SIZE < Movie.height) {
	    setTop((Movie.height - (MenuMovie.game_height + HUD_SIZE)) / 3 + HUD_SIZE);
	    System.out.println("Set Top To: " + getTop());
	    borders = true;
	}
	// Centres horizontally; for example, screen 240 and game 176 give left 32.
	if (MenuMovie.game_width < Movie.width) {
	    setLeft((Movie.width - MenuMovie.game_width) / 2);
	    borders = true;
	}
	if (borders) {
	    initBorder();
	}

	// If hud.png cannot be loaded, actor_hud stays null and renderHUDBackground draws the striped
	// fallback.
	try {
	    if (HUD_SIZE > 0) {
		actor_hud = new Actor(Movie.createImage("hud.png"));
	    }
	} catch (Exception e) {
		
	}

	System.out.println("Game Size: " + MenuMovie.game_width + "," + MenuMovie.game_height);
	System.out.println("Canvas Size: " + MenuMovie.width + "," + MenuMovie.height);
	
	System.out.println("Borders: " + borders);

    }

    /**
     * Takes the base layout size from the grid size, and any unlisted grid size falls back to
     * 352x416. The remaining paddings and speeds are fixed.
     */
    protected void initConstants() {
	GRID_SIZE = MenuMovie.GRID_SIZE;
	HUD_SIZE = MenuMovie.HUD_SIZE;

	System.out.println("Init ArcadeGame Constants With Grid Size:" + GRID_SIZE + "and HUD Size: " + HUD_SIZE);
	switch (GRID_SIZE) {
	case 8:
	    LAYOUT_BASE_WIDTH = 128; 
	    LAYOUT_BASE_HEIGHT = 128;
	    break;
	case 18:
	    LAYOUT_BASE_WIDTH = 240; 
	    LAYOUT_BASE_HEIGHT = 320;
	    break;
	case 36:
	    LAYOUT_BASE_WIDTH = 480; 
	    LAYOUT_BASE_HEIGHT = 640;
	    break;
	case 12:
	    LAYOUT_BASE_WIDTH = 176; 
	    LAYOUT_BASE_HEIGHT = 200;
	    break;
	default:
	    LAYOUT_BASE_WIDTH = 352; 
	    LAYOUT_BASE_HEIGHT = 416;
	    break;
	}

	// Same offset the constructor uses with setLeft; initHUD uses it to align the HUD with the
	// play area.
	LAYOUT_H_OFFSET  = (Movie.width - MenuMovie.game_width)/2;

	LAYOUT_TEXT_PADDING_TOP = 14;
	LAYOUT_TEXT_PADDING_BOTTOM = 18;
	LAYOUT_TEXT_PADDING_LEFT = 9;
	LAYOUT_TEXT_PADDING_RIGHT = 9;
	LAYOUT_TEXT_PADDING_RADIUS = 26;

	LAYOUT_TEXT_BORDER_WIDTH = 2;	    	    
	LAYOUT_MESSAGE_EXPANSION_SPEED = 6;

	LAYOUT_TEXT_PADDING = new int[] { LAYOUT_TEXT_PADDING_LEFT,
					  LAYOUT_TEXT_PADDING_TOP, 
					  LAYOUT_TEXT_PADDING_RIGHT,
					  LAYOUT_TEXT_PADDING_BOTTOM
	};
    }

    /**
     * After this, the next addHUDItem rebuilds the HUD through initHUD with an empty item table.
     */
    public void removeHUD() {
	if (scene_hud != null) {
	    scene_hud.kill();
	    scene_hud = null;
	}
    }
    
    /**
     * Requests one repaint and restores the background colour.
     */
    public void redrawHUD() {
	if (scene_hud != null) {
	    scene_hud.redraw_mode = Scene.ONCE;
	    scene_hud.setBgColor(COLOR_HUD_DARK);
	}
    }

    public void redrawBorder() {
	if (scene_border != null) {
	    scene_border.redraw_mode = Scene.ONCE;
	}
    }

    /**
     * Default reports no saved game; subclasses can override.
     */
    protected boolean checkForSavedGame() {
	return false;
    }

    /**
     * Stores the current state so that "no" can restore it. Builds a full-screen scene with the
     * question, "yes" at the bottom right and "no" at the bottom left, both observed by this game.
     * With LABEL_SOFTKEYS the labels carry the key that answers them in keyDown.
     */
    protected final void initStateQuitGameConfirmation() {
	this.previous_state = state;
	state = STATE_QUIT_GAME_CONFIRMATION;

	scene_confirm = new Scene(0,0,Movie.width,Movie.height);
	movie.createTextMessage(scene_confirm,movie.getProperty("G_INGAME_QUIT","Are you sure you want to quit? Unsaved progress will be lost."),(short)0,0);	
	Sprite sprite_button = movie.createTextMessage(scene_confirm,(MenuMovie.LABEL_SOFTKEYS ? "# " + movie.getProperty("G_YES","yes") : movie.getProperty("G_YES","yes")),ID_QUIT,0);
	sprite_button.setBottom(Movie.height);
	sprite_button.setRight(Movie.width);
	sprite_button.observer = this;
	sprite_button = movie.createTextMessage(scene_confirm,(MenuMovie.LABEL_SOFTKEYS ? "* " + movie.getProperty("G_NO","no") : movie.getProperty("G_NO","no")),ID_CANCEL_QUIT,0);
	sprite_button.setBottom(Movie.height);
	sprite_button.setLeft(0);
	sprite_button.observer = this;
	movie.addSprite(scene_confirm);
    }
    
    /**
     * Needs scene_confirm built by initStateQuitGameConfirmation; it kills the dialog and takes it
     * off the movie's scene.
     */
    protected final void endStateQuitGameConfirmation() {
	scene_confirm.kill();
	movie.getScene().removeSprite(scene_confirm);
	scene_confirm = null;
    }

    /**
     * Builds the HUD only when none exists, and resets the item table and the layout cursor. The
     * HUD's bottom is set to the game's top, so it sits right above the play field, shifted by
     * LAYOUT_H_OFFSET.
     */
    public final void initHUD(Sprite hud_background) {
	if (scene_hud == null) {
	    // 786433: device type that gets a HUD one pixel lower and shorter
	    if (Movie.movie.getDeviceType() == 786433) {
		scene_hud = new Scene(0,1,MenuMovie.game_width,HUD_SIZE - 1);
	    } else {
		scene_hud = new Scene(0,0,MenuMovie.game_width,HUD_SIZE);
	    }
	    hud_items = new Hashtable();
	    layout_hud_left = (MenuMovie.game_width - layout_hud_right_margin);
	    scene_hud.channel = 0;
	    movie.addSprite(scene_hud);
	    scene_hud.setBgColor(COLOR_HUD_DARK);
			
	    scene_hud.addSprite(hud_background);
	    scene_hud.redraw_mode = Scene.ONCE;
	    scene_hud.setBottom(getTop());
	    scene_hud.setLeft(LAYOUT_H_OFFSET);
	}
	
    }

    /**
     * Each overload builds a HUDItem and passes it to addHUDItem(String, HUDItem).
     */
    public void addHUDItem(String name, int n_digits) {
	HUDItem item = new HUDItem(name,n_digits);
	addHUDItem(name, item);
    }

    public void addHUDItem(String name, Actor actor, int n_digits) {
	this.addHUDItem(name, actor, n_digits, 0);
    }

    public void addHUDItem(String name, Actor actor, int n_digits, int spacing) {
	HUDItem item = new HUDItem(actor, n_digits, spacing);
	addHUDItem(name, item);
    }

    /**
     * Creates a default HUD on first use. Items are placed right to left: with game width 176 and
     * right margin 9, the first item's right edge is 167. If it is 40 wide with spacing 9, the
     * next one ends at 118.
     */
    public final void addHUDItem(String name, HUDItem item) {
	if (scene_hud == null) {
	    initHUD(new Sprite(new Actor(new ArcadeGame.HUDBackground())));
	}
	hud_items.put(name,item);
	item.setRight(layout_hud_left);
	// Vertical position is the middle of the HUD strip.
	item.loc[1] = HUD_SIZE / 2;
	scene_hud.addSprite(item);
	layout_hud_left -= (item.getBounds()[2] + layout_hud_item_spacing);
    }

    /**
     * The name must have been registered with addHUDItem. A redraw is requested so the new value
     * appears.
     */
    public void setHUDValue(String name, int value) {
	HUDItem item = (HUDItem)hud_items.get(name);
	item.setValue(value);
	scene_hud.redraw_mode = Scene.ONCE;
    }

    public void setHUDLabel(String name, Actor actor) {
	HUDItem item = (HUDItem)hud_items.get(name);
	item.setLabel(actor);
	scene_hud.redraw_mode = Scene.ONCE;
    }

    /**
     * Hides only the items; the HUD background stays drawn.
     */
    public void hideHUD() {
	HUDItem item;
	for (Enumeration e = hud_items.elements() ; e.hasMoreElements() ;) {
	    item = (HUDItem)e.nextElement();
	    item.hide();
	}
	redrawHUD();
    }

    public void showHUD() {
	HUDItem item;
	for (Enumeration e = hud_items.elements() ; e.hasMoreElements() ;) {
	    item = (HUDItem)e.nextElement();
	    item.show();
	}
	redrawHUD();
    }

    /**
     * Drawable that paints through renderHUDBackground. Its bounds are full screen width by HUD
     * height, taken when it is constructed.
     */
    public class HUDBackground implements Drawable {

	private int[] bounds = { 0,0,Movie.width,HUD_SIZE };

	public HUDBackground() {
	    
	}
	
	public boolean draw(Graphics g,int loc_h,int loc_v) {
	    renderHUDBackground(g,loc_h,loc_v);
	    return true;
	}
	    
	public int[] getRealBounds() {
	    return bounds;
	}
	
	public int[] getBounds() {
	    return bounds;
	}
    }

    /**
     * Without an image, it draws a light line on every odd row, then an outer and an inner outline
     * rectangle. With an image, it draws it centred in the game width, offset by the game's
     * horizontal position, and centred vertically in the HUD.
     */
    public boolean renderHUDBackground(Graphics g,int loch,int locv) {
	if (actor_hud == null) {
	    g.setColor(COLOR_HUD_LIGHT[0],COLOR_HUD_LIGHT[1],COLOR_HUD_LIGHT[2]);
	    for (int i = 1; i < HUD_SIZE; i+=2) {
		g.drawLine(0,locv + i,MenuMovie.game_width,locv + i);
	    }
	    g.setColor(COLOR_HUD_OUTLINE[0],COLOR_HUD_OUTLINE[1],COLOR_HUD_OUTLINE[2]);
	    g.drawRect(loch ,locv ,MenuMovie.game_width-1,HUD_SIZE-1);
	    g.setColor(COLOR_HUD_INLINE[0],COLOR_HUD_INLINE[1],COLOR_HUD_INLINE[2]);
	    g.drawRect(loch + 1,locv + 1,MenuMovie.game_width-3,HUD_SIZE-3);
	} else {
	    actor_hud.draw(g,loc[0] + (MenuMovie.game_width / 2),(HUD_SIZE / 2) + locv);
	}
	return true;
    }

    /**
     * Wraps the subclass's getBorder() drawable in one sprite inside a scene on channel 0, drawn
     * once.
     */
    protected void initBorder() {
	Sprite sprite = new Sprite(new Actor(getBorder()));

	scene_border = new Scene();
	scene_border.channel = 0;
	scene_border.redraw_mode = Scene.ONCE;
	scene_border.addSprite(sprite);
	movie.addSprite(scene_border);
    }

    public abstract Drawable getBorder();
	
    public abstract void freeMemory();

    public abstract void soundOn();

    public abstract boolean quitToMainMenu();

    public abstract void loadSounds();

    public abstract void startNewGame();

    public abstract int getScore();

    /**
     * Pausing is refused while a confirmation dialog is open.
     */
    public boolean pauseAllowed() {
	return (state != STATE_QUIT_GAME_CONFIRMATION && state != STATE_ERASE_GAME_CONFIRMATION);
    }

    public int getState() {
	return state;
    }

    /**
     * Replaces any current message, detaching its observer before killing it. The text is rendered
     * to an image in the dark colour, striped with light lines on even rows, then drawn over again
     * with the colour cleared. A filled frame and an outline frame sit under the image. Returns
     * the image sprite, not the scene.
     */
    public Sprite createTextMessage(String message, short id,int decay) {
	
	if (sprite_message != null) {
	    sprite_message.observer = null;
	    sprite_message.kill();
	}
	
	Scene scene = new Scene();
	DrawableGraphicalText dtext = new DrawableGraphicalText(movie.getDefaultGraphicalFont(),movie.getDefaultParagraphFormat(),message,LAYOUT_TEXT_PADDING);
	dtext.setColor(COLOR_HUD_DARK);
	Image image = dtext.toImage();
	Graphics graphics = image.getGraphics();
	graphics.setColor(COLOR_HUD_LIGHT[0],COLOR_HUD_LIGHT[1],COLOR_HUD_LIGHT[2]);
	for (int i = 0; i < image.getHeight(); i+=2) {
	    graphics.drawLine(0,i,MenuMovie.game_width,i);
	}
	dtext.setColor(null);
	Sprite sprite_text = new Sprite(new Actor(dtext));
	sprite_text.loc[0] = image.getWidth()/2;
	sprite_text.setTop(0);
	sprite_text.draw(0,0,graphics);
	Sprite sprite = new Sprite(new Actor(image));
	
	
	int[] bounds = sprite.getBounds();
	// The frame grows by the border width on each side; for example, text 100 wide gives a frame
	// 104 wide.
	DrawableRect drect = new DrawableRect(bounds[0] - LAYOUT_TEXT_BORDER_WIDTH,
					      bounds[1] - LAYOUT_TEXT_BORDER_WIDTH,
					      bounds[2] + (LAYOUT_TEXT_BORDER_WIDTH * 2),
					      bounds[3] + (LAYOUT_TEXT_BORDER_WIDTH * 2));
	drect.setFill(true);
	drect.setColor(COLOR_HUD_TEXT_DARK);
	scene.addSprite(new Sprite(new Actor(drect)),0);
	
	// The outline is one pixel narrower and shorter, so its right and bottom edges land inside the
	// filled frame.
	DrawableRect drect2 = new DrawableRect(bounds[0] - LAYOUT_TEXT_BORDER_WIDTH,
					   bounds[1] - LAYOUT_TEXT_BORDER_WIDTH,
					   bounds[2] + (LAYOUT_TEXT_BORDER_WIDTH * 2) - 1,
					   bounds[3] + (LAYOUT_TEXT_BORDER_WIDTH * 2) - 1);
	drect2.setFill(false);
	drect2.setColor(COLOR_HUD_LIGHT);
	scene.addSprite(new Sprite(new Actor(drect2)),0);
	
	
	scene.addSprite(sprite,255);
	// Entering STATE_HOLD makes update() animate this message instead of calling loop().
	state = STATE_HOLD;
	
	switch (message_type) {
	case MESSAGE_STATIC:
	    // update() has no case for STATE_MESSAGE, so only the scene's decay or a key press ends a
	    // static message.
	    state_message = STATE_MESSAGE;
	    if (decay > 0) {
		scene.decay((short)decay);
	    }
	    break;
	case MESSAGE_DYNAMIC:
	    rect_bounds_message = scene.getBounds();
	    // The clip starts as a 2x2 square centred on the image sprite's position.
	    rect_clip_message[0] = sprite.loc[0] - 1;
	    rect_clip_message[1] = sprite.loc[1] - 1;
	    rect_clip_message[2] = 2;
	    rect_clip_message[3] = 2;
	    scene.setClipShape(rect_clip_message);
	    state_message = STATE_MESSAGE_EXPAND;
	    break;
	}

	// Centred horizontally and placed at one third of the play height.
	scene.loc[0] = MenuMovie.game_width / 2;
	scene.loc[1] = MenuMovie.game_height / 3;
	scene.setID(id);
	message_counter = 0;
	message_delay = decay;
	addSprite(scene);
	sprite_message = scene;
	sprite_message.observer = this;
	return sprite;
    }
	

    /**
     * In STATE_HOLD, drives the dynamic message. Expanding adds the speed on every side: with
     * speed 6 the width goes 2, 14, 26 and so on until it exceeds the scene width plus 2.
     * Contracting reverses this until the width reaches 0, then endStateHold sets STATE_UNDEFINED,
     * so the next frame falls through to loop().
     */
    public boolean update() {

	switch (state) {
	case STATE_HOLD:
	    switch (state_message) {
	    case STATE_MESSAGE_HOLD:
		message_counter++;
		// Equality test: with a delay of 0 or less the counter never matches, so the message holds
		// until a key is pressed.
		if (message_counter == message_delay) {
		    state_message = STATE_MESSAGE_CONTRACT;
		}
		break;
	    case STATE_MESSAGE_EXPAND:
		rect_clip_message[0] -= LAYOUT_MESSAGE_EXPANSION_SPEED;
		rect_clip_message[1] -= LAYOUT_MESSAGE_EXPANSION_SPEED;
		rect_clip_message[2] += (LAYOUT_MESSAGE_EXPANSION_SPEED * 2);
		rect_clip_message[3] += (LAYOUT_MESSAGE_EXPANSION_SPEED * 2);
		if (rect_clip_message[2] > rect_bounds_message[2] + 2) {
			    state_message = STATE_MESSAGE_HOLD;
		}
		break;
			
	    case STATE_MESSAGE_CONTRACT:
		rect_clip_message[0] += LAYOUT_MESSAGE_EXPANSION_SPEED;
		rect_clip_message[1] += LAYOUT_MESSAGE_EXPANSION_SPEED;
		rect_clip_message[2] -= (LAYOUT_MESSAGE_EXPANSION_SPEED * 2);
		rect_clip_message[3] -= (LAYOUT_MESSAGE_EXPANSION_SPEED * 2);
		if (rect_clip_message[2] <= 0) {
		    endStateHold();
		}
		break;
	    }
	    break;
	default:
	    return loop();
	}		
		
	return true;
    }

    public abstract void resumeGame() throws Exception;
    public abstract void saveGame() throws Exception;

    public abstract void validateSavedGame(DataInputStream dis) throws Exception;
		
    /**
     * Releases always go to the subclass, whatever the state.
     */
    public final void keyUp(int key) {
	keyReleased(key);
    }

    /**
     * Routes a press by state. During a hold, a placeholder or static message ends at once, and an
     * expanding or held message switches to contracting. Each dialog key test accepts the raw key
     * code, the game action, or action 15 or 17.
     */
    public final void keyDown(int key) {
	int action = movie.getGameAction(key);

	switch (state) {
	case STATE_HOLD:
	    switch (state_message) {
	    case STATE_HOLD:
	    case STATE_MESSAGE:
		endStateHold();
		break;
	    case STATE_MESSAGE_EXPAND:
	    case STATE_MESSAGE_HOLD:
		state_message = STATE_MESSAGE_CONTRACT;
		break;
	    default:
		break;
	    }
	    break;
	// '*' resumes the saved game and falls back to a new game if resuming throws; '#' starts a new
	// game.
	case STATE_ERASE_GAME_CONFIRMATION:
	    if (key == Canvas.KEY_STAR || action == Canvas.KEY_STAR || action == 15) {
		state = 0;
		scene_confirm.kill();
		try {
		    resumeGame();
		} catch (Exception e) {
		    e.printStackTrace();
		    startNewGame();
		}
	    } else if (key == Canvas.KEY_POUND || action == Canvas.KEY_POUND || action == 17) {
		state = 0;
		scene_confirm.kill();
		startNewGame();
	    }
	    break;
	case STATE_QUIT_GAME_CONFIRMATION:
	    // '*' answers "no", '#' answers "yes"
	    if (key == Canvas.KEY_STAR || action == Canvas.KEY_STAR || action == 15) {
		endStateQuitGameConfirmation();
		state = previous_state;
		movie.pause(true);
	    } else if (key == Canvas.KEY_POUND || action == Canvas.KEY_POUND || action == 17) {
		// State is cleared before the dialog is removed and the movie resets the game.
		state = 0;
		endStateQuitGameConfirmation();
		movie.resetGame();
	    }
	    break;
	default:
	    keyPressed(key);
	    break;
	}
	    
    }

    /**
     * Sets both state fields to STATE_UNDEFINED and clears sprite_message before killing the
     * sprite.
     */
    protected final void endStateHold() {
	this.state = STATE_UNDEFINED;
	this.state_message = STATE_UNDEFINED;
	Sprite message = sprite_message;
	sprite_message = null;
	if (message != null) {
	    message.kill();
	}	
    }

    /**
     * Holds the game on an invisible placeholder sprite with the given ID, decaying after delay
     * frames when delay is positive. keyDown ends it at the first key press.
     */
    public void hold(int id,int delay) {
	sprite_message = new Sprite();
	sprite_message.setID((short)id);
	if (delay > 0) {
	    sprite_message.decay((short)delay);
	}
	sprite_message.observer = this;
	state = STATE_HOLD;
	state_message = STATE_HOLD;
	addSprite(sprite_message);
    }
    
    /**
     * Only detaches this game as observer; state and the sprite are left as they are.
     */
    public final void cancelHold() {
	if (sprite_message != null) {
	    sprite_message.observer = null;
	}
    }

    /**
     * SpriteObserver callbacks left empty or returning true for subclasses to override.
     */
    public void spriteDied(Sprite sprite) {
    
    }

    public void spriteChangedActor(Sprite sprite, Actor actor) {
    
    }

    public void addToWorld(Sprite sprite, Object world) {
    
    }

    public boolean update(Sprite sprite) {
	return true;
    }

    public boolean doCollisionDetection(Sprite sprite) {
	return true;
    }

    public boolean motionEvent(Sprite sprite, int dir, int type) {
	return true;
    }

    public void timerEvent(Sprite sprite, int id) {
	
    }

    /**
     * Taps on the confirmation buttons with the same effects as the keys in keyDown. Returns false
     * for other IDs so the tap counts as unhandled.
     */
    public boolean pointerEvent(Sprite button, int event_type, int pressed_x, int pressed_y) {
	
	switch (button.getID()) {
	case ID_QUIT:
	    state = 0;
	    endStateQuitGameConfirmation();
	    movie.resetGame();
	break;
	    case ID_CANCEL_QUIT:
		endStateQuitGameConfirmation();
		state = previous_state;
		movie.pause(true);
		break;
	    case ID_START_NEW:
		state = 0;
		scene_confirm.kill();
		startNewGame();
		break;
	    case ID_USE_SAVED:
		state = 0;
		scene_confirm.kill();
		try {
		    resumeGame();
		} catch (Exception e) {
		    e.printStackTrace();
		    startNewGame();
		}
		break;
	    default:
    	        return false;	
	}
		
	return true;


    }
	
    /**
     * The superclass gets the event first. Otherwise a press during a hold goes to keyDown, which
     * ignores the key value in that state.
     */
    public boolean pointerEvent(int event_type, int pressed_x, int pressed_y) {
	boolean result = false;

	if (super.pointerEvent(event_type, pressed_x, pressed_y)) {
	    result = true;
	} else {
	    switch (state) {
	    case STATE_HOLD:
		switch (event_type) {
		// a press is handled like the fire key
		case Movie.POINTER_PRESS:
		    keyDown(Canvas.FIRE);
		    result = true;
		}
		break;
	    }
	}
	return result;
    }

    public abstract boolean loop();
    public abstract void keyPressed(int key);
    public abstract void keyReleased(int key);
    public abstract void startGame();

    /**
     * Paused scenes get the paused redraw mode; resuming asks the border and HUD to redraw once.
     */
    public void pause(boolean on) {
	paused = on;
	if (on) {
	    // 804001: redraw mode used while paused
	    if (scene_border != null) {
		scene_border.redraw_mode = 804001;
	    }
	    if (scene_hud != null) {
		scene_hud.redraw_mode = 804001;
	    }
	} else {	
	    if (scene_border != null) {
		scene_border.redraw_mode = Scene.ONCE;
	    }
	    if (scene_hud != null) {
		scene_hud.redraw_mode = Scene.ONCE;
	    }
	}
    }

    /**
     * Also kills the shared border scene and the HUD.
     */
    public void kill() {
	super.kill();
		
	if (scene_border != null) {
	    scene_border.kill();
	}
	removeHUD();
    }
}
