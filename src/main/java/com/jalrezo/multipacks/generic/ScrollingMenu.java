/*
 * Drives a menu that shows one button at a time inside a selection scene: a move slides that scene
 * off one edge of the parent's area, wraps it to the opposite edge, and brings it back to the
 * centre carrying the next button. Key presses, and pointer presses on the selection or on four
 * hidden hotspot rectangles around it, start a horizontal or vertical Bounce motion. update
 * accelerates the motion each frame, motionEvent swaps the button at the wrap and finishes the
 * move at the stop, and timerEvent ends a shake. The parent supplies the bounds and each button,
 * and is told about selects and settled buttons. The mode field gates input: keyDown acts only in
 * MODE_SELECT.
 */
package com.jalrezo.multipacks.generic;

import com.zenvevo.meat.Actor;
import com.zenvevo.meat.DrawableRect;
import com.zenvevo.meat.Movie;
import com.zenvevo.meat.Scene;
import com.zenvevo.meat.Sprite;
import com.zenvevo.meat.SpriteObserver;
import com.zenvevo.meat.motion.Bounce;
import com.zenvevo.meat.motion.Motion;

import javax.microedition.lcdui.Canvas;

/**
 * Registers itself as observer of the selection scene and of each hotspot, so their motion, timer
 * and pointer callbacks all arrive in the methods below.
 */
public class ScrollingMenu extends Scene implements SpriteObserver
{
	// 3 modes of operation
	public static final byte	MODE_SWITCH	= 1;
	/**
	 * MODE_SELECT is the idle state in which keys are handled; the constructor, the STOP event,
	 * the shake timer and deactivate all return to it.
	 */
	public static final byte	MODE_SELECT	= 2;
	public static final byte	MODE_ACTIVATE	= 3;
	public static final byte	MODE_INVALID	= 3;
	
	// arrow flashing and spacing
	public static byte 	FLASH_FREQ	= 6;
	/**
	 * Pixel gap between the selection's left/right edges and the horizontal arrows, read by
	 * relocateArrows.
	 */
	private int h_space = MenuMovie.GRID_SIZE;
	private int v_space = MenuMovie.GRID_SIZE;
	
	// hotspot ids
	public static final short	ID_HOTSPOT_LEFT		= 12032;
	public static final short	ID_HOTSPOT_RIGHT	= 12033;
	public static final short	ID_HOTSPOT_UP		= 12034;
	public static final short	ID_HOTSPOT_DOWN		= 12035;
	public static final short	ID_HOTSPOT_BUTTON	= 12031;
	
	/**
	 * Timer id passed to setTimedEvent by shake and matched again in timerEvent.
	 */
	public static final byte	EVENT_SHAKE		= 1;
	
	public static final short 	SHAKE_DELAY	= 24; // frames until a shake ends
	
	// fixed-point values used in scrolling
	public static int	FP_GRID_SIZE, FP_START_VEL, FP_ACCELERATE;
	/**
	 * Signed per-frame velocity change applied in update; its sign follows the direction chosen in
	 * keyDown and flips at every wrap, so a move speeds up and then slows down.
	 */
	private int fp_acceleration;
	
	// general properties
	private int				n_columns, n_rows;				// number of buttons being switched between
	private int 				id;								// unique MENU id
	/**
	 * Current grid position of the shown button, kept within 0..n-1 by the wrap-around in
	 * motionEvent.
	 */
	private int				column, row;
	private int				width, height;					// menu dimensions
	private Sprite			button;							// currently selected button
	private int				centre_x, centre_y;			// centre of menu as specified by parent in constructor
	private int				mode;							// current mode
	private ScrollingMenuParent	parent;
	private Scene			hotspots;	// selection click-backs
	
	// selection
	private Scene	selection;
	private Motion	selection_h_motion;
	private Motion	selection_v_motion;
	
	// arrows
	private Scene	arrows;			// arrows showing up/down/left/right navigation capabilities 
	private Sprite	left_arrow;
	private Sprite	right_arrow;
	private Sprite	up_arrow;
	private Sprite	down_arrow;

	
	public ScrollingMenu(int id, ScrollingMenuParent parent, int columns, int rows, int column, int row, int centre_x, int centre_y)
	{
		// calculate fixed point integer values
		ScrollingMenu.FP_GRID_SIZE = Movie.FP_toFP(MenuMovie.GRID_SIZE);
		// The statics are rewritten by every construction and shared by all menus. The start
		// velocity is the grid size divided by one and a half, and the acceleration is a quarter
		// of the grid: a grid of 12 gives 8 and 3, in fixed point.
		ScrollingMenu.FP_START_VEL = Movie.FP_div(ScrollingMenu.FP_GRID_SIZE, Movie.FP_ONE + Movie.FP_HALF);
		ScrollingMenu.FP_ACCELERATE = Movie.FP_div(ScrollingMenu.FP_GRID_SIZE, Movie.FP_toFP(4));
		
		// store properties
		this.n_columns = columns;
		this.n_rows = rows;
		this.id = id;
		this.column = column;
		this.row = row;
		this.parent = parent;
		// Indices 2 and 3 of the parent's bounds serve as width and height, and setHLimits and
		// setVLimits use them to place the wrap limits.
		this.width = parent.getBounds()[2];
		this.height = parent.getBounds()[3];
		// The parent chooses the sprite for the starting cell; it becomes the only child of the
		// selection scene.
		this.button = parent.setSelection(id, column, row);	// get initial button from parent
		this.centre_x = centre_x;
		this.centre_y = centre_y;
		this.mode = ScrollingMenu.MODE_SELECT;
		
		
		// setup selection that will be animated
		this.selection = new Scene();
		this.selection.loc[0] = centre_x;
		this.selection.loc[1] = centre_y;
		this.selection.observer = this;
		this.selection.addSprite(this.button);
		// Bounds are recalculated after the button is added, because relocateArrows and
		// initHotspots read the selection's edges.
		this.selection.calculateDefaultBounds();
		parent.addSprite(this.selection);
		// Both motions start with zero velocity, WRAP as the limit action and no bounce. Nothing
		// moves until keyDown sets a velocity, and the first limit reached wraps instead of
		// stopping.
		this.selection_h_motion = new Bounce(this.selection, Motion.HORIZONTAL);
		this.selection_h_motion.setProperty(Motion.LIMIT_ACTION, Motion.WRAP);
		this.selection_h_motion.setProperty(Motion.BOUNCE, 0);
		this.selection_h_motion.setProperty(Motion.VELOCITY_PIXELS, 0);
		this.selection.setHMotion(this.selection_h_motion);
		this.selection_v_motion = new Bounce(this.selection, Motion.VERTICAL);
		this.selection_v_motion.setProperty(Motion.LIMIT_ACTION, Motion.WRAP);
		this.selection_v_motion.setProperty(Motion.BOUNCE, 0);
		this.selection_v_motion.setProperty(Motion.VELOCITY_PIXELS, 0);
		this.selection.setVMotion(this.selection_v_motion);
		this.setHLimits(true);
		this.setVLimits(true);
		
		// create arrows
		this.arrows = new Scene();
		// An arrow pair exists only for an axis with more than one entry; otherwise those fields
		// stay null, and every later access to them checks n_columns or n_rows first.
		if(this.n_columns > 1)
		{
			this.left_arrow = new Sprite(((MenuMovie)Movie.movie).arrow_actors[1]);
			this.left_arrow.loc[1] = centre_y;
			this.arrows.addSprite(this.left_arrow);
			this.right_arrow = new Sprite(((MenuMovie)Movie.movie).arrow_actors[3]);
			this.right_arrow.loc[1] = centre_y;
			this.arrows.addSprite(this.right_arrow);
		}
		if(this.n_rows > 1)
		{
			this.up_arrow = new Sprite(((MenuMovie)Movie.movie).arrow_actors[0]);
			this.up_arrow.loc[0] = centre_x;
			this.arrows.addSprite(this.up_arrow);
			this.down_arrow = new Sprite(((MenuMovie)Movie.movie).arrow_actors[2]);
			this.down_arrow.loc[0] = centre_x;
			this.arrows.addSprite(this.down_arrow);
		}
		this.relocateArrows();
		this.parent.addSprite(this.arrows);
		this.arrows.flash(ScrollingMenu.FLASH_FREQ);
		
		this.initHotspots();
	}
	
	
	private final void initHotspots()
	{
		// Kills the previous set so that rebuilding from setCentreX or setCentreY does not leave
		// old rectangles behind.
		if(this.hotspots != null)
			this.hotspots.kill();
		
		// clickable areas to the left, right, above and below the selection
		this.hotspots = new Scene();
		// The left rectangle runs from x 0 to the selection's left edge, at the selection's
		// height. The right one runs on to Movie.width, and the up and down ones span the
		// selection's width toward the top edge and toward Movie.height.
		DrawableRect rect = new DrawableRect(0, this.selection.getTop(), this.selection.getLeft(), this.selection.getBottom() - this.selection.getTop());
		Sprite hotspot = new Sprite(new Actor(rect));
		hotspot.observer = this;
		hotspot.setID(ScrollingMenu.ID_HOTSPOT_LEFT);
		this.hotspots.addSprite(hotspot);
		rect = new DrawableRect(this.selection.getRight(), this.selection.getTop(), Movie.width - this.selection.getRight(), this.selection.getBottom() - this.selection.getTop());
		hotspot = new Sprite(new Actor(rect));
		hotspot.observer = this;
		hotspot.setID(ScrollingMenu.ID_HOTSPOT_RIGHT);
		this.hotspots.addSprite(hotspot);
		rect = new DrawableRect(this.selection.getLeft(), 0, this.selection.getRight() - this.selection.getLeft(), this.selection.getTop());
		hotspot = new Sprite(new Actor(rect));
		hotspot.observer = this;
		hotspot.setID(ScrollingMenu.ID_HOTSPOT_UP);
		this.hotspots.addSprite(hotspot);
		rect = new DrawableRect(this.selection.getLeft(), this.selection.getBottom(), this.selection.getRight() - this.selection.getLeft(), Movie.height - this.selection.getBottom());
		hotspot = new Sprite(new Actor(rect));
		hotspot.observer = this;
		hotspot.setID(ScrollingMenu.ID_HOTSPOT_DOWN);
		this.hotspots.addSprite(hotspot);
		
		this.parent.addSprite(this.hotspots);
		// The hotspots are hidden once added; a press on them reaches pointerEvent, which tells
		// them apart by ID.
		this.hotspots.hide();
	}
	
	
	public Scene getSelection()
	{
		return this.selection;
	}
	
	
	public Sprite getButton()
	{
		return this.button;
	}
	
	
	public void setChannel(int channel)
	{
		this.selection.channel = channel;
		// The parent is re-sorted after the channel change so the new draw order applies.
		this.parent.zSort();
	}
	
	
	public void setHArrowMargin(int margin)
	{
		this.h_space = margin;
		this.relocateArrows();
	}
	
	
	public void setHArrowLocation(int loc)
	{
		if(this.n_columns > 1)
		{
			this.left_arrow.loc[1] = loc;
			this.right_arrow.loc[1] = loc;
		}
	}
	
	
	public void setVArrowMargin(int margin)
	{
		// The vertical margin is stored only when there are up/down arrows to place.
		if(this.n_rows > 1)
		{
			this.v_space = margin;
			this.relocateArrows();
		}
	}
	
	
	public void setVArrowLocation(int loc)
	{
		if(this.n_rows > 1)
		{
			this.up_arrow.loc[0] = loc;
			this.down_arrow.loc[0] = loc;
		}
	}
	
	
	private void relocateArrows()
	{
		// locate arrows just outside the area covered by the selection
		if(this.n_columns > 1)
		{
			// Example: with the selection's left edge at 100 and h_space 12, the left arrow's
			// right edge lands at 88.
			this.left_arrow.setRight(this.selection.getLeft() - this.h_space);
			this.right_arrow.setLeft(this.selection.getRight() + this.h_space);
		}
		if(this.n_rows > 1)
		{
			this.up_arrow.setBottom(this.selection.getTop() - this.v_space);
			this.down_arrow.setTop(this.selection.getBottom() + this.v_space);
		}
	}
	
	
	@Override
	public void keyDown(int key)
	{
		int action = Movie.movie.getGameAction(key);
		// Only MODE_SELECT has a case, so keys pressed during a move or after activation are
		// ignored.
		switch(this.mode)
		{
			case MODE_SELECT:
				// Defaults to a positive force and acceleration (down or right); the up and left
				// cases negate them.
				int force = ScrollingMenu.FP_START_VEL;
				this.fp_acceleration = ScrollingMenu.FP_ACCELERATE;
				switch(action)
				{
					// up
					case Canvas.UP:
					case Canvas.KEY_NUM2:
						// With several rows, up negates force and acceleration and then falls
						// through into the down case, which starts the vertical move. With a
						// single row, neither case does anything.
						if(this.n_rows > 1)
						{
							force = 0 - ScrollingMenu.FP_START_VEL;
							this.fp_acceleration = 0 - ScrollingMenu.FP_ACCELERATE;
						}
					// down
					case Canvas.DOWN:
					case Canvas.KEY_NUM8:
						if(this.n_rows > 1)
						{
							// Limits are reset from the current button before the move starts;
							// MODE_SWITCH lets update accelerate the motion.
							this.setVLimits(true);
							this.selection_v_motion.setProperty(Motion.VELOCITY, force);
							this.mode = ScrollingMenu.MODE_SWITCH;
						}
						break;
					// left
					case Canvas.LEFT:
					case Canvas.KEY_NUM4:
						// Left falls through into right in the same way as up into down, and
						// starts the horizontal move.
						if(this.n_columns > 1)
						{
							force = 0 - ScrollingMenu.FP_START_VEL;
							this.fp_acceleration = 0 - ScrollingMenu.FP_ACCELERATE;
						}
					// right
					case Canvas.RIGHT:
					case Canvas.KEY_NUM6:
						if(this.n_columns > 1)
						{
							this.setHLimits(true);
							this.selection_h_motion.setProperty(Motion.VELOCITY, force);
							this.mode = ScrollingMenu.MODE_SWITCH;
						}
						break;
					// fire
					case Canvas.FIRE:
					case Canvas.KEY_NUM5:
						// try to select item
						if(this.parent.select(this.id, this.selection, this.column, this.row))
							this.mode = ScrollingMenu.MODE_ACTIVATE;
						else // probably locked
						{
							// shake
							this.shake();
							this.mode = ScrollingMenu.MODE_ACTIVATE;
						}
						break;
				}
				// hide arrows if movement is underway
				if(this.mode == ScrollingMenu.MODE_SWITCH || this.mode == ScrollingMenu.MODE_ACTIVATE || this.mode == ScrollingMenu.MODE_INVALID)
				{
					// The arrows stay hidden until the STOP event, the shake timer or deactivate
					// shows or flashes them again.
					this.arrows.hide();
				}
				break;
		}
	}
	
	
	public void activate()
	{
		// Activation happens only from the idle state, so a move in progress is not interrupted.
		if(this.mode == ScrollingMenu.MODE_SELECT)
		{
			this.mode = ScrollingMenu.MODE_ACTIVATE;
			this.arrows.hide();
		}
	}
	
	
	public void deactivate()
	{
		// Restores the observer and the arrow flashing only when leaving MODE_ACTIVATE.
		if(this.mode == ScrollingMenu.MODE_ACTIVATE)
		{
			this.mode = ScrollingMenu.MODE_SELECT;
			this.arrows.flash(ScrollingMenu.FLASH_FREQ);
			this.selection.observer = this;
		}
	}
	
	
	private void shake()
	{
		// set small high-frequancy back and forth movenent settings for selection motion
		this.selection_h_motion.setProperty(Motion.VELOCITY_PIXELS, MenuMovie.GRID_SIZE / 3);
		// Example: a grid of 12 gives 4 pixels per frame, between 2 pixels either side of the
		// current x. The timed event then ends the shake after SHAKE_DELAY frames.
		this.selection_h_motion.setProperty(Motion.LOWER_LIMIT, this.selection.loc[0] - MenuMovie.GRID_SIZE / 6);
		this.selection_h_motion.setProperty(Motion.UPPER_LIMIT, this.selection.loc[0] + MenuMovie.GRID_SIZE / 6);
		this.selection_h_motion.setProperty(Motion.BOUNCE, 127);
		// set a timer to end the shake
		this.selection.setTimedEvent(ScrollingMenu.SHAKE_DELAY, ScrollingMenu.EVENT_SHAKE);
	}
	
	
	/**
	 * With override, both limits are recomputed from the current button. Without it, a limit
	 * already equal to centre_y (the stop point set at a wrap) is kept, and only the other is
	 * refitted.
	 */
	private void setVLimits(boolean override)
	{
		// if selection is outside vertical limit, set new limit
		if(override || this.selection_v_motion.getProperty(Motion.LOWER_LIMIT) != this.centre_y)
			this.selection_v_motion.setProperty(Motion.LOWER_LIMIT, this.button.getTop());
		if(override || this.selection_v_motion.getProperty(Motion.UPPER_LIMIT) != this.centre_y)
			this.selection_v_motion.setProperty(Motion.UPPER_LIMIT, this.height + this.button.getBottom());
	}
	
	
	/**
	 * Example: button bounds with x -20 and width 40 and a menu width of 240 give limits -20 and
	 * 260. A limit that already equals centre_x is left alone unless override is set.
	 */
	private void setHLimits(boolean override)
	{
		// if selection is outside or horizontal limit, set new limit
		if(override || this.selection_h_motion.getProperty(Motion.LOWER_LIMIT) != this.centre_x)
			this.selection_h_motion.setProperty(Motion.LOWER_LIMIT, 0 - (this.button.getBounds()[0] + this.button.getBounds()[2]));
		if(override || this.selection_h_motion.getProperty(Motion.UPPER_LIMIT) != this.centre_x)
			this.selection_h_motion.setProperty(Motion.UPPER_LIMIT, this.width - this.button.getBounds()[0]);
	}
	
	
	/* Sprite event methods */
	@Override
	public void spriteDied(Sprite sprite) {}
	
	
	@Override
	public void spriteChangedActor(Sprite sprite, Actor last_actor) {}
	
	
	@Override
	public void addToWorld(Sprite sprite, Object world) {}
	
	
	@Override
	public boolean update(Sprite sprite)
	{
		// Hotspot sprites also report here, but only the selection's frames are used.
		if(sprite == this.selection)
		{
			if(this.mode == ScrollingMenu.MODE_SWITCH)
			{
				int h_velocity_fp = this.selection_h_motion.getProperty(Motion.VELOCITY);
				int v_velocity_fp = this.selection_v_motion.getProperty(Motion.VELOCITY);
				
				// increase current buttons velocity
				if(h_velocity_fp != 0)
				{
					// Adds the acceleration unless the result would fall strictly between minus
					// and plus FP_START_VEL. With start 8 and acceleration 3, the speed goes 8,
					// 11, 14; after a wrap negates the acceleration, it goes 11, 8, and then stays
					// at 8 because 5 would be too slow.
					if(this.fp_acceleration + h_velocity_fp < ScrollingMenu.FP_START_VEL && this.fp_acceleration + h_velocity_fp > 0 - ScrollingMenu.FP_START_VEL)
						return true;
					this.selection_h_motion.setProperty(Motion.VELOCITY, this.fp_acceleration + h_velocity_fp);
				}
				else if(v_velocity_fp != 0)
				{
					if(this.fp_acceleration + v_velocity_fp < ScrollingMenu.FP_START_VEL && this.fp_acceleration + v_velocity_fp > 0 - ScrollingMenu.FP_START_VEL)
						return true;
					this.selection_v_motion.setProperty(Motion.VELOCITY, this.fp_acceleration + v_velocity_fp);
				}
			}
		}
		return true;
	}
	
	
	@Override
	public boolean doCollisionDetection(Sprite sprite)
	{
		return true;
	}
	
	
	@Override
	public boolean motionEvent(Sprite sprite, int type, int event_id)
	{
		switch(event_id)
		{
			// selection reached a limit
			case Motion.WRAP:
				// Negated so that after reappearing on the far side, the selection slows as it
				// heads for the centre.
				this.fp_acceleration = 0 - this.fp_acceleration;
				switch(type)
				{
					case Motion.HORIZONTAL:
						// A negative pixel velocity means a leftward move. The selection reappears
						// on the right and travels left, so a lower limit at centre_x stops it
						// there. Leftward moves advance the column, wrapping from n_columns-1 to
						// 0; rightward moves go back one column.
						if(this.selection_h_motion.getProperty(Motion.VELOCITY_PIXELS) < 0)
						{
							this.selection_h_motion.setProperty(Motion.LOWER_LIMIT, this.centre_x);
							this.column++;
							if(this.column == this.n_columns)
								this.column = 0;
						}
						else
						{
							this.selection_h_motion.setProperty(Motion.UPPER_LIMIT, this.centre_x);
							this.column--;
							if(this.column < 0)
								this.column = this.n_columns - 1;
						}
						// STOP makes the next limit, the centre, raise a STOP event instead of
						// wrapping again.
						this.selection_h_motion.setProperty(Motion.LIMIT_ACTION, Motion.STOP);
						break;
					case Motion.VERTICAL:
						if(this.selection_v_motion.getProperty(Motion.VELOCITY_PIXELS) < 0)
						{
							this.selection_v_motion.setProperty(Motion.LOWER_LIMIT, this.centre_y);
							this.row++;
							if(this.row == this.n_rows)
								this.row = 0;
						}
						else
						{
							this.selection_v_motion.setProperty(Motion.UPPER_LIMIT, this.centre_y);
							this.row--;
							if(this.row < 0)
								this.row = this.n_rows - 1;
						}
						this.selection_v_motion.setProperty(Motion.LIMIT_ACTION, Motion.STOP);
						break;
				}
				// update selection
				this.selection.hide();
				MenuMovie.movie.redraw();
				this.selection.show();
				
				// change selection
				this.button.kill();
				this.button = this.parent.setSelection(this.id, this.column, this.row);
				this.setHLimits(false);
				this.setVLimits(false);
				// The selection is cleared so it holds only the new button, and its bounds are
				// recomputed for the arrows and hotspots.
				this.selection.clear();
				this.selection.addSprite(this.button);
				this.selection.calculateDefaultBounds();
				
				break;
			
			// selection came to rest
			case Motion.STOP:
				// The move ends here: velocities are zeroed, WRAP is restored, and the limits are
				// refitted with override.
				this.mode = ScrollingMenu.MODE_SELECT;
				this.selection_h_motion.setProperty(Motion.VELOCITY_PIXELS, 0);
				this.selection_h_motion.setProperty(Motion.LIMIT_ACTION, Motion.WRAP);
				this.selection_v_motion.setProperty(Motion.VELOCITY_PIXELS, 0);
				this.selection_v_motion.setProperty(Motion.LIMIT_ACTION, Motion.WRAP);
				this.setHLimits(true);
				this.setVLimits(true);
				// Snapping exactly to the centre removes any overshoot from the last frame's step.
				this.selection.loc[0] = this.centre_x;
				this.selection.loc[1] = this.centre_y;
				this.arrows.show();
				this.arrows.flash(ScrollingMenu.FLASH_FREQ);
				this.relocateArrows();
				
				// The parent is told only after the button is at rest in the centre.
				this.parent.buttonInPosition(this.id, this.button, this.column, this.row);
				break;
		}
		return true;
	}
	
	
	@Override
	public void timerEvent(Sprite sprite, int id)
	{
		switch(id)
		{
			// The shake ends by restoring the centred position, the full limits and a zero,
			// non-bouncing horizontal motion before returning to MODE_SELECT.
			case EVENT_SHAKE:
				// set selection back to it's original state
				this.selection.loc[0] = this.centre_x;
				this.selection.loc[1] = this.centre_y;
				this.setHLimits(true);
				this.setVLimits(true);
				this.selection_h_motion.setProperty(Motion.BOUNCE, 0);
				this.selection_h_motion.setProperty(Motion.VELOCITY_PIXELS, 0);
				this.arrows.show();
				this.arrows.flash(ScrollingMenu.FLASH_FREQ);
				this.relocateArrows();
				this.mode = ScrollingMenu.MODE_SELECT;
				break;
			
			// This timer id comes from MenuMovie and ends activation through deactivate.
			case MenuMovie.ID_OPTIONS_DEACTIVATE:
				this.deactivate();
				break;
		}
	}
	
	
	@Override
	public boolean pointerEvent(Sprite sprite, int type, int x, int y)
	{
		if(type == Movie.POINTER_PRESS)
		{
			// A press on the selection acts as fire, and a press on a hotspot acts as its
			// direction. Other sprites and other pointer types return false.
			if(sprite == this.selection)
			{
				this.keyDown(Canvas.FIRE);
				return true;
			}
			else
			{
				switch(sprite.getID())
				{
					case ID_HOTSPOT_LEFT:
						this.keyDown(Canvas.LEFT);
						return true;
					case ID_HOTSPOT_RIGHT:
						this.keyDown(Canvas.RIGHT);
						return true;
					case ID_HOTSPOT_UP:
						this.keyDown(Canvas.UP);
						return true;
					case ID_HOTSPOT_DOWN:
						this.keyDown(Canvas.DOWN);
						return true;
				}
			}
		}
		return false;
	}
	
	
	public int getMode()
	{
		return this.mode;
	}
	
	
	@Override
	public void kill()
	{
		// The hotspots are checked for null; the selection and arrows are always created by the
		// constructor.
		if(this.hotspots != null)
			this.hotspots.kill();
		this.selection.kill();
		this.arrows.kill();
	}
	
	
	public void setCentreX(int x)
	{
		this.centre_x = x;
		this.selection.loc[0] = this.centre_x;
		if(this.n_rows > 1)
		{
			this.up_arrow.loc[0] = this.centre_x;
			this.down_arrow.loc[0] = this.centre_x;
		}
		// The hotspots are laid out from the selection's edges, so they are rebuilt after the
		// centre moves.
		this.initHotspots();
	}
	
	
	public void setCentreY(int y)
	{
		this.centre_y = y;
		this.selection.loc[1] = this.centre_y;
		if(this.n_columns > 1)
		{
			this.left_arrow.loc[1] = this.centre_y;
			this.right_arrow.loc[1] = this.centre_y;
		}
		this.initHotspots();
	}
}
