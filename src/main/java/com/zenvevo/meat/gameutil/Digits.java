package com.zenvevo.meat.gameutil;

import com.zenvevo.meat.Actor;
import com.zenvevo.meat.Movie;
import com.zenvevo.meat.Sprite;

import javax.microedition.lcdui.Graphics;

/**
 * <p> Digits: A Sprite object that can take the form of a set number of 
 * linked Actor digits and will display a <code>Sprite</code> in the correct 
 * frames of its <code>Actor</code> when a display command is issued. It can 
 * wrap around, adjust alignment and spacing.</p>
 */
public class Digits extends Sprite
{
/**
 * Long counting mode. Number stops when max is reached e.g. 9999.
 */
	public static final int LONG              = 0;
/**
 * Short counting mode. Number stops when max is reached.
 */
	public static final int SHORT             = 1;
/**
 * Wrap counting mode. Number wraps around if it exceeds max e.g. 9998, 9999, 
 * 0 (for maximum 4 digits).
 */
	public static final int WRAP              = 2;
	
/**
 * Stop counting mode. Number stops counting when it reaches max.
 */
	public static final int STOP  = 3;
	
/**
 * Extended numbers for superscript. 1st.
 */
	public static final int ST  = 0;

/**
 * Extended numbers for superscript. 2nd.
 */
	public static final int ND  = 1;

/**
 * Extended numbers for superscript. 3rd.
 */
	public static final int RD  = 2;

/**
 * Extended numbers for superscript. Any other number.
 */
	public static final int TH  = 3;

// Counting mode: long, short, wrap
	private int countMode   = WRAP;	
	
// Displaymode: leading 0's (0) or without leading 0's (1)
	private int displayMode = 0;
	
// Alignment of digits
	private int alignment = 0;	
	
// Default digits actor
	private static Actor defaultDigits = null;
	
	private Actor actor_superscript;
	private Sprite sprite_superscript;
	
/**
 * Create a new "digits" object. Coordinates are initially 0,0 on construction.
 * @param maxDigits The maximum number of digits (i.e. displays up to 99 
 *	with a value of 2)
 * @param digits The digits actor reference
 */
	public Digits( int maxDigits, Actor digits )
	{
		this( 0, 0, maxDigits, digits );
	}
	
/**
 * Create a new "digits" object
 * @param x The starting x-coordinate
 * @param y The starting y-coordinate
 * @param maxDigits The maximum number of digits (i.e. displays up to 99 
 *	with a value of 2)
 * @param digits The digits actor reference
 */
	public Digits( int x, int y, int maxDigits, Actor digits )
	{
		super( x, y );
		setActor( digits );
		
		getActor().freeze();

		// With maxDigits 4 this gives max 10000, so numbers wrap or clamp at 9999.
		max = Movie.FP_int_pow( 10, maxDigits );
		numDigits = maxDigits;
		number = 0;

// Initialise
		getActor().calculateCollisionBounds();
		digitWidth = getActor().getBounds()[2];
		
		if( bounds == null )
		{
			bounds = new int[4];
		}

		bounds[2] = digitWidth * maxDigits;
		bounds[3] = getActor().getBounds()[3];

		setFlag( FLAG_ACTIVE, false );
	}

/**
 * Sets the number of digit columns the object should take up.
 */
	public void setCols( int cols )
	{
		numDigits = cols;
		max = Movie.FP_int_pow( 10, numDigits );
		
		// Called so that bounds is allocated if it was nulled.
		getBounds();
		bounds[2] = digitWidth * numDigits;
	}
	
/**
 * Resets display mode, count mode and alignment to their defaults.
 */
	public void initialise()
	{
		super.initialise();

		displayMode = 0;
		countMode   = WRAP;
		alignment   = 0;
	}

	public void setActor( Actor actor )
	{
		super.setActor( actor );

		actor.calculateCollisionBounds();
		digitWidth  = actor.getBounds()[2];

		getBounds();
		bounds[2] = digitWidth * numDigits;
		bounds[3] = actor.getBounds()[3];

		// Re-applies the current spacing to the new actor's digit width.
		setSpacing( spacing );
	}

/**
 * In one of three formats. LONG, SHORT, WRAP. Wrap is default. 
 */	
	public void setCountMode( int mode ){
		countMode = mode;
	}
	
/**
 * Display with leading 0's (default), or without them. 0 or 1.
 */
	public void setDisplayMode( int mode ){
		displayMode = mode;
		bounds = null;
	}

/**
 * Align to the left, right or centre of the x coordinate.
 * 0 = left (default), 1 = right, 2 = centre
 */
	public void setAlignment( int type ){
		alignment = type;
		bounds = null;
	}
	
	
	int spacing;
/**
 * Set the spacing in pixels between two digits.
 */
	public void setSpacing( int space )
	{
		bounds = null;
		spacing = space;
		
		// The width is rebuilt from the actor so spacing is never added twice.
		digitWidth = getActor().getBounds()[2];
		digitWidth += space;
		
		// Re-applying the superscript keeps its width counted in bounds[2].
		setSuperscript( actor_superscript );
	}
	
/**
 * Adds a superscript helper actor. Null is ignored.
 */
	public void setSuperscript( Actor actor )
	{
		if( actor != null )
		{
			actor_superscript = actor;
			sprite_superscript = new Sprite( actor_superscript );
			sprite_superscript.setTop( getTop() );
			
			getBounds();
			bounds[2] = ( digitWidth * numDigits ) + actor.getBounds()[2];
		}
	}
			
	int[] bounds;
	public int[] getBounds()
	{
		// A cached array only has its position refreshed. Anything that changes the width must
		// null bounds first.
		if( bounds != null )
		{
			switch( alignment )
			{
				case 1: bounds[0] = loc[0] - bounds[2]; break;
				case 2: bounds[0] = loc[0] - (bounds[2]/2); break;
				default: bounds[0] = loc[0] + getActor().getBounds()[0]; break;
			}

			bounds[1] = loc[1] + getActor().getBounds()[1];

			return bounds;
		}
		else
		{
			bounds = new int[4];
		}

		bounds[0] = loc[0] + getActor().getBounds()[0];
		bounds[1] = loc[1] + getActor().getBounds()[1];

		int digits = numDigits;

		// Without leading zeros, the width follows the actual digit count. A number of 0 still
		// takes one digit.
		if( displayMode == 1 )
		{
			digits = 1;
			int i = number;

			while( i >= 10 )
			{
				i = i / 10;
				digits++;
			}
		}
		
		// Each digit step includes the spacing, so one spacing is removed for the trailing gap.
		// For example, 3 digits of width 8 with spacing 2 give 3*10-2 = 28. A superscript adds
		// its own width.
		bounds[2] = ( digits * digitWidth ) - spacing;
		if( actor_superscript != null )
			bounds[2] += actor_superscript.getBounds()[2];
		bounds[3] = getActor().getBounds()[3];

		if( alignment == 2 )
			bounds[0] = loc[0] - (bounds[2]/2);
		else if( alignment == 1 )
			bounds[0] = loc[0] - bounds[2];

		return bounds;
	}
	
	int number;	
	int max;
	private int amount = 0;
	int numDigits;
	int digitWidth;
	
/**
 * Displays the appropriate values on the <code>Digits</code> to 
 * represent the given amount.
 */
	public void display( int amount )
	{
		// getDisplay returns this raw amount, not the wrapped or clamped number.
		this.amount = amount;

		if( countMode == WRAP )
		{
			// For example, with max 10000, 10003 shows as 3.
			number = amount % max;
		}
		else
		{
			number = amount;

			if( number >= max )
			{
				number = max-1;
			}
		}

		// Negative amounts show as 0. In WRAP mode, % keeps the sign of the amount, so this also
		// catches negative results there.
		if( number < 0 )
			number = 0;
		
// Want new bounds to be calculated
		bounds = null;
	}
	
	public int getDisplay()
	{
		return amount;
	}
	
	/**
	 * Draws integers to the screen
	 * @param screenX x-coordinate
	 * @param screenY y-coordinate
	 * @param graph Graphics object
	 */
	public boolean drawToScreen( int screenX, int screenY, Graphics graph )
	{
		// Digits are read from the most significant down. With max 10000, tempNum starts at 1000.
		int tempNum = max / 10;
		int remainder = number;
		
		int digit = 0;
		Actor image = getActor();

		if( alignment == 2 )
		{
			screenX -= getBounds()[2]/2;

			if( actor_superscript == null )
			screenX += getActor().getBounds()[2]/2;
		}
		else if( alignment == 1 )
		{
			screenX -= getBounds()[2];

			if( actor_superscript == null )
				screenX += getActor().getBounds()[2]/2;
		}

		while( tempNum >= 1 )
		{	
			// For example, with number 407 and tempNum 100, digit is 4 and remainder becomes 7.
			digit = remainder / tempNum;
			remainder -= digit * tempNum;

			// Leading zeros are skipped unless display mode 0 is set
			if( ( displayMode == 0 ) || ( tempNum == 1 ) || ( number >= tempNum * 10 ) || ( digit > 0 ) )
			{
				image.setFrame( digit );
				image.draw( graph, screenX, screenY );
				screenX += digitWidth;
			}

			tempNum /= 10;
		}

		if( actor_superscript != null )
		{
			sprite_superscript.setTop( getTop() );

			// After the loop, digit holds the units digit, which picks the suffix frame, except
			// that a tens digit of 1 (11, 12, 13) always takes TH.
			switch( ( number / 10 ) % 10 == 1 ? 0 : digit )
			{
				case 1:
					actor_superscript.setFrame( ST ); break;

				case 2:
					actor_superscript.setFrame( ND ); break;

				case 3:
					actor_superscript.setFrame( RD ); break;

				default:
					actor_superscript.setFrame( TH ); break;
			}

			// The superscript is raised by half the height difference between digit and suffix.
			actor_superscript.draw( graph, screenX, ( screenY - ( image.getBounds()[3] - actor_superscript.getBounds()[3] )/2 ));
		}

		return true;
	}
}
