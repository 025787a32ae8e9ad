/* Stand-in for the graph-editing library used by this project, written from the project's callers. */
package org.tigris.gef.presentation;

import java.awt.Graphics;
import java.awt.Rectangle;

/** A rectangle filled with the fill colour and outlined with the line colour. */
public class FigRect extends Fig {

	public FigRect(int x, int y, int width, int height) {
		super(x, y, width, height);
	}

	/** The flag is not used: the rectangle is always filled, so pin colours show. */
	public FigRect(int x, int y, int width, int height, boolean filled) {
		this(x, y, width, height);
	}

	@Override
	public void paint(Graphics g) {
		paintShape(g, new Rectangle(getX(), getY(), getWidth(), getHeight()));
	}
}
