/*
 * Keeps four parallel Vectors indexed by option (labels, ids, images, sprites), plus selected and
 * first_visible, which layout uses for scrolling. Every change to geometry calls layout: margin,
 * spacing, background, the visible limit, the selection or a new option. A change to a button's
 * look calls render for that index. setBaselineShift and setAlignment only change what render uses
 * and do not render again, so they affect only buttons rendered after them. Keys come in through
 * keyDown and taps through TapObserver; both end in choose, which reports the selected id to the
 * movie.
 */
package com.jalrezo.multipacks.generic;

import android.graphics.PorterDuff;

import com.zenvevo.meat.Actor;
import com.zenvevo.meat.Drawable;
import com.zenvevo.meat.DrawableGraphicalText;
import com.zenvevo.meat.DrawableImage;
import com.zenvevo.meat.DrawableRect;
import com.zenvevo.meat.Movie;
import com.zenvevo.meat.Scene;
import com.zenvevo.meat.Sprite;
import com.zenvevo.meat.SpriteObserver;
import com.zenvevo.meat.gameutil.GraphicalFont;
import com.zenvevo.meat.gameutil.ParagraphFormat;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The options popup: a vertical stack of buttons, one per option in the order added, each with
 * its label drawn on it. Up and down move the selection, fire or a tap chooses an option, which
 * is reported as movie.timerEvent(menu, option id). With limitVisibleOptions only a window of
 * the options shows, and it scrolls to keep the selection in view.
 *
 * The menu is centred horizontally on loc[0]; its top row starts at y = 0 (plus the margin).
 * Each button is rendered, frame and label, into an offscreen image (from the static pool when
 * initOffscreenImages made one), and rendered again when it is selected, deselected or relabelled.
 */
public class StaticMenu extends Scene
{
	/** Offscreen images shared by the menus, one per option, button-sized. */
	private static Image[] offscreen_images;

	private final MenuMovie movie;
	private final Actor button;
	private final GraphicalFont font;
	private final ParagraphFormat format = new ParagraphFormat(-1, 0, 48, Integer.MAX_VALUE);
	private final int button_width;
	private final int button_height;

	private int margin;
	private int baseline_shift;
	private int button_spacing;
	private int alignment = 1;
	private int[] background_colour;

	private final Vector labels = new Vector();
	private final Vector ids = new Vector();
	private final Vector images = new Vector();
	private final Vector sprites = new Vector();
	private Sprite background;

	private int selected;
	private int first_visible;
	/**
	 * -1 means no limit; visibleCount treats any value of 0 or less the same way.
	 */
	private int max_visible = -1;

	/** Frames between two moves while up or down is held. */
	private static final int REPEAT_FRAMES = 5;
	/**
	 * Starting REPEAT_FRAMES in the past lets the first repeat move at once, even at frame 0.
	 */
	private int last_move_frame = -REPEAT_FRAMES;

	private final SpriteObserver tap_observer = new TapObserver();

	/**
	 * @param button two frames of the same size: 0 normal, 1 selected
	 * @param font the labels' font
	 */
	public StaticMenu(MenuMovie movie, Actor button, GraphicalFont font)
	{
		this.movie = movie;
		this.button = button;
		this.font = font;
		int[] b = button.getAnim()[0].getBounds();
		button_width = b[2];
		button_height = b[3];
	}

	/** Makes (or keeps, if big enough) the shared pool of n button-sized images. */
	public void initOffscreenImages(int n)
	{
		// The pool is kept only when it has at least n images of the current button size, which is
		// checked on image 0 alone. Otherwise a new pool replaces it, and because it is static,
		// every menu then uses the new pool.
		if (offscreen_images != null && offscreen_images.length >= n
				&& offscreen_images[0].getWidth() == button_width
				&& offscreen_images[0].getHeight() == button_height)
			return;
		offscreen_images = new Image[n];
		for (int i = 0; i < n; i++)
			offscreen_images[i] = Image.createImage(button_width, button_height);
	}

	/** Space in pixels between the buttons and the edge of the background. */
	public void setMargin(int margin)
	{
		this.margin = margin;
		layout();
	}

	/** Puts each label's baseline this many pixels below the button's centre. */
	public void setBaselineShift(int shift)
	{
		baseline_shift = shift;
	}

	/** Vertical gap in pixels between two buttons. */
	public void setButtonSpacing(int spacing)
	{
		button_spacing = spacing;
		layout();
	}

	/** Where a label sits in its button: 1 left, 2 centre, anything else right (margin kept). */
	public void setAlignment(int alignment)
	{
		this.alignment = alignment;
	}

	/** Not used: the window always scrolls to keep the selection in view. */
	public void setScrollmode(int mode)
	{
	}

	/** Colour {r,g,b} filled behind the whole menu, or null for none. */
	public void setBackgroundColour(int[] colour)
	{
		background_colour = colour;
		layout();
	}

	public void addOption(String label, Actor icon, int id)
	{
		Image image;
		int n = images.size();
		// Option n reuses pool image n when that image exists and matches the button size;
		// otherwise it gets an image of its own.
		if (offscreen_images != null && n < offscreen_images.length
				&& offscreen_images[n].getWidth() == button_width
				&& offscreen_images[n].getHeight() == button_height)
			image = offscreen_images[n];
		else
			image = Image.createImage(button_width, button_height);

		labels.addElement(label);
		ids.addElement(Integer.valueOf(id));
		images.addElement(image);

		Sprite sprite = new Sprite(new Actor(new DrawableImage(image)));
		sprite.observer = tap_observer;
		sprites.addElement(sprite);
		addSprite(sprite);

		// render needs the label and image already stored at index n, and layout positions the new
		// button and resizes the background.
		render(n);
		layout();
	}

	/** As addOption(label, icon, id); the two flags are accepted and not used. */
	public void addOption(String label, Actor icon, int id, boolean flag1, boolean flag2)
	{
		addOption(label, icon, id);
	}

	/** Gives the option with this id a new label. The icon is not used. */
	public void changeOptionByID(int id, Actor icon, String label)
	{
		// Every option with this id is relabelled, not only the first. layout is not run again
		// because the button size never changes.
		for (int i = 0; i < ids.size(); i++)
		{
			if (((Integer)ids.elementAt(i)).intValue() == id)
			{
				labels.setElementAt(label, i);
				render(i);
			}
		}
	}

	/** The id of the selected option, or -1 when there are no options. */
	public int getSelectedOptionID()
	{
		if (ids.isEmpty())
			return -1;
		return ((Integer)ids.elementAt(selected)).intValue();
	}

	/** Shows at most n options at a time; the window follows the selection. */
	public void limitVisibleOptions(int n)
	{
		max_visible = n;
		layout();
	}

	/** Places the menu at once so that its bottom (margin included) is at y = bottom. */
	public void popup(int speed, int bottom)
	{
		// speed is ignored and the menu moves at once. With 4 visible buttons 40 high, spacing 4
		// and margin 6, the window is 172 high, so bottom 300 gives loc[1] = 300 - 172 - 12 = 116.
		loc[1] = bottom - windowHeight() - margin*2;
	}

	/** Not used: the menu has no popdown animation. */
	public void popdown(int speed)
	{
	}

	/**
	 * Up and down move the selection (stopping at the ends), fire chooses. MenuMovie.loop repeats
	 * a held key every frame as keyDown(Canvas.UP or DOWN); such a repeat moves the selection only
	 * when REPEAT_FRAMES frames have passed since the last move, so a short press moves it once.
	 */
	public void keyDown(int key)
	{
		int action = movie.getGameAction(key);
		if (action == Canvas.UP || action == Canvas.KEY_NUM2 || action == Canvas.DOWN || action == Canvas.KEY_NUM8)
		{
			// Only the loop's repeats pass the Canvas.UP or DOWN constants as the key itself, so
			// only those are throttled; a fresh press always moves.
			boolean repeat = key == Canvas.UP || key == Canvas.DOWN;
			int frame = movie.getFrame();
			// With REPEAT_FRAMES 5, a move at frame 100 blocks the repeats at frames 101-104 and
			// lets the one at frame 105 through.
			if (repeat && frame - last_move_frame < REPEAT_FRAMES)
				return;
			last_move_frame = frame;
			if (action == Canvas.UP || action == Canvas.KEY_NUM2)
				select(selected - 1);
			else
				select(selected + 1);
		}
		else if (action == Canvas.FIRE || action == Canvas.KEY_NUM5)
			choose();
	}

	private void choose()
	{
		if (!ids.isEmpty())
			movie.timerEvent(this, getSelectedOptionID());
	}

	/** Moves the selection to index (clamped), scrolling the window to show it. */
	private void select(int index)
	{
		if (ids.isEmpty())
			return;
		// The selection stops at the ends instead of wrapping: at the top, up keeps index 0 and
		// returns early.
		index = Math.max(0, Math.min(index, ids.size() - 1));
		if (index == selected)
			return;
		int previous = selected;
		selected = index;
		// Both the old and the new button are rendered again, because render uses frame 1 only for
		// the index equal to selected.
		render(previous);
		render(selected);
		layout();
	}

	private int visibleCount()
	{
		int n = sprites.size();
		if (max_visible > 0 && max_visible < n)
			return max_visible;
		return n;
	}

	private int windowHeight()
	{
		int n = visibleCount();
		if (n == 0)
			return 0;
		// Spacing falls only between buttons: 3 buttons 40 high with spacing 4 give 3*40 + 2*4 =
		// 128.
		return n * button_height + (n - 1) * button_spacing;
	}

	/** Scrolls the window to the selection, places the buttons and hides those outside it. */
	private void layout()
	{
		int n = visibleCount();
		// The window moves only as far as needed: with 3 visible and first_visible 0, selecting 4
		// makes first_visible 4 - 3 + 1 = 2, showing options 2 to 4.
		if (selected < first_visible)
			first_visible = selected;
		else if (selected >= first_visible + n)
			first_visible = selected - n + 1;

		int step = button_height + button_spacing;
		for (int i = 0; i < sprites.size(); i++)
		{
			Sprite sprite = (Sprite)sprites.elementAt(i);
			sprite.loc[0] = 0;
			// Positions count from first_visible, so buttons scrolled out get places above or
			// below the window and are hidden.
			sprite.loc[1] = margin + (i - first_visible) * step + button_height/2;
			if (i >= first_visible && i < first_visible + n)
				sprite.show();
			else
				sprite.hide();
		}

		// The background is rebuilt on every layout because its height follows the visible count.
		// The old one is removed first so that backgrounds do not pile up.
		if (background != null)
		{
			removeSprite(background);
			background = null;
		}
		if (background_colour != null && n > 0)
		{
			DrawableRect rect = new DrawableRect(-button_width/2 - margin, 0,
					button_width + margin*2, windowHeight() + margin*2);
			rect.setFill(true);
			rect.setColor(background_colour);
			background = new Sprite(new Actor(rect));
			addSprite(background, 0);
		}
	}

	/** Draws button frame (1 if selected) and label of option i into its image. */
	private void render(int i)
	{
		Image image = (Image)images.elementAt(i);
		Graphics g = image.getGraphics();
		// Clears the image to transparent first, so the previous frame and label do not show
		// through.
		g.getCanvas().drawColor(0, PorterDuff.Mode.CLEAR);

		Drawable frame = button.getAnim()[i == selected ? 1 : 0];
		frame.draw(g, button_width/2, button_height/2);

		DrawableGraphicalText text = new DrawableGraphicalText(font, format, (String)labels.elementAt(i), null);
		int[] bounds = text.getBounds();
		int text_width = bounds[2];
		int x;
		// Left and right alignment keep margin pixels from the button's edge. text_width -
		// text_width/2 is the right half of the text, so a width of 51 puts x at button_width -
		// margin - 26.
		if (alignment == 1)
			x = margin + text_width/2;
		else if (alignment == 2)
			x = button_width/2;
		else
			x = button_width - margin - (text_width - text_width/2);
		text.draw(g, x, button_height/2 + baseline_shift - bounds[1] - font.getAscent());
	}

	/** Taps: a press on a shown option chooses it while the menu has the keys. */
	private class TapObserver implements SpriteObserver
	{
		public boolean pointerEvent(Sprite sprite, int type, int x, int y)
		{
			// A press on a hidden button, on a killed menu, or outside option select mode returns
			// false, leaving the event to other handlers.
			if (type != Movie.POINTER_PRESS || !sprite.isVisible() || isDead() || movie.mode != MenuMovie.MODE_OPTION_SELECT)
				return false;
			int index = sprites.indexOf(sprite);
			if (index < 0)
				return false;
			select(index);
			choose();
			return true;
		}

		public void spriteDied(Sprite sprite)
		{
		}

		public void spriteChangedActor(Sprite sprite, Actor actor)
		{
		}

		public void addToWorld(Sprite sprite, Object world)
		{
		}

		public boolean update(Sprite sprite)
		{
			return true;
		}

		public boolean doCollisionDetection(Sprite sprite)
		{
			return true;
		}

		public boolean motionEvent(Sprite sprite, int type, int id)
		{
			return true;
		}

		public void timerEvent(Sprite sprite, int id)
		{
		}
	}
}
