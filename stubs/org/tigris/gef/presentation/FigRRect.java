/* Stand-in for the graph-editing library used by this project, written from the project's callers. */
package org.tigris.gef.presentation;

import java.awt.Graphics;
import java.awt.geom.RoundRectangle2D;

/** A rectangle with round corners. */
public class FigRRect extends FigRect {

	public FigRRect(int x, int y, int width, int height) {
		super(x, y, width, height);
	}

	@Override
	public void paint(Graphics g) {
		paintShape(g, new RoundRectangle2D.Float(getX(), getY(), getWidth(), getHeight(), 8, 8));
	}
}
