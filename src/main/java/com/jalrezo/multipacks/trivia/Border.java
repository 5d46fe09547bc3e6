/*
 * Paints a full-screen frame behind the trivia play area. It draws a flat background, a filled box
 * around the game rectangle, a colour gradient on every second pixel row, and a two-pixel bevelled
 * outline around the game rectangle. The constructor works out the colour steps once, and each
 * draw restarts the gradient from start_color.
 */
package com.jalrezo.multipacks.trivia;

import com.zenvevo.meat.Drawable;
import com.zenvevo.meat.Movie;
import com.jalrezo.multipacks.generic.MenuMovie;

import javax.microedition.lcdui.Graphics;

import net.jscience.math.MathFP;

public class Border implements Drawable {

	/**
	 * Upper clamp for each channel in MathFP fixed point, so no gradient component passes 255.
	 */
	private static final long FP_COLOR_MAX = MathFP.toFP(255);
	
	static int[] start_color = {0x31,0x31,0x21};
	static int[] end_color = {0x55, 0x14, 0x14};

	long[] fp_color = new long[3];
	/**
	 * The per-row step is (end - start) / (game_height / 2). The gradient reaches end_color after
	 * game_height / 2 drawn rows, which is game_height pixels because rows are two apart.
	 */
	long[] fp_inc = new long[3];

	/**
	 * Whole-screen rectangle taken at construction; both getters return this same array.
	 */
	int[] bounds = {0, 0, Movie.width, Movie.height};

	int game_bounds[];
	
	int game_top, game_left, game_bottom, game_right;
	
	public Border(int x, int y, int width, int height) {
		System.out.println("Adding Border "+x+","+y+","+width+","+height);
		game_bounds = new int[] {x,y,width,height};
		
		game_top = y;
		game_left = x;
		game_bottom = y+height;
		game_right = x+width;
		
		for (int i=0; i<3; i++) {
			fp_inc[i] = MathFP.div(MathFP.toFP(end_color[i] - start_color[i]), MathFP.toFP(MenuMovie.game_height/2));
		}
		
		System.out.println("Color Increase Is "+ MathFP.toString(fp_inc[0]) + "," + MathFP.toString(fp_inc[1]) + "," + MathFP.toString(fp_inc[2]));
	}
	
	public boolean draw(Graphics g, int loch, int locv) {
		
		System.out.println("Drawing Border "+ Movie.movie.getFrame());
	
		// Clear to Background Color
		g.setColor(0x29,0x18,0x11);
		g.fillRect(0,0,Movie.width,Movie.height);

		// Draw background Fill
		g.setColor(0x42, 0x08, 0x10);
		g.fillRect(game_left-4, game_top-4, game_bounds[2]+8, game_bounds[3]+16);

		// The working colour is reset on every call, so repeated draws paint the same gradient.
		fp_color[0] = MathFP.toFP(start_color[0]);
		fp_color[1] = MathFP.toFP(start_color[1]);
		fp_color[2] = MathFP.toFP(start_color[2]);

		for (int y = 0; y < Movie.height; y += 2) {

			g.setColor((int) MathFP.toLong(fp_color[0]), (int) MathFP.toLong(fp_color[1]), (int) MathFP.toLong(fp_color[2]));
			g.drawLine(0, y, Movie.width, y);

			for (int i=0; i<3; i++) {
				// Red rises while green and blue fall. Past game_height pixels the channels keep
				// moving, and the clamp holds each one within 0..255.
				fp_color[i] += fp_inc[i];
				if (fp_color[i] < 0) {
					fp_color[i] = 0;
				} else if (fp_color[i] > FP_COLOR_MAX) {
					fp_color[i] = FP_COLOR_MAX;
				}
			}

		}

		// The top lines are lightest, the bottom lines darkest and the sides in between. The outer
		// line of each pair sits two pixels out and the inner line one pixel out.
		g.setColor(0xee, 0xc5, 0x00);
		g.drawLine(game_left-2, game_top-2, game_right + 1, game_top - 2);
		g.setColor(0xc7, 0x99, 0x00);
		g.drawLine(game_left-1, game_top-1, game_right, game_top - 1);
		
		g.setColor(0x65, 0x3b, 0x00);
		g.drawLine(game_left-2, game_bottom + 1, game_right + 1, game_bottom + 1);
		g.setColor(0x7f, 0x51, 0x00);
		g.drawLine(game_left-1, game_bottom, game_right, game_bottom);

		g.setColor(0xb0, 0x80, 0x00);
		g.drawLine(game_left-2, game_top-2, game_left-2, game_bottom + 1);
		g.setColor(0x71, 0x4e, 0x00);
		g.drawLine(game_left-1, game_top-1, game_left-1, game_bottom);

		g.setColor(0xb0, 0x80, 0x00);
		g.drawLine(game_right+1, game_top-2, game_right+1, game_bottom + 1);
		g.setColor(0x71, 0x4e, 0x00);
		g.drawLine(game_right, game_top-1, game_right, game_bottom);

		return true;
	}

	public int[] getBounds() {
		return bounds;
	}

	public int[] getRealBounds() {
		return bounds;
	}

}
