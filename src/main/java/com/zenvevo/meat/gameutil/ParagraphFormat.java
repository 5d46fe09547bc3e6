/*
 * Value holder: the constructor keeps line_spacing and wrap_width and discards the alignment and
 * spacing arguments.
 */
package com.zenvevo.meat.gameutil;

/**
 * How a DrawableGraphicalText lays out its text: the width lines wrap at and the extra pixels
 * between lines. The first and third values are unused.
 */
public class ParagraphFormat {

	public int line_spacing;
	public int wrap_width;

	public ParagraphFormat(int alignment, int line_spacing, int spacing, int wrap_width) {
		this.line_spacing = line_spacing;
		this.wrap_width = wrap_width;
	}
}
