package com.jalrezo.multipacks.generic;

import com.zenvevo.meat.Actor;
import com.zenvevo.meat.Drawable;
import com.zenvevo.meat.DrawableGraphicalText;
import com.zenvevo.meat.DrawableImage;
import com.zenvevo.meat.DrawableRect;
import com.zenvevo.meat.DrawableText;
import com.zenvevo.meat.Movie;
import com.zenvevo.meat.Platform;
import com.zenvevo.meat.Scene;
import com.zenvevo.meat.Sprite;
import com.zenvevo.meat.SpriteObserver;
import com.zenvevo.meat.gameutil.Digits;
import com.zenvevo.meat.gameutil.GraphicalFont;
import com.zenvevo.meat.gameutil.ParagraphFormat;
import com.zenvevo.meat.media.AndroidMediaInterface;
import com.zenvevo.meat.media.DefaultMIDP2MediaInterface;
import com.zenvevo.meat.media.J2SEMediaInterface;
import com.zenvevo.meat.media.MediaInterface;
import com.zenvevo.meat.media.MotoMIDP2MediaInterface;
import com.zenvevo.meat.media.SharpMIDP2MediaInterface;
import com.jalrezo.multipacks.helpers.HelperInterface;

import constants.Constants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Abstract base for a game pack front end. It runs the splash, menu, instructions, about,
 * highscore and dialog screens as values of mode, and saves scores and settings. Subclasses supply
 * the games and their names through the abstract methods at the end.
 */
public abstract class MenuMovie extends Movie implements SpriteObserver, ScrollingMenuParent
{
	public static int GRID_SIZE;
	public static int HUD_SIZE;
	
	public static final boolean MULTILINGUAL = false;
	public static final boolean DEBUG = false;
	public static final int N_GAMES = 1;
	
	protected static final short ID_HIGHSCORES = 12052;
	
	public static String splash1_filename = "splash_1.png";
	public static String splash2_filename = "splash_2.png";
	
	public static Hashtable resources;
	public static int[] bg_color;
	
	public static int game_width = -1;
	public static int game_height = -1;
	public static boolean LSK_PAUSE = false;
	public static int VISIBLE_MENU_OPTIONS = -1;
	public static int[] MENU_BACKGROUND_COLOUR = null;
	/**
	 * Evaluated at class load while GRID_SIZE is still 0; the constructor assigns the real value.
	 */
	public static int MENU_POPUP_BOTTOM = height-GRID_SIZE;
	public static int FORMAT_MENU_ALIGNMENT = 1;
	/**
	 * Taken from Constants.Grid_Size, not GRID_SIZE.
	 */
	public static int FORMAT_MENU_BUTTON_SPACING = Constants.Grid_Size/6;
	public static int FORMAT_MENU_BASELINE_SHIFT = GRID_SIZE/4;
	public static boolean DEFAULT_SOUND_OFF = false;
	public static boolean LABEL_SOFTKEYS = true;
	public static boolean GRAPHICAL_HIGHSCORES = true;
	public static boolean BUTTON_HIGHSCORES = true;
	public static boolean GET_MORE_GAMES = false;
	public static boolean INGAME_INSTRUCTIONS = true;
	public static final byte FLASH_FREQ = ScrollingMenu.FLASH_FREQ;
	
	static int AUDIO_MOVE = -1;
	static int AUDIO_SELECT = -1;
	
	public static final int BUTTON_ROWS = 1;
	public static final int BUTTON_COLS = 1;
	public static final boolean KEYPAD_SUPPORTED = true;
	public static final boolean QWERTY_SUPPORTED = false;
	public static final boolean TOUCHSCREEN_SUPPORTED = true;
	public static final boolean LANDSCAPE_WARNING = true;
	public static final boolean USE_HIGHSCORE_AGENT = true;
	
	
	public static final int MENU_BG_COLOR[] = {Constants.Menu_Bg_Red,Constants.Menu_Bg_Green,Constants.Menu_Bg_Blue};
	
	public static final int OPTION_WIDTH = Constants.Grid_Size*8;
	public static final int OPTION_HEIGHT = Constants.Grid_Size + Constants.Grid_Size/3;
	public static final int SHADOW_WIDTH = Constants.Grid_Size/3;
	public static int N_OPTIONS = 8;
	
	/**
	 * FP_SCALE is Grid_Size/8, so with Grid_Size 24, scale(10) returns 30. At Grid_Size 8 it
	 * equals FP_ONE and scale returns its argument. FP_START_VEL is Grid_Size/1.5 and
	 * FP_ACCELERATE is Grid_Size/4.
	 */
	public static final int FP_GRID_SIZE = FP_toFP(Constants.Grid_Size);
	public static final int FP_START_VEL = FP_div(FP_GRID_SIZE, FP_ONE+FP_HALF);
	public static final int FP_ACCELERATE = FP_div(FP_GRID_SIZE, FP_toFP(4));
	public static final int FP_SCALE = FP_div(FP_GRID_SIZE, FP_toFP(8));
	
	public static final byte MODE_SPLASH_1 = 101;		
	public static final byte MODE_SPLASH_2 = 102;		
	public static final byte MODE_MAIN_MENU = 103;		
	public static final byte MODE_INSTRUCTIONS = 104;	
	public static final byte MODE_ABOUT_SCREEN = 108;
	public static final byte MODE_START_GAME = 107;		
	public static final byte MODE_CONTINUE_GAME = 109;	
	public static final byte MODE_OPTION_SELECT = 111;	
	public static final byte MODE_BUTTON_SELECT = 110;	
	public static final byte MODE_QUIT_CONFIRMATION = 112;
	public static final byte MODE_HIGHSCORES = 113;	
	public static final byte MODE_REGISTER_SCORE = 114;	
	public static final byte MODE_LANDSCAPE_NOT_SUPPORTED = 115;	
	public static final byte MODE_SELECT_LANGUAGE = 116;
	public static final byte MODE_GMG_CONFIRMATION = 117;
	public static final byte MODE_STARTUP_ERROR = 118;
	
	public static final byte ID_BUTTON_SPRITE = 14;
	public static final byte ID_OPTIONS_SPRITE = 16;
	
	public static final short ID_HOTSPOT_LEFT = 12032;
	public static final short ID_HOTSPOT_RIGHT = 12033;	
	public static final short ID_HOTSPOT_UP = 12034;
	public static final short ID_HOTSPOT_DOWN = 12035;
	public static final short ID_HOTSPOT_FIRE = 12036;
	public static final short ID_MENU_ICON = 12037;
	
	protected static final short ID_MOVIE = 12053;
	
	public static final byte ARROW_UP = 0;
	public static final byte ARROW_LEFT = 1;
	public static final byte ARROW_DOWN = 2;
	public static final byte ARROW_RIGHT = 3;
	
	public static final byte EVENT_INIT_OPTIONS = 15;
	public static final byte EVENT_OPTIONS_ACTIVATE = 18;
	
	protected static final byte EVENT_REMOVE_HIGHSCORES = 1;
	
	private static final short ID_LANGUAGE_EN = 12041;
	private static final short ID_LANGUAGE_FR = 12042;
	private static final short ID_LANGUAGE_IT = 12043;
	private static final short ID_LANGUAGE_DE = 12044;
	private static final short ID_LANGUAGE_ES = 12045;
	private static final short ID_MENU_BUTTON = 12046;
	private static final short ID_MENU_OPTIONS = 12047;
	private static final short ID_MENU_INSTRUCTIONS = 12048;
	private static final short ID_OPTION_ARROWS = 12049;
	private static final short ID_OPTIONS_STATIC_MENU = 12050;
	protected static final short ID_OPTIONS_DEACTIVATE = 12051;
	
	public static final int ICON_START_GAME = 0;
	public static final int ICON_CONTINUE_GAME = 1;
	public static final int ICON_INSTRUCTIONS = 2;
	public static final int ICON_SOUND = 3;
	public static final int ICON_ABOUT_GAME = 4;
	public static final int ICON_QUIT_GAME = 5;	
	public static final int ICON_CANCEL_CHOICE = 6;	
	public static final int ICON_HIGHSCORES = 7;
	
	/**
	 * Ids 0-7 also index the rows of options.png through options[]; 8 and above are menu ids only.
	 */
	public static final int OPTION_START_GAME = 0;
	public static final int OPTION_CONTINUE_GAME = 1;
	public static final int OPTION_INSTRUCTIONS = 2;
	public static final int OPTION_SOUND_IS_ON = 3;
	public static final int OPTION_SOUND_IS_OFF = 6;
	public static final int OPTION_QUIT_ALL = 5;	
	public static final int OPTION_CANCEL_CHOICE = 4;
	public static final int OPTION_ABOUT_SCREEN = 7;
	public static final int OPTION_TOGGLE_SOUND = 8;
	public static final int OPTION_HIGHSCORES = 9;
	public static final int OPTION_GET_MORE_GAMES = 10;
	
	public static int LAYOUT_BUTTON_VERTICAL = -1;
	
	public static final int MENU_STATIC = 1;
	public static final int MENU_SCROLLING = 2;
	/**
	 * Final, so addOptions always takes the static menu path.
	 */
	public static final int OPTIONS_MENU_TYPE = MENU_STATIC;
	public static int MENU_SCROLL_MODE = 1;	
	
	
	
	public static int BUTTON_HEIGHT;
	public static int BUTTON_WIDTH;
	
	public static int LAYOUT_LANGUAGE_BUTTON_WIDTH;
	public static int LAYOUT_LANGUAGE_BUTTON_PADDING;
	public static int LAYOUT_PAUSE_HOTSPOT_WIDTH;
	public static int LAYOUT_PAUSE_HOTSPOT_HEIGHT;
	public static int LAYOUT_MESSAGE_PADDING;
	

	public static final int HALF_GRID_SIZE = GRID_SIZE/2;
	public static final int GRID_SIZE_50_PERCENT = GRID_SIZE/2;
	public static final int GRID_SIZE_150_PERCENT = GRID_SIZE+GRID_SIZE/2;
	public static final int GRID_SIZE_75_PERCENT = GRID_SIZE_150_PERCENT/2;

	public static int INSTRUCTIONS_H_MARGIN = GRID_SIZE;
	public static boolean ABOUT_SCREEN = false;
	public static int AUDIO_VOLUME = 100;
	
	static int blocksize = 1024;
	
	public static boolean MESSAGE_OUTLINES = false;
	public static int[] text_color = {244,214,103};
	public static int[] pad_color = {158,9,19};
	public static int[] border_color = {52,161,30};
	public static int[] default_padding = {GRID_SIZE/4,GRID_SIZE/4,GRID_SIZE/4,GRID_SIZE/4};
	
	public static int SRC_ARROW_HEIGHT;
	public static int SRC_ARROW_WIDTH;
	
	public static final int i_bg_color[] = {158,9,19};
	public static final int i_text_color[] = {244,214,103};
	
	private int[] cached_clip;
	private int[] cached_landscape_clip;
		
	public Drawable options[];
	public int selected_option;
	private Vector instructions;
	private int instructions_page;
	private int n_instructions;
	private Image instructions_image;
	public int previous_mode;
	private Sprite instructions_sprite;
	private boolean touchscreen_up_held = false;
	private boolean touchscreen_down_held = false;
	private Sprite instructions_up_arrow;
	private Sprite instructions_down_arrow;
	private Sprite instructions_left_arrow;
	private Sprite instructions_right_arrow;
	private Scene scene_instructions_background;
	private Scene scene_instructions;
	private Scene instructions_arrows;
	private Scene scene_lns;
	private Actor instructions_actor;
	public Actor button_actor;
	public int selected_game;
	public int selected_row;
	public int selected_col;
	public Scene paused_game;
	public Scene current_scene;
	public int mode;
	public Actor options_actor;
	private ScrollingMenu menu_buttons;
	private ScrollingMenu menu_instructions;
	private Scene menu_options;
	public Actor[] arrow_actors;
	public Hashtable properties = null;
	public Actor best_actor;
	private boolean loaded_properties = false;
	private long time_last_scene_change;
	private Hashtable sound_hash;	
	private Sprite sprite_language_highlight;
	private Scene scene_quit;
	public int hiscores[] = new int[N_GAMES];
	
	public Actor hiscore_actor;
	public Actor hiscore_digits_actor;
	public Image hiscore_images[];
	
	public int hiscore_h_offset;
	public int hiscore_v_offset;	
	
	
	public int options_v = height - GRID_SIZE*2 - OPTION_HEIGHT/2; 
	public int n_options;
	
	private short language_id;
	
	protected Object highscore_agent;
	private Scene scene_highscores;
	private boolean cancel_choice;
	
	public String language_suffix;
	private Vector sprites_language_buttons;
	private int selected_language_index;
	
	public Font instructions_font;
	public Font instructions_heading_font;
	
	
	protected Actor actor_menu_icon;
	private Actor[] actor_options_icons;
	private static Image image_options;
	
	private boolean enter_main_menu;
	
	protected GraphicalFont font_text;
	protected ParagraphFormat format_text;
	
	private static DrawableText loading_text;
	private int time_minimum_scene_duration = 100;
	
	
		
	private int[] bounds;
	
	
	private boolean reset_game;
	
	private static final short ID_YES = 25071;
	
	private static final short ID_NO = 25072;
	protected String get_more_games_url = "";
	
	DrawableText debug_text;
	Sprite debug_sprite;
	String debug_string_this = "";

	/**
	 * Order matters: super sets width and height, initConstants then fixes GRID_SIZE, and the font
	 * switch reads it.
	 */
	public MenuMovie(MIDlet parent, int w, int h) 
	{
		super(parent,w,h);
		this.language_id = ID_LANGUAGE_EN;
		this.sound_hash = new Hashtable();
		this.bounds = new int[4];
		this.bounds[0] = 0;
		this.bounds[1] = 0;
		this.bounds[2] = width;
		this.bounds[3] = height;
		
		this.initConstants();
		
		

		switch(GRID_SIZE)
		{
			case(8):
				instructions_font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
				instructions_heading_font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
				break;
			case(12):
				instructions_font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
				instructions_heading_font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
				break;
			case(18):	
				instructions_font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
				instructions_heading_font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
				break;
			case(24):
				instructions_font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
				instructions_heading_font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
				break;
			default:
				// GRID_SIZE 36 and any other unlisted size get the large fonts.
				instructions_font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
				instructions_heading_font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
				break;
		}
		
		// Recomputed here because the static initializer ran while GRID_SIZE was still 0.
		MENU_POPUP_BOTTOM = height-GRID_SIZE;
		FORMAT_MENU_BASELINE_SHIFT = GRID_SIZE/4;
		INSTRUCTIONS_H_MARGIN = GRID_SIZE;

	}
	
	protected void initConstants()
	{
		// A Constants.Grid_Size above 0 wins; otherwise the size comes from the screen.
		if(Constants.Grid_Size <= 0)
			initGridSize();
		else
			GRID_SIZE = Constants.Grid_Size;
		
		// Provisional; getButtonDrawables replaces both from buttons.png.
		BUTTON_WIDTH = GRID_SIZE*8;
		BUTTON_HEIGHT = GRID_SIZE*11;
		// Needs GRID_SIZE set first.
		initGameSize();

		switch(GRID_SIZE)
		{
			case(8):
				LAYOUT_LANGUAGE_BUTTON_WIDTH = 60;
				LAYOUT_LANGUAGE_BUTTON_PADDING = 2;
				LAYOUT_PAUSE_HOTSPOT_WIDTH = display_width/4;
				LAYOUT_PAUSE_HOTSPOT_HEIGHT = display_height/4;
				SRC_ARROW_WIDTH = 8;
				SRC_ARROW_HEIGHT = 8;
				LAYOUT_MESSAGE_PADDING = 4;				
				break;
				
			case(12):
				LAYOUT_LANGUAGE_BUTTON_WIDTH = 80;
				LAYOUT_LANGUAGE_BUTTON_PADDING = 3;
				LAYOUT_PAUSE_HOTSPOT_WIDTH = display_width/4;
				LAYOUT_PAUSE_HOTSPOT_HEIGHT = display_height/4;
				SRC_ARROW_WIDTH = 10;
				SRC_ARROW_HEIGHT = 10;
				LAYOUT_MESSAGE_PADDING = 4;
				break;
				
			case(18):
				LAYOUT_LANGUAGE_BUTTON_WIDTH = 120;
				LAYOUT_LANGUAGE_BUTTON_PADDING = 4;
				LAYOUT_PAUSE_HOTSPOT_WIDTH = display_width/4;
				LAYOUT_PAUSE_HOTSPOT_HEIGHT = display_height/4;
				SRC_ARROW_WIDTH = 12;
				SRC_ARROW_HEIGHT = 12;		
				LAYOUT_MESSAGE_PADDING = 6;
				break;
				
			case(36):
				LAYOUT_LANGUAGE_BUTTON_WIDTH = 240;
				LAYOUT_LANGUAGE_BUTTON_PADDING = 8;
				LAYOUT_PAUSE_HOTSPOT_WIDTH = display_width/4;
				LAYOUT_PAUSE_HOTSPOT_HEIGHT = display_height/4;
				SRC_ARROW_WIDTH = 24;
				SRC_ARROW_HEIGHT = 24;		
				LAYOUT_MESSAGE_PADDING = 12;
				break;

			// GRID_SIZE 24 has no case and uses these values.
			default:
				LAYOUT_LANGUAGE_BUTTON_WIDTH = 180;
				LAYOUT_LANGUAGE_BUTTON_PADDING = 4;
				LAYOUT_PAUSE_HOTSPOT_WIDTH = display_width/4;
				LAYOUT_PAUSE_HOTSPOT_HEIGHT = display_height/4;
				SRC_ARROW_WIDTH = 16;
				SRC_ARROW_HEIGHT = 16;		
				LAYOUT_MESSAGE_PADDING = 8;
				break;
		}
	}
	
	
	
	/** Set the grid size based on the current device screen resolution
	 * */
	public void initGridSize()
	{
		// Both dimensions must reach a step. 240x260 gets 12 because its height is under 270, and
		// 480x580 gets 24.
		if(width >= 176 && height >= 200)
		{	//176 x 200 and onwards
			if(width >= 240 && height >= 270)
			{	//240 x 270 and onwards						
				if(width >= 320 && height >= 416)
				{	//320 x 416 and onwards
					if(width >= 480 && height >= 600)
					{	//480 x 600 and onwards
						GRID_SIZE = 36;
					}
					else
					{	//320 x 416 - 480 x 600						
						GRID_SIZE = 24;						
					}
				}
				else
				{	//240 x 270 - 320 x 416					
					GRID_SIZE = 18;					
				}				
			}
			else
			{	//176 x 200 - 240 x 270					
				GRID_SIZE = 12;						
			}			
		}
		else
		{
			GRID_SIZE = 8;
		}
	}
	

	
	private final void initGameSize()
	{	
		
		// Reset before initGameHeight, which subtracts it.
		HUD_SIZE = 0;		
		initGameWidth();
		initGameHeight();		
				
		
		// Clamped to the screen: GRID_SIZE 18 on 240x300 gives 240x300, not 240x320.
		if(game_width > width)
			game_width = width;
		if(game_height > height)
			game_height = height;
		
		
		System.out.println("***********************************************");
		System.out.println("Movie Width is:"+ width);
		System.out.println("Movie Height is:"+ height);		
		System.out.println("Game Width is:"+ game_width);
		System.out.println("Game Height is:"+ game_height);
		System.out.println("HUD Size is:"+HUD_SIZE);		
		System.out.println("***********************************************");
		
	}
	
	public void displayAd()
	{
		((HelperInterface)getMIDlet()).displayAd();
	}
	
	protected void initGameWidth()
	{
		// A size with no case leaves game_width as it was, which is -1 on first use.
		switch(GRID_SIZE)
		{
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
	
	
	protected void initGameHeight()
	{
		switch(GRID_SIZE)
		{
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
				game_height = 416;
				break;
				
			case 36:
				game_height = 640;
				break;
			case 48:
				game_height = 832;
				break;
		}
		
		// With the HUD_SIZE of 0 set by initGameSize, nothing is removed.
		game_height -= HUD_SIZE;
	}
	
	protected void initHudSize()
	{
		// Any size without a case, 24 included, gets 24.
		switch(GRID_SIZE)
		{
			case 8:
				HUD_SIZE = 7;
				break;
				
			case 12:
				HUD_SIZE = 12;
				break;
				
			case 18:
				HUD_SIZE = 18;
				break;
				
			case 36:
				HUD_SIZE = 36;
				break;
				
			default:
				HUD_SIZE = 24;
				break;
		}
	}
	
	private void initSceneStartGame(int scene_id)
	{	
		this.setBgColor(null);
		media_interface.silence();
		showLoadingScreen(0);
		GenericGame game = this.getGame(this.selected_game);			
		showLoadingScreen(20);
		current_scene = game;	
	}
	
	public void endSceneStartGame()
	{
		this.removeSprite(this.current_scene);
		// The score is taken after the scene leaves the display but before the reference is
		// dropped. Clearing the observer keeps late events from the ended game away from this
		// class.
		int game_score = ((GenericGame)current_scene).getScore();
		this.current_scene.observer = null;
		this.current_scene = null;
		
		HighscoreAgent agent =(HighscoreAgent) this.highscore_agent;
		if(agent.isHighscore(this.selected_game, game_score,false))		
		{
			this.soundOn();
			this.initSceneRegisterScore(game_score);
		}				
		else
		{
			// The menu is rebuilt from loop() on the next frame.
			this.enter_main_menu = true;					
		}
	}
	
	private final void resetGameImpl()
	{		
		// Without a pause, the running game in current_scene is the one being ended.
		if(this.paused_game == null)
			this.paused_game = this.current_scene;
		// The score is read before freeMemory and kill release the game.
		int game_score = ((GenericGame)this.paused_game).getScore();
		
		registerScore(game_score);
		((GenericGame)paused_game).freeMemory();
		if(menu_options != null)
		{
			menu_options.kill();
		}
		paused_game.kill();
		removeSprite(paused_game);
		this.paused_game = null;
		this.current_scene = null;
		
		this.reset_game = false;
		
		HighscoreAgent agent =(HighscoreAgent) this.highscore_agent;
		if(agent.isHighscore(this.selected_game, game_score,false))		
		{
			this.soundOn();
			this.initSceneRegisterScore(game_score);
		}				
		else
		{
			this.setScene(MenuMovie.MODE_MAIN_MENU);			
			// cancel_choice decides whether the menu reopens on the option list or the button row.
			// It is then cleared for the next time.
			if(!this.cancel_choice)
				this.mode = MODE_OPTION_SELECT;
			else
				this.mode = MODE_BUTTON_SELECT;
			this.cancel_choice = false;
		}	
	}
	
	public final void resetGame()
	{
		// Deferred: resetGameImpl runs at the start of the next loop() call, not inside the
		// callback that asked for it.
		this.reset_game = true;
	}
	
	

	
	private final void initSceneSelectLanguage()
	{
		try
		{
			this.loadHiscores();
		}
		catch(Exception ex)
		{
		}
		
		current_scene = new Scene(0,0,width,height);				
		current_scene.setBgColor(getPadColor());
		
		Vector languages_supported = tokenize(Constants.Language_Support,',');
		
		sprites_language_buttons = new Vector();		
		
		Scene menu = new Scene();
		
		Enumeration e = languages_supported.elements();
		int x = 0;
		Sprite sprite = null;
		while(e.hasMoreElements())
		{
			sprite = createLanguageMenuItem(e.nextElement().toString());
			sprite.setTop(x);
			menu.addSprite(sprite);			
			sprites_language_buttons.addElement(sprite);
			// Items are stacked downward with LAYOUT_LANGUAGE_BUTTON_PADDING between them; x ends
			// as the total height.
			x += sprite.getBounds()[3] + LAYOUT_LANGUAGE_BUTTON_PADDING;
		}
		
		menu.loc[0] = width/2;
		menu.setTop((height - menu.getBounds()[3])/2);
		

		current_scene.addSprite(menu);
		// sprite is the last item created, and its size sets the highlight size. The items are
		// taken to be the same size, and the list must not be empty.
		int bounds[] = sprite.getBounds();		
		

		DrawableRect drect =
		new DrawableRect(bounds[0]-LAYOUT_LANGUAGE_BUTTON_PADDING-sprite.loc[0],
				bounds[1]-LAYOUT_LANGUAGE_BUTTON_PADDING-sprite.loc[1],
				bounds[2] + (LAYOUT_LANGUAGE_BUTTON_PADDING * 2),
				bounds[3] + (LAYOUT_LANGUAGE_BUTTON_PADDING * 2));
		drect.setFill(true);
		drect.setColor(text_color);
		sprite_language_highlight = new Sprite(new Actor(drect));

		// Inserted at index 0 so it sits behind the language items.
		menu.addSprite(sprite_language_highlight,0);	
		
		//Select default language
		setLanguageSelectionByID(language_id);		
		
		Sprite arrow_up = new Sprite(arrow_actors[ARROW_UP]);
		arrow_up.setBottom( 0 - (LAYOUT_LANGUAGE_BUTTON_PADDING * 2));
		arrow_up.flash(FLASH_FREQ);
		menu.addSprite(arrow_up);
		
		Sprite arrow_down = new Sprite(arrow_actors[ARROW_DOWN]);
		arrow_down.setTop(x + LAYOUT_LANGUAGE_BUTTON_PADDING);
		arrow_down.flash(FLASH_FREQ);
		menu.addSprite(arrow_down);
		

		Scene scene_hotspots = new Scene();
		
		// The up band reaches five paddings into the top of the menu, and the down band starts
		// five paddings above its bottom.
		int top = menu.getTop() + LAYOUT_LANGUAGE_BUTTON_PADDING*5;
		int bottom = menu.getBottom() - LAYOUT_LANGUAGE_BUTTON_PADDING*5;
		int left = menu.getLeft();
		int right = menu.getRight();		
		
		DrawableRect rect;
		Sprite sprite_hotspot;
		
		rect = new DrawableRect(left, 0, (right-left), top);		
		sprite_hotspot = new Sprite(new Actor(rect));
		sprite_hotspot.observer = this;
		sprite_hotspot.setID(ID_HOTSPOT_UP);
		scene_hotspots.addSprite(sprite_hotspot);		

		rect = new DrawableRect(left, bottom, (right-left), Movie.height - bottom);		
		sprite_hotspot = new Sprite(new Actor(rect));
		sprite_hotspot.observer = this;
		sprite_hotspot.setID(ID_HOTSPOT_DOWN);
		scene_hotspots.addSprite(sprite_hotspot);		

		current_scene.addSprite(scene_hotspots);
		scene_hotspots.hide();
		
		System.out.println("Added Language Selection");
	}
	
	private final void endStateSelectLanguage()
	{
		// Saved before the properties are loaded, so the chosen language id is kept.
		this.saveHiscores();
		current_scene.kill();
		this.getScene().removeSprite(current_scene);
		sprites_language_buttons = null;
		sprite_language_highlight = null;		
		System.gc();

		this.loadProperties(true);
	
		if(!((HelperInterface)getMIDlet()).initOK())
		{
			initSceneStartupError();
		}
		else		
			setScene(MODE_MAIN_MENU);
	}
	
	private final void setLanguageSelectionByID(short id)
	{
		
		Sprite sprite;
		Enumeration e = sprites_language_buttons.elements();
		int i = 0;
		while(e.hasMoreElements())
		{	
			sprite = (Sprite)e.nextElement();
			// An id with no matching item leaves the selection unchanged.
			if(sprite.getID() != id)
			{
				i++;
				continue;
			}
			else			
			{
				language_suffix = sprite.partner.toString();
				language_id = id;
				
				sprite_language_highlight.loc[0] = sprite.loc[0];
				sprite_language_highlight.loc[1] = sprite.loc[1];				
				selected_language_index = i;
				break;
			}
		}
	}
	
	private final void setLanguageSelectionByIndex(int index)
	{
		Sprite sprite = (Sprite)sprites_language_buttons.elementAt(index);
		setLanguageSelectionByID(sprite.getID());
		
	}
	
	/**
	 * The locals language_suffix and language_id shadow the fields; only the first line writes a
	 * field. Unknown codes fall back to the English name and "_EN".
	 */
	private final Sprite createLanguageMenuItem(String text) 
	{
		this.language_suffix = "_XX";
		String language_name = getProperty("M_ENGLISH",false);
		short language_id = ID_LANGUAGE_EN;
		String language_suffix = "_EN";
		if(text.equals("en"))
		{
			language_name = getProperty("M_ENGLISH",false);
			language_suffix = "_EN";
			language_id = ID_LANGUAGE_EN;
		}
		else if (text.equals("fr"))
		{
			language_name = getProperty("M_FRENCH",false);
			language_suffix = "_FR";
			language_id = ID_LANGUAGE_FR;
		}
		else if (text.equals("it"))
		{
			language_name = getProperty("M_ITALIAN",false);
			language_suffix = "_IT";
			language_id = ID_LANGUAGE_IT;
		}
		else if (text.equals("de"))
		{
			language_name = getProperty("M_GERMAN",false);
			language_suffix = "_DE";
			language_id = ID_LANGUAGE_DE;
		}		
		else if (text.equals("es"))
		{
			language_name = getProperty("M_SPANISH",false);
			language_suffix = "_ES";
			language_id = ID_LANGUAGE_ES;
		}
		

		Scene frame = new Scene();
		frame.partner = language_suffix;
		frame.setID(language_id);
		frame.observer = this;
		
		System.out.println("Text Is "+font_text +" "+  format_text + " "+  language_name);		
		DrawableGraphicalText dtext = new DrawableGraphicalText(this.getDefaultGraphicalFont(),this.getDefaultParagraphFormat(), language_name,null);
		dtext.setColor(pad_color);
				
		frame.addSprite(new Sprite(new Actor(dtext)));		
		
		int bounds[] = dtext.getBounds();
		
		DrawableRect drect = new DrawableRect(0-LAYOUT_LANGUAGE_BUTTON_WIDTH/2, bounds[1]-LAYOUT_LANGUAGE_BUTTON_PADDING, LAYOUT_LANGUAGE_BUTTON_WIDTH, bounds[3] + LAYOUT_LANGUAGE_BUTTON_PADDING * 2);
		drect.setFill(true);
		drect.setColor(pad_color);
		
		// Fill, outline and a black border one pixel wider are inserted at indices 0-2, ahead of
		// the text.
		frame.addSprite(new Sprite(new Actor(drect)),0);
		
		DrawableRect drect2 = new DrawableRect(0-LAYOUT_LANGUAGE_BUTTON_WIDTH/2, bounds[1]-LAYOUT_LANGUAGE_BUTTON_PADDING, LAYOUT_LANGUAGE_BUTTON_WIDTH, bounds[3] + LAYOUT_LANGUAGE_BUTTON_PADDING * 2);
		drect2.setFill(false);
		drect2.setColor(text_color);		
		frame.addSprite(new Sprite(new Actor(drect2)),1);
		
		DrawableRect drect3 = new DrawableRect(0-LAYOUT_LANGUAGE_BUTTON_WIDTH/2-1, bounds[1]-LAYOUT_LANGUAGE_BUTTON_PADDING-1, LAYOUT_LANGUAGE_BUTTON_WIDTH+2, bounds[3] + LAYOUT_LANGUAGE_BUTTON_PADDING * 2+2);
		drect3.setFill(false);
		drect3.setColor(BLACK);				
		frame.addSprite(new Sprite(new Actor(drect3)),2);
		
		return frame;
	}	
	
	///////////////
	//Splash Scene
	///////////////	
	private void initSceneSplash(int splash_number)
	{
		current_scene = new Scene(0,0,width,height);		
		int[] color;
		Image splash_image = null;		
		int alignment;
		switch(splash_number)
		{
		case 1:
			color = new int[]{Constants.Menu_Splash1_Red,Constants.Menu_Splash1_Green,Constants.Menu_Splash1_Blue};
			// A missing splash image is ignored; the scene still shows its colour and times out.
			try{				
				splash_image = createImage(splash1_filename);
			}catch(Exception ex){}
			alignment = Constants.Splash1_Alignment;
			break;
			
		default:
			color = new int[]{Constants.Menu_Splash2_Red,Constants.Menu_Splash2_Green,Constants.Menu_Splash2_Blue};
			try{
				splash_image = createImage(splash2_filename);
			}catch(Exception ex){}
			alignment = Constants.Splash2_Alignment;
			break;
		}
		
		
		if(color[0]==-1)
			current_scene.setBgColor(null);
		else
			current_scene.setBgColor(color);
		
		if(splash_image != null)
		{
			Sprite splash = new Sprite(new Actor(splash_image));
			splash.loc[0] = width/2;
			
			if(alignment == Graphics.VCENTER)
				splash.setTop((height - splash.getBounds()[3])/3);
			else if(alignment == Graphics.BOTTOM)
				splash.setBottom(height);
			else if(alignment == Graphics.TOP)
				splash.setTop(0);
			else
				splash.setTop(alignment);
			
			current_scene.addSprite(splash);			
			if(color[0]==-1)
			{
				current_clip[0] = splash.getLeft();
				current_clip[1] = splash.getTop();
				current_clip[2] = splash.getBounds()[2];
				current_clip[3] = splash.getBounds()[3];
				clip_set = false;
			}
		}
		// The scene ends itself after 60 units. spriteDied then moves from splash 1 to splash 2,
		// and from splash 2 to the main menu.
		current_scene.decay((short)60);
		
	}
	
	private void initSceneMainMenu()
	{
		current_scene = new Scene();
		this.initOptions();
		// A paused game stays visible behind the menu, so the background is set only when there is
		// none.
		if(this.paused_game == null)
		{
			setBgColor(MENU_BG_COLOR);
			this.addMenuBackground();
		}
		addOptions();
	}
	
	public void zSort()
	{
		this.getScene().zSort();
	}
	
	
	public int[] getBounds()
	{
		return this.bounds;
	}
	
	public Sprite setSelection(int id, int x, int y)
	{
		Sprite ret = null; 
		switch(id)
		{
			case(ID_MENU_BUTTON):
				// Buttons are numbered row by row: column x of row y is y*BUTTON_COLS + x.
				selected_game = y*BUTTON_COLS + x;
				this.text_color = this.getTextColor(); 
				this.border_color = this.getBorderColor();
				this.pad_color = this.getPadColor();
				ret = getButtonSprite(x,y);				
				break;				
			case(ID_MENU_OPTIONS):
				selected_option = x;
				ret = getOptionsSprite(selected_option);
				break;
				
			case(ID_MENU_INSTRUCTIONS):
				instructions_page = x;
				ret = getInstructionsSprite(instructions_page);
				break;				
		}
		return ret;	
	}
	
	public boolean select(int id, Sprite selection, int x, int y)
	{
		boolean ret = false;
		switch(id)
		{
			case(ID_MENU_BUTTON):
				selection.setID(ID_BUTTON_SPRITE);
				selection.observer = this;
				selection.flash(1);
				// The flash runs until the timed event fires. timerEvent then stops it and opens
				// the options (23) or activates the option (24).
				selection.setTimedEvent(23, EVENT_INIT_OPTIONS);
				ret = true;
				break;				
			case(ID_MENU_OPTIONS):
				
				selection.setID(ID_OPTIONS_SPRITE);
				selection.observer = this;
				selection.flash(1);
				selection.setTimedEvent(24, EVENT_OPTIONS_ACTIVATE);
				ret = true;
				break;				
		}
		return ret;		
	}
	
	public void buttonInPosition(int id, Sprite button, int x, int y)
	{
		switch(id)
		{
			case(ID_MENU_INSTRUCTIONS):
				this.showScrollArrows();
				break;
		}
	}
	
	private Sprite getButtonSprite(int col, int row)
	{	
		Scene button = new Scene();
													
		this.button_actor.setFrame(this.selected_game);
		Sprite icon = new Sprite(button_actor);
		button.addSprite(icon);

		if(BUTTON_HIGHSCORES)
		{
			hiscore_actor.setFrame(this.selected_game);
			Sprite hiscore_sprite = new Sprite(hiscore_actor);
			if(GRAPHICAL_HIGHSCORES)
			{
				hiscore_sprite.setBottom(icon.getBottom()-Constants.Highscore_Margin_Bottom);
				hiscore_sprite.setLeft(icon.getLeft()+Constants.Highscore_Margin_Left);
			}
			else
			{
				hiscore_sprite.setBottom(icon.getBottom());
				hiscore_sprite.loc[0] = 0;
			}
			button.addSprite(hiscore_sprite);
		}
		

		return button;
	}
	
	private Sprite getOptionsSprite(int selected_option)
	{	
		options_actor.setFrame(selected_option);
		Sprite option = new Sprite(options_actor);

		return option;
	}
	
	//Add in more scene ids for modes here
	public void setScene(byte scene_id)
	{
		time_last_scene_change = System.currentTimeMillis();
		
		switch(scene_id)	
		{
			case MODE_MAIN_MENU:
				this.initSceneMainMenu();
				break;
			
			// These three build and register their own scenes and set mode themselves, so they
			// skip the shared registration below.
			case MODE_HIGHSCORES:
				this.initSceneDisplayHighscores();
				return;

			case MODE_INSTRUCTIONS:
				this.initSceneInstructions();
				return;
				
			case MODE_ABOUT_SCREEN:
				this.initSceneAboutScreen();
				return;
				
			case MODE_START_GAME:
				initSceneStartGame(scene_id);
				break;
			case MODE_CONTINUE_GAME:
				initSceneStartGame(scene_id);
				break;
				
			default:
				break;
		}
		
		mode = scene_id;
		
		// Once addOptions has built an options menu, the mode becomes MODE_OPTION_SELECT.
		if(mode == MODE_MAIN_MENU && this.menu_options != null)
			mode = MODE_OPTION_SELECT;
		
		current_scene.channel = 10;
		current_scene.setID(scene_id);
		if(current_scene.observer == null)
			current_scene.observer = this;
		this.addSprite(current_scene);
		
		if(scene_id == MODE_CONTINUE_GAME) 
		{
			// A resume that throws anything falls back to a fresh start.
			try
			{
				((GenericGame)current_scene).resumeGame();
			}
			catch(Exception ex)
			{	
				((GenericGame)current_scene).startGame();
			}
			catch(Throwable thr)
			{
				((GenericGame)current_scene).startGame();
			}	
			
		}
		else if(scene_id == MODE_START_GAME)
			((GenericGame)current_scene).startGame();
	}

	
	public static int[] previous_bg_color;
	private void initSceneAboutScreen()
	{		
		instructions_bg_color = this.getInstructionsBgColor();
		instructions_text_color = this.getInstructionsTextColor();
		previous_bg_color = getScene().getBgColor();		
		scene_instructions_background = new Scene(0,0,width,height);
		scene_instructions_background.setBgColor(instructions_bg_color);
		scene_instructions_background.channel = 10;
		this.addSprite(scene_instructions_background);
		scene_instructions = new Scene(0,0,width,height);
		mode = MODE_ABOUT_SCREEN;
		if(paused_game != null)
			paused_game.hide();
		instructions = new Vector();
		
		instructions_page = 0;
		
		
		// The about screen is always a single page.
		n_instructions = 1;
		mode = MODE_ABOUT_SCREEN;	
		setBgColor(instructions_bg_color);
		
		String game_name = this.getGameName(selected_game);

		String about = this.getProperty(game_name+"AboutText");
		// Only the first '*' in the about text becomes the MIDlet version.
		about = substitute(about,'*',Movie.getMIDlet().getAppProperty("MIDlet-Version"));
		instructions.addElement(about);
		
		instructions_arrows = new Scene();
		instructions_up_arrow = new Sprite(this.arrow_actors[ARROW_UP]);
		instructions_up_arrow.loc[0] = width/2;
		instructions_up_arrow.loc[1] = GRID_SIZE/2;			
		instructions_arrows.addSprite(instructions_up_arrow);
		
		instructions_down_arrow = new Sprite(this.arrow_actors[ARROW_DOWN]);
		instructions_down_arrow.loc[0] = width/2;
		instructions_down_arrow.loc[1] = height- GRID_SIZE/2;	
		instructions_arrows.addSprite(instructions_down_arrow);		

		DrawableRect rect = new DrawableRect(0,0, width, GRID_SIZE);
		rect.setColor(instructions_bg_color);
		Actor border = new Actor(rect);
		Sprite border_top = new Sprite(border);			
		Sprite border_bottom = new Sprite(0,height-GRID_SIZE,border);
		
			instructions_arrows.flash(ScrollingMenu.FLASH_FREQ);
			scene_instructions.addSprite(border_top);
			scene_instructions.addSprite(border_bottom);
		
			addInstructionsPage(0);
			instructions_arrows.flash(ScrollingMenu.FLASH_FREQ);
			scene_instructions.addSprite(instructions_arrows);
			this.showScrollArrows();
			addSprite(scene_instructions);
			Sprite menu_icon = addMenuIcon();
			scene_instructions.addSprite(menu_icon);
			
			Scene scene_hotspots = new Scene();
			
			// With GRID_SIZE 18 on 240x320: the left and right strips are 54 wide, the up band
			// covers y 0-54, the down band starts at 266, and the fire area is the 132x212 middle.
			// The side strips stop SRC_ARROW_HEIGHT*2 above the bottom.
			int top = GRID_SIZE*3;
			int bottom = Movie.height - top;		
			int left = GRID_SIZE*3;
			int right = Movie.width - left;		
			
			DrawableRect rect2;
			Sprite sprite_hotspot;
			
			rect2 = new DrawableRect(0, 0, left, Movie.height - SRC_ARROW_HEIGHT * 2);		
			sprite_hotspot = new Sprite(new Actor(rect2));
			sprite_hotspot.observer = this;
			sprite_hotspot.setID(ID_HOTSPOT_LEFT);
			scene_hotspots.addSprite(sprite_hotspot);

			rect = new DrawableRect(right, 0, Movie.width - right, Movie.height - SRC_ARROW_HEIGHT*2);		
			sprite_hotspot = new Sprite(new Actor(rect));
			sprite_hotspot.observer = this;
			sprite_hotspot.setID(ID_HOTSPOT_RIGHT);
			scene_hotspots.addSprite(sprite_hotspot);
			
			rect2 = new DrawableRect(left, 0, (right-left), top);		
			sprite_hotspot = new Sprite(new Actor(rect2));
			sprite_hotspot.observer = this;
			sprite_hotspot.setID(ID_HOTSPOT_UP);
			scene_hotspots.addSprite(sprite_hotspot);
			
			rect2 = new DrawableRect(left, bottom, (right-left), Movie.height - bottom);		
			sprite_hotspot = new Sprite(new Actor(rect2));
			sprite_hotspot.observer = this;
			sprite_hotspot.setID(ID_HOTSPOT_DOWN);
			scene_hotspots.addSprite(sprite_hotspot);
			
			rect2 = new DrawableRect(left, top, (right-left), bottom-top);		
			sprite_hotspot = new Sprite(new Actor(rect2));
			sprite_hotspot.observer = this;
			sprite_hotspot.setID(ID_HOTSPOT_FIRE);
			scene_hotspots.addSprite(sprite_hotspot);
			
			scene_hotspots.channel = menu_icon.channel-1;
			scene_instructions.addSprite(scene_hotspots);
			scene_hotspots.hide();	
		
	}	
	
	/**
	 * Replaces only the first occurrence; a string without old_char comes back unchanged.
	 * substitute("v*", '*', "1.0") gives "v1.0".
	 */
	public static String substitute(String s, char old_char, String replacement)
	{
		int first_char = s.indexOf(old_char);
		if(first_char == -1)		
			return s;
		else if(first_char > 0 && first_char < (s.length())) 
			return s.substring(0,first_char) + replacement + s.substring(first_char+1);
		else if(first_char == 0) 
			return replacement + s.substring(first_char+1);
		else
			return s.substring(0,first_char) + replacement;			
	}
	
	final void initSceneDisplayHighscores()
	{
		mode = MODE_HIGHSCORES;
		this.setBgColor(instructions_bg_color);
		HighscoreAgent agent =(HighscoreAgent) this.highscore_agent;
		scene_highscores = agent.initStateDisplay(this.selected_game);
		scene_highscores.setID(ID_HIGHSCORES);
		scene_highscores.observer = this;
		this.addSprite(scene_highscores);		
		Sprite menu_icon = addMenuIcon();
		this.addSprite(menu_icon);
	}
	
	public final void autoRemoveHighscores()
	{
		scene_highscores.observer = this;
		// After 240 units, the ID_HIGHSCORES timer event returns to the main menu.
		scene_highscores.setTimedEvent(240,EVENT_REMOVE_HIGHSCORES);
	}
	
	final void initSceneRegisterScore(int game_score)
	{
		mode = MODE_REGISTER_SCORE;
		HighscoreAgent agent =(HighscoreAgent) this.highscore_agent;
		agent.initStateRegisterScore(this.selected_game, game_score);
		
	}	
	
	protected void initInstructions()
	{

		
	}
	
	
	
	private void initSceneInstructions()
	{		
		instructions_bg_color = this.getInstructionsBgColor();
		instructions_text_color = this.getInstructionsTextColor();
		// Saved so flushInstructions can restore the menu background.
		previous_bg_color = getScene().getBgColor();		
		scene_instructions_background = new Scene(0,0,width,height);
		scene_instructions_background.setBgColor(instructions_bg_color);
		scene_instructions_background.channel = 10;
		this.addSprite(scene_instructions_background);
		this.initInstructions();
		scene_instructions = new Scene(0,0,width,height);
		// A paused game is hidden, not ended; returnToMainMenuFromInstructions shows it again.
		if(paused_game != null)
			paused_game.hide();
		instructions_page = 0;
		mode = MODE_INSTRUCTIONS;	
		setBgColor(instructions_bg_color);
		String instructions;
		n_instructions=0;
		String game_name = this.getGameName(selected_game);
		this.instructions = new Vector();
		// Page n comes from the property game_name + n ("Foo0", "Foo1", ...), and reading stops at
		// the first missing or empty one. A "_TOUCH" property for the same page replaces it.
		while((instructions = this.getProperty(game_name + n_instructions)) != null && instructions.length() > 0)
		{
			//At the moment we override the standard instructions
			//When the game has custom touchscreen instructions.
			String touch_instructions = this.getProperty(game_name+n_instructions+"_TOUCH");
			if(touch_instructions != null && touch_instructions.length() > 0)
			{
				instructions = touch_instructions;
			}			
			// A page ending in "Version: " gets the MIDlet version appended.
			if(instructions.endsWith("Version: "))
			{
				instructions += Movie.getMIDlet().getAppProperty("MIDlet-Version");
			}
			this.instructions.addElement(instructions);
			n_instructions++;
		}
		
		

		
		instructions_arrows = new Scene();
		instructions_up_arrow = new Sprite(this.arrow_actors[ARROW_UP]);
		instructions_up_arrow.loc[0] = width/2;
		instructions_up_arrow.loc[1] = GRID_SIZE/2;			
		instructions_arrows.addSprite(instructions_up_arrow);
		
		instructions_down_arrow = new Sprite(this.arrow_actors[ARROW_DOWN]);
		instructions_down_arrow.loc[0] = width/2;
		instructions_down_arrow.loc[1] = height- GRID_SIZE/2;	
		instructions_arrows.addSprite(instructions_down_arrow);		

		DrawableRect rect = new DrawableRect(0,0, width, GRID_SIZE);
		rect.setColor(instructions_bg_color);
		Actor border = new Actor(rect);
		Sprite border_top = new Sprite(border);			
		Sprite border_bottom = new Sprite(0,height-GRID_SIZE,border);
		

		
		instructions_arrows.flash(ScrollingMenu.FLASH_FREQ);
		scene_instructions.addSprite(border_top);
		scene_instructions.addSprite(border_bottom);
		// Left and right arrows appear only when there is more than one page.
		if(n_instructions > 1)
		{
			instructions_left_arrow = new Sprite(this.arrow_actors[ARROW_LEFT]);
			instructions_left_arrow.loc[0] = GRID_SIZE;
			instructions_left_arrow.loc[1] = height/2;
			instructions_left_arrow.flash(ScrollingMenu.FLASH_FREQ);
			scene_instructions.addSprite(instructions_left_arrow);
			
			instructions_right_arrow = new Sprite(this.arrow_actors[ARROW_RIGHT]);
			instructions_right_arrow.loc[0] = width-GRID_SIZE;
			instructions_right_arrow.loc[1] = height/2;
			instructions_right_arrow.flash(ScrollingMenu.FLASH_FREQ);
			scene_instructions.addSprite(instructions_right_arrow);
		}
		
		
		// Needs at least one page: with none, elementAt(0) in getInstructionsSprite throws.
		addInstructionsPage(0);
		instructions_arrows.flash(ScrollingMenu.FLASH_FREQ);
		scene_instructions.addSprite(instructions_arrows);
		this.showScrollArrows();
		
		
		addSprite(scene_instructions);
		Sprite menu_icon = addMenuIcon();		
		scene_instructions.addSprite(menu_icon);
		
		Scene scene_hotspots = new Scene();
		
		// Same layout as the about screen: with GRID_SIZE 18 on 240x320, the fire area is the
		// 132x212 middle.
		int top = GRID_SIZE*3;
		int bottom = Movie.height - top;		
		int left = GRID_SIZE*3;
		int right = Movie.width - left;		
		
		DrawableRect rect2;
		Sprite sprite_hotspot;
		
		rect2 = new DrawableRect(0, 0, left, Movie.height - SRC_ARROW_HEIGHT * 2);		
		sprite_hotspot = new Sprite(new Actor(rect2));
		sprite_hotspot.observer = this;
		sprite_hotspot.setID(ID_HOTSPOT_LEFT);
		scene_hotspots.addSprite(sprite_hotspot);

		rect = new DrawableRect(right, 0, Movie.width - right, Movie.height - SRC_ARROW_HEIGHT*2);		
		sprite_hotspot = new Sprite(new Actor(rect));
		sprite_hotspot.observer = this;
		sprite_hotspot.setID(ID_HOTSPOT_RIGHT);
		scene_hotspots.addSprite(sprite_hotspot);
		
		rect2 = new DrawableRect(left, 0, (right-left), top);		
		sprite_hotspot = new Sprite(new Actor(rect2));
		sprite_hotspot.observer = this;
		sprite_hotspot.setID(ID_HOTSPOT_UP);
		scene_hotspots.addSprite(sprite_hotspot);
		
		rect2 = new DrawableRect(left, bottom, (right-left), Movie.height - bottom);		
		sprite_hotspot = new Sprite(new Actor(rect2));
		sprite_hotspot.observer = this;
		sprite_hotspot.setID(ID_HOTSPOT_DOWN);
		scene_hotspots.addSprite(sprite_hotspot);
		
		rect2 = new DrawableRect(left, top, (right-left), bottom-top);		
		sprite_hotspot = new Sprite(new Actor(rect2));
		sprite_hotspot.observer = this;
		sprite_hotspot.setID(ID_HOTSPOT_FIRE);
		scene_hotspots.addSprite(sprite_hotspot);
		
		scene_hotspots.channel = menu_icon.channel-1;
		scene_instructions.addSprite(scene_hotspots);
		scene_hotspots.hide();
	}
	
	


	private Sprite addMenuIcon()
	{
		int bounds[] = this.actor_menu_icon.getBounds();
		// Pads the icon by half a grid before it and a quarter after it in each direction, then
		// pins it to the bottom-left corner. With GRID_SIZE 24, a 16-pixel icon gets a 34-pixel
		// box.
		Scene menu_icon = new Scene(bounds[0]-GRID_SIZE/2,bounds[1]-GRID_SIZE/2,bounds[2]+(GRID_SIZE/4)+GRID_SIZE/2,bounds[3]+(GRID_SIZE/4)+GRID_SIZE/2);
		
		Sprite sprite = new Sprite(this.actor_menu_icon);
		menu_icon.addSprite(sprite);		
		menu_icon.setID(ID_MENU_ICON);
		menu_icon.observer = this;
		menu_icon.setLeft(0);
		menu_icon.setBottom(Movie.height);
		
		return menu_icon;
	}
	
	private void addInstructionsPage(int page)
	{			
		if(current_scene != null)
			current_scene.kill();
		
		current_scene = (Scene)getInstructionsSprite(page);
		current_scene.loc[0] = width/2;
		current_scene.setTop(GRID_SIZE);
		current_scene.channel = 10;

		addSprite(current_scene);
	}
	
	private Sprite getInstructionsSprite(int page)
	{
		Scene scene = new Scene();
		addInstructions(scene,this.instructions.elementAt(page).toString(),page);
		
		scene.calculateDefaultBounds();
		
		return scene;
	}
	
	private final void addInstructions(Scene scene, String instructions, int page)
	{
		Sprite heading_sprite = null;
		// mode must be set before this runs. The about screen sets it before addInstructionsPage,
		// so no page heading is drawn there.
		if(mode != MODE_ABOUT_SCREEN)
		{
			DrawableText heading = new DrawableText(getProperty("G_INSTRUCTIONS","instructions")+ " ("+(page+1)+"/"+n_instructions+")");
			heading.setFont(instructions_heading_font);
			heading.setColor(instructions_text_color);
			heading_sprite = new Sprite(new Actor(heading));
			heading_sprite.setTop(0);
			scene.addSprite(heading_sprite);						
		}
		
		Vector tokens = new Vector();
		
		
		int newline = 0;
		int line_start = 0;
		
		while(line_start < instructions.length() && newline != -1)
		{
			newline = instructions.indexOf("\n",line_start);
			
			if(newline == -1)
				break;
			
			
			// A carriage return before the newline is dropped, so "ab\r\ncd" and "ab\ncd" both give
			// the lines "ab" and "cd".
			tokens.addElement(instructions.substring(line_start,newline > line_start && instructions.charAt(newline-1) == '\r' ? newline-1 : newline));
			line_start = newline + 1;					
		}
		
		if(line_start < instructions.length()) 
			tokens.addElement(instructions.substring(line_start,instructions.length()));
		
		Enumeration e = tokens.elements();
		
		String line;
		Sprite spr;
		int next_top;
		if(heading_sprite != null)
			next_top = heading_sprite.getBottom() + GRID_SIZE;
		else
			next_top = 0;
		
		
		
		while(e.hasMoreElements())
		{
			line = e.nextElement().toString();			
			// Empty lines add no gap; spacing comes only from the GRID_SIZE after each sprite.
			if(line.length() == 0)
				continue;
			
			// A line wrapped in angle brackets goes to createInstructionsSprite instead of being
			// drawn as text.
			if(line.startsWith("<") && line.endsWith(">"))
				spr = this.createInstructionsSprite(line);
			else
			{			
				DrawableText text = new DrawableText(line);
				text.setFont(instructions_font);								
				text.setColor(instructions_text_color);
				text.wrap(width-(INSTRUCTIONS_H_MARGIN*2));	
				spr = new Sprite(new Actor(text));
			}
			spr.setTop(next_top);
			scene.addSprite(spr);
			next_top = spr.getBottom() + GRID_SIZE;					
		}
		// Bottom of the last line plus one GRID_SIZE gap. loop() and showScrollArrows compare it
		// with height-2*GRID_SIZE to decide whether the page scrolls.
		instructions_text_height = next_top;
	}
	
	public Sprite createInstructionsSprite(String image_name)
	{		
		return new Sprite(new Actor(new DrawableText("undefined")));
	}
	
	private int instructions_text_height;
	public static int[] instructions_bg_color;
	public static int[] instructions_text_color;
	
	
	protected void addMenuBackground()
	{
		
	}
	protected void addHighscoreBackground(Scene highscores)
	{
		
	}
	public static MenuMovie getInstance()
	{
		return (MenuMovie)movie;
	}
	
	public void repaintAll()
	{
		movie.temp_clip = new int[4];
		movie.temp_clip[0] = 0;
		movie.temp_clip[1] = 0;
		movie.temp_clip[2] = width;
		movie.temp_clip[3] = height;
		
		if((current_scene instanceof GenericGame))
			((GenericGame)current_scene).redrawHUD();
		else if(paused_game != null)
			((GenericGame)paused_game).redrawHUD();
		
		redraw();
	}
	
	protected void flushInstructions()
	{
		if(this.instructions_actor != null)
		{
			this.instructions_actor.clear();
		}
		if(current_scene != null)
			current_scene.kill();

		// Restores the background saved when the screen opened.
		this.setBgColor(previous_bg_color);
		scene_instructions.clear();
		scene_instructions.kill();
		instructions_arrows.kill();
		
		if(menu_instructions != null)
		{
			menu_instructions.getSelection().flush();
			menu_instructions.kill();
			this.removeSprite(menu_instructions.getSelection());
		}
		
		this.scene_instructions = null;
		
		this.instructions_image = null;
		this.instructions_sprite = null;
		this.menu_instructions = null;
		
		System.gc();	
	}
	
	
	protected void endSceneMainMenu()
	{
		if(button_actor != null)
		{
			button_actor.clear();
			button_actor = null;
		}
		if(hiscore_actor != null)
		{
			hiscore_actor.clear();
			// hiscore_digits_actor and best_actor are built together with hiscore_actor, so one
			// null check covers all three.
			hiscore_digits_actor.clear();
			best_actor.clear();
		}
		this.flushMenuBackground();
		if(menu_options != null)
			menu_options.kill();		
		if(menu_buttons != null)
			menu_buttons.kill();

		menu_options = null;
		menu_buttons = null;
		
		if(paused_game == null && current_scene != null)
		{
			current_scene.kill();
		}
	}
	
	public void initArrowActors()
	{	
		arrow_actors = new Actor[4];
		Image graphics_image = null;
		try
		{
			graphics_image = Movie.createImage("arrows.png");
		}
		catch(Exception ex)
		{
			// Without the image the arrows become empty actors, and actor_menu_icon keeps its
			// previous value.
			arrow_actors[ARROW_RIGHT] = new Actor();
			arrow_actors[ARROW_LEFT] = new Actor();
			arrow_actors[ARROW_UP] = new Actor();
			arrow_actors[ARROW_DOWN] = new Actor();
			return;
		}
		
		
		// arrows.png layout: left, right and the menu icon on the first row, up and down on the
		// second. Each cell is SRC_ARROW_WIDTH by SRC_ARROW_HEIGHT.
		arrow_actors[ARROW_LEFT] = (new Actor(graphics_image,0,0,SRC_ARROW_WIDTH,SRC_ARROW_HEIGHT,1));
		arrow_actors[ARROW_RIGHT] = (new Actor(graphics_image,SRC_ARROW_WIDTH,0,SRC_ARROW_WIDTH,SRC_ARROW_HEIGHT,1));	
		arrow_actors[ARROW_UP] = (new Actor(graphics_image,0,SRC_ARROW_HEIGHT,SRC_ARROW_WIDTH,SRC_ARROW_HEIGHT,1));	
		arrow_actors[ARROW_DOWN] = (new Actor(graphics_image,SRC_ARROW_WIDTH,SRC_ARROW_HEIGHT,SRC_ARROW_WIDTH,SRC_ARROW_HEIGHT,1));
		
		
		actor_menu_icon = new Actor(graphics_image,SRC_ARROW_WIDTH*2,0,SRC_ARROW_WIDTH,SRC_ARROW_HEIGHT,1);
	}

	
	
	public void initOptions()
	{
						
			Image image = getOptionsImage();							
			
			// The source rectangle is the top half of options.png.
			Actor actor = new Actor(image,0,0,image.getWidth(),image.getHeight()/2,2,16,127);
			StaticMenu menu_options_static = new StaticMenu(this,actor,getDefaultGraphicalFont());
			


			// Seven base offscreen images, plus one each for the about screen and get-more-games:
			// 9 with both on.
			int n_offscreen_images = 7;
			if(ABOUT_SCREEN)			
				n_offscreen_images++;
			if(MenuMovie.GET_MORE_GAMES)
				n_offscreen_images++;			
			menu_options_static.initOffscreenImages(n_offscreen_images);						
	}
	
	public static Image getOptionsImage()
	{
		if(MenuMovie.image_options == null)
		{
			try
			{
				// Cached in a static. A failed load leaves it null and is retried on the next
				// call, and callers then fail on image.getWidth().
				image_options = getImage("options.png");
			}
			catch(Exception ex)
			{
			}
		}
		return image_options;
	}
	
	private final void initOptionsStatic()
	{
		try
		{
			Image image = getOptionsImage();
			
			
			Actor actor = new Actor(image,0,0,image.getWidth(),image.getHeight()/2,2,16,127);
			StaticMenu menu_options_static = new StaticMenu(this,actor,getDefaultGraphicalFont());
			
			
			menu_options_static.setID(ID_OPTIONS_STATIC_MENU);
			
			
			menu_options_static.setMargin(GRID_SIZE/3);
			menu_options_static.setBaselineShift(FORMAT_MENU_BASELINE_SHIFT);
			menu_options_static.setButtonSpacing(FORMAT_MENU_BUTTON_SPACING);
			menu_options_static.setAlignment(FORMAT_MENU_ALIGNMENT);
			menu_options_static.setScrollmode(MENU_SCROLL_MODE);
			menu_options_static.setBackgroundColour(MENU_BACKGROUND_COLOUR);
			menu_options = menu_options_static;
			
			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}		
	}
	
	private final void initOptionsScrolling()	
	{	
		// Built once; later calls keep the existing options.
		if(options==null){
		Image image = null;
		int x=0;
		int y=0;
		
		options = new Drawable[8];
		

		try
		{
			image = getImage("options.png");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		for(int n=0; n<8; n++)
		{
			// Rows are stacked vertically, one per option id. With Grid_Size 24 each row is
			// 192x32, and row n starts at y = 32n.
			options[n] = new DrawableImage(0, 0,
					image, new int[]{
							x,
							y,
							MenuMovie.OPTION_WIDTH,
							MenuMovie.OPTION_HEIGHT
					}, null);
			y+=MenuMovie.OPTION_HEIGHT;
		}}
	}
	
	public void initButtons()
	{
	

		Drawable[] buttons = getButtonDrawables();
		
		this.button_actor = new Actor(false);
		try
		{	
			this.button_actor.setAnim(buttons);	
		}catch(Exception ex)	
		{
			System.out.println("ERROR: check size of buttons.png");
			ex.printStackTrace();
		}
		this.button_actor.setFrame(this.selected_game);
		this.button_actor.freeze();
		
		
	}
	
	protected Drawable[] getButtonDrawables()
	{
		Image image = null;
		int x=0;
		int y=0;
		int n=0;
		
		Drawable[] buttons = new Drawable[BUTTON_ROWS*BUTTON_COLS];
		
		try
		{
			image = getImage("buttons.png");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		

		// Replaces the sizes set in initConstants with ones taken from buttons.png. A missing
		// image fails here with a NullPointerException.
		BUTTON_HEIGHT = image.getHeight();
		BUTTON_WIDTH = image.getWidth()/BUTTON_COLS;
		// Cuts frames row by row, left to right, up to BUTTON_ROWS*BUTTON_COLS of them; with 1x1
		// the whole image is one frame.
		while(y < image.getHeight() && n < BUTTON_ROWS*BUTTON_COLS)
		{
			while(x < image.getWidth() && n < BUTTON_ROWS*BUTTON_COLS)
			{
				buttons[n] = new DrawableImage(0, 0,
						image, new int[]{
								x,
								y,
								BUTTON_WIDTH,
								BUTTON_HEIGHT
						}, null);
				x+=BUTTON_WIDTH;
				n++;
			}
			
			x=0;
			y+=BUTTON_HEIGHT;
		}
		
		return buttons;
	}
	
	private final void initHiscoreActors()
	{
		Image font_digits = null;
		int image_width;
		if(GRAPHICAL_HIGHSCORES)
		{
			try
			{
				font_digits = Movie.createImage("menu_items.png");
			}
			catch (Exception ex)
			{
			
			}

			// menu_items.png holds the label from x=1 to 3*GRID_SIZE, followed by ten digit frames
			// GRID_SIZE/2 wide.
			hiscore_digits_actor = new Actor(font_digits,GRID_SIZE*3,0,GRID_SIZE/2,GRID_SIZE,10);
			best_actor = new Actor(font_digits,1,0,GRID_SIZE*3-1,GRID_SIZE,1);
			
			// Label plus seven digits and seven 1-pixel gaps: with GRID_SIZE 24, 71 + 7*12 + 7 =
			// 162 pixels.
			image_width = best_actor.getBounds()[2] + hiscore_digits_actor.getBounds()[2]*7+7;
			
		}
		else
		{
			
			hiscore_digits_actor = new Actor(false);			
			
			int max_wrap = Integer.MAX_VALUE;	
			ParagraphFormat pf = new ParagraphFormat(-1,0,48,max_wrap);		
			
			for(int n=0; n<10; n++)
			{							
				DrawableGraphicalText digit =
					new DrawableGraphicalText(font_text, pf, String.valueOf(n),null);
				hiscore_digits_actor.addDrawable(digit);								
			}		
							
			String top = this.getProperty("G_TOP","");
			if(top.length() > 0)
				top = top + ":";			
			DrawableGraphicalText txt = new DrawableGraphicalText(font_text,pf, top,null);			
			best_actor =  new Actor(txt);				
			image_width = txt.getBounds()[2]+hiscore_digits_actor.getBounds()[2]*7;
			
		}

		hiscore_actor = new Actor(false);
		if(hiscore_images == null)
		{
			hiscore_images = new Image[N_GAMES];
		}
		
		
		for(int n=0; n<N_GAMES; n++)
		{
			Image offscreen;
			// Existing images are reused at their old width, so the width above applies only the
			// first time.
			if(this.hiscore_images[n] == null)
			{
				offscreen = Movie.createImage(image_width,GRID_SIZE,0);
				hiscore_images[n] = offscreen;
			}
			else
				offscreen = hiscore_images[n];
			hiscore_actor.addDrawable(new DrawableImage(0,0,offscreen,null,null));			
		}
		
		hiscore_actor.freeze();
		
	}
	
	public void refreshHiscores()
	{
		Digits digits = new Digits(0,0,7,hiscore_digits_actor);
		digits.setSpacing(1);
		Sprite best = new Sprite(best_actor);
		int hiscore_width = digits.getBounds()[2]+best.getBounds()[2];
		best.setTop(0);
		digits.setTop(0);
		best.setLeft(0);
		digits.setLeft(best.getRight());
		
		for(int n=0; n<N_GAMES; n++)
		{
			int score = hiscores[n];
			digits.display(score);
			Image image = hiscore_images[n];
			Graphics graphics = image.getGraphics();						
			
			// The frame is switched per game to draw its button, then restored to the selected
			// game after the loop.
			int button_frame = button_actor.getFrame();
			button_actor.setFrame(n);
			if(GRAPHICAL_HIGHSCORES)
			{
				button_actor.draw(graphics,BUTTON_WIDTH/2-2,0-BUTTON_HEIGHT/2+GRID_SIZE);
				best.draw(0, 0, graphics);						
				digits.draw(0, 0,graphics);						
			}
			else
			{
				digits.setSpacing(-1);
				int offset_h = (image.getWidth() - (best.getBounds()[2]+digits.getBounds()[2]))/2;
				
				graphics.setColor(0,0,0);
				graphics.fillRect(0,0, image.getWidth(),image.getHeight());
				System.out.println("Button Width and Height Are "+BUTTON_WIDTH+","+BUTTON_HEIGHT+" "+button_actor.getDrawable());
				button_actor.draw(graphics, image.getWidth()/2, image.getHeight()-BUTTON_HEIGHT/2);
				best.draw(offset_h, 0, graphics);						
				digits.draw(offset_h, 0,graphics);						
			}
		}
		
		button_actor.setFrame(this.selected_game);
		
	}
	
	public void reloadSounds()
	{
		// Rebuilds the name list by id, which assumes loadSound handed out ids 0 to size-1 with no
		// gaps. Any other id leaves a slot out of range or null. Failed loads (-1) never enter
		// sound_hash, so they are not counted.
		String[] sound_names = new String[sound_hash.size()];
		Enumeration e = sound_hash.keys();
		
		
		while(e.hasMoreElements())
		{
			String name = (String)e.nextElement();
			int id = ((Integer)sound_hash.get(name)).intValue();
			sound_names[id] = name;
		}
		
		sound_hash.clear();
		
		for(int n=0; n<sound_names.length; n++)
		{
			loadSound(sound_names[n]);
		}
		
	}
	
	public int loadSound(String name)
	{
		int id;
		// A cached id is returned without reloading. A failed load returns -1 and is not cached,
		// so the next call tries again. With Constants.Audio_Active off, nothing is loaded and -1
		// comes back.
		if(sound_hash.containsKey(name))
			id = ((Integer)sound_hash.get(name)).intValue();
		else
		{
			id = -1;
			if(Constants.Audio_Active)
			{
				
				try
				{
					id = media_interface.loadSound(name,1);
					sound_hash.put(name,new Integer(id));
				}
				catch (Exception ex)
				{
					System.out.println("Error Loading Sound '"+name+"'");
				}
			}
		}	
		return id;		
	}
	
	public void preloadSounds()
	{
		
	}
	
	public void setup() 
	{
		this.setFrameRate(Constants.MEAT_Frame_Rate);
		
		if(Constants.Audio_Active)
		{
			this.audio_active = true;
			media_interface.setVolume(AUDIO_VOLUME);
			preloadSounds();
		}
		else
			this.audio_active = false;
		
		AUDIO_MOVE = -1;
		AUDIO_SELECT = this.loadSound("click");
			
		this.initArrowActors();
		initGraphicalFont();		
		initParagraphFormat();		

		HighscoreAgent h = new HighscoreAgent(this,MenuMovie.N_GAMES,10);
		highscore_agent = h;
		
		// Loads the saved sound flag, volume and language. DEFAULT_SOUND_OFF then overrides the
		// sound flag.
		loadHiscores();				
		
		//Force default to mute sound:
		if(DEFAULT_SOUND_OFF)
			audio_active = false;
		
		initGetMoreGames();
		// Must run before getOptionsIcons first sizes its array from N_OPTIONS.
		if(GET_MORE_GAMES)
			N_OPTIONS++;
		
		if(!((HelperInterface)this.getMIDlet()).initOK())
		{
			initSceneStartupError();
		}
		else
		{
			this.setScene(MODE_MAIN_MENU);
			if(this.checkForLandscapeWarning())
				initSceneLandscapeNotSupported(this.getWidth(),this.getHeight());
		}
	}
	
	private final void initGetMoreGames()
	{
		
		if(GET_MORE_GAMES)
		{	
			String get_more_games_on = Movie.getMIDlet().getAppProperty("GMG-Mode");
			get_more_games_url = Movie.getMIDlet().getAppProperty("GMG-URL");
			
			// Turns the feature off when either application property is missing, or when GMG-Mode
			// is "off" in any letter case.
			if(get_more_games_on == null || get_more_games_url == null || get_more_games_on.toLowerCase().equals("off"))
				GET_MORE_GAMES = false;	
		}
	}
	
	public void loop()
	{		
		// A pending reset is handled before a pending return to the menu; enter_main_menu then
		// waits another frame.
		if(this.reset_game)
			this.resetGameImpl();
		else if(this.enter_main_menu)
		{
			this.initArrowActors();
			this.setScene(MODE_MAIN_MENU);
			this.enter_main_menu = false;
		}

		if(mode == MODE_INSTRUCTIONS || mode == MODE_ABOUT_SCREEN)
		{			
			if(this.menu_instructions == null || this.menu_instructions.getMode() == 2)
			{
				Sprite instructions_sprite;
				if(this.menu_instructions==null)
					instructions_sprite = current_scene;
				else
					instructions_sprite = menu_instructions.getButton();
						
				if(keyHeld(Canvas.UP) || keyHeld(Canvas.KEY_NUM2) || touchscreen_up_held)
				{
					// Scrolling runs only when the page is taller than the screen less two grid
					// rows. The top moves one GRID_SIZE per frame and stays between GRID_SIZE and
					// height-GRID_SIZE-instructions_text_height. With height 320, GRID_SIZE 18 and
					// text 500 tall, that range runs from 18 down to -198.
					if(instructions_text_height > height-GRID_SIZE*2 && instructions_sprite.getTop() < GRID_SIZE)			
						instructions_sprite.setTop(Math.min(instructions_sprite.getTop() + GRID_SIZE,GRID_SIZE));			
				}
				else if(keyHeld(Canvas.DOWN) || keyHeld(Canvas.KEY_NUM8) || touchscreen_down_held)
				{
					if(instructions_text_height > height-GRID_SIZE*2 && ((instructions_sprite.getTop()) + instructions_text_height) > (height - GRID_SIZE))
						instructions_sprite.setTop(Math.max(instructions_sprite.getTop() - GRID_SIZE,height-GRID_SIZE-instructions_text_height));
				}
			}
		}
		else if(mode == MODE_OPTION_SELECT && VISIBLE_MENU_OPTIONS > -1)
		{
			// With a limit on visible options, holding UP or DOWN repeats the move every frame.
			if(keyHeld(Canvas.UP))		
				keyDown(Canvas.UP);
			else if(keyHeld(Canvas.DOWN))
				keyDown(Canvas.DOWN);
		}
				
		doPointerEvents();
		
	}	
	
	public final void initSceneQuitConfirmation(String text)
	{
		mode = MODE_QUIT_CONFIRMATION;
			
		scene_quit = new Scene(0,0,width,height);
		
		// Resets the shared message colours, which setSelection may have replaced with the getter
		// results.
		text_color = new int[]{244,214,103};
		pad_color = new int[]{158,9,19};
		border_color = new int[]{52,161,30};
		
		createTextMessage(scene_quit,text,(short)0,0);

		Sprite sprite;			
		// "#" labels the confirm side and "*" the cancel side, matching the KEY_POUND and KEY_STAR
		// handling in keyDown.
		sprite = createTextMessage(scene_quit,LABEL_SOFTKEYS ? "# "+getProperty("G_YES","yes") : getProperty("G_YES","yes"),(short)0,0);
		sprite.setBottom(height);
		sprite.setRight(width);
		sprite.setID(ID_YES);
		sprite.observer = this;
		
		sprite = createTextMessage(scene_quit,LABEL_SOFTKEYS ? "* "+getProperty("G_NO","no") : getProperty("G_NO","no"),(short)0,0);
		sprite.setBottom(height);
		sprite.setLeft(0);
		sprite.setID(ID_NO);
		sprite.observer = this;
		
		addSprite(scene_quit);		
	}
	
	public final void initSceneStartupError()
	{
		this.setBgColor(MENU_BG_COLOR);
		mode = MODE_STARTUP_ERROR;
			
		scene_quit = new Scene(0,0,width,height);
		
		text_color = new int[]{244,214,103};
		pad_color = new int[]{158,9,19};
		border_color = new int[]{52,161,30};
		
		createTextMessage(scene_quit,getProperty("G_STARTUP_ERROR","startup error"),(short)0,0);

		Sprite sprite;			
		sprite = createTextMessage(scene_quit,LABEL_SOFTKEYS ? "# "+getProperty("G_OK","ok") : getProperty("G_OK","ok"),(short)0,0);
		sprite.setBottom(height);
		sprite.setRight(width);
		sprite.setID(ID_YES);
		sprite.observer = this;

		addSprite(scene_quit);		

		
	}
	
	public final boolean checkForLandscapeWarning()
	{
		return this.checkForLandscapeWarning(this.getWidth(), this.getHeight());
	}
	
	public final boolean checkForLandscapeWarning(int w, int h)
	{
		
		// Allows 12 pixels of slack: 330x316 counts as landscape (330 > 328), 320x310 does not.
		return w > h+12;
	}
	
	public final void initSceneLandscapeNotSupported(int width, int height)
	{
		// Keeps the current clip and mode for endSceneLandscapeNotSupported to restore.
		this.cached_landscape_clip = movie.current_clip;
		movie.current_clip = new int[4];
		movie.current_clip[0] = 0;
		movie.current_clip[1] = 0;
		movie.current_clip[2] = width;
		movie.current_clip[3] = height;				
		movie.clip_set = false;
		if(current_scene != null)
			current_scene.setFlag(Sprite.FLAG_ACTIVE,false);
		if(menu_options != null)
			menu_options.setFlag(Sprite.FLAG_ACTIVE,false);
		previous_mode = mode;
		mode = MODE_LANDSCAPE_NOT_SUPPORTED;
		
			
		scene_lns = new Scene(0,0,width,height);
		scene_lns.setBgColor(BLACK);
		
		createTextMessage(scene_lns,getProperty("G_LANDSCAPE","Landscape mode not supported."),(short)0,0);
		
		addSprite(scene_lns);		
	}
	
	private final void endSceneLandscapeNotSupported()
	{
		movie.current_clip = this.cached_landscape_clip;
		movie.clip_set = false;
		repaintAll();
		mode = previous_mode;
				
		if(current_scene != null)
			current_scene.setFlag(Sprite.FLAG_ACTIVE,true);
		if(menu_options != null)
			menu_options.setFlag(Sprite.FLAG_ACTIVE,true);
		scene_lns.kill();
		scene_lns = null;
		
		// A splash interrupted by the warning is not resumed; the main menu is shown instead.
		if(mode == MODE_SPLASH_1 || mode == MODE_SPLASH_2)
		{
			current_scene.observer = null;
			current_scene.kill();
			resetClip();
			current_scene.flush();
			this.setScene(MODE_MAIN_MENU);
		}		
		else if ((current_scene instanceof GenericGame))
			((GenericGame)current_scene).redrawHUD();
	}
	
	public void cleanup()
	{
		media_interface.silence();
		getMIDlet().notifyDestroyed();
	}
	
	public void sizeChanged(int w, int h)
	{
		// The warning ends only once height reaches width. A size with h < w <= h+12 neither
		// starts nor ends it.
		if(this.checkForLandscapeWarning(w,h) && mode != MODE_LANDSCAPE_NOT_SUPPORTED)
			this.initSceneLandscapeNotSupported(w,h);
		else if(h >= w && mode == MODE_LANDSCAPE_NOT_SUPPORTED)
			endSceneLandscapeNotSupported();		
	}
	
	public void resume()
	{
		clearKeymap();
		// Sound is replayed only on menu screens with no game running or paused. Otherwise the
		// screen is redrawn and audio silenced, unless the current scene is a game that refuses
		// pausing.
		if(!(mode == 0 || mode == MODE_START_GAME || mode == MODE_CONTINUE_GAME || mode == MODE_SPLASH_1 || mode == MODE_SPLASH_2 || paused_game != null ))
		{
			this.soundOn();
		}
		else
		{
			repaintAll();
			if(current_scene == null || !(current_scene instanceof GenericGame) || ((GenericGame)current_scene).pauseAllowed()) 
				media_interface.silence();
		}
	}
	public void pause()
	{
		clearKeymap();
		media_interface.silence();
		if(current_scene instanceof GenericGame)
		{
			// A game that refuses pausing keeps running, with its audio silenced.
			if(((GenericGame)current_scene).pauseAllowed())
				pause(true);
		}
		else
		{
			pause(true);			
		}
	}
	
	public void pause(boolean on)
	{
		if(on)
		{
			// Only the first pause during play does the work. Later calls, and pauses outside a
			// game, only silence audio.
			if(paused_game == null && (mode == MODE_START_GAME || mode == MODE_CONTINUE_GAME))
			{
				System.gc();
				// The game's clip is kept for pause(false), and the whole screen is repainted
				// under the menu.
				cached_clip = movie.current_clip;
				movie.current_clip = new int[4];
				movie.current_clip[0] = 0;
				movie.current_clip[1] = 0;
				movie.current_clip[2] = width;
				movie.current_clip[3] = height;				
				movie.clip_set = false;
				
				media_interface.silence();
				
				((GenericGame)current_scene).pause(true);
				
				current_scene.setFlag(Sprite.FLAG_ACTIVE,false);
				paused_game = current_scene;
				current_scene = null;
				this.addOptions();
			}
			else
				media_interface.silence();
		}
		else
		{
			// Needs a paused game: with paused_game null, the setFlag call below fails.
			if(menu_options != null)
				menu_options.kill();
			movie.current_clip = cached_clip;
			movie.clip_set = false;
			paused_game.setFlag(Sprite.FLAG_ACTIVE,true);
			current_scene = paused_game;
			repaintAll();
			this.paused = false;
			((GenericGame)current_scene).pause(false);
			paused_game = null;
			// Mode goes back to MODE_START_GAME even for a continued game; keyDown and keyUp treat
			// both modes alike.
			this.mode = MODE_START_GAME;
		}
	}
	
	public void keyUp(int key)
	{
		switch(mode)
		{
			case MODE_START_GAME:
				
			case MODE_CONTINUE_GAME:
				current_scene.keyUp(key);
				break;
		}
	}
	
	public void keyDown(int key) 
	{
		int game_action = this.getGameAction(key);

		switch(mode)
		{
			case MODE_SPLASH_1:
				{
					removeSprite(current_scene);
					this.resetClip();
					this.setScene(MODE_SPLASH_2);
				}
				break;
				
			case MODE_SPLASH_2:
				{	
					removeSprite(current_scene);
					this.resetClip();
					this.setScene(MODE_MAIN_MENU);
				}
				break;
				
			case MODE_MAIN_MENU:
			case MODE_BUTTON_SELECT:
				menu_buttons.keyDown(key);
				break;
				
			case MODE_HIGHSCORES:
				{
					this.returnToMainMenuFromHighscores();				
					
				}
				break;
				
			case MODE_REGISTER_SCORE:
				{
					HighscoreAgent h = (HighscoreAgent)this.highscore_agent;
					h.keyDown(key);
				}
				break;
			
			case MODE_OPTION_SELECT:
				{
					menu_options.keyDown(key);
				}
				break;
				
			case MODE_INSTRUCTIONS:					
			case MODE_ABOUT_SCREEN:					
				
				switch(game_action)
				{
					case Canvas.UP:
					case Canvas.DOWN:
					case Canvas.KEY_NUM2:
					case Canvas.KEY_NUM8:
						//Scrolling is handled in loop()
						break;
					case Canvas.RIGHT:
					case Canvas.KEY_NUM6:
					{

						this.instructions_page++;
						// Pages wrap: with 3 pages, RIGHT on page 2 goes to page 0, and LEFT on
						// page 0 goes to page 2.
						if(instructions_page >= n_instructions)
							instructions_page = 0;
			
						addInstructionsPage(instructions_page);							
						showScrollArrows();
						break;
					}
					
					case Canvas.LEFT:
					case Canvas.KEY_NUM4:
					{
						
						instructions_page--;
						if(instructions_page < 0)
							instructions_page = n_instructions-1;

						addInstructionsPage(instructions_page);							
						showScrollArrows();
					}
					break;
					// Any other key leaves the instructions or about screen.
					default:
						returnToMainMenuFromInstructions();								
				}
				
				break;
				
			case MODE_LANDSCAPE_NOT_SUPPORTED:
			case MODE_SELECT_LANGUAGE:
				
				break;
			case MODE_START_GAME:
			case MODE_CONTINUE_GAME:
				//15 is the left soft key
				if(key == Canvas.KEY_NUM0 || game_action == Canvas.KEY_NUM0 || (game_action == 15 && LSK_PAUSE && ((GenericGame)current_scene).pauseAllowed()))
				{
					pause();
				}
				else
					current_scene.keyDown(key);
				break;
				
			//Choice screens:
			case MODE_QUIT_CONFIRMATION:		
			case MODE_GMG_CONFIRMATION:		
				{
					// Star, 1 or game action 15 cancels; pound, 3 or game action 17 confirms.
					if(game_action == 15 || key == Canvas.KEY_STAR || key == Canvas.KEY_NUM1)
					{
						this.cancelQuitConfirmation();
					}
					else if(game_action == 17 || key == Canvas.KEY_POUND || key == Canvas.KEY_NUM3)
					{
						if(mode == MODE_QUIT_CONFIRMATION)
							this.stop();
						else
						{
							getMoreGames();
							this.cancelQuitConfirmation();							
						}
					}
				}
				break;
				
			case MODE_STARTUP_ERROR:		
				{
					if(game_action == Canvas.KEY_POUND || game_action == 17)
					{
						this.stop();
					}
				}
				break;
				
			default:
				customModeKeyDown(key);
				
		}
	}
	
	private void cancelQuitConfirmation()
	{
		// addOptions sets the mode back to MODE_OPTION_SELECT.
		scene_quit.kill();
		this.addOptions();
	}
	
	public void customModeKeyDown(int key)
	{	
		
	}
	
	
	public int getDefaultHighscoreLowest(int game_id)
	{
		return 250;
	}
	
	public int getDefaultHighscoreIncrement(int game_id)
	{
		return 250;
	}
	
	private void returnToMainMenuFromHighscores()
	{
		scene_highscores.flush();
		scene_highscores.kill();
		scene_highscores = null;
		getScene().clear();
		this.setScene(MODE_MAIN_MENU);
		// Overrides the MODE_MAIN_MENU that setScene just set.
		mode = MODE_OPTION_SELECT;
	}
	
	private void returnToMainMenuFromInstructions()
	{
		this.flushInstructions();
		scene_instructions_background.kill();
		// With a paused game, the menu is reopened over it instead of being rebuilt.
		if(paused_game == null)
			this.setScene(MODE_MAIN_MENU);
		else
		{
			paused_game.show();
			repaintAll();
			this.addOptions();
		}
	}
	
	
	private final void resetClip()
	{
		current_clip[0] = 0;
		current_clip[1] = 0;
		current_clip[2] = width;
		current_clip[3] = height;
		clip_set = false;		
	}
	
	public void spriteDied(Sprite sprite)
	{
		switch(sprite.getID())
		{
			// Splash scene ids are their mode values, set by setScene.
			case MODE_SPLASH_1:
				{
					this.resetClip();
					current_scene.setBgColor(null);
					current_scene.flush();
					this.flushImage("splash_1.png");
					this.setScene(MODE_SPLASH_2);
				}
				break;
			case MODE_SPLASH_2:
				{
					this.resetClip();
					current_scene.flush();
					this.flushImage("splash_2.png");
					this.setScene(MODE_MAIN_MENU);
				}
				break;
		}			
	}
	
	public void spriteChangedActor(Sprite sprite, Actor actor)
	{
		
	}
	public void	addToWorld(Sprite s, Object obj)	
	{
		
	}
	

	public boolean	update(Sprite sprite)
	{
		
		return true;
	}
	
	
	public boolean doCollisionDetection(Sprite sprite)
	{
		return true;
	}
	
	public boolean	motionEvent(Sprite sprite, int event_type, int id)
	{
		return true;
	}
	
	
	private void hideScrollArrows()
	{
		instructions_arrows.hide();
	}
	
	
	private final void showScrollArrows()
	{	
		
		if(instructions_text_height > height-GRID_SIZE*2)
		{
			instructions_arrows.flash(ScrollingMenu.FLASH_FREQ);
		}
		else
		{
			instructions_arrows.hide();
		}
	}
	
	public void timerEvent(Sprite sprite, int event_type)
	{
		
		switch(sprite.getID())
		{
			case(ID_BUTTON_SPRITE):
				
				switch(event_type)
				{
					case(EVENT_INIT_OPTIONS):
						{	
							
							sprite.flash(0);
							this.addOptions();
						}
						break;
				}
							
				break;				
			case(ID_OPTIONS_SPRITE):
				
				switch(event_type)
				{					
					
					case(EVENT_OPTIONS_ACTIVATE):
						{
							Drawable option_drawable = options_actor.getDrawable();
							int option;
							// The option id is the index of the shown drawable in options, so ids
							// 0-7 line up with the rows of options.png.
							for(option=0; option<this.options.length && this.options[option] != option_drawable; option++)
							{
							}
							
							sprite.flash(0);
							activateOption(option);
						}
						break;				
				}							
				break;		
				
			case MODE_SPLASH_1:
			case MODE_SPLASH_2:
				this.keyDown(Canvas.FIRE);
				break;
			
			case(ID_OPTIONS_STATIC_MENU):
				// The static menu passes the chosen option id as the event type.
				activateOption(event_type);
				break;		
			
			// Runs for any event type, including the timed EVENT_REMOVE_HIGHSCORES.
			case(ID_HIGHSCORES):	
				this.returnToMainMenuFromHighscores();
				break;
		}
	}
	
	protected void activateOption(int option)
	{
		// 18 matches no MODE_ constant. Until a case below sets a mode, keyDown passes keys to
		// customModeKeyDown.
		mode = EVENT_OPTIONS_ACTIVATE;		
	
		switch(option)
		{
			case(OPTION_START_GAME):
				this.endSceneMainMenu();
				setScene(MODE_START_GAME);
				break;
			case(OPTION_CONTINUE_GAME):
				if(paused_game == null)
				{
					this.endSceneMainMenu();				
					setScene(MODE_CONTINUE_GAME);
					break;					
				}
				else
				{
					this.cancel_choice = false;
					pause(false);
					break;
				}
				
			case(OPTION_INSTRUCTIONS):

				if(paused_game == null)
					this.endSceneMainMenu();
				else
					this.menu_options.kill();
				
				setScene(MODE_INSTRUCTIONS);
				break;
			case(OPTION_ABOUT_SCREEN):
				if(paused_game == null)
					this.endSceneMainMenu();
				else
					this.menu_options.kill();
				
				setScene(MODE_ABOUT_SCREEN);
				break;
					
			case(OPTION_CANCEL_CHOICE):	
				if(paused_game != null)
				{
					this.cancel_choice = true;
					if(((GenericGame)paused_game).quitToMainMenu())
					{
						// Only sets a flag; loop() tears the game down on the next frame.
						this.resetGame();
					}
					else
					{
						Scene prev_scene = paused_game;
						this.pause(false);
						prev_scene.setFlag(Sprite.FLAG_ACTIVE, false);						
					}
					
					
					break;
				}
				else
				{
					selected_option = 0;
					this.menu_options.kill();
					mode = MODE_BUTTON_SELECT;
					menu_buttons.deactivate();
					break;				
				}
								
			case(OPTION_QUIT_ALL):
			{
				this.cancel_choice = false;
				if(paused_game != null)
				{
					if(((GenericGame)paused_game).quitToMainMenu())
					{
						this.resetGame();
					}
					else
					{
						Scene prev_scene = paused_game;
						this.pause(false);
						prev_scene.setFlag(Sprite.FLAG_ACTIVE, false);						
					}
					
					
					break;
				}
				initSceneQuitConfirmation(getProperty("G_QUIT","Are you sure you want to quit?"));
				break;
			}
			
			case(OPTION_SOUND_IS_ON):
				this.audio_active = false;
				media_interface.silence();
				// Replaces the drawable in place in the frozen anim, so the same menu row now
				// shows the other sound state.
				options_actor.getAnim()[options_actor.getFrame()] = options[OPTION_SOUND_IS_OFF];
				((SpriteObserver)this.menu_options).timerEvent(null,ID_OPTIONS_DEACTIVATE);
				mode = MODE_OPTION_SELECT;
				saveHiscores();
				break;
			
			case(OPTION_TOGGLE_SOUND):
			
				if(this.audio_active)
				{
					
					((StaticMenu)menu_options).changeOptionByID(OPTION_TOGGLE_SOUND, null,getProperty("G_SOUND_IS_OFF","sound is off"));
					
					this.audio_active = false;
					media_interface.silence();
				}
				else
				{
					((StaticMenu)menu_options).changeOptionByID(OPTION_TOGGLE_SOUND, null,getProperty("G_SOUND_IS_ON","sound is on"));
					this.audio_active = true;
					if(paused_game == null)
						soundOn();
					
				}	
				// Saved so the sound setting survives a restart; see saveHiscores.
				saveHiscores();
				
				mode = MODE_OPTION_SELECT;
				break;
				
			case(OPTION_SOUND_IS_OFF):
				this.audio_active = true;
				options_actor.getAnim()[options_actor.getFrame()] = options[OPTION_SOUND_IS_ON];
				((SpriteObserver)this.menu_options).timerEvent(null,ID_OPTIONS_DEACTIVATE);
				
				mode = MODE_OPTION_SELECT;
				this.saveHiscores();
				if(current_scene instanceof GenericGame)
					((GenericGame)current_scene).soundOn();
				else if(paused_game == null)
					soundOn();
				break;
			
			case(OPTION_HIGHSCORES):
				this.endSceneMainMenu();				
				setScene(MODE_HIGHSCORES);
				break;
			case OPTION_GET_MORE_GAMES:
				this.initSceneQuitConfirmation(getProperty("G_GMG","Are you sure you want to quit the application to get more games?"));
				mode = MODE_GMG_CONFIRMATION;
				break;
			default:
				if(this.activateAdditionalOptions(option))
					menu_options.kill();
		}	
	}
	
	public boolean activateAdditionalOptions(int option)
	{
		return false;
	}
	
	
	public void addOptions()
	{
		System.out.println("Adding Options");
		switch(OPTIONS_MENU_TYPE)
		{
			case(MENU_STATIC):
				addOptionsStatic();					
				break;
			case(MENU_SCROLLING):
				addOptionsScrolling();
				break;
		}		
	}
	
	public final void addOptionsStatic()
	{
		initOptionsStatic();
		
		Actor[] icons = this.getOptionsIcons();
		
		StaticMenu menu_options_static = (StaticMenu)menu_options;
		if(menu_buttons != null)
			menu_buttons.activate();
		
						
		
		// Options appear in the order they are added here.
		if(paused_game == null)
		{
			String button_label = hasContinue(this.selected_game) ? getProperty("G_NEW_GAME","new game") : getProperty("G_START_GAME","start game");
			menu_options_static.addOption(button_label,icons[ICON_START_GAME],OPTION_START_GAME);
		}
		// Continue is offered only when the saved game opens and passes validateSavedGame; any
		// exception leaves it out.
		if(hasContinue(this.selected_game) && paused_game == null)
		{
			try{
				validateSavedGame(openRMSInput());
				menu_options_static.addOption(getProperty("G_CONTINUE_GAME","continue game"),icons[ICON_CONTINUE_GAME],OPTION_CONTINUE_GAME);
			}
			catch(Exception ex)
			{
			}
		}
		else if(paused_game != null)
		{
			menu_options_static.addOption(getProperty("G_CONTINUE_GAME","continue game"),icons[ICON_CONTINUE_GAME],OPTION_CONTINUE_GAME);
		}
		
		if(INGAME_INSTRUCTIONS || paused_game == null)
			menu_options_static.addOption(getProperty("G_INSTRUCTIONS","instructions"),icons[ICON_INSTRUCTIONS], OPTION_INSTRUCTIONS);
		
		if(Constants.Audio_Active)
		{
			if(audio_active)
				menu_options_static.addOption(getProperty("G_SOUND_IS_ON","sound is on"),icons[ICON_SOUND],OPTION_TOGGLE_SOUND,false,false);
			else
				menu_options_static.addOption(getProperty("G_SOUND_IS_OFF","sound is off"),icons[ICON_SOUND],OPTION_TOGGLE_SOUND,false,false);			
		}

		if(paused_game == null)
			menu_options_static.addOption(getProperty("G_HIGHSCORES","highscores"),icons[ICON_HIGHSCORES],OPTION_HIGHSCORES);
		
		if(ABOUT_SCREEN)
		{

			if(INGAME_INSTRUCTIONS || paused_game == null)
			{
				menu_options_static.addOption(getProperty("G_ABOUT_GAME","about game"),icons[ICON_ABOUT_GAME],OPTION_ABOUT_SCREEN);
			}
		}
		
		menu_options_static.addOption(getProperty("G_EXIT_GAME","exit game"),icons[ICON_QUIT_GAME],OPTION_QUIT_ALL);
		if(MenuMovie.GET_MORE_GAMES)
			menu_options_static.addOption(getProperty("G_GET_MORE_GAMES","get more games"),icons[ICON_QUIT_GAME],OPTION_GET_MORE_GAMES);
		
		addAdditionalOptions(menu_options_static);
		
		if(VISIBLE_MENU_OPTIONS > 0)
		{
			menu_options_static.limitVisibleOptions(VISIBLE_MENU_OPTIONS);
		}
		
		menu_options_static.loc[0] = width/2;
		menu_options_static.popup(2,MENU_POPUP_BOTTOM);
		menu_options_static.popdown(2);
		mode = MODE_OPTION_SELECT;
		addSprite(menu_options);
	}
	
	
	
	public void addAdditionalOptions(StaticMenu menu)
	{
			
		
	}
	

	protected Actor[] getOptionsIcons()
	{		
		if(this.actor_options_icons == null)
		{
			// Sized once from N_OPTIONS, so N_OPTIONS must be final before the first call. setup
			// raises it for get-more-games first.
			actor_options_icons = new Actor[N_OPTIONS];
			
			try
			{
				Image image_options = getImage("options.png");				
				
				for(int n=0; n<actor_options_icons.length; n++)
				{
					actor_options_icons[n] = new Actor();
				}													
				
			}
			catch(Exception ex)
			{			
				ex.printStackTrace();
			}
		}
		return actor_options_icons;
	}
	
	public final void addOptionsScrolling()
	{
		if(menu_buttons != null)
			menu_buttons.activate();
		
		options_actor = new Actor(false);
		if(paused_game == null)
			options_actor.addDrawable(options[OPTION_START_GAME]);
		if(hasContinue(this.selected_game) || paused_game != null)
			options_actor.addDrawable(options[OPTION_CONTINUE_GAME]);
		options_actor.addDrawable(options[OPTION_INSTRUCTIONS]);	
		if(Constants.Audio_Active)
		{
		if(audio_active)
			options_actor.addDrawable(options[OPTION_SOUND_IS_ON]);
		else
			options_actor.addDrawable(options[OPTION_SOUND_IS_OFF]);	
		}
		options_actor.addDrawable(options[OPTION_QUIT_ALL]);
		
		if(ABOUT_SCREEN)
		{
			options_actor.addDrawable(options[OPTION_ABOUT_SCREEN]);			
		}
		
		options_actor.setFrame(selected_option);
		options_actor.freeze();
		n_options = options_actor.getAnim().length;
		
		if(menu_buttons!=null)
		{
			int option_top = menu_buttons.getSelection().getBottom();
			// Places the list a third of the way down the space below the buttons: a selection
			// bottom of 100 on a 320 screen gives 173.
			options_v = (height - option_top)/3 + option_top;		
		}	
		
		menu_options = new ScrollingMenu(ID_MENU_OPTIONS,this,n_options,1,0,0,width/2,options_v);	
		mode = MODE_OPTION_SELECT;
	}
	
	public boolean pointerEvent(int event_type, int x, int y)
	{
		boolean ret;
		switch(event_type)
		{
			case POINTER_RELEASE:
				// Counts only when both the press point and this point fall in the top-left
				// corner, a quarter of the display each way; on 240x320 that is 60x80. It then
				// acts as KEY_NUM0, which pauses a running game.
				if(y < LAYOUT_PAUSE_HOTSPOT_HEIGHT && x < LAYOUT_PAUSE_HOTSPOT_WIDTH && last_pointer_down[1] < LAYOUT_PAUSE_HOTSPOT_HEIGHT && last_pointer_down[0] < LAYOUT_PAUSE_HOTSPOT_WIDTH)
				{
					keyDown(Canvas.KEY_NUM0);
					ret = true;
				}
				else
					ret = false;
				break;
			default:
				ret = false;
				break;
		}
	
		return ret;
	}
	
	
	public boolean pointerEvent(Sprite target, int event_type, int x, int y) 
	{		
		boolean ret;
		switch(event_type)
		{
			case POINTER_RELEASE:
				// Clearing both held flags here ends the scrolling that ID_HOTSPOT_UP and
				// ID_HOTSPOT_DOWN start.
				this.touchscreen_up_held = false;
				this.touchscreen_down_held = false;
				ret = false;
			break;
			case POINTER_PRESS:
				ret = true;
				
				switch(target.getID())
				{	
					case MODE_SPLASH_1:
					case MODE_SPLASH_2:
						keyDown(Canvas.FIRE);
						break;
					case(ID_MENU_ICON):
						switch(this.mode)
						{
							case(MODE_INSTRUCTIONS):
							case (MODE_ABOUT_SCREEN):
								returnToMainMenuFromInstructions();
								break;
							case(MODE_HIGHSCORES):								
								this.returnToMainMenuFromHighscores();
								break;
							default:
								ret = false;
								break;
						}
						
						break;
					case(ID_HOTSPOT_FIRE):
						keyDown(Canvas.FIRE);
						break;				
					case(ID_HOTSPOT_LEFT):
						keyDown(Canvas.LEFT);
						break;
					case(ID_HOTSPOT_RIGHT):
						keyDown(Canvas.RIGHT);
						break;
					case(ID_HOTSPOT_UP):
						// The held flag keeps loop() scrolling on later frames after this single
						// keyDown.
						touchscreen_up_held = true;
						keyDown(Canvas.UP);
						break;
					case(ID_HOTSPOT_DOWN):
						touchscreen_down_held = true;
						keyDown(Canvas.DOWN);
						break;
					case(ID_LANGUAGE_EN):
					case(ID_LANGUAGE_FR):
					case(ID_LANGUAGE_DE):
					case(ID_LANGUAGE_IT):
					case(ID_LANGUAGE_ES):
						setLanguageSelectionByID(target.getID());						
						keyDown(Canvas.FIRE);
						break;
					
					case(ID_HIGHSCORES):
						this.returnToMainMenuFromHighscores();
						break;
					case(ID_NO):					
						this.cancelQuitConfirmation();
						break;
					case(ID_YES):
						// ID_YES serves the quit, startup error and get-more-games screens. Any
						// mode other than the first two opens the link.
						if(mode == MODE_QUIT_CONFIRMATION)
							this.stop();
						else if(mode == MODE_STARTUP_ERROR)
							this.stop();
						else
						{
							this.getMoreGames();
							this.cancelQuitConfirmation();								
						}						
						break;
					default:
						ret = false;
				}
				break;
			default:
				ret = false;
				break;
		}
	
		return ret;
	}
	
	/**
	 * Open the get-more-games URL through the platform.*/
	private boolean getMoreGames()
	{
		boolean error = false;
		try
		{	
			Movie.getMIDlet().platformRequest(get_more_games_url);
			media_interface.silence();
		}
        catch (ConnectionNotFoundException ex)
        {
          error = true;
        }
        catch(Throwable thr)
        {
        	thr.printStackTrace();
        	error = true;
        }
        // Shows a message on the current scene that fades after 36 units.
        if(error)
        {
        	this.createTextMessage(getScene(),getProperty("G_CONNECTION_ERROR","Connection Error"),(short)0,36);
        }
        
        return !error;
	}
	
	public static InputStream getResourceAsStream(String name)
	{			
		return Platform.getResourceAsStream(name);
	}
	
	public static Image getImage(final String name) throws Exception
	{			
		return Movie.createImage(name);
	}

	/**
	 * Stops at the first block shorter than blocksize, so a 2500-byte stream is read as 1024, 1024
	 * and 452 bytes. An exact multiple costs one more read, which returns 0. The stream is closed
	 * before returning.
	 */
	public static byte[] resourceToByteArray(final InputStream res) throws IOException {
	    ByteArrayOutputStream out = new ByteArrayOutputStream();
	    
		final byte[] mData = new byte[blocksize];
	    int br;
	    do {
	        br = loadDataBlock(res, mData, blocksize);
	        out.write(mData, 0, br);
	    } while (br >= blocksize);

	    res.close();

	    return out.toByteArray();
	}
	
	/**
	 * Scans an archive made of repeated entries: a short name length, the name bytes, an int
	 * offset and an int length. On a name that does not match, it skips the 8 bytes of offset and
	 * length. The offset counts from the end of the matching entry's header. With no match,
	 * readShort runs off the end of the stream and throws EOFException.
	 */
	public static byte[] unpack(final InputStream res,String name_comparison) throws IOException
	{
		DataInputStream mData = new DataInputStream(res);		
		int name_length, offset, length;
		byte[] bytes;
		String name;
		while(true)
		{
			name_length = mData.readShort();
			bytes = new byte[name_length];
			loadDataBlock(res,bytes,bytes.length);
			// Decoded with the platform default charset, so names compare byte for byte under that
			// encoding.
			name = new String(bytes);
			if(name.equals(name_comparison))
				break;
			else
				res.skip(8);
			
		}
			
		offset = mData.readInt();
		length = mData.readInt();			
		res.skip(offset);
		bytes = new byte[length];
		loadDataBlock(res,bytes,bytes.length);
		res.close();		
		return bytes;
	}
	
	/**
	 * Reads until blocksize bytes are in, the stream ends or a read throws. Exceptions are
	 * swallowed, so a short count is the only sign of either. Asking for 1024 bytes from a
	 * 300-byte stream returns 300.
	 */
	public static int loadDataBlock(InputStream mInputStream, final byte[] mData,int blocksize)
	{
		int count = 0;
		int i;
		int ret;
		while(count < blocksize)
		{
			try
			{
				i = blocksize-count;
				ret = mInputStream.read(mData, count, i);
				if(ret<0) break;
				count+=ret;
			}
			catch (Exception ex)
			{
				break;
			}
		}
		
		return count;
	}

	
	public void loadProperties(boolean localized)
	{		
		String filename = "/menumovieproperties.txt";				
		DataInputStream data_in = new DataInputStream(getResourceAsStream(filename));
		
		try
		{			
			for(;;)				
			{				
				// Resource format: pairs of readUTF strings, key then value, ended by an empty key
				// or the end of the stream.
				String key = data_in.readUTF();
				
				if(key.length() == 0)
					break;
				
				// Keys ending in "ML" lose their last three characters, so "TITLE_ML" is stored as
				// "TITLE".
				if(key.endsWith("ML"))
				{					
					key = key.substring(0,key.length()-3);
				}
					
				String value = data_in.readUTF();				
				properties.put(key,value);			
			}
			data_in.close();
			loaded_properties = true;
		}
		catch(Exception ex)
		{
			//End of stream or missing file: treat the properties as loaded.
			loaded_properties = true;
			try { data_in.close(); } catch(Exception e) { }
		}
	}
	
	public String getProperty(String get_key, String def)
	{
		String ret = getProperty(get_key,true);
		
		// Null and empty values both give def.
		if(ret == null || ret.length() <= 0)
		{
			ret = def;
		}
		return ret;
	}
	
	public String getProperty(String get_key)
	{
		return getProperty(get_key,true);
	}
	
	public String getProperty(String original_key,boolean localized)
	{
		String get_key = original_key;
		
		String ret;
	
		// The table is created on first use and filled before the lookup repeats, so
		// loadProperties always gets a non-null table through this path.
		if(properties == null)
		{	
			properties = new Hashtable();
			loadProperties(localized);
			ret = getProperty(original_key,localized);
		}
		else
		{
			ret = (String)properties.get(get_key);
			if(ret == null)
			{
				if(loaded_properties)
				{
					// A missing "G_" key falls back to the matching "M_" key, e.g. "G_YES" to
					// "M_YES". Any other missing key returns null once properties are loaded.
					if(get_key.startsWith("G_"))
					{
						get_key = get_key.substring(2);
						get_key = "M_"+get_key;
						ret = getProperty(get_key,false);
					}
					else
						ret = null;					
				}					
				else
				{
						loadProperties(localized);
						ret = (String)properties.get(get_key);	
						if(ret == null)
						{
							if(get_key.startsWith("G_"))
							{
								get_key = get_key.substring(2);
								get_key = "M_"+get_key;		
								ret = getProperty(get_key,false);
							}
							else
							{
								// On this path a missing key is cached as "", so later lookups of
								// it return "" rather than null.
								properties.put(get_key,"");
								ret = "";
							}
						}
				}
			}
		}
		
		return ret;				
	}
	
	
	
	public MediaInterface getMediaInterface() 
	{
		// Only the Android case (1245184) runs in this build.
		MediaInterface mi;
		
		//Toolkit id fixed at build time
		switch(Constants.MEAT_Manufacturer)
		{
			case 65536:
			case 131072:
			case 262144:
			case 327680:
			case 393216:
			case 786432:
			case 1179648:
			{
				MotoMIDP2MediaInterface moto =  new MotoMIDP2MediaInterface(this);	
				moto.setBufferSize(1);
				mi = moto;
				break;
			}
				
			case 196608:
				mi = new J2SEMediaInterface(this);	
				break;
				
			case 458752:
				{
					switch(Constants.MEAT_Device_Type)
					{
						case 458758:
						case 458759:
							mi =  new DefaultMIDP2MediaInterface(this);							
							break;
							
						default:
							mi =  new MotoMIDP2MediaInterface(this);
							break;							
					}
				}
				break;
				
			case 589824:
			case 655360:
			case 917504:
			{
				mi = new DefaultMIDP2MediaInterface(this);	
				break;
			}		
			
			case 720896:
			case 851968:
				{
					mi =  new SharpMIDP2MediaInterface(this);		
					break;
				}
				
			case 1245184:
				mi = new AndroidMediaInterface(this);
				break;
			
			default:
				System.out.println("*********************************************************************");	
				System.out.println("*********************************************************************");	
				System.out.println("** \t\t\tWARNING: Using Default Media Interface\t    \t\t**");	
				System.out.println("*********************************************************************");	
				System.out.println("*********************************************************************");	
				mi =  new MotoMIDP2MediaInterface(this);
		}
		
		
		return mi;
	}
	
	public int getDeviceType() 
	{
		return Constants.MEAT_Device_Type;
	}

	
	public int getDeviceManufacturer() 
	{
		return Constants.MEAT_Manufacturer;
	}

	
	public static void playSound(int sound, int times) 
	{
		media_interface.playSound(sound,times);
	}

	
	public void mediaEvent(int id, int position) 
	{
	}

	
	public int getSelectedGame()
	{
		return selected_game;
	}
	

	public boolean registerScore(int score)
	{		
		boolean result;
		
		if(current_scene instanceof GenericGame)
		{
			HighscoreAgent agent = (HighscoreAgent)highscore_agent;
			// In a game, the result is the agent's verdict on the running score; the stored best
			// changes only when score is higher.
			result = agent.isHighscore(this.selected_game, (((GenericGame)current_scene).getScore()),false);
			if(hiscores[selected_game] < score)
			{
				
				hiscores[selected_game] = score;				
				this.saveHiscores();
			}
			
		}
		else
		{
			// Outside a game, the result is true only for a strictly higher score.
			if(hiscores[selected_game] >= score)
				result = false;
			else
			{
				hiscores[selected_game] = score;				
				this.saveHiscores();
				result = true;
			}
		}			
			
		return result;		
	}
	
	public void loadHiscores()
	{			
		RecordStore record_store = null;
		hiscores = new int[N_GAMES];	
		
		
		try
		{			
			// Record layout, shared with saveHiscores: N_GAMES high score ints, a boolean for
			// audio, an int volume, then a short language id. Only the first enumerated record is
			// read.
			record_store = RecordStore.openRecordStore("save_game",false);
			RecordEnumeration e = record_store.enumerateRecords(null,null,false);
			
			int id = e.nextRecordId();
			
			byte[] bytes = record_store.getRecord(id);
				
			DataInputStream data_in = new DataInputStream(new ByteArrayInputStream(bytes));
			
			for(int n=0; n<N_GAMES; n++)
			{
				hiscores[n] = data_in.readInt();
			}			
			audio_active = data_in.readBoolean();
			AUDIO_VOLUME = data_in.readInt();			
			media_interface.setVolume(AUDIO_VOLUME);
			
			language_id = data_in.readShort();
			
			record_store.closeRecordStore();
			data_in.close();
			record_store = null;
			System.gc();
		}
		
		catch(Exception ex)
		{
			// If the store is missing or short, audio follows DEFAULT_SOUND_OFF. Scores read
			// before the failure are kept and the rest stay 0.
			if(DEFAULT_SOUND_OFF)
				audio_active = false;
			else
				audio_active = true;
		}
		
		if(record_store != null)
		{		
			try
			{
				record_store.closeRecordStore();
			}
			catch (Exception rex)
			{
				
			}
		}
	}

	
	/**
	 * Saves the sound flag, volume and language along with the scores, which is why the sound
	 * options call it. Returns false on any failure, after trying to close the store.
	 */
	public boolean saveHiscores()
	{
		RecordStore record_store = null;
		
		try
		{			
			record_store = RecordStore.openRecordStore("save_game",true);
			
			ByteArrayOutputStream bytes_out = new ByteArrayOutputStream();
			DataOutputStream data_out = new DataOutputStream(bytes_out);
			
			for(int n=0; n<N_GAMES; n++)
			{
				data_out.writeInt(hiscores[n]);				
			}
			
			data_out.writeBoolean(audio_active);
			data_out.writeInt(AUDIO_VOLUME);
			data_out.writeShort(language_id);				
			data_out.close();				
			byte[] bytes = bytes_out.toByteArray();

			RecordEnumeration e = record_store.enumerateRecords(null,null,false);

			
			// Every existing record is removed before the new one is added, so the store holds
			// exactly one record for loadHiscores.
			while(e.hasNextElement())
			{
				int id = e.nextRecordId();
				record_store.deleteRecord(id);
			}

			
			record_store.addRecord(bytes,0,bytes.length);
			
			bytes_out.close();
			record_store.closeRecordStore();		
			
			
		}
		catch(Exception ex)
		{
			if(record_store != null)
			{		
				try
				{
					record_store.closeRecordStore();
				}
				catch (Exception rex)
				{
					
				}
			}
			
			return false;
		}

		return true;
	}	

	public static final int scale(int i)
	{
		// Skips the FP round trip when FP_SCALE equals FP_ONE.
		return FP_SCALE == FP_ONE ? i : FP_toInt(FP_scale(FP_toFP(i)));
	}
	
	public static final int FP_scale(int fp_scale)
	{
		return FP_SCALE == FP_ONE ? fp_scale : FP_mul(fp_scale,FP_SCALE);
	}
			
	public void soundOn()
	{
		playSound(AUDIO_SELECT,1);
	}
	
	public void validateSavedGame(DataInputStream ios) throws Exception
	{
	
		
	}
	
	public static void showLoadingScreen(int component_id)
	{
	}

	public Sprite createTextMessage(Scene scene,String text, short id, int animation)
	{
		return createTextMessage(scene,text,id,animation,null);
	}
	
	
	public Sprite createTextMessage(Scene scene,String text, short id, int animation, int[] padding)
	{
		// The default wrap is 7/8 of the scene width, with the division done first: a width of 240
		// gives 210.
		return createTextMessage(scene,text,id,animation,padding,scene.getBounds()[2]/8*7);
	}
	
	public Sprite createTextMessage(Scene scene,String text, short id, int animation, int[] padding, int wrap)
	{
		Scene frame = new Scene();
				
		ParagraphFormat format_text = new ParagraphFormat(-1,3,26,wrap);
		
		DrawableGraphicalText dtext;
		if(padding==null)
		{
			dtext = new DrawableGraphicalText(font_text,format_text, text,
					new int[]{LAYOUT_MESSAGE_PADDING,LAYOUT_MESSAGE_PADDING,LAYOUT_MESSAGE_PADDING,LAYOUT_MESSAGE_PADDING});
		}
		else
		{
			dtext = new DrawableGraphicalText(font_text,format_text, text,
					padding);
		}
			dtext.setColor(pad_color);
					
			frame.addSprite(new Sprite(new Actor(dtext)));		
			
			frame.loc[0] = scene.getBounds()[2]/2;
			frame.loc[1] = scene.getBounds()[3]/2;
			// Centred on the scene, but never closer than half a grid to its top.
			if(frame.getTop() < GRID_SIZE/2)
				frame.setTop(GRID_SIZE/2);
			int bounds[] = dtext.getBounds();
			
			DrawableRect drect;
			
			drect = new DrawableRect(bounds[0], bounds[1], bounds[2], bounds[3]);
			drect.setFill(false);
			drect.setColor(text_color);		
			frame.addSprite(new Sprite(new Actor(drect)));
			
			
			
			drect = new DrawableRect(bounds[0]-1, bounds[1]-1, bounds[2]+2,bounds[3]+2);
			drect.setFill(false);
			drect.setColor(BLACK);				
			frame.addSprite(new Sprite(new Actor(drect)));
			
			if(animation > 0)			
				frame.decay((short)animation);
			frame.setID(id);
			// The frame reports to the scene only when the scene is a SpriteObserver.
			if(scene instanceof SpriteObserver)				
				frame.observer = (SpriteObserver)scene;


			scene.addSprite(frame);
			return frame;
	}
	
	public void initGraphicalFont()	
	{	
		try {			
			
			String gfont = Constants.Graphical_Font_File;
			
			if(gfont.equals(""))
			{
				switch(GRID_SIZE)
				{
					case(8):
						gfont = "/04b038px.gfnt";
						break;
					case(12):
						gfont = "/TeachersPetBold8px.gfnt";
						break;	
					case(18):
						gfont = "/MaxxiBold20px.gfnt";
						break;				
					case(36):
						gfont = "/MaxxiBold40px.gfnt";
						break;
					default:
						gfont = "/TeachersPetBold16px.gfnt";
				}						
			}
			
			// A failed load leaves font_text null, and getDefaultGraphicalFont tries again on its
			// next call.
			font_text = new GraphicalFont(gfont);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}						
	}


	private void initParagraphFormat()
	{
		// Wraps at 4/5 of the screen width: 240 gives 192.
		format_text = new ParagraphFormat(-1,3,26, width/5*4);
	}
	
	public GraphicalFont getDefaultGraphicalFont()
	{
		if(font_text == null)
			this.initGraphicalFont();
		return font_text;
	}
	
	public ParagraphFormat getDefaultParagraphFormat()
	{
		if(format_text == null)
			this.initParagraphFormat();
		return format_text;
	}

	public void setDefaultGraphicalFont(GraphicalFont font)
	{
		font_text = font;

	}

	public void setDefaultParagraphFormat(ParagraphFormat format)
	{
		format_text = format;

	}

	
	public int[] getInstructionsTextColor()
	{
		return i_text_color;
	}
	
	public int[] getInstructionsBgColor()
	{
		return i_bg_color;
	}
	
	
	public int[] getTextColor()
	{
		return text_color;
	}
	
	
	public int[] getPadColor()
	{
		return pad_color;
	}
	
	
	public int[] getBorderColor()
	{
		return border_color;
	}
	
	public void eraseGame() 
	{
		RecordStore record_store = null;
		try 
		{
			record_store = RecordStore.openRecordStore(this.getGameName(this.getSelectedGame()),true);
			byte[] b = new byte[1];
			// Overwrites record 1 with a single zero byte. Errors are ignored, including a missing
			// record 1.
			record_store.setRecord(1, b, 0, 1);						
		} 
		catch (Exception ex) 
		{
		}
		finally
		{
			if(record_store != null)
				record_store.closeRecordStore();
		}
	}
	
	public void saveGame(byte[] bytes) throws Exception
	{
		saveGame(this.getGameName(this.getSelectedGame()),bytes);
	}
	
	public static void saveGame(String saved_game_name, byte[] bytes)throws Exception
	{
		RecordStore record_store = RecordStore.openRecordStore(saved_game_name,true);
		try 
		{
			// A saved game lives in record 1 of a store named after the game. On a fresh store
			// setRecord throws InvalidRecordIDException, and the first addRecord there gets id 1
			// under RMS numbering.
			record_store.setRecord(1, bytes, 0, bytes.length);
		}
		catch(InvalidRecordIDException e) 
		{
			record_store.addRecord(bytes, 0, bytes.length);
		}
		finally
		{
			record_store.closeRecordStore();
		}
	}
	
	public DataInputStream openRMSInput() throws Exception
	{
		return openRMSInput(this.getGameName(this.getSelectedGame()));
	}
	
	public static DataInputStream openRMSInput(String saved_game_name)throws Exception
	{
		// Throws when the store or record 1 is missing; addOptionsStatic relies on this to leave
		// out the continue option.
		RecordStore record_store = RecordStore.openRecordStore(saved_game_name,false);			
		byte[] bytes;
		try
		{
			bytes = record_store.getRecord(1);
		}
		finally
		{
			record_store.closeRecordStore();
		}
		return new DataInputStream(new ByteArrayInputStream(bytes));
	}
	
	public abstract boolean hasContinue(int game_id);
	public abstract GenericGame getGame(int game_id);
	public abstract String getGameName(int game_id);
	public abstract void flushMenuBackground();

}
