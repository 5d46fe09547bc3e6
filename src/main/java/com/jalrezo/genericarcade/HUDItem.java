/*
 * Builds one HUD row: a label sprite with a Digits counter beside it, both inside this Scene. Both
 * constructors end in the second one, which wraps the label, builds the digit frames through
 * createDigitsActor and calls layout. setLabel runs layout again because a new label may be wider
 * or narrower, which moves where the digits start. setValue only changes the number shown and
 * never moves anything.
 */
package com.jalrezo.genericarcade;

import com.jalrezo.multipacks.generic.MenuMovie;
import com.zenvevo.meat.Actor;
import com.zenvevo.meat.DrawableGraphicalText;
import com.zenvevo.meat.Scene;
import com.zenvevo.meat.Sprite;
import com.zenvevo.meat.gameutil.Digits;
import com.zenvevo.meat.gameutil.GraphicalFont;
import com.zenvevo.meat.gameutil.ParagraphFormat;

/**
 * One HUD entry: a label followed by a number, both centred vertically on the item's origin.
 * The label's left edge is at x = 0 and the digits follow after the spacing.
 */
public class HUDItem extends Scene
{
	private final Sprite label;
	private final Digits digits;
	private final int spacing;

	/** A text label in the movie's default font, then n_digits digits. */
	public HUDItem(String label, int n_digits)
	{
		// The text label uses a quarter of the grid size as its spacing, so GRID_SIZE 24 gives 6
		// pixels.
		this(new Actor(new DrawableGraphicalText(MenuMovie.getInstance().getDefaultGraphicalFont(),
				MenuMovie.getInstance().getDefaultParagraphFormat(), label, null)),
				n_digits, MenuMovie.GRID_SIZE/4);
	}

	/** An image (or any Actor) as the label, then n_digits digits, spacing pixels after it. */
	public HUDItem(Actor label, int n_digits, int spacing)
	{
		this.spacing = spacing;
		this.label = new Sprite(label);
		digits = new Digits(n_digits, createDigitsActor());
		addSprite(this.label);
		addSprite(digits);
		layout();
	}

	/** Shows value in the digits. */
	public void setValue(int value)
	{
		digits.display(value);
	}

	/** Replaces the label; the digits move to follow it. */
	public void setLabel(Actor actor)
	{
		label.setActor(actor);
		layout();
	}

	private void layout()
	{
		label.loc[1] = 0;
		label.setLeft(0);
		digits.loc[1] = 0;
		// The digits start at the label's right edge plus spacing, so a label 40 wide with spacing
		// 6 puts their left edge at x = 46.
		digits.setLeft(label.getRight() + spacing);
	}

	/** Frames 0-9 are the digits in the default font, as MenuMovie builds its text highscores. */
	public static Actor createDigitsActor()
	{
		GraphicalFont font = MenuMovie.getInstance().getDefaultGraphicalFont();
		ParagraphFormat format = new ParagraphFormat(-1, 0, 48, Integer.MAX_VALUE);
		Actor actor = new Actor(false);
		for (int n = 0; n < 10; n++)
			actor.addDrawable(new DrawableGraphicalText(font, format, String.valueOf(n), null));
		return actor;
	}
}
