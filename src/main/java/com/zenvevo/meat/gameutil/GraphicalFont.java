/*
 * Loads a bundled font resource as an Android Typeface at the pixel size written in its name. The
 * constructor parses the size, copies the resource into a temporary file, creates the typeface
 * from it and deletes the file, then measures ascent and line height once through newPaint.
 * newPaint and stringWidth build a new Paint on each call, so callers may change what they get.
 */
package com.zenvevo.meat.gameutil;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.zenvevo.meat.Platform;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.midlet.MIDlet;

/**
 * A font file from the classpath (a TrueType font under a .gfnt name), loaded as a Typeface.
 * Its pixel size is the number before "px" in the name: "/TeachersPetBold16px.gfnt" is 16, and
 * "/04b038px.gfnt" (family "04b03") is 8.
 */
public class GraphicalFont {

	private final Typeface typeface;
	private final int size;
	private final int ascent;
	private final int height;

	public GraphicalFont(String path) throws Exception {
		// The size is parsed first, so a badly named path fails before any file is written.
		size = parseSize(path);

		InputStream in = Platform.getResourceAsStream(path);
		if (in == null)
			throw new IOException("Font not found: " + path);

		// Typeface reads only files, so the resource is copied to a temporary one first.
		Context context = MIDlet.getContext();
		// With no Context the temporary file goes to the default temporary directory.
		File file = File.createTempFile("gfnt", ".ttf", context != null ? context.getCacheDir() : null);
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				// read returns -1 at the end of the stream; the loop also stops on a read of 0.
				while ((n = in.read(buffer)) > 0)
					out.write(buffer, 0, n);
			} finally {
				out.close();
				in.close();
			}
			// The font's data is mapped while loading, so the file is no longer needed afterwards.
			typeface = Typeface.createFromFile(file);
		} finally {
			// Runs whether or not createFromFile succeeded, so the temporary file never outlives
			// the constructor.
			file.delete();
		}

		Paint.FontMetricsInt fm = newPaint().getFontMetricsInt();
		// FontMetricsInt gives ascent as a negative offset above the baseline, hence the negation;
		// the height spans from ascent to descent.
		ascent = -fm.ascent;
		height = fm.descent - fm.ascent;
	}

	private static int parseSize(String path) {
		// The "04b03" family name is removed first; otherwise "04b038px" would scan back to "038"
		// and give 38.
		String name = path.substring(path.lastIndexOf('/') + 1).replace("04b03", "");
		int end = name.indexOf("px");
		int start = end;
		// Scans back over the digits before "px". A name without "px" makes end -1 and substring
		// throws StringIndexOutOfBoundsException; no digits before it give an empty string and a
		// NumberFormatException.
		while (start > 0 && Character.isDigit(name.charAt(start - 1)))
			start--;
		return Integer.parseInt(name.substring(start, end));
	}

	/** A new anti-aliased white Paint with this font's typeface and size. */
	public Paint newPaint() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(typeface);
		paint.setTextSize(size);
		paint.setColor(0xffffffff);
		return paint;
	}

	/** Pixels from the top of a line to its baseline. */
	public int getAscent() {
		return ascent;
	}

	/** Height of one line, without spacing. */
	public int getHeight() {
		return height;
	}

	public int stringWidth(String s) {
		return (int)Math.ceil(newPaint().measureText(s));
	}
}
