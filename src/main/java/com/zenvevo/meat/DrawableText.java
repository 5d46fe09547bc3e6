/*
 * Lays out text in a MIDP Font as lines and draws them centred. Every change of font or wrap width
 * reruns layout, which rebuilds the lines and the bounds. The static wrap routine is shared with
 * DrawableGraphicalText.
 */
package com.zenvevo.meat;

import java.util.Vector;
import java.util.function.ToIntFunction;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text in a MIDP Font, each line centred horizontally on the origin, the block centred vertically.
 * wrap(width) breaks it at spaces so that the lines fit the width.
 */
public class DrawableText implements Drawable {

	private final String text;
	private Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	private int[] color = {0, 0, 0};
	/**
	 * Integer.MAX_VALUE means no wrapping until wrap(width) is called.
	 */
	private int wrap_width = Integer.MAX_VALUE;
	private String[] lines;
	private int[] bounds;

	public DrawableText(String text) {
		this.text = text;
		layout();
	}

	public void setFont(Font font) {
		this.font = font;
		layout();
	}

	public void setColor(int[] rgb) {
		color = rgb;
	}

	/** Breaks the text at spaces so that each line fits width (a longer word keeps its own line). */
	public void wrap(int width) {
		wrap_width = width;
		layout();
	}

	private void layout() {
		Vector<String> out = new Vector<String>();
		wrap(text, wrap_width, font::stringWidth, out);
		lines = new String[out.size()];
		out.copyInto(lines);

		int w = 0;
		for (int i = 0; i < lines.length; i++)
			w = Math.max(w, font.stringWidth(lines[i]));
		int h = lines.length * font.getHeight();
		// h of 3 lines in a 16-pixel font is 48, so the block runs from -24 to 24 around the
		// origin.
		bounds = new int[]{-w / 2, -h / 2, w, h};
	}

	/** Adds the lines of one paragraph, broken at spaces so that each fits width as measure measures it. */
	static void wrap(String paragraph, int width, ToIntFunction<String> measure, Vector<String> out) {
		String line = null;
		int start = 0;
		// The <= lets the text after the last space, or the whole paragraph when it has none, be
		// taken as a word. An empty paragraph still yields one empty line.
		while (start <= paragraph.length()) {
			int end = paragraph.indexOf(' ', start);
			if (end == -1)
				end = paragraph.length();
			String word = paragraph.substring(start, end);
			// Measuring by characters with width 5, "ab cd ef" gives "ab cd", then "ef". Double
			// spaces make empty words that are joined back in, so the spaces stay in the line.
			if (line == null)
				line = word;
			else if (measure.applyAsInt(line + " " + word) <= width)
				line = line + " " + word;
			else {
				out.addElement(line);
				line = word;
			}
			start = end + 1;
		}
		out.addElement(line);
	}

	public boolean draw(Graphics g, int x, int y) {
		g.setFont(font);
		g.setColor(color[0], color[1], color[2]);
		// The first line starts at y - h/2, and each later line starts one font height lower.
		int top = y + bounds[1];
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], x, top, Graphics.TOP | Graphics.HCENTER);
			top += font.getHeight();
		}
		return true;
	}

	public int[] getBounds() {
		return bounds.clone();
	}
}
