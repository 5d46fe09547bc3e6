/*
 * Lays out shadowed white text in a GraphicalFont as a padded block centred on the origin. The
 * constructor does the layout once: it splits the text at newlines, wraps each part with
 * DrawableText.wrap measured by the font, records each line's width and fixes the bounds. draw
 * only replays that layout, and toImage renders it into a fresh image of the block's size.
 */
package com.zenvevo.meat;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.zenvevo.meat.gameutil.GraphicalFont;
import com.zenvevo.meat.gameutil.ParagraphFormat;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text in a GraphicalFont: white with a one-pixel dark shadow, so it reads on any background.
 * Lines break at spaces to fit the format's wrap width ("\n" forces a break) and are centred in
 * the block. The block plus padding (left, top, right, bottom) is centred on the origin, over an
 * optional background fill (setColor).
 */
public class DrawableGraphicalText implements Drawable {

	private static final int SHADOW_COLOR = 0xff000000;

	private final GraphicalFont font;
	private final ParagraphFormat format;
	private final int[] padding;
	private final String[] lines;
	private final int[] widths;
	private final int[] bounds;
	private int[] bg_color;

	public DrawableGraphicalText(GraphicalFont font, ParagraphFormat format, String text, int[] padding) {
		this.font = font;
		this.format = format;
		// Missing padding counts as zero on all four sides, and the clone keeps later changes to
		// the caller's array out of the layout.
		this.padding = padding != null ? padding.clone() : new int[4];

		Vector<String> out = new Vector<String>();
		int start = 0;
		while (true) {
			// A text ending in "\n" gives a final empty paragraph, which wrap turns into an empty
			// line that still takes a line's height.
			int end = text.indexOf('\n', start);
			DrawableText.wrap(text.substring(start, end == -1 ? text.length() : end), format.wrap_width,
					font::stringWidth, out);
			if (end == -1)
				break;
			start = end + 1;
		}
		lines = new String[out.size()];
		out.copyInto(lines);

		widths = new int[lines.length];
		int w = 0;
		for (int i = 0; i < lines.length; i++) {
			widths[i] = font.stringWidth(lines[i]);
			w = Math.max(w, widths[i]);
		}
		// One more pixel each way for the shadow.
		w += 1 + this.padding[0] + this.padding[2];
		int h = lines.length * font.getHeight() + (lines.length - 1) * format.line_spacing
				+ 1 + this.padding[1] + this.padding[3];
		// With a widest line of 40 and padding 2 on every side, w is 40 + 1 + 4 = 45 and x starts
		// at -22. For odd sizes the extra pixel falls right of or below the origin.
		bounds = new int[]{-w / 2, -h / 2, w, h};
	}

	/** Background colour {r,g,b} filled behind the text and padding; null for none. */
	public void setColor(int[] rgb) {
		bg_color = rgb;
	}

	public boolean draw(Graphics g, int x, int y) {
		int left = x + bounds[0];
		int top = y + bounds[1];
		if (bg_color != null) {
			g.setColor(bg_color[0], bg_color[1], bg_color[2]);
			g.fillRect(left, top, bounds[2], bounds[3]);
		}
		Canvas canvas = g.getCanvas();
		Paint paint = font.newPaint();
		// This is the widest line's width again, so (text_width - widths[i]) / 2 centres each
		// shorter line within it.
		int text_width = bounds[2] - padding[0] - padding[2] - 1;
		// drawText places text by its baseline, so the ascent moves the first line's top down to
		// sit just inside the top padding.
		int baseline = top + padding[1] + font.getAscent();
		for (int i = 0; i < lines.length; i++) {
			int lx = left + padding[0] + (text_width - widths[i]) / 2;
			paint.setColor(SHADOW_COLOR);
			canvas.drawText(lines[i], lx + 1, baseline + 1, paint);
			paint.setColor(0xffffffff);
			canvas.drawText(lines[i], lx, baseline, paint);
			baseline += font.getHeight() + format.line_spacing;
		}
		return true;
	}

	public int[] getBounds() {
		return bounds.clone();
	}

	/** A new transparent image of this size with the background and the text drawn in. */
	public Image toImage() {
		Image image = Image.createImage(bounds[2], bounds[3]);
		// Offsetting by minus the bounds' corner puts the block's top-left at the image's (0,0).
		draw(image.getGraphics(), -bounds[0], -bounds[1]);
		return image;
	}
}
