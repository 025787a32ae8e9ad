/* Stand-in for the graph-editing library used by this project, written from the project's callers. */
package org.tigris.gef.presentation;

import java.awt.Graphics;
import java.awt.geom.Ellipse2D;

/** An ellipse inside the given bounds. */
public class FigCircle extends Fig {

	/** The flag is not used: the ellipse is always filled. */
	public FigCircle(int x, int y, int width, int height, boolean filled) {
		super(x, y, width, height);
	}

	@Override
	public void paint(Graphics g) {
		paintShape(g, new Ellipse2D.Float(getX(), getY(), getWidth(), getHeight()));
	}
}
